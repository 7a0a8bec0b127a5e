package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.PresentationContext;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.garberex.dicom.network.ULServiceMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the garberex DICOM toolkit (that toolkit is served nowhere): the
 * association of a service user with one peer and one SOP class: request, associate, DIMSE
 * exchange and release.
 */
abstract class AbstractSCU {
    static final int CONNECT_TIMEOUT = 10_000;
    static final int READ_TIMEOUT = 60_000;

    private final String host;
    private final int port;
    private final String calledAE;
    private final String callingAE;
    private final String sopClassUid;
    private final List<SCUProgressListener> listeners = new ArrayList<>();
    private Request request;
    private Socket socket;
    AssociationIO io;
    private int presentationContextId = -1;
    private int messageId;

    AbstractSCU(String host, int port, String calledAE, String callingAE, String sopClassUid) {
        this.host = host;
        this.port = port;
        this.calledAE = calledAE;
        this.callingAE = callingAE;
        this.sopClassUid = sopClassUid;
    }

    public void addSCUProgressListener(SCUProgressListener listener) {
        listeners.add(listener);
    }

    void progress(String message) {
        SCUProgressEvent event = new SCUProgressEvent(message);
        for (SCUProgressListener l : listeners) {
            l.progress(event);
        }
    }

    /** Proposes the SOP class with explicit and implicit VR little endian. */
    public void createAssociationRequest() throws SCUException {
        request = new Request(callingAE, calledAE);
        try {
            PresentationContext pc = new PresentationContext(1, UID.getUIDEntry(sopClassUid));
            pc.addTransferSyntax(UID.getUIDEntry(UID.ExplicitVRLittleEndian));
            pc.addTransferSyntax(UID.getUIDEntry(UID.ImplicitVRLittleEndian));
            request.addPresentationContext(pc);
        } catch (DicomException e) {
            throw new SCUException(e.getMessage(), e);
        }
    }

    /** Connects and asks for the association; accepted when the peer acknowledges and accepts the context. */
    public AssociationResult associate() throws IOException, SCUException {
        if (request == null) {
            createAssociationRequest();
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        socket.setSoTimeout(READ_TIMEOUT);
        io = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
        try {
            io.write(request);
            ULServiceMessage answer = io.read();
            if (answer.getMessageType() == ULServiceMessage.A_ASSOCIATE_AC) {
                Acknowledge ac = (Acknowledge) answer;
                for (PresentationContext pc : ac.getPresentationContexts()) {
                    if (pc.getAcceptedTS() != null) {
                        presentationContextId = pc.getID();
                        progress("association accepted by " + calledAE);
                        return new AssociationResult(true, ac);
                    }
                }
                progress("no presentation context accepted by " + calledAE);
                return new AssociationResult(false, ac);
            }
            progress("association refused by " + calledAE + ": " + answer);
            closeSocket();
            return new AssociationResult(false, answer instanceof Response ? (Response) answer : null);
        } catch (DicomException e) {
            closeSocket();
            throw new SCUException("association with " + calledAE + " failed: " + e.getMessage(), e);
        }
    }

    int nextMessageId() {
        return ++messageId;
    }

    /** Sends a request with its identifier and collects the responses up to the final one. */
    List<Dimse> exchange(Command command, DicomObject identifier) throws IOException, SCUException, DicomException {
        if (io == null || presentationContextId < 0) {
            throw new SCUException("not associated");
        }
        io.write(new Dimse(presentationContextId, command, identifier));
        List<Dimse> responses = new ArrayList<>();
        while (true) {
            ULServiceMessage m = io.read();
            if (!(m instanceof Dimse)) {
                closeSocket();
                throw new SCUException("peer ended the association (message type " + m.getMessageType() + ")");
            }
            Dimse rsp = (Dimse) m;
            responses.add(rsp);
            int status = rsp.getCommand().getStatus();
            if (status != 0xFF00 && status != 0xFF01) {
                return responses;
            }
        }
    }

    /** The data set of a response, decoded in the context's transfer syntax, or null. */
    DicomObject dataSet(Dimse rsp) throws IOException, DicomException {
        if (rsp.getDataSetInputStream() == null) {
            return null;
        }
        DicomObject d = new DicomObject();
        d.read(rsp.getDataSetInputStream(), io.getTransferSyntax(rsp.getPresentationContextId()), true);
        return d;
    }

    /** Releases the association (when there is one) and closes the connection. */
    public void release() throws IOException, SCUException {
        try {
            if (io != null && socket != null && !socket.isClosed()) {
                io.write(new ReleaseRequest());
                ULServiceMessage m = io.read();
                if (m.getMessageType() != ULServiceMessage.A_RELEASE_RP) {
                    throw new SCUException("release answered with message type " + m.getMessageType());
                }
                progress("association released");
            }
        } catch (DicomException e) {
            throw new SCUException("release failed: " + e.getMessage(), e);
        } finally {
            closeSocket();
            io = null;
        }
    }

    private void closeSocket() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    static UIDEntry sopClass(int constant) {
        try {
            return UID.getUIDEntry(constant);
        } catch (DicomException e) {
            throw new IllegalArgumentException("unknown SOP class " + constant, e);
        }
    }
}
