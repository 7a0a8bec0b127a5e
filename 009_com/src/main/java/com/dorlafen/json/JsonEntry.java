package com.dorlafen.json;

import com.dorlafen.global.Equality;

/**
 * A named member of a JSON object.
 */
public class JsonEntry implements XPathWildcard {
    private final String key;
    private final Object value;

    public JsonEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XPathWildcard && Equality.isEqual(key, ((XPathWildcard) o).getKey(), false)
                && JsonUtil.matches(value, ((XPathWildcard) o).getValue(), false);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
