package com.valsalia.sql;

/**
 * Base of the engine's value nodes: the row data the node stands for.
 */
abstract class ValueNode {
    protected Object data;

    protected ValueNode(Object data) {
        this.data = data;
    }
}
