package com.valsalia.aggregate;

import com.dorlafen.global.Sentinels;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonObjectBase;

import java.sql.SQLException;

/**
 * Reads and sets the properties of a JSON value by name: "v.a.b" is property b of property a of
 * the value of v. A JSON array's property is its element at the index the name gives.
 */
public final class PropertyAccessor {
    private PropertyAccessor() {
    }

    /** Property NAME of TARGET; null when TARGET has no such property. */
    public static Object get(Object target, String name) {
        if (target instanceof JsonObjectBase) {
            return ((JsonObjectBase) target).get(name);
        }
        int idx = indexOf(target, name);
        return idx >= 0 ? ((JsonArray) target).get(idx) : null;
    }

    /**
     * Sets the property PATH[FROM..] of TARGET to VALUE and gives TARGET back; gives
     * Sentinels.UNSUPPORTED when a property on the path is missing or is no JSON object or array.
     * SET is whether VALUE is put in place (true) or only the path is checked.
     */
    public static Object evaluate(Object target, Object value, String[] path, int from, boolean set, int mode,
            String charset) throws SQLException {
        Object node = target;
        for (int i = from; i < path.length - 1; i++) {
            node = get(node, path[i]);
            if (node == null) {
                return Sentinels.UNSUPPORTED;
            }
        }
        String last = path[path.length - 1];
        if (node instanceof JsonObjectBase) {
            if (set) {
                ((JsonObjectBase) node).putStrict(last, value);
            }
            return target;
        }
        int idx = indexOf(node, last);
        if (idx < 0) {
            return Sentinels.UNSUPPORTED;
        }
        if (set) {
            ((JsonArray) node).set(idx, value);
        }
        return target;
    }

    /** The element index NAME gives in the array TARGET; -1 when it gives none. */
    private static int indexOf(Object target, String name) {
        if (!(target instanceof JsonArray)) {
            return -1;
        }
        try {
            int idx = Integer.parseInt(name.trim());
            return idx >= 0 && idx < ((JsonArray) target).size() ? idx : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
