/*
 * A scalar node that stores no name of its own but looks it up by number in a StringTable, so many
 * values can share one table of names. Its binary form is the base scalar encoding followed by the
 * index as an int, and it is read back in that same order.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class IndexedValue extends JsonScalarNode{
	/**
	 * Marked transient, so Java serialization does not write it; only the index is kept.
	 */
	private transient StringTable container;
	private int index;
	private static final long SERIAL_VERSION = 1L;

	public StringTable getContainer() {
		return container;
	}
	// 键名不直接保存，而是按序号从容器中取得
	@Override
	public String getName(){
		return this.container.getTypeName(this.index);
	}
	public IndexedValue(StringTable container, int i, Object value){
		super(value);
		this.container = container;
		this.index = i;
	}
	private void writeIndex(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(this.index);
	}

	private void readIndex(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		this.index = in.readInt();
	}
	@Override
	public byte nextByte() {
		return 36;
	}
	@Override
	public void load(BinaryBuffer bb, CustomCodec codec) throws SQLException {
		// The base scalar bytes go first, and fromBytes relies on this order to find the index
		// after them.
		super.load(bb,codec);
		bb.writeInt(this.index);
	}
	@Override
	public BinaryValue fromBytes(byte[] bytes, MutableInt i, CustomCodec codec) throws SQLException {
		super.fromBytes(bytes,i,codec);
		this.index = BinaryBuffer.decodeInt(bytes,i);
		return this;
	}

}
