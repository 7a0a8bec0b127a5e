package com.ellerel.toolkit.jdt.configuration;

/**
 * Global settings of the DICOM toolkit, applied before the first read. The readers call setup
 * from their static initializers, so it may run many times.
 */
public final class JdtConfig {

    private JdtConfig() {
    }

    /**
     * The toolkit in use needs no settings beyond its defaults, so there is nothing to apply.
     */
    public static void setup() {
    }
}
