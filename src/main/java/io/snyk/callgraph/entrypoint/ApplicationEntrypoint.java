/*
 * Builds the set of WALA entrypoints that seeds call graph construction. It walks every class in
 * the class hierarchy, skips interfaces, and turns each WALA class name into a slash-separated
 * name. For each class whose name is in the requested list, it adds a DefaultEntrypoint for every
 * non-abstract method that the class declares. Because the class extends HashSet of Entrypoint,
 * the object itself is the result and can be passed directly to AnalysisOptions.
 */
package io.snyk.callgraph.entrypoint;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.callgraph.impl.DefaultEntrypoint;
import com.ibm.wala.ipa.cha.IClassHierarchy;

import java.io.UTFDataFormatException;
import java.util.HashSet;
import java.util.List;
import java.util.stream.StreamSupport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents the entry point - to be defined by the user - that will initiate the call graph construction
 */
public class ApplicationEntrypoint extends HashSet<Entrypoint> {
    /**
     * Logs name-decoding failures from translateIClassNameToFQCN; such a class is then excluded
     * rather than aborting the whole walk.
     */
    private static final Logger logger = LogManager.getLogger(ApplicationEntrypoint.class);

    public void addEntrypoints(final List<String> classesToAnalyze, final IClassHierarchy classHierarchy){
        // An empty list is rejected as well, not just null, so the resulting set cannot be empty
        // merely because nothing was requested.
        if(classesToAnalyze == null || classesToAnalyze.isEmpty())
            throw new IllegalArgumentException("List<String> of classes to analyze can not be null");
        if(classHierarchy == null)
            throw new IllegalArgumentException("ClassHierarchy can not be null");

        // Get the classes in the class hierarchy and filter out the ones we do not want to process
        StreamSupport.stream(classHierarchy.spliterator(), false)
                .filter(klass -> !klass.isInterface())
                .filter(klass -> classesToAnalyze.contains(translateIClassNameToFQCN(klass)))
                .forEach(klass -> addMethodsInClass(klass, classHierarchy));
    }

    /**
     * Package-private, not private; the returned form must match the entries in classesToAnalyze
     * exactly.
     */
    String translateIClassNameToFQCN(final IClass klass){
        try {
            // For package "com/example" and class "Foo" this gives "com/example/Foo"; a class in
            // the default package gives just "Foo".
            return isPackageNameInvalid(klass) ? getClassNameWithDefaultPackage(klass) : getClassNameWithPackage(klass);
        }catch (UTFDataFormatException e){
            logger.error("There was an error detecting if the class: {} klass was within the classes to be analyzed, error: ", klass, e);
        }
        // Reached only after a decoding error; the empty name matches only an empty entry in the
        // list.
        return "";
    }

    /**
     * A null package and a blank package both count as the default package.
     */
    private boolean isPackageNameInvalid(IClass klass) throws UTFDataFormatException {
        return klass.getName().getPackage() == null ||
                klass.getName().getPackage().toUnicodeString().trim().isEmpty();
    }

    private String getClassNameWithDefaultPackage(IClass klass) throws UTFDataFormatException {
        return klass.getName().getClassName().toUnicodeString().trim();
    }

    private String getClassNameWithPackage(IClass klass) throws UTFDataFormatException {
        // Only the package part is trimmed here; the class part is appended as decoded.
        return klass.getName().getPackage().toUnicodeString().trim() + "/"
                + klass.getName().getClassName().toUnicodeString();
    }

    /**
     * Only methods declared by the class itself are used; inherited methods become entrypoints
     * only if their own declaring class is also requested.
     */
    private void addMethodsInClass(IClass klass, IClassHierarchy classHierarchy){
        klass.getDeclaredMethods().stream()
                .filter(method -> !method.isAbstract()) // TODO: Figure out what to do with abstract methods
                .forEach(method -> this.add(new DefaultEntrypoint(method, classHierarchy)));
    }
}
