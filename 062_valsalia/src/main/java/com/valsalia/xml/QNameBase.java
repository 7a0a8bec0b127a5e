package com.valsalia.xml;

/**
 *  This class represents a QName
 *  ({@link http://www.w3.org/TR/xquery/#id-basic-constructors-qnames}).
 */
public abstract class QNameBase {

  /**
   *  Get the namespace uri.
   *
   * @return    The namespaceUri value
   */
  public abstract String getNamespaceUri();

  /**
   *  Get the namespace prefix.
   *
   * @return    The prefix value
   */
  public abstract String getPrefix();

  /**
   *  Get the "local part" of the qname.
   *
   * @return    The localPart value
   */
  public abstract String getLocalPart();

  /**
   *  Get the qualified name, in the form
   *  prefix:localPart.
   *
   * @return    The qualifiedName value
   */
  public abstract String getQualifiedName();

}
