package org.dcm4che3.data;

/**
 * Stand-in for the dcm4che3 toolkit's UID constants (not served by the registries here).
 */
public final class UID {
    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
    public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";

    private UID() {
    }
}
