/*
 * A component of kind 23 that keeps one string attribute and collects children of kinds 24 and 25
 * in arrival order, rejecting any other kind. Its value and child list are written and read in a
 * fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectArrayList;

class SubElementContainer extends SchemaComponent
{
	protected transient String value;
	transient ObjectArrayList subElements;

	protected SubElementContainer(ParserContext context) throws XQueryException
	{
		super(context, 23);
	}

	@Override
	protected void setAttribute(int attribute, String text) throws XQueryException
	{
		// Only code 2 is stored; any other code is ignored without error.
		switch (attribute)
		{
		case 2:
		{
			this.value = text;
			break;
		}
		default:
		{
			return;
		}
		}
	}

	@Override
	protected void addChild(SchemaComponent child) throws XQueryException
	{
		switch (child.kind)
		{
		case 24:
		case 25:
		{
			// The list is created with the first accepted child, so a container with no children
			// keeps subElements null.
			if (this.subElements == null)
			{
				this.subElements = new ObjectArrayList();
			}

			// Duplicates are allowed, and children stay in the order they were added.
			this.subElements.add(child);
			return;
		}
		default:
		{
			throw new XQueryException(2, "3", this.getDisplayName() + " doesn\'t allow sub " + child.getDisplayName());
		}
		}
	}

	/**
	 * The order must match readFields: value first, then the child list.
	 */
	private synchronized void writeFields(ObjectOutputStream out) throws IOException
	{
		XmlUtil.writeString(out, this.value);
		out.writeObject(this.subElements);
	}

	private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.value = XmlUtil.readString(in);
		this.subElements = (ObjectArrayList) in.readObject();
	}
}
