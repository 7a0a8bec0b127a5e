package com.valsalia.xml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The attribute declarations of an element's schema: in declaration order, by qualified name, and
 * the wildcard attributes. The schema's name is the namespace URI of the elements it is set on.
 */
public class Schema implements Serializable {
    private final String name;
    public AttributeUse[] attributeDefs = new AttributeUse[0];
    public final Map<String, AttributeUse> attributeMap = new HashMap<>();
    public AttributeUse[] wildcards = new AttributeUse[0];

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The declaration of the attribute with this qualified name, or null. */
    public SchemaEntry findEntry(String qualifiedName) {
        AttributeUse use = attributeMap.get(qualifiedName);
        return use == null ? null : new SchemaEntry(use);
    }
}
