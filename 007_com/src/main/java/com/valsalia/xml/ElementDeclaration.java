/*
 * Holds one schema element declaration as it is parsed. setStringValue and setIntValue store
 * recognised attributes by type code and ignore the rest, and addChild accepts a single content
 * group child. Occurrence bounds start at 1, and maxOccurs uses -1 for unbounded. Most fields are
 * transient; writeState and readState stream them in one fixed order, so both methods must change
 * together.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

/**
 * @task element declaration in a schema document
 */
class ElementDeclaration extends SchemaComponent {
	protected transient String name;

	protected transient int maxOccurs = 1;

	protected transient int minOccurs = 1;

	protected transient Object defaultValue;

	protected transient ExprList valueType;

	protected transient ExprList itemType;

	/**
	 * Set only through setIntValue with attribute type 23.
	 */
	protected transient int form;

	protected ContentGroup content;


	protected ElementDeclaration(ParseContext context) throws XQueryException {
		super(context, 13);
	}

	protected void setStringValue(int type , String value) throws XQueryException {
		switch (type) {
			case 2:
				this.name = value;
				break;
			case 18:
				// The comparison is case-sensitive, so "Unbounded" goes to IntParser instead.
				if (value.equals("unbounded")){
					this.maxOccurs = -1;
				}else{
					this.maxOccurs = IntParser.parseInt(value);
				}
				break;
			case 19:
				// minOccurs has no unbounded form; the string is parsed directly.
				this.minOccurs = IntParser.parseInt(value);
				break;
			case 20:
				// The default is stored as the raw string, with no conversion to the declared
				// type.
				this.defaultValue = value;
				break;

			default:
				break;
		}

	}

	protected void setIntValue(int type , int value) throws XQueryException {
		switch (type) {
			case 23:
				this.form = value;
				break;
			default:
				break;

		}

	}

	protected void addChild(SchemaComponent child) throws XQueryException {
		switch (child.componentType) {
			case 23:
				// A second content group child is rejected rather than replacing the first.
				if (this.content != null)
					throw new XQueryException(787202 , "1" , this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
				this.content = (ContentGroup) child;
				break;
			default:
				throw new XQueryException(787202 , "3" , this.getComponentName() + " doesn't allow sub " + child.getComponentName());
		}
	}

	private synchronized void writeState(java.io.ObjectOutputStream out) throws java.io.IOException {
		XmlUtils.writeNullableString(out , this.name);
		out.writeInt(this.maxOccurs);
		out.writeInt(this.minOccurs);
		out.writeObject(this.defaultValue);
		out.writeObject(this.valueType);
		out.writeObject(this.itemType);
		out.writeInt(this.form);
		out.writeObject(this.content);
	}

	private synchronized void readState(java.io.ObjectInputStream in) throws java.io.IOException , ClassNotFoundException {
		this.name = XmlUtils.readNullableString(in);
		this.maxOccurs = in.readInt();
		this.minOccurs = in.readInt();
		this.defaultValue = in.readObject();
		this.valueType = (ExprList) in.readObject();
		this.itemType = (ExprList) in.readObject();
		this.form = in.readInt();
		this.content = (ContentGroup) in.readObject();

	}
}
