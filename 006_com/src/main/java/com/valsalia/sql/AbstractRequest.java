/*
 * Adds two public BinaryContent clause slots, newClause and tryClause, to the cursor base.
 */
package com.valsalia.sql;

abstract class AbstractRequest extends AbstractCursor {
    public BinaryContent newClause;
    public BinaryContent tryClause;
}
