package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's C-FIND factory (that toolkit is served nowhere).
 */
public final class CFindSCUFactory {

    private CFindSCUFactory() {
    }

    /** A study root C-FIND user for the peer; it connects on associate(). */
    public static MultiCFindSCU createMultiCFindSCU(String host, int port, String calledAE, String callingAE) {
        return new MultiCFindSCU(host, port, calledAE, callingAE);
    }
}
