package com.dorlafen.sql;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Collects the chars written to a CLOB and hands them to it, as its new text, on each flush and
 * on close.
 */
public class LobWriter extends CharArrayWriter {
    private final LobSetter target;

    public LobWriter(LobSetter target) {
        this.target = target;
    }

    @Override
    public void flush() {
        try {
            target.setObject(1, toString());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        flush();
    }
}
