package com.dorlafen.global;

/** A qualified name in a condition: the name and the qualifier before it. */
public class NameNode {
    private final String prefix;
    private final String name;

    public NameNode(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }
}
