/*
 * Builds a schema node of kind 33. It records a name and a type name from its attributes, and it
 * gathers child nodes of a fixed set of kinds in the order they arrive, rejecting every other
 * kind.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ElementTestNode extends AstNode {

    protected String name;
    protected String typeName;
    protected ObjectList children;

    protected ElementTestNode(SchemaDecl sd) throws XmlException {
        super(sd, 33);
    }

    @Override
    protected void setAttribute(int anameCode, String value) throws XmlException {

        // Attribute codes other than 2 and 44 fall through the switch and are ignored without
        // error.
        switch (anameCode) {

            case 2:
                name = value;
                break;
            case 44:
                typeName = value;
                break;
        }
    }

    @Override
    protected void addChild(AstNode node) throws XmlException {

        switch (node.kind) {

            case 3:
            case 8:
            case 9:
            case 23:
            case 26:
                // The list is created on the first accepted child, so it stays null when no child
                // was added.
                if (children == null) {
                    children = new ObjectList();
                }
                children.add(node);
                break;
            // Any other kind throws with code "3", naming both this node and the rejected child.
            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);

        }
    }

}
