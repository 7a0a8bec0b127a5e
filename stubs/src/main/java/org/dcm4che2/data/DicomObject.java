package org.dcm4che2.data;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;

/**
 * Stand-in for the dcm4che2 toolkit's data set (served nowhere): values read by tag, kept as a
 * DicomObject of the com.garberex stand-in.
 */
public class DicomObject {
    private final com.garberex.dicom.DicomObject dicom;

    public DicomObject() {
        this(new com.garberex.dicom.DicomObject());
    }

    public DicomObject(com.garberex.dicom.DicomObject dicom) {
        this.dicom = dicom;
    }

    public com.garberex.dicom.DicomObject getDicomObject() {
        return dicom;
    }

    public boolean contains(int tag) {
        return dicom.getDataElement(tag) != null;
    }

    /** The first value as a string, or null when absent or empty. */
    public String getString(int tag) {
        try {
            return dicom.getString(tag, 0);
        } catch (DicomException e) {
            return null;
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

    /** The first value as an int, 0 when absent, empty or not a number. */
    public int getInt(int tag) {
        try {
            Integer v = dicom.getInteger(tag, 0);
            return v == null ? 0 : v;
        } catch (DicomException | NumberFormatException e) {
            return 0;
        }
    }

    /** Sets a value with the dictionary's VR; null leaves the attribute empty (a return key). */
    public void putString(int tag, String value) {
        try {
            dicom.set(tag, value);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return dicom.toString();
    }
}
