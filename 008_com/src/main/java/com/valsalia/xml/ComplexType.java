package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * name? typeName? annotation? modelGroup?
 */
class ComplexType extends SchemaNode {
	/**
	 * These fields are transient, so writeState and readState carry them by hand. Both must keep
	 * the same field order.
	 */
	protected transient String name, typeName;
	protected transient ContainerDecl annotation;
	protected transient ModelGroup modelGroup;

	/**
	 * Passes 28 as the type code. ModelGroup.addChild accepts a child with code 28 as its
	 * complexType.
	 */
	protected ComplexType(ResultNode rn) throws XmlException2 {
		super(rn, 28);
	}

	@Override
	protected void setAttribute(int at, String value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		// Any attribute code other than 2 and 32 is dropped without error.
		case 2:
			name = value;
			break;
		case 32:
			typeName = normalizeValue(value);
			break;
		default:
			// 其它属性忽略
		}
	}

	@Override
	protected void addChild(SchemaNode n) throws XmlException2 {
		// 谁来的给谁存起来即可
		switch (n.typeCode) {
		// An annotation and a model group are each allowed at most once. A second one throws with
		// code "1", and any other child throws with "3".
		case 23:
			if (annotation != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			annotation = (ContainerDecl) n;
			break;
		case 26:
			if (modelGroup != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			modelGroup = (ModelGroup) n;
			break;
		default:
			throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + n.getName());
		}
	}

	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, typeName);
		out.writeObject(annotation);
		out.writeObject(modelGroup);
	}

	/**
	 * Reads back in exactly the order writeState writes. Changing either method alone breaks the
	 * stream.
	 */
	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		typeName = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		modelGroup = (ModelGroup) in.readObject();
	}
}
