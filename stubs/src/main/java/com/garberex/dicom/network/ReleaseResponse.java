package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's A-RELEASE-RP (that toolkit is served nowhere).
 */
public class ReleaseResponse extends ULServiceMessage {

    @Override
    public int getMessageType() {
        return A_RELEASE_RP;
    }
}
