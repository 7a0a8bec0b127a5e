package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;

/**
 * A JSON object: its members by name in an ObjectHashMap. Built from a list, the list holds the
 * names and values one after the other.
 */
public class JsonNode {
    private final ObjectHashMap map;

    public JsonNode() {
        this(new ObjectHashMap());
    }

    public JsonNode(ObjectHashMap map) {
        this.map = map;
    }

    public JsonNode(AbstractObjectList namesAndValues, boolean caseInsensitive) {
        this(new ObjectHashMap(Math.max(16, namesAndValues.size()), caseInsensitive));
        for (int i = 0; i + 1 < namesAndValues.size(); i += 2)
            map.put(namesAndValues.get2(i), namesAndValues.get2(i + 1));
    }

    public Object getMap() {
        return map;
    }

    public Object put(String name, Object value) {
        return map.put(name, value);
    }

    public Object get(String name) {
        return map.get(name);
    }

    /** The member's text, or null where there is no such member. */
    public String getString(String name) {
        Object value = map.get(name);
        return value == null ? null : value.toString();
    }

    /** true where the member is true or the text true, in any case. */
    public boolean getBoolean(String name) {
        Object value = map.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue()
                : value != null && Boolean.parseBoolean(value.toString());
    }
}
