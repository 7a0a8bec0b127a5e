/*
 * Decodes one encoded DICOM frame, held as raw bytes, into a BufferedImage through OpenCV. The
 * caller sets a BytesWithCustomDicomImage as input. read calls getPlanarImage, which copies those
 * bytes into a one-row OpenCV buffer, decodes it with imdecode and wraps the result as an ImageCV.
 * read then converts that image to a BufferedImage. Native memory for the buffer and for the
 * decoded image is released in finally blocks once each is no longer needed.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.weasis.opencv.data.ImageCV;
import org.weasis.opencv.data.PlanarImage;
import org.weasis.opencv.op.ImageConversion;

public class OpenCvImageReader extends ImageReader implements Closeable {

    private final boolean canEncodeSigned;

    public OpenCvImageReader(ImageReaderSpi originatingProvider, boolean canEncodeSigned) {
        super(originatingProvider);
        this.canEncodeSigned = canEncodeSigned;
    }

    @Override
    public void close() throws IOException {
        this.dispose();
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        return 0;
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        return 0;
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        return null;
    }

    @Override
    public IIOMetadata getStreamMetadata() throws IOException {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        return null;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        // Each input carries one encoded frame, so the count is fixed at 1 and read ignores both
        // imageIndex and param.
        return 1;
    }

    @Override
    public BufferedImage read(final int imageIndex, final ImageReadParam param) throws IOException {
        // Declared outside the try so the finally block can free the decoded image's native memory
        // even when conversion throws; it stays null if decoding never produced an image.
        PlanarImage img = null;
        try {
            img = this.getPlanarImage();
            return ImageConversion.toBufferedImage(img);
        } catch (DicomException e) {
            // read may only throw IOException, so the checked DicomException is wrapped in an
            // unchecked exception and passed up to the caller.
            throw new RuntimeException(e);
        } finally {
            if (img != null) {
                img.release();
            }
        }
    }

    private PlanarImage getPlanarImage() throws DicomException {
        // The input must have been set through setInput to a BytesWithCustomDicomImage; any other
        // type throws ClassCastException here, and a missing input leaves null, which fails on the
        // next line.
        final BytesWithCustomDicomImage bytesWithCustomDicomImage = (BytesWithCustomDicomImage) super.getInput();
        final DicomImageObject dicomImageObject = bytesWithCustomDicomImage.getCustomDicomImage();
        PlanarImage imageCV = null;
        final boolean signed = dicomImageObject.getPixelRepresentation().toString().equals(PixelRepresentation.TWOS_COMPLEMENT.toString());
        int dcmFlags = (this.canEncodeSigned && signed) ? 1 : 0;
        if (isYbr(dicomImageObject.getPhotometricInterpretation())) {
            dcmFlags |= 2;
        }
        Mat buf = null;
        try {
            // imdecode expects the encoded stream as a single-channel 8-bit matrix, so N input
            // bytes become one row of N columns.
            buf = new Mat(1, bytesWithCustomDicomImage.getBytes().length, CvType.CV_8UC1);
            // Copies the whole byte array starting at row 0, column 0, which fills the buffer
            // exactly.
            buf.put(0, 0, bytesWithCustomDicomImage.getBytes());
            // The OpenCV served here (Debian's) has no DICOM JPEG reader taking these flags; its
            // imdecode reads the stream as stored and applies its own colour conversion.
            imageCV = ImageCV.toImageCV(Imgcodecs.imdecode(buf, Imgcodecs.IMREAD_UNCHANGED));
        } finally {
            // The buffer is needed only for decoding, so it is freed even if imdecode fails; the
            // returned image is released by read instead.
            if (buf != null) {
                buf.release();
            }
        }
        return imageCV;
    }

    private boolean isYbr(final PhotometricInterpretation pmi) {
        return pmi != PhotometricInterpretation.MONOCHROME1 && pmi != PhotometricInterpretation.MONOCHROME2 && pmi != PhotometricInterpretation.PALETTE_COLOR && pmi != PhotometricInterpretation.RGB;
    }

}
