/*
 * Holds the values read for one schema component, which passes code 34 to SchemaComponent. It
 * keeps two strings, set through assignString by attribute code, and a list of child components.
 * addChild takes children with eight listed codes and rejects all others with an XmlException.
 * writeFields and readFields carry only the two strings, in matching order, so subComponents is
 * not part of that stream.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AnnotationDecl extends SchemaComponent
{

    protected transient String title;
    protected transient String text;
    /**
     * Stays null until addChild accepts a first child, so readers must allow for null.
     */
    protected transient com.valsalia.collect.ObjectList subComponents;

    protected AnnotationDecl(Context context)
        throws XmlException
    {
        super(context, 34);
    }

    protected void assignString(int attr, String value)
        throws XmlException
    {
        // Attribute codes other than 44 and 2 are ignored without error.
        switch(attr)
        {
        case 44: // ','
            text = value;
            break;

        case 2: // '\002'
            title = value;
            break;
        }
    }

    protected void addChild(SchemaComponent comp)
        throws XmlException
    {
        switch (comp.code)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 8: // '\b'
        case 9: // '\t'
        case 22: // '\026'
        case 23: // '\027'
        case 26: // '\032'
            // The list is created lazily, so a declaration with no children keeps no empty list.
            if(subComponents == null)
                subComponents = new com.valsalia.collect.ObjectList();
            subComponents.add(comp);
            break;

        default:
            // Error code "3" marks a child that is not allowed at all, as opposed to "1" for a
            // repeated child in sibling declarations.
            throw new XmlException(2, "3", (new StringBuffer()).append(getName()).append(" doesn't allow sub ").append(comp.getName()).toString());
        }
    }

    private synchronized void writeFields(ObjectOutputStream os)
        throws IOException
    {
        XmlUtil.writeNullableString(os, title);
        XmlUtil.writeNullableString(os, text);
    }

    private synchronized void readFields(ObjectInputStream os)
        throws IOException, ClassNotFoundException
    {
        title = XmlUtil.readNullableString(os);
        text = XmlUtil.readNullableString(os);
    }
}
