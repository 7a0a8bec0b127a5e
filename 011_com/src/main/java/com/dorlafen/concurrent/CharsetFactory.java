/*
 * Picks a CharsetCodec for a charset name. Names in a static table map to ids 1 to 5, each bound
 * to one codec class. Any other name uses a per-charset table from Encodings when it has an index
 * there, and otherwise a decoder built from the name itself. Each codec receives the strict flag
 * unchanged.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ColumnLookup;
import com.dorlafen.global.Encodings;

public class CharsetFactory {
    private static final int CHARSET_UTF8 = 1;
    private static final int CHARSET_ASCII = 2;
    private static final int CHARSET_LATIN1 = 3;
    private static final int CHARSET_UTF16LE = 4;
    private static final int CHARSET_UTF16 = 5;
    private static ColumnLookup charsetIds = new ColumnLookup(30, true);

    static {
        // Several spellings share one id, so for example "UTF8" and "UTF-8" yield the same codec.
        charsetIds.put("UTF-8", 1);
        charsetIds.put("UTF8", 1);
        charsetIds.put("US-ASCII", 2);
        charsetIds.put("ASCII", 2);
        charsetIds.put("ISO-8859-1", 3);
        charsetIds.put("ISO8859_1", 3);
        charsetIds.put("UnicodeLittle", 4);
        charsetIds.put("UnicodeLittleUnmarked", 4);
        charsetIds.put("UTF-16LE", 4);
        charsetIds.put("UTF-16", 5);
        charsetIds.put("UnicodeBig", 5);
        charsetIds.put("UnicodeBigUnmarked", 5);
        charsetIds.put("UTF-16BE", 5);
        charsetIds.put("UTF16", 5);
    }

    public static CharsetCodec createCodec(boolean strict, String charsetName) {
        switch (charsetIds.lookup(charsetName)) {
            case 1:
                return new Utf8Codec(strict);
            case 2:
                return new AsciiCodec(strict);
            case 3:
                return new Latin1Codec(strict);
            case 4:
                return new XmlCharDecoder2(strict);
            case 5:
                return new XmlCharFilter(strict);
            default:
                // A negative index means Encodings has no table for this name.
                int index = Encodings.charsetIndex(charsetName);
                if (index >= 0) {
                    return new XmlCharDecoder(strict, index);
                }
                return new XmlCharsetDecoder(strict, charsetName);
        }
    }
}
