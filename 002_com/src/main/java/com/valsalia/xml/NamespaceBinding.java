/*
 * Holds one declared attribute definition. It keeps an owning XmlName, a type code, a default kind
 * code, an optional default value and an optional array of enumerated values. Two fixed tables map
 * the type codes and default kind codes to their keyword names. The getters are named oddly:
 * getLocalName returns the type code, getQualifiedName returns the default kind keyword, and
 * getPrefix returns the enumerated values. Serialization writes the owner, both codes, the default
 * value and the array in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class NamespaceBinding implements Serializable
{
	public static final int IMPLIED = 1;

	public static final int REQUIRED = 2;

	public static final int FIXED = 3;

	public static final int NMTOKEN = 1;

	public static final int NOTATION = 2;

	public static final int CDATA = 3;

	public static final int ID = 4;

	public static final int IDREF = 5;

	public static final int IDREFS = 6;

	public static final int ENTITY = 7;

	public static final int ENTITIES = 8;

	public static final int NMTOKEN_ALT = 9;

	public static final int NMTOKENS = 10;

	/**
	 * Indexed by type code, with slot 0 null. Codes 1 and 9 both map to "NMTOKEN".
	 */
	private static final String[] TYPE_NAMES = { null, "NMTOKEN", "NOTATION",
			"CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN",
			"NMTOKENS" };

	/**
	 * Indexed by default kind code: 1 gives "#IMPLIED", 2 gives "#REQUIRED", 3 gives "#FIXED", and
	 * 0 gives null.
	 */
	private static final String[] DEFAULT_NAMES = { null, "#IMPLIED",
			"#REQUIRED", "#FIXED" };

	private transient XmlName owner;

	transient int type;

	transient int defaultType;

	transient String defaultValue;

	transient String[] enumValues;

	public String getElementName()
	{
		// Throws NullPointerException when the owner is null.
		return this.owner.getLocalName();
	}

	public NamespaceBinding(XmlName owner, int type, String[] prefix,
			int defaultType, String defaultValue)
	{
		this.owner = owner;
		this.type = type;
		// The parameter named prefix is stored as the enumerated values, and getPrefix returns it.
		this.enumValues = prefix;
		this.defaultType = defaultType;
		this.defaultValue = defaultValue;
	}

	public int getLocalName()
	{
		return this.type;
	}

	public String getTypeName()
	{
		return typeName(this.type);
	}

	public static String typeName(int type)
	{
		// Codes outside 0..10 throw ArrayIndexOutOfBoundsException. For example, typeName(3)
		// returns "CDATA".
		return TYPE_NAMES[type];
	}

	public int getDefaultType()
	{
		return this.defaultType;
	}

	public String getQualifiedName()
	{
		return defaultTypeName(this.defaultType);
	}

	public static String defaultTypeName(int defaultType)
	{
		if (defaultType == 9)
		{
			defaultType = 9;
		}
		// Codes outside 0..3 throw ArrayIndexOutOfBoundsException.
		return DEFAULT_NAMES[defaultType];
	}

	public String getDefaultValue()
	{
		return this.defaultValue;
	}

	public String[] getPrefix()
	{
		return this.enumValues;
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

	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException
	{
		oos.writeObject(this.owner);
		oos.writeInt(this.type);
		oos.writeInt(this.defaultType);
		XmlUtil.writeNullableString(oos, this.defaultValue);
		oos.writeObject(this.enumValues);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException
	{
		// Must read the values in the same order writeState writes them: owner, type, defaultType,
		// defaultValue, enumValues.
		this.owner = (XmlName) ois.readObject();
		this.type = ois.readInt();
		this.defaultType = ois.readInt();
		this.defaultValue = XmlUtil.readNullableString(ois);
		this.enumValues = (String[]) ois.readObject();
	}
}
