/*
 * Schema node, created with type code 35, that holds a name, a namespace and a type string, with
 * at most one annotation child. Attribute codes 2, 20 and 44 set those fields, and any other code
 * is ignored. A child with any code other than 23 is refused with message code "3". The transient
 * fields are serialized by the writeState/readState pair.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class KeyedTextNode extends SchemaNode {
	protected transient String         name;
	protected transient String         namespace;
	protected transient String         type;
	protected transient ContainerDecl  annotation;

	protected KeyedTextNode(ResultNode parser) throws XmlException2 {
		super(parser, 35);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				name = value;
				break;
			case 20:
				namespace = value;
				break;

			case 44:
				// The parameter named type shadows the field, so this.type is required. Without
				// it, the assignment would change only the parameter.
				this.type = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				// A second annotation throws with message code "1" rather than replacing the
				// first.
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
	 * The order here must match readState exactly: three strings through SerialUtil, then the
	 * annotation as an object. Changing the order on only one side misreads the stream.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, namespace);
		SerialUtil.writeString(out, type);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		namespace = SerialUtil.readString(in);
		type = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
	}
}
