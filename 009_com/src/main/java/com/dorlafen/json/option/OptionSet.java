package com.dorlafen.json.option;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectHashMap;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Values of named options. applyOption takes an option the set defines (names compared without
 * regard to case), converted to the option's type, and refuses any other; a copy has its own values.
 */
public class OptionSet implements Cloneable {
    private final OptionDef[] definitions;
    private ObjectHashMap values = new ObjectHashMap(16, true);

    public OptionSet(OptionDef[] definitions) {
        this.definitions = definitions;
    }

    protected OptionDef find(String name) {
        for (OptionDef def : definitions)
            if (def.name.equalsIgnoreCase(name))
                return def;
        return null;
    }

    public boolean applyOption(String name, Object value, String format) throws SQLException {
        OptionDef def = find(name);
        if (def == null)
            return false;
        put(def.name, convert(def.type, value, format));
        return true;
    }

    /** A value as an option of that type holds it: a boolean, a whole number, a number or a text. */
    protected static Object convert(int type, Object value, String format) throws SQLException {
        if (value == null)
            return null;
        switch (type) {
        case Types.BOOLEAN:
        case Types.BIT:
            return Equality.asBoolean(value, format);
        case Types.INTEGER:
        case Types.SMALLINT:
            return Integer.valueOf(Equality.asInt(value, format));
        case Types.DOUBLE:
        case Types.FLOAT:
            return Double.valueOf(Equality.asDouble(value, format, null));
        default:
            return Equality.asText(value, format);
        }
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        OptionSet copy = (OptionSet) super.clone();
        copy.values = (ObjectHashMap) values.clone();
        return copy;
    }
}
