/*
 * Records a schema node with typeCode 32: a name and a default value from attributes, and at most
 * one annotation child, which is the only child kind it accepts. writeState and readState stream
 * these three fields in matching order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IdentityConstraintNode extends SchemaNode
{
    protected transient String name;
    protected transient String defaultValue;

    protected transient ContainerDecl annotation;

    protected IdentityConstraintNode(ResultNode owner) throws XmlException2
    {
        super(owner, 32);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        // Ids other than 2 and 44 are ignored.
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 44:
                defaultValue = value;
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
                // Returning here is what skips the throw below; any typeCode other than 23 leaves
                // the switch and reaches it.
                return;
        }
        throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
    }

    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        SerialUtil.writeString(objectOutputStream, this.defaultValue);
        // A null annotation is written as a null reference, and the cast in readState accepts it
        // back as null.
        objectOutputStream.writeObject(this.annotation);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.defaultValue = SerialUtil.readString(objectInputStream);
        this.annotation = (ContainerDecl) objectInputStream.readObject();
    }

}
