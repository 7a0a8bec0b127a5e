/*
 * Schema node of kind 32 with an id (key 2), a name (key 44) and at most one DeclGroup child of
 * kind 23. It uses the same attribute, child and hand-written serialization pattern as the other
 * schema nodes.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NamedNode extends SchemaNode {
	protected transient String id;
	protected transient String name;
	protected transient DeclGroup annotation;
	
	protected NamedNode(SchemaAttribute owner) throws XmlException {
		super(owner, 32);
	}
	
	/**
	 * Keys other than 2 and 44 are ignored, and a repeated key replaces the previous value.
	 */
	protected void setStringAttribute(int key, String value) throws XmlException {
		switch (key) {
			case 2:
				this.id = value;
				break;
			case 44:
				this.name = value;
		}
	}
	
	/**
	 * A second kind 23 child throws with code "1", and any other kind throws with code "3".
	 */
	protected void addChild(SchemaNode child) throws XmlException {
		switch (child.kind) {
			case 23:
				if (this.annotation != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
				}
				this.annotation = ((DeclGroup) child);
				break;
			default:
				throw new XmlException(787202, "3", asText() + " doesn't allow sub " + child.asText());
		}
	}
	
	/**
	 * The order id, name, annotation must mirror readFields5.
	 */
	private synchronized void writeFields5(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.id);
		XmlUtils.writeNullableString(stream, this.name);
		stream.writeObject(this.annotation);
	}
	
	private synchronized void readFields5(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.id = XmlUtils.readNullableString(stream);
		this.name = XmlUtils.readNullableString(stream);
		this.annotation = ((DeclGroup) stream.readObject());
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields5(stream);
	}

	/**
	 * SchemaNode's readObject has already run, so only this class's three fields remain in the
	 * stream here.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields5(stream);
	}
}
