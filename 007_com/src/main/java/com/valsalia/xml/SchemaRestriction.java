/*
 * Holds a component of type 29. Attribute code 33 accumulates base values, and addChild takes one
 * annotation plus any number of type 26 components as facets, rejecting other child types with an
 * XQueryException.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaRestriction extends SchemaComponent {
	protected transient String name;
	
	protected transient ExprList base;
	protected transient ContentGroup annotation;
	protected transient ExprList facets;
	protected SchemaRestriction(ParseContext c) throws XQueryException {
		super(c, 29);
	}

	protected void setAttribute(int name, String value) throws XQueryException {
		switch (name) {
		case 2:
			this.name = value;
			return;
		case 33:
			// Each occurrence appends another normalized value instead of replacing the earlier
			// one, so two such attributes leave a list of two.
			if (this.base == null)
				this.base = new ExprList();
			this.base.add(normalizeValue(value));
			return;
		default:
			return;
		}
	}

	protected void addChild(SchemaComponent child) throws XQueryException {
		switch (child.componentType) {
		case 23:
			if (this.annotation != null)
				throw new XQueryException(787202, "1",getComponentName() + " doesn't allow more than one " + child.getComponentName());
			this.annotation = (ContentGroup) child;
			break;

		case 26:
			// Facets keep their arrival order; the list stays null until the first one arrives.
			if (this.facets == null)
				this.facets = new ExprList();
			this.facets.add(child);
			break;

		default:
			throw new XQueryException(787202, "3",getComponentName() + " doesn't allow sub " + child.getComponentName());
		}
	}

	private synchronized void writeFields(ObjectOutputStream oos) throws IOException {
		// Written in the order name, base, annotation, facets, which readFields reads back
		// identically.
		XmlUtils.writeNullableString(oos, this.name);
		oos.writeObject(this.base);
		oos.writeObject(this.annotation);
		oos.writeObject(this.facets);
	}

	private synchronized void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(ois);
		this.base = (ExprList) ois.readObject();
		this.annotation = (ContentGroup) ois.readObject();
		this.facets = (ExprList) ois.readObject();
	}
}
