/*
 * Sends one file to a remote DICOM node by passing host, port, calling and called AE titles to
 * CStoreSCUFactory; its exceptions reach the caller unchanged.
 */
package com.ellerel.meddream.service;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.scu.CStoreSCUFactory;
import com.garberex.dicom.scu.SCUException;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service
public class PacsStoreService
{
	public void executeCStore(String host, int port, String callingAE, String calledAE, String file)
		throws DicomException, IOException, SCUException
	{
		CStoreSCUFactory.executeCStore(host, port, callingAE, calledAE, file);
	}
}
