/*
 * Holds a parsed SQL text split into commands and compiles one plan per command on first use,
 * keyed by the command's position. The constructor copies the commands from the cache slot and, on
 * a read-only connection, rejects any command whose type is not 74. getCursor picks a query
 * context by command type and dispatches to an IndexMaintainer builder. Named parameters are
 * numbered from the slot's counter and looked up across callable holders. close releases plans,
 * batch, holders and names once, guarded by nodes being non-null.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BatchState;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.CacheKey;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectMap;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.OpenOptions;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Parsed statement state holding its commands and their compiled plans.
 */
class ParsedStatement
    implements CacheKey {
  protected CacheSlot parsedStatement;
  protected String getSql() {
    return sql;
  }

  protected String getNameAt(int idx) {
    // Falls back to the whole SQL text once closed, or when the index is past the last command.
    return nodes != null && idx < nodes.length ? nodes[idx].sqlText : sql;
  }

  protected BaseSqlCommand[] nodes;

  protected RemoteConnection connection;
  protected OpenOptions context;
  /** The parameter rows the prepared statements of this SQL text set (ResourceSet is in no file); batching once they have them. */
  protected BatchState batch;
  protected RowCache variables;
  private String sql;
  /**
   * Parameter values by name.
   */
  private ObjectMap parameterNames;
  protected transient boolean scrollable = false;

  protected PlanBase[] cursors;

  protected boolean batching;
  /** The parsed values a callable statement looks at for its procedure calls (ParamInfo). */
  protected Object[] expressions;

  /**
   * Returns the plan of the command at the given index, creating it on first use.
   * @param index int
   * @param stmt StatementImpl
   * @return PlanBase
   * @throws SQLException
   */
  protected final synchronized PlanBase getCursor(int index,
                                                   StatementImpl stmt) throws SQLException {
    // Synchronized so that callers sharing this object build a given plan at most once.
    if (this.cursors[index] == null) {

      QueryContext2 query;
      // Types 12, 74 and 75 go to compileSelect, which takes a QueryBase, so they get that
      // subclass; other types use the plain context.
      switch (this.nodes[index].commandType) {
        case 12:
        case 74:
        case 75:
          query = new QueryBase(this);
          break;
        default :
          query = new QueryContext2(this);
      }

      try {

        switch (this.nodes[index].commandType) {
          case 12:
            this.cursors[index] = IndexMaintainer.compileSelect(0,
                null,
                ((SubqueryCommand) this.nodes[index]).select,
                (QueryBase) query,
                stmt.getFetchSize(),
                stmt.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,
                this.context);
            break;
          case 73:
            this.cursors[index] = IndexMaintainer.buildInsertPlan(this.scrollable,
                (InsertStatement) this.nodes[index],
                query,
                stmt.getFetchSize(),
                this.context);
            break;
          case 74:
          case 75:
            this.cursors[index] = IndexMaintainer.compileSelect(0,
                null,
                (SelectCommand) this.nodes[index],
                (QueryBase) query,
                stmt.getFetchSize(),
                stmt.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,
                this.context);
            break;
          case 76:
            this.cursors[index] = IndexMaintainer.buildUpdateBatch((TableUpdateWriter)
                this.nodes[index],
                query,
                stmt.getFetchSize(),
                this.context);
            break;
          case 77:
            this.cursors[index] = IndexMaintainer.buildCursorPlan(
                (DeleteStatement)
                this.nodes[index],
                query,
                stmt.getFetchSize(),
                this.context);
            break;
          default:
            // Unknown types get no plan: the context is released and the slot stays null, so each
            // later call for that index builds and releases a context again.
            query.release( -1);
            break;
        }
      }
      catch (SQLException ex) {
        // The context is released before rethrowing, and the slot stays null for a later attempt.
        query.release( -1);
        throw ex;
      }
    }

    return this.cursors[index];
  }

  protected ParsedStatement(RemoteConnection connection, CacheSlot ast
          , String sql) throws
      SQLException {

    this.connection = connection;
    this.context = connection.getOptions();

      this.parsedStatement = ast;
      this.sql = sql;
      // Commands keep the order of the slot's values, which is the order plan indexes use.
      this.nodes = new BaseSqlCommand[ast.values.size()];
      ast.values.toArray(this.nodes);

    this.cursors = new PlanBase[this.nodes.length];

    if (connection.isReadOnly()) {
      // Checked at construction, before any plan is built.
      for (int i = 0; i < this.nodes.length; ++i) {
        if (this.nodes[i].commandType != 74) {
          throw ErrorFactory.create(
              "Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
              147456);
        }
      }
    }
  }

  protected void finalize() {
    this.close( -1);
  }

  protected void close(int ret) {
    // nodes doubles as the open flag: setting it to null first makes later close calls, such as
    // the one from finalize, do nothing.
    if (this.nodes != null) {
      this.nodes = null;

      if (this.cursors != null) {
        for (int i = 0; i < this.cursors.length; ++i) {
          if (this.cursors[i] != null) {
            this.cursors[i].close(ret);
            this.cursors[i] = null;
          }
        }
        this.cursors = null;
      }

      if (batch != null) {
        this.batch.release();
        this.batch = null;
      }
      if (this.variables != null) {
        // The holders are collected before the map is cleared, and closed afterwards.
        Object[] holders = this.variables.values();
        this.variables.clear();
        this.variables = null;
        for (int i = 0; i < holders.length; ++i) {
          ( (CallableStatementHolder) holders[i]).close();
        }
      }
      if (this.parameterNames != null) {
        this.parameterNames.clear();
        this.parameterNames = null;
      }
      this.connection = null;
    }
  }

  /**
   * Returns the JDBC parameter index of a named parameter, also searching
   * the statements of the callable holders.
   * @param name String
   * @return int
   * @throws SQLException
   */
  protected int getParameterIndex(String name) throws SQLException {
    ParamInfo para;

    if (this.parameterNames != null) {
      ParameterValue co = (ParameterValue) this.parameterNames.get(name);
      if (co != null) {
        // Own names map to a zero-based index, so one is added because JDBC numbers parameters
        // from 1.
        return co.getIndex() + 1;
      }
    }

    Object[] handles = this.variables == null ? new Object[0] : this.variables.keys();
    for (int i = 0; i < handles.length; ++i) {
      para = (ParamInfo)handles[i];
      // A holder's parameters are numbered after its key's first argument index: with that index
      // at 3 and the holder's index at 1, the result is 5.
      int index = para.arguments[0].getIndex();
      CallableStatementHolder holder = (CallableStatementHolder)
          this.variables.get(handles[i]);
      if (holder.statement.statementHolder.parameterNames != null) {
        ParameterValue holding = (ParameterValue) holder.statement.statementHolder.parameterNames.
            get(name);
        if (holding != null) {
          return index + holding.getIndex() + 1;
        }
      }
    }

    // Reached when no map knows the name, including when both maps are null.
    throw ErrorFactory.create(
        "An invalid parameter name " + name,
        139299);
    }

    /**
     * Returns the parameter of the given name, creating it when missing.
     *
     * @param name String
     * @return ParameterValue
     */
    protected ParameterValue getOrCreateParameter(String name) {
      if (this.parameterNames == null) {
        this.parameterNames = new ObjectMap(100, true);
      }
      ParameterValue co = (ParameterValue) this.parameterNames.get(name);
      if (co == null) {
        // The index comes from the cache slot's counter, which this call then increments. A
        // repeated name returns the existing parameter unchanged.
        co = new ParameterValue(this.parsedStatement.count++);
        co.setName(name);
        this.parameterNames.put(name, co);
      }
      return co;
    }

    protected synchronized int getVersion() {
      return this.version;
    }

    protected synchronized void incrementVersion() {
      ++this.version;
    }

  public synchronized boolean canRelease(int v) {
    // True once the version has moved past the value the caller read.
    return this.version != v;
  }

  private int version;

  public synchronized void release(int v) {
    // Closes only while the version still equals v, that is, when no incrementVersion call has
    // happened since v was read.
    if (!canRelease(v))
      close( -1);
  }

}
