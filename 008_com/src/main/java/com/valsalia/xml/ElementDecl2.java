/*
 * Holds one element declaration in the schema tree. setAttribute and setIntAttribute store values
 * by attribute code, and addChild accepts only a single annotation child. writeState and readState
 * carry the fields by hand in a fixed order. Attribute codes that match no case are silently
 * ignored.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl2 extends SchemaNode {
	protected transient String name;
	/**
	 * Both occurrence bounds start at 1, so an element with no such attribute occurs exactly once.
	 * A maxOccurs of -1 means unbounded, so code that compares counts against it must test for -1
	 * first.
	 */
	protected transient int maxOccurs = 1, minOccurs = 1;
	protected transient Object defaultValue;
	protected transient ObjectArrayList simpleType, typeRef;
	protected transient int form;
	protected com.valsalia.xml.ContainerDecl annotation;

	protected ElementDecl2(ResultNode rn) throws XmlException2 {
		super(rn, 13);
	}

	@Override
	protected void setAttribute(int at, String value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		case 2:
			name = value;
			break;
		case 20:
			defaultValue = value;
			break;
		// Example: the value "unbounded" gives -1 and "5" gives 5. Any other string goes to
		// ValueParser.parseNonNegativeInt, which decides what happens with malformed input.
		case 18:
			// "unbounded" 记为 -1
			if (value.equals("unbounded"))
				maxOccurs = -1;
			else
				maxOccurs = ValueParser.parseNonNegativeInt(value);
			break;
		case 19:
			minOccurs = ValueParser.parseNonNegativeInt(value);
			break;
		}
	}

	@Override
	protected void setIntAttribute(int at, int value) throws XmlException2 {
		// 一一分发之
		switch (at) {
		case 23:
			form = value;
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
			// A second annotation child raises an error instead of replacing the first one.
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
		// maxOccurs is written as a raw int, so the -1 for unbounded survives the round trip
		// unchanged.
		out.writeInt(maxOccurs);
		out.writeInt(minOccurs);
		out.writeObject(defaultValue);
		out.writeObject(simpleType);
		out.writeObject(typeRef);
		out.writeInt(form);
		out.writeObject(annotation);
	}

	/**
	 * Reads in the same order writeState writes. The two ints come right after name, with
	 * maxOccurs first.
	 */
	private synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = SerialUtil.readString(in);
		maxOccurs = in.readInt();
		minOccurs = in.readInt();
		defaultValue = in.readObject();
		simpleType = (ObjectArrayList) in.readObject();
		typeRef = (ObjectArrayList) in.readObject();
		form = in.readInt();
		annotation = (ContainerDecl) in.readObject();
	}
}
