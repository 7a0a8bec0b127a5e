/*
 * Decodes a DICOM pixel-data byte array into a BufferedImage by pairing it with the decoder's
 * image metadata and reading it through the decoder's ImageReader.
 */
package com.ellerel.toolkit.jdt.utils;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.ellerel.toolkit.jdt.decoder.OpenCvDecoder;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

/**
 * <p>Provides a method for creating BufferedImage objects from DICOM pixel data using OpenCvDecoder</p>
 */
public class BufferedImageUtils {
	
	private BufferedImageUtils() {
	}
	
	/**
	 * Class-level synchronization serializes calls, so one call's setInput cannot replace
	 * another's before its read completes.
	 */
	public static synchronized BufferedImage getBufferedImage(byte[] pixelData, OpenCvDecoder openCvDecoder) throws DicomImageException {

		DicomImageObject dicomImageObject = openCvDecoder.getDicomImageObject();
		ImageReader imageReader = openCvDecoder.getImageReader();
		
		// Only the image metadata is checked here.
		if (dicomImageObject == null) {
			throw new DicomImageException("Propert 'dicomImageObject' not set");
		}
		BytesWithCustomDicomImage pixelDataImageInputStream = new BytesWithCustomDicomImage(pixelData, dicomImageObject);
		imageReader.setInput(pixelDataImageInputStream);
		try {
			// Reads only the first image, index 0.
			return imageReader.read(0);
		} catch (IOException e) {          
			// Wraps I/O failures so callers handle a single exception type.
			throw new DicomImageException(e.getMessage(), e);
		}		
	}
	
}
