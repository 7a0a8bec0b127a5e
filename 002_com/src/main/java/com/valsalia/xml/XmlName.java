package com.valsalia.xml;

/**
 * A node name in its namespace, prefix, qualified and local forms.
 */
public abstract class XmlName {
	public abstract String getNamespaceUri();

	public abstract String getPrefix();

	public abstract String getQualifiedName();

	public abstract String getLocalName();

	/** The name as written, prefix included: the qualified name. */
	public String getName() {
		return getQualifiedName();
	}
}
