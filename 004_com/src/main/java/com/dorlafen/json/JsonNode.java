/*
 * Abstract keyed JSON node that defines lookup and update through a few abstract methods and
 * builds every typed accessor on getValue. The one-argument forms pass ignoreCase true and the
 * Default forms add a fallback. The Or forms return the fallback on a missing or unconvertible
 * value, while the require forms throw an SQLException from TypeErrors instead. Output always goes
 * through JsonSerializer.writeValue.
 */
package com.dorlafen.json;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.TypeErrors;

import java.sql.SQLException;

public abstract class JsonNode extends JsonBase {

    public abstract int size();

    public abstract boolean containsKey(String key, boolean ignoreCase);

    public abstract Object getValue(String key, boolean ignoreCase);

    public abstract void put(String key, Object value, boolean ignoreCase);

    public void putValue(final String key, final Object value) {
        // Case-insensitive put; JsonObject then replaces the first key that matches regardless of
        // case.
        put(key, value, true);
    }

    public abstract Object findRaw(String key, boolean ignoreCase);

    /**
     * get and getRaw differ in the hook they call: getValue for get and findRaw for getRaw, each
     * with ignoreCase true.
     */
    public Object get(final String key) {
        return this.getValue(key, true);
    }

    public Object getRaw(final String key) {
        return this.findRaw(key, true);
    }

    public abstract String keyOf(Object value);

    public abstract Object[] keys();

