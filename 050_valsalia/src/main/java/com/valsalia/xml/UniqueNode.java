package com.valsalia.xml;

/** The xs:unique node (kind 15); nothing reads its content. */
class UniqueNode extends AstNode {
    UniqueNode(SchemaDecl schema) throws XmlException {
        super(schema, 15);
    }
}
