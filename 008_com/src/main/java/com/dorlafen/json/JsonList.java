/*
 * Keeps JSON object members as an ordered list of named scalar nodes and searches them by name one
 * at a time rather than by hash. Writes go through putRaw, which updates a matching entry in place
 * or appends a new one, and the editing methods reset the cached string form. Key lookups go
 * through Finder, and getObject and indexOf also remove what they find. The list itself is the
 * whole payload for Java serialization and for the binary form under type code 31.
 */
package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonList extends JsonObject implements Serializable {
	/**
	 * May be null when the node is built from a null list; size then reports 0 and get2 returns
	 * JdbcTypes.LOCK.
	 */
	private AbstractObjectList items;
	private static final long SERIAL_VERSION = 1L;

	@Override
	public Object getContent() {
		return this.items;
	}
	@Override
	public Object get2(long i) {
		if (this.items == null) return JdbcTypes.LOCK;
		return ((AbstractObjectList)this.getFirst()).get2(i);
	}
	@Override
	public void append(Object value) {
		// Scalar nodes are appended as they are, even when an entry with the same name already
		// exists. A value that is both TypeUtil and ObjectList goes through putRaw under its name
		// with its first element, so it replaces a match. Any other value is ignored.
		if (value instanceof JsonScalarNode) {
			this.items.append(value);
			this.setCachedString(null);
		} else if (value instanceof TypeUtil && value instanceof ObjectList) {
			try {
				this.putRaw(((TypeUtil)value).getName(), ((ObjectList)value).getFirst(), false);
			} catch (SQLException e) {}
		}
	}
	@Override
	public void insert(int insertpos, Object value) {
		// The position is not used; placement follows append.
		this.append(value);
	}

	@Override
	public int indexOf(Object element) {
		if (element instanceof TypeUtil) {
			this.setCachedString(null);
			// getObject removes the matching entry, so a hit both deletes that entry and returns
			// 0; a miss returns -1.
			if (this.getObject(((TypeUtil)element).getName(), false) != null) return 0;
		}
		return -1;
	}

	@Override
	public boolean equals(Object obj) {
		// A JsonList argument is unwrapped so that two lists compare by their items; two null item
		// lists are equal through the identity check.
		if (obj instanceof JsonList) obj = ((JsonList)obj).items;
		if (obj == this.items) return true;
		else if (this.items != null) {
			return this.items.equals(obj);
		}
		return false;
	}

	@Override
	public int size() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public void clear() {
		this.items.clear();
		this.setCachedString(null);
	}

	public JsonScalarNode getEntry(int index) {
		return (JsonScalarNode)this.items.get(index);
	}

	@Override
	public Object replace(int index, Object element) {
		this.setCachedString(null);
		return this.items.replace(index, element);
	}

	@Override
	public void set(int index, Object element) {
		this.setCachedString(null);
		this.items.set(index, element);
	}

	// 找到匹配的条目后将其移除，并返回其值
	@Override
	public Object getObject(String key, boolean ignoreCase) {
		if (this.items != null) {
			for(int i = 0; i < this.items.size(); i++) {
				Object x = this.items.get(i);
				if (x instanceof JsonScalarNode)
				if (Finder.matchesName((JsonScalarNode)x, key, ignoreCase)) {
					this.items.removeAt(i);
					this.setCachedString(null);
					return ((JsonScalarNode)x).getFirst();
				}
			}
		}
		return null;
	}

	@Override
	public boolean containsKey(String key, boolean ignoreCase) {
		return this.getValue(key, ignoreCase) != null;
	}

	@Override
	public Object[] getKeys() {
		// Names come in list order; an empty or null list gives an empty array.
		Object[] x = new Object[this.size()];
		for (int i = 0; i < x.length; i++)
			x[i] = this.getEntry(i).getName();
		return x;
	}

	@Override
	public Object getValue(String key, boolean ignoreCase) {
		return Finder.findAttributeValue(this.items, key, ignoreCase);
	}

	public JsonScalarNode getEntryByKey(String key) {
		return this.findEntry(key, true);
	}

	public JsonScalarNode findEntry(String key, boolean ignoreCase) {
		return (JsonScalarNode)Finder.findAttributeNode(this.items, key, ignoreCase);
	}

	@Override
	public String valueToString(Object val) {
		int len0 = this.size();
		for (int i = 0; i < len0; i++) {
			JsonScalarNode scalar0 = this.getEntry(i);
			// Reverse lookup: the first entry whose value is the same object, or equal to it,
			// gives its name. For example, with entries a=1 and b=2, a val of 2 returns "b"; no
			// match returns null.
			if (val == scalar0.getFirst() || val != null && val.equals(scalar0.getFirst())) {
				return scalar0.getName();
			}
		}
		return null;
	}

	@Override
	public void putRaw(String key, Object value, boolean ignoreCase) throws SQLException {
		JsonScalarNode scalar0 = this.findEntry(key, ignoreCase);
		// A matching entry keeps its position and only takes the new value; otherwise wrap builds
		// a new entry at the end.
		if (scalar0 instanceof JsonScalarNode)
			scalar0.setValue(value);
		else
			this.items.append(wrap(key, value));
		this.setCachedString(null);
	}
	@Override
	public Object clone() {
		JsonList list0 = (JsonList)super.clone();
		list0.items = (AbstractObjectList)ValueConverter.deepCopy(this.items);
		return list0;
	}
	@Override
	public Object tryNext() {
		JsonList list0 = (JsonList)super.clone();
		list0.items = (AbstractObjectList)ValueConverter.deepCopyObject(this.items);
		return list0;
	}
	public JsonList(){
		this(new ObjectArrayList());
	}
	public JsonList(AbstractObjectList items0){
		this.items = items0;
		// A null list is allowed and left untagged; otherwise it is tagged with this node's type
		// code 31.
		if (this.items != null)
			this.items.setTypeCode(nextByte());
	}
	private void writeItems(ObjectOutputStream out) throws IOException {
		out.writeObject(this.items);
	}

	private void readItems(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.items = (AbstractObjectList)in.readObject();
	}
	@Override
	public byte nextByte() {
		return 31;
	}
	@Override
	public void load(BinaryBuffer bb, CustomCodec codec) throws SQLException {
		// Only the item list is written, and fromBytes reads it back as the node's whole state.
		ValueCodec.writeValue(bb, this.items, codec);
	}
	@Override
	public BinaryValue fromBytes(byte[] bytes, MutableInt i, CustomCodec codec) throws SQLException {
		this.items = (AbstractObjectList)ValueCodec.readValue(bytes, i, codec);
		return this;
	}
}
