package com.valsalia.xml;

/**
 * What a schema component is read in: the base URI that relative URIs resolve against.
 */
public class ParserContext
{
	protected String baseUri;

	public ParserContext(String baseUri)
	{
		this.baseUri = baseUri;
	}

	public String resolveUri(String uri)
	{
		if (baseUri == null || XmlUtil.isAbsoluteUri(uri))
		{
			return uri;
		}
		return XmlUtil.normalizeBaseUri(baseUri) + uri;
	}
}
