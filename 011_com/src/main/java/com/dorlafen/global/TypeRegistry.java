package com.dorlafen.global;

import java.util.Map;
import java.util.TreeMap;

/**
 * The type handlers ObjectCodec asks for the kinds it doesn't write itself, by number. The SQL
 * handler (number 3) registers itself when its class loads; all() loads it.
 */
public final class TypeRegistry {
    private static final Map<Integer, TypeHandler> HANDLERS = new TreeMap<>();

    private TypeRegistry() {
    }

    public static synchronized void register(int id, TypeHandler handler) {
        HANDLERS.put(id, handler);
    }

    public static TypeHandler[] all() {
        try {
            Class.forName("com.dorlafen.sql.SqlTypeHandler");
        } catch (ClassNotFoundException e) {
            // without the SQL classes only the plain kinds are read and written
        }
        synchronized (TypeRegistry.class) {
            return HANDLERS.values().toArray(new TypeHandler[0]);
        }
    }
}
