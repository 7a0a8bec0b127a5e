/*
 * Models a schema declaration component with node code 21. It holds a name, a public id, a default
 * value and at most one annotation. setStringValue routes each attribute by its code and ignores
 * codes it does not know. addChild accepts only code 23 children and throws for anything else.
 * Every field is transient, so serialization writes the three strings and then the annotation in a
 * fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl extends SchemaComponent
{
	protected transient String name;

	protected transient String publicId;

	protected transient String defaultValue;

	transient Annotation annotation;

	protected ElementDecl(Context owner) throws XmlException
	{
		super(owner, 21);
	}

	protected void setStringValue(int attrCode, String value)
			throws XmlException
	{
		switch (attrCode)
		{
		// Code 2 sets the name, 26 the default value and 27 the public id. Any other code is
		// ignored without an error.
		case 2:
			this.name = value;
			break;
		case 26:
			this.defaultValue = value;
			break;
		case 27:
			this.publicId = value;
			break;
		default:
			break;
		}
	}

	protected void addChild(SchemaComponent child) throws XmlException
	{
		switch (child.code)
		{
		case 23:
			// A second code 23 child throws; it does not replace the first, so a declaration has
			// one annotation at most.
			if (this.annotation != null)
			{
				throw new XmlException(2, "1",
						(new StringBuffer()).append(this.getName()).append(
								" doesn't allow more than one ").append(
								child.getName()).toString());
			}
			this.annotation = (Annotation) child;
			return;
		default:
			// Any child that is not code 23 is rejected with error code "3", and the message names
			// both components.
			throw new XmlException(2, "3",
					(new StringBuffer()).append(this.getName()).append(
							" doesn't allow sub ").append(child.getName())
							.toString());
		}
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException
	{
		XmlUtil.writeNullableString(oos, this.name);
		XmlUtil.writeNullableString(oos, this.publicId);
		XmlUtil.writeNullableString(oos, this.defaultValue);
		oos.writeObject(this.annotation);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		// Must read the values in the same order writeState writes them: name, publicId,
		// defaultValue, annotation.
		this.name = XmlUtil.readNullableString(ois);
		this.publicId = XmlUtil.readNullableString(ois);
		this.defaultValue = XmlUtil.readNullableString(ois);
		this.annotation = (Annotation) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		readState(ois);
	}
}
