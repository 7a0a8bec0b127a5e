/*
 * Schema-tree node of kind 16 that stores name, target namespace and filtered documentation, keeps
 * at most one annotation child (kind 23) and one kind-18 child, and collects any number of kind-19
 * children in attributes2; it rejects every other child kind.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ElementDecl extends AstNode{
	protected String name;
	protected String targetNamespace;
	protected String documentation;
	ListNode annotation;
	SchemaNotationNode simpleType;
	ObjectList attributes2;
	protected ElementDecl(SchemaDecl schema) throws XmlException{
		super(schema, 16);

	}

	@Override
	protected void setAttribute(int attr, String text)
		throws XmlException
	{

		switch(attr){
		case 6:
			this.documentation = filterText(text);
			break;
		case 2:
			this.name = text;
			break;
		case 5:
			this.targetNamespace = text;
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
				// This message and the rejection below include targetNamespace, which prints as
				// "null" if that attribute was never set.
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + " " + this.targetNamespace + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			annotation = (ListNode)child;
			break;
		case 18:
			if(simpleType != null){
				throw new XmlException(
                                        2,
                                        "1",
                                        nodeName + 
					" doesn't allow more than one " +
					child.nodeName);
			}
			simpleType = (SchemaNotationNode)child;
			break;
		case 19:
			// The list is created on first use, so attributes2 stays null when no kind-19 child
			// arrives.
			if(attributes2 == null){
				attributes2 = new ObjectList();
			}
			attributes2.add(child);
			break;
		default:
			throw new XmlException(
                                2,
                                "3",
                                nodeName + " " + this.targetNamespace + 
				" doesn't allow sub " + child.nodeName);
		}
	}
}
