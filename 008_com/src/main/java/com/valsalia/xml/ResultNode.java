package com.valsalia.xml;

/**
 * The schema itself (xs:schema, code 30): the node that owns the other nodes of a schema.
 */
class ResultNode extends SchemaNode {
    protected ResultNode(ResultNode owner) throws XmlException2 {
        super(owner, 30);
    }
}
