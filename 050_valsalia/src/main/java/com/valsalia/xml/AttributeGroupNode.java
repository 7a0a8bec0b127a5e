/*
 * Holds an attribute-group schema node. setAttribute fills the name, ref and id strings by numeric
 * id, and addChild accepts only kind 23, stored once as the annotation; any other child kind
 * throws.
 */
package com.valsalia.xml;

class AttributeGroupNode extends AstNode {
    protected String groupName;
    protected String ref;
    protected String id;

    protected ListNode annotation;

    protected AttributeGroupNode(SchemaDecl schema) throws XmlException {
        super(schema, 35);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            case 2:
                groupName = value;
                break;
            case 20:
                ref = value;
                break;
            case 44:
                this.id = value;
                break;
            // Unrecognised ids are ignored without error, so they leave every field unchanged.
            default:
                break;
        }
    }

    @Override
    protected void addChild(AstNode anode) throws XmlException {
        switch (anode.kind) {
            case 23:

                // A second kind 23 child throws instead of replacing the first, so the first
                // annotation is the one kept.
                if (null != annotation) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                annotation = (ListNode) anode;
                break;

            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
        }
    }

}
