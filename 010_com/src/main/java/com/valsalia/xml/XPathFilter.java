package com.valsalia.xml;

/**
 * A condition of a path step: whether it selects an element or attribute, and the value it
 * gives for one.
 */
public interface XPathFilter
{
	boolean acceptsAttribute(XmlAttribute attr, boolean ignoreCase);

	boolean acceptsElement(XmlElement node, boolean ignoreCase);

	Object valueOfElement(XmlElement node, boolean ignoreCase);

	Object valueOfAttribute(XmlAttribute attr, boolean ignoreCase);
}
