/*
 * Validates a relationship spec at construction. The name is stored, and a null relationship or
 * "synonyms" is accepted. Any other relationship text, or any non-null levels, throws
 * XmlException.
 */
package com.valsalia.xml;

public class Relationship{

  protected String name;
  protected String relationship;
  protected Slot levels;

  public Relationship(String name, String relationship, Slot levels)
    throws XmlException{
    this.name = name;
    if(relationship != null){
      if(relationship.equals("synonyms")){
        this.relationship = relationship;
      }else{
        throw new XmlException(2, "app:XQE0002",
          "Relationship \""+relationship+"\""+" doesn't be supported");
      }
    }
    if(levels != null){
      throw new XmlException(2, "app:XQE0002",
        "levels doesn't be supported");
    }
  }

}
