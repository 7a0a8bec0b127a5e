/*
 * Cursor node of type 158 that holds its TransactionOptions.
 */
package com.valsalia.sql;

class QueryNode extends CursorBase {

    TransactionOptions node;

    protected QueryNode(TransactionOptions node) {
        this.type = 158;
        this.node = node;
    }

}
