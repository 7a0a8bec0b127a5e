/*
 * Schema node of kind 10 holding a name, occurrence bounds and children. Occurrence attributes are
 * checked as they are set: minOccurs must equal 1 and maxOccurs may be 0 or 1, and both default to
 * 1. A kind 23 child fills a single slot, while kinds 2 and 13 are collected into a list. State is
 * serialized by hand after SchemaNode's fields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementNode extends SchemaNode {
	protected transient String name;
	/**
	 * These defaults of 1 stand when the attribute is never set.
	 */
	protected transient int minOccurs = 1;
	protected transient int maxOccurs = 1;
	protected transient DeclGroup child;
	protected transient ObjectList children;
	
	protected ElementNode(SchemaAttribute owner) throws XmlException {
		super(owner, 10);
	}
	
	protected void setStringAttribute(int key, String value) throws XmlException {
		switch (key) {
			case 2:
				this.name = value;
				break;
			// For example, "0" parses to 0, which is not 1, so an "err:FOAR0002" exception is
			// raised that names the attribute through SchemaConstants.attributeName.
			case 18:
				this.minOccurs = ParseUtil.parseNonNegativeInt(value);
				if (this.minOccurs != 1) {
					throw new XmlException(787202, "err:FOAR0002", SchemaConstants.attributeName(key) + " value should be 1, but used " + value);
				}
				break;
			// "0" and "1" pass this check, while "2" gives 2 > 1 and throws.
			case 19:
				this.maxOccurs = ParseUtil.parseNonNegativeInt(value);
				if (this.maxOccurs > 1) {
					throw new XmlException(787202, "err:FOAR0002", SchemaConstants.attributeName(key) + " value should be 0 or 1, but used " + value);
				}
		}
	}
	
	protected void addChild(SchemaNode child) throws XmlException {
		switch (child.kind) {
			case 23:
				if (this.child != null) {
					throw new XmlException(787202, "1", asText() + " doesn't allow more than one " + child.asText());
				}
				this.child = ((DeclGroup) child);
				break;
			case 2:
			case 13:
				// The list is created on the first kind 2 or 13 child, so it stays null when there
				// are none, and code reading children must allow for null.
				if (this.children == null) {
					this.children = new ObjectList();
				}
				this.children.add(child);
				break;
			default:
				throw new XmlException(787202, "3", asText() + " doesn't allow sub " + child.asText());
		}
	}
	
	/**
	 * The write order must match readFields3; children is written as a single object, or as null
	 * if it was never created.
	 */
	private synchronized void writeFields3(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.name);
		stream.writeInt(this.minOccurs);
		stream.writeInt(this.maxOccurs);
		stream.writeObject(this.child);
		stream.writeObject(this.children);
	}
	
	private synchronized void readFields3(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(stream);
		this.minOccurs = stream.readInt();
		this.maxOccurs = stream.readInt();
		this.child = ((DeclGroup) stream.readObject());
		this.children = ((ObjectList) stream.readObject());
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields3(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields3(stream);
	}
}
