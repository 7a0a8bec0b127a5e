/*
 * Keeps the attributes and at most one DeclGroup child of a schema node, passing 19 as the kind to
 * the SchemaNode constructor. Its fields are transient, so the private writeObject/readObject pair
 * writes them after the default fields and reads them back in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class LabeledTag extends SchemaNode {
	protected transient String text;
	protected transient String label;
	protected transient String caption;
	transient DeclGroup child;

	protected LabeledTag(SchemaAttribute owner) throws XmlException {
		super(owner, 19);
	}

	/**
	 * Codes 2, 25 and 26 are stored raw in text, label and caption; other codes are ignored.
	 */
	protected void setStringAttribute(int attribute, String value) throws XmlException {
		switch(attribute) {
		case 2:
			this.text = value;
			break;
		case 25:
			this.label = value;
			break;
		case 26:
			this.caption = value;
			break;
		}

	}

	/**
	 * Only one kind-23 child is allowed; a second fails with code "1", and any other kind fails
	 * with code "3".
	 */
	protected void addChild(SchemaNode node) throws XmlException {
		switch(node.kind) {
		case 23:
			if (this.child != null) {
				throw new XmlException(787202, "1", this.asText() + " doesn\'t allow more than one " + node.asText());
			} else {
				this.child = (DeclGroup)node;
			}
			break;
		default:
			throw new XmlException(787202, "3", this.asText() + " doesn\'t allow sub " + node.asText());
		}

	}

	/**
	 * Writes text, label, caption, then child; readFields22 must read in this exact order.
	 */
	private synchronized void writeFields22(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.text);
		XmlUtils.writeNullableString(stream, this.label);
		XmlUtils.writeNullableString(stream, this.caption);
		stream.writeObject(this.child);
	}

	private synchronized void readFields22(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.text = XmlUtils.readNullableString(stream);
		this.label = XmlUtils.readNullableString(stream);
		this.caption = XmlUtils.readNullableString(stream);
		this.child = (DeclGroup)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields22(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields22(stream);
	}
}
