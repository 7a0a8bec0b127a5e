/*
 * Buffers written bytes in memory; each close writes the entire buffer to the sink from position
 * 1, turning a SQLException into an IOException. A null sink only closes the buffer.
 */
package com.valsalia.sql.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class BlobOutputStream extends ByteArrayOutputStream {
    com.valsalia.global.LobTarget sink;

    public BlobOutputStream(com.valsalia.global.LobTarget sink) {
        this.sink = sink;
    }

    @Override
    public void close() throws IOException {
        super.close();

        if (sink != null) {
            try {
                sink.setBytes(1, toByteArray());
            } catch(SQLException e) {
                throw new IOException(e);
            }
        }
    }
}
