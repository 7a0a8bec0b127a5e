/*
 * Holds one parsed schema node of kind 33 with a name, a value, and an ordered list of child nodes
 * of kinds 3, 8, 9, 23 and 26. Its transient fields are saved and restored by the private
 * serialization hooks in the order name, value, children.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectArrayList;

class XmlEntityDecl
    extends ParseNode
{
    protected XmlEntityDecl(AttributeGroupDecl root)
        throws SchemaException
    {
        super(root,33);
    }

    /**
     * Id 2 sets the name and id 44 sets the value, both stored as given; any other id is ignored.
     */
    protected void setStringProperty(int id,String value) throws SchemaException
    {
        switch(id)
        {
        case 2:
            name = value;
            break;
        case 44:
            this.value = value;
        default:
            break;
        }
    }

    protected void addSubNode(ParseNode node) throws SchemaException
    {
        // Accepted kinds are appended in arrival order to a list created on first use. Any other
        // kind throws SchemaException with code 2.
        switch(node.kind)
        {
        case 3:
        case 8:
        case 9:
        case 23:
        case 26:
            if(children==null) {
				children = new ObjectArrayList();
			}
            children.add(node);
            return;

        default:
            throw new SchemaException(2,
                "3",
                getNodeName()+" doesn't allow sub "+node.getNodeName());
        }

    }


    protected transient String name;
    protected transient String value;
    protected transient ObjectArrayList children;

    
    private void writeObject(ObjectOutputStream s) throws IOException {
        writeState(s);
    }
    private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException {
        readState(s);
    }

    /**
     * readState must read the fields back in this same order.
     */
    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeOptionalString(s,name);
        XmlUtils.writeOptionalString(s,value);
		s.writeObject(children);
	}
    private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException {
        name = XmlUtils.readOptionalString(s);
        value = XmlUtils.readOptionalString(s);
        children = (ObjectArrayList) s.readObject();
	}
}
