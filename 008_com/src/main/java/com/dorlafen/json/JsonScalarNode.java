/*
 * Abstract named node holding one value, which becomes an ObjectArrayList with type code 33 once a
 * second item arrives; it reports type byte 35. Mutators keep index semantics over that single
 * value or list and clear the cached text. Matching against a String compares the node's name,
 * while other arguments go to Finder.valuesEqual. Copies deep-copy the value.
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

public abstract class JsonScalarNode extends AbstractJsonNode implements TypeUtil,
  Serializable {
	private Object value;

	@Override
	public byte nextByte() {
		return 35;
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
			AbstractObjectList l;
			if (value instanceof AbstractObjectList) {
				l = (AbstractObjectList)value;
			} else {
				l = new ObjectArrayList();
				l.append(value);
				l.setTypeCode((byte) 33);
				value = l;
			}
			l.append(v);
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
				l = (AbstractObjectList)value;
			} else {
				l = new ObjectArrayList();
				l.append(value);
				l.setTypeCode((byte) 33);
				value = l;
			}
			l.insert(i, v);
		}
		setCachedString(null);
	}

	@Override
	public void clear() {
		if (value != null) {
			if (value instanceof ObjectList) {
				((ObjectList) value).clear();
				setCachedString(null);
			} else {
				value = null;
				setCachedString(null);
			}
		}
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
	public final void execute(StringBinder sb, CharStringBuilder bff,
			String childXmlPathName) throws SQLException {
		JsonXmlWriter.writeValue(nextByte(), sb, bff, this, childXmlPathName);
		CharStringBuilder.writeTo(sb, bff, childXmlPathName);
	}

	public void setValue(Object o) {
		value = o;
		setCachedString(null);
	}
	@Override
	public boolean matches(Object o, boolean caseSensitive) {
		if (o instanceof String)
			return Finder.namesEqual(getName(), (String)o, caseSensitive);		
		return Finder.valuesEqual(this, o, caseSensitive);
	}

	@Override
	public Object clone() {
		JsonScalarNode node = (JsonScalarNode) super.clone();
		node.value = ValueConverter.deepCopy(value);
		return node;
	}

	/**
	 * Same as clone, but copies the value with ValueConverter.deepCopyObject.
	 */
	@Override
	public Object tryNext() {
		JsonScalarNode node = (JsonScalarNode) super.clone();
		node.value = ValueConverter.deepCopyObject(value);
		return node;
	}

	protected JsonScalarNode(Object value2) {
		value = value2;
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
		ValueCodec.writeValue(h, value,mediaCodec);
	}

	@Override
	public BinaryValue fromBytes(byte[] b8, MutableInt mb,
			CustomCodec base64Codec) throws SQLException {
		value = ValueCodec.readValue(b8, mb, base64Codec);
		return this;
	}
}
