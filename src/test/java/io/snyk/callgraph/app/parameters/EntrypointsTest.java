/*
 * Checks the errors from Entrypoints.getClassesToGetEntrypoints, whose first list names classes
 * and whose second names directories to scan. Exactly one list must be non-empty, so both-empty
 * and both-filled input share one IllegalArgumentException message. A directory that cannot be
 * read gives a RuntimeException naming the path.
 */
package io.snyk.callgraph.app.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntrypointsTest {

    @Test
    void rejectsNeitherOrBothEntrypointOptions() {
        final String expected = "Please specify one of [--classes-to-get-entrypoints, --dirs-to-get-entrypoints]";

        assertEquals(expected, assertThrows(IllegalArgumentException.class,
                () -> Entrypoints.getClassesToGetEntrypoints(List.of(), List.of())).getMessage());
        assertEquals(expected, assertThrows(IllegalArgumentException.class,
                () -> Entrypoints.getClassesToGetEntrypoints(List.of("com/acme/Main"), List.of("build"))).getMessage());
    }

    @Test
    void rejectsDirectoryThatCannotBeRead(@TempDir final Path dir) {
        // A child of a fresh temporary directory, so it cannot already exist.
        final String missing = dir.resolve("missing").toString();

        // assertThrows also accepts any subclass of RuntimeException, so only the message pins
        // down the failure.
        final RuntimeException error = assertThrows(RuntimeException.class,
                () -> Entrypoints.getClassesToGetEntrypoints(List.of(), List.of(missing)));

        assertEquals(String.format("Couldn't read files from directory %s", missing), error.getMessage());
    }
}
