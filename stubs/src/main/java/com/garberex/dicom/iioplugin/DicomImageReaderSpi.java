package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the garberex DICOM toolkit's ImageIO reader provider (that toolkit is served
 * nowhere): makes DicomImageReaders, which take a DicomObject or an ImageInputStream over a
 * DICOM file.
 */
public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("stubs", "1.0", new String[]{"dicom-object"}, new String[]{"dcm"}, new String[]{"application/dicom"},
                DicomImageReader.class.getName(), new Class[]{DicomObject.class, ImageInputStream.class},
                null, false, null, null, null, null, false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (source instanceof DicomObject) {
            return true;
        }
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        ImageInputStream in = (ImageInputStream) source;
        byte[] b = new byte[132];
        in.mark();
        try {
            in.readFully(b);
        } catch (IOException e) {
            return false;
        } finally {
            in.reset();
        }
        return b[128] == 'D' && b[129] == 'I' && b[130] == 'C' && b[131] == 'M';
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new DicomImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "DICOM image reader (stand-in)";
    }
}
