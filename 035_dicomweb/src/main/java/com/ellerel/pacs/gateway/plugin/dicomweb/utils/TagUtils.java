package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

public final class TagUtils {

    private TagUtils() {
    }

    /**
     * The tag as the DICOM JSON Model keys it and QIDO-RS takes it: eight upper-case hex digits,
     * 0x0020000D gives "0020000D".
     */
    public static String getTagAsString(int tag) {
        return String.format("%08X", tag);
    }

}
