package com.valsalia.sql.common;

import com.valsalia.collect.ByteBuilder;

import java.sql.SQLException;

/** Values sent as one packet, each after its type: [4 length]([4 type][value])... */
public class Parameters {
    public int[] types;
    public Object[] values;
    public int count;

    public Parameters(int[] types, Object[] values, int count) {
        this.types = types;
        this.values = values;
        this.count = count;
    }

    public static void writeTo(ByteBuilder writer, int[] types, Object[] values, int count) throws SQLException {
        writer.reset();
        writer.skip(4);
        for (int i = 0; i < count; i++) {
            writer.writeInt(types[i]);
            writer.writeObject(values[i]);
        }
        writer.putInt(0, writer.size());
    }
}
