package org.dcm4che3.data;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.util.Enumeration;

import org.dcm4che3.io.DicomOutputStream;

/**
 * Stand-in for the dcm4che3 toolkit's attributes (not served by the registries here): a data set
 * kept as a DicomObject of the com.garberex stand-in, read and set by tag with dcm4che3's calls.
 */
public class Attributes {
    final DicomObject dicom;

    public Attributes() {
        this(new DicomObject());
    }

    Attributes(DicomObject dicom) {
        this.dicom = dicom;
    }

    /** Wraps a data set of the com.garberex stand-in (used by the dcm4che3 stand-in's streams). */
    public static Attributes wrap(DicomObject dicom) {
        return new Attributes(dicom);
    }

    public DicomObject getDicomObject() {
        return dicom;
    }

    public boolean contains(int tag) {
        return dicom.getDataElement(tag) != null;
    }

    /** The first value as a string, or null when absent or empty. */
    public String getString(int tag) {
        return getString(tag, null);
    }

    public String getString(int tag, String defaultValue) {
        try {
            String s = dicom.getString(tag, 0);
            return s == null ? defaultValue : s;
        } catch (DicomException e) {
            return defaultValue;
        }
    }

    public String[] getStrings(int tag) {
        DataElement e = dicom.getDataElement(tag);
        if (e == null) {
            return null;
        }
        String[] s = new String[e.size()];
        try {
            for (int i = 0; i < s.length; i++) {
                s[i] = e.getString(i);
            }
        } catch (DicomException ex) {
            return null;
        }
        return s;
    }

    public int getInt(int tag, int defaultValue) {
        try {
            Integer v = dicom.getInteger(tag, 0);
            return v == null ? defaultValue : v;
        } catch (DicomException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(int tag, float defaultValue) {
        DataElement e = dicom.getDataElement(tag);
        try {
            return e == null || e.size() == 0 ? defaultValue : e.getFloat(0);
        } catch (DicomException | NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** The value's bytes (little endian for binary VRs), null when absent. */
    public byte[] getBytes(int tag) throws IOException {
        DataElement e = dicom.getDataElement(tag);
        if (e == null || e.size() == 0) {
            return e == null ? null : new byte[0];
        }
        try {
            return e.getBytes(0);
        } catch (DicomException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** The value: a Sequence for a sequence, else the first value as dcm4che3 would type it. */
    public Object getValue(int tag) {
        DataElement e = dicom.getDataElement(tag);
        if (e == null) {
            return null;
        }
        if (e.getVR() == DDictBase.SQ) {
            return getSequence(tag);
        }
        return dicom.get(tag);
    }

    public Sequence getSequence(int tag) {
        DataElement e = dicom.getDataElement(tag);
        if (e == null || e.getVR() != DDictBase.SQ) {
            return null;
        }
        Sequence s = new Sequence(null);
        try {
            for (int i = 0; i < e.size(); i++) {
                s.addLoaded(new Attributes(e.getSequenceItem(i)));
            }
        } catch (DicomException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return s.attach(e);
    }

    public Sequence newSequence(int tag, int initialCapacity) {
        try {
            dicom.setStrings(tag, DDictBase.SQ, null);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return new Sequence(dicom.getDataElement(tag));
    }

    /** Sets a value with the given VR; no values leave the attribute empty. */
    public void setString(int tag, VR vr, String... values) {
        try {
            dicom.setStrings(tag, DDictBase.getTypeCode(vr.name()), values);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void setSpecificCharacterSet(String... codes) {
        setString(0x00080005, VR.CS, codes);
    }

    /** Copies all attributes of other into this data set. */
    public boolean addAll(Attributes other) {
        if (other == null) {
            return false;
        }
        for (Enumeration en = other.dicom.enumerateVRs(false); en.hasMoreElements(); ) {
            dicom.add((DataElement) en.nextElement());
        }
        return true;
    }

    public void writeTo(DicomOutputStream out) throws IOException {
        out.writeDataset(this);
    }

    /** File meta information for an instance: version, SOP class and instance, transfer syntax, implementation. */
    public static Attributes createFileMetaInformation(String iuid, String cuid, String tsuid) {
        Attributes fmi = new Attributes();
        try {
            fmi.dicom.set(0x00020001, new byte[]{0, 1});
            fmi.dicom.set(0x00020002, cuid);
            fmi.dicom.set(0x00020003, iuid);
            fmi.dicom.set(0x00020010, tsuid);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return fmi;
    }

    @Override
    public String toString() {
        return dicom.toString();
    }
}
