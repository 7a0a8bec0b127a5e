package com.valsalia.sql.common;

import com.valsalia.collect.PooledXAConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class ByteSinkStream extends ByteArrayOutputStream {

    PooledXAConnection sink;

    public ByteSinkStream(PooledXAConnection sink) {
        this.sink = sink;
    }

    /**
     * ByteArrayOutputStream.close has no effect, so toByteArray still returns the full buffer. A
     * failed send is reported from close as an IOException.
     */
    public void close() throws IOException {
        super.close();
        if (sink != null) {
            try {
                sink.send(1, this.toByteArray());
            } catch (SQLException ex) {
                throw new IOException(ex);
            }
        }
    }
}
