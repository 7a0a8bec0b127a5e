/*
 * Serves one accepted DICOM connection from start to end: it negotiates the association, answers a
 * run of DIMSE commands, then acknowledges the release, and it closes the socket whatever happens.
 * For negotiation it gives the response policy only the SOP classes and transfer syntaxes whose
 * UIDs are known, plus the configured calling titles. C-STORE data sets are written to files
 * sorted by calling AE title, study and series, and C-ECHO is answered with success. associate
 * stores the request and response in fields that processDimse reads, so they must run in that
 * order.
 */
package com.ellerel.meddream.dicom.store;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * We allow to store only study/series from known calling AE title
 */
public class Store implements Runnable
{
	private Socket clientSocket;
	protected Configuration configuration;
	/**
	 * Filled by associate and read by processDimse for the calling title and the accepted
	 * presentation contexts; one instance serves one connection, so they are never reset.
	 */
	private Request associationRequest;
	private Response associationResponse;
	private static final Logger LOG = LoggerFactory.getLogger(Store.class);

	public Store(Socket clientSocket, Configuration configuration)
	{
		this.clientSocket = clientSocket;
		this.configuration = configuration;
	}

	@Override
	public void run()
	{
		try
		{
			AssociationIO as = new AssociationIO(clientSocket.getInputStream(), clientSocket.getOutputStream());
			if (associate(as))
			{
				ULServiceMessage ulServiceMessage = processDimse(as);
				// A null result means processDimse already sent an abort, so no release response
				// follows.
				if (releaseRequested(ulServiceMessage, as))
					as.write(new ReleaseResponse());
			}
		}
		catch (Exception e)
		{
			LOG.error("Unexpected error", e);
		}
		finally
		{
			// Closing the socket also closes its streams.
			try
			{
				clientSocket.close();
			}
			catch (IOException e)
			{
				LOG.warn("Failed to close client socket", e);
			}
		}
	}

	/**
	 * Reads the first message and returns true only when it was an association request and the
	 * written response was not a reject; otherwise the caller skips data transfer.
	 */
	private boolean associate(AssociationIO as) throws DicomException, IllegalValueException, IOException
	{
		ULServiceMessage ulServiceMessage = as.read();
		LOG.trace("Incoming message of type {}", ulServiceMessage.getMessageType());

		// 1001: association request
		if (ulServiceMessage.getMessageType() != 1001)
		{
			LOG.error("Unexpected message type {} instead of 1001, ignoring", ulServiceMessage.getMessageType()); 
			return false;
		}

		associationRequest = (Request) ulServiceMessage;
		List<Integer> supportedSopClasses = new LinkedList<>();
		List<Integer> transferSyntaxes = new LinkedList<>();
		List<String> unsupportedSopClasses = new ArrayList<>();

		// Transfer syntaxes are collected only for contexts with a known SOP class, and both lists
		// merge all contexts without duplicates; for example, two contexts offering the same
		// syntax add it once.
		for (int i = 0; i < associationRequest.getPresentationContexts(); i++)
		{
			if (addSopClass(associationRequest, i, supportedSopClasses, unsupportedSopClasses))
				addTransferSyntax(associationRequest, i, transferSyntaxes);
		}

		if (! unsupportedSopClasses.isEmpty())
			LOG.warn("Rejecting unsupported SOP Class(es): {}", unsupportedSopClasses);

		int[] supportedSopClassArray = supportedSopClasses.stream().mapToInt(i -> i).toArray();
		int[] transferSyntaxArray = transferSyntaxes.stream().mapToInt(i -> i).toArray();

		associationResponse = ResponsePolicy.prepareResponse((Request) ulServiceMessage, configuration.getLocalAETitle(), 
				configuration.getCallingTitles(), supportedSopClassArray, transferSyntaxArray, true);

		// 1003: association reject
		boolean isRejecting = associationResponse.getMessageType() == 1003;
		// Only an acknowledge carries a PDU size; casting a reject to Acknowledge would fail.
		if (! isRejecting)
			((Acknowledge) associationResponse).setMaxPduSize(16384);

		// Written in both cases so the peer also learns of a rejection.
		as.write(associationResponse);

		if (isRejecting)
		{
			LOG.info("Association was rejected (message type {})", associationResponse.getMessageType());
			return false;
		}
		return true;
	}

