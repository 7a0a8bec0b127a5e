/*
 * Byte array paired with a flag byte, serialized by hand. writeObject writes the array and then
 * the byte, and readObject has to read them back in that same order. The constructor only ever
 * sets the lowest bit, FLAG_NULLABLE.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializableFlags
implements Serializable {
    static final byte FLAG_NULLABLE = 1;
    static final byte FLAG_AUTO = 2;
    static final byte FLAG_UNIQUE = 4;
    byte[] data;
    byte flags;

    SerializableFlags(byte[] data, boolean enabled) {
        this.data = data;
        this.flags = enabled ? (byte)1 : 0;
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeObject(this.data);
        objectOutputStream.writeByte(this.flags);
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        this.data = (byte[])objectInputStream.readObject();
        this.flags = objectInputStream.readByte();
    }

    /**
     * Returns false for a null holder. Otherwise it is true when any bit of flag is set.
     */
    protected static boolean hasFlag(SerializableFlags serializableFlags, int flag) {
        return serializableFlags != null && (serializableFlags.flags & flag) != 0;
    }
}
