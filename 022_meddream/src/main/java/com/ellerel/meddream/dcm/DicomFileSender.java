/*
 * Sends one DICOM file to a remote storage node over a C-STORE association. parseFile reads the
 * file and fills three shared fields: the dataset, its transfer syntax UID and its SOP class UID.
 * executeCStoreCleanly then reads those fields to open the association. send runs the two steps in
 * that order, so calling executeCStoreCleanly before any successful parse would pass null UIDs to
 * createCStoreSCU.
 */
package com.ellerel.meddream.dcm;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.scu.CStoreSCU;
import com.garberex.dicom.scu.CStoreSCUFactory;
import com.garberex.dicom.scu.SCUException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class DicomFileSender extends CStoreSCUFactory {
	
    private static final String C_STORE_UNKNOWN_UID_EXCEPTION = "UnknownUIDException while executing C-STORE";

	/**
	 * Sends the dataset over a new socket and releases the association; the socket is closed afterwards.
	 */
	private void executeCStoreCleanly(final String host,
			final int port,
			final String callingAE,
			final String calledAE,
			final DicomObject dataset) throws SCUException, IOException {
		// Any DicomException is wrapped in an SCUException. The try-with-resources closes the
		// socket before the catch block runs, so the socket is already closed when the wrapped
		// error is thrown.
		try (
				Socket socket = new Socket(host, port);
		) {
			CStoreSCU cStoreSCU = createCStoreSCU(socket, callingAE, calledAE, sopClassUID, transferSyntaxUID);
			// The association is released only after cstore returns normally. If cstore throws,
			// the socket is still closed on the way out.
			cStoreSCU.cstore(dataset, 0);
			release(cStoreSCU.getAssociationIO());
		}
		catch (DicomException ex) {
			log.error("DicomException while executing C-STORE: "+ex, ex);
			throw new SCUException("DicomException while executing C-STORE", ex);
		}
		
	}
	
	private TransferSyntaxUID transferSyntaxUID = null;
	private SOPClassUID sopClassUID = null;
	private DicomObject dataset = null;
	
	public TransferSyntaxUID getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	public SOPClassUID getSopClassUID() {
		return sopClassUID;
	}
	
	/**
	 * Reads the whole file into the dataset field, then resolves both UIDs from it. The dataset is
	 * assigned before the lookups, so a failing lookup leaves the new dataset in place while a UID
	 * field can keep its earlier value.
	 */
	public void parseFile(final String file) throws SCUException, DicomException, IOException {
		
		try (FileInputStream fin = new FileInputStream(file)) {
			DicomReader dcmReader = new DicomReader();
			dataset = dcmReader.read(fin, true);
		}
		
		// The dump is built only when debug logging is on, which avoids formatting the whole
		// dataset on every send.
		if (log.isDebugEnabled()) {
			DumpUtils dmpUtils = new DumpUtils(true, false);
			StringBuffer sb = new StringBuffer();
			dmpUtils.dump(dataset, sb);
			log.debug("DUMP DICOMFILE:");
			log.debug("\r\n" + sb.toString());
		}
		
		DicomObject meta = dataset.getFileMetaInformation();
		// (0002,0010) Transfer Syntax UID
		String transferSyntaxUidStr = meta.getString(131088, 0); 
		// (0008,0016) SOP Class UID
		String sopClassUidStr = dataset.getString(524310, 0);
		
		// The transfer syntax comes from the file meta information, while the SOP class comes from
		// the dataset itself.
		try {
			transferSyntaxUID = (TransferSyntaxUID) UID.getUIDEntry(transferSyntaxUidStr);
			sopClassUID = (SOPClassUID) UID.getUIDEntry(sopClassUidStr);
		}
		catch (UnknownUIDException ex) {
			log.error("UnknownUIDException while executing C-STORE", ex);
			throw new SCUException("UnknownUIDException while executing C-STORE", ex);
		}
	}
	
	public void send(final String host,
			final int port,
			final String callingAE,
			final String calledAE,
			final String file) throws SCUException, DicomException, IOException {
		this.parseFile(file);
		executeCStoreCleanly(host, port, callingAE, calledAE, dataset);
	}
}
