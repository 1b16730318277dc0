/*
 * Checks how ApplicationParameter takes option values from an argument array, and what each getter
 * returns for an option that is absent, blank or left without a value.
 */
package io.snyk.callgraph.app.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ApplicationParameterTest {

    @Test
    void readsValueAfterFlagAndTreatsMissingOrBlankValuesAsAbsent() {
        // The arguments hold a blank file value, a comma list of directories and a final flag with
        // nothing after it; --excluded-packages-file-path is never given.
        final ApplicationParameter parameters = new ApplicationParameter(new String[]{
                "--application-classpath", "classes:lib.jar",
                "--application-classpath-file", " ",
                "--dirs-to-get-entrypoints", "build,out",
                "--classes-to-get-entrypoints"});
        final PrintStream standardOut = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output is captured around the getters so the last assertion can show they printed
        // nothing.
        System.setOut(new PrintStream(captured));
        try {
            assertEquals(Optional.of("classes:lib.jar"), parameters.getClassPath());
            // The directory value is split on commas into a list.
            assertEquals(List.of("build", "out"), parameters.getListOfEntrypointDirs());
            assertTrue(parameters.getClassPathFile().isEmpty());
            assertTrue(parameters.getListOfClassesToGetEntrypointsFrom().isEmpty());
            assertTrue(parameters.getExcludedPackagesFilePath().isEmpty());
        } finally {
            System.setOut(standardOut);
        }
        // Standard output holds only the graph: a flag given last is reported elsewhere.
        assertEquals("", captured.toString());
    }
}
