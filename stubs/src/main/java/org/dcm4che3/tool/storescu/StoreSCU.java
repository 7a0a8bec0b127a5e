package org.dcm4che3.tool.storescu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.UID;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.PresentationContext;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ULServiceMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * Stand-in for the dcm4che3 storescu tool (not served by the registries here), as far as the
 * project calls it: opens an association from the AE to the remote connection and sends C-ECHO,
 * over the com.garberex stand-in's upper layer.
 */
public class StoreSCU {
    private final ApplicationEntity ae;
    private final AAssociateRQ rq = new AAssociateRQ();
    private final Connection remote = new Connection();
    private Socket socket;
    private AssociationIO io;

    public StoreSCU(ApplicationEntity ae) {
        this.ae = ae;
    }

    public AAssociateRQ getAAssociateRQ() {
        return rq;
    }

    public Connection getRemoteConnection() {
        return remote;
    }

    /** Connects and associates proposing verification; a refusal is an IOException. */
    public void open() throws IOException, InterruptedException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()), 10_000);
        socket.setSoTimeout(30_000);
        io = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
        Request request = new Request(ae.getAETitle(), rq.getCalledAET());
        try {
            PresentationContext pc = new PresentationContext(1, UID.getUIDEntry("1.2.840.10008.1.1"));
            pc.addTransferSyntax(UID.getUIDEntry(UID.ImplicitVRLittleEndian));
            request.addPresentationContext(pc);
            io.write(request);
            ULServiceMessage answer = io.read();
            if (answer.getMessageType() != ULServiceMessage.A_ASSOCIATE_AC
                    || ((Acknowledge) answer).findPresentationContext(1).getAcceptedTS() == null) {
                throw new IOException("association refused by " + rq.getCalledAET() + ": " + answer);
            }
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Sends C-ECHO; a status other than success is an IOException. */
    public void echo() throws IOException, InterruptedException {
        if (io == null) {
            throw new IOException("not open");
        }
        try {
            io.write(new Dimse(1, Command.createCEchoRq(1), null));
            ULServiceMessage m = io.read();
            if (!(m instanceof Dimse) || ((Dimse) m).getCommand().getStatus() != 0) {
                throw new IOException("C-ECHO failed: " + (m instanceof Dimse ? ((Dimse) m).getCommand() : "message " + m.getMessageType()));
            }
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Releases an open association and closes the connection. */
    public void close() throws IOException, InterruptedException {
        try {
            if (io != null && socket != null && !socket.isClosed()) {
                io.write(new ReleaseRequest());
                io.read();
            }
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            io = null;
            if (socket != null) {
                socket.close();
            }
        }
    }
}
