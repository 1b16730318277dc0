package io.snyk.callgraph.app.parameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

public class ApplicationClassPath {

    /**
     * Both sources given, or neither, throws IllegalArgumentException. An inline classpath is
     * returned untrimmed.
     */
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
        if (classPath.isPresent()) {
            return classPath.get();
        }

        String classPathFilePath = classPathFile.get();
        try {
            // File content is returned unchanged, including any trailing newline, decoded with the
            // platform default charset.
            return new String(Files.readAllBytes(Paths.get(classPathFilePath)));
        } catch (IOException e) {
            throw new IOException(
                    "Couldn't read a file with classpath: " + classPathFilePath
            );
        }
    }
}
