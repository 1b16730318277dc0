/*
 * Turns .class file paths found under a directory into slash-separated class names relative to it.
 * It applies a fixed, ordered chain of regex replacements to each path.
 */
package io.snyk.callgraph.app.parameters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class EntrypointUtils {
    /**
     * A lookahead, so a segment is removed only when a slash follows it, and that slash itself is
     * kept.
     */
    private static String IF_FOLLOWED_BY_SLASH = "(?=[/])";
    public static final List<String> cleanUpPaths(List<String> paths, String basePath){
        String parsedBasePath = basePath.replaceAll("\\\\", "/");

        // LinkedHashMap keeps insertion order, which the fold below relies on. Backslashes are
        // turned into slashes before the base path is removed, and leading slashes are stripped
        // last.
        Map<String,String> replacements = new LinkedHashMap<String,String>(){{
            put("\\\\", "/");
            put(parsedBasePath, "");
            put("(intermediates/javac/release)" + IF_FOLLOWED_BY_SLASH, "");
            put("(/classes)" + IF_FOLLOWED_BY_SLASH, "");
            put("\\.class$", "");
            put("(/java)" + IF_FOLLOWED_BY_SLASH, "");
            put("(/main)" + IF_FOLLOWED_BY_SLASH, "");
            put("(/src)" + IF_FOLLOWED_BY_SLASH, "");
            put("^/+", "");
        }};

        // Example: base "build" and path "build/classes/java/main/com/x/Foo.class" pass through
        // "/classes/java/main/com/x/Foo.class", then "/com/x/Foo", and end as "com/x/Foo". The
        // combiner is used only for parallel streams, so this reduce acts as a left fold.
        return paths.stream().map(s ->
                replacements.entrySet().stream().
                        reduce(s,
                                (acc, replacementPair) -> acc.replaceAll(replacementPair.getKey(), replacementPair.getValue()),
                                (s1, s2) -> s1)).collect(Collectors.toList());
    }
}
