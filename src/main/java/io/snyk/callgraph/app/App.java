/*
 * Turns command-line arguments into a printed call graph. It parses the flags, settles the
 * entry-point classes and the classpath, builds the graph through JavaCallGraph, and writes one
 * caller-to-callee line per edge to standard output. Any exception along the way is logged and
 * ends the process with exit status -1.
 */
package io.snyk.callgraph.app;

import io.snyk.callgraph.app.parameters.ApplicationClassPath;
import io.snyk.callgraph.app.parameters.ApplicationParameter;
import io.snyk.callgraph.app.parameters.Entrypoints;
import io.snyk.callgraph.wala.JavaCallGraph;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Using the WALA library, generate a callgraph for a java class file.
 */
public class App 
{
    private static final Logger logger = LogManager.getLogger(App.class);

    public static void main( String[] args )
    {
        try {
            logger.info("arguments {}", String.join(" ", args));

            // Each getter below scans the raw arguments again, so the order of these calls matters
            // only for the order of the log lines.
            ApplicationParameter applicationParameter = new ApplicationParameter(args);
            List<String> maybeClassesToGetEntrypointsFrom = applicationParameter.getListOfClassesToGetEntrypointsFrom();
            logger.debug("classesToGetEntrypointsFrom: {}", maybeClassesToGetEntrypointsFrom);

            List<String> maybeDirsToGetEntrypoints = applicationParameter.getListOfEntrypointDirs();
            logger.debug("dirsToGetEntrypoints: {}", maybeDirsToGetEntrypoints);

            // Exactly one of the two lists must be non-empty; otherwise this throws and the catch
            // below ends the run.
            List<String> classesToGetEntrypointsFrom = Entrypoints.getClassesToGetEntrypoints(maybeClassesToGetEntrypointsFrom, maybeDirsToGetEntrypoints);
            logger.debug("classesToGetEntrypoints: {}", classesToGetEntrypointsFrom);

            Optional<String> maybeClassPath = applicationParameter.getClassPath();
            Optional<String> maybeClassPathFile = applicationParameter.getClassPathFile();
            // Likewise exactly one classpath option must be given; a classpath file is read and
            // trimmed.
            String classPath = ApplicationClassPath.getApplicationClassPath(maybeClassPath, maybeClassPathFile);
            logger.debug("classPath: {}", classPath);

            // An absent or blank flag becomes null here, and JavaCallGraph receives that null as
            // it is.
            File excludedPackages = applicationParameter.getExcludedPackagesFilePath().orElse(null);
            logger.debug("excludedPackages: {}", excludedPackages);

            String callGraph = CallGraphPrinter.getPrettyCallGraph(
                    JavaCallGraph.getCallGraphFromClasses(classPath, excludedPackages, classesToGetEntrypointsFrom));

            // print rather than println is used, and the printer already trimmed the text, so the
            // output ends without a newline.
            System.out.print(callGraph);
        } catch (Exception e) {
            logger.error("Failed to generate callgraph", e);
            e.printStackTrace();
            // A non-zero status lets a calling process see the failure; the stack trace also goes
            // to standard error beside the log entry.
            System.exit(-1);
        }
    }
}
