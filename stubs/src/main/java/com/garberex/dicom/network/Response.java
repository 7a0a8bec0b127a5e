package com.garberex.dicom.network;

/**
 * Stand-in for the garberex DICOM toolkit's answer to an association request (that toolkit is
 * served nowhere): an Acknowledge or a Reject.
 */
public abstract class Response extends ULServiceMessage {
}
