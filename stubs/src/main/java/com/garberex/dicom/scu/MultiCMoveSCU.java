package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's C-MOVE service user (that toolkit is served
 * nowhere): asks the peer to send the matching instances to a move destination AE.
 */
public class MultiCMoveSCU extends AbstractSCU {
    private final String moveDestination;
    private final String sopClassUid;

    MultiCMoveSCU(String host, int port, String calledAE, String callingAE, String moveDestination, String sopClassUid) {
        super(host, port, calledAE, callingAE, sopClassUid);
        this.moveDestination = moveDestination;
        this.sopClassUid = sopClassUid;
    }

    /** Moves the matches of the identifier; a final status other than success or warning is an SCUException. */
    public int executeMove(DicomObject identifier) throws IOException, SCUException, DicomException {
        Command rq = Command.createCMoveRq(nextMessageId(), sopClassUid, 0, moveDestination);
        List<Dimse> responses = exchange(rq, identifier);
        for (Dimse rsp : responses) {
            progress("C-MOVE " + rsp.getCommand());
        }
        int status = responses.get(responses.size() - 1).getCommand().getStatus();
        if (status != 0 && (status & 0xF000) != 0xB000) {
            throw new SCUException(String.format("C-MOVE to %s failed with status 0x%04X", moveDestination, status));
        }
        return status;
    }
}
