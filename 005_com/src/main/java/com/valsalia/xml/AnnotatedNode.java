/*
 * Schema node built with kind 18 that records the id, targetNamespace and schemaLocation string
 * attributes and at most one DeclGroup child. Attributes arrive through setStringAttribute and
 * children through addChild, both overriding SchemaNode's no-op hooks. Every field is transient
 * and is carried instead by the writeObject/readObject pair, which uses one fixed field order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AnnotatedNode extends SchemaNode {
	protected transient String id;
	protected transient String targetNamespace;
	protected transient String schemaLocation;
	transient DeclGroup annotation;
	
	protected AnnotatedNode(SchemaAttribute owner) throws XmlException {
		super(owner, 18);
	}
	
	/**
	 * Keys other than 2, 25 and 26 are ignored without error, and a repeated key overwrites the
	 * earlier value.
	 */
	protected void setStringAttribute(int key, String value) throws XmlException {
		switch (key) {
			case 2:
				this.id = value;
				break;
			case 25:
				this.targetNamespace = value;
				break;
			case 26:
				this.schemaLocation = value;
		}
	}
	
	/**
	 * Only kind 23 is accepted; a second kind 23 child throws with code "1", and any other kind
	 * throws with code "3".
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
	 * The write order (id, targetNamespace, schemaLocation, annotation) must match readFields4
	 * exactly, or fields are read into the wrong slots.
	 */
	private synchronized void writeFields4(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.id);
		XmlUtils.writeNullableString(stream, this.targetNamespace);
		XmlUtils.writeNullableString(stream, this.schemaLocation);
		stream.writeObject(this.annotation);
	}
	
	private synchronized void readFields4(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.id = XmlUtils.readNullableString(stream);
		this.targetNamespace = XmlUtils.readNullableString(stream);
		this.schemaLocation = XmlUtils.readNullableString(stream);
		this.annotation = ((DeclGroup) stream.readObject());
	}

	/**
	 * Java serialization runs SchemaNode's writeObject before this one, so these fields follow the
	 * superclass fields in the stream.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields4(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields4(stream);
	}
}
