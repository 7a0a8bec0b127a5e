package org.dcm4che3.imageio.plugins.dcm;

import com.garberex.dicom.iioplugin.DicomImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Stand-in for the dcm4che3 toolkit's ImageIO DICOM reader (not served by the registries here):
 * renders a frame to 8 bits (grayscale through the modality rescale and the VOI window, color as
 * RGB) by way of the com.garberex stand-in's image reader.
 */
public class DicomImageReader extends ImageReader {
    private com.garberex.dicom.iioplugin.DicomImageReader delegate;

    public DicomImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        delegate = new com.garberex.dicom.iioplugin.DicomImageReader(new DicomImageReaderSpi());
        delegate.setInput(input);
    }

    @Override
    public ImageReadParam getDefaultReadParam() {
        return new DicomImageReadParam();
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return delegate.getNumImages(allowSearch);
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        return delegate.getWidth(imageIndex);
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        return delegate.getHeight(imageIndex);
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) {
        return delegate.getImageTypes(imageIndex);
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        com.garberex.dicom.iioplugin.DicomImageReadParam p = new com.garberex.dicom.iioplugin.DicomImageReadParam();
        p.setOverlaysOnDicomBufferedImage(true);
        if (param instanceof DicomImageReadParam) {
            DicomImageReadParam d = (DicomImageReadParam) param;
            if (d.getWindowCenter() != null || d.getWindowWidth() != null) {
                p.setWindow(d.getWindowCenter(), d.getWindowWidth());
            }
        }
        return delegate.read(imageIndex, p);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (delegate != null) {
            delegate.dispose();
        }
    }
}
