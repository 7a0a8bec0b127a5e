/*
 * Schema node, created with type code 21, that holds an id plus default and fixed values from
 * attribute codes 2, 26 and 27, and at most one annotation child. Unlike AttributeDeclNode,
 * neither value goes through normalizeValue; both are stored verbatim. Unknown attribute codes are
 * ignored, while any child other than code 23 throws with message code "3". The transient fields
 * are persisted by writeState and readState.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationNode2 extends SchemaNode {
	protected transient String        id;
	protected transient String        fixedValue;
	protected transient String        defaultValue;
	transient           ContainerDecl annotation;

	protected NotationNode2(ResultNode parser) throws XmlException2 {
		super(parser, 21);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				id = value;
				break;
			case 26:
				defaultValue = value;
				break;
			case 27:
				fixedValue = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				// A second annotation fails with message code "1" instead of replacing the first.
				if (annotation != null) throw new XmlException2(XmlException2.CODE_GENERIC, "1"
						, getName() + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			default:
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * fixedValue is written before defaultValue. readState reads them in the same order, so
	 * swapping one side swaps the two values.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, id);
		SerialUtil.writeString(out, fixedValue);
		SerialUtil.writeString(out, defaultValue);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		id = SerialUtil.readString(in);
		fixedValue = SerialUtil.readString(in);
		defaultValue = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
	}
}
