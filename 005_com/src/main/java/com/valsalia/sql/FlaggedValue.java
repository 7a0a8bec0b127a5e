/*
 * Pairs a value with a byte of flag bits, of which the constructor can set only FLAG_FIRST. Both
 * are serialized by hand, the value object first and then one byte, and readObject reads them back
 * in that order.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedValue implements Serializable {

    static final byte FLAG_FIRST = 1;
    static final byte FLAG_SECOND = 2;
    static final byte FLAG_THIRD = 4;

    Object value;
    byte flags;

    FlaggedValue(Object value, boolean flag1) {
        this.value = value;
        this.flags = flag1 ? FLAG_FIRST : 0;
    }

    private static final long SERIAL_VERSION = 2;

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(value);
        oos.writeByte(flags);
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        value = ois.readObject();
        flags = ois.readByte();
    }

    /**
     * A null holder counts as unflagged; when flag has several bits, any one of them being set is
     * enough.
     */
    protected static boolean hasFlag(FlaggedValue fv, int flag) {
        return fv != null && (fv.flags & flag) != 0;
    }
}
