/*
 * Keeps a query's SQL text, its parsed statements copied out of a cache slot, and one
 * resource-handle slot per statement. On a read-only connection the constructor rejects any
 * statement whose op code is not 70. releaseHandles releases each non-null handle with the stored
 * key and then clears the arrays; finalize runs it as well.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class PreparedQuery{
	private String sqlText;

	///< reference to parsed CacheSlot

	protected CacheSlot parsed;

	
	protected ExpressionBase[] statements;
	protected ResourceHolder[] handles;

	private int cacheKey=0;

	protected transient boolean released=false;
	
	protected String getSqlText(){
		return sqlText;
	}

	protected String getSqlTextFor(final int connKey)
	{
		if(statements==null || connKey>=statements.length)
			 return sqlText;
	    return sqlText;
	}	
	
	
	/** The isolation level the statements run with, the connection's when they were prepared. */
	protected int getIsolation(){
		return cacheKey;
	}
protected PreparedQuery(int key,BaseConnection conn,CacheSlot buffer,String szSQL) throws SQLException{
		this.parsed=buffer;
		this.sqlText=szSQL;
		this.statements=new ExpressionBase[buffer.buffer.size()];
		buffer.buffer.toArray(statements);
		this.handles=new ResourceHolder[statements.length];		
		if (conn.isReadOnly()) {
			// only SELECT statements are allowed on a read-only connection
			for(int i=0;i<statements.length;i++)
				if(statements[i].opCode!=70)
				throw SQLState.SQLException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",147456);
		}		
		// The key is stored after the read-only check, so a rejected query never records one;
		// releaseHandles later uses this key.
		cacheKey=key;
	}
	
	protected void finalize(){
		releaseHandles();
	}
	
	protected void releaseHandles(){
		if(statements != null) {
			// The handle loop runs under the lock on statements. statements is set to null only
			// after that lock is left, so a second call finds it null and does nothing.
			synchronized(statements) {
	    		if(handles != null) {
	        		for(int i = 0; i < handles.length; ++i) {
	            		if(handles[i] != null) {
		            	handles[i].releaseWith(cacheKey);
		            	handles[i]=null;
					}
	       			}
	        		handles = null;
	    		}
			}
			statements=null;
		}
	}
}
