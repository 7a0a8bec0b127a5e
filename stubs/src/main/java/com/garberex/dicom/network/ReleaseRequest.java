package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's A-RELEASE-RQ (that toolkit is served nowhere).
 */
public class ReleaseRequest extends ULServiceMessage {

    @Override
    public int getMessageType() {
        return A_RELEASE_RQ;
    }
}
