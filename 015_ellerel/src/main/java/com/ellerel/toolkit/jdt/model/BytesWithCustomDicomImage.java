/*
 * Holds a byte array and a DicomImageObject together in an ImageInputStreamImpl subclass, so both
 * can be passed where an image input stream is expected.
 */
package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.iioplugin.image.DicomImageObject;

import java.io.IOException;

import javax.imageio.stream.ImageInputStreamImpl;

public class BytesWithCustomDicomImage extends ImageInputStreamImpl {

    final byte[] bytes;
    final DicomImageObject customDicomImage;

    /**
     * Stores both references as given, without copies or null checks, so later changes to the
     * array show through getBytes.
     */
    public BytesWithCustomDicomImage(byte[] bytes, DicomImageObject customDicomImage) {
        this.bytes = bytes;
        this.customDicomImage = customDicomImage;
    }

    @Override
    public int read() throws IOException {
        //@todo: implement correctly
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        //@todo: implement correctly
        throw new RuntimeException("Not implemented");
    }

    public byte[] getBytes() {
        return bytes;
    }

    public DicomImageObject getCustomDicomImage() {
        return customDicomImage;
    }
}
