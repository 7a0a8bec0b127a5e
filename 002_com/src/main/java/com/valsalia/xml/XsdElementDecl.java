/*
 * Holds an element declaration with its name, namespace, default and fixed values, and child
 * components. setStringValue stores values by code, passing default and fixed values through
 * normalizeValue first. addChild accepts one notation declaration, any number of code 19 children
 * and one annotation. All state is transient: writeObject writes it after the default fields, and
 * readObject reads it back in the same order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XsdElementDecl
		extends SchemaComponent {
	protected transient String name;
	protected transient String namespace;
	protected transient String defaultValue;
	protected transient String fixedValue;
	transient NotationDecl content2;
	transient ObjectList attributes3;
	transient Annotation annotation;

	protected XsdElementDecl(Context context) throws XmlException {
		super(context, 17);
	}

	/**
	 * Codes 5 and 2 store namespace and name as given; unknown codes are ignored.
	 */
	protected void setStringValue(int code, String value) throws XmlException {
		switch (code) {
			case 5:
				namespace = value;
				break;
			case 2:
				name = value;
				break;
			case 24:
				fixedValue = normalizeValue(value);
				break;
			case 6:
				defaultValue = normalizeValue(value);
				break;
		}
	}

	/**
	 * A duplicate notation declaration or annotation fails with error code 1, and an unexpected
	 * child fails with code 3. The annotation and default messages also include the namespace,
	 * which appears as null when it is unset.
	 */
	protected void addChild(SchemaComponent component)
			throws XmlException {
		switch (component.code) {
			case 18://notationDecl
				if (content2 != null) {
					throw new XmlException(2,
										   "1",
										   new StringBuffer().append(getName()).append(" doesn't allow more than one ").
										   append(component.getName()).toString());
				}
				content2 = (NotationDecl)component;
				break;
			case 19:
				// The list is created on the first code 19 child, so it stays null, and is written
				// as null, when there are none.
				if (attributes3 == null) {
					attributes3 = new ObjectList();
				}
				attributes3.add(component);
				break;
			case 23: //annotation
				if (annotation != null) {
					throw new XmlException(2,
										   "1",
										   new StringBuffer().append(getName()).append(" ").append(namespace).
										   append(" doesn't allow more than one ").
										   append(component.getName()).toString());
				}
				annotation = (Annotation)component;
				break;
			default:
				throw new XmlException(2,
									   "3",
									   new StringBuffer().append(getName()).append(" ").append(namespace).
									   append(" doesn't allow sub ").
									   append(component.getName()).toString());
		}
	}

	/**
	 * Order must match readState: name, namespace, defaultValue, fixedValue, annotation, content2,
	 * attributes3.
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException {
		XmlUtil.writeNullableString(out, name);
		XmlUtil.writeNullableString(out, namespace);
		XmlUtil.writeNullableString(out, defaultValue);
		XmlUtil.writeNullableString(out, fixedValue);
		out.writeObject(annotation);
		out.writeObject(content2);
		out.writeObject(attributes3);
	}

	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		name = XmlUtil.readNullableString(in);
		namespace = XmlUtil.readNullableString(in);
		defaultValue = XmlUtil.readNullableString(in);
		fixedValue = XmlUtil.readNullableString(in);
		annotation = (Annotation)in.readObject();
		content2 = (NotationDecl)in.readObject();
		attributes3 = (ObjectList)in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
