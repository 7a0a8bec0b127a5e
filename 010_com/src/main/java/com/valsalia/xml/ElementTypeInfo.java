package com.valsalia.xml;

import java.io.Serializable;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.EncodingMap;

/**
 * A declared element type: its name and the attributes declared for it, by name and in
 * declaration order.
 */
public class ElementTypeInfo implements Serializable
{
	protected String typeName;
	public EncodingMap attributeMap = new EncodingMap();
	public Attribute[] attributeDecls = new Attribute[0];

	public ElementTypeInfo(String typeName)
	{
		this.typeName = typeName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/** Declares A; the first declaration of a name is binding, so a later one is passed over. */
	public void addAttribute(Attribute a)
	{
		if (attributeMap.get(a.getName()) == null)
		{
			attributeMap.put(a.getName(), a);
			attributeDecls = (Attribute[]) ArrayUtil.append(attributeDecls, a);
		}
	}

	public Attribute lookupAttribute(String name)
	{
		return (Attribute) attributeMap.get(name);
	}
}
