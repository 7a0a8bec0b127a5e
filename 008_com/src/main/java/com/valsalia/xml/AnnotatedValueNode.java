/*
 * Schema node that keeps a name, an abstract flag and at most one annotation child, and rejects
 * every other kind of child. The parser supplies attributes through setAttribute and children
 * through addChild. All four fields are transient; they are saved and restored through the private
 * writeState/readState pair instead.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AnnotatedValueNode extends SchemaNode {
	protected transient boolean       abstractFlag;
	protected transient String        name;
	protected transient Object        value;
	protected transient ContainerDecl annotation;

	protected AnnotatedValueNode(ResultNode parser, int index) throws XmlException2 {
		super(parser, index);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		// Attribute codes other than 2, 3 and 41 fall through the switch and are ignored rather
		// than rejected.
		switch (type) {
			case 2:
				this.name = value;
				break;
			case 3:
				// The flag is parsed from text with ValueParser.parseBoolean.
				abstractFlag = ValueParser.parseBoolean(value);
				break;
			case 41:
				String action = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				// A second child with code 23 fails with message code "1" instead of replacing the
				// first annotation.
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			default:
				// Any other child code throws with message code "3", so the annotation is the only
				// child this node keeps.
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * readState expects the boolean first, then name, value and annotation. value goes through
	 * writeObject, so it must be serializable.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		out.writeBoolean(abstractFlag);
		SerialUtil.writeString(out, name);
		out.writeObject(value);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		abstractFlag = in.readBoolean();
		name = SerialUtil.readString(in);
		value = in.readObject();
		annotation = (ContainerDecl) in.readObject();
	}
}
