package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a string as a stream of one byte per character (ISO 8859-1).
 */
class AsciiStream extends ByteArrayInputStream {
    AsciiStream(String text) {
        super(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
