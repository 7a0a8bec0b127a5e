package com.dorlafen.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Collects the bytes written to a LOB and hands them to it, as its new content, on each flush and
 * on close.
 */
public class LobOutputStream extends ByteArrayOutputStream {
    private final LobSetter target;

    public LobOutputStream(LobSetter target) {
        this.target = target;
    }

    @Override
    public void flush() throws IOException {
        try {
            target.setObject(1, toByteArray());
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
