package com.garberex.dicom;

import java.util.Enumeration;

/**
 * Stand-in for the garberex DICOM toolkit's dump utilities (that toolkit is served nowhere): a
 * text listing of a data set, and hex formatting of numbers.
 */
public class DumpUtils {
    private final boolean withNames;
    private final boolean withBinary;

    /**
     * @param withNames  list each attribute's dictionary name
     * @param withBinary list binary values (else their length only)
     */
    public DumpUtils(boolean withNames, boolean withBinary) {
        this.withNames = withNames;
        this.withBinary = withBinary;
    }

    /** Upper case hex of a number, zero padded to digits, e.g. toHexString(16, 4) gives "0010". */
    public static String toHexString(int value, int digits) {
        String s = Integer.toHexString(value).toUpperCase();
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < digits; i++) {
            b.append('0');
        }
        return b.append(s).toString();
    }

    public void dump(DicomObject dicom, StringBuffer sb) {
        if (dicom.getFileMetaInformation() != null) {
            dump(dicom.getFileMetaInformation(), sb, "");
        }
        dump(dicom, sb, "");
    }

    private void dump(DicomObject dicom, StringBuffer sb, String indent) {
        for (Enumeration en = dicom.enumerateVRs(false); en.hasMoreElements(); ) {
            DataElement e = (DataElement) en.nextElement();
            sb.append(indent).append(e);
            if (withNames) {
                sb.append(' ').append(DDict.getDescription(e.rawTag()));
            }
            sb.append(" [");
            try {
                if (e.items != null) {
                    sb.append(e.size()).append(" items]\n");
                    for (int i = 0; i < e.size(); i++) {
                        sb.append(indent).append("  item ").append(i + 1).append('\n');
                        dump(e.getSequenceItem(i), sb, indent + "    ");
                    }
                    continue;
                }
                if (e.fragments != null || DDictBase.isBinary(e.getVR()) && !withBinary) {
                    sb.append(e.getValueLength()).append(" bytes");
                } else {
                    for (int i = 0; i < e.size(); i++) {
                        sb.append(i > 0 ? "\\" : "").append(e.getString(i));
                    }
                }
            } catch (DicomException ex) {
                sb.append(ex.getMessage());
            }
            sb.append("]\n");
        }
    }
}
