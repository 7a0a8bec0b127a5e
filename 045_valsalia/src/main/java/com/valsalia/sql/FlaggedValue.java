/*
 * A serializable pair of a value and a flag byte. The constructor can set only FLAG_FIRST. Custom
 * serialization writes the value and then the byte, and reads them back in the same order.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedValue implements Serializable {
    final static byte FLAG_FIRST = 1;
    final static byte FLAG_SECOND = 2;
    final static byte FLAG_THIRD = 4;

    Object value;
    byte flags;

    FlaggedValue(Object value, boolean flag) {
        this.value = value;
        this.flags = (flag ? FLAG_FIRST : 0);
    }

    private static final long FORMAT_VERSION = 2L;

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(value);
        os.writeByte(flags);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        value = is.readObject();
        flags = is.readByte();
    }

    /**
     * False for null; true when any bit of the given mask is set in flags.
     */
    protected static boolean hasFlag(FlaggedValue fv, int flag) {
        return (fv != null && (fv.flags & flag) != 0);
    }
}
