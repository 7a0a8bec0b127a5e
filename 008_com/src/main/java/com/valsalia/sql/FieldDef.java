package com.valsalia.sql;

/**
 * A statement node of a given kind over one object, with the Boolean option the statement was
 * written with.
 */
class FieldDef extends AbstractNode {
    protected Boolean modifier;

    protected FieldDef(int kind, Boolean modifier, Object value) {
        super(kind, value);
        this.modifier = modifier;
    }
}
