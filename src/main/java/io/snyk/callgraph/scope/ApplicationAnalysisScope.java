package io.snyk.callgraph.scope;

import com.ibm.wala.classLoader.BinaryDirectoryTreeModule;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.shrike.shrikeCT.InvalidClassFileException;
import com.ibm.wala.types.ClassLoaderReference;

import io.snyk.callgraph.jar.JarFileFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

/**
 * This class sets up the scope of analysis from the paths of the dependencies provided (classPath)
 */
public class ApplicationAnalysisScope {

    private final ApplicationAnalysisScopeBuilder analysisScopeBuilder;
    private final JarFileFactory jarFileFactory;

    /**
     * Both collaborators are injected, so scope reading and jar opening can be replaced
     * independently.
     */
    public ApplicationAnalysisScope(ApplicationAnalysisScopeBuilder analysisScopeBuilder, JarFileFactory jarFileFactory) {
        this.analysisScopeBuilder = analysisScopeBuilder;
        this.jarFileFactory = jarFileFactory;
    }

    /**
     * classPath is split on the platform path separator (':' on Unix, ';' on Windows). Blank or
     * nonexistent entries are dropped without error. An IOException comes from reading the
     * primordial scope or the exclusions file.
     */
    public AnalysisScope createAnalysisScope(final String classPath,
                                             final File excludedPackages) throws IOException {

        if(classPath == null || classPath.trim().isEmpty())
            throw new IllegalArgumentException("The classPath cannot be null or empty");

        // The primordial scope, with the standard library and the exclusions applied, must exist
        // before application entries are added to it.
        final AnalysisScope analysisScope = analysisScopeBuilder.getPrimordialScope(excludedPackages);
        // Every classpath entry (jar, directory or class file) goes to the APPLICATION loader.
        final ClassLoaderReference classLoader = analysisScope.getLoader(AnalysisScope.APPLICATION);

        processClassPathAndAddToAnalysisScope(classPath, analysisScope, classLoader);

        return analysisScope;
    }

    /**
     * Identifies the type of the file given in classPath and adds the information to the analysisScope
     */
    private void processClassPathAndAddToAnalysisScope(final String classPath,
                                                       final AnalysisScope analysisScope,
                                                       final ClassLoaderReference classLoader) {
        // Filter out the classPaths that do not exist in the file system to avoid issues before creating
        // the analysis scope
        final List<String> existingFilePaths = Arrays.stream(classPath.split(File.pathSeparator))
                .filter(path -> !path.trim().isEmpty())
                .filter(path -> Files.exists(Paths.get(path)))
                .collect(Collectors.toList());

        // Adds all the jars discovered from the provided classPath
        addJarsToAnalysisScope(analysisScope, classLoader, existingFilePaths);
        // Adds all the directories discovered from the provided classPath
        addDirectoriesToAnalysisScope(analysisScope, classLoader, existingFilePaths);
        // Adds all the files discovered from the provided classPath
        addFilesToAnalysisScope(analysisScope, classLoader, existingFilePaths);
    }

    /**
     * A jar that fails to open is logged to stderr and skipped, and the remaining jars are still
     * added.
     */
    private void addJarsToAnalysisScope(final AnalysisScope analysisScope,
                                        final ClassLoaderReference classLoader,
                                        final List<String> existingFilePaths) {
        // Checks for any file that is a jar and adds it to the analysis scope
        existingFilePaths.stream()
                .filter(this::isTheFilepathAJar)
                .map(this::createJarFile) // Convert the file to a JarFile to be processed in WALA
                .filter(Objects::nonNull) // Remove null entries - jars that failed to be processed
                .forEach(jar -> addJarToScope(jar, analysisScope, classLoader));
    }

    private void addDirectoriesToAnalysisScope(final AnalysisScope analysisScope,
                                               final ClassLoaderReference classLoader,
                                               final List<String> existingFilePaths) {
        // Checks for any file that is a directory and adds it to the analysis scope
        existingFilePaths.stream()
                .filter(this::isTheFilepathADirectory)
                .forEach(path -> addDirectoryToScope(path, analysisScope, classLoader));
    }

    /**
     * Any existing entry that is neither a ".jar" nor a directory is handed over as a class file.
     * For example, a ".zip" path lands here, and its failure is only logged.
     */
    private void addFilesToAnalysisScope(final AnalysisScope analysisScope,
                                         final ClassLoaderReference classLoader,
                                         final List<String> existingFilePaths) {
        // Checks for any file that is not a jar or directory and adds it to the analysis scope (it assumes it is a class file)
        existingFilePaths.stream()
                .filter(path -> !this.isTheFilepathAJar(path) && !this.isTheFilepathADirectory(path))
                .forEach(path -> addClassToScope(path, analysisScope, classLoader));
    }

    /**
     * This is a suffix test only and is case-sensitive, so "lib.JAR" is not treated as a jar.
     */
    private boolean isTheFilepathAJar(final String filePath) {
        return filePath.endsWith(".jar");
    }

    /**
     * Signature verification is disabled. Null signals failure, and the caller filters it out.
     */
    private JarFile createJarFile(final String jarPath) {
        try {
            return jarFileFactory.createJarFile(jarPath, false);
        } catch (IOException e) {
            System.err.println("There was an error processing JarFile: " + jarPath + ", error: " + e);
        }

        return null;
    }

    private JarFile addJarToScope(final JarFile jar,
                                  final AnalysisScope analysisScope,
                                  final ClassLoaderReference classLoader) {
        analysisScope.addToScope(classLoader, jar);
        return jar;
    }

    private boolean isTheFilepathADirectory(final String filePath) {
        return Files.isDirectory(Paths.get(filePath));
    }

    private void addDirectoryToScope(final String dirPath,
                                     final AnalysisScope analysisScope,
                                     final ClassLoaderReference classLoader) {
        // The directory is scanned as a tree of binary class files.
        analysisScope.addToScope(classLoader, new BinaryDirectoryTreeModule(new File(dirPath)));
    }

    private void addClassToScope(final String classPath,
                                 final AnalysisScope analysisScope,
                                 final ClassLoaderReference classLoader) {
        try {
            // An invalid class file is logged and skipped, so one bad file does not abort scope
            // creation.
            analysisScope.addClassFileToScope(classLoader, new File(classPath));
        } catch(InvalidClassFileException e) {
            System.err.println("There was an error adding class: " + classPath + " to the scope, error: " + e);
        }
    }
}
