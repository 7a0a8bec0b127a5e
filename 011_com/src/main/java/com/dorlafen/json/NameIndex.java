/*
 * Pairs a value with a slot number instead of a stored name. The name is resolved on each call
 * through the owning JsonParent's nameAt. Binary form writes the base value and then the index as
 * an int, under type code 36. The parent reference is never written.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.TypeHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** Value paired with a name index within an owning JsonParent. */
public class NameIndex extends JsonValue {

    private static final long VERSION = 1L;

    /**
     * Transient and left out of the binary form, so after either kind of decoding it is null until
     * code that holds this object sets it.
     */
    private transient JsonParent names;
    private int index;

    /** Return the parent that holds the names. */
    public JsonParent getNames() {
        return names;
    }

    /** Return the name for this slot. */
    public String getName() {
        // Needs names to be set; with a null parent this throws NullPointerException.
        return names.nameAt(index);
    }

    public NameIndex(JsonParent names, int index, Object value) {
        super(value);
        this.names = names;
        this.index = index;
    }


    private void writeObject2(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(index);
    }

    private void readObject2(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        index = in.readInt();
    }

    public byte getTypeCode() {
        return (byte) 36;
    }

    public void writeBinary(BinaryWriter buf, TypeHandler ti) throws SQLException {
        super.writeBinary(buf, ti);
        buf.writeInt(index);
    }

    public BinaryReadable readBinary(byte[] data, ByteReader q, TypeHandler ti) throws SQLException {
        super.readBinary(data, q, ti);
        // Must follow super.readBinary, matching the write order of base value then index.
        index = BinaryWriter.readInt(data, q);
        return this;
    }
}
