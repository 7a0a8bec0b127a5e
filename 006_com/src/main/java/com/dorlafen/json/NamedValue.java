/*
 * Holds a JSON object member whose name is kept as a plain string, for entries that carry no
 * SymbolTable index. writeTo appends the key after the inherited entry fields and encodes it
 * through the same codec, and readFrom restores the fields in that order.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class NamedValue extends JsonEntry {
    private String key;
    private static final long SERIAL_VERSION = 1L;
    public String getKey() {
        return key;
    }
    public NamedValue(String key, Object value) {
        super(value);
        this.key = key;
    }
    private void writeFields(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(key);
    }
    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.key = (String) in.readObject();
    }
    public byte getTypeCode() {
        // SymbolTable.writeValue checks for this code so it can swap the entry for an IndexValue
        // when its registry knows the key.
        return 35;
    }
    public void writeTo(ByteBuffer buf,ObjectCodec table) throws SQLException{
    	super.writeTo(buf, table);
        buf.writeObject(key,table);
    }
    public BinaryValue readFrom(byte[] b,int[] iref,ObjectCodec table) throws SQLException{
    	super.readFrom(b,iref,table);
        this.key=(String) ByteBuffer.readObject(b, iref,table);
    	return this;
    }
}
