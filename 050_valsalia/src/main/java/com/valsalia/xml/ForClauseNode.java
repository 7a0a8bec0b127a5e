/*
 * Builds a schema node of kind 10 from its attributes and children. It holds a name, two
 * occurrence bounds that are checked as they are set, at most one list body, and a list of
 * children of kinds 2 and 13. Each rejected attribute value or child throws at once, with code
 * err:FOAR0002 for a bound and "1" or "3" for a child.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ForClauseNode extends AstNode {

    protected String name;
    /**
     * Both bounds default to 1, so an element without these attributes keeps minOccurs 1 and
     * maxOccurs 1.
     */
    protected int minOccurs = 1;
    protected int maxOccurs = 1;
    protected ListNode body;
    protected ObjectList children;

    protected ForClauseNode(SchemaDecl sd) throws XmlException {
        super(sd, 10);
    }

    @Override
    protected void setAttribute(int anameCode, String value) throws XmlException {

        switch (anameCode) {

            case 2:
                name = value;
                break;
            case 18:
                minOccurs = BooleanParser.parseNonNegativeInt(value);
                // Only 1 passes: for "0" the parsed value 0 differs from 1 and the call throws.
                // The field has already been assigned by then.
                if (minOccurs != 1) {
                    throw new XmlException(2, "err:FOAR0002", SchemaConstants.attributeName(anameCode) + " value should be 1, but used " + value);
                }
                break;
            case 19:
                maxOccurs = BooleanParser.parseNonNegativeInt(value);
                // The values 0 and 1 pass, while "2" parses to 2, which is greater than 1, and
                // throws.
                if (maxOccurs > 1) {
                    throw new XmlException(2, "err:FOAR0002", SchemaConstants.attributeName(anameCode) + " value should be 0 or 1, but used " + value);
                }
                break;
        }

    }

    @Override
    protected void addChild(AstNode node) throws XmlException {

        switch (node.kind) {

            case 2:
            case 13:
                // The list is created on the first child of kind 2 or 13, so null means none was
                // added.
                if (children == null) {
                    children = new ObjectList();
                }
                children.add(node);
                break;
            case 23:
                // A second kind-23 child throws with code "1". The cast below relies on every
                // kind-23 node being a ListNode.
                if (body != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
                }
                body = (ListNode) node;
                break;
            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);

        }
    }

}
