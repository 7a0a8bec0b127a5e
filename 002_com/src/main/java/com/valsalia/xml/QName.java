package com.valsalia.xml;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Named;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A name object used to match XML tags 
 * (treat uri empty string as no namespace)
 */
public class QName extends XmlName implements Serializable,Named {

	/**
	 * the namespace URI, empty for no namespace
	 */
	private transient String namespaceUri = "";
	/**
	 * prefix may be a null (any prefix) or an empty string (no prefix)
	 */
	private transient String prefix;
	
	private transient String localName;

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public void setNamespaceUri(String namespace){ 
		namespaceUri = namespace; 
	}

	/**
	 * It maybe a null, an empty name or a prefix
	 */
	public String getPrefix(){ return prefix; }

	public void setPrefix(String prefix){ this.prefix = prefix; }


    /**
     * @return Local part of the name
     */
    public String getQualifiedName() {
        return localName;
    }
	

	public void setLocalName(String localName){ this.localName = localName; }

	/**
	 * @return Lexical form, "*:" standing for a missing prefix
	 */
	 public String getLocalName(){
		// Examples with local "a": prefix null gives "*:a", prefix "" gives "a", prefix "p" gives
		// "p:a".
		if(prefix==null) return "*:" + localName;
		if(prefix.length()==0) return localName;
		return prefix+":"+localName;
	}

	/**
	 * Compute hash code using namespace URI and local name. 
	 */
	public final int hashCode() {
		// The prefix is ignored here, matching equals for two QNames.
		return namespaceUri.hashCode() ^ localName.hashCode();
	}

	/**
	 * A QName equals another by namespace URI and local name,
	 * a string by lexical form
	 * @param obj
	 */
	public boolean equals(Object obj) {
			    if(obj instanceof QName)
			    {   
			    	QName q = (QName)obj;
			        return namespaceUri.equals(q.namespaceUri) && localName.equals(q.localName);
			    }
			    if(obj instanceof String)
			    {
			        // A String compares by lexical form, so the prefix matters here.
			        return getLocalName().equals(obj);
			    } else
			    {
			        return false;
			    }
	}


	public String toString()
	      {
	          // An empty URI prints the bare local name; otherwise "{uri}local".
	          if(namespaceUri.length() == 0)
	          {
	              return localName;
	          } else
	          {
	              return "{" + namespaceUri + "}" + localName;
	          }
	      }


	/**
	 * Constructor by namespace and local name, with an empty prefix
	 */ 
	public QName(String namespaceUri, String localName){
		this(namespaceUri, localName, "");
	}


	/**
	 * A contructor for a QName with no namespace URI
	 * @param localName Local part
	 */
	public QName(String localName) {
		this((String)null, localName, "");
	}

	public QName(String namespaceUri, String localName, String prefix){
		// A null URI stays "", so equals and hashCode never see a null namespace.
		if(namespaceUri!=null)
			this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.localName = localName;
	}

	public QName(XmlName name){
		this.namespaceUri = name.getNamespaceUri();
		this.prefix = name.getPrefix();
		this.localName = name.getQualifiedName();
	}


	///////////////////////////////////////////////////////////////////
	// storage
	///////////////////////////////////////////////////////////////////

	public QName(byte[] book,int[] index) throws SQLException{ 
		// Fields are read in the order writeTo writes them. The leading tag byte is not read here.
		this.namespaceUri = (String)ByteBuilder.decodeObject(book,index,null);
		this.prefix       = (String)ByteBuilder.decodeObject(book,index,null);
		this.localName    = (String)ByteBuilder.decodeObject(book,index,null);
	}

	@Override
	public void writeTo(ByteBuilder flat) throws SQLException{
		// This tag byte precedes the fields and is not consumed by the byte-array constructor.
		flat.writeByte((byte) -95);
		flat.writeObject(namespaceUri);
		flat.writeObject(prefix);
		flat.writeObject(localName);
	}
	
	/**
	 * Parse namespace prefix and local name of a qualified name (using ':' as separator)
	 */
	protected static QName parse(String qname) throws XmlException {
		if(qname==null)
			throw new XmlException(3,"err:FOCA0002","QName cannot be a null value");

		 String prefix = null;
		 String local = qname;
		 // Only the first colon splits, so "a:b:c" gives prefix "a" and local "b:c". Without a
		 // colon the prefix stays null, meaning any prefix.
		 int colon = qname.indexOf(':');
		 if(colon>0){
		 	 prefix = qname.substring(0, colon);
		 	 local = qname.substring(colon+1);
		 }else if(colon==0){
		 	throw new XmlException(3,"err:FOCA0002","QName"+qname+"has an empty string as prefix");
		 }
		 
		// A null URI becomes "" through the three-argument constructor.
		return new QName(null,local,prefix);
	}

	
	public void setLexicalForm(String lexicalForm) {
		prefix = null;
		localName = lexicalForm;

		// Unlike parse, a leading colon is not rejected: ":a" keeps prefix null and local ":a".
		int colon = lexicalForm.indexOf(':');
		if (colon > 0) {
			prefix = lexicalForm.substring(0, colon);
			localName = lexicalForm.substring(colon + 1);
		}

	}

	
    // Serializable implementation 
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        // The fields are transient and written here so that a null prefix survives. readObject
        // must use the same order.
        XmlUtil.writeNullableString(out, namespaceUri);
        XmlUtil.writeNullableString(out, prefix);
        XmlUtil.writeNullableString(out, localName);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        namespaceUri = XmlUtil.readNullableString(in);
        prefix = XmlUtil.readNullableString(in);
        localName = XmlUtil.readNullableString(in);
    }

	
}
