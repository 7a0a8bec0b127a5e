package com.dorlafen.global;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A JSON value read from text; its toString is the value as JSON text.
 */
public class JsonValue {
    private final JsonNode node;

    public JsonValue(JsonNode node) {
        this.node = node;
    }

    public JsonNode getNode() {
        return node;
    }

    public String toString() {
        return node.toString();
    }

    public boolean equals(Object o) {
        return o instanceof JsonValue && node.equals(((JsonValue) o).node);
    }

    public int hashCode() {
        return node.hashCode();
    }
}
