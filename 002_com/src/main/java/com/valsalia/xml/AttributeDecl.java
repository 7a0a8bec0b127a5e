/*
 * Holds one attribute-like declaration, which passes code 31 to SchemaComponent: an enabled flag,
 * a name, a count, at most one Annotation child and at most one SimpleComponent child.
 * assignString and assignInt set fields by attribute code and ignore unknown codes. addChild
 * checks each child's code, refuses a second child of the same slot and refuses other codes.
 * writeFields and readFields move the five fields in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeDecl extends SchemaComponent
{

    protected transient boolean enabled;
    protected transient String name;
    protected transient int maxOccurs;
    protected transient Annotation typeRef;
    protected transient SimpleComponent contentDecl;

    protected AttributeDecl(Context context)
        throws XmlException
    {
        super(context, 31);
    }

    protected void assignString(int attr, String value)
        throws XmlException
    {
        switch(attr)
        {
        case 40: // '('
            // Code 40 is parsed to a boolean rather than stored as text.
            enabled = BooleanParser.parseBoolean(value);
            break;

        case 2: // '\002'
            name = value;
            break;
        }
    }

    protected void assignInt(int attr, int value)
        throws XmlException
    {
        // Only code 17 is stored; any other int attribute is dropped.
        switch(attr)
        {
        case 17: // '\021'
            maxOccurs = value;
            break;
        }
    }

    protected void addChild(SchemaComponent child)
        throws XmlException
    {
        switch (child.code)
        {
        case 23: // '\027'
            // Error "1" is raised on a second child of code 23, so the first typeRef is never
            // overwritten.
            if(typeRef != null)
                throw new XmlException(2, "1", (new StringBuffer()).append(getName()).append(" doesn't allow more than one ").append(child.getName()).toString());
            typeRef = (Annotation)child;
            break;

        case 13: // '\r'
            // The same one-only rule applies to the code 13 child held in contentDecl.
            if(contentDecl != null)
                throw new XmlException(2, "1", (new StringBuffer()).append(getName()).append(" doesn't allow more than one ").append(child.getName()).toString());
            contentDecl = (SimpleComponent)child;
            break;

        default:
            throw new XmlException(2, "3", (new StringBuffer()).append(getName()).append(" doesn't allow sub ").append(child.getName()).toString());
        }
    }

    /**
     * Fields are written in the order readFields reads them; reordering either method alone would
     * misread every later field.
     */
    private synchronized void writeFields(ObjectOutputStream os)
        throws IOException
    {
        os.writeBoolean(enabled);
        XmlUtil.writeNullableString(os, name);
        os.writeInt(maxOccurs);
        // The nested components go through writeObject, so a null slot is written and read back as
        // null.
        os.writeObject(typeRef);
        os.writeObject(contentDecl);
    }

    private synchronized void readFields(ObjectInputStream os)
        throws IOException, ClassNotFoundException
    {
        enabled = os.readBoolean();
        name = XmlUtil.readNullableString(os);
        maxOccurs = os.readInt();
        typeRef = (Annotation)os.readObject();
        contentDecl = (SimpleComponent)os.readObject();
    }
}
