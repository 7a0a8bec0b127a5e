/*
 * Collects an xs:attributeGroup's id, name and ref, its annotation, its attribute and nested
 * attribute-group children, and its single anyAttribute. Children arrive through addChild, which
 * enforces the content rules, and every field is carried through writeState and readState because
 * all of them are transient.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:attributeGroup schema component
 */
class AttributeGroupNode extends SchemaComponent {
  
  transient protected String idValue;
  transient protected String name;
  transient protected String ref;
  
  transient protected Annotation annotation;
  /**
   * Created on first use, so it stays null for a group with no attribute or attributeGroup
   * children; entries keep the order in which addChild received them.
   */
  transient protected ObjectList attributes4;
  
  transient protected XsdAttributeDecl anyAttribute;

  protected AttributeGroupNode(Context context) throws XmlException {
    super(context, SchemaNames.ATTRIBUTE_GROUP_TAG);
  }

  protected void setStringValue(int code, String value0) throws XmlException {
    switch(code)
    {
  	  case SchemaNames.ID_ATTR :
  	    idValue = value0;
  	    return;
  	  case SchemaNames.NAME_ATTR:
  		name = value0;
        return;
  	  case SchemaNames.REF_ATTR:
  	    // Only ref is normalized, and unknown codes are ignored.
  	    ref = normalizeValue(value0);
  	    return;
  	}
  }

  /**
   * An annotation is always allowed, but only once. Any other child requires a name, so a group
   * that has only ref throws here. Attributes and attribute-group references share one list, and a
   * second anyAttribute throws.
   */
  protected void addChild(SchemaComponent child) throws XmlException {
  	if(child.code == SchemaNames.ANNOTATION_TAG)
  	{
  	  if(annotation != null)
      {
  		throw new XmlException(2, "1", 
  		  getName()+" "+name+" doesn't allow more than one "+child.getName());
  	  }
      annotation = (Annotation)child;
  	  return;
  	}else if(name == null){
      throw new XmlException(2, "3", 
  	    getName()+" "+name+" doesn't allow sub "+child.getName());
  	}
  	
  	switch(child.code)
  	{  	  
  	  case SchemaNames.ATTRIBUTE_GROUP_TAG :
  	  case SchemaNames.ATTRIBUTE_TAG :
  	    if(attributes4 == null){
  	      attributes4 = new ObjectList();
  	    }
  		attributes4.add(child);
        return;
      case SchemaNames.ANY_ATTRIBUTE_TAG :
        if(anyAttribute != null)
        {
  	     throw new XmlException(2, "1", 
  		   getName()+" "+name+" doesn't allow more than one "+child.getName());
  	    }
        // createNode has no case for ANY_ATTRIBUTE_TAG, so it builds an XsdAttributeDecl, which is
        // the type this cast expects.
        anyAttribute = (XsdAttributeDecl)child;
        return;
  	}
  	throw new XmlException(2, "3", 
  	  getName()+" "+name+" doesn't allow sub "+child.getName());
  }
  
	/**
	 * Field order must match readState exactly.
	 */
	private synchronized void writeState(ObjectOutputStream oos) throws IOException {
		XmlUtil.writeNullableString(oos, idValue);

		XmlUtil.writeNullableString(oos, name);
		XmlUtil.writeNullableString(oos, ref);

		oos.writeObject(annotation);
		oos.writeObject(attributes4);
		oos.writeObject(anyAttribute);
	}
	
	private synchronized void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		idValue = XmlUtil.readNullableString(ois);

		name = XmlUtil.readNullableString(ois);
		ref = XmlUtil.readNullableString(ois);

		annotation = (Annotation)ois.readObject();
		attributes4 = (ObjectList)ois.readObject();
		anyAttribute = (XsdAttributeDecl)ois.readObject();
	}

	/**
	 * The default fields go first, then the transient ones that writeState writes; readObject
	 * reads them in the same sequence.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}

}
