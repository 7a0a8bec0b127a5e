/*
 * Holds a notation declaration from a schema: a name plus public and system identifiers set by
 * property code, and at most one child of component type 23. Other child types raise an
 * XQueryException, and the state methods move the strings and the child in a fixed order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationNode extends SchemaComponent {
	protected transient String text;
	protected transient String systemId;
	protected transient String publicId;
	transient ContentGroup child;

	protected NotationNode(ParseContext context) throws XQueryException {
		super(context, 21);
	}

	/**
	 * Code 2 sets text, 26 sets publicId and 27 sets systemId; codes 3 to 25 and any other code
	 * change nothing.
	 */
	protected void setStringProp(int property, String value) throws XQueryException {
		switch(property) {
		case 2:
			this.text = value;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		default:
			break;
		case 26:
			this.publicId = value;
			break;
		case 27:
			this.systemId = value;
		}

	}

	protected void addChild(SchemaComponent component) throws XQueryException {
		switch(component.componentType) {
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

	/**
	 * The write order is text, systemId, then publicId, which differs from the declaration order;
	 * readState follows the write order.
	 */
	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.text);
		XmlUtils.writeNullableString(stream, this.systemId);
		XmlUtils.writeNullableString(stream, this.publicId);
		stream.writeObject(this.child);
	}

	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.text = XmlUtils.readNullableString(stream);
		this.systemId = XmlUtils.readNullableString(stream);
		this.publicId = XmlUtils.readNullableString(stream);
		this.child = (ContentGroup)stream.readObject();
	}
}
