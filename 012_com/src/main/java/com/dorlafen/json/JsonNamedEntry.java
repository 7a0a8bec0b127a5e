/*
 * Holds a JSON member whose name is kept as a String, the form newEntry uses without an owner,
 * createEntry uses when no name table is set, and JsonSerializer.write keeps when the table lacks
 * the name. Its binary form is the JsonPair body followed by the key object, tagged 35, and
 * readFrom reads them back in that order into the instance JsonSerializer.read creates with a null
 * key and value.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class JsonNamedEntry extends JsonPair {
    private String key;
    private static final long VERSION = 1L;

    @Override
    public String getName() {
        return key;
    }

    public JsonNamedEntry(String key, Object value) {
        super(value);
        this.key = key;
    }

    private void writeKey(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(key);
    }

    private void readKey(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        key = (String) in.readObject();
    }

    @Override
    public byte typeCode() {
        return 35;
    }

    @Override
    public void writeTo(Buffer out, Context table) throws SQLException {
        super.writeTo(out, table);
        // The key is written after the pair body and through the context, so readFrom must read in
        // that same order.
        out.writeObject(key, table);
    }

    @Override
    public Node readFrom(byte[] buffer, int[] pos, Context table) throws SQLException {
        super.readFrom(buffer, pos, table);
        key = (String) Buffer.readObject(buffer, pos, table);
        return this;
    }
}
