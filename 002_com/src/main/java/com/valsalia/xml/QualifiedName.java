package com.valsalia.xml;

/**
  * A name together with its type.
  */

public class QualifiedName {
  /**
    * Type of this name
    */

  protected XmlName type;
  /**
    * Identifier string
    */

  protected String name;

  /**
   * Stores type and name as given, with neither checked for null.
   */
  public QualifiedName (XmlName type, String name) {
    this.type = type;
    this.name = name;
  }

}
