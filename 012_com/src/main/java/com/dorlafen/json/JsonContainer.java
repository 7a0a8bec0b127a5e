/*
 * Defines the shared key/value contract for JSON objects: subclasses supply storage through the
 * abstract primitives such as size, keys, getRaw and setEntry, and the typed getters here read
 * through getRaw and then convert the result. The plain getters pass ignoreCase true. The ...Or
 * and ...Value forms fall back to a caller default when the stored value has the wrong type. The
 * require... forms throw an SQLException built by Platform.newFetchError when getRaw yields null
 * or, for arrays and objects, the wrong kind. newEntry builds members, deferring to an attached
 * owner serializer so that its name table decides the member type.
 */
package com.dorlafen.json;

import com.dorlafen.global.Equality;
import com.dorlafen.global.JsonNode;
import com.dorlafen.global.Platform;

import java.sql.SQLException;

/**
 * Abstract base class for JSON structure classes
 */
public abstract class JsonContainer extends JsonNode {
    /**
     * Set by JsonSerializer.read for the containers it decodes; transient, so after Java
     * serialization it is null and newEntry falls back to plain named entries.
     */
    protected transient JsonSerializer owner;

    /**
     * Without an owner the key is kept as text in a JsonNamedEntry; with one, createEntry may
     * return an index-based entry or throw when a name table rejects the key, which is why this
     * method declares SQLException.
     */
    public JsonPair newEntry(String key, Object value) throws SQLException {
        return owner == null ? new JsonNamedEntry(key, value)
                : owner.createEntry(key, value);
    }

    public abstract int size();

    public abstract void clear();

    public abstract boolean containsKey(String key, boolean ignoreCase);

    public abstract Object getRaw(String key, boolean ignoreCase);

    public abstract Object[] keys();

    public abstract String keyOf(Object value);

    public abstract void setEntry(String key, Object value, boolean ignoreCase) throws SQLException;

    public abstract Object lookupValue(String key, boolean ignoreCase);

    /**
     * Case-insensitive write that discards any SQLException from setEntry, so a key rejected by
     * the owner's name table is simply not stored; use set when that failure must reach the
     * caller.
     */
    public void put(String key, Object value) {
        store(key, value, true);
    }

    public void store(String key, Object value, boolean ignoreCase) {
        try {
            setEntry(key, value, ignoreCase);
        } catch (SQLException ignoredEx) {
        }
    }

    public void set(String key, Object value) throws SQLException {
        setEntry(key, value, true);
    }

    public Object getValue(String key) {
        return getRaw(key, true);
    }

    /**
     * Unlike getValue, this reads through lookupValue, whose behaviour each subclass defines and
     * which need not match getRaw.
     */
    public Object get(String key) {
        return lookupValue(key, true);
    }

