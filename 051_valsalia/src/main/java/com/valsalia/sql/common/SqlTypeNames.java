package com.valsalia.sql.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;

/**
 * Names of the java.sql.Types codes.
 */
public final class SqlTypeNames {

    private SqlTypeNames() {
    }

    /** The java.sql.Types constant name of type, or the number when none has it. */
    public static String getName(int type) {
        for (Field f : Types.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == type)
                    return f.getName();
            } catch (IllegalAccessException e) {
                // public constants only
            }
        }
        return String.valueOf(type);
    }
}
