package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's upper layer message (that toolkit is served
 * nowhere): one PDU of the DICOM upper layer (PS3.8), told apart by its message type.
 */
public abstract class ULServiceMessage {
    public static final int A_ASSOCIATE_RQ = 1001;
    public static final int A_ASSOCIATE_AC = 1002;
    public static final int A_ASSOCIATE_RJ = 1003;
    public static final int P_DATA = 1004;
    public static final int A_RELEASE_RQ = 1005;
    public static final int A_RELEASE_RP = 1006;
    public static final int A_ABORT = 1007;

    public abstract int getMessageType();
}
