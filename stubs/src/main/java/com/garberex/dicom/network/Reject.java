package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's A-ASSOCIATE-RJ (that toolkit is served nowhere):
 * result (1 permanent, 2 transient), source and reason as PS3.8 9.3.4 numbers them.
 */
public class Reject extends Response {
    public static final int PERMANENT = 1;
    public static final int TRANSIENT = 2;
    public static final int SERVICE_USER = 1;
    public static final int NO_REASON = 1;
    public static final int APPLICATION_CONTEXT_NOT_SUPPORTED = 2;
    public static final int CALLING_AE_NOT_RECOGNIZED = 3;
    public static final int CALLED_AE_NOT_RECOGNIZED = 7;

    private final int result;
    private final int source;
    private final int reason;

    public Reject(int result, int source, int reason) {
        this.result = result;
        this.source = source;
        this.reason = reason;
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_RJ;
    }

    public int getResult() {
        return result;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "A-ASSOCIATE-RJ result " + result + " source " + source + " reason " + reason;
    }
}
