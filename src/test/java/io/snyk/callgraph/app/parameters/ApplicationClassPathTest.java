/*
 * Checks the errors from ApplicationClassPath.getApplicationClassPath, which takes the inline
 * class path and the class-path file name as two Optionals. Giving both or neither throws
 * IllegalArgumentException with the option names. A file that cannot be read throws IOException
 * naming the file.
 */
package io.snyk.callgraph.app.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ApplicationClassPathTest {

    @Test
    void rejectsBothOrNeitherClassPathOptions() {
        assertEquals("Please specify only one of [--application-classpath, --application-classpath-file]",
                assertThrows(IllegalArgumentException.class, () -> ApplicationClassPath.getApplicationClassPath(
                        Optional.of("classes"), Optional.of("classpath.txt"))).getMessage());
        assertEquals("Please specify either --application-classpath or --application-classpath-file",
                assertThrows(IllegalArgumentException.class, () -> ApplicationClassPath.getApplicationClassPath(
                        Optional.empty(), Optional.empty())).getMessage());
    }

    @Test
    void rejectsClassPathFileThatCannotBeRead() {
        // The relative name resolves against the working directory, where no such file is
        // expected.
        final IOException error = assertThrows(IOException.class, () -> ApplicationClassPath.getApplicationClassPath(
                Optional.empty(), Optional.of("missing-classpath.txt")));

        assertEquals("Couldn't read a file with classpath: missing-classpath.txt", error.getMessage());
    }
}
