/*
 * Wraps a byte array with a byte of flag bits and serializes exactly those two fields: the array
 * as an object and the flags as one byte. The constructor can set only FLAG_ONE. hasFlag tests any
 * bit mask and treats a null wrapper as having no flags, so FLAG_TWO and FLAG_FOUR need direct
 * writes to flags.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedBytes implements Serializable {
    static final byte FLAG_ONE = 1;
    static final byte FLAG_TWO = 2;
    static final byte FLAG_FOUR = 4;

    byte[] data;
    byte flags;

    FlaggedBytes(byte[] b, boolean isOne) {
        data = b;
        flags = isOne ? FLAG_ONE : 0;
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeObject(data);
        out.writeByte(flags);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        data = (byte[]) in.readObject();
        flags = in.readByte();
    }

    protected static boolean hasFlag(FlaggedBytes flaggedBytes, int flag) {
        return flaggedBytes != null && (flaggedBytes.flags & flag) != 0;
    }

    private static final long VERSION = 2L;
}
