/*
 * Serves one DICOM peer connection per Runnable. run reads an association request, collects the
 * SOP class and transfer syntax constants it recognises, and answers through ResponsePolicy. It
 * then loops over P-DATA messages, dispatching C-STORE and C-ECHO commands, until a release
 * request arrives. C-STORE data sets are decoded with the transfer syntax accepted for their
 * presentation context and written under the configured save directory as
 * callingTitle/study/series/instance.dcm. The socket is closed in run's finally block on every
 * exit, including rejections, aborts and exceptions.
 */
package com.ellerel.meddream.dicom.store;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.PresentationContext;
import com.garberex.dicom.network.ReleaseResponse;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.garberex.dicom.network.ResponsePolicy;
import com.garberex.dicom.network.ULServiceMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Store implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(Store.class);

    /**
     * Owned by this instance and closed in run's finally block, so one Store handles one
     * connection.
     */
    protected Socket clientSocket;
    /**
     * Supplies the local AE title, the accepted calling titles and the base save URI used by
     * getInstanceSaveFile.
     */
    protected Configuration configuration;

    public Store(Socket clientSocket, Configuration configuration) {
        this.clientSocket = clientSocket;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        try {
            AssociationIO as = new AssociationIO(
                    clientSocket.getInputStream(),
                    clientSocket.getOutputStream());
            ULServiceMessage ulServiceMessage = as.read();
            // 1001: A-ASSOCIATE-RQ
            if (ulServiceMessage.getMessageType() != 1001) {
                LOG.error("Unexpected message received, Message type {} expected 1001",
                        ulServiceMessage.getMessageType());
                return;
            }

            LOG.trace("Incoming associate request {}", ulServiceMessage.getMessageType());
            Request request = (Request) ulServiceMessage;

            // LinkedLists with contains checks keep first-seen order and drop duplicates, so a UID
            // offered in several presentation contexts appears once in the arrays passed to
            // ResponsePolicy.
            List<Integer> supportedSopClass = new LinkedList<>();
            List<Integer> transferSyntax = new LinkedList<>();

            for (int i = 0; i < request.getPresentationContexts(); i++) {
                // Unknown UIDs map to null and are skipped, so an unrecognised abstract syntax is
                // left out of the supported list rather than failing the whole request.
                Integer soapClass = getSOPClassConstant(request.getAbstractSyntax(i).getValue());
                if (soapClass != null && !supportedSopClass.contains(soapClass)) {
                    supportedSopClass.add(soapClass);
                }

                addTransferSyntax(request, i, transferSyntax);
            }
            int[] supportedSopClassArray = supportedSopClass.stream().mapToInt(sopClass -> sopClass).toArray();
            int[] transferSyntaxArray = transferSyntax.stream().mapToInt(syntax -> syntax).toArray();

            // The result is either an accept (Acknowledge) or a message whose type is tested
            // against 1003 below, and it is kept for the later transfer syntax lookups.
            Response resMessage = ResponsePolicy.prepareResponse(
                    (Request) ulServiceMessage,
                    configuration.getLocalAETitle(),
                    configuration.getCallingTitles(),
                    supportedSopClassArray,
                    transferSyntaxArray,
                    true
            );
            // Only an accept carries a PDU size, so the fixed 16384 limit is set just before the
            // response is written.
            if (resMessage instanceof Acknowledge) {
                ((Acknowledge) resMessage).setMaxPduSize(16384);
            }
            as.write(resMessage);

            // 1003: A-ASSOCIATE-RJ
            if (resMessage.getMessageType() == 1003) {
                LOG.error("Association was rejected {}", resMessage.getMessageType());
                return;
            }

            // After an accept, the next message must be data; anything else is answered with an
            // unexpected-PDU abort and the session ends.
            ulServiceMessage = as.read();
            // 1004: P-DATA-TF
            if (ulServiceMessage.getMessageType() != 1004) {
                LOG.error("Unexpected message received, aborting. Message type {} expected 1004",
                        ulServiceMessage.getMessageType());

                as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU));
                return;
            }

            // Each pass answers one command on the same presentation context and then reads the
            // next message; the loop stops at the first non-data message.
            do {
                Dimse dimse = (Dimse) ulServiceMessage;
                Command cmd = dimse.getCommand();
                LOG.info("Received following command request");
                Dimse response;

                switch (cmd.getCommandType()) {
                    case 1: // C-STORE-RQ
                        // The accept is passed so the store can find which transfer syntax was
                        // accepted for this command's presentation context.
                        response = processCStore(dimse, (Acknowledge) resMessage, request.getCallingTitle());
                        break;
                    case 48: // C-ECHO-RQ
                        response = processCEcho(dimse);
                        break;
                    // Any command other than store or echo aborts the whole association instead of
                    // returning an error status.
                    default:
                        LOG.error("Unexpected command request, aborting");
                        as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU_PARAMETER));
                        return;
                }

                as.write(response);
                ulServiceMessage = as.read();
            } while (ulServiceMessage.getMessageType() == 1004);

            // 1005: A-RELEASE-RQ
            if (ulServiceMessage.getMessageType() != 1005) {
                LOG.error("Unexpected message received, aborting. Message type {} expected 1005",
                        ulServiceMessage.getMessageType());

                as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU));
                return;
            }

            as.write(new ReleaseResponse());
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                LOG.error("Failed to close client socket", e);
            }
        }
    }

    /**
     * Adds the recognised transfer syntaxes of presentation context i, skipping unknown and
     * already-listed ones; a context offering the same two syntaxes as an earlier context adds
     * nothing.
     */
    private void addTransferSyntax(Request request, int i, List<Integer> transferSyntax) {
        for (int j = 0; j < request.getTransferSyntaxes(i); j++) {
            Integer ts = getTransferSyntaxConstant(request.getTransferSyntax(i, j).getValue());
            if (ts != null && !transferSyntax.contains(ts)) {
                transferSyntax.add(ts);
            }
        }
    }

    /**
     * Maps a UID string to the library's integer constant, logging and returning null when the UID
     * is unknown.
     */
    private Integer getSOPClassConstant(String value) {
        try {
            return UID.getUIDEntry(value).getConstant();
        } catch (UnknownUIDException e) {
            LOG.error("Unknown SOP Class UID Exception uid=" + value, e);
            return null;
        }
    }

    private Integer getTransferSyntaxConstant(String value) {
        try {
            return UID.getUIDEntry(value).getConstant();
        } catch (UnknownUIDException e) {
            LOG.error("Unknown Transfer Syntax UID Exception uid=" + value, e);
            return null;
        }
    }

    /**
     * Replies with status 0 without reading any data set, reusing the request's presentation
     * context id.
     */
    private Dimse processCEcho(Dimse dimse) throws DicomException {
        Command command = Command.createCEchoRes(dimse.getCommand(), 0);
        return new Dimse(dimse.getPresentationContextId(), command, null);
    }

    /**
     * Any failure in the context lookup, parsing or saving becomes the 0xA700 status. One bad
     * instance therefore gets a failure response while the association continues.
     */
    private Dimse processCStore(Dimse dimse, Acknowledge ack, String callingAETitle) throws DicomException {
        int status = 0;
        try {
            // The data set is decoded with the syntax accepted for this context, taken from the
            // accept that was sent earlier.
            PresentationContext pc = ack.findPresentationContext(dimse.getPresentationContextId());
            saveDataSet(dimse, pc.getAcceptedTS().getConstant(), callingAETitle);
        } catch (Exception ex) {
            status = 0xA700;
            LOG.error("Store study save failed with error", ex);
        }

        Command commandResult = Command.createCStoreRes(dimse.getCommand(), status);
        return new Dimse(dimse.getPresentationContextId(), commandResult, null);
    }

    /**
     * Reads the whole data set, takes its study, series and instance UIDs, and writes it to the
     * file chosen from them using the same transfer syntax.
     */
    private void saveDataSet(Dimse dimse, int transferSintax, String callingAETitle) throws IOException, DicomException {
        try (InputStream dicomInputStream = dimse.getDataSetInputStream();
             BufferedInputStream bufferedInputStream = new BufferedInputStream(dicomInputStream)) {
            DicomObject dcm = new DicomObject();
            dcm.read(bufferedInputStream, transferSintax, true);

            // (0020,000D) Study Instance UID, (0020,000E) Series Instance UID, (0008,0018) SOP Instance UID
            String studyUid = dcm.getString(0x0020000D, 0);
            String seriesUid = dcm.getString(0x0020000E, 0);
            String instanceUid = dcm.getString(0x00080018, 0);
            // These three UIDs come from the peer's data set and directly name the directories and
            // the file.
            File dcmFile = getInstanceSaveFile(callingAETitle, studyUid, seriesUid, instanceUid);

            try (FileOutputStream fileOutputStream = new FileOutputStream(dcmFile)) {
                dcm.write(fileOutputStream, true, transferSintax, false, true);
            }

            LOG.debug("Dataset saved to '{}'", dcmFile.getAbsolutePath());
        }
    }

    /**
     * Resolves base/callingTitle/study/series/instance.dcm against the normalized absolute save
     * directory and creates any missing directories.
     */
    private File getInstanceSaveFile(String callingAETitle, String studyUid, String seriesUid, String instanceUid) {
        Path baseDir = Paths.get(configuration.getSaveURI()).toAbsolutePath().normalize();
        Path dir = baseDir
                .resolve(callingAETitle)
                .resolve(studyUid)
                .resolve(seriesUid)
                .normalize();

        // Identifiers come from the remote peer; keep the target inside the save directory
        Path instancePath = dir.resolve(instanceUid + ".dcm").normalize();
        // Normalization collapses ".." segments, so escaping identifiers are rejected. For
        // example, instanceUid "../x" gives dir/../x.dcm, which normalizes to the parent of dir
        // and fails startsWith(dir), raising DicomStoreServiceException.
        if (!dir.startsWith(baseDir) || !instancePath.startsWith(dir)) {
            throw new DicomStoreServiceException("Invalid save path=" + instancePath);
        }

        File file = dir.toFile();

        // An existing directory is reused; a failed mkdirs raises, so the write never targets a
        // missing folder.
        if (!file.exists() && !file.mkdirs()) {
            throw new DicomStoreServiceException("Can`t create directories path=" + file.getAbsolutePath());
        }

        // Builds the same name as instancePath, which was checked above.
        return new File(file, instanceUid + ".dcm");
    }
}
