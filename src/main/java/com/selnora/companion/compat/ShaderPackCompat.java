package com.selnora.companion.compat;

import com.selnora.companion.platform.Services;

import java.lang.reflect.Method;

/**
 * Detects Iris or Oculus without a compile-time dependency: their public API is reached by
 * reflection, and only when one of them is loaded.
 */
public final class ShaderPackCompat {
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";

    private ShaderPackCompat() {
    }

    public static boolean isShaderModInstalled() {
        return Services.PLATFORM.isModLoaded("iris") || Services.PLATFORM.isModLoaded("oculus");
    }

    public static boolean isShaderPackInUse() {
        if (!isShaderModInstalled()) {
            return false;
        }
        try {
            Class<?> api = Class.forName(IRIS_API);
            Object instance = api.getMethod("getInstance").invoke(null);
            Method inUse = api.getMethod("isShaderPackInUse");
            return (Boolean) inUse.invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
