package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectList;

/**
 * A particle in the schema, e.g. element, group, etc.
 */
class SchemaParticle extends SchemaNode
{
	/**
	 * These fields are transient and are written and read by writeState and readState. Those two
	 * methods must handle them in the same order.
	 */
	protected transient String name;
	/**
	 * A value of -1 stands for "unbounded". Both bounds default to 1 when the attribute is absent.
	 */
	protected transient int maxOccurs = 1;
	protected transient int minOccurs = 1;
	protected transient Object defaultValue;
	protected transient ObjectList enumerations;
	protected transient ObjectList patterns;
	protected transient int compositor;
	protected DeclGroup content;
	
	protected SchemaParticle(SchemaAttribute parent) throws XmlException
	{
		super(parent, 13);
	}
	
	/**
	 * Only indexes 2, 18, 19 and 20 are handled. Any other index is ignored without an error.
	 */
	protected void setStringAttribute(int index, String value) throws XmlException
	{
		switch (index) 
		{
		case 2:
			name = value;
			break;
			
		case 18:
			// Text can never produce a negative maxOccurs, so -1 always comes from "unbounded".
			if (value.equals("unbounded")) 
				maxOccurs = -1;
			else
				maxOccurs = ParseUtil.parseNonNegativeInt(value);
			break;
			
		case 19:
			// A negative or non-numeric value throws an XmlException.
			minOccurs = ParseUtil.parseNonNegativeInt(value);
			break;
			
		case 20:
			defaultValue = value;
			break;
		} 
	}

	protected void setIntAttribute(int index, int value) throws XmlException
	{
		switch (index) 
		{
		case 23:
			compositor = value;
			break;
		} 
	}
	
	/**
	 * Only a node of kind 23 is accepted, and at most one of them. Any other kind, or a second
	 * kind 23 node, throws.
	 */
	protected void addChild(SchemaNode node) throws XmlException
	{
		switch (node.kind) {
		case 23:
			if (this.content!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow more than one "+node.asText());
			this.content = (DeclGroup)node;
			break;
			
		default:
			throw new XmlException(787202,"3",asText()+" doesn't allow sub "+node.asText());			
		}
	}	

	/**
	 * Writes the contents of a serialized element.
	 * 
	 * @param out
	 *            The serialized output stream
	 * @exception IOException
	 *                if the stream cannot be written
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException
	{
		// The field order here must match readState exactly. The ints and the name are written
		// without type tags, so a mismatch misreads every later field.
		XmlUtils.writeNullableString(out, this.name);
		out.writeInt(this.maxOccurs);
		out.writeInt(this.minOccurs);
		out.writeObject(this.defaultValue);
		out.writeObject(this.enumerations);
		out.writeObject(this.patterns);
		out.writeInt(this.compositor);
		out.writeObject(this.content);
	}

	/**
	 * Reads the contents of a serialized element and recreates it
	 * 
	 * @param in
	 *            The serialized input stream
	 * @exception IOException
	 *                if the stream cannot be read
	 * @exception ClassNotFoundException
	 *                if a class is not found while deserializing
	 */
	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		this.name = XmlUtils.readNullableString(in);
		this.maxOccurs = in.readInt();
		this.minOccurs = in.readInt();
		this.defaultValue = in.readObject();
		this.enumerations = (ObjectList) in.readObject();
		this.patterns = (ObjectList) in.readObject();
		this.compositor = in.readInt();
		this.content = (DeclGroup) in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
