package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Fields are transient and carried only by writeState and readState. simpleType and typeRef are
 * never set in this class but are still written and read.
 */
class AttributeDecl2 extends SchemaNode {
	protected transient String name;
	protected transient Object defaultValue;
	protected transient ObjectArrayList simpleType, typeRef;
	protected transient int use;
	protected transient ContainerDecl annotation;

	protected AttributeDecl2(ResultNode rn) throws XmlException2 {
		super(rn, 14);
	}

	@Override
	protected void setAttribute(int at, String value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		case 2:
			name = value;
			break;
		case 20:
			// The raw attribute string is kept without normalizing, unlike ComplexType's typeName.
			defaultValue = value;
			break;
		default:
			// 其它属性忽略
		}
	}

	@Override
	protected void setIntAttribute(int at, int value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		// use comes only through the int setter. The string setter ignores code 23.
		case 23:
			use = value;
			break;
		default:
			// 其它属性忽略
		}
	}

	@Override
	protected void addChild(SchemaNode n) throws XmlException2 {
		// 谁来的给谁存起来即可
		switch (n.typeCode) {
		// Only one annotation child is accepted. Every other child type is rejected with code "3".
		case 23:
			if (annotation != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			annotation = (ContainerDecl) n;
			break;
		default:
			throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + n.getName());
		}
	}

	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		out.writeObject(defaultValue);
		out.writeObject(simpleType);
		out.writeObject(typeRef);
		out.writeInt(use);
		out.writeObject(annotation);
	}

	/**
	 * Must mirror writeState field for field, including the int between the two objects.
	 */
	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		defaultValue = in.readObject();
		simpleType = (ObjectArrayList) in.readObject();
		typeRef = (ObjectArrayList) in.readObject();
		use = in.readInt();
		annotation = (ContainerDecl) in.readObject();
	}
}
