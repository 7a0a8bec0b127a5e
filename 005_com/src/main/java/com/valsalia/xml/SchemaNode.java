/*
 * Base for the schema nodes. It stores the owning SchemaAttribute and a kind code, and passes the
 * element name for that kind to XmlElement. setStringAttribute, setIntAttribute and addChild do
 * nothing here and are overridden by subclasses, and normalizeString returns its input unchanged.
 * The transient fields are written and read by hand.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaNode extends XmlElement {
	protected transient SchemaAttribute owner;
	protected transient int kind;
	/**
	 * Starts true and is serialized along with kind and owner.
	 */
	protected transient boolean active2 = true;
	
	SchemaNode(SchemaAttribute owner, int kind) throws XmlException {
		super(SchemaConstants.elementName(kind));
		this.owner = owner;
		this.kind = kind;
	}
	
	protected void setStringAttribute(int key, String value) throws XmlException {
	}
	
	protected void setIntAttribute(int key, int value) throws XmlException {
	}
	
	protected void addChild(SchemaNode child) throws XmlException {
	}
	
	public String normalizeString(String value) throws XmlException {
		return value;
	}
	
	/**
	 * The order active2, kind, owner must match readFields. Subclass data follows these fields in
	 * the stream.
	 */
	private synchronized void writeFields(ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(this.active2);
		stream.writeInt(this.kind);
		stream.writeObject(this.owner);
	}
	
	private synchronized void readFields(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.active2 = stream.readBoolean();
		this.kind = stream.readInt();
		this.owner = ((SchemaAttribute) stream.readObject());
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields(stream);
	}
}
