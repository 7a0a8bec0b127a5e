/*
 * Records one schema node, passing 2 to ParseNode: its names, occurrence bounds, form, order,
 * precision, fixed and default values, enumerations, pattern and child nodes. Text attributes come
 * in through setStringProperty and already-numeric ones through setIntProperty, each keyed by a
 * numeric id. addChild keeps one annotation plus a list of children of six accepted kinds. All
 * fields are transient and are written and read by hand in one fixed order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ParticleNode extends ParseNode{
	protected ParticleNode(AttributeGroupDecl decl) throws SchemaException{
		super(decl,2);
	}
	protected void setStringProperty(int id,String value) throws SchemaException{
		switch(id){
		case 2:
			type=value;
			break;
		case 1:
			name=value;
			break;
		case 8:
			ref=resolveName(value);
			break;
		case 3:
			namespace=value;
			break;
		case 18:
			// The text "unbounded" becomes -1, so a maxOccurs of -1 means no upper limit; any
			// other text is parsed, so "5" gives 5.
			if(value.equals("unbounded"))
				maxOccurs=-1;
			else
				maxOccurs=XmlValues.parseInt(value);
			break;
		case 11:
			nillable=XmlValues.parseBoolean(value);
			break;
		case 5:
			fixedValue=value;
			break;
		case 6:
			defaultValue=resolveName(value);
			break;
		case 43:
			// Each enumeration value is resolved and appended, which keeps document order and
			// duplicates; the list stays null until the first one arrives.
			if(enumerations==null) enumerations=new ObjectArrayList();
			enumerations.add(resolveName(value));
			break;
		case 7:
			pattern=value;
			break;
		case 19:
			precision=XmlValues.parseInt(value);
			break;
		case 42:
			fixed=XmlValues.parseBoolean(value);
			break;
		}
	}
	/**
	 * Unlisted ids are ignored.
	 */
	protected void setIntProperty(int id,int value) throws SchemaException{
		switch(id){
		case 12:
			minOccurs=value;
			break;
		case 4:
			form=value;
			break;
		case 13:
			order=value;
			break;
		}
	}
	protected void addChild(ParseNode node) throws SchemaException{
		switch(node.kind){
		case 23:
			// A second annotation breaks out of the switch and hits the duplicate-child error
			// after it.
			if(annotation!=null) break;
			annotation=(ModuleDeclNode)node;
			return;
		case 3:
		case 15:
		case 16:
		case 17:
		case 20:
		case 26:
			if(children==null)
				children=new ObjectArrayList();
			children.add(node);
			return;
		default:
			throw new SchemaException(2,"3",getNodeName()+" doesn't allow sub "+node.getNodeName());
		}
		// reached only when the annotation is already set
		throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+node.getNodeName());
	}
	
	transient protected ObjectArrayList enumerations,children;
	transient protected String namespace,name,ref,type,pattern,defaultValue,fixedValue;
	/**
	 * The int fields stay 0 until set, and maxOccurs uses -1 for unbounded.
	 */
	transient protected int minOccurs,maxOccurs,order,form,precision;
	transient protected boolean fixed,nillable;
	transient protected ModuleDeclNode annotation;

	/**
	 * readState must mirror this sequence exactly. A new field has to be added at the same
	 * position in both methods.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException{
    	s.writeBoolean(nillable);
    	s.writeInt(minOccurs);
    	XmlUtils.writeOptionalString(s,name);
    	s.writeInt(order);
    	XmlUtils.writeOptionalString(s,namespace);
    	s.writeInt(form);
    	XmlUtils.writeOptionalString(s,type);
    	s.writeInt(maxOccurs);
    	s.writeInt(precision);
    	XmlUtils.writeOptionalString(s,fixedValue);
    	s.writeBoolean(fixed);
    	XmlUtils.writeOptionalString(s,defaultValue);
    	s.writeObject(enumerations);
    	XmlUtils.writeOptionalString(s,pattern);
    	XmlUtils.writeOptionalString(s,ref);
    	s.writeObject(annotation);
    	s.writeObject(children);
	}
	private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException{
    	nillable=s.readBoolean();
    	minOccurs=s.readInt();
    	name=XmlUtils.readOptionalString(s);
    	order=s.readInt();
    	namespace=XmlUtils.readOptionalString(s);
    	form=s.readInt();
    	type=XmlUtils.readOptionalString(s);
    	maxOccurs=s.readInt();
    	precision=s.readInt();
    	fixedValue=XmlUtils.readOptionalString(s);
    	fixed=s.readBoolean();
    	defaultValue=XmlUtils.readOptionalString(s);
    	enumerations=(ObjectArrayList)s.readObject();
    	pattern=XmlUtils.readOptionalString(s);
    	ref=XmlUtils.readOptionalString(s);
    	annotation=(ModuleDeclNode)s.readObject();
    	children=(ObjectArrayList)s.readObject();
	}
	private void writeObject(ObjectOutputStream s) throws IOException{
		writeState(s);
	}
	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{
		readState(s);
	}
}