    public boolean sameContent(final JsonNode obj, final boolean ignoreCase) {
        // Equal sizes are checked first. Then each of this node's keys is looked up in both nodes
        // and the values are compared null-safely, so entry order does not matter. A key missing
        // from obj compares as whatever obj.getValue returns for it; for JsonObject that is null,
        // so {a:null, b:1} matches {c:2, b:1}.
        if (this.size() == obj.size()) {
            final Object keys[] = this.keys();
            for (int i = 0; i < keys.length; ++i) {
                final Object aval = this.getValue((String) keys[i], ignoreCase);
                final Object bval = obj.getValue((String) keys[i], ignoreCase);
                if ((aval == bval) || (aval != null && aval.equals(bval))) {
                    continue;
                }

                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void appendJson(final StringBuffer buff) throws SQLException {
        // writeValue recognises only JsonObject and JsonMap here; any other JsonNode subclass
        // falls through its JsonBase branch and appends nothing.
        JsonSerializer.writeValue(buff, this);
    }

    public boolean hasKey(final String key) {
        return this.containsKey(key, true);
    }

    public String getString(final String key) {
        return this.getStringOr(key, null, true);
    }

    public String getStringDefault(final String key, final String defaultValue) {
        return this.getStringOr(key, defaultValue, true);
    }

    public String getStringOr(final String key, final String defaultValue, final boolean ignoreCase) {
        final Object value = this.getValue(key, ignoreCase);
        // Only String, Number and Boolean become text, so 3.5 gives "3.5" and true gives "true";
        // null, arrays and objects give defaultValue.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number) {
            return ((Number) value).toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        }
        return defaultValue;
    }

    public int getInt(final String key) {
        return this.getIntOr(key, 0, true);
    }

    public int getIntDefault(final String key, final int defaultValue) {
        return getIntOr(key, defaultValue, true);
    }

    public int getIntOr(final String key, final int defaultValue, final boolean ignoreCase) {
        final Object obj = this.getValue(key, ignoreCase);
        // Strings go through Coerce.toInt. If that fails, the string is not a Number, so
        // defaultValue is returned. Numbers are narrowed with intValue, so 3.9 gives 3, and
        // Booleans give defaultValue.
        if (obj instanceof String) {
            try {
                return Coerce.toInt(obj, null);
            } catch (final SQLException e) {
                // ignored
            }
        }
        return (obj instanceof Number) ? ((Number) obj).intValue() : defaultValue;
    }

    public long getLong(final String key) {
        return this.getLongOr(key, 0L, true);
    }

    public long getLongDefault(final String key, final long defaultValue) {
        return this.getLongOr(key, defaultValue, true);
    }

    public long getLongOr(final String key, final long defaultValue, final boolean ignoreCase) {
        final Object obj = this.getValue(key, ignoreCase);
        // Same rules as getIntOr, with Coerce.toLong and longValue.
        if (obj instanceof String) {
            try {
                return Coerce.toLong(obj, null);
            } catch (final SQLException e) {
                // ignored
            }
        }
        return (obj instanceof Number) ? ((Number) obj).longValue() : defaultValue;
    }

    public float getFloatDefault(String key, float defaultValue) {
        return getFloatOr(key, defaultValue, true);
    }

    public float getFloatOr(final String key, final float defaultValue, final boolean ignoreCase) {
        final Object obj = this.getValue(key, ignoreCase);
        // Only Number values convert here; unlike getIntOr and getLongOr, the string "1.5" gives
        // defaultValue.
        return (obj instanceof Number) ? ((Number) obj).floatValue() : defaultValue;
    }

    public boolean getBoolean(String key) {
        return this.getBooleanOr(key, false, true);
    }

    public boolean getBooleanDefault(String key, boolean defaultValue) {
        return this.getBooleanOr(key, defaultValue, true);
    }

    public boolean getBooleanOr(final String key, final boolean defaultValue, final boolean ignoreCase) {
        final Object obj = this.getValue(key, ignoreCase);
        // Accepts a Boolean or the strings true and false in any case; "yes", 1 or null give
        // defaultValue.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof String) {
            if ("true".equalsIgnoreCase((String) obj)) {
                return true;
            } else if ("false".equalsIgnoreCase((String) obj)) {
                return false;
            }
        }
        return defaultValue;
    }

    public double getDoubleDefault(String key, double defaultValue) {
        return this.getDoubleOr(key, defaultValue, true);
    }

    public double getDoubleOr(final String key, final double defaultValue, final boolean ignoreCase) {
        final Object obj = this.getValue(key, ignoreCase);
        // Strings are not parsed here either, so "2.0" yields defaultValue.
        return (obj instanceof Number) ? ((Number) obj).doubleValue() : defaultValue;
    }

    public JsonArray findArray(String key, boolean ignoreCase) {
        final Object value = this.getValue(key, ignoreCase);
        // Returns null both when the key is absent and when the value is not a JsonArray.
        return (value instanceof JsonArray) ? (JsonArray) value : null;
    }

    public JsonArray getArray(String key) {
        return findArray(key, true);
    }

    public JsonArray getRequiredArray(String key) throws SQLException {
        return this.requireArray(key, true);
    }

    public JsonArray requireArray(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        // Thrown for a null value as well as for a value of another type.
        throw TypeErrors.wrongType(value, "a json array");
    }

    public JsonNode findObject(String key, boolean ignoreCase) {
        final Object value = getValue(key, ignoreCase);
        // Any JsonNode counts, so a JsonObject or a JsonMap value is returned.
        return (value instanceof JsonNode) ? (JsonNode) value : null;
    }

    public JsonNode getObject(String key) {
        return this.findObject(key, true);
    }

    public JsonNode getRequiredObject(String key) throws SQLException {
        return this.requireObject(key, true);
    }

    public JsonNode requireObject(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        if (value instanceof JsonNode) {
            return (JsonNode) value;
        }
        throw TypeErrors.wrongType(value, "a json object");
    }

    public String getRequiredString(String key) throws SQLException {
        return this.requireString(key, true);
    }

    public String requireString(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        // Any non-null value goes to Coerce.toText, which may itself throw; only null is rejected
        // here.
        if (value != null) {
            return Coerce.toText(value, null);
        }
        throw TypeErrors.wrongType(value, "a string value");
    }

    public boolean getRequiredBoolean(String key) throws SQLException {
        return requireBoolean(key, true);
    }

    public boolean requireBoolean(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        if (value != null) {
            // Unlike getBooleanOr, conversion failures are not caught: an SQLException from
            // Coerce.toBoolean reaches the caller.
            return Coerce.toBoolean(value, null);
        }
        throw TypeErrors.wrongType(value, "a boolean value");
    }

    public int getRequiredInt(String key) throws SQLException {
        return requireInt(key, true);
    }

    public int requireInt(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        if (value != null) {
            // Coerce.toInt decides the conversion, and its SQLException is passed on rather than
            // replaced by a default.
            return Coerce.toInt(value, null);
        }
        throw TypeErrors.wrongType(value, "an int value");
    }

    public double getRequiredDouble(String key) throws SQLException {
        return requireDouble(key, true);
    }

    public double requireDouble(String key, boolean ignoreCase) throws SQLException {
        final Object value = getValue(key, ignoreCase);
        if (value != null) {
            return Coerce.toDouble(value, null, null);
        }
        throw TypeErrors.wrongType(value, "an int value");
    }
}
