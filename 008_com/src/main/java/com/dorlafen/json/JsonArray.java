/*
 * Wraps an AbstractObjectList as a JSON array node. Every mutator changes the list and then clears
 * the cached string. getValue and the typed getters accept negative indexes counted from the end,
 * and convert elements through ValueConverter, either throwing or falling back to a default.
 * setList installs a list and stamps it with the type code from nextByte; the list-taking
 * constructors, clone, tryNext, readList and fromBytes all go through it. execute writes the list
 * as text, load encodes it into a BinaryBuffer, and fromBytes decodes it back.
 */
package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Platform;
import com.dorlafen.global.StringBinder;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class JsonArray extends AbstractJsonNode implements Serializable, Iterable {

	private AbstractObjectList list;
	private static final long VERSION = 1L;

	@Override
	public Object getContent() {
		return this.list;
	}

	@Override
	public Object get2(long index) {
		return ((AbstractObjectList) this.getContent()).get2(index);
	}

	@Override
	public void append(Object value) {
		((AbstractObjectList) this.getContent()).append(value);
		// Clearing the cached string after each change keeps a stale cached form from being
		// reused.
		this.setCachedString(null);
	}

	public void addAll(JsonArray other) {
		((AbstractObjectList) this.getContent()).addAll((AbstractObjectList) other.getContent());
		this.setCachedString(null);
	}

	@Override
	public void clear() {
		((AbstractObjectList) this.getContent()).clear();
		this.setCachedString(null);
	}

	@Override
	public int indexOf(Object value) {
		// Besides finding the position, this removes the first element equal to value, matched as
		// in findIndex. The result is the index that element had, or -1 with the array left
		// unchanged.
		int index = this.findIndex(value);
		if (index >= 0) {
			this.removeAt(index);
		}

		return index;
	}

	/**
	 * A null list is stored as is and gets no type code.
	 */
	protected void setList(AbstractObjectList list) {
		this.list = list;
		if (list != null) {
			list.setTypeCode(this.nextByte());
		}

	}

	public Object getValue(int index) {
		// a negative index counts from the end
		if (index < 0) {
			// With five elements, -1 becomes 4 and -5 becomes 0. An index below -size stays
			// negative and is passed on unchanged.
			index += ((AbstractObjectList) this.getContent()).size();
		}

		return ((AbstractObjectList) this.getContent()).getAt(index);
	}

	@Override
	public Object replace(int index, Object value) {
		// Pads with nulls until index exists. With size 2, a call at index 4 appends nulls at
		// positions 2, 3 and 4 and then overwrites position 4. set pads the same way but returns
		// nothing.
		while (this.size() <= index) {
			this.append((Object) null);
		}

		this.setCachedString(null);
		return ((AbstractObjectList) this.getContent()).replace(index, value);
	}

	@Override
	public void set(int index, Object value) {
		while (this.size() <= index) {
			this.append((Object) null);
		}

		this.setCachedString(null);
		((AbstractObjectList) this.getContent()).set(index, value);
	}

	@Override
	public void insert(int index, Object value) {
		((AbstractObjectList) this.getContent()).insert(index, value);
		this.setCachedString(null);
	}

	public Object removeAt(int index) {
		Object removed = ((AbstractObjectList) this.getContent()).removeAndGet(index);
		this.setCachedString(null);
		return removed;
	}

	public int findIndex(Object value) {
		AbstractObjectList items = (AbstractObjectList) this.getContent();

		for (int i = 0; i < items.size(); ++i) {
			Object item = items.getAt(i);
			// The identity test lets a null value match a null element; otherwise equals is called
			// on the stored element, not on value.
			if (item == value || item != null && item.equals(value)) {
				return i;
			}
		}

		return -1;
	}

	public int indexOfMatch(String key, String value, boolean ignoreCase) {
		for (int i = 0; i < this.list.size(); ++i) {
			Object item = this.list.getAt(i);
			// Only JsonObject elements are tested. The element's string for key is null when
			// absent or not a string, number or boolean, and it is compared with value by
			// stringEquals; ignoreCase applies to both the lookup and the comparison.
			if (item instanceof JsonObject
					&& ValueConverter.stringEquals(((JsonObject) item).getStringOrDefault(key, null, ignoreCase), value, ignoreCase)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object clone() {
		// super.clone alone would share the list. Replacing it with a deep copy through setList
		// keeps the two arrays independent and stamps the type code again.
		JsonArray copy = (JsonArray) super.clone();
		copy.setList((AbstractObjectList) ValueConverter.deepCopy(this.getContent()));
		return copy;
	}

	@Override
	public Object tryNext() {
		JsonArray copy = (JsonArray) super.clone();
		copy.setList((AbstractObjectList) ValueConverter.deepCopyObject(this.getContent()));
		return copy;
	}

	public JsonArray() {
		// Stamped directly with 33, the value nextByte returns, without going through setList.
		this.list = new ObjectArrayList();
		this.list.setTypeCode((byte) 33);
	}

	public JsonArray(AbstractObjectList list) {
		this.setList(list);
	}

	public JsonArray(Object[] values) {
		this.setList(new ObjectArrayList(values));
	}

	public JsonArray(List values) {
		this.setList(new ObjectArrayList(values));
	}

	@Override
	public final void execute(StringBinder binder, CharStringBuilder builder, String name) throws SQLException {
		JsonXmlWriter.writeValue(this.nextByte(), binder, builder, this, name);
		CharStringBuilder.writeTo(binder, builder, name);
	}

	private void writeList(ObjectOutputStream stream) throws IOException {
		stream.writeObject(this.getContent());
	}

	private void readList(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.setList((AbstractObjectList) stream.readObject());
	}

	@Override
	public byte nextByte() {
		return (byte) 33;
	}

	@Override
	public void load(BinaryBuffer buffer, CustomCodec codec) throws SQLException {
		ValueCodec.writeValue(buffer, this.getContent(), codec);
	}

	@Override
	public BinaryValue fromBytes(byte[] bytes, MutableInt offset, CustomCodec codec) throws SQLException {
		this.setList((AbstractObjectList) ValueCodec.readValue(bytes, offset, codec));
		return this;
	}

	@Override
	public Iterator iterator() {
		ObjectArrayList items;
		// An ObjectArrayList is iterated directly, so the iterator walks the live list. Any other
		// list type is first copied element by element, so its iterator sees the contents as of
		// this call.
		if (this.list instanceof ObjectArrayList) {
			items = (ObjectArrayList) this.list;
		} else {
			items = new ObjectArrayList(this.list.size());

			for (int i = 0; i < this.list.size(); ++i) {
				items.append(this.list.getAt(i));
			}
		}

		return items.iterator();
	}

	public int getInt(int index) throws SQLException {
		Object value = this.getValue(index);
		// A null element throws through Platform.newFailure, and a conversion error from
		// ValueConverter propagates. getFloat, getDouble, getBoolean and getStringStrict follow
		// the same pattern.
		if (value != null) {
			return ValueConverter.toInt(value, null);
		} else {
			throw Platform.newFailure(value, "an int value");
		}
	}

	public float getFloat(int index) throws SQLException {
		Object value = this.getValue(index);
		if (value != null) {
			return ValueConverter.toFloat(value, null);
		} else {
			throw Platform.newFailure(value, "a float value");
		}
	}

	public double getDouble(int index) throws SQLException {
		Object value = this.getValue(index);
		if (value != null) {
			return ValueConverter.toDoubleWithFormats(value, null, null);
		} else {
			throw Platform.newFailure(value, "a double value");
		}
	}

	public boolean getBoolean(int index) throws SQLException {
		Object value = this.getValue(index);
		if (value != null) {
			return ValueConverter.toBoolean(value, null);
		} else {
			throw Platform.newFailure(value, "a boolean value");
		}
	}

	public int getIntOr(int index, int defaultValue) {
		Object value = this.getValue(index);
		if (value != null) {
			try {
				return ValueConverter.toInt(value, null);
			} catch (SQLException e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	public double getDoubleOr(int index, double defaultValue) {
		Object value = this.getValue(index);
		if (value != null) {
			try {
				return ValueConverter.toDoubleWithFormats(value, null, null);
			} catch (SQLException e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	public JsonArray getArray(int index) {
		Object value = this.getValue(index);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public JsonScalarNode getObject(int index) {
		Object value = this.getValue(index);
		return value instanceof JsonScalarNode ? (JsonScalarNode) value : null;
	}

	public String getString(int index) {
		Object value = this.getValue(index);
		// Only String, Number and Boolean elements are rendered; nested nodes and null give null.
		// getStringStrict instead converts any non-null value.
		if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Number) {
			return ((Number) value).toString();
		} else {
			return value instanceof Boolean ? ((Boolean) value).toString() : null;
		}
	}

	public String getStringStrict(int index) throws SQLException {
		Object value = this.getValue(index);
		if (value != null) {
			return ValueConverter.toStringValue(value, null);
		} else {
			throw Platform.newFailure(value, "a string value");
		}
	}

	@Override
	public boolean matches(Object other, boolean ignoreCase) {
		return Finder.valuesEqual(this, other, ignoreCase);
	}
}
