/*
 * Maps export formats to their file-extension strings, and back again through a lookup map that is
 * built once from every constant's string.
 */
package com.ellerel.meddream.api.resource.archive;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public enum Format {
    MPEG("mpeg"),
    MP4("mp4"),
    JPEG("jpg"),
    TIFF("tiff"),
    DCM("dcm"),
    PDF("pdf"),
    BMP("bmp"),
    PNG("png");

    @Getter
    private String string;

    private static final Map<String, Format> lookup;

    static {
        lookup = new HashMap<>();
        for (Format format : Format.values()) {
            lookup.put(format.getString(), format);
        }
    }

    Format(String string) {
        this.string = string;
    }

    /**
     * The lookup key for JPEG is "jpg", so "jpeg" is handled as an alias here. An unknown string
     * returns null, and a null argument throws NullPointerException.
     */
    public static Format get(String format) {
        if (format.equals("jpeg")) {
            return Format.JPEG;
        }
        return lookup.get(format);
    }

}
