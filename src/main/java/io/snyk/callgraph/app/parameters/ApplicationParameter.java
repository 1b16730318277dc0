/*
 * Reads named flags from the raw argument array, where a flag's value is the argument that follows
 * it. Every getter goes through getParameterValue. An absent, empty or blank value is treated as
 * missing and gives an empty Optional or an empty list. The two list flags split their value on
 * commas.
 */
package io.snyk.callgraph.app.parameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class ApplicationParameter {
    /**
     * These flag names are public so that the other parameter classes can quote them in their
     * error messages.
     */
    public static final String DIRS_TO_GET_ENTRYPOINTS_PARAM = "--dirs-to-get-entrypoints";
    public static final String APPLICATION_CLASSPATH_FILE = "--application-classpath-file";
    public static final String LIST_OF_CLASSES_TO_GET_ENTRYPOINT_PARAM = "--classes-to-get-entrypoints";
    public static final String APPLICATION_CLASSPATH = "--application-classpath";
    /**
     * The array is stored as passed, and each getter scans it afresh.
     */
    private final String[] programArguments;

    public ApplicationParameter(String[] programArguments) {
        this.programArguments = programArguments;
    }

    public Optional<String> getClassPath() {
        String classPath = getParameterValue(APPLICATION_CLASSPATH);
        // The blank check uses the trimmed value, but a non-blank value is returned untrimmed, so
        // " a.jar" keeps its leading space.
        if (classPath == null || classPath.trim().isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(classPath);
        }
    }

    public Optional<String> getClassPathFile() {
        String classPathFile = getParameterValue(APPLICATION_CLASSPATH_FILE);
        if (classPathFile == null || classPathFile.trim().isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(classPathFile);
        }
    }

    public Optional<File> getExcludedPackagesFilePath() {
        // Unlike the other flags, this one has no public constant.
        String file = getParameterValue("--excluded-packages-file-path");
        if (file == null || file.trim().isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(new File(file));
        }
    }

    public List<String> getListOfClassesToGetEntrypointsFrom() {
        String classes = getParameterValue(LIST_OF_CLASSES_TO_GET_ENTRYPOINT_PARAM);

        if (classes == null || classes.trim().isEmpty()) {
            // A mutable empty list is returned here; the non-empty case below is fixed-size.
            return new ArrayList<>();
        }
        // split keeps inner empty items but drops trailing ones, so "A,,B" gives three entries and
        // "A,B," gives two. Entries are not trimmed, so "A, B" yields " B".
        return Arrays.asList(classes.split(","));
    }

    public List<String> getListOfEntrypointDirs() {
        String dirs = getParameterValue(DIRS_TO_GET_ENTRYPOINTS_PARAM);
        if (dirs == null || dirs.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.asList(dirs.split(","));
    }

    /**
     * Returns the value after the first occurrence of the flag, or "" when the flag is absent. A
     * flag given as the last argument has no value: the index error is caught, a message printed to
     * standard error, and "" returned.
     */
    private String getParameterValue(String parameterName){
        try {
            for (int i = 0; i < programArguments.length; i++) {
                if (programArguments[i].equals(parameterName)) {
                    // The next argument is taken as it stands, even when it is another flag. For
                    // example "--application-classpath --dirs-to-get-entrypoints" gives
                    // "--dirs-to-get-entrypoints" as the classpath.
                    return programArguments[i + 1];
                }
            }
            return "";
        } catch (Exception e){
            System.err.printf("There was an error getting parameter value for: %s from parameters: %s, error: %s%n",
                    parameterName, String.join(" ", programArguments), e);
            return "";
        }
    }
}
