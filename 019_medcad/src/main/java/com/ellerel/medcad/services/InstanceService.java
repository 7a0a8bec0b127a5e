/*
 * Declares three ways to read one Image: as JPEG bytes, as a DICOM stream, or as attributes keyed
 * by string, with each read able to throw IOException.
 */
package com.ellerel.medcad.services;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.definitions.Image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface InstanceService {

    byte[] getJpegImage(Image image) throws IOException;

    InputStream getDicom(Image image) throws IOException;

    Map<String, DicomAttributeResource> getAttributes(Image image) throws IOException;
}
