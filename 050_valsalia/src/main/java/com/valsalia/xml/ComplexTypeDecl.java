/*
 * Schema-tree node of kind 9 that stores name, target namespace, filtered documentation and
 * occurrence bounds from attribute codes. It accepts at most one annotation child and at most one
 * content child, which may be of kind 10, 28 or 29; each kind is stored in its own typed field.
 * Attribute codes it does not use are ignored, and any other child kind is rejected with an
 * XmlException of code "3".
 */
package com.valsalia.xml;

class ComplexTypeDecl 
	extends AstNode
{
	protected String name;
	/**
	 * Both bounds default to 1; a maxOccurs of -1 stands for unbounded.
	 */
	protected int maxOccurs = 1;
	protected int minOccurs = 1;
	protected String targetNamespace;
	
	protected String documentation;
	protected ListNode annotation;
	protected ChoiceGroup simpleContent;
	protected SequenceGroup complexContent;
	protected ForClauseNode particle;
	protected ComplexTypeDecl(
		SchemaDecl schema) 
		throws XmlException
	{
		super(
			schema, 
			9);
	}
	@Override
	protected void setAttribute(int attr, String text)
		throws XmlException
	{
		switch(attr){
		case 6:
			// Documentation text is passed through filterText() before it is stored.
			documentation = filterText(text);
			break;
		case 2:
			this.name = text;
			break;
		case 5:
			this.targetNamespace = text;
			break;
		case 18:
			// For example, "unbounded" gives -1, while "3" and any other text go to
			// BooleanParser.parseNonNegativeInt().
			if(text.equals("unbounded")){
				this.maxOccurs = -1;
			}else{
					this.maxOccurs =
                                                BooleanParser.parseNonNegativeInt(text);
			}
			break;
		case 19:
			this.minOccurs =
                                BooleanParser.parseNonNegativeInt(text);
			break;
		default:
		}
	}
	@Override
	protected void addChild(AstNode child)
		throws XmlException
	{
		// Kinds 10, 28 and 29 exclude one another: each checks its own field first and then the
		// other two, so a second child of the same kind reports "more than one", while a different
		// kind reports that it cannot coexist with the node already held.
		switch(child.kind){
		case 10:
			if(this.particle != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			if(this.simpleContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.simpleContent.nodeName);
			}
			if(this.complexContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.complexContent.nodeName);
			}
			// The cast follows the kind, so a kind-10 child of another class fails here with a
			// ClassCastException.
			this.particle = (ForClauseNode)child;
			break;
		case 28:
			if(this.simpleContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			if(this.particle != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.particle.nodeName);
			}
			if(this.complexContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.complexContent.nodeName);
			}
			this.simpleContent = (ChoiceGroup)child;
			break;
		case 29:
			if(this.complexContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			if(this.particle != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.particle.nodeName);
			}
			if(this.simpleContent != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow coexistence of " +
					child.nodeName + 
					" and " +
					this.simpleContent.nodeName);
			}
			this.complexContent = (SequenceGroup)child;
			break;
		case 23:
			if(annotation != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			annotation = (ListNode)child;
			break;
		default:
			throw new XmlException(
                                2,
                                "3",
                                nodeName + 
				" doesn't allow sub " + child.nodeName);
		}
	}
}
