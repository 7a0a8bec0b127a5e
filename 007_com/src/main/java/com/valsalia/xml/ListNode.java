/*
 * Schema component that carries a text value set by property code 30 and accepts no child
 * components. Its state methods move the text and then the item list.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ListNode extends SchemaComponent {
	protected transient String text;
	transient com.dorlafen.global.ExprList items;

	protected ListNode(ParseContext context) throws XQueryException {
		super(context, 24);
	}

	/**
	 * Any code other than 30 is ignored.
	 */
	protected void setStringProp(int property, String value) throws XQueryException {
		switch(property) {
		case 30:
			this.text = value;
		default:
		}
	}

	/**
	 * Every child is refused whatever its type, so this component is always a leaf.
	 */
	protected void addChild(SchemaComponent component) throws XQueryException {
		throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + component.getComponentName());
	}

	private synchronized void writeState(ObjectOutputStream stream) throws IOException {
		XmlUtils.writeNullableString(stream, this.text);
		stream.writeObject(this.items);
	}

	private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		this.text = XmlUtils.readNullableString(stream);
		this.items = (com.dorlafen.global.ExprList)stream.readObject();
	}
}
