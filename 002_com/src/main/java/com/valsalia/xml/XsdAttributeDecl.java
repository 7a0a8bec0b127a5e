/*
 * Holds a schema attribute declaration that is filled in through setStringValue and addChild.
 * setStringValue stores values by code, and addChild accepts only an annotation. All state lives
 * in transient fields, which writeObject and readObject stream by hand after the default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XsdAttributeDecl
		extends SchemaComponent {
	protected transient boolean abstractFlag;
	protected transient String typeName;
	protected transient Object value;
	protected transient Annotation annotation;

	protected XsdAttributeDecl(Context context, int code) throws XmlException {
		super(context, code);
	}

	/**
	 * Code 2 sets typeName and code 3 parses abstractFlag; other codes leave the fields as they
	 * are.
	 */
	protected void setStringValue(int code, String value) throws XmlException {
		switch (code) {
			case 2:
				typeName = value;
				break;
			case 3:
				abstractFlag = BooleanParser.parseBoolean(value);
				break;
			case 41: {
				String text = value;
				break;
			}
		}
	}

	/**
	 * At most one annotation (code 23) is kept. A second annotation fails with error code 1, and
	 * any other child fails with code 3.
	 */
	protected void addChild(SchemaComponent component)
			throws XmlException {
		switch (component.code) {
			case 23://Annotation
				if (annotation != null) {
					throw new XmlException(2,
										   "1",
										   new StringBuffer().append(getName()).append(" doesn't allow more than one ").
										   append(component.getName()).toString());
				}
				annotation = (Annotation)component;
				break;
			default:
				throw new XmlException(2,
									   "3",
									   new StringBuffer().append(getName()).append(" doesn't allow sub ").append(component.
						getName()).toString());
		}
	}

	/**
	 * Order must match readState: abstractFlag, typeName, value, annotation.
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException {
		out.writeBoolean(abstractFlag);
		XmlUtil.writeNullableString(out, typeName);
		out.writeObject(value);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		abstractFlag = in.readBoolean();
		typeName = XmlUtil.readNullableString(in);
		value = in.readObject();
		annotation = (Annotation)in.readObject();
	}

	/**
	 * Default fields go first and then writeState; readObject reads in the same order, so both
	 * sides must change together.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
