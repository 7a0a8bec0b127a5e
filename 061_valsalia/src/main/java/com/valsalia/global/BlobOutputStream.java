package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * The stream ByteArrayBlob.setBinaryStream returns: what is written replaces the blob's bytes from
 * the start, and the blob's bytes past them stay.
 */
class BlobOutputStream extends ByteArrayOutputStream {

    private final ByteArrayBlob blob;

    BlobOutputStream(ByteArrayBlob blob) {
        this.blob = blob;
    }

    public synchronized void write(int b) {
        super.write(b);
        update();
    }

    public synchronized void write(byte[] b, int off, int len) {
        super.write(b, off, len);
        update();
    }

    private void update() {
        try {
            byte[] written = toByteArray();
            long length = blob.length();
            if (length > written.length) {
                byte[] tail = blob.getBytes(written.length + 1, (int) (length - written.length));
                byte[] merged = new byte[written.length + tail.length];
                System.arraycopy(written, 0, merged, 0, written.length);
                System.arraycopy(tail, 0, merged, written.length, tail.length);
                written = merged;
            }
            blob.setSource(written);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
