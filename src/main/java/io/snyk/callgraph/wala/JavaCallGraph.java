/*
 * Runs the whole call graph pipeline in one static call. The classpath becomes an analysis scope,
 * the scope a class hierarchy, and the requested classes become entrypoints. A ZeroCFA builder
 * then produces the graph. The order is required: the hierarchy needs the scope, entrypoints need
 * the hierarchy, and the options need both. Because a null progress monitor is passed, nothing
 * here can cancel the build.
 */
package io.snyk.callgraph.wala;

import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.callgraph.AnalysisCacheImpl;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.CallGraphBuilderCancelException;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.callgraph.impl.Util;
import com.ibm.wala.ipa.callgraph.propagation.SSAPropagationCallGraphBuilder;
import com.ibm.wala.ipa.cha.ClassHierarchy;
import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.ipa.cha.ClassHierarchyFactory;

import io.snyk.callgraph.entrypoint.ApplicationEntrypoint;
import io.snyk.callgraph.jar.JarFileFactory;
import io.snyk.callgraph.scope.ApplicationAnalysisScope;
import io.snyk.callgraph.scope.ApplicationAnalysisScopeBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaCallGraph {
    private static final Logger logger = LogManager.getLogger(JavaCallGraph.class);

    /**
     * Private constructor; the class is used only through its static method.
     */
    private JavaCallGraph() {
    }

    /**
     * Builds a call graph using all non-abstract methods of the given classes as entry points
     */
    public static CallGraph getCallGraphFromClasses(final String classPath,
                                                    final File excludedPackages,
                                                    final List<String> classesToAnalyze)
            throws IOException, ClassHierarchyException, CallGraphBuilderCancelException {

        logger.debug("starting call graph generation classpath: {}, classesToAnalyze: {}", classPath, classesToAnalyze);
        // Build the analysis scope given the classPath provided
        final JarFileFactory jarFileFactory = new JarFileFactory();
        final ApplicationAnalysisScopeBuilder analysisScopeBuilder = new ApplicationAnalysisScopeBuilder();
        final ApplicationAnalysisScope applicationAnalysisScope = new ApplicationAnalysisScope(analysisScopeBuilder, jarFileFactory);
        // Throws IllegalArgumentException for a blank classpath; classpath entries that do not
        // exist on disk are dropped silently.
        final AnalysisScope analysisScope = applicationAnalysisScope.createAnalysisScope(classPath, excludedPackages);
        // Throws ClassHierarchyException if the scope cannot be resolved into a hierarchy.
        final ClassHierarchy classHierarchy = ClassHierarchyFactory.make(analysisScope);

        // Add all classes to analyze as entry points for the analysis
        final ApplicationEntrypoint applicationEntrypoint = new ApplicationEntrypoint();
        // Throws IllegalArgumentException for a null or empty list; if no listed class matches,
        // the set stays empty and no error is raised here.
        applicationEntrypoint.addEntrypoints(classesToAnalyze, classHierarchy);

        // Create the analysis options
        final AnalysisOptions analysisOptions = new AnalysisOptions(analysisScope, applicationEntrypoint);
        // With reflection handling set to NONE, calls made only through reflection produce no
        // edges in the resulting graph.
        analysisOptions.setReflectionOptions(AnalysisOptions.ReflectionOptions.NONE);

        // Build the representation of the call graph building
        final AnalysisCacheImpl analysisCache = new AnalysisCacheImpl();
        // This count covers every class in the hierarchy, including the primordial library
        // classes, not just the requested ones.
        logger.debug("building callgraph builder - classes in analysis scope: {}", classHierarchy.getNumberOfClasses());

        // Create a ZeroCFA call graph builder in SSA form
        final SSAPropagationCallGraphBuilder callGraphBuilder = Util.makeZeroCFABuilder(
                Language.JAVA,
                analysisOptions,
                analysisCache,
                classHierarchy,
                analysisScope);

        logger.debug("making callgraph - number of entrypoints: {}", applicationEntrypoint.size());
        // Caps the log line at 100 entrypoints; which ones appear depends on HashSet iteration
        // order, which is unspecified.
        logger.debug("entrypoints: {}", applicationEntrypoint.stream().map(Entrypoint::toString).limit(100).collect(Collectors.joining(", ")));

        // Create the CallGraph
        return callGraphBuilder.makeCallGraph(analysisOptions, null);
    }
}
