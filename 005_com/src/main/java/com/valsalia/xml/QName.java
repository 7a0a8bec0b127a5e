package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteSupplier;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.Writable;

/**
 * <p>
 * A QName (qualified name) is a name which is composed of two parts: a
 * {@code String} namespace URI and a {@code String} local name. A
 * {@code QName} may also have an optional prefix.
 * </p>
 * Used for attributes or element
 */
public class QName
implements TextSource2,
ByteSupplier,
Serializable,
Writable
{
	private static final long SERIAL_VERSION = 1L;
    
    public byte get2() {
        return -95; // (byte)0xA1 ;
    }
    
	/**
	 * The string constructors keep this non-null because a null namespace leaves "". equals and
	 * toString rely on that.
	 */
	private transient String namespaceUri = "";   
	/**
	 * Resolved namespace prefix
	 */
	private transient String prefix;
    private transient String localPart;
    
    public String getNamespaceUri()
	{
		return namespaceUri;
	}
    
	public String getPrefix()
	{
		return prefix;
	}

	public String getLocalPart()
	{
		return localPart;
	}
	
	/**
	 * @return prefix:localPart, the local part alone for an empty prefix, or
	 *         *:localPart when there is no prefix.
	 */
	public String asText()
	{
		// For local part "b", prefix "a" gives "a:b", "" gives "b", and null gives "*:b".
		return prefix==null?"*:"+localPart:
			(prefix.length()==0?localPart:(prefix+":"+localPart));
	}

	public final int hashCode()
	{
		// Equal QNames share a local part, so hashing on it alone agrees with the QName branch of
		// equals.
		return localPart.hashCode();
	}
	
	/**
	 * A string is compared with the text form; a QName by local name and
	 * namespace URI.
	 */
	public boolean equals(Object object)
	{
		// A String is compared with the prefix included. A QName is compared without it, so "p:a"
		// and "q:a" in the same namespace are equal.
		if (object instanceof String)
		{
			return this.asText().equals(object);
		}
		else if (object instanceof QName)
		{
			QName that = (QName)object;
			
			return this.getLocalPart().equals(
					that.getLocalPart())
					&& this.getNamespaceUri().equals(
							that.getNamespaceUri());
		}
		else
			return false;
	}
	
	/**
	 * @return the text form, preceded by {namespaceUri} when the namespace is not empty
	 */
	public String toString()
	{
		// Example output is "{urn:x}p:a" when the namespace is not empty.
		return namespaceUri.length()==0 ? asText()
				: "{"+namespaceUri+"}"+asText();
	}

	/**
	 * Constructor using a namespace and local name.
	 * 
	 * @param ns
	 *            the namespace of this {@code QName}
	 * @param localname
	 *            the local name of this {@code QName}
	 */
	public QName(String ns, String localname)
	{
		this(ns, localname, "");
	}

	/**
	 * Constructor using a local name.
	 * @param localname
	 *            the local name of this {@code QName}
	 */
	public QName(String localname)
	{
		this(null, localname, "");
	}
	
	/**
	 * Constructor using a namespace URI, local name, and prefix.
	 * 
	 * @param ns
	 *            the namespace of this {@code QName}
	 * @param localname
	 *            the local name of this {@code QName}
	 * @param prefix
	 *            the prefix of this {@code QName}
	 */
	public QName(String ns , String localname, String prefix)
	{
		if (ns!=null)
			this.namespaceUri = ns;
        this.prefix = prefix;
		this.localPart = localname;		
	}

	public QName(QName qname)
	{
		this.namespaceUri = qname.getNamespaceUri();
        this.prefix = qname.getPrefix();
		this.localPart = qname.getLocalPart();		
	}
    
    public QName(byte[] bytes, int[] offs)  throws SQLException
    {
            // The order must match execute, which writes the type code byte before these three
            // values.
            this.namespaceUri =(String) ValueCodec.readBytes(bytes, offs);
            this.prefix = (String) ValueCodec.readBytes(bytes, offs);
            this.localPart = (String) ValueCodec.readBytes(bytes, offs);
    }
    
    public void execute(ByteBuilder sb) throws SQLException
    {
    	sb.writeRawByte(get2());
        ValueCodec.writeValue(sb, this.namespaceUri);
        ValueCodec.writeValue(sb, this.prefix);
        ValueCodec.writeValue(sb, this.localPart);
    }   
    
    /**
     * Parses a qualified name into a QName.
     *
     * @param qName is the qualified name we wish to parse into a QName
     * @return the new QName.
     * @throws XmlException
     */
    protected static QName parse(String qName) throws XmlException
    {
    	if (qName==null)
    	{
			throw new XmlException(787203,
					"err:FOCA0002",
					"QName cannot be a null value");
    	}
    	// A name without a colon gets prefix "" (not null), so a parsed name never has the "*:"
    	// form.
    	String prefix = "", localName = qName;
        
        int offset = qName.indexOf(':');

        if (offset > 0)
        {
            // The name is split at the first colon. For example, "a:b:c" gives prefix "a" and
            // local part "b:c".
            prefix = qName.substring(0, offset).intern();
            localName = qName.substring(offset + 1);
        }
        else if (offset==0)
        {
			throw new XmlException(787203,
					"err:FOCA0002",
					"QName"+qName+"has an empty string as prefix");        	
        }
        // The namespace is left as "". StaticContext.resolveQName fills it in from the prefix's
        // binding.
        return new QName(null, localName, prefix);

    }
	
	/**
	 * Writes the contents of a serialized element.
	 * 
	 * @param out
	 *            The serialized output stream
	 * @exception IOException
	 *                if the stream cannot be written
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		XmlUtils.writeNullableString(out, this.namespaceUri);
		XmlUtils.writeNullableString(out, this.prefix);
		XmlUtils.writeNullableString(out, this.localPart);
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
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		this.namespaceUri = XmlUtils.readNullableString(in);
		this.prefix =XmlUtils.readNullableString(in);
		this.localPart = XmlUtils.readNullableString(in);
	}	
}
