/*
 * Defines a JSON object over key/value pairs and builds its whole typed access layer on a few
 * abstract primitives, mainly getRaw and putRaw, which subclasses implement over their own
 * storage. Short forms such as get, has, put and the opt and get accessors pass ignoreCase as
 * true, while the resolve and lookup forms take it explicitly. Accessors come in two styles: opt
 * and find variants return a default or null when a value is missing or of the wrong type, while
 * get and resolve variants throw a mismatch SQLException. New entries are made by newEntry through
 * the optional factory.
 */
package com.dorlafen.json;

import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 *  json object base
 *
 */
public abstract class JsonObjectBase extends JsonElement {

    /**
     * Transient, so Java serialization does not write it and a deserialized object has it null, in
     * which case newEntry falls back to DefaultJsonEntry.
     */
    protected transient JsonFactory factory;

    public JsonEntry newEntry(String key, Object value) throws SQLException {
        return (this.factory == null? new DefaultJsonEntry(key, value):this.factory.create(key, value));
    }

    public abstract boolean containsKey(String key, boolean ignoreCase);

    public abstract Object getRaw(String key, boolean ignoreCase);

    public abstract Object[] keys();

    public abstract String keyOf(Object value);

    public abstract int size();

    public void put(String key, Object value) {
        this.putQuiet(key, value, true);
    }

    /**
     * Any SQLException from putRaw is discarded, so callers of put get no signal of a failed
     * store; putStrict is the variant that passes it on.
     */
    public void putQuiet(String key, Object value, boolean ignoreCase) {
        try {
            this.putRaw(key, value, ignoreCase);
        } catch (SQLException e) {
        }

    }

    public abstract void putRaw(String key, Object value, boolean ignoreCase) throws SQLException;

    public void putStrict(String key, Object value) throws SQLException {
        this.putRaw(key, value, true);
    }

    public abstract Object lookup(String key, boolean ignoreCase);

    public Object get(String key) {
        return this.getRaw(key, true);
    }

    public Object find(String n) {
        return this.lookup(n, true);
    }

