/*
 * Chooses the application classpath from exactly one of two options: a literal string or a file
 * that holds it. Giving both, or neither, throws IllegalArgumentException naming the two flags. A
 * literal is returned unchanged, while a file is read whole.
 */
package io.snyk.callgraph.app.parameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

public class ApplicationClassPath {

    public static String getApplicationClassPath(Optional<String> classPath, Optional<String> classPathFile) throws IOException {
        if (classPath.isPresent() && classPathFile.isPresent()) {
            throw new IllegalArgumentException(
                    String.format("Please specify only one of [%s, %s]",
                            ApplicationParameter.APPLICATION_CLASSPATH,
                            ApplicationParameter.APPLICATION_CLASSPATH_FILE)
            );
        }

        if (!classPath.isPresent() && !classPathFile.isPresent()) {
            throw new IllegalArgumentException(
                    String.format("Please specify either %s or %s",
                            ApplicationParameter.APPLICATION_CLASSPATH,
                            ApplicationParameter.APPLICATION_CLASSPATH_FILE)
            );
        }
        // By this point exactly one option is present, so if the literal is absent the file path
        // must be set.
        if (classPath.isPresent()) {
            return classPath.get();
        }

        String classPathFilePath = classPathFile.get();
        try {
            // Whitespace around the file content, such as a trailing newline, is left out. It is
            // decoded with the platform default charset.
            return new String(Files.readAllBytes(Paths.get(classPathFilePath))).trim();
        } catch (IOException e) {
            // The rethrown IOException carries only the path in its message.
            throw new IOException(
                    "Couldn't read a file with classpath: " + classPathFilePath
            );
        }
    }
}
