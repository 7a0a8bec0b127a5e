/*
 * Holds a complex type schema node built from parsed attributes and children: a name, at most one
 * model group, and either a wildcard or a simple type, never both. The super call passes a fixed
 * kind code.
 */
package com.valsalia.xml;

class ComplexTypeBase extends SchemaNode
{
	protected String name;
	protected DeclGroup modelGroup;
	protected ComplexTag wildcard;
	protected DocDeclaration simpleType;

	protected ComplexTypeBase(SchemaAttribute parent) throws XmlException
	{
		super(parent, 4);
	}
	
	/**
	 * Only index 2 is kept, as the name; any other index is accepted and ignored.
	 */
	protected void setStringAttribute(int index, String value) throws XmlException
	{
		switch (index) 
		{
		case 2:
			this.name = value;
			break;
		} 
	}
	
	protected void addChild(SchemaNode node) throws XmlException
	{
		// Children are dispatched on their kind code; any code other than 23, 27 or 5 fails with
		// error code "3".
		switch (node.kind) {
		case 23:
			if (this.modelGroup!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow more than one "+node.asText());
			this.modelGroup = (DeclGroup)node; 
			break;
		case 27:
			// Kinds 27 and 5 exclude each other, so adding either after the other fails, whichever
			// came first.
			if (this.wildcard!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow more than one "+node.asText());
			else if (this.simpleType!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow coexistence of "+node.asText()+" and "+this.simpleType.asText());
			this.wildcard = (ComplexTag)node;
			break;
		case 5:
			if (this.simpleType!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow more than one "+node.asText());
			else if (this.wildcard!=null)
				throw new XmlException(787202, "1", asText()+" doesn't allow coexistence of "+node.asText()+" and "+this.wildcard.asText());
			this.simpleType = (DocDeclaration)node;
			break;
		default:
			throw new XmlException(787202,"3",asText()+" doesn't allow sub "+node.asText());			
		}
	}
}
