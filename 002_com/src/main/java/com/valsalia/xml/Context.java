/*
 * Holds the settings of one context component, set by numeric id from parsed string and int
 * values, plus a list of accepted child components. A nested context checks its expected value
 * against its owner's. Every field is transient, so writeObject and readObject carry them through
 * writeState and readState after the default fields.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

class Context extends SchemaComponent {
	protected Context(Context owner) throws XmlException {
		super(owner, 30);
	}

	/**
	 * Ids not listed here are ignored without error.
	 */
	protected void setStringValue(int id, String value) throws XmlException {
		switch (id) {
		case 2:
			language = value;
			break;
		case 31:
			mode = value;
			break;
		case 39:
			label = value;
			break;
		case 7:
			// A nested context must match the value expected by its owner.
			if (owner != null) {
				// A null value marks this context nullable and leaves expected null; an empty
				// string skips the owner check and is stored as is.
				if (value == null) {
					nullable = true;
				} else if (value.length() > 0 && !value.equals(owner.expected)) {
					throw new XmlException(2,
							"err:XQST0058", "value should be "
									+ owner.expected + ", but met " + value);
				}
			} else if (value == null) {
				// A top-level context stores a missing value as an empty string, so its nested
				// contexts compare against "" rather than null.
				value = "";
			}
			expected = value;
			break;
		case 36:
			matchMode = normalizeValue(value);
			break;
		case 26:
			wordList = value;
			break;
		}
	}

	protected void setIntValue(int id, int value) throws XmlException {
		switch (id) {
		case 35:
			weight = value;
			break;
		case 34:
			// Only 1 counts as true here and for ordered below; 0, 2 or -1 all give false.
			exact = (value == 1);
			break;
		case 37:
			ordered = (value == 1);
			break;
		case 38:
			distance = value;
			break;
		}
	}

	/**
	 * Accepts thirteen child codes into one list, created on the first child; any other code
	 * throws with message code "3".
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		switch (child.code) {
		case 1:
		case 2:
		case 3:
		case 8:
		case 9:
		case 22:
		case 23:
		case 26:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			if (children == null) {
				children = new ObjectList();
			}
			children.add(child);
			break;
		default:
			throw new XmlException(2,
					"3", getName()
							+ " doesn't allow sub " + child.getName());
		}
	}

	protected transient boolean exact;
	protected transient int weight;
	protected transient String matchMode;
	protected transient String wordList;
	protected transient boolean ordered;
	protected transient int distance;
	protected transient String language;
	transient boolean nullable;
	private transient String expected;
	protected transient String label;
	protected transient String mode;
	protected transient ObjectList children;

	/**
	 * The write order must match readState exactly, including the primitive write calls.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream ostream)
			throws java.io.IOException {
		ostream.writeBoolean(exact);
		ostream.writeInt(weight);
		XmlUtil.writeNullableString(ostream, matchMode);
		XmlUtil.writeNullableString(ostream, wordList);
		ostream.writeBoolean(ordered);
		ostream.writeInt(distance);
		XmlUtil.writeNullableString(ostream, language);
		ostream.writeBoolean(nullable);
		XmlUtil.writeNullableString(ostream, expected);
		XmlUtil.writeNullableString(ostream, label);
		XmlUtil.writeNullableString(ostream, mode);
		ostream.writeObject(children);
	}

	private synchronized void readState(java.io.ObjectInputStream istream)
			throws java.io.IOException, ClassNotFoundException {
		exact = istream.readBoolean();
		weight = istream.readInt();
		matchMode = XmlUtil.readNullableString(istream);
		wordList = XmlUtil.readNullableString(istream);
		ordered = istream.readBoolean();
		distance = istream.readInt();
		language = XmlUtil.readNullableString(istream);
		nullable = istream.readBoolean();
		expected = XmlUtil.readNullableString(istream);
		label = XmlUtil.readNullableString(istream);
		mode = XmlUtil.readNullableString(istream);
		children = (ObjectList) istream.readObject();
	}

	/**
	 * Every field is transient, so defaultWriteObject writes none of them and writeState must
	 * follow to keep their values.
	 */
	private void writeObject(java.io.ObjectOutputStream ostream) throws java.io.IOException {
		ostream.defaultWriteObject();
		writeState(ostream);
	}

	/**
	 * The default read must come first to consume what defaultWriteObject wrote; readState then
	 * reads the fields in write order.
	 */
	private void readObject(java.io.ObjectInputStream istream) throws java.io.IOException, ClassNotFoundException {
		istream.defaultReadObject();
		readState(istream);
	}
}
