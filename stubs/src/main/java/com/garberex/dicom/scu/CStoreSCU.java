package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;

import java.io.IOException;

/**
 * Stand-in for the garberex DICOM toolkit's C-STORE service user (that toolkit is served
 * nowhere): sends data sets on an accepted presentation context.
 */
public class CStoreSCU {
    private final AssociationIO associationIO;
    private final int presentationContextId;
    private int messageId;

    CStoreSCU(AssociationIO associationIO, int presentationContextId) {
        this.associationIO = associationIO;
        this.presentationContextId = presentationContextId;
    }

    public AssociationIO getAssociationIO() {
        return associationIO;
    }

    /** Stores the data set; returns the status, a failure status is an SCUException. */
    public int cstore(DicomObject dataset, int priority) throws IOException, DicomException, SCUException {
        String sopClass = dataset.getString(0x00080016, 0);
        String sopInstance = dataset.getString(0x00080018, 0);
        if (sopClass == null || sopInstance == null) {
            throw new SCUException("data set without SOP class or instance UID");
        }
        Command rq = Command.createCStoreRq(++messageId, sopClass, sopInstance, priority);
        associationIO.write(new Dimse(presentationContextId, rq, dataset));
        ULServiceMessage m = associationIO.read();
        if (!(m instanceof Dimse)) {
            throw new SCUException("C-STORE answered with message type " + m.getMessageType());
        }
        int status = ((Dimse) m).getCommand().getStatus();
        if (status != 0 && (status & 0xF000) != 0xB000) {
            throw new SCUException(String.format("C-STORE of %s failed with status 0x%04X", sopInstance, status));
        }
        return status;
    }
}
