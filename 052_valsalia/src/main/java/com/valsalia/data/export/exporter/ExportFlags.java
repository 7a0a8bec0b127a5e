package com.valsalia.data.export.exporter;

/**
 * Two read-only switches: continue past errors, and verbose output.
 */
public interface ExportFlags
{
    boolean isContinueOnError();
    
    boolean isVerbose();
}
