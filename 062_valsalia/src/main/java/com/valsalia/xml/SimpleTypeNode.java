/*
 * Builds one schema node, passing 27 to ParseNode, from its name, default value and child nodes,
 * and serializes that state by hand. addChild routes each child by kind. Annotation, simple
 * content, restriction, extension and content each take a single slot. Particles, the sixteen
 * facet kinds 36 to 51 and attribute uses are gathered into lists. A second child for a filled
 * slot, or any unlisted kind, raises a SchemaException.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SimpleTypeNode extends ParseNode{
	protected SimpleTypeNode(AttributeGroupDecl decl) throws SchemaException{
		super(decl,27);
	}
	protected void setStringProperty(int id,String value) throws SchemaException{
		switch(id){
		case 2:
			name=value;
			break;
		case 16:
			// Only id 16 sets the default value here, and it goes through resolveName; other ids
			// are ignored.
			defaultValue=resolveName(value);
			break;
		}
	}
	protected void addChild(ParseNode node) throws SchemaException{
		switch(node.kind){
		case 23:
			if(annotation!=null) break;
			annotation=(ModuleDeclNode)node;
			return;
		case 14:
			if(simpleContent!=null) break;
			simpleContent=(SimpleContent)node;
			return;
		case 26:
			if(restriction!=null) break;
			restriction=(ExprNode)node;
			return;
		case 1:
		case 8:
			// Each list is created on first use and stays null when no child of its kinds arrives.
			if(particles==null)
				particles=new ObjectArrayList();
			particles.add(node);
			return;
		case 7:
			if(extension!=null) break;
			extension=(Extension)node;
			return;
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
			if(facets==null)
				facets=new ObjectArrayList();
			facets.add(node);
			return;
		// Kinds 9 to 12 share one content slot, so a kind-10 child after a kind-9 child reaches
		// the duplicate error.
		case 9:
		case 10:
		case 11:
		case 12:
			if(content!=null) break;
			content=node;
			return;
		case 21:
			if(attributeUses==null)
				attributeUses=new ObjectArrayList();
			attributeUses.add(node);
			return;
		default:
			throw new SchemaException(2,"3",getNodeName()+" doesn't allow sub "+node.getNodeName());
		}
		// reached only when a single-valued child is already set
		throw new SchemaException(2,"1",getNodeName()+" doesn't allow more than one "+node.getNodeName());
	}
	
	transient protected String name,defaultValue;
	transient protected Extension extension;
	transient protected ExprNode restriction;
	transient protected ObjectArrayList particles,facets,attributeUses;
	transient protected ParseNode content;
	transient protected SimpleContent simpleContent;
	transient protected ModuleDeclNode annotation;

	/**
	 * readState reads the same ten values back in this order, so the two methods must change
	 * together.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException{
		XmlUtils.writeOptionalString(s,defaultValue);
		XmlUtils.writeOptionalString(s,name);
		s.writeObject(annotation);
		s.writeObject(restriction);
		s.writeObject(facets);
		s.writeObject(particles);
		s.writeObject(simpleContent);
		s.writeObject(attributeUses);
		s.writeObject(extension);
		s.writeObject(content);
	}
	private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException{
		defaultValue=XmlUtils.readOptionalString(s);
		name=XmlUtils.readOptionalString(s);
		annotation=(ModuleDeclNode)s.readObject();
		restriction=(ExprNode)s.readObject();
		facets=(ObjectArrayList)s.readObject();
		particles=(ObjectArrayList)s.readObject();
		simpleContent=(SimpleContent)s.readObject();
		attributeUses=(ObjectArrayList)s.readObject();
		extension=(Extension)s.readObject();
		content=(ParseNode)s.readObject();
	}
	private void writeObject(ObjectOutputStream s) throws IOException{
		writeState(s);
	}
	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{
		readState(s);
	}
}
