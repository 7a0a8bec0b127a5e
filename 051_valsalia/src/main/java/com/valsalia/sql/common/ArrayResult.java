/*
 * Packs a result id, an int index array and an optional value into a length-prefixed frame, and
 * unpacks the id and value part back into an ArrayResult.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;

import java.sql.SQLException;

public class ArrayResult {

	public int id;
	public int[] indexes;
    public Object value;

    /**
     * Builds the frame from position 0: four bytes reserved for the length, two marker bytes, the
     * id, then the serialized value. A null value sends the bare int[], so readResult can tell the
     * two shapes apart by type.
     */
    public static void writeResult(ByteArrayBuilder bb, int id, int[] indexes, Object value) throws SQLException {
        bb.reset();
        bb.setSize(4);
        bb.writeByte((byte) 1);
        bb.writeByte((byte) 0);
        bb.writeInt(id);
        if (value == null) {
        	ValueSerializer.serializeValue(bb, indexes);
        } else {
        	Object[] avsp = new Object[2];
        	avsp[0] = indexes;
        	avsp[1] = value;
            ValueSerializer.serializeValue(bb, avsp);
        }
        // Patches the reserved prefix with the final size, which counts the prefix itself.
        bb.setInt(0, bb.size());
    }

    public ArrayResult(int id, int[] indexes, Object value) {
        this.id = id;
        this.indexes = indexes;
        this.value = value;
    }
    
    public static ArrayResult readResult(ByteArrayBuilder bb) throws SQLException {
        int id = bb.getInt(0);
        Object o = ValueSerializer.deserializeBytes(bb.getBuffer(), 4, bb.size()-4);        
        Object v = null;
        int[] indexes = null;
        if (o instanceof int[]) {
        	indexes = (int[])o;
        } else {
        	indexes = (int[])((Object[])o)[0];
            v = ((Object[])o)[1];
        }
        return new ArrayResult(id, indexes, v);
    }
}
