/*
 * Describes a schema element component built from parsed attributes: strings arrive through
 * setStringValue and occurrence bounds through setIntValue, each keyed by a numeric id. It takes
 * at most one Annotation and one ComplexTypeBase child. Its transient fields are saved and
 * restored by writeState and readState, called from the private serialization hooks after the
 * default fields.
 */
package com.valsalia.xml;

class SchemaElementNode extends SchemaComponent {
	protected SchemaElementNode(Context owner) throws XmlException {
		super(owner, 1);
	}

	/**
	 * type and defaultValue go through normalizeValue while the other strings are stored as given;
	 * unknown ids are ignored.
	 */
	protected void setStringValue(int id, String value) throws XmlException {
		switch (id) {
		case 2:
			xpath = value;
			break;
		case 1:
			title = value;
			break;
		case 3:
			href = value;
			break;
		case 6:
			type = normalizeValue(value);
			break;
		case 7:
			pattern = value;
			break;
		case 8:
			defaultValue = normalizeValue(value);
			break;
		case 5:
			label = value;
			break;
		case 10:
			// The flag is parsed from text by BooleanParser, not set through setIntValue.
			abstractFlag = BooleanParser.parseBoolean(value);
			break;
		}
	}

	/**
	 * Bounds are stored as given, with no check of one against the other; a bound never set stays
	 * 0.
	 */
	protected void setIntValue(int id, int value) throws XmlException {
		switch (id) {
		case 4:
			minOccurs = value;
			break;
		case 9:
			maxOccurs = value;
			break;
		}
	}

	/**
	 * Each allowed child code may appear once; a repeat throws with message code "1" and includes
	 * label, which may still be null. Other codes throw with "3".
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case 23:
			if (content4 != null) {
				throw new XmlException(2,
						"1", getName() + " "
								+ label + " doesn't allow more than one "
								+ child.getName());
			}
			content4 = (Annotation) child;
			break;
		case 26:
			if (restriction != null) {
				throw new XmlException(2,
						"1", getName() + " "
								+ label + " doesn't allow more than one "
								+ child.getName());
			}
			restriction = (ComplexTypeBase) child;
			break;
		default:
			throw new XmlException(2,
					"3", getName() + " "
							+ label + " doesn't allow sub "
							+ child.getName());
		}
	}

	protected transient String title;
	protected transient String href;
	protected transient int minOccurs;
	protected transient String xpath;
	protected transient String label;
	protected transient String type;
	protected transient String pattern;
	protected transient String defaultValue;
	protected transient int maxOccurs;
	protected transient boolean abstractFlag;
	protected transient Annotation content4;
	protected transient ComplexTypeBase restriction;

	/**
	 * Ints and the boolean use primitive write calls, so readState must use the matching calls
	 * in the same order.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream ostream)
			throws java.io.IOException {
		XmlUtil.writeNullableString(ostream, title);
		XmlUtil.writeNullableString(ostream, href);
		ostream.writeInt(minOccurs);
		XmlUtil.writeNullableString(ostream, xpath);
		XmlUtil.writeNullableString(ostream, label);
		XmlUtil.writeNullableString(ostream, type);
		XmlUtil.writeNullableString(ostream, pattern);
		XmlUtil.writeNullableString(ostream, defaultValue);
		ostream.writeInt(maxOccurs);
		ostream.writeBoolean(abstractFlag);
		ostream.writeObject(content4);
		ostream.writeObject(restriction);
	}

	private synchronized void readState(java.io.ObjectInputStream istream)
			throws java.io.IOException, ClassNotFoundException {
		title = XmlUtil.readNullableString(istream);
		href = XmlUtil.readNullableString(istream);
		minOccurs = istream.readInt();
		xpath = XmlUtil.readNullableString(istream);
		label = XmlUtil.readNullableString(istream);
		type = XmlUtil.readNullableString(istream);
		pattern = XmlUtil.readNullableString(istream);
		defaultValue = XmlUtil.readNullableString(istream);
		maxOccurs = istream.readInt();
		abstractFlag = istream.readBoolean();
		content4 = (Annotation) istream.readObject();
		restriction = (ComplexTypeBase) istream.readObject();
	}

	/**
	 * defaultWriteObject then writeState; readObject must keep the same pair order to read the
	 * stream back.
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
