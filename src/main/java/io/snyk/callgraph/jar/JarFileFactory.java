package io.snyk.callgraph.jar;

import java.io.IOException;
import java.util.jar.JarFile;

/**
 * Small factory class that creates JarFile instances
 */

public class JarFileFactory {
    /**
     * The verify flag turns JarFile signature verification on or off. Failures to open the jar
     * propagate as IOException.
     */
    public JarFile createJarFile(final String jarPath, final boolean verify) throws IOException {
        return new JarFile(jarPath, verify);
    }
}
