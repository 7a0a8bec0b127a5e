/*
 * Holds one attribute declaration built while parsing a schema. The parser supplies string and int
 * properties by numeric code through setStringProp and setIntProp, and nested components through
 * addChild. Each child slot takes at most one component, and any other component type is refused
 * with an XQueryException. writeState and readState move the same fields in the same order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeDeclNode extends SchemaComponent {
	protected transient boolean required;
	protected transient String name;
	protected transient int count;
	protected transient ContentGroup child;
	protected transient ElementDeclaration typeChild;

	protected AttributeDeclNode(ParseContext context) throws XQueryException {
		super(context, 31);
	}

	/**
	 * Property 2 sets the name and 40 sets the required flag through IntParser.parseBoolean; other
	 * codes are ignored.
	 */
	protected void setStringProp(int property, String value) throws XQueryException {
		switch(property) {
		case 2:
			this.name = value;
			break;
		case 40:
			this.required = IntParser.parseBoolean(value);
		}

	}

	/**
	 * Only property 17 is stored; any other code leaves count unchanged.
	 */
	protected void setIntProp(int property, int value) throws XQueryException {
		switch(property) {
		case 17:
			this.count = value;
		default:
		}
	}

	/**
	 * The component type picks the slot: 13 fills typeChild and 23 fills child. A second component
	 * of either type raises an error rather than replacing the first.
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
		stream.writeBoolean(this.required);
		XmlUtils.writeNullableString(stream, this.name);
		stream.writeInt(this.count);
		stream.writeObject(this.child);
		stream.writeObject(this.typeChild);
	}

	/**
	 * Fields must be read in exactly the order writeState writes them: required, name, count,
	 * child, typeChild. Swapping any two misreads the stream.
	 */
	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.required = stream.readBoolean();
		this.name = XmlUtils.readNullableString(stream);
		this.count = stream.readInt();
		this.child = (ContentGroup)stream.readObject();
		this.typeChild = (ElementDeclaration)stream.readObject();
	}
}
