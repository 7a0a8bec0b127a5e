package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's C-FIND service user (that toolkit is served
 * nowhere): runs any number of study root queries on one association.
 */
public class MultiCFindSCU extends AbstractSCU {

    MultiCFindSCU(String host, int port, String calledAE, String callingAE) {
        super(host, port, calledAE, callingAE, "1.2.840.10008.5.1.4.1.2.2.1");
    }

    /** Sends the identifier and collects the matches; a failure status is an SCUException. */
    public MultiCFindResult executeFind(DicomObject identifier) throws IOException, SCUException, DicomException {
        Command rq = Command.createCFindRq(nextMessageId(), "1.2.840.10008.5.1.4.1.2.2.1", 0);
        List<CFindItemResult> matches = new ArrayList<>();
        int status = -1;
        for (Dimse rsp : exchange(rq, identifier)) {
            status = rsp.getCommand().getStatus();
            DicomObject d = dataSet(rsp);
            if (d != null && (status == 0xFF00 || status == 0xFF01)) {
                matches.add(new CFindItemResult(d));
            }
        }
        if (status != 0) {
            throw new SCUException(String.format("C-FIND failed with status 0x%04X", status));
        }
        progress("C-FIND found " + matches.size());
        return new MultiCFindResult(matches.toArray(new CFindItemResult[0]), status);
    }
}
