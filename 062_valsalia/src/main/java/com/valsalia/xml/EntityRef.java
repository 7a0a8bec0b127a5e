package com.valsalia.xml;

import java.io.Serializable;

/**
 * The text of a character-data node: the entity or character reference, CDATA section, comment
 * or processing instruction target that its subclasses write. Written from those subclasses,
 * which read the one string their constructors pass here.
 */
class EntityRef implements Serializable {

    public String text;

    EntityRef(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
