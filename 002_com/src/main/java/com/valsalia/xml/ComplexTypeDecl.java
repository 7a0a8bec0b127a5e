/*
 * Holds one schema component, which passes code 29 to SchemaComponent. It keeps a string, a list
 * of normalized values that grows each time code 33 is assigned, at most one Annotation child and
 * any number of code 26 children. Other attribute codes are ignored and other child codes raise an
 * XmlException. writeFields and readFields serialize the four fields in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexTypeDecl extends SchemaComponent
{

    protected transient String value;
    /**
     * Null until the first code 33 value; repeated values are kept in arrival order, duplicates
     * included.
     */
    protected transient com.valsalia.collect.ObjectList facetValues;
    protected transient Annotation typeRef;
    protected transient com.valsalia.collect.ObjectList children;

    protected ComplexTypeDecl(Context context)
        throws XmlException
    {
        super(context, 29);
    }

    protected void assignString(int key, String string)
        throws XmlException
    {
        switch(key)
        {
        case 33: // '!'
            if(facetValues == null)
                facetValues = new com.valsalia.collect.ObjectList();
            // Each value goes through normalizeValue before it is stored, so the raw text is not
            // kept.
            facetValues.add(normalizeValue(string));
            break;

        case 2: // '\002'
            value = string;
            break;
        }
    }

    protected void addChild(SchemaComponent node)
        throws XmlException
    {
        switch (node.code)
        {
        case 23: // '\027'
            // A second code 23 child raises error "1"; the first one stays.
            if(typeRef != null)
                throw new XmlException(2, "1", (new StringBuffer()).append(getName()).append(" doesn't allow more than one ").append(node.getName()).toString());
            typeRef = (Annotation)node;
            break;

        case 26: // '\032'
            // Code 26 children are not limited in number, unlike typeRef.
            if(children == null)
                children = new com.valsalia.collect.ObjectList();
            children.add(node);
            break;

        default:
            throw new XmlException(2, "3", (new StringBuffer()).append(getName()).append(" doesn't allow sub ").append(node.getName()).toString());
        }
    }

    private synchronized void writeFields(ObjectOutputStream os)
        throws IOException
    {
        XmlUtil.writeNullableString(os, value);
        // The lists and typeRef travel as objects, so null round-trips as null; the order must
        // match readFields.
        os.writeObject(facetValues);
        os.writeObject(typeRef);
        os.writeObject(children);
    }

    private synchronized void readFields(ObjectInputStream os)
        throws IOException, ClassNotFoundException
    {
        value = XmlUtil.readNullableString(os);
        facetValues = (com.valsalia.collect.ObjectList)os.readObject();
        typeRef = (Annotation)os.readObject();
        children = (com.valsalia.collect.ObjectList)os.readObject();
    }
}
