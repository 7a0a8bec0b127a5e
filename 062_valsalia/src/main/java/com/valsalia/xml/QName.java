package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.BinarySerializable;
import com.valsalia.global.SerialBuffer;

/**
 *  This class represents a QName
 *  ({@link http://www.w3.org/TR/xquery/#id-basic-constructors-qnames}).
 */
public class QName extends QNameBase implements Serializable, BinarySerializable  {
    /**
     * This starts empty. hashCode, equals and toString dereference it, so it must not be set to
     * null.
     */
    private transient String namespaceUri = "";
    private transient String prefix;
    private transient String localPart;
  private static final long SERIAL_VERSION = 1l;

  public void setNamespaceUri(String namespaceUri) {
      this.namespaceUri = namespaceUri;
    }

    public void setPrefix(String prefix) {
      this.prefix = prefix;
    }

    public void setLocalPart(String localPart) {
      this.localPart = localPart;
    }

  /**
   *  Get the namespace uri.
   *
   * @return    The namespaceUri value
   */
  public String getNamespaceUri(){
    return namespaceUri;
  }

  /**
   *  Get the namespace prefix.
   *
   * @return    The prefix value
   */
  public String getPrefix()
  {
    return prefix;
  }

  /**
   *  Get the "local part" of the qname.
   *
   * @return    The localPart value
   */
  public String getLocalPart()
  {
    return localPart;
  }

  /**
   *  Get the qualified name, in the form
   *  prefix:localPart.
   *
   * @return    The qualifiedName value
   */
  public String getQualifiedName()
  {
    // A null prefix means any namespace, as in "*:item". An empty prefix gives just "item".
    // Otherwise the result is "p:item".
    if ( prefix == null )
      return "*:" + localPart;
    else if ( prefix.length() == 0 )
      return localPart;
    else
      return prefix + ":" + localPart;
  }

  /**
   * Only the uri and local part are used, matching equals, so names that differ only in prefix are
   * equal and hash alike. A null local part throws here.
   */
  public final int hashCode()
  {
    return namespaceUri.hashCode() ^ localPart.hashCode();
  }

  public boolean equals(Object o)
  {
    if ( o instanceof QName )
    {
      QName theQName = (QName) o;
      return namespaceUri.equals( theQName.namespaceUri ) &&
          localPart.equals( theQName.localPart );
    }
    else if ( o instanceof String )
    {
      // Against a String, the prefixed form is compared instead. Prefix "p" and local part "x"
      // equal "p:x" whatever the uri.
      return getQualifiedName().equals( o );
    }
    else
    {
      return false;
    }
  }

  public String toString()
  {
    // The uri is used, not the prefix: "{uri}local", or just the local part when the uri is empty.
    if ( namespaceUri.length() == 0 )
      return localPart;
    else
      return "{"+ namespaceUri + "}" + localPart;
  }

    /**
     *  Create a QName.
     *
     * @param  ns  the namespace uri
     * @param  ln  local name
     */
    public QName(String ns, String ln){
      // The prefix is empty, so getQualifiedName gives the bare local part.
      this(ns, ln, "");
    }

    /**
     * Create an unqualified QName.
     *
     * @param ln  the local name
     */
    public QName(String ln){
      this(null, ln, "");
    }

    /**
     *  Create a QName.
     *
     * @param  ns   the namespace uri
     * @param  ln   local name
     * @param  pfx  namespace prefix
     */
    public QName(String ns, String ln, String pfx) {
      // A null ns keeps the empty default. The prefix and local part are stored as given,
      // including null.
      if (ns != null)
        namespaceUri = ns;
        prefix = pfx;
        localPart = ln;
    }

    public QName(QNameBase qname){
      // All three values are copied as they are, so a null uri from the source is kept.
      namespaceUri = qname.getNamespaceUri();
      prefix = qname.getPrefix();
      localPart = qname.getLocalPart();
    }

    /**
     *  Recreate a QName that was serialized to a byte array.
     *
     * @param  data  a byte array
     * @param  i     the index within the byte array, indicating where the
     *      QName data begins
     * @exception  SQLException  on unexpected internal errors in the database
     */
    public QName(byte[] data, int[] i) throws SQLException{
      // The three fields are read in the order serialize writes them after its tag byte.
      namespaceUri = (String) SerialBuffer.decodeObject(data, i);
      prefix = (String) SerialBuffer.decodeObject(data, i);
      localPart = (String) SerialBuffer.decodeObject(data, i);
    }

    /**
     *  Serialize this QName to a byte array.
     *
     * @param  data                         the byte array
     * @exception  SQLException  on unexpected internal errors in the database
     */
    public void serialize(SerialBuffer data) throws SQLException{
      data.writeRawByte((byte) -95);
      data.writeObject(namespaceUri);
      data.writeObject(prefix);
      data.writeObject(localPart);
    }


  /**
   *  Parse QName from a string.
   *
   * @param  qname  the string.
   * @return        an instance of the QName class that represents the QName.
   * @throws  SchemaException  if qname is null or has an empty prefix
   */
  protected static QName parseQName(String qname) throws SchemaException {
    // The split happens at the first colon only: "a:b:c" gives prefix "a" and local part "b:c". No
    // colon gives an empty prefix. The uri is left empty for the caller to fill in.
    String prefix = "";
    String localPart;

    if ( qname == null )
      throw new SchemaException(3, "err:FOCA0002", "QName cannot be a null value" );

    localPart = qname;
    int _ind = qname.indexOf( ':' );
    if ( _ind > 0 )
    {
      prefix = qname.substring( 0, _ind );
      localPart = qname.substring( _ind + 1 );
    } else if(_ind==0){
      // A leading colon, as in ":x", is an error.
      throw new SchemaException(3, "err:FOCA0002", "QName"+qname+"has an empty string as prefix" );
    }

    return new QName( null, localPart, prefix );

  }

  public void setQualifiedName(String qualifiedName) {
    // This uses the same split as parseQName, except that a leading colon is kept: ":x" gives an
    // empty prefix and local part ":x". The uri is unchanged.
    prefix = "";
    localPart = qualifiedName;
    int _ind = qualifiedName.indexOf( ':' );

    if ( _ind > 0 )
    {
      prefix = qualifiedName.substring( 0, _ind );
      localPart = qualifiedName.substring( _ind + 1 );
    }
  }

  private void writeFields(ObjectOutputStream out) throws IOException {
    // The order must match readFields: uri, prefix, then local part.
    XmlUtils.writeOptionalString(out, namespaceUri);
    XmlUtils.writeOptionalString(out,prefix);
    XmlUtils.writeOptionalString(out,localPart);
  }

  private void readFields(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    namespaceUri = XmlUtils.readOptionalString(in);
    prefix = XmlUtils.readOptionalString(in);
    localPart = XmlUtils.readOptionalString(in);
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeFields(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readFields(in);
  }
}
