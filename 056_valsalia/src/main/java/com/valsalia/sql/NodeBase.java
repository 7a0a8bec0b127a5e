package com.valsalia.sql;

/**
 * A node of the driver's tree of objects (a table's layout under its connection's converter),
 * knowing the node it belongs to.
 */
public class NodeBase {

    protected NodeBase parent;

    protected NodeBase(NodeBase parent) {
        this.parent = parent;
    }
}
