package com.valsalia.xml;

import com.dorlafen.global.BinaryCodec;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.NameMatcher;
import com.dorlafen.global.NodeTest;
import com.dorlafen.json.NamedMatch;

import com.valsalia.xml.xpath.XPathOptions;

import java.sql.SQLException;

/**
 * @task This class represents the partial name test on attribute
 * @description e.g. 1. * 2. *:a 3. a:* 4. a:a
 */
public class AttributeNameTest extends NamedMatch implements NodeTest ,BinaryWritable {
	/**
	 * @task byte identifier for this class
	 */
	public byte typeCode() {
		// writeTo emits this same byte first, so the two must stay in sync.
		return (byte) 0xa3;
	}
	
	private transient String path ;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the qualifiedName tested
	 * @param trueValue
	 *            the string return when matching is successful
	 */
	public AttributeNameTest(QualifiedName name, String trueValue) {
		// Matching uses the qualified-name string, so a name with a null prefix is tested as
		// "*:local".
		super(name.getQualifiedName(), trueValue);
	}
	
	protected AttributeNameTest(String namespaceUri , String localName, String prefix,String path, String trueValue){
		super(new QualifiedName(namespaceUri, localName, prefix).getQualifiedName(), trueValue);
		this.path = path ;
	}

	protected AttributeNameTest(AttributeNameTest prototype) {
		super(prototype.getName(), prototype.getTrueValue());
		this.path = prototype.path ;
	}

	/**
	 * The leading type byte written by writeTo must already be consumed, so pos starts at the
	 * first string.
	 */
	protected AttributeNameTest(byte[] source, ReadPosition pos) throws SQLException {
		super((String) BinaryCodec.read(source, pos), null);
		this.path = (String) BinaryCodec.read(source, pos);
		setValue((String) BinaryCodec.read(source, pos));
	}

	public void writeTo(ByteBuilder buf) throws SQLException {
		buf.writeByte((byte) 0xa3);
		BinaryCodec.write(buf  ,this.getName());
		BinaryCodec.write(buf , this.path);
		BinaryCodec.write(buf, this.getTrueValue());
	}
	
	/**
	 * path is transient, so it is written by hand after the default fields, and readState reads it
	 * in the same place.
	 */
	private synchronized void writeState(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.defaultWriteObject();
		XmlUtils.writeNullableString(out , this.path);
	}

	private synchronized void readState(java.io.ObjectInputStream in) throws java.io.IOException , ClassNotFoundException {
		in.defaultReadObject();
		this.path = XmlUtils.readNullableString(in);
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		writeState(out);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		readState(in);
	}



	/**
	 * @task return true if this test matches this attribute
	 */
	public boolean matchesAttribute(String attrName, XPathOptions ec) {
		// Whether case matters comes from the evaluation context, not from this test.
		return matchesName(attrName, ec.ignoreCase);
	}

	/**
	 * @task return true if this test matches the attribute name
	 * @param attrName
	 *            the attribute name, optionally starting with '@'
	 * @param caseInsensitive
	 *            whether names are compared ignoring case
	 */
	public boolean matchesName(String attrName , boolean caseInsensitive) {
		// A single leading '@' is dropped, so "@a" and "a" match alike; null is passed through to
		// NameMatcher unchanged.
		if(attrName != null ){//remove @ character
			if(attrName.length() > 0 && attrName.charAt(0)=='@'){
				attrName = attrName.substring(1);
			}
		}
		return NameMatcher.matchesName(this.getName() , attrName ,caseInsensitive) ;
	}

}
