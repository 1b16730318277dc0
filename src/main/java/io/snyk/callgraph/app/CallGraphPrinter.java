/*
 * Renders a WALA call graph as text with one "caller -> callee" line per edge. getPrettyCallGraph
 * walks every node and its successors and names both ends through getNodeMethodName. That helper
 * builds each name from the declaring class's package and class name, the method name and its
 * descriptor.
 */
package io.snyk.callgraph.app;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeName;

import java.io.UTFDataFormatException;
import java.util.Iterator;

public class CallGraphPrinter {
    /**
     * The private constructor leaves only static use.
     */
    private CallGraphPrinter() {
    }

    public static String getPrettyCallGraph(CallGraph callGraph) throws UTFDataFormatException {

        StringBuilder prettyCallGraph = new StringBuilder();

        Iterator<CGNode> curIt = callGraph.iterator();

        while (curIt.hasNext()) {
            CGNode cgNode = curIt.next();
            String curMethodName = getNodeMethodName(cgNode);

            Iterator<CGNode> childIt = callGraph.getSuccNodes(cgNode);
            while (childIt.hasNext()) {
                CGNode child = childIt.next();
                String childMethodName = getNodeMethodName(child);
                // A node without successors adds no line. A method reached from several callers
                // appears on several lines.
                prettyCallGraph.append(curMethodName).append(" -> ").append(childMethodName).append("\n");
            }
        }

        // trim drops the final newline; a graph with no edges gives "".
        return prettyCallGraph.toString().trim();
    }

    private static String getNodeMethodName(CGNode node) throws UTFDataFormatException {
        IMethod method = node.getMethod();
        TypeName typeName = method.getDeclaringClass().getName();
        Selector selector = method.getSelector();
        String methodName = selector.getName().toString();
        // Special names such as <init> or <clinit> are wrapped in double quotes, giving "<init>".
        if (methodName.startsWith("<")) {
            methodName = "\"" + methodName + "\"";
        }
        // A class with no package gets no prefix or slash; otherwise the package text is followed
        // by "/".
        String packageName = typeName.getPackage() == null ? "" : typeName.getPackage().toUnicodeString() + "/";
        return packageName + typeName.getClassName() + "." + methodName + ":" + selector.getDescriptor();
    }
}
