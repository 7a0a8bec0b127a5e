/*
 * Declares the accept and select calls that a content model answers for elements and attributes,
 * each taking a significance flag.
 */
package com.valsalia.xml;

/**
 * Content model interface
 */
public interface ContentModel {

  public boolean acceptsElement(Attribute element, boolean significant);
  public boolean acceptsAttribute(Element element, boolean significant);
  
  public Object selectAttribute(Element element, boolean significant);
  public Object selectElement(Attribute element, boolean significant);

}
