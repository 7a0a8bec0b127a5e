/*
 * Records a schema node with typeCode 20 holding four string attributes, an optional annotation
 * child, and at most one of two mutually exclusive child kinds. setAttribute stores values by
 * attribute id and passes only the type value through normalizeValue. addChild sorts children by
 * typeCode and throws XmlException2 on a second annotation, on a repeated or conflicting content
 * child, or on any other kind. writeState and readState pair up field by field in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementNode extends SchemaNode
{
    protected transient String name;
    protected transient String namespace;
    protected transient String type;
    protected transient String schemaLocation;

    /**
     * Child fields start null, and a non-null value means addChild already accepted that kind,
     * which is how repeats are detected.
     */
    transient ContainerDecl annotation;
    transient ModelGroup anyAttribute;
    transient ComplexElement sequence;

    protected ElementNode(ResultNode owner) throws XmlException2
    {
        super(owner, 20);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException2
    {
        // Ids not matched below are silently ignored, so an unrecognised attribute leaves all
        // fields unchanged.
        switch(id)
        {
            case 2:
                name = value;
                break;
            case 27:
                namespace = value;
                break;
            case 8:
                // normalizeValue is not overridden here, so SchemaNode's version returns the value
                // as given.
                type = normalizeValue(value);
                break;
            case 26:
                schemaLocation = value;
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
            // anyAttribute and sequence exclude each other: whichever arrives second triggers the
            // coexistence error, and both that error and the duplicate error carry code "1".
            case 26:
                if(anyAttribute != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                if(sequence != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow coexistence of " + child.getName() + " and " + sequence.getName());
                }
                anyAttribute = (ModelGroup) child;
                break;
            case 3:
                if(sequence != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow more than one " + child.getName());
                }
                if(anyAttribute != null)
                {
                    throw new XmlException2(XmlException2.CODE_GENERIC, "1", getName() + " doesn't allow coexistence of " + child.getName() + " and " + anyAttribute.getName());
                }
                sequence = (ComplexElement) child;
                break;
            // Any typeCode other than 23, 26 and 3 ends here with message code "3".
            default:
                throw new XmlException2(XmlException2.CODE_GENERIC, "3", getName() + " doesn't allow sub " + child.getName());
        }
    }

    /**
     * Strings go through SerialUtil and children through writeObject; readState reads the same
     * seven values in this order, casting each child back to its field type.
     */
    private synchronized void writeState(ObjectOutputStream objectOutputStream) throws IOException
    {
        SerialUtil.writeString(objectOutputStream, this.name);
        SerialUtil.writeString(objectOutputStream, this.namespace);
        SerialUtil.writeString(objectOutputStream, this.type);
        SerialUtil.writeString(objectOutputStream, this.schemaLocation);
        objectOutputStream.writeObject(this.annotation);
        objectOutputStream.writeObject(this.anyAttribute);
        objectOutputStream.writeObject(this.sequence);
    }

    private synchronized void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        this.name = SerialUtil.readString(objectInputStream);
        this.namespace = SerialUtil.readString(objectInputStream);
        this.type = SerialUtil.readString(objectInputStream);
        this.schemaLocation = SerialUtil.readString(objectInputStream);
        this.annotation = (ContainerDecl) objectInputStream.readObject();
        this.anyAttribute = (ModelGroup) objectInputStream.readObject();
        this.sequence = (ComplexElement) objectInputStream.readObject();
    }

}
