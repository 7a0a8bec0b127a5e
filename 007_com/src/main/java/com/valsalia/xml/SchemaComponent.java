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

    /** The component as schema errors name it: its kind code. */
    protected String getComponentName() {
        return "component " + componentType;
    }

    /** A text as the schema keeps it: the one instance the parse holds for it; null stays null. */
    protected String normalizeValue(String value) {
        if (value == null) {
            return null;
        }
        Object shared = context.names.get(value);
        if (shared == null) {
            context.names.put(value, value);
            return value;
        }
        return (String) shared;
    }
}
