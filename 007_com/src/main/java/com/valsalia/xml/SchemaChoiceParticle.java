/*
 * Holds a particle component of type 11 that is built during schema parsing. setAttribute records
 * its name and occurrence bounds, and addChild collects at most one annotation plus any number of
 * nested components of the accepted types, rejecting every other type with an XQueryException. The
 * fields are transient and are written and read by hand in writeFields and readFields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaChoiceParticle extends SchemaComponent {
	protected transient String name;
	/**
	 * Both bounds stay 1 when their attribute never arrives.
	 */
	protected transient int maxOccurs = 1;
	protected transient int minOccurs = 1;
	protected transient ContentGroup annotation;
	protected transient ExprList children;
	protected SchemaChoiceParticle(ParseContext c) throws XQueryException {
		super(c, 11);
	}

	protected void setAttribute(int name, String value) throws XQueryException {
		switch (name) {
		case 2:
			this.name = value;
			return;
		case 18:
			// "unbounded" is stored as -1
			if (value.equals("unbounded"))
				this.maxOccurs = -1;
			else
				this.maxOccurs = IntParser.parseInt(value);
			return;
		case 19:
			this.minOccurs = IntParser.parseInt(value);
			return;
		default:
			return;
		}
	}

	protected void addChild(SchemaComponent child) throws XQueryException {
		// A second annotation is an error; accepted children keep their arrival order in a list
		// created on the first one.
		switch (child.componentType) {
		case 23:
			if (this.annotation != null)
				throw new XQueryException(787202, "1", getComponentName() + " doesn't allow more than one " + child.getComponentName());
			this.annotation = (ContentGroup) child;
			return;
		case 2:
		case 9:
		case 11:
		case 12:
		case 13:
			if (this.children == null)
				this.children = new ExprList();
			this.children.add(child);
			return;
		default:
		}
		throw new XQueryException(787202, "3",getComponentName() + " doesn't allow sub " + child.getComponentName());
	}

	private synchronized void writeFields(ObjectOutputStream oos) throws IOException {
		// The order name, maxOccurs, minOccurs, annotation, children must match readFields
		// exactly.
		XmlUtils.writeNullableString(oos, this.name);
		oos.writeInt(this.maxOccurs);
		oos.writeInt(this.minOccurs);
		oos.writeObject(this.annotation);
		oos.writeObject(this.children);
	}

	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(ois);
		this.maxOccurs = ois.readInt();
		this.minOccurs = ois.readInt();
		this.annotation = (ContentGroup) ois.readObject();
		this.children = (ExprList) ois.readObject();
	}
}
