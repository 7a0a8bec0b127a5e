/*
 * Holds a text schema node whose only kept attribute is id 30, stored as text; every child is
 * rejected, so the node stays a leaf.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class TextNode extends AstNode {
    protected String text;
    ObjectList subNodes;

    protected TextNode(SchemaDecl schema) throws XmlException {
        super(schema, 24);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            case 30:
                text = value;
                break;
            default:
                break;
        }

    }

    @Override
    protected void addChild(AstNode anode) throws XmlException {
        throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
    }

}
