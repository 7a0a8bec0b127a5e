package com.valsalia.sql.common;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads the underlying bytes in pairs and returns each pair as one big-endian 16-bit value.
 */
public class DoubleByteInputStream extends FilterInputStream {

    public DoubleByteInputStream(byte[] bytes) {
        super(new ByteArrayInputStream(bytes));
    }

    /**
     * Combines two bytes big-endian, e.g. 0x12 and 0x34 give 0x1234 (4660). A trailing odd byte
     * ends the stream.
     */
    public int read() throws IOException {
        int b1 = super.read();
        int b2 = super.read();
        if (b1 != -1 && b2 != -1) {
            return (b1 << 8) + b2;
        } else {
            return -1;
        }
    }
}
