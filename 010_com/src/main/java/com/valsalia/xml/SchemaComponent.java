package com.valsalia.xml;

import java.io.Serializable;

/**
 * A component of a schema or DTD declaration: its kind, the context it was read in, the values
 * its subclasses take from attributes, and its sub components.
 */
abstract class SchemaComponent implements Serializable
{
	protected transient ParserContext context;

	public final int kind;

	protected SchemaComponent(ParserContext context, int kind)
	{
		this.context = context;
		this.kind = kind;
	}

	/** Takes the text of attribute ATTRIBUTE; a component ignores those it has no use for. */
	protected void setAttribute(int attribute, String text) throws XQueryException
	{
	}

	protected void setIntAttribute(int attribute, int number) throws XQueryException
	{
	}

	protected abstract void addChild(SchemaComponent child) throws XQueryException;

	/** URI resolved against the base URI of the context. */
	protected String resolveUri(String uri)
	{
		return context == null ? uri : context.resolveUri(uri);
	}

	/** The name of this component in messages: its class and kind. */
	public String getDisplayName()
	{
		return getClass().getSimpleName() + "(" + kind + ")";
	}
}
