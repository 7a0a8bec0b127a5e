package com.valsalia.xml;

import com.dorlafen.global.ColumnRef;

/**
 * A named node of an XML tree, an element or an attribute. Its name answers the questions of
 * ExpandedName; the type name is the name of the declared type, if any.
 */
public abstract class XmlNode extends ExpandedName
{
	public transient ColumnRef name;

	protected transient String typeName;

	protected XmlNode(ExpandedName name)
	{
		this.name = name instanceof ColumnRef ? (ColumnRef) name : new ColumnRef(name);
	}

	protected XmlNode(XmlNode other)
	{
		this.name = other.name;
		this.typeName = other.typeName;
	}

	/** The name as written: prefix:local or the local name alone. */
	public String getName()
	{
		return name.getQualifiedName();
	}

	public ColumnRef getExpandedName()
	{
		return name;
	}

	@Override
	public String getLocalName()
	{
		return name.getLocalName();
	}

	@Override
	public String getPrefix()
	{
		return name.getPrefix();
	}

	@Override
	public String getNamespaceUri()
	{
		return name.getNamespaceUri();
	}

	@Override
	public String getQualifiedName()
	{
		return name.getQualifiedName();
	}

	/** Gives this node the name NEWNAME, a qualified name. */
	public void rename(String newName)
	{
		ColumnRef n = ColumnRef.parse(newName);
		n.setNamespaceUri(name.getNamespaceUri());
		this.name = n;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	@Override
	public int hashCode()
	{
		return getLocalName().hashCode();
	}
}
