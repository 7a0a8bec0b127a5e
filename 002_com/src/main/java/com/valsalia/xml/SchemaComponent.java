/*
 * Serves as the base for schema declaration components. The constructor turns a node code into the
 * element name through SchemaNames.getNodeName, and stores that code and the owning Context.
 * setStringValue, setIntValue and addChild do nothing here, so subclasses override the ones they
 * support. normalizeValue returns its input unchanged. Serialization writes valid, code and owner
 * after the default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaComponent extends Element
{
	protected transient Context owner;

	/**
	 * Subclasses switch on a child's code in addChild to decide whether that child is accepted.
	 */
	protected transient int code;

	/**
	 * Starts as true, and nothing in this class changes it.
	 */
	protected transient boolean valid = true;

	protected void setStringValue(int attrCode, String value)
			throws XmlException
	{
	}

	protected void setIntValue(int attrCode, int value) throws XmlException
	{
	}

	protected void addChild(SchemaComponent sc) throws XmlException
	{
	}

	public String normalizeValue(String value) throws XmlException
	{
		return value;
	}

	SchemaComponent(Context owner, int code) throws XmlException
	{
		super(SchemaNames.getNodeName(code));
		this.owner = owner;
		this.code = code;
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException
	{
		oos.writeBoolean(this.valid);
		oos.writeInt(this.code);
		oos.writeObject(this.owner);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		// Must read the values in the same order writeState writes them: valid, code, owner.
		this.valid = ois.readBoolean();
		this.code = ois.readInt();
		this.owner = (Context) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		readState(ois);
	}
}
