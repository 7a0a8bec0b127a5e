/*
 * Schema node, created with type code 25, that holds an id and a value from attribute codes 30 and
 * 31 and accepts no children. Its three transient fields, including the content list, are saved
 * and restored by writeState and readState in the same order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class TextPairNode extends SchemaNode {
	protected transient String           id;
	protected transient String           value;
	transient           ObjectArrayList content;

	protected TextPairNode(ResultNode parser) throws XmlException2 {
		super(parser, 25);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 30:
				id=value;
				break;
			case 31:
				// The parameter value shadows the field, so this.value is required to store it.
				this.value =value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		// Every child is rejected with message code "3", so this element must contain no nested
		// schema nodes.
		throw new XmlException2(XmlException2.CODE_GENERIC, "3"
				, getName() + " doesn't allow sub " + child.getName());
	}

	/**
	 * readState reads in this same order: id, then value, then the content list as an object.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, id);
		SerialUtil.writeString(out, value);
		out.writeObject(content);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		id = SerialUtil.readString(in);
		value = SerialUtil.readString(in);
		content = (ObjectArrayList) in.readObject();
	}
}
