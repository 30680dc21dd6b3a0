package com.selnora.companion.platform;

import com.selnora.companion.Constants;
import com.selnora.companion.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

/**
 * Loads the running loader's implementation of each service. Each loader ships its own provider
 * file under META-INF/services, so only that loader's helper is found.
 */
public class Services {
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {
    }

    public static <T> T load(Class<T> clazz) {
        T loadedService = ServiceLoader.load(clazz).findFirst()
                .orElseThrow(() -> new IllegalStateException("Failed to load service for " + clazz.getName()));
        Constants.LOG.debug("Loaded {} for service {}", loadedService, clazz);
        return loadedService;
    }
}
