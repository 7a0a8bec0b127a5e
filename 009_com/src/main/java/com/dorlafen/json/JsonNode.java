package com.dorlafen.json;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;

/**
 * A JSON object: its members by name in an ObjectHashMap. Built from a list, the list holds the
 * members (XPathWildcard entries), as a ListJsonObject keeps them.
 */
public class JsonNode {
    private final ObjectHashMap map;

    public JsonNode() {
        this(new ObjectHashMap());
    }

    public JsonNode(ObjectHashMap map) {
        this.map = map;
    }

    public JsonNode(AbstractObjectList entries, boolean caseInsensitive) {
        this(new ObjectHashMap(Math.max(16, entries.size() * 2), caseInsensitive));
        for (int i = 0; i < entries.size(); i++) {
            XPathWildcard entry = (XPathWildcard) entries.get(i);
            map.put(entry.getKey(), entry.getValue());
        }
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
