/*
 * Describes an element-level schema component whose name, label and alias are set by numeric id,
 * with at most one NotationDecl, at most one Annotation and any number of code-19 children. Its
 * transient fields travel through writeState and readState, called from the private serialization
 * hooks after the default fields.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

class ElementNode extends SchemaComponent {
	protected ElementNode(Context owner) throws XmlException {
		super(owner, 16);
	}

	protected void setStringValue(int id, String value) throws XmlException {
		switch (id) {
		case 2:
			name = value;
			break;
		case 6:
			// The alias goes through normalizeValue, unlike name and label, which are stored as
			// given.
			alias = normalizeValue(value);
			break;
		case 5:
			label = value;
			break;
		}
	}

	/**
	 * Child codes 18 and 23 may each appear once, and a second one throws with message code "1";
	 * code 19 children collect in a list created on first use; any other code throws with message
	 * code "3".
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case 18:
			if (expression != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow more than one "
								+ child.getName());
			}
			expression = (NotationDecl) child;
			break;
		case 23:
			if (filter != null) {
				throw new XmlException(2,
						"1", getName() + " "
								+ label + " doesn't allow more than one "
								+ child.getName());
			}
			filter = (Annotation) child;
			break;
		case 19:
			if (children == null) {
				children = new ObjectList();
			}
			children.add(child);
			break;
		default:
			// label goes into the message and may still be null if no label was set yet.
			throw new XmlException(2,
					"3", getName() + " "
							+ label + " doesn't allow sub "
							+ child.getName());
		}
	}

	protected transient String name;
	protected transient String label;
	protected transient String alias;
	transient Annotation filter;
	transient NotationDecl expression;
	transient ObjectList children;

	/**
	 * The write order must match readState exactly.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream ostream)
			throws java.io.IOException {
		XmlUtil.writeNullableString(ostream, name);
		XmlUtil.writeNullableString(ostream, label);
		XmlUtil.writeNullableString(ostream, alias);
		ostream.writeObject(filter);
		ostream.writeObject(expression);
		ostream.writeObject(children);
	}

	private synchronized void readState(java.io.ObjectInputStream istream)
			throws java.io.IOException, ClassNotFoundException {
		name = XmlUtil.readNullableString(istream);
		label = XmlUtil.readNullableString(istream);
		alias = XmlUtil.readNullableString(istream);
		filter = (Annotation) istream.readObject();
		expression = (NotationDecl) istream.readObject();
		children = (ObjectList) istream.readObject();
	}

	/**
	 * The default write must precede writeState, matching the read order in readObject.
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
