/*
 * Checks CVCConfig.load against a main file that is not valid JSON. The first time a valid .bak is
 * present: its settings load and are written back to the main file. The second time the backup is
 * broken too, so defaults load and replace the broken content. Each broken file is kept aside
 * under a name containing "corrupt".
 */
package com.selnora.companion.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Loading the config from the config dir the loader names, when its file is broken. */
class CVCConfigTest {
    @Test
    void corruptConfigIsQuarantinedThenBackupOrDefaultsAreUsed() throws Exception {
        HostSession session = new HostSession("fabric");
        Path file = session.config("selnora-companion.json");
        Path backup = session.config("selnora-companion.json.bak");

        Files.writeString(backup, "{\"spawnCommand\": \"warp town\"}");
        Files.writeString(file, "{ not json");
        // The backup's spawnCommand is used in place of the broken main file.
        assertEquals("warp town", CVCConfig.load().getSpawnCommand());
        assertTrue(Files.readString(file).contains("warp town"));

        Files.writeString(backup, "{ also broken");
        Files.writeString(file, "{ not json");
        CVCConfig defaults = CVCConfig.load();
        // "spawn" is the default spawnCommand, returned when neither file parses.
        assertEquals("spawn", defaults.getSpawnCommand());
        assertFalse(Files.readString(file).contains("not json"));
        try (Stream<Path> files = Files.list(file.getParent())) {
            // By the end, two copies marked "corrupt" sit in the config dir.
            assertEquals(2, files.filter(p -> p.getFileName().toString().contains("corrupt")).count());
        }
    }
}
