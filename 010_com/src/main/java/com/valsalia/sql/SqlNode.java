/*
 * Forms a tree of nodes, each wrapping one statement. write emits a node's statement rows first,
 * then each child's subtree in array order, depth first. readNodes turns an empty or null list
 * into a null child array, which write treats as no children.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class SqlNode {
    protected SelectIntoOutfile statement;
    protected SqlNode[] children;

    protected SqlNode(SelectIntoOutfile statement) {
        this.statement = statement;
    }

    protected static SqlNode[] readNodes(ObjectArrayList newChildren) {
        SqlNode[] children = null;
        if (null != newChildren && newChildren.size() > 0) {
            children = new SqlNode[newChildren.size()];
            newChildren.copyInto(children);
        }
        return children;
    }

    protected static SqlNode[] appendNodes(SqlNode[] children, ObjectArrayList list) {
        if (null == list || 0 == list.size()) {
        } else if (null == children) {
            children = readNodes(list);
        } else {
            // Nodes from list go first: children {a, b} with list [c] become {c, a, b}.
            SqlNode[] temp = new SqlNode[children.length + list.size()];
            list.copyInto(temp);
            System.arraycopy(children, 0, temp, list.size(), children.length);
            children = temp;
        }
        return children;
    }

    protected void write(ObjectArrayList list) {
        statement.emitTo(list);
        if (null != children) {
            for (int i = 0; i < children.length; ++i) {
                children[i].write(list);
            }
        }
    }
}
