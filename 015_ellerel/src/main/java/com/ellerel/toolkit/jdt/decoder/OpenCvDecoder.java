/*
 * Declares a contract exposing a DICOM image object alongside a javax ImageIO reader.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.iioplugin.image.DicomImageObject;

import javax.imageio.ImageReader;

public interface OpenCvDecoder {

    DicomImageObject getDicomImageObject();
    ImageReader getImageReader();
    
}
