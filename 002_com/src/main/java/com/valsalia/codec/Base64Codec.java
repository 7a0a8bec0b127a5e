package com.valsalia.codec;

import java.util.Base64;

/**
 * Binary values as XmlNodeHelper reads them from an element's text: "base64", the type
 * character at typeIndex ('b' bytes, 's' a UTF-8 string), then the Base64 text.
 */
public class Base64Codec {
    public static byte[] decode(String text, int typeIndex) {
        return Base64.getMimeDecoder().decode(text.substring(typeIndex + 1));
    }
}
