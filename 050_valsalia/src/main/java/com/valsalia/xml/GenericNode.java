package com.valsalia.xml;

/**
 * A schema node of a kind with no class of its own (the facets and the like): it keeps its kind
 * and takes attributes and children by AstNode's default hooks.
 */
class GenericNode extends AstNode {
    GenericNode(SchemaDecl schema, int kind) throws XmlException {
        super(schema, kind);
    }
}
