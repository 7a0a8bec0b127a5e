/*
 * Holds an identity-constraint node's selector and field strings, set from attribute ids 30 and
 * 31; addChild rejects all children, so the node is always a leaf.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class IdentityNode extends AstNode {
    protected String selector;
    protected String field;


    ObjectList annotations;

    protected IdentityNode(SchemaDecl schemaDecl) throws XmlException {
        super(schemaDecl, 25);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            case 30:
                selector = value;
                break;
            case 31:
                field = value;
                break;
            default:
                break;
        }
    }

    @Override
    protected void addChild(AstNode anode) throws XmlException {
        // Every child, whatever its kind, raises an XmlException with code "3".
        throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
    }

}
