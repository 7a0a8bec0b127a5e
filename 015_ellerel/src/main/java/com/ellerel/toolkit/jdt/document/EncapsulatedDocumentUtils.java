package com.ellerel.toolkit.jdt.document;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.OutputStream;

/**
 * Encapsulated documents (a PDF, for example) stored in the Encapsulated Document element.
 */
public final class EncapsulatedDocumentUtils {

    // (0042,0011) Encapsulated Document
    private static final int ENCAPSULATED_DOCUMENT = 0x00420011;

    private EncapsulatedDocumentUtils() {
    }

    public static boolean containsEncapsulatedDocument(DicomObject dicomObject) {
        return dicomObject.get(ENCAPSULATED_DOCUMENT) != null;
    }

    /**
     * Writes the document bytes as stored, including the padding byte DICOM adds to odd lengths.
     */
    public static void save(DicomObject dicomObject, OutputStream outputStream) throws Exception {
        DataElement document = dicomObject.getDataElement(ENCAPSULATED_DOCUMENT);
        if (document == null) {
            throw new DicomException("No encapsulated document");
        }
        outputStream.write(document.getBytes(0));
    }
}