    /**
     * Objects of different size never match; otherwise each key of this object is read from both
     * sides with the same ignoreCase, and the values are compared by identity or equals.
     */
    public boolean sameContent(JsonObjectBase jo, boolean ignoreCase) {
        if(this.size() == jo.size()) {
            Object[] keys = this.keys();

            for(int i = 0; i < keys.length; ++i) {
                Object v1 = this.getRaw((String) keys[i], ignoreCase);
                Object v2 = jo.getRaw((String) keys[i], ignoreCase);
                if(v1 != v2 && (v1 == null || !v1.equals(v2))) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Final, so every subclass writes through JsonCodec.writeValue, which picks the pair or map
     * layout from the concrete type.
     */
    protected final void writeJson(StringBuffer buffer) throws SQLException {
        JsonCodec.writeValue(buffer, this);
    }

    public boolean has(String name) {
        return this.containsKey(name, true);
    }

    public String optString(String key) {
        return this.resolveOptString(key, null, true);
    }

    public String optStringOr(String key, String defaultValue) {
        return this.resolveOptString(key, defaultValue, true);
    }

    /**
     * Strings come back as they are and Numbers or Booleans as their toString text; missing keys
     * and other types, such as arrays, give defaultValue.
     */
    public String resolveOptString(String key, String defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        return value instanceof String ? (String) value :(value instanceof Number? ((Number) value).toString() :(value instanceof Boolean?((Boolean) value).toString() :defaultValue));
    }

    public int optInt(String key) {
        return this.lookupInt(key, 0, true);
    }

    public int optIntOr(String key, int defaultValue) {
        return this.lookupInt(key, defaultValue, true);
    }

    /**
     * A String is parsed with ObjectUtil.toInt; if that fails, the String is not a Number either,
     * so defaultValue is returned. A Number is truncated by intValue, 3.9 becoming 3.
     */
    public int lookupInt(String key, int defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        if(value instanceof String) {
            try {
                return ObjectUtil.toInt(value, null);
            } catch (SQLException e) {
                ;
            }
        }

        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long optLong(String key) {
        return this.lookupLong(key, 0L, true);
    }

    public long optLongOr(String key, long defaultValue) {
        return this.lookupLong(key, defaultValue, true);
    }

    /**
     * Same rules as lookupInt with long values: parseable Strings convert, Numbers use longValue,
     * and anything else gives defaultValue.
     */
    public long lookupLong(String key, long defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        if(value instanceof String) {
            try {
                return ObjectUtil.toLong(value, null);
            } catch (SQLException e) {
                ;
            }
        }

        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public float optFloatOr(String key, float defaultValue) {
        return this.lookupFloat(key, defaultValue, true);
    }

    /**
     * Unlike lookupInt, a String is never parsed here; only Number values convert, so "1.5" yields
     * defaultValue.
     */
    public float lookupFloat(String key, float defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public boolean optBoolean(String key) {
        return this.lookupBoolean(key, false, true);
    }

    public boolean optBooleanOr(String key, boolean defaultValue) {
        return this.lookupBoolean(key, defaultValue, true);
    }

    /**
     * Accepts a Boolean or the strings true and false in any letter case, so "TRUE" gives true;
     * numbers such as 1 and any other text give defaultValue.
     */
    public boolean lookupBoolean(String key, boolean defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        if(value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else {
            if(value instanceof String) {
                if("true".equalsIgnoreCase((String) value)) {
                    return true;
                }

                if("false".equalsIgnoreCase((String) value)) {
                    return false;
                }
            }

            return defaultValue;
        }
    }

    public double optDoubleOr(String key, double defaultValue) {
        return this.lookupDouble(key, defaultValue, true);
    }

    /**
     * As with lookupFloat, only Number values convert and a numeric String gives defaultValue.
     */
    public double lookupDouble(String key, double defaultValue, boolean ignoreCase) {
        Object value = this.getRaw(key, ignoreCase);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public JsonArray findArray(String key, boolean ignoreCase) {
        Object v = this.getRaw(key, ignoreCase);
        return v instanceof JsonArray ? (JsonArray) v : null;
    }

    public JsonArray optArray(String key) {
        return this.findArray(key, true);
    }

    public JsonArray getArray(String key) throws SQLException {
        return this.resolveArray(key, true);
    }

    /**
     * A missing key reads as null, which is not a JsonArray, so it throws the same mismatch error
     * as a value of the wrong type.
     */
    public JsonArray resolveArray(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v instanceof JsonArray) {
            return (JsonArray) v;
        } else {
            throw ErrorFactory.mismatch(v, "a json array");
        }
    }

    /**
     * Returns null instead of throwing when the value is absent or is not an object.
     */
    public JsonObjectBase findObject(String key, boolean ignoreCase) {
        Object v = this.getRaw(key, ignoreCase);
        return v instanceof JsonObjectBase ? (JsonObjectBase) v : null;
    }

    public JsonObjectBase optObject(String key) {
        return this.findObject(key, true);
    }

    public JsonObjectBase getObject(String key) throws SQLException {
        return this.resolveObject(key, true);
    }

    public JsonObjectBase resolveObject(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v instanceof JsonObjectBase) {
            return (JsonObjectBase) v;
        } else {
            throw ErrorFactory.mismatch(v, "a json object");
        }
    }

    public String getString(String key) throws SQLException {
        return this.resolveString(key, true);
    }

    /**
     * Only a null or missing value is rejected here; conversion of any other value is left to
     * ObjectUtil.toStr, whose SQLException passes through.
     */
    public String resolveString(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v != null) {
            return ObjectUtil.toStr(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "a string value");
        }
    }

    public boolean getBoolean(String key) throws SQLException {
        return this.resolveBoolean(key, true);
    }

    /**
     * Same pattern: null throws a mismatch, and other values go to ObjectUtil.toBoolean.
     */
    public boolean resolveBoolean(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v != null) {
            return ObjectUtil.toBoolean(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "a boolean value");
        }
    }

    public int getInt(String key) throws SQLException {
        return this.resolveInt(key, true);
    }

    public int resolveInt(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v != null) {
            return ObjectUtil.toInt(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "an int value");
        }
    }

    public double getDouble(String key) throws SQLException {
        return this.resolveDouble(key, true);
    }

    public double resolveDouble(String key, boolean ignoreCase) throws SQLException {
        Object v = this.getRaw(key, ignoreCase);
        if(v != null) {
            return ObjectUtil.toDouble(v, null, null);
        } else {
            throw ErrorFactory.mismatch(v, "an int value");
        }
    }
}
