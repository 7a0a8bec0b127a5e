/*
 * Schema node, created with type code 17, that collects a name, a label, default and fixed values,
 * and three kinds of child while a parser builds the tree. In setAttribute, each attribute code
 * picks a field and unknown codes are ignored. In addChild, each child type code picks a slot: one
 * annotation, one NotationNode, and any number of code-19 children in a list created on first use.
 * All fields are transient and are saved and restored by the ordered writeState/readState pair.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeDeclNode extends SchemaNode {
	protected transient String          name;
	protected transient String          label;
	protected transient String          defaultValue;
	protected transient String          fixedValue;
	transient           ContainerDecl   annotation;
	transient           NotationNode    simpleType;
	transient           ObjectArrayList children9;

	protected AttributeDeclNode(ResultNode parser) throws XmlException2 {
		super(parser, 17);
	}

	@Override
	protected void setAttribute(int type, String value) throws XmlException2 {
		switch (type) {
			case 2:
				name = value;
				break;
			case 6:
				// Default and fixed values pass through normalizeValue, while name and label are
				// stored exactly as given.
				defaultValue = normalizeValue(value);
				break;
			case 24:
				fixedValue = normalizeValue(value);
				break;
			case 5:
				label = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaNode child) throws XmlException2 {
		switch (child.typeCode) {
			case 23:
				// The message includes label, which prints as "null" if no label attribute arrived
				// before this child.
				if (annotation != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " " + label + " doesn't allow more than one " + child.getName());
				annotation = (ContainerDecl) child;
				return;
			case 18:
				// Code 18 is a single slot: a second NotationNode child throws with message code
				// "1".
				if (simpleType != null)
					throw new XmlException2(XmlException2.CODE_GENERIC, "1"
							, getName() + " doesn't allow more than one " + child.getName());
				simpleType = (NotationNode) child;
				return;
			case 19:
				// The list is made on the first code-19 child, so children9 stays null when there
				// are none, and readState can restore that null.
				if (children9 == null)
					children9 = new ObjectArrayList();
				children9.append(child);
				return;
			default:
				// Any child code other than 23, 18 and 19 throws with message code "3".
				throw new XmlException2(XmlException2.CODE_GENERIC, "3"
						, getName() + " " + label + " doesn't allow sub " + child.getName());
		}
	}

	/**
	 * The stream holds name, label, defaultValue and fixedValue, then three objects. readState
	 * must read this same sequence.
	 */
	private synchronized void writeState(ObjectOutputStream out) throws IOException {
		SerialUtil.writeString(out, name);
		SerialUtil.writeString(out, label);
		SerialUtil.writeString(out, defaultValue);
		SerialUtil.writeString(out, fixedValue);
		out.writeObject(annotation);
		out.writeObject(simpleType);
		out.writeObject(children9);
	}

	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		label = SerialUtil.readString(in);
		defaultValue = SerialUtil.readString(in);
		fixedValue = SerialUtil.readString(in);
		annotation = (ContainerDecl) in.readObject();
		simpleType = (NotationNode) in.readObject();
		children9 = (ObjectArrayList) in.readObject();
	}
}
