/*
 * Node holding a value together with a type byte, default 34, that chooses how execute renders the
 * value, while nextByte reports 34 whatever the type. setType wraps the value in a list when the
 * type is 31, 32 or 33. The mutators grow a single value into a list and clear the cached text.
 * matches compares only the content, and the binary form is the value written through ValueCodec.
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
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringBinder;
import com.dorlafen.global.TypeUtil;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonTypedNode extends AbstractJsonNode implements Serializable {

	/**
	 * Read by execute and by the list wrapping in setType and insert; nextByte ignores it.
	 */
	private byte type = 34;

	protected Object value;

	private static final long VERSION = 1L;

	@Override
	public byte nextByte() {
		return 34;
	}
	/**
	 * Value "a" followed by setType(31) gives a one-item list [a] tagged 31. A list value is
	 * retagged in place, a null value stays null, and other types only change the field.
	 */
	public void setType(byte type) {
		this.type = type;
		switch (type) {
		case 31:
		case 32:
		case 33:
			if (value!= null) {
				if (!(value instanceof AbstractObjectList)) {
					AbstractObjectList l = new ObjectArrayList();
					l.append(value);
					value = l;
				}
				((AbstractObjectList) value).setTypeCode(type);
			}
			break;
		}
	}

	/**
	 * Returns the name of a named value, and an empty string for anything else.
	 */
	public String getStringValue() {
		if (value instanceof TypeUtil)
			return ((TypeUtil) value).getName();
		return "";
	}
	@Override
	public Object getContent() {
		return value;
	}

	@Override
	public Object get2(long i) {
		return Finder.getItemAt(value, i);
	}
	@Override
	public void append(Object v) {
		if (value == null)
			value = v;
		else {
			AbstractObjectList list;
			if (value instanceof AbstractObjectList) {
				list = ((AbstractObjectList) value);
			} else {
				list = new ObjectArrayList();
				list.append(value);
				list.setTypeCode((byte) 33);
				value = list;
			}
			list.append(v);
		}
		setCachedString(null);
	}

	@Override
	public void insert(int i, Object v) {
		if (value == null)
			value = v;
		else {
			AbstractObjectList l;
			if (value instanceof AbstractObjectList) {
				l = ((AbstractObjectList) value);
			} else {
				// Unlike append, insert tags the new list with the current type.
				l = new ObjectArrayList();
				l.append(value);
				l.setTypeCode(type);
				value = l;
			}
			l.insert(i, v);
		}
		setCachedString(null);
	}
	@Override
	public Object replace(int i, Object v) {
		setCachedString(null);
		if (value instanceof AbstractObjectList) {
			return ((AbstractObjectList) value).replace(i, v);
		} else if (i != 0)
			throw new IndexOutOfBoundsException("Index: " +
				i + ", " +
				"Size: " +
				Finder.sizeOf(value));
		Object old = value;
		value = v;
		return old;
	}
	@Override
	public void set(int i, Object v) {
		setCachedString(null);
		if (value instanceof AbstractObjectList) {
			(((AbstractObjectList) value)).replace(i, v);
		} else if (i == 0) {
			value = v;
		} else {
			throw new IndexOutOfBoundsException("Index: " +
				i + ", " +
				"Size: " +
				Finder.sizeOf(value));
		}
	}
	@Override
	public int indexOf(Object o2) {
		if (value == o2) {
			value = null;
			setCachedString(null);
			return 0;
		} else if (value instanceof AbstractObjectList) {
			AbstractObjectList l = ((AbstractObjectList) value);
			int index = l.indexOf(o2);
			if (index >= 0) {
				l.removeAt(index);
				if (l.size() == 0)
					value = null;
				setCachedString(null);
				return index;
			}
		}
		return -1;
	}

	@Override
	public void clear() {
		if (value != null && value instanceof ObjectList) {
			((ObjectList) value).clear();
			setCachedString(null);
		}
	}

	public final void setRawValue(Object o) {
		value = o;
		setCachedString(null);
	}

	@Override
	public Object clone() {
		JsonTypedNode node = (JsonTypedNode) super.clone();
		node.value = ValueConverter.deepCopy(value);
		return node;
	}

	@Override
	public Object tryNext() {
		JsonTypedNode node = (JsonTypedNode) super.clone();
		node.value = ValueConverter.deepCopyObject(value);
		return node;
	}

	/**
	 * The bytes are decoded as ISO-8859-1 text before being used as the value.
	 */
	public JsonTypedNode(byte[] b8) throws SQLException {
		this(ValueConverter.toStringValue(b8, "ISO-8859-1"));
	}

	/**
	 * The value of another JsonTypedNode is taken directly, so both nodes hold the same object; a
	 * StringBuffer is turned into its String.
	 */
	public JsonTypedNode(Object v) {
		if (v instanceof JsonTypedNode)
			v = ((JsonTypedNode)v).value;
		if (v instanceof StringBuffer)
			v = v.toString();
		value = v;
	}

	@Override
	public final void execute(StringBinder sb, CharStringBuilder bff,
			String childXmlPathName) throws SQLException {
		// Uses the type field rather than nextByte, so setType changes the output.
		JsonXmlWriter.writeValue(type, sb, bff, value,
				childXmlPathName);
		CharStringBuilder.writeTo(sb, bff, childXmlPathName);
	}
	private void writeState(ObjectOutputStream s) throws IOException {
		s.writeObject(value);
	}

	private void readState(ObjectInputStream s) throws IOException,
		ClassNotFoundException {
		value = s.readObject();
	}

	@Override
	public void load(BinaryBuffer h, CustomCodec mediaCodec)
			throws SQLException {
		ValueCodec.writeValue(h, value,
				mediaCodec);
	}

	@Override
	public BinaryValue fromBytes(byte[] data,
			MutableInt mb, CustomCodec base64Codec) throws SQLException {
		value = ValueCodec.readValue(data, mb, base64Codec);
		return this;
	}

	@Override
	public boolean matches(Object o, boolean caseSensitive) {
		return Finder.valuesEqual(getContent(), o, caseSensitive);
	}
}
