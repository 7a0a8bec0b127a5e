/*
 * Holds a notation-style declaration node. setAttribute keeps the name and public identifier and
 * ignores other parameter codes, while addChild collects children of five accepted kind codes into
 * one list and throws XQueryException for any other kind. The transient fields are serialized by
 * hand after the default object data, and they are written and read in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorlafen.global.ObjectArrayList;

class NotationDecl extends SchemaComponent
{
	protected transient String 				declName;
	protected transient String 				publicId;
	protected transient ObjectArrayList 	children;

	protected NotationDecl(ParserContext parent) throws XQueryException
	{
		super(parent, 33);
	}
	
	@Override
	protected void setAttribute(int paramType, String value) throws XQueryException
	{
		switch (paramType)
		{
		case 2:
			declName = value;
			break;
		case 44:
			publicId = value;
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
		case 3:
		case 8:
		case 9:
		case 23:
		case 26:
			// The list is made only when a first child arrives, so children stays null for a
			// declaration without children.
			if (children == null)
			{
				children = new ObjectArrayList();
			}

			children.add(currentElem);
			break;
			
		default:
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
		// Writes the name, the public ID, then the child list; readObjectState reads them back in
		// this order.
		XmlUtil.writeString(os, declName);
		XmlUtil.writeString(os, publicId);
		os.writeObject(children);
    }

    /**
     * 从对象流读取字段。
     *
     * @exception ClassNotFoundException 如果找不到类
     * @exception IOException 如果IO错误发生
     */
    private synchronized void readObjectState(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
	declName = XmlUtil.readString(is);
	publicId = XmlUtil.readString(is);
	children = (ObjectArrayList)is.readObject();
    }

	private void writeObject(ObjectOutputStream os) throws IOException
	{
		os.defaultWriteObject();
		writeObjectState(os);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		is.defaultReadObject();
		readObjectState(is);
	}
}
