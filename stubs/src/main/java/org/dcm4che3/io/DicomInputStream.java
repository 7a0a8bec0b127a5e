package org.dcm4che3.io;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che3.data.Attributes;

/**
 * Stand-in for the dcm4che3 toolkit's DICOM input stream (not served by the registries here):
 * parses the whole DICOM file with the com.garberex stand-in's reader on first use and hands out
 * its file meta information and data set.
 */
public class DicomInputStream implements Closeable {
    private final InputStream in;
    private DicomObject dicom;

    public DicomInputStream(InputStream in) {
        this.in = in;
    }

    private DicomObject parsed() throws IOException {
        if (dicom == null) {
            try {
                dicom = new DicomReader().read(in, true);
            } catch (DicomException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return dicom;
    }

    /** The file meta information, or null for a bare data set. */
    public Attributes readFileMetaInformation() throws IOException {
        DicomObject meta = parsed().getFileMetaInformation();
        return meta == null ? null : Attributes.wrap(meta);
    }

    /** The data set; the whole stream is read whatever the length and stop tag say. */
    public Attributes readDataset(int length, int stopTag) throws IOException {
        return Attributes.wrap(parsed());
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
