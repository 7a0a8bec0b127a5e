package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;

/**
 * The growing little-endian byte buffer ByteArrayWriter, under the name its callers use. A call's
 * arguments arrive in it as serialized objects, which readObject takes one after another.
 */
public class ByteArrayBuilder extends ByteArrayWriter {
    private int readPosition;

    public ByteArrayBuilder() {
    }

    public ByteArrayBuilder(int capacity) {
        super(capacity);
    }

    /** Reads the next serialized object of the buffer. */
    public Object readObject() throws SQLException {
        ByteArrayInputStream in = new ByteArrayInputStream(getBuffer(), readPosition, size() - readPosition);
        try {
            Object value = new ObjectInputStream(in).readObject();
            readPosition = size() - in.available();
            return value;
        } catch (IOException | ClassNotFoundException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }
}
