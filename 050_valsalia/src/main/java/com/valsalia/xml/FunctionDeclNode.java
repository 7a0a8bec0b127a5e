/*
 * Gathers the parts of a schema node of kind 6: a name, an optional flag, at most one list body,
 * and either one group alternative or one import node but never both. Each addChild call checks
 * the slots that are already filled, so whether a child is accepted depends on which children came
 * before it. The first conflict throws with code "1", and an unlisted kind throws with code "3".
 */
package com.valsalia.xml;

class FunctionDeclNode extends AstNode {

    protected String name;
    protected boolean optional;
    protected ListNode body;
    protected GroupNode alternative;
    protected SchemaImportNode schemaImport;

    protected FunctionDeclNode(SchemaDecl sd) throws XmlException {
        super(sd, 6);
    }

    @Override
    protected void setAttribute(int anameCode, String value) throws XmlException {

        switch (anameCode) {

            case 2:
                name = value;
                break;
            case 14:
                // The flag stays false unless this attribute is given.
                optional = BooleanParser.parseBoolean(value);
                break;
        }

    }

    @Override
    protected void addChild(AstNode node) throws XmlException {

        switch (node.kind) {

            case 23:
                // A second kind-23 child throws instead of replacing the first body.
                if (body != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
                }
                body = (ListNode) node;
                break;
            case 27:
                if (alternative != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
                }
                // Kinds 27 and 5 exclude each other: if a kind-5 node arrived first, a kind-27
                // child throws with a message naming both. The kind-5 branch below does the same
                // the other way round.
                if (schemaImport != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + schemaImport.nodeName);
                }
                alternative = (GroupNode) node;
                break;
            case 5:
                if (schemaImport != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
                }
                if (alternative != null) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + alternative.nodeName);
                }
                // The cast relies on every kind-5 node being a SchemaImportNode.
                schemaImport = (SchemaImportNode) node;
                break;
            // Any kind other than 23, 27 and 5 throws with code "3".
            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);

        }
    }

}
