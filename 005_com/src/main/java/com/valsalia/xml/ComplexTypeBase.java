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
	 * Only index 2 is handled, and other indexes are ignored.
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
	
	/**
	 * A model group, kind 23, may appear at most once alongside either of the other two. Kinds 27
	 * and 5 exclude each other, and each may appear only once. Any other kind throws.
	 */
	protected void addChild(SchemaNode node) throws XmlException
	{
		switch (node.kind) {
		case 23:
			if (this.modelGroup!=null)
				throw new XmlException(787202, "1", getTagName()+" doesn't allow more than one "+node.getTagName());
			this.modelGroup = (DeclGroup)node; 
			break;
		case 27:
			if (this.wildcard!=null)
				throw new XmlException(787202, "1", getTagName()+" doesn't allow more than one "+node.getTagName());
			else if (this.simpleType!=null)
				throw new XmlException(787202, "1", getTagName()+" doesn't allow coexistence of "+node.getTagName()+" and "+this.simpleType.getTagName());
			this.wildcard = (ComplexTag)node;
			break;
		case 5:
			if (this.simpleType!=null)
				throw new XmlException(787202, "1", getTagName()+" doesn't allow more than one "+node.getTagName());
			else if (this.wildcard!=null)
				throw new XmlException(787202, "1", getTagName()+" doesn't allow coexistence of "+node.getTagName()+" and "+this.wildcard.getTagName());
			this.simpleType = (DocDeclaration)node;
			break;
		default:
			throw new XmlException(787202,"3",getTagName()+" doesn't allow sub "+node.getTagName());			
		}
	}
}
