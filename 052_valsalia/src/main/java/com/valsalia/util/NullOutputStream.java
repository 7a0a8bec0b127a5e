package com.valsalia.util;

import java.io.OutputStream;

/**
 * An output stream that discards what is written to it.
 */
class NullOutputStream extends OutputStream {
    public void write(int b) {
    }

    public void write(byte[] b, int off, int len) {
    }
}
