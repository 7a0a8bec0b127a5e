package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * The stream a BlobImpl hands out for writing: after each write the blob holds all bytes written.
 */
class BlobOutputStream extends ByteArrayOutputStream {
    private final BlobImpl blob;

    BlobOutputStream(BlobImpl blob) {
        this.blob = blob;
    }

    public synchronized void write(byte[] b, int off, int len) {
        super.write(b, off, len);
        store();
    }

    public synchronized void write(int b) {
        super.write(b);
        store();
    }

    private void store() {
        try {
            blob.setValue(toByteArray());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

}
