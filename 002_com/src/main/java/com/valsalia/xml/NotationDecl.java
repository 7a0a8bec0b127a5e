/*
 * Models a schema declaration component with node code 18. It holds a name, a public id, a system
 * id and at most one annotation. setStringValue routes code 2 to the name, 25 to the public id and
 * 26 to the system id, and ignores every other code. addChild accepts one code 23 child and throws
 * for any other child. Every field is transient, so serialization writes the three strings and
 * then the annotation in the same order that reading expects.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationDecl extends SchemaComponent
{
	protected transient String name;

	protected transient String publicId;

	protected transient String systemId;

	transient Annotation annotation;

	protected void setStringValue(int attrCode, String value)
			throws XmlException
	{
		switch (attrCode)
		{
		case 2:
			this.name = value;
			break;
		case 25:
			this.publicId = value;
			break;
		case 26:
			this.systemId = value;
			break;
		default:
			break;
		}
	}

	protected void addChild(SchemaComponent sc) throws XmlException
	{
		switch (sc.code)
		{
		case 23:
			// A second code 23 child throws with error code "1"; the first annotation stays in
			// place.
			if (this.annotation != null)
			{
				throw new XmlException(2, "1",
						(new StringBuffer()).append(this.getName()).append(
								" doesn't allow more than one ").append(
								sc.getName()).toString());
			}
			this.annotation = (Annotation) sc;
			return;
		default:
			// Any child that is not code 23 is rejected with error code "3", and the message names
			// both components.
			throw new XmlException(2, "3",
					(new StringBuffer()).append(this.getName()).append(
							" doesn't allow sub ").append(sc.getName())
							.toString());
		}
	}

	protected NotationDecl(Context owner) throws XmlException
	{
		super(owner, 18);
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException
	{
		XmlUtil.writeNullableString(oos, this.name);
		XmlUtil.writeNullableString(oos, this.publicId);
		XmlUtil.writeNullableString(oos, this.systemId);
		oos.writeObject(this.annotation);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		// Must read the values in the same order writeState writes them: name, publicId, systemId,
		// annotation.
		this.name = XmlUtil.readNullableString(ois);
		this.publicId = XmlUtil.readNullableString(ois);
		this.systemId = XmlUtil.readNullableString(ois);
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
