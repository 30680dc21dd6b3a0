package com.selnora.companion.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the example host under one loader in a fresh game dir and returns what each batch of
 * actions printed. Surefire gives every test class its own JVM, so one class is one session.
 */
public final class HostSession {
    public final Path gameDir;
    private final ExampleHost host;

    public HostSession(String loader) throws Exception {
        gameDir = Files.createTempDirectory("selnora-" + loader);
        host = ExampleHost.start(loader, gameDir);
    }

    public Path config(String file) {
        return gameDir.resolve("config").resolve(file);
    }

    /** Runs the actions, one a line, and returns what the player saw. */
    public String run(String... actions) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (String action : actions) {
                host.run(action);
            }
        } finally {
            System.setOut(original);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        original.print(printed);
        return printed;
    }
}
