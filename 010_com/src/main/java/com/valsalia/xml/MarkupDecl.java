/*
 * Holds one markup declaration node built by the parser. setAttribute stores the name and a base
 * URI resolved through resolveUri, and addChild sorts child components by their kind code into a
 * declarations list, created on first use, or a single internal subset. Any other child kind is
 * rejected with an XQueryException. All four fields are transient, so they are written and read by
 * hand after the default serialization, in a fixed order that both sides must keep.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectArrayList;

class MarkupDecl extends SchemaComponent
{
	protected transient String 			baseUri;
	protected transient String 			declName;
	protected transient SubElementContainer internalSubset; //至多一个
	protected transient ObjectArrayList 	declarations;

	protected MarkupDecl(ParserContext parent) throws XQueryException
	{
		super(parent, 5);
	}
	
	@Override
	protected void setAttribute(int paramType, String value) throws XQueryException
	{
		switch (paramType)
		{
		case 2:
			declName = value;
			break;
		case 16:
			// The base URI is kept resolved, not as written; parameter codes other than the two
			// handled are ignored without error.
			baseUri = resolveUri(value);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void addChild(SchemaComponent currentElem) throws XQueryException
	{
		switch (currentElem.kind) 
		{
		case 1:
			if (declarations == null)
			{
				declarations = new ObjectArrayList();
			}

			declarations.add(currentElem);
			break;
			
		case 23:
			// A second internal subset makes the whole child addition fail, so at most one is ever
			// stored.
			if (internalSubset != null)
			{
				throw new XQueryException(2, "1", getDisplayName()
						+ " doesn't allow more than one " + currentElem.getDisplayName());
			}

			internalSubset = (SubElementContainer)currentElem;
			break;
			
		case 14:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 21:
			if (declarations == null)
			{
				declarations = new ObjectArrayList();
			}

			declarations.add(currentElem);
			break;
			
		default:
			// Kinds not listed above are rejected rather than dropped.
			throw new XQueryException(2, "3", getDisplayName()
					+ " doesn't allow sub " + currentElem.getDisplayName());
		}
	}

    /**
     * 将字段写入对象流。
     *
     * @exception IOException 如果IO错误发生
     */
    private synchronized void writeObjectState(ObjectOutputStream os) throws IOException
    {
		// The order here must match readObjectState: base URI, name, internal subset,
		// declarations.
		XmlUtil.writeString(os, baseUri);
		XmlUtil.writeString(os, declName);
		os.writeObject(internalSubset);
		os.writeObject(declarations);
    }

    /**
     * 从对象流读取字段。
     *
     * @exception ClassNotFoundException 如果找不到类
     * @exception IOException 如果IO错误发生
     */
    private synchronized void readObjectState(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
	baseUri = XmlUtil.readString(is);
	declName = XmlUtil.readString(is);
	internalSubset = (SubElementContainer)is.readObject();
	declarations = (ObjectArrayList)is.readObject();
    }

	private void writeObject(ObjectOutputStream os) throws IOException
	{
		os.defaultWriteObject();
		writeObjectState(os);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		// Default fields come first, then the transient state, mirroring writeObject.
		is.defaultReadObject();
		readObjectState(is);
	}
}
