package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.PresentationContext;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Stand-in for the garberex DICOM toolkit's C-STORE factory (that toolkit is served nowhere):
 * associates over a socket for one SOP class and transfer syntax, releases, and stores a file in
 * one call.
 */
public class CStoreSCUFactory {
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    /**
     * Associates over the socket proposing the SOP class with the transfer syntax (and, for a
     * native one, the other native syntaxes); the peer must accept one.
     */
    public CStoreSCU createCStoreSCU(Socket socket, String callingAE, String calledAE, SOPClassUID sopClass,
                                     TransferSyntaxUID transferSyntax) throws IOException, DicomException, SCUException {
        socket.setSoTimeout(AbstractSCU.READ_TIMEOUT);
        AssociationIO io = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
        Request rq = new Request(callingAE, calledAE);
        PresentationContext pc = new PresentationContext(1, sopClass);
        pc.addTransferSyntax(transferSyntax);
        if (!transferSyntax.isEncapsulated()) {
            for (int ts : new int[]{UID.ExplicitVRLittleEndian, UID.ImplicitVRLittleEndian}) {
                UIDEntry e = UID.getUIDEntry(ts);
                if (ts != transferSyntax.getConstant()) {
                    pc.addTransferSyntax(e);
                }
            }
        }
        rq.addPresentationContext(pc);
        io.write(rq);
        ULServiceMessage answer = io.read();
        if (answer.getMessageType() != ULServiceMessage.A_ASSOCIATE_AC) {
            throw new SCUException("association refused by " + calledAE + ": " + answer);
        }
        PresentationContext accepted = ((Acknowledge) answer).findPresentationContext(1);
        if (accepted == null || accepted.getAcceptedTS() == null) {
            release(io);
            throw new SCUException(calledAE + " refused " + sopClass.toLongString() + " in " + transferSyntax.toLongString());
        }
        log.debug("association with " + calledAE + " accepted in " + accepted.getAcceptedTS().toLongString());
        return new CStoreSCU(io, 1);
    }

    /** Sends A-RELEASE-RQ and waits for the answer. */
    public void release(AssociationIO io) throws IOException, DicomException {
        io.write(new ReleaseRequest());
        ULServiceMessage m = io.read();
        if (m.getMessageType() != ULServiceMessage.A_RELEASE_RP) {
            throw new DicomException("release answered with message type " + m.getMessageType());
        }
    }

    /** Stores one DICOM file on the peer: associate, C-STORE, release. */
    public static void executeCStore(String host, int port, String callingAE, String calledAE, String file)
            throws DicomException, IOException, SCUException {
        DicomObject dataset;
        try (InputStream in = new FileInputStream(file)) {
            dataset = new DicomReader().read(in, true);
        }
        DicomObject meta = dataset.getFileMetaInformation();
        String ts = meta != null ? meta.getString(0x00020010, 0) : null;
        UIDEntry tsEntry = UID.getUIDEntry(ts != null ? ts : "1.2.840.10008.1.2");
        UIDEntry sopEntry = UID.getUIDEntry(dataset.getString(0x00080016, 0));
        if (!(sopEntry instanceof SOPClassUID) || !(tsEntry instanceof TransferSyntaxUID)) {
            throw new SCUException("not a storable file: " + file);
        }
        CStoreSCUFactory factory = new CStoreSCUFactory();
        try (Socket socket = new Socket(host, port)) {
            CStoreSCU scu = factory.createCStoreSCU(socket, callingAE, calledAE, (SOPClassUID) sopEntry, (TransferSyntaxUID) tsEntry);
            scu.cstore(dataset, 0);
            factory.release(scu.getAssociationIO());
        }
    }
}
