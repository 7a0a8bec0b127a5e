package com.ellerel.toolkit.jdt.reader;

import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;

import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Provider of OpenCvImageReader: JPEG family pixel data of one frame, handed in as
 * BytesWithCustomDicomImage.
 */
public class OpenCvJpegImageReaderSpi extends ImageReaderSpi {

    public OpenCvJpegImageReaderSpi() {
        super("ellerel", "1.0", new String[] {"jpeg"}, new String[] {"jpg", "jpeg"}, new String[] {"image/jpeg"},
                OpenCvImageReader.class.getName(), new Class[] {BytesWithCustomDicomImage.class},
                null, false, null, null, null, null, false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) {
        return source instanceof BytesWithCustomDicomImage;
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new OpenCvImageReader(this, false);
    }

    @Override
    public String getDescription(Locale locale) {
        return "OpenCV JPEG reader of DICOM pixel data";
    }
}
