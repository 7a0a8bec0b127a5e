/*
 * Wraps an ObjectHashMap as a JSON object node keyed by strings. add, remove, clear and put call
 * setCachedText(null), so text cached by the JsonNode base is dropped after those changes. put
 * checks each key against the schema's type registry. readRow and fromBytes move the whole map
 * through ValueCodec. clone and getValue3 give the copy a map field of its own.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonObject2 extends JsonNode implements Serializable {

	private ObjectHashMap map;

	private void writeMap(ObjectOutputStream out) throws IOException {
		out.writeObject(map);
	}

	private void readMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
		map = (ObjectHashMap) in.readObject();
	}

	public Object getValue2() {
		return map;
	}

	public Object getAt(long id) {
		return SqlTypes.SENTINEL;
	}

	public void add(Object lv) {
		// Only an argument that is both a TextSource2 and an Indexable is stored, with its text as
		// key and its getValue2 as value; anything else is ignored without error.
		if ((lv instanceof TextSource2) && (lv instanceof Indexable)) {
			map.put(((TextSource2) lv).asText(), ((Indexable) lv).getValue2());
			setCachedText(null);
		}
	}

	/**
	 * n is ignored; the entry is stored exactly as add stores it.
	 */
	public void insert(int n, Object lv) {
		add(lv);
	}

	public Object replaceAt(int i, Object idx) {
		throw new IndexOutOfBoundsException("Index: " + i + " for hashtable:(");
	}

	public boolean remove(Object lv) {
		if (lv instanceof TextSource2) {
			setCachedText(null);
			return map.remove(((TextSource2) lv).asText()) != null;
		}
		return false;
	}

	public boolean equals(Object obj) {
		// Another JsonObject2 is compared through its map, so two wrappers are equal when their
		// maps are the same object or map.equals says so.
		if (obj instanceof JsonObject2)
			obj = ((JsonObject2) obj).map;
		if (obj == map)
			return true;
		if (map != null)
			return map.equals(obj);
		return false;
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
		setCachedText(null);
	}

	public Object[] values() {
		return map.keys();
	}

	public boolean containsKey(String key, boolean caseSensitive) {
		return map.containsKey(key);
	}

	public Object lookup(String key, boolean caseSensitive) {
		return map.getAndTouch(key, caseSensitive);
	}

	public void put(String key, Object value, boolean caseSensitive) throws SQLException {
		// With a schema that has a type registry, a key the registry does not know (typeIndexOf
		// below 0) is rejected with error code 213249 before anything is stored.
		if (getSchema() != null && getSchema().hasTypeRegistry() && getSchema().typeIndexOf(key) < 0) {
			throw SqlErrors.createSqlException("JSONB doesn't accept " + key, 213249);
		}
		map.put(key, value);
		setCachedText(null);
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public String keyOf(Object pipedRep) {
		return (String) map.keyOf(pipedRep);
	}

	/**
	 * Removes the key and returns the value it held; ColumnBinder uses this to drop a column.
	 */
	public Object getRaw(String key, boolean caseSensitive) {
		return map.remove(key);
	}

	public Object clone() {
		// super.clone leaves the map reference shared, so the field is replaced with the result of
		// map.clone().
		JsonObject2 c = (JsonObject2) super.clone();
		c.map = (ObjectHashMap) map.clone();
		return c;
	}

	public Object getValue3() {
		JsonObject2 c = (JsonObject2) super.clone();
		c.map = (ObjectHashMap) map.getValue3();
		return c;

	}

	private static final long SERIAL_VERSION = 1L;

	public JsonObject2() {
		this(new ObjectHashMap(16, true));
	}

	public JsonObject2(ObjectHashMap m) {
		map = m;
	}

	public JsonObject2(ValueList entries, boolean caseSensitive) {
		// The capacity is twice the entry count, e.g. 5 entries start a map of 10; an entry that
		// is not a JsonObject makes the cast throw ClassCastException.
		map = new ObjectHashMap(entries.length() * 2, caseSensitive);
		for (int i = 0; i < entries.length(); i++) {
			JsonObject jp = (JsonObject) entries.get3(i);
			map.put(jp.asText(), jp.getValue2());
		}
	}

	public byte get2() {
		return 32;
	}

	public void readRow(ByteBuilder sb, CustomTypeHandler extHandler) throws SQLException {
		ValueCodec.writeValueWith(sb, map, extHandler);
	}

	public SqlRecordSource fromBytes(byte[] ba, int[] sa, CustomTypeHandler extHandler) throws SQLException {
		// Replaces the current map with the one decoded from ba and returns this object; it is the
		// counterpart of readRow.
		map = (ObjectHashMap) ValueCodec.readBytesWith(ba, sa, extHandler);
		return this;
	}

}
