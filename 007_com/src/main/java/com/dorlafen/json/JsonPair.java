package com.dorlafen.json;

/** A named JSON value (node type 0x23): one member of an object. */
public class JsonPair extends JsonValue {
    private final String name;

    public JsonPair(String name, Object value) {
        super(value);
        this.name = name;
        setType((byte) 0x23);
    }

    public String getName() {
        return name;
    }
}
