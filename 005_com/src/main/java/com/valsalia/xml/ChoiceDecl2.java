/*
 * Holds an xs:choice element's id, occurrence bounds, annotation and child particles, and
 * serializes them manually. Both bounds default to 1 when their attributes are absent, and
 * maxOccurs "unbounded" is stored as -1. addChild accepts one annotation, plus any number of
 * element, group, choice, sequence or any children in arrival order.
 */
package com.valsalia.xml;

import static com.valsalia.xml.SchemaConstants.*;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:choice declaration: occurrence bounds plus its particles.
 */
class ChoiceDecl2 extends SchemaNode {

   protected transient String idValue;

   /**
    * -1 means unbounded; any other value comes from parseNonNegativeInt, so "3" gives 3.
    */
   protected transient int maxOccurs = 1;

   protected transient int minOccurs = 1;

   protected transient DeclGroup annotation;


   protected transient com.dorlafen.global.ObjectList particles;

   protected  ChoiceDecl2(SchemaAttribute parent) throws XmlException {
		super(parent, CHOICE);
	}

	protected void setStringAttribute(int attr, String value)
			throws XmlException
	{
		switch (attr)
		{
		case ATTR_ID:
			this.idValue = value;
			break;
		case ATTR_MAX_OCCURS:
			// The match is exact and case-sensitive, so "Unbounded" is not the sentinel and goes
			// to parseNonNegativeInt instead.
			if (value.equals("unbounded")) {
				this.maxOccurs = -1;
				return;
			}
			this.maxOccurs = ParseUtil.parseNonNegativeInt(value);
			break;
		case ATTR_MIN_OCCURS:
			this.minOccurs = ParseUtil.parseNonNegativeInt(value);
			break;
		default:
		}
	}

	
	protected void addChild(SchemaNode sn) throws XmlException {
		switch (sn.kind)
		{
		case ANNOTATION:
			if (annotation != null) {
				throw new XmlException(787202,
						"1",
						asText() + " doesn't allow more than one "
								+ sn.asText());
			}
			annotation = (DeclGroup) sn;
			// Every accepted case returns, so only kinds without a case reach the throw after the
			// switch; a break here would reject valid children.
			return;
		case ELEMENT:
		case GROUP:
		case CHOICE:
		case SEQUENCE:
		case ANY:
			if (particles == null) {
				particles = new com.dorlafen.global.ObjectList();
			}
			particles.add(sn);
			return;
		}
		throw new XmlException(787202,
				"3", asText()
						+ " doesn't allow sub " + sn.asText());
	}

	
	/**
	 * The bounds are written as ints, so the -1 sentinel survives the round trip; readState reads
	 * in the same order.
	 */
	private synchronized void writeState(ObjectOutputStream os) throws IOException {
		XmlUtils.writeNullableString(os, idValue);
		os.writeInt(this.maxOccurs);
		os.writeInt(this.minOccurs);

		os.writeObject(this.annotation);
		os.writeObject(this.particles);
	}

	private synchronized void readState(ObjectInputStream is) throws IOException, ClassNotFoundException {
		this.idValue = XmlUtils.readNullableString(is);
		this.maxOccurs = is.readInt();
		this.minOccurs = is.readInt();
	
		this.annotation = (DeclGroup) is.readObject();
		this.particles = (com.dorlafen.global.ObjectList) is.readObject();
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
		os.defaultWriteObject();
		writeState(os);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		is.defaultReadObject();
		readState(is);
	}
}
