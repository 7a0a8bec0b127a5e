package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ValueCodec;
import com.valsalia.xml.xpath.XPathOptions;

public class NameTest extends com.dorlafen.json.StringValue implements com.dorlafen.global.ValueHolder 
	, com.dorlafen.global.Writable
{
    public byte get2() {
        // This is the same byte that execute writes first as the literal -93. Keep the two in
        // step.
        return -93; // (byte)0xA3 ;
    }

	private transient String localPart;
    
	public String getLocalPart()
	{
		return localPart;
	}

	public String getText()
	{
		return asText();
	}

	public void setLocalPart(String localPart)
	{
		this.localPart = localPart;
	}

	// The extra id an attribute list sets on its attributes (AttributeList.setExtraAt).
	private transient String extra;

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	/**
	 * The name is the QName's text form, and localPart is left null.
	 */
	public NameTest(QName qname,String value)
	{
		super(qname.asText(),value);
	}

	protected NameTest(String url,String literal , String prefix , String localPart , String attr)
	{
		super(new QName(url,literal,prefix).asText(),attr);
		this.localPart = localPart;
	}

	protected NameTest(NameTest test)
	{
		super(test.asText(),test.getValue2());
		this.localPart = test.localPart;
	}

	/**
	 * All reads share offs, so the order of the reads fixes the byte layout.
	 */
	protected NameTest(byte[] buf,int offs[]) throws SQLException
	{
		this((String)ValueCodec.readBytes(buf, offs),(String)ValueCodec.readBytes(buf, offs), buf, offs);
	}

	private NameTest(String name,String localPart,byte[] buf,int offs[]) throws SQLException
	{
		super(name,(String)ValueCodec.readBytes(buf, offs));
		this.localPart = localPart;
	}
	
	public void execute(ByteBuilder sb) throws SQLException
	{
		sb.writeRawByte((byte) -93);
		ValueCodec.writeValue(sb, asText());
		ValueCodec.writeValue(sb, this.localPart);
		ValueCodec.writeValue(sb, getValue2());
	}


	/**
	 * Writes the contents of a serialized element.
	 * 
	 * @param out
	 *            The serialized output stream
	 * @exception IOException
	 *                if the stream cannot be written
	 */
	private synchronized void writeState(ObjectOutputStream out)
			throws IOException
	{
		// localPart is transient, so it is written after the default fields. readState reads it
		// back in the same position.
		out.defaultWriteObject();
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
	private synchronized void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		this.localPart = XmlUtils.readNullableString(in);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		readState(in);
	}

	public boolean matchesName(String p, XPathOptions options)
	{
		return  matchesLocalName(p, options.trimText);
	}

	/**
	 * Compares the given name, without a leading '@', with this name.
	 */
	public boolean matchesLocalName(String p, boolean treatLikeAttribute)
	{
		// Only one leading '@' is stripped. For example, "@a" and "a" both compare as "a". A null
		// or empty name is passed on unchanged.
		if (p!=null && p.length()>0 && p.charAt(0)=='@')
		{
			p = p.substring(1);
		}
		// The comparison uses the full text form, not localPart. With prefix "p" and local part
		// "a", the name "@p:a" matches.
		return TextUtils.equalsOptionalCase(this.asText(), p, treatLikeAttribute);
	}
}
