/*
 * Holds a declaration component of type 8. setAttribute records its name, label and normalized
 * type name. addChild accepts one annotation at any time, but accepts other children only after a
 * label has been set. Components of types 1 and 8 are collected in order, and at most one
 * component of type 14 is kept as simpleType. Fields are transient and are written and read by
 * hand in a fixed order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaGroupDecl extends SchemaComponent {

	protected transient String name;

	protected transient String label;

	protected transient String typeName;

	protected transient ContentGroup annotation;

	protected transient ExprList children;

	protected transient EntityDecl simpleType;

	protected SchemaGroupDecl(ParseContext c) throws XQueryException {
		super(c, 8);
	}

	protected void setAttribute(int name, String value)
			throws XQueryException {
		switch (name) {
		case 2:
			this.name = value;
			return;
		case 5:
			this.label = value;
			return;
		case 6:
			// Stored after normalizeValue, whereas the name and label are kept exactly as given.
			this.typeName = normalizeValue(value);
			return;
		default:
		}
	}

	protected void addChild(SchemaComponent child) throws XQueryException {
		// The annotation is checked before the label, so it may arrive before label is set; any
		// other child while label is null is rejected, and the message then prints null for the
		// label.
		if (child.componentType == 23)
			if (this.annotation != null)
				throw new XQueryException(787202, "1",getComponentName() + " " + this.label + " doesn't allow more than one " + child.getComponentName());
			else
				this.annotation = (ContentGroup) child;
		else if (this.label == null)
			throw new XQueryException(787202, "3",getComponentName() + " " + this.label + " doesn't allow sub " + child.getComponentName());
		else
			switch (child.componentType) {
			case 1:
			case 8:
				if (this.children == null)
					this.children = new ExprList();
				this.children.add(child);
				return;
			case 14:
				if (this.simpleType != null)
                    throw new XQueryException(787202, "1",getComponentName() + " " + this.label + " doesn't allow more than one " + child.getComponentName());
                else
                    this.simpleType = (EntityDecl) child;
				return;
			default:
				throw new XQueryException(787202, "3",getComponentName() + " " + this.label + " doesn't allow sub " + child.getComponentName());
			}
	}

	private synchronized void writeFields(ObjectOutputStream oos) throws IOException {
		// Order must match readFields: name, label, typeName, annotation, children, simpleType.
		XmlUtils.writeNullableString(oos, this.name);
		XmlUtils.writeNullableString(oos, this.label);
		XmlUtils.writeNullableString(oos, this.typeName);
		oos.writeObject(this.annotation);
		oos.writeObject(this.children);
		oos.writeObject(this.simpleType);
	}

	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(ois);
		this.label = XmlUtils.readNullableString(ois);
		this.typeName = XmlUtils.readNullableString(ois);
		this.annotation = (ContentGroup) ois.readObject();
		this.children = (ExprList) ois.readObject();
		this.simpleType = (EntityDecl) ois.readObject();
	}
}
