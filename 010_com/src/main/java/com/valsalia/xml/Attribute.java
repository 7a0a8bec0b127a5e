package com.valsalia.xml;

import java.io.Serializable;

import com.dorlafen.global.ColumnRef;

/**
 * An attribute declared for an element type: its name, type, enumerated values, default mode
 * (#REQUIRED, #IMPLIED or #FIXED) and default value.
 */
public class Attribute implements Serializable
{
	/** Names of the declared attribute types by type code; an undeclared attribute is CDATA. */
	private static final String[] TYPE_NAMES = {
		null, null, null, "CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "NOTATION", "ENUMERATION"
	};

	/** Names of the default modes by mode code. */
	private static final String[] MODE_NAMES = {null, "#REQUIRED", "#IMPLIED", "#FIXED"};

	protected ColumnRef name;
	protected int type;
	public Object value;
	protected int mode;
	public String defaultValue;

	public Attribute(ColumnRef name, int type, Object value, int mode, String defaultValue)
	{
		this.name = name;
		this.type = type;
		this.value = value;
		this.mode = mode;
		this.defaultValue = defaultValue;
	}

	public String getName()
	{
		return name.getQualifiedName();
	}

	public int getType()
	{
		return type;
	}

	/** The name of attribute type TYPE, CDATA for an unknown code. */
	public static String typeOf(int type)
	{
		return type >= 0 && type < TYPE_NAMES.length && TYPE_NAMES[type] != null ? TYPE_NAMES[type] : "CDATA";
	}

	/** The name of default mode MODE, or null when the declaration gives none. */
	public static String getTypeName(int mode)
	{
		return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : null;
	}
}
