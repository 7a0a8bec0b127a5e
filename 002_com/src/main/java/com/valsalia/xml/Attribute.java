/*
 * Represents one XML attribute with a qualified name, optional prefix and string value, plus a
 * declared type and default for ATTLIST use. writeTo and the byte-array constructor share a field
 * order of name, prefix, value. writeSql prints the attribute as markup, and
 * writeFields/readFields carry prefix and value through Java serialization.
 */
package com.valsalia.xml;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Named;
import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

class Attribute extends XmlElementBase implements XmlWritable, Named {

	public Attribute(XmlName name, String value) {
		super(name);
		this.value = value;
	}

	protected Attribute(String namespaceUri, String localName, String qualifiedName, String s3, String s4) {
		super(new QName(namespaceUri, localName, qualifiedName));
		prefix = s3;
		value = s4;
	}

	protected Attribute(Attribute ns) {
		super(ns);
		prefix = ns.prefix;
		value = ns.value;
		type = ns.type;
	}

	/**
	 * Reads fields in the order writeTo writes them after its leading tag byte: the QName, then
	 * prefix, then value.
	 */
	protected Attribute(byte[] buf, int offsets[]) throws SQLException {
		super(new QName(buf, offsets));
		prefix = (String) ByteBuilder.decodeObject(buf, offsets, null);
		value = (String) ByteBuilder.decodeObject(buf, offsets, null);
	}

	public void writeTo(ByteBuilder buffer) throws SQLException {
		// A fixed tag byte precedes the name, prefix and value.
		buffer.writeByte((byte) -93);
		delegate.writeTo(buffer);
		buffer.writeObject(prefix);
		buffer.writeObject(value);
	}

	public void writeSql(ChunkBuffer cbuf, TextWriter out, String inden)
			throws SQLException {
		// An attribute with a null value is left out entirely. Otherwise it prints as a leading
		// space, the qualified name, and a quoted value escaped by XmlUtil.
		if (value != null) {
			out.append(' ');
			out.append(getQualifiedName());
			out.append('=');
			out.append('"');
			XmlUtil.writeEscaped(out, value, true);
			out.append('"');
		}
	}

	private synchronized void writeFields(ObjectOutputStream out)
			throws IOException {
		XmlUtil.writeNullableString(out, prefix);
		XmlUtil.writeNullableString(out, value);
	}

	/**
	 * type is neither written nor read here; only prefix and value pass through serialization, in
	 * the same order as writeFields.
	 */
	private synchronized void readFields(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		prefix = XmlUtil.readNullableString(in);
		value = XmlUtil.readNullableString(in);
	}

	transient String value;

	transient String prefix;

	/** The declared type of an ATTLIST attribute (CDATA, ID, ...). */
	transient String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The declared default, which an ATTLIST attribute keeps in value. */
	public void setDefault(String defaultValue) {
		this.value = defaultValue;
	}

}
