/*
 * Holds one entity declaration from a schema: a name set by string code 2, a size set by int code
 * 17, and at most one child each of component types 13 and 23. Any other child type raises an
 * XQueryException. writeState and readState move the four fields in the same order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EntityDeclNode extends SchemaComponent {
	protected transient String name;
	protected transient int size;
	protected transient ContentGroup child;
	protected transient ElementDeclaration typeChild;

	protected EntityDeclNode(ParseContext context) throws XQueryException {
		super(context, 7);
	}

	/**
	 * Only code 2 is stored; others are ignored.
	 */
	protected void setStringProp(int property, String value) throws XQueryException {
		switch(property) {
		case 2:
			this.name = value;
			return;
		default:
		}
	}

	protected void setIntProp(int property, int value) throws XQueryException {
		switch(property) {
		case 17:
			this.size = value;
		default:
		}
	}

	/**
	 * A second component of type 13 or 23 is refused rather than replacing the stored one, so the
	 * first one given is kept.
	 */
	protected void addChild(SchemaComponent component) throws XQueryException {
		switch(component.componentType) {
		case 13:
			if (this.typeChild != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.typeChild = (ElementDeclaration)component;
			break;
		case 23:
			if (this.child != null) {
				throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + component.getComponentName());
			}

			this.child = (ContentGroup)component;
			break;
		default:
			throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + component.getComponentName());
		}

	}

	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.name);
		stream.writeInt(this.size);
		stream.writeObject(this.child);
		stream.writeObject(this.typeChild);
	}

	/**
	 * Read order must match the write order: name, size, child, typeChild.
	 */
	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.name = XmlUtils.readNullableString(stream);
		this.size = stream.readInt();
		this.child = (ContentGroup)stream.readObject();
		this.typeChild = (ElementDeclaration)stream.readObject();
	}
}
