/*
 * Keeps the attributes and at most one DeclGroup child of a schema node whose kind the caller
 * passes in. Its fields are transient, so the private writeObject/readObject pair writes them
 * after the default fields and reads them back in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FlaggedTag extends SchemaNode {
	transient protected boolean enabled;
	transient protected String text;
	transient protected Object value8;
	transient protected DeclGroup child;

	protected FlaggedTag(SchemaAttribute owner, int nodeKind) throws XmlException {
		super(owner, nodeKind);
	}

	/**
	 * Code 3 is parsed into a boolean by ParseUtil; codes 2 and 41 keep the raw string, the latter
	 * in an Object field. Other codes are ignored.
	 */
	protected void setStringAttribute(int attribute, String value) throws XmlException {
		switch(attribute) {
		case 2:
			this.text = value;
			break;
		case 3:
			this.enabled = ParseUtil.parseBoolean(value);
			break;
		case 41:
			this.value8 = value;
			break;
		}

	}

	/**
	 * Accepts only kind 23, and only once: a second one fails with code "1", any other kind with
	 * code "3".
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

	/**
	 * The order is boolean, string, object, child; readFields18 reads in the same order, so both
	 * must change together.
	 */
	private synchronized void writeFields18(ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(this.enabled);
		XmlUtils.writeNullableString(stream, this.text);
		stream.writeObject(this.value8);
		stream.writeObject(this.child);
	}

	private synchronized void readFields18(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.enabled = stream.readBoolean();
		this.text = XmlUtils.readNullableString(stream);
		this.value8 = stream.readObject();
		this.child = (DeclGroup)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeFields18(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readFields18(stream);
	}
}
