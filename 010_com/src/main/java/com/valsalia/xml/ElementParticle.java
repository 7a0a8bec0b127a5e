/*
 * Holds an element particle component, created with kind code 13. Its name, occurrence bounds and
 * a fixed or default text come from string attributes, and one int code comes from an int
 * attribute. At most one kind-23 child is kept as its content. The fields are written to and read
 * from object streams in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectArrayList;

class ElementParticle extends SchemaComponent
{
	protected transient String name;
	protected transient int maxOccurs;
	protected transient int minOccurs;
	protected transient Object fixedDefault;
	protected transient ObjectArrayList annotation;
	protected transient ObjectArrayList typeDefinition;
	protected transient int form;
	protected SubElementContainer content;

	protected ElementParticle(ParserContext context) throws XQueryException
	{
		super(context, 13);
		// Both bounds start at 1, so a particle with no occurrence attributes occurs exactly once.
		this.maxOccurs = 1;
		this.minOccurs = 1;
	}

	@Override
	protected void setAttribute(int attribute, String text) throws XQueryException
	{
		switch (attribute)
		{
		case 2:
		{
			this.name = text;
			break;
		}
		case 18:
		{
			// -1 stands for an unbounded occurrence count
			if (text.equals("unbounded"))
			{
				this.maxOccurs = -1;
			} else
			{
				// Text other than "unbounded" must be a decimal integer; anything else makes
				// Integer.parseInt throw NumberFormatException, which is not turned into an
				// XQueryException.
				this.maxOccurs = Integer.parseInt(text);
			}

			return;
		}
		case 19:
		{
			// minOccurs has no "unbounded" form, and it is not compared with maxOccurs, so min 3
			// with max 2 is stored as given.
			this.minOccurs = Integer.parseInt(text);
			return;
		}
		case 20:
		{
			this.fixedDefault = text;
			return;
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
			this.form = number;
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
		// The same single-child rule as the other components applies: a second kind-23 child
		// raises error "1", and any other kind raises error "3".
		switch (child.kind)
		{
		case 23:
		{
			if (this.content != null)
			{
				throw new XQueryException(2, "1", this.getDisplayName() + " doesn\'t allow more than one " + child.getDisplayName());
			}

			this.content = (SubElementContainer) child;
			return;
		}
		default:
		{
			throw new XQueryException(2, "3", this.getDisplayName() + " doesn\'t allow sub " + child.getDisplayName());
		}
		}
	}

	/**
	 * The order must match readFields exactly: name, max, min, fixed or default, annotation, type
	 * definition, form, content.
	 */
	private synchronized void writeFields(ObjectOutputStream out) throws IOException
	{
		XmlUtil.writeString(out, this.name);
		out.writeInt(this.maxOccurs);
		out.writeInt(this.minOccurs);
		out.writeObject(this.fixedDefault);
		out.writeObject(this.annotation);
		out.writeObject(this.typeDefinition);
		out.writeInt(this.form);
		out.writeObject(this.content);
	}

	private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.name = XmlUtil.readString(in);
		this.maxOccurs = in.readInt();
		this.minOccurs = in.readInt();
		this.fixedDefault = in.readObject();
		this.annotation = (ObjectArrayList) in.readObject();
		this.typeDefinition = (ObjectArrayList) in.readObject();
		this.form = in.readInt();
		this.content = (SubElementContainer) in.readObject();
	}
}
