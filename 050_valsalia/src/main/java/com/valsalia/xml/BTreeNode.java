package com.valsalia.xml;

/** The xs:group node (kind 9); its parents take it as a particle, nothing reads its content. */
class BTreeNode extends AstNode {
    BTreeNode(SchemaDecl schema) throws XmlException {
        super(schema, 9);
    }
}
