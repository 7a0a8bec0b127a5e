/*
 * Keeps JSON object members in an ObjectHashMap keyed by name, so there is no access by position:
 * get2 returns JdbcTypes.LOCK, and replace or set by index throw IndexOutOfBoundsException.
 * Changes made through append, putRaw, indexOf, getObject or clear reset the cached string. The
 * map is the whole payload for Java serialization and for the binary form under type code 32.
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
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonTable extends JsonObject implements Serializable {
	private ObjectHashMap table;
	private static final long SERIAL_VERSION = 1L;

	@Override
	public Object getContent() {
		return this.table;
	}
	@Override
	public Object get2(long i) {
		return JdbcTypes.LOCK;
	}
	@Override
	public void append(Object value) {
		// Only values that are both TypeUtil and ObjectList are stored, under their name with
		// their first element; other values change nothing but still reset the cached string.
		if (value instanceof TypeUtil && value instanceof ObjectList) {
			this.table.put(((TypeUtil)value).getName(), ((ObjectList)value).getFirst());
		}
		this.setCachedString(null);
	}
	@Override
	public void insert(int insertpos, Object value) {
		this.append(value);
	}

	@Override
	public Object replace(int index, Object element) {
		throw new IndexOutOfBoundsException(
			"Index: "+index+" for hashtable:(");
	}

	@Override
	public void set(int index, Object element) {
		throw new IndexOutOfBoundsException(
			"Index: "+index+" for hashtable:(");
	}

	@Override
	public int indexOf(Object element) {
		if (element instanceof TypeUtil) {
			this.setCachedString(null);
			// Removes the named member and returns 0 if a non-null value was removed, otherwise
			// -1.
			if (this.table.remove(((TypeUtil)element).getName()) != null) return 0;
		}
		return -1;
	}
	@Override
	public int size() {
		return this.table.getCount();
	}

	@Override
	public void clear() {
		this.table.clear();
		this.setCachedString(null);
	}

	@Override
	public Object[] getKeys() {
		return this.table.keys();
	}

	@Override
	public boolean containsKey(String key, boolean ignoreCase) {
		// ignoreCase is not passed on; case handling follows the map's own flag.
		return this.table.containsKey(key);
	}

	@Override
	public Object getValue(String key, boolean ignoreCase) {
		// Unlike containsKey, this passes ignoreCase through to the map.
		return this.table.getAndTouch(key, ignoreCase);
	}

	@Override
	public void putRaw(String key, Object value, boolean ignoreCase) {
		this.table.put(key, value);
		this.setCachedString(null);
	}

	@Override
	public Object getRaw(String key) {
		return this.table.lookup(key);
	}

	@Override
	public String valueToString(Object val) {
		// Reverse lookup from value to key; the key found is cast to String.
		return (String)this.table.findKey(val);
	}

	@Override
	public Object getObject(String key, boolean ignoreCase) {
		this.setCachedString(null);
		// Reading a member this way also removes it from the map.
		return this.table.remove(key);
	}

	@Override
	public Object clone() {
		JsonTable nob = (JsonTable)super.clone();
		nob.table = (ObjectHashMap)this.table.clone();
		return nob;
	}
	@Override
	public Object tryNext() {
		JsonTable nob = (JsonTable)super.clone();
		nob.table = (ObjectHashMap)this.table.tryNext();
		return nob;
	}
	public JsonTable(){
		// Starts with capacity 16, and the boolean is the same one the list-based constructor
		// fills from ignoreCase.
		this(new ObjectHashMap(16, true));
	}
	public JsonTable(ObjectHashMap table0){
		this.table = table0;
	}
	public JsonTable(AbstractObjectList attrs, boolean ignoreCase){
		// Sized at twice the entry count, so three entries give a capacity of 6; each entry's name
		// and first value become one map pair.
		this.table = new ObjectHashMap(attrs.size() * 2, ignoreCase);
		for (int i = 0; i < attrs.size(); i++) {
			JsonScalarNode entry = (JsonScalarNode)attrs.get(i);
			this.table.put(entry.getName(), entry.getFirst());
		}
	}
	private void writeTable(ObjectOutputStream out) throws IOException {
		out.writeObject(this.table);
	}

	private void readTable(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.table = (ObjectHashMap)in.readObject();
	}
	@Override
	public byte nextByte() {
		return 32;
	}
	@Override
	public void load(BinaryBuffer bb, CustomCodec codec) throws SQLException {
		ValueCodec.writeValue(bb, this.table, codec);
	}
	@Override
	public BinaryValue fromBytes(byte[] bytes, MutableInt i, CustomCodec codec) throws SQLException {
		this.table = (ObjectHashMap)ValueCodec.readValue(bytes, i, codec);
		return this;
	}
}
