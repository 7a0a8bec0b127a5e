/*
 * Holds one attribute declaration component, created with kind code 14. String attributes and one
 * int attribute are stored by numeric code. At most one child of kind 23 is kept as its simple
 * type. All fields are transient and go through writeFields and readFields in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectArrayList;

class AttributeDecl extends SchemaComponent
{
	protected transient String name;
	protected transient Object defaultValue;
	protected transient ObjectArrayList typeRef;
	protected transient ObjectArrayList fixedValue;
	protected transient int use;
	protected transient SubElementContainer simpleType;

	protected AttributeDecl(ParserContext context) throws XQueryException
	{
		super(context, 14);
	}

	@Override
	protected void setAttribute(int attribute, String text) throws XQueryException
	{
		// Codes other than 2 and 20 are ignored without error, and a repeated code overwrites the
		// earlier text.
		switch (attribute)
		{
		case 2:
		{
			this.name = text;
			break;
		}
		case 20:
		{
			this.defaultValue = text;
			break;
		}
		default:
		{
			return;
		}
		}
	}

	@Override
	protected void setIntAttribute(int attribute, int number) throws XQueryException
	{
		switch (attribute)
		{
		case 23:
		{
			this.use = number;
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
		// A second kind-23 child raises error "1" instead of replacing the first one; any other
		// kind raises error "3".
		switch (child.kind)
		{
		case 23:
		{
			if (this.simpleType != null)
			{
				throw new XQueryException(2, "1", this.getDisplayName() + " doesn\'t allow more than one " + child.getDisplayName());
			}

			this.simpleType = (SubElementContainer) child;
			return;
		}
		default:
		{
			throw new XQueryException(2, "3", this.getDisplayName() + " doesn\'t allow sub " + child.getDisplayName());
		}
		}
	}

	/**
	 * The stream holds no field names, so this order must stay identical to readFields: name,
	 * default, type reference, fixed value, use, simple type.
	 */
	private synchronized void writeFields(ObjectOutputStream out) throws IOException
	{
		XmlUtil.writeString(out, this.name);
		out.writeObject(this.defaultValue);
		out.writeObject(this.typeRef);
		out.writeObject(this.fixedValue);
		out.writeInt(this.use);
		out.writeObject(this.simpleType);
	}

	private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.name = XmlUtil.readString(in);
		this.defaultValue = in.readObject();
		this.typeRef = (ObjectArrayList) in.readObject();
		this.fixedValue = (ObjectArrayList) in.readObject();
		this.use = in.readInt();
		this.simpleType = (SubElementContainer) in.readObject();
	}
}
