package com.valsalia.sql;

/**
 * A select-list item that takes the name given to it with AS.
 */
public interface NamedExpression {
    void setName(String name);
}
