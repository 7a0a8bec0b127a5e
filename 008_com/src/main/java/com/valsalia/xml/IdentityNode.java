/*
 * Schema node, created with type code 19, that records a name, a public identifier and a system
 * identifier, plus at most one annotation child. setAttribute maps codes 2, 25 and 26 to those
 * fields and ignores all others. addChild accepts only code 23 and throws with message code "3"
 * for anything else. The transient fields are carried through serialization by writeState and
 * readState.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IdentityNode extends SchemaNode {
	protected transient String        name;
	protected transient String        publicId;
	protected transient String        systemId;
	transient           ContainerDecl annotation;

	protected IdentityNode(ResultNode parser) throws XmlException2 {
		super(parser, 19);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				name = value;
				break;
			case 25:
				publicId = value;
				break;
			case 26:
				systemId = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				// A repeated annotation throws with message code "1", so parsing fails instead of
				// the first annotation being replaced.
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			default:
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * readState reads in this same order: name, publicId, systemId, then annotation.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, publicId);
		SerialUtil.writeString(out, systemId);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		publicId = SerialUtil.readString(in);
		systemId = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
	}
}
