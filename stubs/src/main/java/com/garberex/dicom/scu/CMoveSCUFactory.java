package com.garberex.dicom.scu;

/**
 * Stand-in for the garberex DICOM toolkit's C-MOVE factory (that toolkit is served nowhere).
 */
public final class CMoveSCUFactory {

    private CMoveSCUFactory() {
    }

    /** A C-MOVE user of the given query/retrieve SOP class constant; it connects on associate(). */
    public static MultiCMoveSCU createMultiCMoveSCU(String host, int port, String calledAE, String callingAE,
                                                    String moveDestination, int sopClass) {
        return new MultiCMoveSCU(host, port, calledAE, callingAE, moveDestination,
                AbstractSCU.sopClass(sopClass).getValue());
    }
}
