/*
 * Holds the attributes and the single type child of an xs:alternative element while a schema tree
 * is built, and serializes them by hand. setStringValue stores attribute values by code, and
 * addChild checks each child against the content rules. writeObject and readObject carry every
 * transient field through writeState and readState after the default serialization.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:alternative schema component
 */
class AlternativeNode extends SchemaComponent {

  /**
   * All fields are transient, so default serialization skips them, and writeState and readState
   * carry them instead.
   */
  transient protected String idValue;
  transient protected String test;
  transient protected String type;
  transient protected String xpathDefaultNamespace;
  
  protected AlternativeNode(Context context) throws XmlException {
    super(context, SchemaNames.ALTERNATIVE_TAG);
  }

  /**
   * Codes other than the four handled here are ignored without error. Only the type value passes
   * through normalizeValue; test and xpathDefaultNamespace are stored as given.
   */
  protected void setStringValue(int code, String value0) throws XmlException {
    switch(code)
    {
      case SchemaNames.ID_ATTR:
        idValue = value0;
        return;
  	  case SchemaNames.TEST_ATTR:
  	    test = value0;
  	    return;
  	  case SchemaNames.TYPE_ATTR:
  	    type = normalizeValue(value0);
  	    return;
  	  case SchemaNames.XPATH_DEFAULT_NAMESPACE_ATTR:
  	    xpathDefaultNamespace = value0;
  	    return;
  	}
  }

  transient Annotation annotation;
  transient ComplexTypeBase simpleType;
  transient StepNode complexType;
  
  /**
   * Accepts at most one annotation and at most one type child, which is either simpleType or
   * complexType but not both. A second copy, the other kind, or any other tag throws XmlException.
   * The casts hold because createNode builds a ComplexTypeBase for SIMPLE_TYPE_TAG and a StepNode
   * for COMPLEX_TYPE_TAG.
   */
  protected void addChild(SchemaComponent child) throws XmlException {
    switch(child.code)
    {
  	  case SchemaNames.ANNOTATION_TAG:
  		if(annotation != null)
  		{
  		  throw new XmlException(2, "1", 
  			getName()+" doesn't allow more than one "+child.getName());
  		}
        this.annotation = (Annotation)child;
  		return;
  	  case SchemaNames.SIMPLE_TYPE_TAG:
  		if(simpleType != null)
  		{
  		  throw new XmlException(2, "1", 
  			getName()+" doesn't allow more than one "+child.getName());
  		}else if(complexType != null)
  		{
  		  throw new XmlException(2, "1", 
  			getName()+" doesn't allow coexistence of "+
  			child.getName()+" and "+complexType.getName());
  		}
  		this.simpleType = (ComplexTypeBase)child;
  		return;
  	  case SchemaNames.COMPLEX_TYPE_TAG:
  		if(complexType != null)
  		{
  		  throw new XmlException(2, "1", 
  			getName()+" doesn't allow more than one "+child.getName());
  		}else if(simpleType != null)
  		{
  		  throw new XmlException(2, "1", 
  			getName()+" doesn't allow coexistence of "+
  			child.getName()+" and "+simpleType.getName());
  		}
  		this.complexType = (StepNode)child;
  	    return;
  	}
	throw new XmlException(2, "3", 
	  getName()+" doesn't allow sub "+child.getName());
  }
  
	/**
	 * Write order is four nullable strings, then the three children; readState must read them in
	 * the same order.
	 */
	private synchronized void writeState(ObjectOutputStream oos) throws IOException {
		XmlUtil.writeNullableString(oos, idValue);

		XmlUtil.writeNullableString(oos, test);
		XmlUtil.writeNullableString(oos, type);
		XmlUtil.writeNullableString(oos, xpathDefaultNamespace);

		oos.writeObject(annotation);
		oos.writeObject(simpleType);
		oos.writeObject(complexType);
	}
	
	private synchronized void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		idValue = XmlUtil.readNullableString(ois);

		test = XmlUtil.readNullableString(ois);
		type = XmlUtil.readNullableString(ois);
		xpathDefaultNamespace = XmlUtil.readNullableString(ois);

		annotation = (Annotation)ois.readObject();
		simpleType = (ComplexTypeBase)ois.readObject();
		complexType = (StepNode)ois.readObject();
	}

	/**
	 * defaultWriteObject runs first, so the non-transient state comes before the fields that
	 * writeState appends; readObject reads them back in the same sequence.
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
