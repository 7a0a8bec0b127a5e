package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Node of kind 21; its transient fields are carried by writeFields19 and readFields19.
 */
class TitledTag extends SchemaNode {
	protected transient String text;
	protected transient String label;
	protected transient String caption;
	transient DeclGroup child;

	protected TitledTag(SchemaAttribute owner) throws XmlException {
		super(owner, 21);
	}

	protected void setStringAttribute(int attribute, String value) throws XmlException {
		// Code 26 sets caption and 27 sets label; other codes are ignored.
		switch(attribute) {
		case 2:
			this.text = value;
			break;
		case 26:
			this.caption = value;
			break;
		case 27:
			this.label = value;
			break;
		}

	}

	/**
	 * At most one kind 23 child; a duplicate or any other kind raises XmlException.
	 */
	protected void addChild(SchemaNode node) throws XmlException {
		switch(node.kind) {
		case 23:
			if (this.child != null) {
				throw new XmlException(787202, "1", asText() + " doesn\'t allow more than one " + node.asText());
			}

			this.child = (DeclGroup)node;
			return;
		default:
			throw new XmlException(787202, "3", asText() + " doesn\'t allow sub " + node.asText());
		}
	}

	private synchronized void writeFields19(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.text);
		XmlUtils.writeNullableString(stream, this.label);
		XmlUtils.writeNullableString(stream, this.caption);
		stream.writeObject(this.child);
	}

	/**
	 * Label is read before caption to match the write order; changing one side alone swaps them.
	 */
	private synchronized void readFields19(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.text = XmlUtils.readNullableString(stream);
		this.label = XmlUtils.readNullableString(stream);
		this.caption = XmlUtils.readNullableString(stream);
		this.child = (DeclGroup)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields19(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields19(stream);
	}
}
