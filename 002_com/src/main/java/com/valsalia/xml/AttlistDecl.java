/*
 * Models a schema declaration component with node code 10. It takes string attributes through
 * setStringValue and child components through addChild, and checks occurrence bounds and child
 * counts as each one arrives. Children with codes 2 and 13 collect in an ordered list, while one
 * code 23 child is kept as the particle. Every field is transient, so serialization writes and
 * reads them by hand in a fixed order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttlistDecl extends SchemaComponent
{
	protected transient String name;

	/**
	 * Starts at 1, and setStringValue accepts no other value for it.
	 */
	protected transient int minOccurs = 1;

	protected transient int maxOccurs = 1;

	protected transient Annotation particle;

	/**
	 * Created on the first code 2 or 13 child, so it stays null when no such child is added.
	 */
	protected transient ObjectList choices;

	protected void setStringValue(int attrCode, String value)
			throws XmlException
	{
		switch (attrCode)
		{
		case 2:
			this.name = value;
			break;
		case 18:
			this.minOccurs = BooleanParser.parseNonNegativeInt(value);
			// The field is set before this check. After a rejected input such as "0", the field
			// still holds 0 when the exception propagates.
			if (this.minOccurs != 1)
			{
				throw new XmlException(2, "err:FOAR0002",
						(new StringBuffer()).append(SchemaNames
								.getAttributeName(attrCode)).append(
								" value should be 1, but used ").append(value)
								.toString());
			}
			break;
		case 19:
			this.maxOccurs = BooleanParser.parseNonNegativeInt(value);
			// Only 0 and 1 pass this check. For example, "2" parses to 2 and throws.
			if (this.maxOccurs > 1)
			{
				throw new XmlException(2, "err:FOAR0002",
						(new StringBuffer()).append(SchemaNames
								.getAttributeName(attrCode)).append(
								" value should be 0 or 1, but used ").append(
								value).toString());
			}
			break;
		default:
			break;
		}
	}

	protected void addChild(SchemaComponent sc) throws XmlException
	{
		switch (sc.code)
		{
		case 2:
		case 13:
			// Created on first use, then kept for later code 2 or 13 children, which are added in
			// arrival order.
			if (this.choices == null)
			{
				this.choices = new ObjectList();
			}
			this.choices.add(sc);
			break;
		case 23:
			// A second code 23 child throws; it does not replace the first.
			if (this.particle != null)
			{
				throw new XmlException(2, "1",
						(new StringBuffer()).append(this.getName()).append(
								" doesn't allow more than one ").append(
								sc.getName()).toString());
			}
			this.particle = (Annotation) sc;
			break;
		default:
			throw new XmlException(2, "3",
					(new StringBuffer()).append(this.getName()).append(
							" doesn't allow sub ").append(sc.getName())
							.toString());
		}
	}

	protected AttlistDecl(Context owner) throws XmlException
	{
		super(owner, 10);
	}

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException
	{
		XmlUtil.writeNullableString(oos, this.name);
		oos.writeInt(this.minOccurs);
		oos.writeInt(this.maxOccurs);
		oos.writeObject(this.particle);
		oos.writeObject(this.choices);
	}

	/**
	 * Must read the values in the same order writeState writes them: name, minOccurs, maxOccurs,
	 * particle, choices.
	 */
	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		this.name = XmlUtil.readNullableString(ois);
		this.minOccurs = ois.readInt();
		this.maxOccurs = ois.readInt();
		this.particle = (Annotation) ois.readObject();
		this.choices = (ObjectList) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		readState(ois);
	}
}
