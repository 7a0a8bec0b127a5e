package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * Stand-in for the garberex DICOM toolkit's DIMSE command (that toolkit is served nowhere): the
 * command set (group 0000, PS3.7 9.3 and 9.1) of a request or response.
 */
public class Command {
    public static final int C_STORE_RQ = 0x0001;
    public static final int C_FIND_RQ = 0x0020;
    public static final int C_MOVE_RQ = 0x0021;
    public static final int C_ECHO_RQ = 0x0030;
    public static final int C_STORE_RSP = 0x8001;
    public static final int C_FIND_RSP = 0x8020;
    public static final int C_MOVE_RSP = 0x8021;
    public static final int C_ECHO_RSP = 0x8030;
    public static final int C_CANCEL_RQ = 0x0FFF;
    static final int NO_DATA_SET = 0x0101;

    private final DicomObject commandSet;

    public Command(DicomObject commandSet) {
        this.commandSet = commandSet;
    }

    public DicomObject getCommandSet() {
        return commandSet;
    }

    /** The command field, e.g. 1 for C-STORE-RQ, 48 for C-ECHO-RQ. */
    public int getCommandType() {
        return intOf(0x00000100);
    }

    public int getMessageID() {
        return intOf(0x00000110);
    }

    public int getStatus() {
        return intOf(0x00000900);
    }

    public boolean hasDataSet() {
        return intOf(0x00000800) != NO_DATA_SET;
    }

    public String getAffectedSOPClassUID() {
        return stringOf(0x00000002);
    }

    public String getAffectedSOPInstanceUID() {
        return stringOf(0x00001000);
    }

    private int intOf(int tag) {
        try {
            Integer v = commandSet.getInteger(tag, 0);
            return v == null ? -1 : v;
        } catch (DicomException e) {
            return -1;
        }
    }

    private String stringOf(int tag) {
        try {
            return commandSet.getString(tag, 0);
        } catch (DicomException e) {
            return null;
        }
    }

    private static Command request(int field, int messageId, String sopClass, boolean withData) throws DicomException {
        DicomObject c = new DicomObject();
        c.set(0x00000002, sopClass);
        c.set(0x00000100, field);
        c.set(0x00000110, messageId);
        c.set(0x00000800, withData ? 0 : NO_DATA_SET);
        return new Command(c);
    }

    private static Command response(Command rq, int field, int status, boolean withData) throws DicomException {
        DicomObject c = new DicomObject();
        if (rq.getAffectedSOPClassUID() != null) {
            c.set(0x00000002, rq.getAffectedSOPClassUID());
        }
        c.set(0x00000100, field);
        c.set(0x00000120, rq.getMessageID());
        c.set(0x00000800, withData ? 0 : NO_DATA_SET);
        c.set(0x00000900, status);
        if (rq.getAffectedSOPInstanceUID() != null) {
            c.set(0x00001000, rq.getAffectedSOPInstanceUID());
        }
        return new Command(c);
    }

    public static Command createCEchoRq(int messageId) throws DicomException {
        return request(C_ECHO_RQ, messageId, "1.2.840.10008.1.1", false);
    }

    public static Command createCEchoRes(Command request, int status) throws DicomException {
        return response(request, C_ECHO_RSP, status, false);
    }

    public static Command createCStoreRq(int messageId, String sopClassUid, String sopInstanceUid, int priority)
            throws DicomException {
        Command c = request(C_STORE_RQ, messageId, sopClassUid, true);
        c.commandSet.set(0x00000700, priority);
        c.commandSet.set(0x00001000, sopInstanceUid);
        return c;
    }

    public static Command createCStoreRes(Command request, int status) throws DicomException {
        return response(request, C_STORE_RSP, status, false);
    }

    public static Command createCFindRq(int messageId, String sopClassUid, int priority) throws DicomException {
        Command c = request(C_FIND_RQ, messageId, sopClassUid, true);
        c.commandSet.set(0x00000700, priority);
        return c;
    }

    public static Command createCMoveRq(int messageId, String sopClassUid, int priority, String moveDestination)
            throws DicomException {
        Command c = request(C_MOVE_RQ, messageId, sopClassUid, true);
        c.commandSet.set(0x00000700, priority);
        c.commandSet.set(0x00000600, moveDestination);
        return c;
    }

    @Override
    public String toString() {
        return String.format("command 0x%04X, status 0x%04X", getCommandType(), getStatus() & 0xFFFF);
    }
}
