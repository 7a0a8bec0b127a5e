/*
 * Keeps a parsed statement's clauses, its SQL text and one cache slot per clause for the executor
 * that built it. The constructor copies the descriptor's pending clauses. On a read-only
 * connection it rejects, with code 147456, any clause whose kind is neither 62 nor 84.
 * releaseCache, which finalize also runs, releases each held entry under that owner id.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class StatementHolder
{
  private int ownerId;
  protected Slot descriptor;
  protected Clause[] parameters;
  private String sqlText;
  protected ResourceHolder[] cacheEntries;
  protected transient boolean closed = false;

  /**
   * Return the original statement.
   */
  protected String getSqlText()
  {
    return sqlText;
  }

  protected String getSqlForIndex( int index)
  {
    String origin =  sqlText;
    return parameters != null && index < parameters.length ? sqlText : origin;
  }


  protected StatementHolder(int executor, AbstractConnection connect, Slot _desc,  String sql) throws SQLException
  {
    descriptor = _desc;
    this.sqlText = sql;
    parameters = new Clause[descriptor.pending.size()];
    descriptor.pending.copyInto(parameters);
    cacheEntries = new ResourceHolder[parameters.length];
    if(connect.isReadOnly())
    {
    	for(int i=0;i<parameters.length;i++)
    	{
    		if(parameters[i].kind!=62&&parameters[i].kind!=84)
    		{
			  throw SQLState.SQLException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
						  147456);
    		}
    	}
    }
    ownerId = executor;
  }

  

  protected void finalize()
  {
    releaseCache();
  }


  protected void releaseCache()
  {
	if (parameters!=null){
		    // Entries are released under the clause array's monitor and cacheEntries is then
		    // nulled, so a second caller finds nothing left. Clearing parameters makes later calls
		    // skip the block entirely.
		    synchronized (parameters) {

	        if (cacheEntries != null) {
	            for (int i = 0; i < cacheEntries.length; i++) {
	                if (cacheEntries[i] != null) {
	                    cacheEntries[i].release( ownerId);
	                    cacheEntries[i] = null;
	                }
	            }
	            cacheEntries = null;
	        }
	    }
	    parameters = null;
	}
  }



}
