package io.snyk.callgraph.scope;

import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.core.util.config.AnalysisScopeReader;

import java.io.File;
import java.io.IOException;

public class ApplicationAnalysisScopeBuilder {
    /**
     * The primordial scope holds the standard library classes. The exclusions file lists packages
     * left out of the analysis.
     */
    public AnalysisScope getPrimordialScope(final File exclusionsFile) throws IOException {
        return AnalysisScopeReader.instance.makePrimordialScope(exclusionsFile);
    }
}
