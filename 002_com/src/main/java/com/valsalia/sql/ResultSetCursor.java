package com.valsalia.sql;

import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.aggregate.RowSource;

import java.sql.SQLException;

class ResultSetCursor extends CursorBase{
    protected int [] columnIndexes=null;    
    protected RecordPageBuffer cursor=null;
    protected RowSource source=null;
    protected boolean hasFilter=false;
    protected RowBuffer buffer=null;
    /** The plan's conditions, which the rows sorted into the source meet (IndexMaintainer.prepareSort). */
    protected ColumnChecker conditions=null;
    /**
     * A source is built only when the query has aggregate functions. Filter values and columns are
     * passed only when the query itself has a filter.
     */
    protected ResultSetCursor(BlockNode blockNode,QueryBase node,Object[] filterValues, int skip, int limit, int fillDirection) throws SQLException {
        super(node, filterValues,skip,limit);
        this.columnIndexes = blockNode.query.columnIndexes;
        if (node.list != null) {
            source=new RowSource(node.list,
                              blockNode.query.filter == null ?
                              null : blockNode.query.filterValues,
                              blockNode.query.filter == null ? null : node.values,fillDirection);
        }
        // Follows the query's filter values, not its aggregate functions.
        this.hasFilter = blockNode.query.filterValues != null;
        this.conditions = blockNode.filter;
    }
    protected  void releaseResources() {
        super.releaseResources();
        columnIndexes=null;
        // Nulling the cursor after close keeps a repeated release from closing it twice.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
