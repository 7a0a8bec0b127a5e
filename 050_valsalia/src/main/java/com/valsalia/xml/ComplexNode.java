/*
 * Holds a complex-type schema node: a type name from string id 2, maxOccurs from integer id 17,
 * and at most one annotation (kind 23) and one particle (kind 13); any other child kind throws.
 */
package com.valsalia.xml;

class ComplexNode extends AstNode {
    protected String typeName;

    protected int maxOccurs;

    protected ListNode annotation;
    protected SchemaParticleNode particle;

    protected ComplexNode(SchemaDecl schema) throws XmlException {
        super(schema, 7);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            case 2:
                typeName = value;
                break;
            // Other string ids are ignored, so the type name is the only string taken here.
            default:
                break;
        }
    }

    @Override
    protected void setIntAttribute(int id, int value) throws XmlException {
        switch (id) {
            case 17:
                maxOccurs = value;
                break;
            // Other integer ids are dropped; maxOccurs stays 0 until id 17 arrives.
            default:
                break;

        }
    }

    @Override
    protected void addChild(AstNode anode) throws XmlException {
        switch (anode.kind) {
            case 23:
                if (null != annotation) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                annotation = (ListNode) anode;
                break;
            case 13:
                // As with the annotation, a second kind 13 child throws and the first particle
                // stays in place.
                if (null != particle) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                particle = (SchemaParticleNode) anode;
                break;
            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
        }
    }
}
