/*
 * Holds one parsed schema node of kind 5 built under an AttributeGroupDecl root. String properties
 * fill its name and normalized default value, and added sub nodes go either into a single type
 * declaration or into an ordered child list. All state is transient, so the private serialization
 * hooks write and read it by hand in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectArrayList;

class XmlAttributeList
    extends ParseNode
{
    protected XmlAttributeList(AttributeGroupDecl root)throws SchemaException
    {
        super(root,5);
    }

    /**
     * Only property ids 2 and 16 are kept, and any other id is ignored without error. The default
     * value is stored after normalizeValue, not as given.
     */
    protected void setStringProperty(int id,String value) throws SchemaException
    {
        switch(id)
        {
        case 2:
            name = value;
            break;

        case 16:
            defaultValue = normalizeValue(value);
            break;

        default:
            break;
        }
    }

    protected void addSubNode(ParseNode node) throws SchemaException
    {
        switch(node.kind)
        {
        // A second kind 23 node throws SchemaException, so typeDecl keeps the first one.
        case 23:
            if(typeDecl!=null)
                throw new SchemaException(2,
                    "1",
                    getNodeName()+" doesn't allow more than one "+node.getNodeName());
            typeDecl = (ModuleDeclNode) node;
            break;

        case 1:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 14:
        case 21:
            // The list is created for the first accepted child, so it stays null when no child was
            // added.
            if(children==null) {
				children = new ObjectArrayList();
			}
            children.add(node);
            break;

        default:
            throw new SchemaException(2,
                "3",
                getNodeName()+" doesn't allow sub "+node.getNodeName());
        }
    }

    protected transient String defaultValue;
    protected transient String name;
    protected transient ModuleDeclNode typeDecl;
    protected transient ObjectArrayList children;

    
    /**
     * readState must read the same fields in this order: default value, name, type declaration,
     * children.
     */
    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeOptionalString(s,defaultValue);
        XmlUtils.writeOptionalString(s,name);
		s.writeObject(typeDecl);
        s.writeObject(children);
	}
    private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException {
        defaultValue = XmlUtils.readOptionalString(s);
        name = XmlUtils.readOptionalString(s);
        typeDecl = (ModuleDeclNode) s.readObject();
        children = (ObjectArrayList) s.readObject();
	}
    private void writeObject(ObjectOutputStream s) throws IOException {
        writeState(s);
    }
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        readState(s);
    }
}
