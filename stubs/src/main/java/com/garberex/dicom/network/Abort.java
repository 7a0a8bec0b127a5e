package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's A-ABORT (that toolkit is served nowhere): source and
 * reason as PS3.8 9.3.8 numbers them.
 */
public class Abort extends ULServiceMessage {
    public static final int DICOM_UL_SERVICE_USER = 0;
    public static final int DICOM_UL_SERVICE_PROVIDER = 2;
    public static final int REASON_NOT_SPECIFIED = 0;
    public static final int UNRECOGNIZED_PDU = 1;
    public static final int UNEXPECTED_PDU = 2;
    public static final int UNRECOGNIZED_PDU_PARAMETER = 4;
    public static final int UNEXPECTED_PDU_PARAMETER = 5;
    public static final int INVALID_PDU_PARAMETER_VALUE = 6;

    private final int source;
    private final int reason;

    public Abort(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    @Override
    public int getMessageType() {
        return A_ABORT;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }
}
