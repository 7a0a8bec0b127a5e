/*
 * Keeps the attributes of one element in two views. An array holds them in insertion order for
 * indexed access, and a map links each attribute name to an AttributeEntry that records its array
 * index. addAttribute updates both views and rejects a second attribute with the same name. Binary
 * encoding (writeTo and the byte-array constructor) and the object-stream methods all move the
 * array, then the map, then the count, and read them back in that order.
 */
package com.valsalia.xml;

import com.dorlafen.global.BinaryCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class ElementAttributes extends QualifiedName {
	/**
	 * Slots at and past attributeCount are unused.
	 */
	public transient AttDef[] attributes;
	transient Map attributeMap;
	transient int attributeCount = 0;

	public byte typeCode() {
		return -91;
	}

	/**
	 * Starts with room for four attributes; the array doubles when it is full.
	 */
	public ElementAttributes(QualifiedName name) throws SQLException {
		super(name);
		this.attributes = new AttDef[4];
		this.attributeMap = new HashMap();
		this.attributeCount = 0;
	}

	protected ElementAttributes(byte[] data, com.dorlafen.global.ReadPosition cursor) throws SQLException {
		super(data, cursor);
		this.attributes = (AttDef[])BinaryCodec.read(data, cursor, ValueParser.getInstance());
		this.attributeMap = (Map)BinaryCodec.read(data, cursor, ValueParser.getInstance());
		this.attributeCount = com.dorlafen.global.ByteBuilder.readInt(data, cursor);
	}

	public final AttDef[] getAttributes() {
		return this.attributes;
	}

	public final int getAttributeCount() {
		return this.attributeCount;
	}

	public final AttributeEntry getAttribute(String name) {
		return (AttributeEntry)this.attributeMap.get(name);
	}

	/**
	 * The index is not checked against attributeCount: an index between the count and the array
	 * length returns an unused slot, and one past the array length throws.
	 */
	public final AttDef getAttributeAt(int index) {
		return this.attributes[index];
	}

	/**
	 * The entry's index is the current count, so the first attribute gets 0. A duplicate name,
	 * detected through the previous value that put returns, raises err:XQDY0025 and leaves the
	 * array and count untouched. Growth example: with four attributes in a length-4 array, the
	 * fifth add copies them into a new length-8 array before storing at index 4.
	 */
	public final void addAttribute(AttDef attribute) throws SQLException {
		AttributeEntry entry = new AttributeEntry(this.attributeCount, attribute);
		Object previous = this.attributeMap.put(attribute.getName(), entry);
		if (previous != null) {
			// keep the earlier definition before reporting the duplicate
			this.attributeMap.put(attribute.getName(), previous);
			throw com.dorlafen.global.Errors.create("err:XQDY0025 attribute '" + attribute.getName() + "' is already defined for element '" + this.getQualifiedName() + "'.", 787202);
		} else {
			if (this.attributeCount >= this.attributes.length) {
				AttDef[] grown = new AttDef[this.attributeCount * 2];
				System.arraycopy(this.attributes, 0, grown, 0, this.attributeCount);
				this.attributes = grown;
			}

			this.attributes[this.attributeCount++] = attribute;
		}
	}

	public void writeTo(com.dorlafen.global.ByteBuilder out) throws SQLException {
		super.writeTo(out);
		BinaryCodec.write(out, this.attributes);
		BinaryCodec.write(out, this.attributeMap);
		out.writeInt(this.attributeCount);
	}

	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeObject(this.attributes);
		stream.writeObject(this.attributeMap);
		stream.writeInt(this.attributeCount);
	}

	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		this.attributes = (AttDef[])stream.readObject();
		this.attributeMap = (Map)stream.readObject();
		this.attributeCount = stream.readInt();
	}
}
