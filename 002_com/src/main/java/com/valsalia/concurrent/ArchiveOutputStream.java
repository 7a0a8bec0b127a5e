package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/** Writes a file's content from its start, dropping what it held. */
class ArchiveOutputStream extends OutputStream {
    private final ArchiveData target;
    private long position;

    ArchiveOutputStream(ArchiveData target) throws SQLException {
        this.target = target;
        target.setLength(0);
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] data, int off, int length) throws IOException {
        try {
            target.writeAt(position, data, off, length);
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
        position += length;
    }
}
