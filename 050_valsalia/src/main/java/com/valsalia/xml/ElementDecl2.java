/*
 * Schema AST node of kind 31. It stores a name, a required flag and a maximum length from numeric
 * attribute codes, and it accepts at most one child of kind 13 and one child of kind 23.
 */
package com.valsalia.xml;

class ElementDecl2 extends AstNode {
    protected boolean required;
    protected String name;
    protected int maxLength;
    protected ListNode content2;
    protected SchemaParticleNode annotation;

    protected ElementDecl2(SchemaDecl schemaDecl) throws XmlException {
        super(schemaDecl, 31);
    }

    @Override
    protected void setAttribute(int name, String value)
            throws XmlException {
        switch (name) {
        case 2:
            this.name = value;
            break;
        case 40:
            // Code 40 is parsed as a boolean; other string attribute codes fall to the default
            // branch and are ignored without error.
            this.required = BooleanParser.parseBoolean(value);
            break;
        default:
            break;
        }
    }

    @Override
    protected void setIntAttribute(int name, int value) throws XmlException {
        switch (name) {
        // Only integer code 17 is kept, so the maximum length stays 0 unless that attribute
        // arrives.
        case 17:
            this.maxLength = value;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(AstNode child) throws XmlException {
        switch (child.kind) {
        case 13:
            // A second child of the same kind is rejected with code "1" instead of replacing the
            // first.
            if (annotation != null)
                throw new XmlException(2,
                        "1", nodeName + " doesn't allow more than one " + child.nodeName);
            else
                annotation = (SchemaParticleNode) child;
            break;
        case 23:
            if (content2 != null)
                throw new XmlException(2,
                        "1", nodeName + " doesn't allow more than one " + child.nodeName);
            else
                content2 = (ListNode) child;
            break;
        // Any child kind other than 13 or 23 fails with code "3", naming both nodes.
        default:
            throw new XmlException(2,
                    "3", nodeName + " doesn't allow sub " + child.nodeName);
        }
    }
}
