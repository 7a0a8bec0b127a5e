/*
 * Records one schema node built with typeCode 6: a name and a boolean taken from attributes, plus
 * an optional annotation child and at most one of two mutually exclusive children. A builder calls
 * setAttribute with numeric attribute ids and addChild with already-built child nodes, and
 * addChild rejects repeats and unknown kinds by throwing XmlException2. writeState and readState
 * stream the same five fields in the same order, so a change to one must be mirrored in the other.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeNode extends SchemaNode
{
    protected transient String name;
    protected transient boolean nillable;

    protected transient ContainerDecl annotation;
    protected transient SchemaRootNode particle;
    protected transient ElementDecl attributeGroup;

    protected ComplexTypeNode(ResultNode owner) throws XmlException2
    {
        super(owner, 6);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        // Attribute ids other than 2 and 14 fall through the switch and are ignored without error.
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 14:
                nillable = ValueParser.parseBoolean(value);
                break;
        }
    }

    @Override
    protected void addChild(SchemaNode child) throws XmlException2
    {
        // The decision uses the child's own typeCode, fixed when that child was constructed, and
        // each accepted kind is cast to the type of the field it is stored in.
        switch(child.typeCode)
        {
            case 23:
                if(annotation != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                annotation = (ContainerDecl) child;
                break;

            // Only one of particle and attributeGroup may be set: adding a typeCode 27 child first
            // and then a typeCode 5 child throws the coexistence error naming both.
            case 5:
                if(particle != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                if(attributeGroup != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow coexistence of " + child.getName() + " and " + attributeGroup.getName());
                }
                particle = (SchemaRootNode) child;
                break;

            case 27:
                if(attributeGroup != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                if(particle != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow coexistence of " + child.getName() + " and " + particle.getName());
                }
                attributeGroup = (ElementDecl) child;
                break;

            // Unlisted kinds use message code "3", while the repeat and coexistence errors above
            // use "1".
            default:
                throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
        }
    }

    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        objectOutputStream.writeBoolean(this.nillable);
        objectOutputStream.writeObject(this.annotation);
        objectOutputStream.writeObject(this.particle);
        objectOutputStream.writeObject(this.attributeGroup);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.nillable = objectInputStream.readBoolean();
        this.annotation = (ContainerDecl) objectInputStream.readObject();
        this.particle = (SchemaRootNode) objectInputStream.readObject();
        this.attributeGroup = (ElementDecl) objectInputStream.readObject();
    }

}
