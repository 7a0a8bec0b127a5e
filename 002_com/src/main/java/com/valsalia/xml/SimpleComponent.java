/*
 * Holds a simple schema component whose properties arrive as numbered string and int ids and whose
 * only allowed child is a single annotation. minOccurs and maxOccurs start at 1 and are replaced
 * by parsed non-negative integers, with the text "unbounded" under id 18 stored as -1. writeFields
 * and readFields carry every field in one fixed order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

import java.io.IOException;

class SimpleComponent extends SchemaComponent {
	protected transient String value;

	protected transient int minOccurs = 1;

	protected transient int maxOccurs = 1;

	protected transient Object defaultValue;

	protected transient ObjectList typeLoader;

	protected transient ObjectList memberLoader;

	protected transient int flags;

	protected Annotation annotation;

	protected SimpleComponent(Context ctx) throws XmlException {
		super(ctx, 13);
	}

	/**
	 * Id 2 sets value, 20 stores the raw string as defaultValue, 18 sets minOccurs and 19 sets
	 * maxOccurs; other ids are ignored. v must not be null for id 18, since equals is called on
	 * it.
	 */
	protected void setStringProperty(int i, String v) throws XmlException {
		switch (i) {
		case 2:
			this.value = v;
			break;
		case 20:
			this.defaultValue = v;
			break;
		case 18:
			if (v.equals("unbounded"))
				minOccurs = -1;
			else
				minOccurs = BooleanParser.parseNonNegativeInt(v);
			break;
		case 19:
			maxOccurs = BooleanParser.parseNonNegativeInt(v);
			break;
		}
	}

	protected void setIntProperty(int i, int v) throws XmlException {
		switch (i) {
		case 23:
			flags = v;
			break;
		}
	}

	/**
	 * Any child other than a first annotation (code 23) throws: reason "1" for a second
	 * annotation, "3" for any other code.
	 */
	protected void addChild(SchemaComponent sc) throws XmlException {
		switch (sc.code) {
		case 23:
			if (annotation != null) {
				throw new XmlException(2, "1",
						getName() + " doesn't allow more than one " + sc.getName());
			}
			annotation = (Annotation) sc;
			break;
		default:
			throw new XmlException(2, "3", getName() + " doesn't allow sub "
					+ sc.getName());
		}
	}

	private synchronized void writeFields(java.io.ObjectOutputStream out)
			throws IOException {
		com.valsalia.xml.XmlUtil.writeNullableString(out, value);
		out.writeInt(minOccurs);
		out.writeInt(maxOccurs);
		out.writeObject(defaultValue);
		out.writeObject(typeLoader);
		out.writeObject(memberLoader);
		out.writeInt(flags);
		out.writeObject(annotation);
	}

	/**
	 * Fields are read back in the exact order writeFields writes them, ending with annotation.
	 */
	private synchronized void readFields(java.io.ObjectInputStream in)
			throws java.io.IOException, ClassNotFoundException {
		value = com.valsalia.xml.XmlUtil.readNullableString(in);
		minOccurs = in.readInt();
		maxOccurs = in.readInt();
		defaultValue = in.readObject();
		typeLoader = (ObjectList) in.readObject();
		memberLoader = (ObjectList) in.readObject();
		flags = in.readInt();
		annotation = (Annotation) in.readObject();
	}
}
