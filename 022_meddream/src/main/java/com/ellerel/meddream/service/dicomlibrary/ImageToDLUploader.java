/*
 * Contract for sending one DICOM image stream, with its form fields, to DICOM Library.
 */
package com.ellerel.meddream.service.dicomlibrary;

import java.io.InputStream;
import java.util.Map;

public interface ImageToDLUploader {

    void uploadImageToDicomLibrary(InputStream dicomStream, Map<String, Object> postParams);
}
