/*
 * Holds a component of type 34 with a name, a value and nested components of the accepted types;
 * any other child type is rejected with an XQueryException.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaDocumentation extends SchemaComponent {
	protected transient String name;
	protected transient String value;
	/**
	 * Created on the first accepted child, so it stays null when no child is added.
	 */
	protected transient ExprList children;
	protected SchemaDocumentation(ParseContext c) throws XQueryException {
		super(c, 34);
	}

	protected void setAttribute(int name, String value) throws XQueryException {
		switch (name) {
		case 2:
			this.name = value;
			return;
		case 44:
			this.value = value;
			return;
		default:
			return;
		}
	}

	protected void addChild(SchemaComponent child) throws XQueryException {
		switch (child.componentType) {
		case 1:
		case 2:
		case 3:
		case 8:
		case 9:
		case 22:
		case 23:
		case 26:
			if (this.children == null)
				this.children = new ExprList();
			this.children.add(child);
			return;

		default:
			throw new XQueryException(787202, "3",getComponentName() + " doesn't allow sub " + child.getComponentName());
		}
	}

	private synchronized void writeFields(ObjectOutputStream oos) throws IOException {
		// Only name and value are written, and readFields reads them back in the same order,
		// leaving children null.
		XmlUtils.writeNullableString(oos, this.name);
		XmlUtils.writeNullableString(oos, this.value);
	}

	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(ois);
		this.value = XmlUtils.readNullableString(ois);
	}	
}
