package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.PixelReaderFactory;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformationFactory;
import com.garberex.dicom.iioplugin.transform.OverlayTransformationFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the garberex DICOM toolkit's ImageIO reader (that toolkit is served nowhere):
 * decodes the frames of a DicomObject (or of a DICOM file read from an ImageInputStream) through
 * the pixel reader its photometric interpretation and transfer syntax call for.
 */
public class DicomImageReader extends ImageReader {
    private DicomImageObject image;

    public DicomImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public ImageReadParam getDefaultReadParam() {
        return new DicomImageReadParam();
    }

    private DicomImageObject image() throws IOException {
        if (image == null) {
            Object in = getInput();
            if (in == null) {
                throw new IllegalStateException("no input");
            }
            DicomObject dicom;
            if (in instanceof DicomObject) {
                dicom = (DicomObject) in;
            } else {
                ImageInputStream iis = (ImageInputStream) in;
                try {
                    dicom = new DicomReader().read(new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return iis.read();
                        }

                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            return iis.read(b, off, len);
                        }
                    });
                } catch (DicomException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
            image = new DicomImageObjectBuilder().buildDicomImageObject(dicom);
        }
        return image;
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        image = null;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return image().getNumberOfFrames();
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        return image().getColumns();
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        return image().getRows();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) {
        return java.util.Collections.singletonList(
                ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_BYTE_GRAY)).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    /** Decodes a frame; with no DicomImageReadParam it is rendered to 8 bits. */
    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        DicomImageReadParam p = param instanceof DicomImageReadParam ? (DicomImageReadParam) param : new DicomImageReadParam();
        DicomImageObject o = image();
        PixelReader reader = null;
        try {
            reader = new PixelReaderFactory().createPixelReader(o);
            RenderableImage r = reader.readPixels(o.getPixels(p.isCopyPixelData(), p.isConvertRGBtoColorByPixel(),
                    p.isConvertSampleModelToRGB(), imageIndex), o.getColumns(), o.getRows());
            GrayscaleTransformationFactory.addTransformations(r, o);
            OverlayTransformationFactory.addTransformations(r, o, imageIndex, p.getOverlayMask());
            if (r.isGrayscale() && (p.getWindowCenter() != null || p.getWindowWidth() != null)) {
                GrayscaleTransformation own = r.getVoiLutTransformation();
                double center = p.getWindowCenter() != null ? p.getWindowCenter() : own != null ? own.getCenter() : 0;
                double width = p.getWindowWidth() != null ? p.getWindowWidth() : own != null ? own.getWidth() : 1;
                r.setVoiLutTransformation(GrayscaleTransformation.window(center, width));
            }
            return DicomBufferedImageFactory.createDicomBufferedImage(r, p);
        } catch (DicomException | DicomImageException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        image = null;
    }
}
