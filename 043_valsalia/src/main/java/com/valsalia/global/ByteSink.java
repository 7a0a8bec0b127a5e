package com.valsalia.global;

/**
 * Receives bytes, as Storage.readLineTo hands on the bytes of a line.
 */
public interface ByteSink {
    void write(byte[] b, int off, int len);
}
