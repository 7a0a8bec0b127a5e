/*
 * A scalar node that stores its own key string and caches that key's hash, which is the node's
 * whole hash code. Its binary form is the base scalar encoding followed by the key, and it is read
 * back in that order.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class KeyedValue extends JsonScalarNode {
	private String key;
	/**
	 * -1 means the hash has not been computed yet; any negative value triggers a fresh
	 * computation.
	 */
	private transient int cachedHash = -1;
	private static final long SERIAL_VERSION = 1L;

	@Override
	public String getName() {
		return this.key;
	}

	@Override
	public final int hashCode() {
		if (this.cachedHash < 0)
			this.cachedHash = this.getName().hashCode();
		return this.cachedHash;
	}
	public void setKey(String key0) {
		this.key = key0;
		// The cached hash must be dropped whenever the key changes.
		this.cachedHash = -1;
	}

	public KeyedValue(String key0, Object value) {
		super(value);
		this.key = key0;
	}
	private void writeKey(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(this.key);
	}

	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		in.defaultReadObject();
		// Transient fields come back as 0 rather than the initializer's -1, so without this reset
		// hashCode would return 0 for every key.
		this.cachedHash = -1;
	}

	private void readKey(ObjectInputStream in) throws IOException,ClassNotFoundException {
		in.defaultReadObject();
		this.key = (String) in.readObject();
	}
	@Override
	public byte nextByte() {
		return 35;
	}
	@Override
	public void load(BinaryBuffer bb, CustomCodec codec) throws SQLException {
		super.load(bb,codec);
		ValueCodec.writeValue(bb, this.key, codec);
	}
	@Override
	public BinaryValue fromBytes(byte[] bytes, MutableInt i, CustomCodec codec) throws SQLException {
		super.fromBytes(bytes,i,codec);
		this.key = (String) ValueCodec.readValue(bytes, i, codec);
		return this;
	}

}
