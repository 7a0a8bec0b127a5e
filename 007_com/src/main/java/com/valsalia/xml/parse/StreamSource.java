package com.valsalia.xml.parse;

import com.dorlafen.concurrent.BlockSource;
import com.valsalia.sql.ParserPool;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * A stream to parse, read whole as UTF-8 when it is opened, as it cannot be read again. The flag
 * is the callers' and is not read.
 */
public class StreamSource extends ResultHolder {
    private final InputStream stream;

    public StreamSource(InputStream stream, boolean flag) {
        this.stream = stream;
    }

    public void open(boolean b, ParserPool cn) throws SQLException {
        handle = new BlockSource(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public void release() {
        handle = null;
        closed = true;
    }
}
