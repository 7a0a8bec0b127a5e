/*
 * Represents a member whose name lives in a JsonSerializer's name table: only the integer index is
 * stored, and getName resolves it through table on each call. JsonSerializer.createEntry makes
 * these when the table knows the key, and JsonSerializer.read builds one with index -1 that
 * readFrom then fills. The binary form is the JsonPair body followed by the index, tagged 36.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** A member whose name is stored as an index into the serializer's name table. */
public class JsonIndexEntry extends JsonPair {
    /**
     * Transient, so only the index survives Java serialization; JsonSerializer.write compares this
     * reference with itself and rebuilds the entry by name when they differ.
     */
    private transient JsonSerializer table;
    private int index;
    private static final long VERSION = 1L;

    public JsonSerializer getTable() {
        return table;
    }

    @Override
    public String getName() {
        // The -1 set by JsonSerializer.read is replaced only once readFrom has run, so getName
        // must not be called before that.
        return table.getName(index);
    }

    public JsonIndexEntry(JsonSerializer table, int index, Object value) {
        super(value);
        this.table = table;
        this.index = index;
    }

    private void writeIndex(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(index);
    }

    private void readIndex(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        index = in.readInt();
    }

    @Override
    public byte typeCode() {
        return 36;
    }

    @Override
    public void writeTo(Buffer out, Context table) throws SQLException {
        // Order matters: readFrom reads the pair body first and then the int, mirroring this write
        // order.
        super.writeTo(out, table);
        out.writeInt(index);
    }

    @Override
    public Node readFrom(byte[] buffer, int[] pos, Context table) throws SQLException {
        super.readFrom(buffer, pos, table);
        index = Buffer.readInt(buffer, pos);
        return this;
    }
}
