package com.valsalia.sql.common;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads the wrapped bytes in pairs. An odd trailing byte is dropped and ends the stream.
 */
public class TwoByteInputStream extends FilterInputStream {

    public TwoByteInputStream(byte vals[]) {
        super(new ByteArrayInputStream(vals));
    }

    // Combines each pair of bytes (high, low) into one value.
    public int read() throws IOException {
        int hi = super.read();
        int lo = super.read();
        return hi == -1 || lo == -1 ? -1 : (hi << 8) + lo;
    }
}
