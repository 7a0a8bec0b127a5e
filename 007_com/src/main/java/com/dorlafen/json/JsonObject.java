package com.dorlafen.json;

import com.dorlafen.global.ValueMap;
import com.valsalia.xml.xpath.LocationStep;

/** A JSON object (node type 0x20): its members by name, in the order they came. */
public class JsonObject extends JsonValue {
    private String name;

    public JsonObject(ValueMap members) {
        super(members);
        setType((byte) 0x20);
    }

    public JsonObject() {
        this(new ValueMap());
    }

    /** An object that holds the value under the value's name. */
    public JsonObject(JsonValue other) {
        this();
        name = other.getName();
        put(name, other.getValue());
    }

    public String getName() {
        return name;
    }

    public Object put(String key, Object member) {
        return ((ValueMap) value).put(key, member);
    }

    public Object get(String key) {
        return ((ValueMap) value).get(key);
    }

    public String getString(String key) {
        Object member = get(key);
        return member == null ? null : member.toString();
    }

    public Object getValue(String key, LocationStep step, boolean ignoreCase) {
        ValueMap map = (ValueMap) value;
        Object member = map.get(key);
        if (member == null && ignoreCase) {
            Object[] keys = map.keys();
            for (int i = 0; i < keys.length; i++)
                if (keys[i] instanceof String && ((String) keys[i]).equalsIgnoreCase(key))
                    return map.get(keys[i]);
        }
        return member;
    }

    public Object select(String key, LocationStep step, boolean ignoreCase) {
        return getValue(key, step, ignoreCase);
    }

    public int size() {
        return ((ValueMap) value).size();
    }

    public Object getItem(long index) {
        Object[] values = ((ValueMap) value).values();
        return index >= 0 && index < values.length ? values[(int) index] : com.dorlafen.global.Sentinels.END;
    }
}
