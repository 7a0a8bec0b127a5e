package com.valsalia.xml;

import java.io.Serializable;

/**
 * Text held by a node of an XML tree: a comment, a CDATA section or a character reference.
 */
public abstract class CharacterData implements Serializable
{
	public String data;

	protected CharacterData(String data)
	{
		this.data = data;
	}

	public String getData()
	{
		return data;
	}

	@Override
	public boolean equals(Object other)
	{
		return other != null && other.getClass() == getClass()
			&& (data == null ? ((CharacterData) other).data == null : data.equals(((CharacterData) other).data));
	}

	@Override
	public int hashCode()
	{
		return data == null ? 0 : data.hashCode();
	}
}
