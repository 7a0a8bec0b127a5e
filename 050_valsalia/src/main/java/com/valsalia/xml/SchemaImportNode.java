/*
 * Builds a schema node of kind 5. It holds a name, a namespace value passed through filterText,
 * children of nine kinds kept in arrival order, and at most one list held as schema. Attribute
 * codes other than 2 and 16 are ignored.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class SchemaImportNode extends AstNode {

    protected String namespaceUri2;
    protected String name;
    protected ListNode schema;
    protected ObjectList children;

    protected SchemaImportNode(SchemaDecl sd) throws XmlException {
        super(sd, 5);
    }

    @Override
    protected void setAttribute(int anameCode, String value) throws XmlException {

        switch (anameCode) {

            case 2:
                name = value;
                break;
            case 16:
                // filterText as defined in AstNode returns the text unchanged. A subclass that
                // overrides it changes what is stored here.
                namespaceUri2 = filterText(value);
                break;
        }

    }

    @Override
    protected void addChild(AstNode node) throws XmlException {

        switch (node.kind) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 21:
                // The list is created on the first accepted child, so null means no such child was
                // added.
                if (children == null) {
                    children = new ObjectList();
                }
                children.add(node);
                break;
            case 23:
                // A second kind-23 child throws with code "1" rather than joining the children
                // list.
                if (schema != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
                }
                schema = (ListNode) node;
                break;

            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
        }

    }

}
