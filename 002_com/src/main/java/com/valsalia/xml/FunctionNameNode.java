/*
 * Describes a function-name schema component with a text value, an enabled flag parsed from text,
 * and up to two children: an Annotation plus either a DeclarationNode or a ComplexType. Its
 * transient fields are carried by writeState and readState through the private serialization
 * hooks.
 */
package com.valsalia.xml;

class FunctionNameNode extends SchemaComponent {
	protected FunctionNameNode(Context owner) throws XmlException {
		super(owner, 6);
	}

	/**
	 * Ids other than 2 and 14 are ignored.
	 */
	protected void setStringValue(int id, String value) throws XmlException {
		switch (id) {
		case 2:
			text = value;
			break;
		case 14:
			enabled = BooleanParser.parseBoolean(value);
			break;
		}
	}

	/**
	 * Children with code 5 and code 27 exclude each other: adding one after the other, in either
	 * order, throws with message code "1" naming both, and a repeat of either also throws with
	 * "1". An unknown code throws with "3".
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case 23:
			if (filter != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow more than one "
								+ child.getName());
			}
			filter = (Annotation) child;
			break;
		case 5:
			// The repeat check comes before the coexistence check, so a second DeclarationNode
			// reports a duplicate rather than a clash.
			if (group != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow more than one "
								+ child.getName());
			}
			if (order != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow coexistence of "
								+ child.getName() + " and "
								+ order.getName());
			}
			group = (DeclarationNode) child;
			break;
		case 27:
			if (order != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow more than one "
								+ child.getName());
			}
			if (group != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow coexistence of "
								+ child.getName() + " and "
								+ group.getName());
			}
			order = (ComplexType) child;
			break;
		default:
			throw new XmlException(2,
					"3", getName()
							+ " doesn't allow sub " + child.getName());
		}
	}

	protected transient String text;
	protected transient boolean enabled;
	protected transient Annotation filter;
	protected transient ComplexType order;
	protected transient DeclarationNode group;

	/**
	 * The fields must be written in the same order that readState reads them, because the stream
	 * carries no field names.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream ostream)
			throws java.io.IOException {
		XmlUtil.writeNullableString(ostream, text);
		ostream.writeBoolean(enabled);
		ostream.writeObject(filter);
		ostream.writeObject(order);
		ostream.writeObject(group);
	}

	private synchronized void readState(java.io.ObjectInputStream istream)
			throws java.io.IOException, ClassNotFoundException {
		text = XmlUtil.readNullableString(istream);
		enabled = istream.readBoolean();
		filter = (Annotation) istream.readObject();
		order = (ComplexType) istream.readObject();
		group = (DeclarationNode) istream.readObject();
	}

	/**
	 * defaultWriteObject runs first, then writeState; readObject reads in the same order.
	 */
	private void writeObject(java.io.ObjectOutputStream ostream) throws java.io.IOException {
		ostream.defaultWriteObject();
		writeState(ostream);
	}

	private void readObject(java.io.ObjectInputStream istream) throws java.io.IOException, ClassNotFoundException {
		istream.defaultReadObject();
		readState(istream);
	}

}
