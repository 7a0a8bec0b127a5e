/*
 * JSON object node backed by an ObjectHashtable that maps keys to values. Reads go straight to the
 * table. putValue first checks a strict owner's member list, then stores the value and fires
 * notifyChanged(null). Equality compares the tables, and binary and serialized forms hold only the
 * table.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonObject extends JsonNode implements Serializable {
	private ObjectHashtable map;
	/**
	 * Compares the underlying tables, so an object also equals a bare ObjectHashtable that is
	 * equal to its map.
	 */
	public boolean equals(Object other) {
		if (other instanceof JsonObject) {
			other = ((JsonObject) other).map;
		}
		if (other == map) {
			return true;
		} else if (map != null) {
			return map.equals(other);
		} else {
			return false;
		}
	}
	public ObjectHashtable getMap() {
		return this.map;
	}
	public int size() {
		return map.size();
	}
	public Object[] keys() {
		return map.keys();
	}
	public boolean containsKey(String key, boolean caseSensitive) {
		return  map.containsKey(key);
	}
	public Object getValue(String key, boolean caseSensitive) {
		return getRaw(key);
	}
	public void putValue(String key, Object value, boolean caseSensitive) throws SQLException {
		// an owner with a fixed member list rejects unknown keys
		if (owner != null && owner.isStrict()) {
			if (owner.indexOfName(key) < 0) {
				throw ErrorFactory.create("JSONB doesn't accept " + key,
									213249);
			}
		}
		map.put(key, value);
		notifyChanged(null);
	}
	public Object getRaw(String key) {
		return map.get(key);
	}
	public String keyOf(Object value) {
		return (String) map.getKey(value);
	}
	public Object lookupValue(String key, boolean caseSensitive) {
		return map.get(key);
	}

	/**
	 * clone gives the copy map.clone(), while deepCopy uses map.copy().
	 */
	public Object clone() {
		JsonObject result = (JsonObject) super.clone();
		result.map = (ObjectHashtable) map.clone();
		return result;
	}

	public Object deepCopy() {
		JsonObject result = (JsonObject) super.clone();
		result.map = (ObjectHashtable) map.copy();
		return result;
	}
	private static final long VERSION = 1L;
	/**
	 * The default table starts with capacity 16 and the flag true.
	 */
	public JsonObject() {
		this(new ObjectHashtable(16, true));
	}

	public JsonObject(ObjectHashtable map) {
		this.map = map;
	}

	/**
	 * Sizes the table at twice the pair count; every element must be a JsonEntry, or the cast
	 * throws ClassCastException.
	 */
	public JsonObject(ObjectArrayList pairs, boolean matchCaseAll) {
		map = new ObjectHashtable(pairs.size() * 2, matchCaseAll);
		for (int i = 0; i < pairs.size(); i++) {
			JsonEntry pair = (JsonEntry) pairs.get(i);
			map.put(pair.getKey(), pair.getValue());
		}
	}

	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(map);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		map = (ObjectHashtable) in.readObject();
	}

	public byte getTypeCode() {
		return 32;
	}

	public void writeTo(ByteBuffer buf, ObjectCodec cnt) throws SQLException {
		buf.writeObject(map, cnt);
	}

	public BinaryValue readFrom(byte[] buf, int[] pointer, ObjectCodec cnt) throws SQLException {
		map = (ObjectHashtable) ByteBuffer.readObject(buf, pointer, cnt);
		return this;
	}
}
