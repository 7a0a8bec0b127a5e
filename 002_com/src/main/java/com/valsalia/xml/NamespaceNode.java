/*
 * Describes a namespace schema component with name, namespace, location and value strings set by
 * numeric id, plus at most one Annotation child. Its transient fields are written and read by
 * writeState and readState, which the private serialization hooks call after the default fields.
 */
package com.valsalia.xml;

class NamespaceNode extends SchemaComponent {
	protected NamespaceNode(Context owner) throws XmlException {
		super(owner, 22);
	}

	/**
	 * Ids other than 2, 5, 28 and 29 are ignored.
	 */
	protected void setStringValue(int id, String value) throws XmlException {
		switch (id) {
		case 2:
			name = value;
			break;
		case 29:
			this.value = value;
			break;
		case 28:
			location = value;
			break;
		case 5:
			namespace = value;
			break;
		}
	}

	/**
	 * Only an Annotation, code 23, is allowed; a second one throws with message code "1" and any
	 * other code throws with "3".
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case 23:
			if (content3 != null) {
				throw new XmlException(2,
						"1", getName()
								+ " doesn't allow more than one "
								+ child.getName());
			}
			content3 = (Annotation) child;
			break;
		default:
			throw new XmlException(2,
					"3", getName()
							+ " doesn't allow sub " + child.getName());
		}
	}

	protected transient String name;
	protected transient String namespace;
	protected transient String location;
	protected transient String value;
	transient Annotation content3;

	/**
	 * The write order must match readState field for field.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream ostream)
			throws java.io.IOException {
		XmlUtil.writeNullableString(ostream, name);
		XmlUtil.writeNullableString(ostream, namespace);
		XmlUtil.writeNullableString(ostream, location);
		XmlUtil.writeNullableString(ostream, value);
		ostream.writeObject(content3);
	}

	private synchronized void readState(java.io.ObjectInputStream istream)
			throws java.io.IOException, ClassNotFoundException {
		name = XmlUtil.readNullableString(istream);
		namespace = XmlUtil.readNullableString(istream);
		location = XmlUtil.readNullableString(istream);
		value = XmlUtil.readNullableString(istream);
		content3 = (Annotation) istream.readObject();
	}

	/**
	 * All fields are transient, so without writeState none of their values would survive
	 * serialization.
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
