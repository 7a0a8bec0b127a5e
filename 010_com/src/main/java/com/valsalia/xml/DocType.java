/*
 * Writes a document type declaration: the name, then any external identifiers, then any internal
 * subset in brackets, then the closing > and the line end. Every field is transient. Java
 * serialization therefore goes through writeObject and readObject, which add the fields after the
 * default data in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

public class DocType implements XmlWritable, Serializable
{
	private static final long SERIAL_VERSION = 1L;
	public transient String doctypeName;
	public transient String[] externalIds;
	public transient DocumentRef declarations;
	public transient ObjectArrayList internalSubset;

	@Override
	public void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException
	{
		out.append("<!DOCTYPE");
		out.append(' ');
		out.append(this.doctypeName);
		if (this.externalIds != null)
		{
			XmlUtil.appendExternalId(out, this.externalIds);
		}

		if (this.internalSubset != null)
		{
			out.append('[');
			// The subset entries are written through XmlUtil.writeValue with the same context and
			// line end, so they are formatted like other written values.
			XmlUtil.writeValue(context, out, this.internalSubset, lineEnd);
			out.append(']');
		}

		out.append('>');
		XmlUtil.writeLineEnd(context, out, lineEnd);
	}

	/**
	 * The order must match readFields: name, external ids, declarations, subset.
	 */
	private synchronized void writeFields(ObjectOutputStream out) throws IOException
	{
		XmlUtil.writeString(out, this.doctypeName);
		out.writeObject(this.externalIds);
		out.writeObject(this.declarations);
		out.writeObject(this.internalSubset);
	}

	private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.doctypeName = XmlUtil.readString(in);
		this.externalIds = (String[]) in.readObject();
		this.declarations = (DocumentRef) in.readObject();
		this.internalSubset = (ObjectArrayList) in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The default data comes first because readObject reads it with defaultReadObject before
		// calling readFields.
		out.defaultWriteObject();
		writeFields(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		readFields(in);
	}
}
