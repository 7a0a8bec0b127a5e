package com.valsalia.data.export.model2;

import com.valsalia.data.export.model.QuoteStyle;

import java.util.HashMap;

/**
 * One type registry per kind of database, shared by its readers and mappings.
 */
public final class TypeFactory {

    private static final HashMap registries = new HashMap();

    private TypeFactory() {
    }

    public static synchronized TypeRegistry forQuoteStyle(QuoteStyle style) {
        TypeRegistry registry = (TypeRegistry) registries.get(style);
        if (registry == null) {
            registry = new TypeRegistry();
            registries.put(style, registry);
        }
        return registry;
    }
}
