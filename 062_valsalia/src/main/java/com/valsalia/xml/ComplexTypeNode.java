/*
 * Collects the properties and child nodes of one schema node, passing 3 to ParseNode, and
 * serializes them by hand. setStringProperty and setIntProperty store values by numeric id and
 * parse the flag ids as booleans. addChild sorts children into single-valued slots (annotation,
 * simple content, content, particle) and two growing lists (attributes, attribute groups). The
 * enabled flag starts true, so a node that never receives that property stays enabled.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeNode extends ParseNode{
	protected ComplexTypeNode(AttributeGroupDecl decl) throws SchemaException{
		super(decl,3);
	}
	protected void setStringProperty(int id,String value) throws SchemaException{
		switch(id){
		case 2:
			name=value;
			break;
		case 5:
			namespace=value;
			break;
		case 11:
			mixed=XmlValues.parseBoolean(value);
			break;
		case 14:
			nillable=XmlValues.parseBoolean(value);
			break;
		case 15:
			enabled=XmlValues.parseBoolean(value);
			break;
		}
	}
	/**
	 * Ids not listed are ignored silently, just as in setStringProperty.
	 */
	protected void setIntProperty(int id,int value) throws SchemaException{
		switch(id){
		case 12:
			minOccurs=value;
			break;
		case 13:
			maxOccurs=value;
			break;
		}
	}
	protected void addChild(ParseNode node) throws SchemaException{
		// A single-valued slot that is already filled breaks out of the switch, which reaches the
		// duplicate error after it; unknown kinds throw directly. For example, a kind-6 child
		// after a kind-4 child fails, because kinds 4, 6 and 7 share the content slot.
		switch(node.kind){
		case 23:
			if(annotation!=null) break;
			annotation=(ModuleDeclNode)node;
			return;
		case 14:
			if(simpleContent!=null) break;
			simpleContent=(SimpleContent)node;
			return;
		case 4:
		case 6:
		case 7:
			if(content!=null) break;
			content=node;
			return;
		case 9:
		case 10:
		case 11:
		case 12:
			if(particle!=null) break;
			particle=node;
			return;
		case 1:
		case 8:
			if(attributes==null)
				attributes=new ObjectArrayList();
			attributes.add(node);
			return;
		case 21:
			if(attributeGroups==null)
				attributeGroups=new ObjectArrayList();
			attributeGroups.add(node);
			return;
		default:
			throw new SchemaException(2,"3",getNodeName()+" doesn't allow sub "+node.getNodeName());
		}
		// reached only when a single-valued child is already set
		throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+node.getNodeName());
	}
	
	transient protected String namespace,name;
	transient protected ObjectArrayList attributeGroups,attributes;
	transient protected ParseNode content,particle;
	transient protected int minOccurs,maxOccurs;
	transient protected SimpleContent simpleContent;
	transient protected ModuleDeclNode annotation;
	transient protected boolean nillable,mixed,enabled=true;

	/**
	 * This field order is the stored format. readState must read the same values in the same
	 * sequence, or booleans, ints and objects would land in the wrong fields.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException{
		s.writeBoolean(mixed);
		s.writeInt(minOccurs);
		s.writeInt(maxOccurs);
		XmlUtils.writeOptionalString(s,name);
		s.writeBoolean(nillable);
		XmlUtils.writeOptionalString(s,namespace);
		s.writeBoolean(enabled);
		s.writeObject(annotation);
		s.writeObject(content);
		s.writeObject(particle);
		s.writeObject(attributes);
		s.writeObject(simpleContent);
		s.writeObject(attributeGroups);
	}
	private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException{
		mixed=s.readBoolean();
		minOccurs=s.readInt();
		maxOccurs=s.readInt();
		name=XmlUtils.readOptionalString(s);
		nillable=s.readBoolean();
		namespace=XmlUtils.readOptionalString(s);
		enabled=s.readBoolean();
		annotation=(ModuleDeclNode)s.readObject();
		content=(ParseNode)s.readObject();
		particle=(ParseNode)s.readObject();
		attributes=(ObjectArrayList)s.readObject();
		simpleContent=(SimpleContent)s.readObject();
		attributeGroups=(ObjectArrayList)s.readObject();
	}
	private void writeObject(ObjectOutputStream s) throws IOException{
		writeState(s);
	}
	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{
		readState(s);
	}
}
