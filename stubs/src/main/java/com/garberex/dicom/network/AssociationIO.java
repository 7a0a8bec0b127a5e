package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the garberex DICOM toolkit's association stream (that toolkit is served nowhere):
 * reads and writes the PDUs of the DICOM upper layer (PS3.8 9.3: A-ASSOCIATE-RQ/AC/RJ, P-DATA-TF,
 * A-RELEASE-RQ/RP, A-ABORT) on a connection. DIMSE messages are cut into PDVs no longer than the
 * peer's maximum PDU length and put together again on reading; the transfer syntax accepted for
 * each presentation context is kept to encode data sets.
 */
public class AssociationIO {
    static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
    static final String IMPLEMENTATION_CLASS_UID = "2.25.8509837577527905759334553722357499893";
    static final String IMPLEMENTATION_VERSION = "STUBS_1_0";

    private final DataInputStream in;
    private final OutputStream out;
    private final Map<Integer, Integer> acceptedTransferSyntax = new HashMap<>();
    private final Deque<byte[]> pdvs = new ArrayDeque<>();
    private int peerMaxPdu = 16384;

    public AssociationIO(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /** The transfer syntax constant accepted for a presentation context, implicit VR little endian when unknown. */
    public int getTransferSyntax(int presentationContextId) {
        return acceptedTransferSyntax.getOrDefault(presentationContextId, UID.ImplicitVRLittleEndian);
    }

    /** Reads the next message; P-DATA PDUs come back as one whole Dimse (command and data set). */
    public ULServiceMessage read() throws IOException, DicomException {
        if (pdvs.isEmpty()) {
            ULServiceMessage m = readPdu();
            if (m != null) {
                return m;
            }
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        int pcId = collect(command, true);
        Command cmd = new Command(new com.garberex.dicom.DicomReader().read(
                new java.io.ByteArrayInputStream(command.toByteArray()), UID.ImplicitVRLittleEndian, true));
        byte[] data = null;
        if (cmd.hasDataSet()) {
            ByteArrayOutputStream ds = new ByteArrayOutputStream();
            collect(ds, false);
            data = ds.toByteArray();
        }
        return new Dimse(pcId, cmd, null, data);
    }

    /** Appends PDV values up to the last fragment of a command or data set; returns their presentation context. */
    private int collect(ByteArrayOutputStream target, boolean command) throws IOException, DicomException {
        while (true) {
            while (pdvs.isEmpty()) {
                ULServiceMessage other = readPdu();
                if (other != null) {
                    throw new DicomException("P-DATA expected, received message type " + other.getMessageType());
                }
            }
            byte[] pdv = pdvs.poll();
            int control = pdv[1];
            if (((control & 1) != 0) != command) {
                throw new DicomException(command ? "command fragment expected" : "data set fragment expected");
            }
            target.write(pdv, 2, pdv.length - 2);
            if ((control & 2) != 0) {
                return pdv[0] & 0xFF;
            }
        }
    }

    /** Reads one PDU; a P-DATA-TF fills the PDV queue and gives null. */
    private ULServiceMessage readPdu() throws IOException, DicomException {
        int type = in.read();
        if (type < 0) {
            throw new EOFException("connection closed by peer");
        }
        in.readUnsignedByte();
        int length = in.readInt();
        if (length < 0 || length > 64 * 1024 * 1024) {
            throw new DicomException("bad PDU length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        switch (type) {
            case 1:
                return parseAssociate(body, true);
            case 2:
                return parseAssociate(body, false);
            case 3:
                return new Reject(body[1] & 0xFF, body[2] & 0xFF, body[3] & 0xFF);
            case 4:
                for (int p = 0; p + 6 <= length; ) {
                    int len = readInt(body, p);
                    byte[] pdv = new byte[len];
                    System.arraycopy(body, p + 4, pdv, 0, len);
                    pdvs.add(pdv);
                    p += 4 + len;
                }
                return null;
            case 5:
                return new ReleaseRequest();
            case 6:
                return new ReleaseResponse();
            case 7:
                return new Abort(body[2] & 0xFF, body[3] & 0xFF);
            default:
                throw new DicomException("unknown PDU type " + type);
        }
    }

    private ULServiceMessage parseAssociate(byte[] b, boolean request) {
        String called = new String(b, 4, 16, StandardCharsets.US_ASCII).trim();
        String calling = new String(b, 20, 16, StandardCharsets.US_ASCII).trim();
        Request rq = request ? new Request(calling, called) : null;
        Acknowledge ac = request ? null : new Acknowledge(calling, called);
        int p = 68;
        while (p + 4 <= b.length) {
            int type = b[p] & 0xFF;
            int len = readShort(b, p + 2);
            int start = p + 4;
            int end = start + len;
            if (type == 0x20 || type == 0x21) {
                int id = b[start] & 0xFF;
                PresentationContext pc = null;
                int q = start + 4;
                while (q + 4 <= end) {
                    int st = b[q] & 0xFF;
                    int sl = readShort(b, q + 2);
                    String uid = uid(b, q + 4, sl);
                    if (st == 0x30) {
                        pc = new PresentationContext(id, entry(uid));
                    } else if (st == 0x40) {
                        if (pc == null) {
                            pc = new PresentationContext(id, null);
                        }
                        pc.addTransferSyntax(entry(uid));
                    }
                    q += 4 + sl;
                }
                if (pc == null) {
                    pc = new PresentationContext(id, null);
                }
                if (request) {
                    rq.addPresentationContext(pc);
                } else {
                    pc.setResult(b[start + 2] & 0xFF);
                    ac.addPresentationContext(pc);
                    if (pc.getAcceptedTS() != null) {
                        acceptedTransferSyntax.put(id, pc.getAcceptedTS().getConstant());
                    }
                }
            } else if (type == 0x50) {
                int q = start;
                while (q + 4 <= end) {
                    int st = b[q] & 0xFF;
                    int sl = readShort(b, q + 2);
                    if (st == 0x51 && sl == 4) {
                        peerMaxPdu = readInt(b, q + 4);
                        if (request) {
                            rq.setMaxPduSize(peerMaxPdu);
                        } else {
                            ac.setMaxPduSize(peerMaxPdu);
                        }
                    }
                    q += 4 + sl;
                }
            }
            p = end;
        }
        return request ? rq : ac;
    }

    private static UIDEntry entry(String uid) {
        try {
            return UID.getUIDEntry(uid);
        } catch (UnknownUIDException e) {
            return new UIDEntry(-1, uid, "unknown");
        }
    }

    private static String uid(byte[] b, int start, int len) {
        String s = new String(b, start, len, StandardCharsets.US_ASCII);
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == 0 || s.charAt(end - 1) == ' ')) {
            end--;
        }
        return s.substring(0, end);
    }

    public void write(ULServiceMessage message) throws IOException, DicomException {
        switch (message.getMessageType()) {
            case ULServiceMessage.A_ASSOCIATE_RQ:
                writeRequest((Request) message);
                break;
            case ULServiceMessage.A_ASSOCIATE_AC:
                writeAcknowledge((Acknowledge) message);
                break;
            case ULServiceMessage.A_ASSOCIATE_RJ:
                Reject rj = (Reject) message;
                pdu(3, new byte[]{0, (byte) rj.getResult(), (byte) rj.getSource(), (byte) rj.getReason()});
                break;
            case ULServiceMessage.P_DATA:
                writeDimse((Dimse) message);
                break;
            case ULServiceMessage.A_RELEASE_RQ:
                pdu(5, new byte[4]);
                break;
            case ULServiceMessage.A_RELEASE_RP:
                pdu(6, new byte[4]);
                break;
            case ULServiceMessage.A_ABORT:
                Abort a = (Abort) message;
                pdu(7, new byte[]{0, 0, (byte) a.getSource(), (byte) a.getReason()});
                break;
            default:
                throw new DicomException("can't write message type " + message.getMessageType());
        }
        out.flush();
    }

    private void writeRequest(Request rq) throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        item(items, 0x10, ascii(APPLICATION_CONTEXT));
        for (int i = 0; i < rq.getPresentationContexts(); i++) {
            PresentationContext pc = rq.getPresentationContext(i);
            ByteArrayOutputStream sub = new ByteArrayOutputStream();
            sub.write(new byte[]{(byte) pc.getID(), 0, 0, 0});
            item(sub, 0x30, ascii(pc.getAbstractSyntax().getValue()));
            for (UIDEntry ts : pc.getTransferSyntaxes()) {
                item(sub, 0x40, ascii(ts.getValue()));
            }
            item(items, 0x20, sub.toByteArray());
        }
        item(items, 0x50, userInformation(rq.getMaxPduSize()));
        pdu(1, associateBody(rq.getCalledTitle(), rq.getCallingTitle(), items.toByteArray()));
    }

