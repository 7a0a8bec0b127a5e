package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CompositeSource;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.json.JsonHelper;

/**
 * Wraps an XML element as a value whose only item is that element.
 */
public class SequenceWrapper implements CompositeSource, Serializable
{
    public byte get2()
    {
	    return 30;
    }
    /**
     * Wrapped DOM element
     */
	private XmlElement delegate; 
	
	
	public Object getValue2()
	{
		return getDelegate();
	}
	
	public int length()
	{
		return JsonHelper.size(getValue2());
	}

	public Object getAt(long off)
	{
		// Only offset 0 holds an item. Any other offset, including a negative one, returns
		// SqlTypes.NONE.
		return off==0 ? getDelegate() : SqlTypes.SENTINEL;
	}

	/**
	 * Edits go to the wrapped element's content, not to this one-item sequence.
	 */
	public void add(Object value)
	{
		getDelegate().addValue(value);
	}

	public void insert(int off, Object value)
	{
		this.getDelegate().insertValue(off, value);
	}

	public void clear()
	{
		this.getDelegate().clearValue();
	}

	public Object replaceAt(int off, Object value)
	{
		return this.getDelegate().setValueAt(off, value);
	}

	public boolean remove(Object value)
	{
		return this.getDelegate().removeValue(value);
	}

	public boolean matches(Object value, boolean caseInsensitive)
	{
		return this.getDelegate().matches(value, caseInsensitive);
	}

	public XmlElement getDelegate()
	{
		return delegate;
	}

	public void setDelegate(XmlElement delegate)
	{
		this.delegate = delegate;
	}
	
    public String toString()
    {
    	CharBuilder sb = new CharBuilder();
		try
		{
			// This passes a null error handler. The checked SQLException becomes an Error because
			// toString cannot declare it.
			this.invoke(null, sb, null);
		}
		catch (SQLException e)
		{
			throw new Error(e.getMessage());
		}
    	return sb.toString();
    }
	public void invoke(SqlErrorHandler eh, CharBuilder cb, String attribute)
			throws SQLException
	{
		this.delegate.invoke(eh, cb,attribute);
	}

	/**
	 * Writes the contents of a serialized element.
	 * 
	 * @param out
	 *            The serialized output stream
	 * @exception IOException
	 *                if the stream cannot be written
	 */
	private synchronized void writeDelegate(ObjectOutputStream out)
			throws IOException
	{
		// Only the delegate is written, and readDelegate must read exactly this one object.
		out.writeObject(delegate);
	}

	/**
	 * Reads the contents of a serialized element and recreates it
	 * 
	 * @param in
	 *            The serialized input stream
	 * @exception IOException
	 *                if the stream cannot be read
	 * @exception ClassNotFoundException
	 *                if a class is not found while deserializing
	 */
	private synchronized void readDelegate(ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		delegate = (XmlElement)in.readObject();
	}
}
