/*
 * Resolves the entry-point class names from either an explicit list or directories to scan.
 * Exactly one of the two lists must be non-empty. An explicit list is returned as given. Each
 * directory is searched recursively for .class files, their paths are cleaned into names by
 * EntrypointUtils, and the results are joined in directory order.
 */
package io.snyk.callgraph.app.parameters;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class Entrypoints {
    public static List<String> getClassesToGetEntrypoints(List<String> classesToGetEntrypoints, List<String> dirsToGetEntrypoints){
        // Both lists empty and both non-empty are rejected alike.
        if((classesToGetEntrypoints.isEmpty() && dirsToGetEntrypoints.isEmpty()) ||
                !classesToGetEntrypoints.isEmpty() && !dirsToGetEntrypoints.isEmpty()){
            throw new IllegalArgumentException(
                    String.format("Please specify one of [%s, %s]",
                            ApplicationParameter.LIST_OF_CLASSES_TO_GET_ENTRYPOINT_PARAM,
                            ApplicationParameter.DIRS_TO_GET_ENTRYPOINTS_PARAM)
            );
        }

        if(!classesToGetEntrypoints.isEmpty()){
            return classesToGetEntrypoints;
        }

        return getClassesFromEntrypointDirs(dirsToGetEntrypoints);
    }

    private static List<String> getClassesFromEntrypointDirs(List<String> dirsToGetEntrypoints) {
        // Directories are handled one after another; the first one that cannot be read aborts the
        // whole result.
        return dirsToGetEntrypoints.stream()
                .map(Entrypoints::getClasses)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private static List<String> getClasses(String dir){

        try {
            Path path = Paths.get(dir);
            // The whole path string must end in ".class". Depth is unbounded and symbolic links
            // are followed.
            List<String> paths = Files.find(path, Integer.MAX_VALUE,
                            (visitedPath, options) -> visitedPath.toString().matches("^.*\\.class"),
                            FileVisitOption.FOLLOW_LINKS)
                    .map(Path::toString)
                    .collect(Collectors.toList());

            // The base is the directory as given, so names come out relative to it. For example,
            // dir "out" and file "out/com/x/Foo.class" give "com/x/Foo".
            return EntrypointUtils.cleanUpPaths(paths, path.toString());
        } catch (IOException e) {
            // The failure is rethrown unchecked with only the directory in its message, which
            // keeps the checked exception out of the stream and out of getClassesToGetEntrypoints'
            // signature.
            throw new RuntimeException(String.format("Couldn't read files from directory %s", dir));
        }
    }
}
