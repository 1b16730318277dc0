/*
 * End-to-end tests that drive App.main with command-line flags and look for expected caller ->
 * callee edges in the printed call graph. A one-time setup compiles three sample sources with the
 * system Java compiler. It then spreads the class files over a class directory, a jar and a lone
 * class file, and joins these with a nonexistent jar into one class path kept in static fields.
 * Each test calls run, which swaps System.out for a buffer around App.main and returns what was
 * printed.
 */
package io.snyk.callgraph.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, on three compiled sample classes: Main lies in a Gradle-style
 * class directory, Helper in a jar and Printer in a single class file.
 */
class AppTest {
    /**
     * Each edge reads caller -> callee, with each side written as class/path.method:descriptor in
     * JVM form; ([Ljava/lang/String;)V is a method that takes String[] and returns void.
     */
    private static final String MAIN_CALLS_HELPER =
            "com/acme/Main.main:([Ljava/lang/String;)V -> com/acme/Helper.greet:(Ljava/lang/String;)V";
    /**
     * The constructor call from new Helper() shows up as a quoted "<init>" with descriptor ()V.
     */
    private static final String MAIN_CALLS_HELPER_CONSTRUCTOR =
            "com/acme/Main.main:([Ljava/lang/String;)V -> com/acme/Helper.\"<init>\":()V";
    private static final String HELPER_CALLS_PRINTER =
            "com/acme/Helper.greet:(Ljava/lang/String;)V -> com/acme/Printer.print:(Ljava/lang/String;)V";
    /**
     * This edge leaves application code for the JDK, so calls into library classes are expected in
     * the graph too.
     */
    private static final String PRINTER_CALLS_JDK =
            "com/acme/Printer.print:(Ljava/lang/String;)V -> java/io/PrintStream.println:(Ljava/lang/String;)V";
    /**
     * Regular expressions over slash-separated names, written one per line to the exclusions file;
     * java/io is not matched, which the PRINTER_CALLS_JDK check relies on.
     */
    private static final List<String> EXCLUSIONS =
            List.of("java\\/awt\\/.*", "javax\\/.*", "sun\\/.*", "com\\/sun\\/.*", "jdk\\/.*");

    @TempDir
    static Path sample;
    private static Path buildDir;
    private static String classPath;
    private static Path exclusions;

    @BeforeAll
    static void compileSample() throws IOException {
        final Path sources = Files.createDirectories(sample.resolve("src/com/acme"));
        Files.writeString(sources.resolve("Main.java"), "package com.acme;\npublic class Main {\n"
                + "    public static void main(String[] args) { new Helper().greet(\"world\"); }\n}\n");
        Files.writeString(sources.resolve("Helper.java"), "package com.acme;\npublic class Helper {\n"
                + "    public void greet(String name) { Printer.print(\"Hello \" + name); }\n}\n");
        Files.writeString(sources.resolve("Printer.java"), "package com.acme;\npublic class Printer {\n"
                + "    public static void print(String text) { System.out.println(text); }\n}\n");
        final Path compiled = sample.resolve("compiled");
        // A return of 0 means compilation succeeded; null streams send compiler output to the
        // standard streams. The sources are compiled together because Main and Helper each refer
        // to another sample class.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", compiled.toString(),
                sources.resolve("Main.java").toString(), sources.resolve("Helper.java").toString(),
                sources.resolve("Printer.java").toString()));

        buildDir = sample.resolve("build");
        final Path classesDir = Files.createDirectories(buildDir.resolve("classes/java/main/com/acme"));
        // Only Main goes into the Gradle-style tree, so findsEntrypointsInBuildDirectory has Main
        // as its sole class found by scanning.
        Files.copy(compiled.resolve("com/acme/Main.class"), classesDir.resolve("Main.class"));
        final Path jar = sample.resolve("helper.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The entry name must follow the package path so the class can be loaded from the jar
            // as com.acme.Helper.
            out.putNextEntry(new JarEntry("com/acme/Helper.class"));
            out.write(Files.readAllBytes(compiled.resolve("com/acme/Helper.class")));
        }
        final Path printer = Files.copy(compiled.resolve("com/acme/Printer.class"), sample.resolve("Printer.class"));
        // The missing jar sits between real entries, and every test still expects a graph, so an
        // unreadable class-path element must not stop the run.
        classPath = String.join(File.pathSeparator, buildDir.resolve("classes/java/main").toString(),
                jar.toString(), sample.resolve("missing.jar").toString(), printer.toString());
        // Files.write puts each pattern on its own line.
        exclusions = Files.write(sample.resolve("exclusions.txt"), EXCLUSIONS);
    }

    @Test
    void printsCallGraphOfNamedClassesFromDirectoryJarAndClassFile() {
        final String graph = run("--application-classpath", classPath,
                "--classes-to-get-entrypoints", "com/acme/Main,com/acme/Helper,com/acme/Printer",
                "--excluded-packages-file-path", exclusions.toString());

        // The whole graph is passed as the failure message, so a failed check shows all of the
        // output.
        assertTrue(graph.contains(MAIN_CALLS_HELPER), graph);
        assertTrue(graph.contains(MAIN_CALLS_HELPER_CONSTRUCTOR), graph);
        assertTrue(graph.contains(HELPER_CALLS_PRINTER), graph);
        assertTrue(graph.contains(PRINTER_CALLS_JDK), graph);
    }

    @Test
    void findsEntrypointsInBuildDirectory() {
        // Only a directory is named here, so the entrypoint classes come from scanning buildDir
        // rather than from a list.
        final String graph = run("--application-classpath", classPath,
                "--dirs-to-get-entrypoints", buildDir.toString(),
                "--excluded-packages-file-path", exclusions.toString());

        assertTrue(graph.contains(MAIN_CALLS_HELPER), graph);
    }

    @Test
    void readsClassPathFromFileEndingInNewline() throws IOException {
        // The trailing newline checks that the line ending is not kept as part of the last
        // class-path element.
        final Path classPathFile = Files.writeString(sample.resolve("classpath.txt"), classPath + "\n");

        final String graph = run("--application-classpath-file", classPathFile.toString(),
                "--classes-to-get-entrypoints", "com/acme/Main,com/acme/Helper",
                "--excluded-packages-file-path", exclusions.toString());

        assertTrue(graph.contains(HELPER_CALLS_PRINTER), graph);
    }

    @Test
    void leavesOutExcludedPackages() throws IOException {
        final Path moreExclusions = Files.write(sample.resolve("more-exclusions.txt"), EXCLUSIONS);
        // Adds a Printer pattern to a copy of the default list, so edges from and into Printer
        // should drop out while the other edges remain.
        Files.write(moreExclusions, List.of("com\\/acme\\/Printer"), StandardOpenOption.APPEND);

        final String graph = run("--application-classpath", classPath,
                "--classes-to-get-entrypoints", "com/acme/Main,com/acme/Helper",
                "--excluded-packages-file-path", moreExclusions.toString());

        assertTrue(graph.contains(MAIN_CALLS_HELPER), graph);
        // Printer must be gone both as a caller and as a callee.
        assertFalse(graph.contains("com/acme/Printer"), graph);
    }

    private static String run(final String... args) {
        final PrintStream standardOut = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // App.main prints the graph to System.out, so output is redirected into a buffer; the
        // finally restores the real stream even if App.main throws.
        System.setOut(new PrintStream(captured));
        try {
            App.main(args);
        } finally {
            System.setOut(standardOut);
        }
        // Decodes with the platform default charset, the same one the wrapping PrintStream used to
        // encode.
        return captured.toString();
    }
}
