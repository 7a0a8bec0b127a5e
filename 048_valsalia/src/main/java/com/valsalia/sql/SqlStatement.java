/*
 * Holds one SQL text parsed into statement nodes, plus a parallel array of cached pooled
 * resources. The constructor parses the text with a buffer borrowed from the connection and copies
 * the nodes into columns. It sizes cache to match, and on a read-only connection it rejects any
 * node whose kind is not 57 or 76. release frees each cached entry in the slot given as poolIndex
 * and drops both arrays; finalize calls it.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SqlStatement {
  private String sqlText;

  protected ParseResult parsedQuery;

  protected AbstractColumns[] columns;

  protected PooledResource[] cache;

  private int cacheSlot = 0;

  protected transient boolean closed = false;

  protected String getSqlText() {
    return sqlText;
  }

  protected String getText(int readMode) {
    // Both branches return sqlText, so readMode does not change the result.
    if (columns != null && readMode < columns.length) {
      return sqlText;
    }
    else {
      return sqlText;
    }
  }

  void init() throws SQLException {

  }

  protected SqlStatement(AbstractConnection pc, int poolIndex, String sql,
                        String password) throws SQLException {
    sqlText = sql;
    parsedQuery = parse(pc, sql, password);
    columns = new AbstractColumns[parsedQuery.queries.size()];
    parsedQuery.queries.toArray(columns);
    cache = new PooledResource[columns.length];

    // A read-only connection accepts only statements of kind 57 or 76
    for(int i = 0; i < columns.length; i++){
      if(pc.isReadOnly() && (columns[i].kind != 57 && columns[i].kind != 76)){
          throw SQLState.SQLException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.", 147456);
      }
    }
    // Set only after the read-only check passes; if that check throws, the slot is never recorded.
    cacheSlot = poolIndex;
  }

  protected void finalize() {
    release();
  }

  /**
   * Releases the cached entries held for this statement.
   */
  protected void release() {
    if (columns != null) {
      // Locks on the columns array; columns is set to null afterwards, so a second release skips
      // everything.
      synchronized (columns) {
        if (cache != null) {
          for (int i = 0; i < cache.length; i++) {
            if (cache[i] != null) {
              cache[i].releaseSlot(cacheSlot);
              cache[i] = null;
            }
          }
          cache = null;
        }
      }
      columns = null;
    }
  }

  // Parse the SQL text
  private static ParseResult parse(AbstractConnection pc, String sql,
                           String password) throws SQLException {
    // The borrowed buffer goes back in the finally block, even when parsing fails.
    ExpressionEvaluator pe = pc.acquireBuffer();
    try {
      pe.loadSql(sql.toCharArray(), password);
      Object node = pe.parse().value;
      // If the parse value is not a ParseResult, the cast fails and is reported as a parse error
      // by the Exception branch.
      return (ParseResult) node;
    }
    catch (SQLException se) {
      // SQLExceptions pass through unchanged; other Exceptions, and Errors after their stack trace
      // is printed, become SQLException code 270337.
      throw se;
    }
    catch (Exception e) {
      throw SQLState.SQLException("Can't parse " + sql + "!", 270337);
    }
    catch (Error ue) {
      ue.printStackTrace();
      throw SQLState.SQLException("Can't parse " + sql + "!", 270337);
    }
    finally {
      pc.releaseBuffer(pe);
    }
  }
}
