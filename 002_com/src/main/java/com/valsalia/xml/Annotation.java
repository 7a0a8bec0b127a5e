package com.valsalia.xml;

/**
 * The annotation component (code 23) that SchemaNames creates for an annotation tag and that the
 * other components keep as their one annotation child. It holds its appinfo and documentation
 * children (codes 24 and 25); any other child fails with code "3".
 */
class Annotation extends SchemaComponent
{
    protected transient com.valsalia.collect.ObjectList subComponents;

    protected Annotation(Context context) throws XmlException
    {
        super(context, SchemaNames.ANNOTATION_TAG);
    }

    protected void addChild(SchemaComponent comp) throws XmlException
    {
        switch (comp.code)
        {
        case SchemaNames.APP_INFO_TAG:
        case SchemaNames.DOCUMENTATION_TAG:
            if (subComponents == null)
                subComponents = new com.valsalia.collect.ObjectList();
            subComponents.add(comp);
            break;
        default:
            throw new XmlException(2, "3", new StringBuffer().append(getName()).append(" doesn't allow sub ").append(comp.getName()).toString());
        }
    }
}
