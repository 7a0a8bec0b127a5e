package com.dorlafen.global;

import java.io.Serializable;

/**
 * A name in SQL (a column, a variable), in one or more dotted parts, with the alias it was given.
 */
public class Identifier implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] parts;
    private String alias;

    public Identifier(String name) {
        this.parts = new String[] {name};
    }

    private Identifier(String[] parts, String alias) {
        this.parts = parts;
        this.alias = alias;
    }

    /**
     * The name as it reads when its parts, written in fromCharset, are read in toCharset (null for
     * the platform's): a column name looked up again in the table's charset.
     */
    public Identifier convert(String fromCharset, String toCharset) throws java.sql.SQLException {
        String[] converted = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            converted[i] = TextCodec.decode(ValueParser.getBytes(parts[i], fromCharset), toCharset);
        }
        return new Identifier(converted, alias);
    }

    /** The number of parts. */
    public int size() {
        return parts.length;
    }

    public String part(int index) {
        return parts[index];
    }

    /** The last part: the name itself, without what qualifies it. */
    public String getName() {
        return parts[parts.length - 1];
    }

    /** The parts joined with dots, as written. */
    public String getText() {
        StringBuilder text = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            text.append('.').append(parts[i]);
        }
        return text.toString();
    }

    /** Whether the name is name, in any letter case. */
    public boolean isNamed(String name) {
        return getName().equalsIgnoreCase(name);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String toString() {
        return getText();
    }
}
