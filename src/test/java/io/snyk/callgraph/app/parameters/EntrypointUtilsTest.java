/*
 * Checks that cleanUpPaths turns class-file paths under a base directory into slash-separated
 * class names. It drops the base, Gradle or Android build prefixes and the .class suffix, and
 * turns Windows backslashes into slashes.
 */
package io.snyk.callgraph.app.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class EntrypointUtilsTest {

    @Test
    void stripsBasePathAndBuildLayoutsFromClassFilePaths() {
        final List<String> paths = List.of(
                "out/com/acme/Plain.class",
                "out/classes/java/main/com/acme/Gradle.class",
                "out/intermediates/javac/release/classes/com/acme/Android.class",
                "out\\classes\\java\\main\\com\\acme\\Windows.class");

        // Every input starts with the base "out", so each result keeps only the package path and
        // class name.
        assertEquals(List.of("com/acme/Plain", "com/acme/Gradle", "com/acme/Android", "com/acme/Windows"),
                EntrypointUtils.cleanUpPaths(paths, "out"));
    }
}
