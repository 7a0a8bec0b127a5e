package com.dorlafen.global;

import java.io.UnsupportedEncodingException;

/**
 * A name as a statement wrote it, maybe qualified: "t.c" has the parts t and c.
 */
public class NameReference {
    private final String[] parts;

    public NameReference(String name) {
        this(new String[] {name});
    }

    public NameReference(String[] parts) {
        this.parts = parts;
    }

    public int getPartCount() {
        return parts.length;
    }

    public String getLastPart() {
        return parts[parts.length - 1];
    }

    /** Whether the last part is the name, ignoring case. */
    public boolean matches(String name) {
        return getLastPart().equalsIgnoreCase(name);
    }

    /**
     * The same name as if its characters had been read in another charset: the last part is
     * encoded in from (the platform's when null) and decoded in to.
     */
    public NameReference recode(String from, String to) {
        try {
            byte[] bytes = from == null ? getLastPart().getBytes() : getLastPart().getBytes(from);
            String[] p = parts.clone();
            p[p.length - 1] = to == null ? new String(bytes) : new String(bytes, to);
            return new NameReference(p);
        } catch (UnsupportedEncodingException e) {
            return this;
        }
    }

    public String toString() {
        return String.join(".", parts);
    }
}
