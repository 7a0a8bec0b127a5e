/*
 * Schema-tree node of kind 22 that stores name, target namespace, base and ref type attributes by
 * code, and keeps at most one annotation child of kind 23; any other child kind is rejected with
 * an XmlException.
 */
package com.valsalia.xml;

class AttributeGroupDecl 
	extends AstNode
{
	protected String name;
	protected String targetNamespace;
	protected String baseType;
	protected String refType;
	ListNode annotation;

	protected AttributeGroupDecl(
		SchemaDecl schema)
		throws XmlException
	{
		super(
			schema, 
			22);
	}
	@Override
	protected void setAttribute(int attr, String text)
		throws XmlException
	{
		// A repeated code overwrites the earlier value, and unknown codes are dropped without
		// error.
		switch(attr){
		case 2:
			this.name = text;
			break;
		case 5:
			this.targetNamespace = text;
			break;
		case 28:
			this.baseType = text;
			break;
		case 29:
			this.refType  = text;
			break;
		default:
		}
	}
	@Override
	protected void addChild(AstNode child)
		throws XmlException
	{
		switch(child.kind){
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
			return;
		default:
			throw new XmlException(
                                2,
                                "3",
                                nodeName + 
				" doesn't allow sub " + child.nodeName);
		}
	}
}
