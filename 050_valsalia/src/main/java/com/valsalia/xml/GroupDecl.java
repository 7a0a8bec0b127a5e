/*
 * Schema AST node of kind 34 that records a name and a type from attribute codes 2 and 44. It
 * gathers children of eight allowed kinds into a list in arrival order and rejects any other kind
 * with an XmlException.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class GroupDecl extends AstNode {
    protected String name;
    protected String type;
    protected ObjectList children;

    protected GroupDecl(SchemaDecl schemaDecl) throws XmlException {
        super(schemaDecl, 34);
    }

    @Override
    protected void setAttribute(int name, String value)
            throws XmlException {
        switch (name) {
        case 2:
            this.name = value;
            break;
        case 44:
            this.type = value;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(AstNode child) throws XmlException {
        switch (child.kind) {
        case 1:
        case 2:
        case 3:
        case 8:
        case 9:
        case 22:
        case 23:
        case 26:
            // The list is created on the first accepted child, so it stays null for a group with
            // no children.
            if (children == null)
                children = new ObjectList();
            children.add(child);
            break;
        // Kinds other than 1, 2, 3, 8, 9, 22, 23 and 26 fail with code "3".
        default:
            throw new XmlException(2,
                    "3", nodeName + " doesn't allow sub " + child.nodeName);
        }
    }

}
