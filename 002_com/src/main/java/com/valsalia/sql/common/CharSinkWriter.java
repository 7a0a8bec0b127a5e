package com.valsalia.sql.common;

import com.valsalia.collect.PooledXAConnection;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.SQLException;

public class CharSinkWriter extends CharArrayWriter {

    PooledXAConnection sink;

    public CharSinkWriter(PooledXAConnection sink) {
        super();
        this.sink = sink;
    }

    /**
     * CharArrayWriter.close keeps the buffer, so toCharArray still returns everything written.
     * Send failures are rethrown as UncheckedIOException.
     */
    public void close() {
        super.close();
        if (sink != null) {
            try {
                sink.send(1, toCharArray());
            } catch (SQLException ex) {
                throw new UncheckedIOException(new IOException(ex));
            }
        }
    }
}
