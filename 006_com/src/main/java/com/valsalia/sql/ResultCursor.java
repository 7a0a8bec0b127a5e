/*
 * Row cache for a plan's results that takes the plan's connectBy indexes and, when the query state
 * has a cursor, wraps it in a RowBatch starting at the given offset. release drops the indexes and
 * closes the cursor state writer.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowBatch;

class ResultCursor extends AbstractRowCache
{
   protected int[] indexes = (int[]) null;
   protected ByteWriter cursorState = null;
   protected RowBatch rowCursor = null;
   protected boolean hasMetadata = false;

   protected KeyValuePair sourceRef = (KeyValuePair) null;

   protected ResultCursor(PlanExecutor pbc, QueryState cbc, Object[] stmt, int type, int flag, int offset)
			  throws SQLException
   {
      super(cbc,stmt,type,flag);

      this.indexes=pbc.connectBy.indexes;

      if(cbc.cursor!=null)
      {
	// Group expressions and cells reach the RowBatch only when a rollup is set; otherwise both are
	// null.
	this.rowCursor = new RowBatch(cbc.cursor,pbc.connectBy.rollup==null?null:pbc.connectBy.groupExprs,pbc.connectBy.rollup==null?null:cbc.cells,offset);
      }

	  hasMetadata=pbc.connectBy.groupExprs!=null;
   }

    protected void release()
    {
	super.release();

	indexes = null;

	// Nulling after close lets a repeated release skip the writer.
	if (cursorState != null)
	{
	    cursorState.close();
	    cursorState = null;
	}
    }
}
