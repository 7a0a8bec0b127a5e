package com.valsalia.codec;

import java.util.Base64;

/**
 * Base64 content as XML columns store it: a "base64" marker, a type letter at typeIndex, then the
 * encoded bytes (line breaks and other non-alphabet characters are skipped). The decoding is the
 * JDK's.
 */
public class Base64Codec {
    public static byte[] decode(String text, int typeIndex) {
        return Base64.getMimeDecoder().decode(text.substring(typeIndex + 1));
    }
}
