package com.valsalia.xml;

/**
 * A value of an XPath expression with the kind of operator or value it is.
 */
public class XmlTypedValue
{
	public final int kind;
	public final Object value;

	public XmlTypedValue(int kind, Object value)
	{
		this.kind = kind;
		this.value = value;
	}
}
