package com.valsalia.xml;

/**
 * A namespace prefix bound to a URI.
 */
public class NamespaceBinding
{
	public final String prefix;
	public final String uri;

	public NamespaceBinding(String prefix, String uri)
	{
		this.prefix = prefix;
		this.uri = uri;
	}

	@Override
	public String toString()
	{
		return prefix + "=" + uri;
	}
}
