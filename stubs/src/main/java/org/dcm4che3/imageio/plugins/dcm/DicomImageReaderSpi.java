package org.dcm4che3.imageio.plugins.dcm;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the dcm4che3 toolkit's ImageIO provider of the "DICOM" format (not served by the
 * registries here), registered in META-INF/services.
 */
public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("stubs", "1.0", new String[]{"dicom", "DICOM"}, new String[]{"dcm", "dic", "dicm", "dicom"},
                new String[]{"application/dicom"}, DicomImageReader.class.getName(),
                new Class[]{ImageInputStream.class}, null, false, null, null, null, null, false, null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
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
