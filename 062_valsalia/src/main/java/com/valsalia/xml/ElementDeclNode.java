/*
 * Gathers the properties and children of one schema node, passing 17 to ParseNode, and serializes
 * them through private hooks. addChild accepts at most one annotation and one model group,
 * throwing a SchemaException on a second of either, plus any number of kind-19 children; any other
 * kind is rejected. setStringProperty stores values by numeric id and passes the default and fixed
 * values through resolveName first.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDeclNode extends ParseNode{
	protected ElementDeclNode(AttributeGroupDecl decl) throws SchemaException{
		super(decl,17);
	}
	protected void addChild(ParseNode node) throws SchemaException{
		switch(node.kind){
		case 23:
			if(annotation!=null){
				throw new SchemaException(2,"1",getNodeName()+" "+typeName+" doesn't allow more than one "+node.getNodeName());
			}
			annotation=(ModuleDeclNode)node;
			return;
		case 18:
			if(modelGroup!=null){
				throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+node.getNodeName());
			}
			modelGroup=(ModelGroup)node;
			return;
		case 19:
			// Created on the first kind-19 child, so children is null when none arrive.
			if(children==null) children=new ObjectArrayList();
			children.add(node);
			return;
		default:
			throw new SchemaException(2,"3",getNodeName()+" "+typeName+" doesn't allow sub "+node.getNodeName());
		}
	}
	/**
	 * Ids other than 2, 5, 6 and 24 are ignored without error.
	 */
	protected void setStringProperty(int id,String value) throws SchemaException{
		switch(id){
		case 2:
			this.id=value;
			break;
		case 5:
			this.typeName=value;
			break;
		case 6:
			defaultValue=resolveName(value);
			break;
		case 24:
			this.fixed=resolveName(value);
			break;
		}
	}
	
	transient ModelGroup modelGroup;
	transient ObjectArrayList children;
	transient ModuleDeclNode annotation;
	transient protected String id,typeName,defaultValue,fixed;

	/**
	 * readState depends on this exact order: id, type name, default value, annotation, model
	 * group, children.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException{
		XmlUtils.writeOptionalString(s,id);
		XmlUtils.writeOptionalString(s,typeName);
		XmlUtils.writeOptionalString(s,defaultValue);
		s.writeObject(annotation);
		s.writeObject(modelGroup);
		s.writeObject(children);
	}
	private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException{
		id=XmlUtils.readOptionalString(s);
		typeName=XmlUtils.readOptionalString(s);
		defaultValue=XmlUtils.readOptionalString(s);
		annotation=(ModuleDeclNode)s.readObject();
		modelGroup=(ModelGroup)s.readObject();
		children=(ObjectArrayList)s.readObject();
	}
	private void writeObject(ObjectOutputStream s) throws IOException{
		writeState(s);
	}
	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{
		readState(s);
	}
}
