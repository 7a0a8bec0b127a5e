package org.dcm4che3.util;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DDictEntry;

/**
 * Stand-in for the dcm4che3 toolkit's tag utilities (not served by the registries here).
 */
public final class TagUtils {

    private TagUtils() {
    }

    /** Eight upper case hex digits, e.g. 0x0020000D gives "0020000D". */
    public static String toHexString(int tag) {
        return String.format("%08X", tag);
    }

    public static int intFromHexString(String s) {
        return (int) Long.parseLong(s, 16);
    }

    /** The tag of a keyword known to the dictionary, or of eight hex digits; -1 for neither. */
    public static int forName(String name) {
        try {
            return intFromHexString(name);
        } catch (NumberFormatException e) {
            DDictEntry entry = DDictBase.getEntry(name);
            return entry == null ? -1 : entry.getTag();
        }
    }
}