	/**
	 * Reads messages while they are DIMSE transfers, writing one response per command, and returns
	 * the first other message; it returns null after sending an abort for an unexpected first
	 * message or command.
	 */
	private ULServiceMessage processDimse(AssociationIO as) throws DicomException, IOException
	{
		ULServiceMessage ulServiceMessage = as.read();

		// 1004: DIMSE data transfer
		if (ulServiceMessage.getMessageType() != 1004)
		{
			LOG.error("Unexpected message type {} instead of 1004, aborting", ulServiceMessage.getMessageType());
			as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU));
			return null;
		}

		do
		{
			Dimse dimse = (Dimse) ulServiceMessage;
			Command cmd = dimse.getCommand();
			LOG.info("Received command of type {}", cmd.getCommandType());

			Dimse response;
			switch (cmd.getCommandType())
			{
				case 1: // C-STORE request
					// The cast holds because this runs only after associate returned true, which
					// requires a non-reject response.
					response = processCStore(dimse, (Acknowledge) associationResponse, associationRequest.getCallingTitle()); break;
				case 48: // C-ECHO request
					response = processCEcho(dimse); break;
				default:
					LOG.error("Unexpected command request, aborting");
					as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU_PARAMETER));
					return null;
			}

			as.write(response);
			// This read decides the loop: another DIMSE continues it, and anything else is handed
			// back for releaseRequested to check.
			ulServiceMessage = as.read();
		}
		while (ulServiceMessage.getMessageType() == 1004);

		return ulServiceMessage;
	}

	/**
	 * True only for a release request; any other non-null message triggers an abort.
	 */
	private static boolean releaseRequested(ULServiceMessage ulServiceMessage, AssociationIO as) throws DicomException, IOException
	{
		if (ulServiceMessage == null)
			return false;

		// 1005: release request
		if (ulServiceMessage.getMessageType() != 1005)
		{
			LOG.error("Unexpected message type {} instead of 1005, aborting", ulServiceMessage.getMessageType());
			as.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU));
			return false;
		}

		return true;
	}

	/**
	 * Records a known SOP class constant or an unknown UID string, each once, and returns whether
	 * the class is known so that its transfer syntaxes are considered.
	 */
	private static boolean addSopClass(Request request, int i, List<Integer> supported, List<String> unsupported)
	{
		String sopClass = request.getAbstractSyntax(i).getValue();
		Integer sopClassConstant = getSOPClassConstant(sopClass);
		if (sopClassConstant == null)
		{
			if (! unsupported.contains(sopClass))
				unsupported.add(sopClass);
			return false;
		}

		if (! supported.contains(sopClassConstant))
			supported.add(sopClassConstant);
		return true;
	}

	private static void addTransferSyntax(Request request, int i, List<Integer> transferSyntaxes)
	{
		for (int j = 0; j < request.getTransferSyntaxes(i); j++)
		{
			Integer ts;
			// Unknown transfer syntax UIDs are skipped after logging, so a context offering only
			// unknown syntaxes adds none.
			if ((ts = getTransferSyntaxConstant(request.getTransferSyntax(i, j).getValue())) != null
					&& ! transferSyntaxes.contains(ts))
				transferSyntaxes.add(ts);
		}
	}

	/**
	 * Null marks an unknown UID, which the caller treats as unsupported instead of failing the
	 * association.
	 */
	private static Integer getSOPClassConstant(String value)
	{
		try
		{
			return UID.getUIDEntry(value).getConstant();
		}
		catch (UnknownUIDException e)
		{
			LOG.error("Unknown SOP Class UID '{}'", value, e);
			return null;
		}
	}

	private static Integer getTransferSyntaxConstant(String value)
	{
		try
		{
			return UID.getUIDEntry(value).getConstant();
		}
		catch (UnknownUIDException e)
		{
			LOG.error("Unknown Transfer Syntax UID '{}'", value, e);
			return null;
		}
	}

    /**
     * Answers on the same presentation context as the request, with no data set.
     */
    private static Dimse processCEcho(Dimse dimse) throws DicomException
    {
		// status 0: success
		Command command = Command.createCEchoRes(dimse.getCommand(), 0);
		return new Dimse(dimse.getPresentationContextId(), command, null);
    }

    /**
     * Any exception while locating the context or saving becomes the failure status instead of
     * propagating, so a C-STORE response is sent either way and the association continues.
     */
    private Dimse processCStore(Dimse dimse, Acknowledge ack, String callingAETitle) throws DicomException
    {
        int status = 0;
        try
        {
            PresentationContext pc = ack.findPresentationContext(dimse.getPresentationContextId());
            // The accepted transfer syntax of the request's presentation context is used both to
            // parse and to write the data set.
            saveDataSet(dimse, pc.getAcceptedTS().getConstant(), callingAETitle);
        }
        catch (Exception ex)
        {
            // 0xA700: out of resources
            status = 42752;
            LOG.error("Store study save failed with error", ex);
        }

        Command commandResult = Command.createCStoreRes(dimse.getCommand(), status);
        return new Dimse(dimse.getPresentationContextId(), commandResult, null);
    }

    /**
     * Parses the data set from the DIMSE stream and takes its study, series and instance UIDs to
     * choose the file, then writes the object there; both input streams close when the block ends.
     */
    private void saveDataSet(Dimse dimse, int transferSyntax, String callingAETitle) throws IOException, DicomException
    {
        try (InputStream dicomInputStream = dimse.getDataSetInputStream();
			 BufferedInputStream bufferedInputStream = new BufferedInputStream(dicomInputStream);)
        {
            DicomObject dcm = new DicomObject();

            dcm.read(bufferedInputStream, transferSyntax, true);
            String studyUid = dcm.getString(2097165, 0);   // (0020,000D) Study Instance UID
            String seriesUid = dcm.getString(2097166, 0);  // (0020,000E) Series Instance UID
            String instanceUID = dcm.getString(524312, 0); // (0008,0018) SOP Instance UID

            File dcmFile = getInstanceSaveFile(callingAETitle, studyUid, seriesUid, instanceUID);
			// An existing file for the same instance UID is overwritten.
			try (FileOutputStream fileOutputStream = new FileOutputStream(dcmFile))
			{
				dcm.write(fileOutputStream, true, transferSyntax, false, true);
			}
			LOG.debug("Dataset saved to '{}'", dcmFile.getAbsolutePath());
        }
    }

	private File getInstanceSaveFile(String callingAETitle, String studyUid, String seriesUid, String instanceUid)
	{
		Path baseDir = Paths.get(configuration.getSaveURI()).normalize();
		Path seriesDir = baseDir.resolve(callingAETitle)
						.resolve(studyUid).resolve(seriesUid).normalize();
		// After normalizing, an AE title such as ../../etc would yield a path under /etc, which
		// fails the startsWith check below and is rejected.
		Path instancePath = seriesDir.resolve(instanceUid + ".dcm").normalize();
		// AE title and UIDs come from the remote peer; keep the file inside the save directory
		if (! seriesDir.startsWith(baseDir) || ! instancePath.startsWith(seriesDir))
			throw new DicomStoreServiceException("Invalid save path=" + instancePath);
		File file = seriesDir.toFile();
		// mkdirs also creates missing parents; a false result is reported as an exception.
		if (! file.exists())
		{
			if (! file.mkdirs())
				throw new DicomStoreServiceException("Can`t create directories path=" + file.getAbsolutePath());
		}
		return new File(file, instanceUid + ".dcm");
	}
}
