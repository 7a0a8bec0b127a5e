/*
 * Collects the children of a complex type schema component: at most one child of code 23, plus at
 * most one child of either code 5 or code 27 but never both. Any other child code raises an
 * exception, and a string at node index 2 becomes the type name.
 */
package com.valsalia.xml;

/**
 * Schema component for a complex type definition
 */
class ComplexTypeComponent extends SchemaComponent{

	protected String typeName;
	protected Annotation simpleContent;
	protected ComplexType particle;
	protected DeclarationNode attributes2;

	protected ComplexTypeComponent(Context c) throws XmlException 
	{
		super(c, 4);
	}

	protected void setStringValue(int nodeIndex,String value) 
	throws XmlException{
		// Only index 2 is stored; values for any other index are ignored without error.
		switch(nodeIndex){
		case 2:
			typeName = value;
		break;
		}
	}
	

	
	/**
	 * Accept a child component; children of kind 5 and 27 exclude each other
	 */
	protected void addChild(SchemaComponent child) throws XmlException {
		// Each case casts the child to its field's type, so a child with that code must be an
		// instance of that class.
		switch(child.code){
		case 23:
			if(simpleContent!=null)
				throw new XmlException(2,"1",getName()+" doesn't allow more than one "+child.getName());
			simpleContent = (Annotation)child;
			break;
		case 5:
			if(particle!=null)
				throw new XmlException(2,"1", getName()+" doesn't allow more than one "+child.getName());
			// The duplicate check runs first, so a second code-5 child reports "more than one"
			// even when a code-27 child is also present.
			if(attributes2!=null)
				throw new XmlException(2,"1", getName()+" doesn't allow coexistence of "+child.getName()+" and "+attributes2.getName());
			particle = (ComplexType)child;
			break;
		case 27:
			if(attributes2!=null)
				throw new XmlException(2,"1", getName()+" doesn't allow more than one "+child.getName());
			if(particle!=null)
				throw new XmlException(2,"1", getName()+" doesn't allow coexistence of "+child.getName()+" and "+particle.getName());
			attributes2 = (DeclarationNode)child;
			break;
		default:
 			throw new XmlException(2,"3",getName()+" doesn't allow sub "+child.getName());
		}
	}
	
}
