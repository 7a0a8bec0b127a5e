/*
 * Holds one parsed schema node of kind 31. String and int properties set its text, required flag
 * and count. Sub nodes fill at most one content particle and one module declaration reference.
 * Every field is transient, so the private writeObject and readObject hooks serialize them by hand
 * in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlContentModel 
    extends ParseNode
{
    protected XmlContentModel(AttributeGroupDecl root)
        throws SchemaException
    {
        super(root,31);
    }

    /**
     * Ids other than 2 and 40 are ignored. For id 40, XmlValues.parseBoolean turns the text into
     * the flag.
     */
    protected void setStringProperty(int id,String value) throws SchemaException
    {
        switch(id)
        {
        case 2:
            text = value;
            break;

        case 40:
            required = XmlValues.parseBoolean(value);
            break;

        default:
            break;
        }
    }

    /**
     * Only id 17 is stored; any other id leaves the count unchanged.
     */
    protected void setIntProperty(int id,int value) throws SchemaException
    {
        switch(id)
        {
        case 17:
            count = value;
            break;

        default:
            break;
        }
    }

    protected void addSubNode(ParseNode node) throws SchemaException
    {
        // Each accepted kind may appear once. A repeat, or any kind other than 13 and 23, throws
        // SchemaException with code 2.
        switch(node.kind)
        {
        case 13:
            if(choice!=null)
                throw new SchemaException(2,
                    "1",
                    getNodeName()+" doesn't allow more than one "+node.getNodeName());
            choice = (ContentParticle) node;
            break;

        case 23:
            if(modelRef!=null)
                throw new SchemaException(2,
                    "1",
                    getNodeName()+" doesn't allow more than one "+node.getNodeName());
            modelRef = (ModuleDeclNode) node;
            break;

        default:
            throw new SchemaException(2,
                "3",
                getNodeName()+" doesn't allow sub "+node.getNodeName());
        }

    }

    /**
     * Default serialization skips these transient fields, so only writeState and readState carry
     * them.
     */
    protected transient boolean required;
    protected transient String text;
    protected transient int count;
    protected transient ModuleDeclNode modelRef;
    protected transient ContentParticle choice;

    
    /**
     * Field order here must match readState exactly: required, text, count, modelRef, choice.
     */
    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        s.writeBoolean(required);
		XmlUtils.writeOptionalString(s,text);
        s.writeInt(count);
        s.writeObject(modelRef);
        s.writeObject(choice);
	}
    private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException {
        required = s.readBoolean();
        text = XmlUtils.readOptionalString(s);
        count = s.readInt();
        modelRef = (ModuleDeclNode) s.readObject();
        choice = (ContentParticle) s.readObject();
	}
    private void writeObject(ObjectOutputStream s) throws IOException {
        writeState(s);
    }
    private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException {
        readState(s);
    }
}
