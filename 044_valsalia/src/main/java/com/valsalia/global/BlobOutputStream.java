package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class BlobOutputStream extends ByteArrayOutputStream {

    ParameterSetter sink;
    
    public BlobOutputStream(ParameterSetter sink) {
        this.sink = sink;
    }
    
    /**
     * On close, the collected bytes are handed to parameter 1 of the sink. An SQLException there
     * is rethrown as an IOException, and without a sink the stream just closes.
     */
    public void close() throws IOException {
        super.close();
        if (this.sink != null) {
            try {
                sink.setParameter(1, toByteArray());
            } catch (SQLException e) {
                throw new IOException(e);
            }
        }
    }
}
