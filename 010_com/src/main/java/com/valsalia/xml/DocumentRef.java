package com.valsalia.xml;

import java.io.Serializable;

/**
 * The XML declaration of a document or query prolog: version, encoding and standalone flag.
 */
public class DocumentRef implements Serializable
{
	public String version;
	public String encoding;
	public Boolean standalone;

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("<?xml version=\"");
		sb.append(version == null ? "1.0" : version).append('"');
		if (encoding != null)
		{
			sb.append(" encoding=\"").append(encoding).append('"');
		}
		if (standalone != null)
		{
			sb.append(" standalone=\"").append(standalone.booleanValue() ? "yes" : "no").append('"');
		}
		return sb.append("?>").toString();
	}
}
