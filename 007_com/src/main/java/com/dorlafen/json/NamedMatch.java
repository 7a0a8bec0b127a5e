package com.dorlafen.json;

import com.dorlafen.global.NamedNode;

/**
 * A named member of a JSON or XML value: an attribute or object member, its name and its text
 * value, and the type an attribute list declares for it.
 */
public class NamedMatch implements NamedNode, java.io.Serializable {
    private final String name;
    private String value;
    private String type;

    public NamedMatch(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getNameText() {
        return name;
    }

    /** The member's value as it was given. */
    public String getTrueValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
