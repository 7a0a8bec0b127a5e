package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

/**
 * A component of an XML schema or DTD read by the schema parser: its kind (componentType), the
 * attributes the parser hands to it and the child components it accepts.
 */
abstract class SchemaComponent implements java.io.Serializable {
    protected transient ParseContext context;
    protected int componentType;

    protected SchemaComponent(ParseContext context, int componentType) throws XQueryException {
        this.context = context;
        this.componentType = componentType;
    }
}
