/*
 * Records a schema node with typeCode 10: a name, occurrence bounds restricted to a single
 * occurrence, an optional annotation, and a list of child nodes of two accepted kinds.
 * setAttribute parses the bounds and throws XmlException2 with code err:FOAR0002 when they fall
 * outside the allowed range. addChild keeps at most one annotation and appends other accepted
 * children in call order. writeObject and readObject stream the five fields in matching order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SimpleTypeNode extends SchemaNode
{
    protected transient String name;

    protected transient int minOccurs;
    protected transient int maxOccurs;
    protected transient ContainerDecl annotation;

    protected transient com.dorlafen.global.ObjectArrayList children;

    protected SimpleTypeNode(ResultNode owner) throws XmlException2
    {
        super(owner, 10);
        // Both bounds default to 1, which already passes the checks in setAttribute.
        minOccurs = 1;
        maxOccurs = 1;
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 18:
                // Here id 18 sets minOccurs and id 19 sets maxOccurs. The field is assigned before
                // the check, so after a throw it still holds the rejected value: "0" parses to 0,
                // is stored, and then fails the != 1 test.
                minOccurs = ValueParser.parseNonNegativeInt(value);
                if(minOccurs != 1)
                {
                    throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOAR0002", SchemaNodeTypes.nameOf(id) + " value should be 1, but used " + value);
                }
                break;
            case 19:
                maxOccurs = ValueParser.parseNonNegativeInt(value);
                // Only values above 1 are rejected, so 0 and 1 pass, while "2" is stored as 2 and
                // then throws.
                if(maxOccurs > 1)
                {
                    throw new XmlException2(XmlException2.CODE_DEFAULT, "err:FOAR0002", SchemaNodeTypes.nameOf(id) + " value should be 0 or 1, but used " + value);
                }
                break;
        }
    }

    @Override
    protected void addChild(SchemaNode child) throws XmlException2
    {
        switch(child.typeCode)
        {
            case 23:
                if(annotation != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                annotation = (ContainerDecl) child;
                break;
            case 2:
            case 13:
                // children is created lazily and stays null until the first typeCode 2 or 13 child
                // arrives.
                if(children == null)
                {
                    children = new com.dorlafen.global.ObjectArrayList();
                }
                children.append(child);
                break;

            default:
                throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
        }
    }

    /**
     * Writes name, the two bounds, annotation, children; readObject must follow the same order.
     */
    private synchronized void writeObject(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        objectOutputStream.writeInt(this.minOccurs);
        objectOutputStream.writeInt(this.maxOccurs);
        objectOutputStream.writeObject(this.annotation);
        objectOutputStream.writeObject(this.children);
    }

    private synchronized void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.minOccurs = objectInputStream.readInt();
        this.maxOccurs = objectInputStream.readInt();
        this.annotation = (ContainerDecl) objectInputStream.readObject();
        this.children = (com.dorlafen.global.ObjectArrayList) objectInputStream.readObject();
    }

}
