package com.valsalia.sql;

/**
 * A statement node of a given kind that stands for a name or a default text.
 */
class NamedItem extends AbstractNode {
    protected NamedItem(int kind, Object value) {
        super(kind, value);
    }
}
