/*
 * Unchecked exception raised for port, socket-close and save-path failures, optionally wrapping
 * the cause.
 */
package com.ellerel.meddream.dicom.store;

public class DicomStoreServiceException extends RuntimeException
{
	public DicomStoreServiceException(String errorMessage, Throwable err)
	{
		super(errorMessage, err);
	}

	public DicomStoreServiceException(String message)
	{
		super(message);
	}
}
