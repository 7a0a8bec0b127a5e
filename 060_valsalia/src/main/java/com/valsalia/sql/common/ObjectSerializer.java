package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * The bodies of the remote packets: objects in Java serialization.
 */
class ObjectSerializer {
    /** Appends the serialized object to the buffer. */
    static void writeObject(ByteArrayBuilder buffer, Object value) throws SQLException {
        buffer.write(ValueConverter.toBinary((Serializable) value, 256));
    }

    static Object readObject(byte[] data, int offset, int length) throws SQLException {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, offset, length));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw SQLState.SQLException(null, e, 393216);
        } catch (ClassNotFoundException e) {
            throw SQLState.SQLException(null, e, 393216);
        }
    }
}
