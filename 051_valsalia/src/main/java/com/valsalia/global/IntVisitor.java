package com.valsalia.global;

/**
 * Receives int values one by one.
 */
public interface IntVisitor {

    void visit(int value);
}
