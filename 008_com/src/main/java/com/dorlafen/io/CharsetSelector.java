/*
 * Maps a charset name to a CharFilter. Names in ENCODING_MAP pick one of five dedicated filters,
 * and a name ByteFormatter knows as a single-byte table gets a SingleByteDecoder. Any other name
 * falls back to CharsetDecoderFilter. The xmlCompatibleCdata flag is passed to whichever filter is
 * built.
 */
package com.dorlafen.io;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.ObjectIntHashMap;

/**
 * <p>
 * A factory class that can produce an appropriate CharFilter instance for a
 * given character set name.
 */
public class CharsetSelector {
    private static final int UTF8_ID = 1;

    private static final int ASCII_ID = 2;

    private static final int LATIN1_ID = 3;

    private static final int UTF16LE_ID = 4;

    private static final int UTF16_ID = 5;

    /**
     * Several spellings share one id: "UTF8" and "UTF-8" both give 1, while UnicodeBig,
     * UnicodeBigUnmarked, UTF-16BE, UTF-16 and UTF16 all give 5.
     */
    private static ObjectIntHashMap ENCODING_MAP = new ObjectIntHashMap(
        30, true);
    static {
        ENCODING_MAP.put("UTF-8", UTF8_ID);
        ENCODING_MAP.put("UTF8", UTF8_ID);
        ENCODING_MAP.put("US-ASCII", ASCII_ID);
        ENCODING_MAP.put("ASCII", ASCII_ID);
        ENCODING_MAP.put("ISO-8859-1", LATIN1_ID);
        ENCODING_MAP.put("ISO8859_1", LATIN1_ID);
        ENCODING_MAP.put("UnicodeLittle", UTF16LE_ID);
        ENCODING_MAP.put("UnicodeLittleUnmarked", UTF16LE_ID);
        ENCODING_MAP.put("UTF-16LE", UTF16LE_ID);
        ENCODING_MAP.put("UTF-16", UTF16_ID);
        ENCODING_MAP.put("UnicodeBig", UTF16_ID);
        ENCODING_MAP.put("UnicodeBigUnmarked", UTF16_ID);
        ENCODING_MAP.put("UTF-16BE", UTF16_ID);
        ENCODING_MAP.put("UTF16", UTF16_ID);
    }

    public static CharFilter create(boolean xmlCompatibleCdata, String charset) {
        switch (ENCODING_MAP.get(charset)) {
        case UTF8_ID:
            return new Utf8Decoder(xmlCompatibleCdata);
        case ASCII_ID:
            return new XmlCharFilter(xmlCompatibleCdata);
        case LATIN1_ID:
            return new Latin1CharFilter(xmlCompatibleCdata);
        case UTF16LE_ID:
            return new XmlCharDecoder(xmlCompatibleCdata);
        case UTF16_ID:
            return new Utf16Decoder(xmlCompatibleCdata);
        // Any lookup result other than the five ids ends up here, including the result for a name
        // that is not in the map.
        default:
            break;
        }
        // A non-negative index selects the lookup table that SingleByteDecoder uses, and a
        // negative one leaves only the general decoder.
        int id = ByteFormatter.getCharsetIndex(charset);
        if (id >= 0) {
            return new SingleByteDecoder(xmlCompatibleCdata, id);
        }
        return new CharsetDecoderFilter(xmlCompatibleCdata, charset);
    }

}
