/*
 * Records a schema node with typeCode 18 holding a name, target namespace and schema location as
 * plain strings, with no normalisation, and at most one annotation child. addChild accepts
 * typeCode 23 only once and throws XmlException2 for a repeat or for any other kind. writeState
 * writes the three strings and then the annotation, and readState reads them back in that exact
 * order, so inserting a field means changing both at the same position.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationNode extends SchemaNode
{
    protected transient String name;
    protected transient String targetNamespace;
    protected transient String schemaLocation;
    transient ContainerDecl annotation;
    
    protected NotationNode(ResultNode owner) throws XmlException2
    {
        super(owner, 18);
    }
    
    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        // Unmatched ids such as 27 are ignored here, unlike in ElementNode, where 27 sets a
        // namespace.
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 25:
                targetNamespace = value;
                break;
            case 26:
                schemaLocation = value;
                break;
        }
    }

    @Override
    protected void addChild(SchemaNode child) throws XmlException2
    {
        switch (child.typeCode)
        {
            case 23:
                if(annotation != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                annotation = (ContainerDecl) child;
                // This is a return rather than a break, so only an accepted annotation avoids the
                // error thrown after the switch.
                return;
        }
        throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
    }

    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        SerialUtil.writeString(objectOutputStream, this.targetNamespace);
        SerialUtil.writeString(objectOutputStream, this.schemaLocation);
        objectOutputStream.writeObject(this.annotation);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.targetNamespace = SerialUtil.readString(objectInputStream);
        this.schemaLocation = SerialUtil.readString(objectInputStream);
        this.annotation = (ContainerDecl) objectInputStream.readObject();
    }

}
