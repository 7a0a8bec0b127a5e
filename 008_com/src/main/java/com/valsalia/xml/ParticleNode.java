/*
 * Records a schema node with typeCode 12: a name, occurrence bounds and an optional annotation,
 * plus an ordered list of child nodes of five accepted kinds. Both bounds default to 1 and are
 * replaced from attributes, with "unbounded" mapped to -1 for the maximum. writeState and
 * readState stream the fields in matching order, maxOccurs before minOccurs.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ParticleNode extends SchemaNode
{
    protected transient String name;
    protected transient int maxOccurs;
    protected transient int minOccurs;

    protected transient ContainerDecl annotation;
    protected transient com.dorlafen.global.ObjectArrayList children;

    protected ParticleNode(ResultNode owner) throws XmlException2
    {
        super(owner, 12);
        // Both bounds start at 1, so a node with neither attribute set is bounded to exactly one
        // occurrence.
        maxOccurs = 1;
        minOccurs = 1;
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 19:
                minOccurs = ValueParser.parseNonNegativeInt(value);
                break;
            case 18:
                // -1 is the value that marks an unbounded maxOccurs, and any other text goes
                // through parseNonNegativeInt. The comparison is exact and case-sensitive, so
                // "Unbounded" is parsed as a number.
                if(value.equals("unbounded"))
                {
                    maxOccurs = -1;
                }
                else
                {
                    maxOccurs = ValueParser.parseNonNegativeInt(value);
                }
                break;
        }
    }

    @Override
    protected void addChild(SchemaNode child) throws XmlException2
    {
        switch(child.typeCode)
        {
            case 2:
            case 9:
            case 11:
            case 12:
            case 13:
                // The list is created on the first accepted child, so children stays null when
                // none were added; appends keep the order in which addChild was called.
                if(children == null)
                {
                    children = new com.dorlafen.global.ObjectArrayList();
                }
                children.append(child);
                break;

            case 23:
                if(annotation != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                annotation = (ContainerDecl) child;
                return;

            default:
                throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
        }
    }

    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        // maxOccurs is written before minOccurs, and readState reads them in the same order;
        // swapping one side alone would exchange the two bounds.
        objectOutputStream.writeInt(this.maxOccurs);
        objectOutputStream.writeInt(this.minOccurs);
        objectOutputStream.writeObject(this.annotation);
        objectOutputStream.writeObject(this.children);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.maxOccurs = objectInputStream.readInt();
        this.minOccurs = objectInputStream.readInt();
        this.annotation = (ContainerDecl) objectInputStream.readObject();
        this.children = (com.dorlafen.global.ObjectArrayList) objectInputStream.readObject();
    }

}
