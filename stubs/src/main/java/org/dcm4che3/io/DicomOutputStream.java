package org.dcm4che3.io;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dcm4che3.data.Attributes;

/**
 * Stand-in for the dcm4che3 toolkit's DICOM output stream (not served by the registries here):
 * writes a DICOM file (preamble, file meta information, data set in the meta information's
 * transfer syntax) with the com.garberex stand-in's writer.
 */
public class DicomOutputStream implements Closeable {
    private final OutputStream out;
    private DicomObject fileMetaInformation;

    public DicomOutputStream(File file) throws IOException {
        this.out = new BufferedOutputStream(new FileOutputStream(file));
    }

    public void writeFileMetaInformation(Attributes fmi) {
        this.fileMetaInformation = fmi.getDicomObject();
    }

    /** Writes the data set, as a file when file meta information was given before. */
    public void writeDataset(Attributes dataset) throws IOException {
        try {
            DicomObject d = dataset.getDicomObject();
            int ts = UID.ImplicitVRLittleEndian;
            if (fileMetaInformation != null) {
                String tsUid = fileMetaInformation.getString(0x00020010, 0);
                if (tsUid != null) {
                    UIDEntry e = UID.getUIDEntry(tsUid);
                    ts = e.getConstant();
                }
                d.setFileMetaInformation(fileMetaInformation);
            }
            d.write(out, fileMetaInformation != null, ts, false, true);
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
