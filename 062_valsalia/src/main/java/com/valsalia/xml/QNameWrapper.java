package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *  This class represents a QName
 *  ({@link http://www.w3.org/TR/xquery/#id-basic-constructors-qnames}).
 */
public class QNameWrapper extends QNameBase implements Serializable  {
  private static final long SERIAL_VERSION = 1l;

    /**
     * Setters write through to the wrapped QName, which may be the same instance the caller passed
     * to the constructor.
     */
    public void setNamespaceUri(String namespaceUri) {
      qname.setNamespaceUri(namespaceUri);
    }

    public void setQualifiedName(String qualifiedName) {
      qname.setQualifiedName(qualifiedName);
    }

    public void setLocalPart(String localPart) {
      qname.setLocalPart(localPart);
    }

    public void setPrefix(String prefix) {
      qname.setPrefix(prefix);
    }

    /** The name as the element or attribute is written: its qualified name. */
    public String getName() {
      return qname.getQualifiedName();
    }

  public QName qname;

  /**
   * A QName argument is kept as is, not copied, so later changes through either reference affect
   * both. Any other QNameBase is copied into a new QName.
   */
  protected QNameWrapper(QNameBase qname) {
    if(qname instanceof QName){
      this.qname = (QName) qname;
    }
    else{
      this.qname = new QName(qname);
    }
  }

  /**
   *  Get the namespace uri.
   *
   * @return    The namespaceUri value
   */
  public String getNamespaceUri(){
    return qname.getNamespaceUri();
  }

  /**
   *  Get the namespace prefix.
   *
   * @return    The prefix value
   */
  public String getPrefix()
  {
    return qname.getPrefix();
  }

  /**
   *  Get the "local part" of the qname.
   *
   * @return    The localPart value
   */
  public String getLocalPart()
  {
    return qname.getLocalPart();
  }

  /**
   *  Get the qualified name, in the form
   *  prefix:localPart.
   *
   * @return    The qualifiedName value
   */
  public String getQualifiedName(){
    return qname.getQualifiedName();
  }

  private void readFields(ObjectInputStream in) throws IOException,
          ClassNotFoundException {
    // This must read exactly what writeFields writes, which is one QName object.
    qname = (QName) in.readObject();
  }

  private void writeFields(ObjectOutputStream out) throws IOException {
    out.writeObject(qname);
  }

}
