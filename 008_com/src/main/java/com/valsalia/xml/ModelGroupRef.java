package com.valsalia.xml;

/**
 * A union of simple types (xs:union, code 29), which a model group holds instead of a wildcard or
 * a complex type.
 */
class ModelGroupRef extends SchemaNode {
    protected ModelGroupRef(ResultNode owner) throws XmlException2 {
        super(owner, 29);
    }
}
