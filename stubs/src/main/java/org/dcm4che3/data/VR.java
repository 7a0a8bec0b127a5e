package org.dcm4che3.data;

/**
 * Stand-in for the dcm4che3 toolkit's value representations (not served by the registries here).
 */
public enum VR {
    AE, AS, AT, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OD, OF, OL, OV, OW, PN, SH, SL, SQ, SS, ST, SV, TM, UC, UI,
    UL, UN, UR, US, UT, UV;

    /** Whether values of this VR are integers. */
    public boolean isIntType() {
        return this == IS || this == SL || this == SS || this == UL || this == US || this == SV || this == UV;
    }
}
