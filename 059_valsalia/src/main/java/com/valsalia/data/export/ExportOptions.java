package com.valsalia.data.export;

/**
 * One kind of export offered on the first wizard step: its label, the source type (the driver
 * group of the source) and the source and target providers.
 */
public class ExportOptions {

    private final String label;

    private final String sourceType;

    private final String sourceProvider;

    private final String targetProvider;

    public ExportOptions(String label, String sourceType, String sourceProvider, String targetProvider) {
        this.label = label;
        this.sourceType = sourceType;
        this.sourceProvider = sourceProvider;
        this.targetProvider = targetProvider;
    }

    public String getSourceType() {
        return sourceType;
    }

    /** The driver group of the target, which the source provider names. */
    public String getTargetType() {
        return sourceProvider;
    }

    public String getTargetProvider() {
        return targetProvider;
    }

    public String toString() {
        return label;
    }
}