    private void writeAcknowledge(Acknowledge ac) throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        item(items, 0x10, ascii(APPLICATION_CONTEXT));
        for (PresentationContext pc : ac.getPresentationContexts()) {
            ByteArrayOutputStream sub = new ByteArrayOutputStream();
            sub.write(new byte[]{(byte) pc.getID(), 0, (byte) pc.getResult(), 0});
            if (!pc.getTransferSyntaxes().isEmpty()) {
                item(sub, 0x40, ascii(pc.getTransferSyntaxes().get(0).getValue()));
            }
            item(items, 0x21, sub.toByteArray());
            if (pc.getAcceptedTS() != null) {
                acceptedTransferSyntax.put(pc.getID(), pc.getAcceptedTS().getConstant());
            }
        }
        item(items, 0x50, userInformation(ac.getMaxPduSize()));
        pdu(2, associateBody(ac.getCalledTitle(), ac.getCallingTitle(), items.toByteArray()));
    }

    private static byte[] userInformation(int maxPdu) throws IOException {
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        item(u, 0x51, new byte[]{(byte) (maxPdu >>> 24), (byte) (maxPdu >>> 16), (byte) (maxPdu >>> 8), (byte) maxPdu});
        item(u, 0x52, ascii(IMPLEMENTATION_CLASS_UID));
        item(u, 0x55, ascii(IMPLEMENTATION_VERSION));
        return u.toByteArray();
    }

    private static byte[] associateBody(String called, String calling, byte[] items) {
        byte[] b = new byte[68 + items.length];
        b[1] = 1;
        title(b, 4, called);
        title(b, 20, calling);
        System.arraycopy(items, 0, b, 68, items.length);
        return b;
    }

    private static void title(byte[] b, int at, String title) {
        byte[] t = ascii(String.format("%-16s", title == null ? "" : title.trim()));
        System.arraycopy(t, 0, b, at, 16);
    }

    private void writeDimse(Dimse dimse) throws IOException, DicomException {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        dimse.getCommand().getCommandSet().remove(0x00000000);
        dimse.getCommand().getCommandSet().write(c, false, UID.ImplicitVRLittleEndian, false, false);
        byte[] body = c.toByteArray();
        byte[] command = new byte[12 + body.length];
        command[4] = 4;
        command[8] = (byte) body.length;
        command[9] = (byte) (body.length >>> 8);
        command[10] = (byte) (body.length >>> 16);
        command[11] = (byte) (body.length >>> 24);
        System.arraycopy(body, 0, command, 12, body.length);
        int pc = dimse.getPresentationContextId();
        fragments(pc, command, true);
        byte[] data = dimse.getDataSetBytes();
        if (dimse.getDataSet() != null) {
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            dimse.getDataSet().write(d, false, getTransferSyntax(pc), false, false);
            data = d.toByteArray();
        }
        if (data != null) {
            fragments(pc, data, false);
        }
    }

    private void fragments(int pc, byte[] value, boolean command) throws IOException {
        int max = peerMaxPdu <= 12 ? 1 << 20 : peerMaxPdu - 6;
        int pos = 0;
        do {
            int n = Math.min(max, value.length - pos);
            boolean last = pos + n == value.length;
            byte[] pdu = new byte[6 + n];
            writeInt(pdu, 0, n + 2);
            pdu[4] = (byte) pc;
            pdu[5] = (byte) ((command ? 1 : 0) | (last ? 2 : 0));
            System.arraycopy(value, pos, pdu, 6, n);
            pdu(4, pdu);
            pos += n;
        } while (pos < value.length);
    }

    private void pdu(int type, byte[] body) throws IOException {
        byte[] header = new byte[6];
        header[0] = (byte) type;
        writeInt(header, 2, body.length);
        out.write(header);
        out.write(body);
    }

    private static void item(ByteArrayOutputStream out, int type, byte[] value) throws IOException {
        out.write(type);
        out.write(0);
        out.write(value.length >>> 8);
        out.write(value.length & 0xFF);
        out.write(value);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static int readShort(byte[] b, int p) {
        return (b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF);
    }

    private static int readInt(byte[] b, int p) {
        return (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int p, int v) {
        b[p] = (byte) (v >>> 24);
        b[p + 1] = (byte) (v >>> 16);
        b[p + 2] = (byte) (v >>> 8);
        b[p + 3] = (byte) v;
    }
}
