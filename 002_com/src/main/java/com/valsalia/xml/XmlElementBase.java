/*
 * Wraps a QName and forwards every name getter and setter to it. The constructor reuses a QName
 * argument as is and wraps any other XmlName in a new QName, so the setters only ever change the
 * delegate.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A name that forwards all name operations to a QName delegate.
 */
public class XmlElementBase extends XmlName implements Serializable
{
	protected QName delegate;

	/**
	 * 返回元素或属性的URI
	 * 
	 * @return 元素或属性的URI
	 */
	public String getNamespaceUri()
	{
		return delegate.getNamespaceUri();
	}

	/**
	 * 获得前缀
	 * 
	 * @return 前缀
	 */
	public String getPrefix()
	{
		return delegate.getPrefix();
	}

	/**
	 * 返回全名称
	 */
	public String getQualifiedName()
	{
		return delegate.getQualifiedName();
	}

	/**
	 * 返回局部名称
	 * 
	 * @return 局部名称
	 */
	public String getLocalName()
	{
		return delegate.getLocalName();
	}

	public void setSystemId(String value)
	{
		// The value is passed to the delegate as its namespace URI.
		delegate.setNamespaceUri(value);
	}

	public void setPublicId(String value)
	{
		// The value is passed to the delegate as its lexical form.
		delegate.setLexicalForm(value);
	}

	public void setContent(String value)
	{
		// The value is passed to the delegate as its local name.
		delegate.setLocalName(value);
	}

	protected XmlElementBase(XmlName name)
	{
		// When the argument is already a QName, the same object is shared, so later setter calls
		// here also change the caller's object.
		delegate = name instanceof QName ? (QName) name : new QName(name);
	}

	private void readDelegate(ObjectInputStream ois) throws IOException,
			ClassNotFoundException
	{
		delegate = (QName) ois.readObject();
	}

	private void writeDelegate(ObjectOutputStream oos) throws IOException
	{
		oos.writeObject(delegate);
	}
}
