package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * The arguments and results of the remote calls, as Java serialization writes them: an encoded
 * value is appended to a buffer, and a buffer holding one encoded value (from its start) is read
 * back.
 */
public final class ArgumentCodec {
    /** How long a remote call waits for its answer, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 30000;

    private ArgumentCodec() {
    }

    public static int getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public static void encode(ByteArrayBuilder b, Object value) throws SQLException {
        try {
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(value);
            out.flush();
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to encode " + (value == null ? null : value.getClass().getName()) + " for a remote call", e, 0xA0100);
        }
    }

    public static Object decode(ByteArrayBuilder b) throws SQLException {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b.getBuffer(), 0, b.getCount()));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw SQLState.SQLException("Failed to decode the data of a remote call", e, 0xA0100);
        }
    }

    /** A savepoint as a connection hands it out: its id and the name the session knows it by. */
    public static Savepoint createSavepoint(int id, String name) {
        return new SavepointHandle(id, name);
    }

    private static final class SavepointHandle implements Savepoint, Serializable {
        private final int id;
        private final String name;

        SavepointHandle(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getSavepointId() {
            return id;
        }

        public String getSavepointName() {
            return name;
        }
    }
}