    /**
     * Sizes are compared first, so extra keys in obj are caught there. Values are compared with
     * equals, and identity covers two nulls. A null value in this container matches only when obj
     * also has the key.
     */
    public boolean equalsContent(JsonContainer obj, boolean ignoreCase) {
        if (size() == obj.size()) {
            Object[] keys = keys();
            for (int i = 0; i < keys.length; i++) {
                // Keys are cast to String, so keys() must return only strings; with ignoreCase
                // true a key from this container also finds a member of obj spelled in a different
                // case.
                Object v1 = getRaw((String) keys[i], ignoreCase);
                Object v2 = obj.getRaw((String) keys[i], ignoreCase);
                // Example: this = {a:null} and obj = {b:1} have equal size 1; v1 and v2 are both
                // null, but obj lacks a, so neither clause holds and the method returns false.
                if (v1 == v2 && (v1 != null || obj.containsKey((String) keys[i], ignoreCase))
                        || v1 != null && v1.equals(v2)) {
                    continue;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void appendTo(StringBuffer out) throws SQLException {
        // Final, so subclasses cannot change how a container is rendered; the text is produced by
        // JsonWriter.writeValue.
        JsonWriter.writeValue(out, this);
    }

    public boolean has(String key) {
        return containsKey(key, true);
    }

    public String getString(String key) {
        return getStringValue(key, null, true);
    }

    public String getStringOr(String key, String defString) {
        return getStringValue(key, defString, true);
    }

    public String getStringValue(String key, String defString,
                                 boolean ignoreCase) {
        // Strings come back as stored; numbers and booleans become text through toString (Integer
        // 42 -> "42", Boolean.TRUE -> "true"); nested containers, arrays, a stored null or a
        // missing key yield defString.
        Object value = getRaw(key, ignoreCase);
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Boolean) {
            return value.toString();
        }
        return defString;
    }

    public int getInt(String key) {
        return getIntValue(key, 0, true);
    }

    public int getIntOr(String key, int defInt) {
        return getIntValue(key, defInt, true);
    }

    public int getIntValue(String key, int defInt, boolean ignoreCase) {
        Object value = getRaw(key, ignoreCase);
        // A string goes through Equality.toInt; when that throws SQLException, the string is not a
        // Number either, so the method falls through to defInt.
        if (value instanceof String) {
            try {
                return Equality.toInt(value, null);
            } catch (SQLException ignoredEx) {
            }
        }
        // Numbers are narrowed with intValue, so a Long 5000000000L becomes 705032704 and a Double
        // 2.9 becomes 2; anything else, null included, yields defInt.
        return value instanceof Number ? ((Number) value).intValue() : defInt;

    }

    public long getLong(String key) {
        return getLongValue(key, 0L, true);
    }

    public long getLongOr(String key, long defLong) {
        return getLongValue(key, defLong, true);
    }

    public long getLongValue(String key, long defLong, boolean ignoreCase) {
        Object value = getRaw(key, ignoreCase);
        // Same string-then-number order as getIntValue, using Equality.toLong; a stored Double 2.9
        // yields 2L.
        if (value instanceof String) {
            try {
                return Equality.toLong(value, null);
            } catch (SQLException ignoredEx) {
            }
        }
        return value instanceof Number ? ((Number) value).longValue() : defLong;
    }

    public float getFloatOr(String key, float defFloat) {
        return getFloatValue(key, defFloat, true);
    }

    public float getFloatValue(String key, float defFloat, boolean ignoreCase) {
        Object value = getRaw(key, ignoreCase);
        // Unlike the int and long getters, strings are not parsed here: a stored "1.5" returns
        // defFloat.
        return value instanceof Number ? ((Number) value).floatValue()
                : defFloat;
    }

    public boolean getBoolean(String key) {
        return getBooleanValue(key, false, true);
    }

    public boolean getBooleanOr(String key, boolean defBool) {
        return getBooleanValue(key, defBool, true);
    }

    public boolean getBooleanValue(String key, boolean defBool,
                                   boolean ignoreCase) {
        Object value = getRaw(key, ignoreCase);
        // Booleans are unboxed; strings match "true" or "false" in any case ("TRUE" -> true);
        // numbers and other strings such as "yes" or "1" give defBool.
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            } else if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defBool;
    }

    public double getDoubleOr(String key, double defFloat) {
        return getDoubleValue(key, defFloat, true);
    }

    public double getDoubleValue(String key, double defFloat,
                                 boolean ignoreCase) {
        Object value = getRaw(key, ignoreCase);
        // As in getFloatValue, only Number values convert; a string such as "2.5" gives the
        // default.
        return value instanceof Number ? ((Number) value).doubleValue()
                : defFloat;
    }

    /**
     * Gets a {@code JsonArray} value by name.
     *
     * @param ignoreCase Ignores case when comparing names.
     * @return A {@code JsonArray} instance if it is a {@code JsonArray};
     * otherwise {@code null}.
     */
    public JsonArray findArray(String name, boolean ignoreCase) {
        Object value = getRaw(name, ignoreCase);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonArray getArrayOrNull(String name) {
        return findArray(name, true);
    }

    public JsonArray getArray(String name) throws SQLException {
        return requireArray(name, true);
    }

    public JsonArray requireArray(String name, boolean ignoreCase)
            throws SQLException {
        // A missing key, a stored null and a value of another kind all end in the fetch error, and
        // the value, possibly null, is passed to Platform.newFetchError along with the expected
        // kind.
        Object value = getRaw(name, ignoreCase);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        throw Platform.newFetchError(value, "a json array");
    }


    /**
     * Gets a {@code JsonContainer} value by name.
     *
     * @param ignoreCase Ignores case when comparing names
     * @return A {@code JsonContainer} instance;
     * otherwise {@code null}.
     */
    public JsonContainer findObject(String name, boolean ignoreCase) {
        Object value = getRaw(name, ignoreCase);
        return value instanceof JsonContainer ? (JsonContainer) value : null;
    }

    public JsonContainer getObjectOrNull(String name) {
        return findObject(name, true);
    }

    public JsonContainer getObject(String name) throws SQLException {
        return requireObject(name, true);
    }

    public JsonContainer requireObject(String name, boolean ignoreCase)
            throws SQLException {
        // Any JsonContainer subclass qualifies, list-backed or hash-backed.
        Object value = getRaw(name, ignoreCase);
        if (value instanceof JsonContainer) {
            return (JsonContainer) value;
        }
        throw Platform.newFetchError(value, "a json object");
    }

    public String getRequiredString(String key) throws SQLException {
        return requireString(key, true);
    }

    public String requireString(String key, boolean ignoreCase)
            throws SQLException {
        // Only null is rejected up front; any other value, a number or container included, is
        // handed to Equality.asString for conversion.
        Object value = getRaw(key, ignoreCase);
        if (value != null) {
            return Equality.asString(value, null);
        }
        throw Platform.newFetchError(value, "a string value");
    }

    public boolean getRequiredBoolean(String key) throws SQLException {
        return requireBoolean(key, true);
    }

    public boolean requireBoolean(String key, boolean ignoreCase)
            throws SQLException {
        // The null check separates a missing value from a conversion problem; any SQLException
        // from Equality.toBoolean reaches the caller unchanged.
        Object value = getRaw(key, ignoreCase);
        if (value != null) {
            return Equality.toBoolean(value, null);
        }
        throw Platform.newFetchError(value, "a boolean value");
    }

    public int getRequiredInt(String key) throws SQLException {
        return requireInt(key, true);
    }

    public int requireInt(String key, boolean ignoreCase)
            throws SQLException {
        // Any SQLException from Equality.toInt reaches the caller here, where getIntValue would
        // replace it with a default.
        Object value = getRaw(key, ignoreCase);
        if (value != null) {
            return Equality.toInt(value, null);
        }
        throw Platform.newFetchError(value, "an int value");
    }

    public double getRequiredDouble(String key) throws SQLException {
        return requireDouble(key, true);
    }

    public double requireDouble(String key, boolean ignoreCase)
            throws SQLException {
        Object value = getRaw(key, ignoreCase);
        if (value != null) {
            return Equality.toDouble(value, null, null);
        }
        throw Platform.newFetchError(value, "an int value");
    }

    public float getRequiredFloat(String key) throws SQLException {
        return requireFloat(key, true);
    }

    public float requireFloat(String key, boolean ignoreCase)
            throws SQLException {
        Object value = getRaw(key, ignoreCase);
        if (value != null) {
            return Equality.toFloat(value, null);
        }
        throw Platform.newFetchError(value, "an int value");
    }
}
