/*
 * Holds a notation declaration whose name, system id and public id are set by code through
 * setStringValue; addChild accepts only a single annotation. writeObject and readObject stream the
 * transient fields after the default fields, in the order given on writeState.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XsdNotation
		extends SchemaComponent {
	protected transient String name;
	protected transient String systemId;
	protected transient String publicId;
	transient Annotation annotation;

	protected XsdNotation(Context context) throws XmlException {
		super(context, 21);
	}

	/**
	 * Code 2 sets name, 27 sets systemId and 26 sets publicId; any other code is ignored.
	 */
	protected void setStringValue(int code, String value) throws XmlException {
		switch (code) {
			case 2:
				name = value;
				break;
			case 27:
				systemId = value;
				break;
			case 26:
				publicId = value;
				break;
		}
	}

	/**
	 * A second annotation fails with error code 1, and any child other than an annotation fails
	 * with code 3.
	 */
	protected void addChild(SchemaComponent component)
			throws XmlException {
		switch (component.code) {
			case 23: //annotation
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
	 * Order must match readState: name, systemId, publicId, annotation.
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException {
		XmlUtil.writeNullableString(out, name);
		XmlUtil.writeNullableString(out, systemId);
		XmlUtil.writeNullableString(out, publicId);
		out.writeObject(annotation);
	}

	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		name = XmlUtil.readNullableString(in);
		systemId = XmlUtil.readNullableString(in);
		publicId = XmlUtil.readNullableString(in);
		annotation = (Annotation)in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	/**
	 * Reads the default fields before readState, matching writeObject; reversing either side
	 * misreads the stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
