/*
 * Abstract DataSet base whose subclasses handle items, flush, and run staged steps against query
 * nodes. The constructor only forwards its arguments to DataSet.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class AbstractExecution extends DataSet
{
    protected AbstractExecution(boolean isCloneable,int columnCount)
    {
        super(isCloneable,columnCount);
    }
    
    protected abstract void handleItem(Counter thread);
    protected abstract void flush();
    protected abstract int executeStep(int stage,QueryNode currentNode) throws SQLException;
}
