package com.valsalia.sql.common;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class ClobWriter extends CharArrayWriter {
    com.valsalia.global.LobTarget sink;

    public ClobWriter(com.valsalia.global.LobTarget sink) {
        this.sink = sink;
    }

    @Override
    public void close() {
        super.close();

        if (sink != null) {
            try {
                // On every close, all chars go to the sink from position 1; a SQLException is
                // rethrown unchecked.
                sink.setChars(1, toCharArray());
            } catch(SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
