/*
 * An abstract name with local, prefix, namespace and qualified forms. Two names are equal when
 * their namespace URI and local name match, whatever their prefixes, and a name prints as its
 * qualified form.
 */
package com.valsalia.xml;

public abstract class ExpandedName
{
	public abstract String getLocalName();

	public abstract String getPrefix();

	public abstract String getNamespaceUri();

	public abstract String getQualifiedName();

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof ExpandedName)
		{
			ExpandedName name = (ExpandedName) other;
			return this.getNamespaceUri().equals(name.getNamespaceUri()) && this.getLocalName().equals(name.getLocalName());
		} else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return this.getQualifiedName();
	}
}
