/*
 * JSON object node kept as an ObjectHashMap from name to value, reported with type byte 32. Named
 * list nodes added through append or insert are stored as name mapped to first element, and each
 * change clears the cached text. Index access is not supported: get2 reports no items and replace
 * and set throw, so callers reach entries by name. The binary form is the table written through
 * ValueCodec.
 */
package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonObject2 extends JsonObject implements Serializable {

	/**
	 * The hash table data.
	 * 
	 */
	private ObjectHashMap table;

	private static final long VERSION = 1L;

	@Override
	public Object getContent() {
		return table;
	}

	@Override
	public Object get2(long i) {
		return JdbcTypes.LOCK;
	}

	@Override
	public void append(Object v) {
		if (v instanceof TypeUtil && v instanceof ObjectList) {
			table.put((((TypeUtil)v).getName()),
					(((ObjectList)v).getFirst()));
			setCachedString(null);
		}
	}

	@Override
	public void insert(int i, Object v) {
		append(v);
	}

	@Override
	public Object replace(int i, Object v) {
		throw new IndexOutOfBoundsException("Index: " +
			i + " for hashtable:(");
	}

	@Override
	public void set(int i, Object v) {
		throw new IndexOutOfBoundsException("Index: " +
			i + " for hashtable:(");
	}


	@Override
	public int indexOf(Object o2) {
		if (o2 instanceof TypeUtil) {
			setCachedString(null);
			if (table.remove((((TypeUtil)o2).getName())) != null)
				return 0;
		}
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof JsonObject2)
			o = ((JsonObject2)o).table;
		if (o == table) {
			return true;
		} else if (table != null) {
			return table.equals(o);
		}
		return false;
	}

	@Override
	public int size() {
		return table.getCount();
	}

	@Override
	public void clear() {
		table.clear();
		setCachedString(null);
	}

	@Override
	public Object[] getKeys() {
		return table.keys();
	}

	@Override
	public boolean containsKey(String k1, boolean caseSensitive) {
		return table.containsKey(k1);
	}

	@Override
	public Object getValue(String name, boolean flag) {
		return table.getAndTouch(name, flag);
	}

	@Override
	public void putRaw(String name, Object o1, boolean caseSensitive) throws SQLException {
		if (getDelegate() != null && (getDelegate().isAvailable()) && (getDelegate().indexOfName(name) < 0))
			throw SqlErrors.create((("JSONB doesn't accept " + name)),
			213249);
		table.put(name, o1);
		setCachedString(null);
	}

	public Object getRawValue(String k1) {
		return table.lookup(k1);
	}

	@Override
	public String valueToString(Object o1) {
		return (String)table.findKey(o1);
	}

	@Override
	public Object getObject(String name, boolean isIndex) {
		return table.remove(name);
	}

	@Override
	public Object clone() {
		// super.clone leaves both objects sharing one table, so the copy is given the table's
		// clone.
		JsonObject2 h = (JsonObject2) super.clone();
		h.table = (ObjectHashMap)table.clone();
		return h;
	}

	@Override
	public Object tryNext() {
		JsonObject2 h = (JsonObject2) super.clone();
		h.table = (ObjectHashMap)table.tryNext();
		return h;
	}

	public JsonObject2() {
		this(new ObjectHashMap(16, true));
	}

	public JsonObject2(ObjectHashMap h2) {
		table = h2;
	}
	
	/**
	 * Each list item must be a JsonScalarNode. Capacity is twice the list size, and a later item
	 * with a repeated name overwrites an earlier one.
	 */
	public JsonObject2(AbstractObjectList l, boolean ignoreCase) {
		table = new ObjectHashMap(l.size()*2, ignoreCase);
		for (int i = 0; i < (l.size()); i++) {
			JsonScalarNode node = (JsonScalarNode) l.get(i);
			table.put((node.getName()), (node.getContent()));
		}
	}

	private void writeTable(ObjectOutputStream s) throws IOException {
		s.writeObject(table);
	}

	private void readTable(ObjectInputStream s) throws IOException,
		ClassNotFoundException {
		table = (ObjectHashMap)s.readObject();
	}

	@Override
	public byte nextByte() {
		return 32;
	}

	@Override
	public void load(BinaryBuffer h, CustomCodec mediaCodec)
			throws SQLException {
		ValueCodec.writeValue(h, table, mediaCodec);
	}

	@Override
	public BinaryValue fromBytes(byte[] b8, MutableInt mb,
			CustomCodec base64Codec) throws SQLException {
		table = (ObjectHashMap) ValueCodec.readValue(b8, mb, base64Codec);
		return this;
	}

}
