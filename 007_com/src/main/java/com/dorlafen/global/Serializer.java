package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** Objects written into and read back from a byte builder, as the remote calls pass their arguments. */
public final class Serializer {
    private Serializer() {
    }

    public static void write(ByteBuilder out, Object value) throws SQLException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(bytes);
            o.writeObject(value);
            o.close();
            out.write(bytes.toByteArray());
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to write " + value + ": " + e.getMessage(), 393216);
        }
    }

    /** The object the builder holds. */
    public static Object read(ByteBuilder in) throws SQLException {
        try {
            ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(in.getBuffer(), 0, in.length()));
            try {
                return o.readObject();
            } finally {
                o.close();
            }
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to read an argument: " + e.getMessage(), 393216);
        } catch (ClassNotFoundException e) {
            throw ExceptionFactory.create("Failed to read an argument: " + e.getMessage(), 393216);
        }
    }
}
