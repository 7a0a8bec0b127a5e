/*
 * Holds one model group node: the name and id strings, an int minOccurs, an optional annotation,
 * and at most one of three particle children (wildcard, complexType or particleRef). Its typeCode
 * 26 is the code that ComplexType.addChild accepts as its model group, so a ComplexType can hold a
 * ModelGroup that in turn holds a ComplexType. Children arrive only through addChild, which keeps
 * the particles mutually exclusive. writeState and readState carry all seven fields by hand.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * annotation? (wildcard | complexType | particleRef)?
 */
class ModelGroup extends SchemaNode {
	/**
	 * No initializer, so minOccurs stays 0 unless setIntAttribute receives code 13.
	 */
	protected transient int minOccurs;
	protected transient String name, id;
	protected transient ContainerDecl annotation;
	protected transient SchemaRootNode wildcard;
	protected transient ComplexType complexType;
	protected transient ModelGroupRef particleRef;

	protected ModelGroup(ResultNode rn) throws XmlException2 {
		super(rn, 26);
	}

	@Override
	protected void setAttribute(int at, String value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		case 2:
			name = value;
			break;
		case 5:
			id = value;
			break;
		default:
			// 其它属性忽略
		}
	}

	@Override
	protected void setIntAttribute(int at, int value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		case 13:
			minOccurs = value;
			break;
		default:
			// 其它属性忽略
		}
	}

	@Override
	protected void addChild(SchemaNode n) throws XmlException2 {
		// 谁来的给谁存起来即可
		switch (n.typeCode) {
		case 23:
			if (annotation != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			annotation = (ContainerDecl) n;
			break;
		// Each particle case checks its own slot for a duplicate and the other two slots for
		// coexistence, so addChild never lets more than one of wildcard, complexType and
		// particleRef be set. A new particle kind would need checks added in every branch.
		// Example: adding a wildcard after a complexType fails with a message that names both
		// nodes.
		case 27:
			if (wildcard != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			if (complexType != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + complexType.getName());
			if (particleRef != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + particleRef.getName());
			// The cast assumes that a node with typeCode 27 is a SchemaRootNode; any other class
			// with that code would fail here with a ClassCastException.
			wildcard = (SchemaRootNode) n;
			break;
		case 28:
			if (complexType != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			if (wildcard != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + wildcard.getName());
			if (particleRef != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + particleRef.getName());
			complexType = (ComplexType) n;
			break;
		case 29:
			if (particleRef != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one "
						+ n.getName());
			if (wildcard != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + wildcard.getName());
			if (complexType != null)
				throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName()
						+ " doesn't allow coexistence of " + n.getName() + " and " + complexType.getName());
			particleRef = (ModelGroupRef) n;
			break;
		// Any other child is rejected with code "3", including a second ModelGroup, since typeCode
		// 26 has no case here.
		default:
			throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + n.getName());
		}
	}

	/**
	 * Unlike the declaration classes, the int goes first here. Empty slots are written as null
	 * objects, so absent particles read back as null.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(minOccurs);
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, id);
		out.writeObject(annotation);
		out.writeObject(wildcard);
		out.writeObject(complexType);
		out.writeObject(particleRef);
	}

	/**
	 * Order must match writeState exactly: the int first, then two strings, then four objects.
	 */
	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		minOccurs = in.readInt();
		name = SerialUtil.readString(in);
		id = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		wildcard = (SchemaRootNode) in.readObject();
		complexType = (ComplexType) in.readObject();
		particleRef = (ModelGroupRef) in.readObject();
	}
}
