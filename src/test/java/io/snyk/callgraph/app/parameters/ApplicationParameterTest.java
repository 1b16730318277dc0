package io.snyk.callgraph.app.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ApplicationParameterTest {

    @Test
    void readsValueAfterFlagAndTreatsMissingOrBlankValuesAsAbsent() {
        final ApplicationParameter parameters = new ApplicationParameter(new String[]{
                "--application-classpath", "classes:lib.jar",
                "--application-classpath-file", " ",
                "--dirs-to-get-entrypoints", "build,out",
                "--classes-to-get-entrypoints"});

        assertEquals(Optional.of("classes:lib.jar"), parameters.getClassPath());
        assertEquals(List.of("build", "out"), parameters.getListOfEntrypointDirs());
        assertTrue(parameters.getClassPathFile().isEmpty());
        assertTrue(parameters.getListOfClassesToGetEntrypointsFrom().isEmpty());
        assertTrue(parameters.getExcludedPackagesFilePath().isEmpty());
    }
}
