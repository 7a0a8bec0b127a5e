package com.garberex.dicom.network;

import com.garberex.dicom.DicomObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the garberex DICOM toolkit's DIMSE message (that toolkit is served nowhere): a
 * command with its optional data set on one presentation context. A received data set stays
 * encoded in the context's transfer syntax; one to send is a DicomObject.
 */
public class Dimse extends ULServiceMessage {
    private final int presentationContextId;
    private final Command command;
    private final DicomObject dataSet;
    private final byte[] dataSetBytes;

    public Dimse(int presentationContextId, Command command, DicomObject dataSet) {
        this(presentationContextId, command, dataSet, null);
    }

    Dimse(int presentationContextId, Command command, DicomObject dataSet, byte[] dataSetBytes) {
        this.presentationContextId = presentationContextId;
        this.command = command;
        this.dataSet = dataSet;
        this.dataSetBytes = dataSetBytes;
    }

    @Override
    public int getMessageType() {
        return P_DATA;
    }

    public int getPresentationContextId() {
        return presentationContextId;
    }

    public Command getCommand() {
        return command;
    }

    /** The data set to send, null for a received message or one without data set. */
    public DicomObject getDataSet() {
        return dataSet;
    }

    /** The received data set's bytes, in the transfer syntax of the presentation context; null when none came. */
    public InputStream getDataSetInputStream() {
        return dataSetBytes == null ? null : new ByteArrayInputStream(dataSetBytes);
    }

    byte[] getDataSetBytes() {
        return dataSetBytes;
    }
}
