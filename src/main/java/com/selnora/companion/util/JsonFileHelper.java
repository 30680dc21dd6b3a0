/*
 * Reads and writes Gson-serialized files. A write goes to a sibling ".tmp" file first, then
 * replaces the target by an atomic move where the file system supports it, falling back to a plain
 * replacing move. The temp file is deleted afterwards whether or not the write succeeded. The
 * backup variant copies the current file to ".bak" before the replacement. quarantineCorruptFile
 * renames a file aside to a timestamped ".corrupt-" name, adding a counter when that name is
 * taken.
 */
package com.selnora.companion.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class JsonFileHelper {
    private static final DateTimeFormatter CORRUPT_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private JsonFileHelper() {
    }

    public static <T> T readJson(Path path, Gson gson, Class<T> type) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            // Gson returns null when the reader is already at end of input, such as for an empty
            // file.
            return gson.fromJson(reader, type);
        }
    }

    public static <T> T readJson(Path path, Gson gson, Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            return gson.fromJson(reader, type);
        }
    }

    public static void writeJson(Path path, Gson gson, Object value) throws IOException {
        writeJsonInternal(path, gson, value, false);
    }

    public static void writeJsonWithBackup(Path path, Gson gson, Object value) throws IOException {
        writeJsonInternal(path, gson, value, true);
    }

    public static Path backupPath(Path path) {
        return path.resolveSibling(path.getFileName().toString() + ".bak");
    }

    public static Path quarantineCorruptFile(Path path) throws IOException {
        if (!Files.exists(path)) {
            // A missing file is not an error: nothing moves and the original path is returned.
            return path;
        }

        Path target = uniqueQuarantinePath(path);
        try {
            return Files.move(path, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            return Files.move(path, target);
        }
    }

    private static void writeJsonInternal(Path path, Gson gson, Object value, boolean withBackup) throws IOException {
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }

        Path tempPath = path.resolveSibling(path.getFileName().toString() + ".tmp");
        // Clears a temp file left by an earlier interrupted write before reusing the name.
        Files.deleteIfExists(tempPath);

        try {
            try (Writer writer = Files.newBufferedWriter(tempPath)) {
                gson.toJson(value, writer);
                writer.flush();
            }

            // The backup is taken only after the new content is fully serialized, so a
            // serialization failure leaves both the target and the old backup untouched.
            if (withBackup && Files.exists(path)) {
                Files.copy(path, backupPath(path), StandardCopyOption.REPLACE_EXISTING);
            }

            moveIntoPlace(tempPath, path);
        } finally {
            // After a successful move the temp file no longer exists, so this only removes partial
            // output from a failed write.
            Files.deleteIfExists(tempPath);
        }
    }

    private static void moveIntoPlace(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path uniqueQuarantinePath(Path path) {
        // The name is the file name plus ".corrupt-" and a timestamp to the second; a second
        // quarantine within the same second gets "-1", then "-2", and so on.
        String baseName = path.getFileName().toString() + ".corrupt-" + LocalDateTime.now().format(CORRUPT_TIMESTAMP);
        Path candidate = path.resolveSibling(baseName);
        int suffix = 1;
        while (Files.exists(candidate)) {
            candidate = path.resolveSibling(baseName + "-" + suffix++);
        }
        return candidate;
    }
}
