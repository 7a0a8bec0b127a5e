/*
 * Holds a JSON object member whose name is kept as an integer index into a SymbolTable rather than
 * as text, and getKey looks the name up through that table on each call. writeTo writes the
 * inherited entry fields and then the index, and readFrom reads them back in the same order.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class IndexValue extends JsonEntry {
	/**
	 * writeTo does not write this field. SymbolTable.readValue passes itself in when it builds the
	 * empty value that readFrom then fills.
	 */
	private transient SymbolTable table;
    private int index;
    private static final long SERIAL_VERSION = 1L;
    public SymbolTable getTable() {
		return table;
	}
    public String getKey() {
        return table.getName(index);
    }

    public IndexValue(SymbolTable parent, int index, Object value) {
        super(value);
        this.table = parent;
        this.index = index;
    }
    private void writeFields(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(index);
    }
    private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.index = in.readInt();
    }
    public byte getTypeCode() {
        return 36;
    }
    public void writeTo(ByteBuffer buf,ObjectCodec table) throws SQLException{
    	super.writeTo(buf, table);
        buf.writeInt(index);
    }
    public BinaryValue readFrom(byte[] b,int[] iref,ObjectCodec table) throws SQLException{
    	super.readFrom(b,iref,table);
        this.index=ByteBuffer.readInt(b, iref);
    	return this;
    }
}
