/*
 * Schema node of kind 33 that records an id and a text string and collects child schema nodes of
 * kinds 3, 8, 9, 23 and 26.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectList;

class XmlTextNode extends SchemaNode {

	protected transient String id;
	protected transient String text;
	protected transient ObjectList children;

	protected XmlTextNode(SchemaAttribute schema) throws XmlException {
		super(schema, 33);
	}

	/**
	 * Code 2 sets the id, code 44 sets the text, and any other code is ignored without error.
	 */
	protected void setStringAttribute(int val, String text) throws XmlException {
		switch (val) {
		case 2:
			this.id = text;
			break;
		case 44:
			this.text = text;
			break;
		default:
			break;
		}
	}

	protected void addChild(SchemaNode node) throws XmlException {
		// Any other child kind throws XmlException 787202; the children list is created only when
		// the first accepted child arrives.
		switch (node.kind) {
		case 3:
		case 8:
		case 9:
		case 23:
		case 26:
			if (children == null) {
				children = new ObjectList();
			}
			children.add(node);
			break;
		default:
			throw new XmlException(
					787202,
					"3",
					this.asText() + " doesn't allow sub " + node
							.asText());
		}
	}

	private synchronized void writeObject2(ObjectOutputStream out) throws IOException {
		XmlUtils.writeNullableString(out, id);
		XmlUtils.writeNullableString(out, text);
		out.writeObject(this.children);
	}

	private synchronized void readObject2(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		id = XmlUtils.readNullableString(in);
		text = XmlUtils.readNullableString(in);
		children = (ObjectList) in.readObject();
	}

	/**
	 * The fields are transient, so they are written after the default fields, and readObject reads
	 * them back in the same order: id, text, children.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeObject2(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readObject2(in);
	}
}
