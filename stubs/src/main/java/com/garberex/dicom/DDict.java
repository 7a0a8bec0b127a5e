package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's data dictionary (that toolkit is served nowhere):
 * names and lookups over the dictionary that DDictBase loads.
 */
public class DDict extends DDictBase {

    private DDict() {
    }

    /** Name of an attribute, or "Unknown" for one the dictionary doesn't hold. */
    public static String getDescription(int tag) {
        DDictEntry e = getEntry(tag);
        if (e != null) {
            return e.getDescription();
        }
        return (tag & 0xFFFF) == 0 ? "Group Length" : "Unknown";
    }

    /** The tag of a known attribute, or -1 when the dictionary doesn't hold it. */
    public static int lookupDDict(int group, int element) {
        int tag = (group << 16) | element;
        return getEntry(tag) != null ? tag : -1;
    }
}
