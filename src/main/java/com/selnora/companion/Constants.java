/*
 * Holds the mod's identifier, its display name and a shared logger named after the display name.
 */
package com.selnora.companion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Constants {
    public static final String MOD_ID = "selnora_companion";
    public static final String MOD_NAME = "Selnora Companion";

    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private Constants() {
        // Utility class
    }
}
