/*
 * Answers a query by parsing the SQL text supplied through an SQL_COMMAND condition and returning
 * one seven-column row for each entry the parsed commands report. fillRows must run first to
 * capture the expression holding that text; getResultSet then resolves it, parses it through the
 * connection and caches the list result set until the text changes. No update is applied, and
 * closing releases the cached result set.
 */
package com.valsalia.sql;

import com.dorlafen.global.Node;
import java.sql.ResultSet;
import java.sql.SQLException;

class InformationParser
    extends ResultSetDataSet {
  private BaseConnection connection;
  private com.valsalia.country.Expression sqlCommand;
  private com.dorlafen.sql.Column[] columns3;
  private com.dorlafen.sql.ListResultSet resultSet;
  /**
   * Text the cached resultSet was built from; null until the first build.
   */
  private String lastSql = null;

  protected InformationParser(BaseConnection connection, String sql, com.dorlafen.concurrent.ConnectOptions cfg) throws
      SQLException {
    super(sql, cfg);

    this.connection = connection;

    // The columns are kept locally for getResultSet and also registered with the parent, both
    // built from cfg.encoding.
    this.columns3 = createColumns(cfg.encoding);
    super.setColumns(columns3,
                     false,
                     cfg.encoding);

  }

  protected int doUpdate(int row, String sql, Object[] where) throws SQLException {
    return 0;
  }

  // Takes the SQL_COMMAND = ? condition out of the WHERE clause.
  protected void fillRows(int mask, com.dorlafen.global.ExprList columns,
                          com.dorlafen.global.ExprList rows, int limit) throws SQLException {
    for (int i = 0; i < columns.size(); i++) {
      com.valsalia.country.SqlExpr bin = (com.valsalia.country.SqlExpr) columns.get(i);
      // Only comparisons with operator code 1036 are examined; the SQL_COMMAND column may sit on
      // either side, and the other side must be an Expression, which is kept as the SQL source.
      if (bin.op == 1036) {
        if ( (bin.left instanceof com.valsalia.country.ValueRef) &&
            ( (com.valsalia.country.ValueRef) bin.left).getIdentifier().matches("SQL_COMMAND", true) &&
            (bin.right instanceof com.valsalia.country.Expression)) {
          // Removed from both lists at the same index, so columns and rows stay aligned; the loop
          // ends at the first match.
          columns.remove(i);
          rows.remove(i);
          this.sqlCommand = (com.valsalia.country.Expression) bin.right;
          break;
        }
        if ( (bin.right instanceof com.valsalia.country.ValueRef) &&
            ( (com.valsalia.country.ValueRef) bin.right).getIdentifier().matches("SQL_COMMAND", true) &&
            (bin.left instanceof com.valsalia.country.Expression)) {
          columns.remove(i);
          rows.remove(i);
          this.sqlCommand = (com.valsalia.country.Expression) bin.left;
          break;
        }
      }
    }
    // sqlCommand is never reset here, so a later call without the condition still passes with the
    // expression from the earlier one.
    if (this.sqlCommand == null) {
      throw com.dorlafen.global.ErrorFactory.create("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",
                           270337);
    }
  }

  protected ResultSet getResultSet() throws SQLException {
    // Resolved on every call, so a new parameter value is seen; running with one SQL text then
    // another drops the cache and reparses, while the same text reuses the cached result set.
    String sql = (String) sqlCommand.resolve(96, null);
    if (lastSql != null && ! (lastSql.equals(sql))) {
      lastSql = null;
      resultSet = null;
    }
    if (resultSet == null) {
      ParseTree n = connection.parseStatement(sql);
      this.lastSql = sql;
      com.dorlafen.global.ExprList rows = new com.dorlafen.global.ExprList();

      addRows(rows, n);

      // Rows use the connection's current encoding, while the columns were built from the cfg
      // encoding at construction.
      this.resultSet = new com.dorlafen.sql.ListResultSet(this.columns3, rows,
          connection.getLinkState().encoding);
    }
    return resultSet;
  }

  /**
   * Builds the same seven-column result for a single command, with no connection and no cache.
   */
  protected static ResultSet buildResultSet(SqlCommand command, String sql) throws
      SQLException {

    com.dorlafen.global.ExprList rows = new com.dorlafen.global.ExprList();
    addRowsFrom(rows, command);
    return new com.dorlafen.sql.ListResultSet(createColumns(sql), rows, sql);
  }

  /**
   * Index order matches the slots addRowsFrom fills; SQL_COMMAND and REMARKS take 128 in the
   * argument where the other columns take 16 or 24.
   */
  protected static com.dorlafen.sql.Column[] createColumns(String sql) {
    return new com.dorlafen.sql.Column[] {
        new com.dorlafen.sql.Column(null, 0,
                                     "SQL_TYPE", 12, 1, 24, 0, 0, sql),
        new com.dorlafen.sql.Column(null, 1,
                                     "OBJECT_TYPE", 12, 1, 16, 0, 0, sql),
        new com.dorlafen.sql.Column(null, 2,
                                     "OBJECT_NAME", 12, 1, 16, 0, 0, sql
        ),

        new com.dorlafen.sql.Column(null, 3,
                                     "SQL_COMMAND", 12, 1, 128, 0, 0,
                                     sql),
        new com.dorlafen.sql.Column(null, 4,
                                     "OBJECT_ALIAS", 12, 1, 16, 0, 0, sql),
        new com.dorlafen.sql.Column(null, 5,
                                     "TABLE_SCHEMA", 12, 1, 16, 0, 0, sql),
        new com.dorlafen.sql.Column(null, 6,
                                     "REMARKS", 12, 1, 128, 0, 0, sql)
    };
  }

  /**
   * Adds the rows of every command in the parse tree.
   */
  protected static void addRows(com.dorlafen.global.ExprList rows3, ParseTree n) {
    for (int j = 0; j < n.children.size(); j++) {
      // Each child is cast to SqlCommand, so any other child type throws ClassCastException.
      SqlCommand c = (SqlCommand) n.children.get(j);
      addRowsFrom(rows3, c);
    }
  }

  // Converts the entries of a command into seven-column information rows.
  protected static void addRowsFrom(com.dorlafen.global.ExprList rows3, SqlCommand c) {
    com.dorlafen.global.ExprList rows = new com.dorlafen.global.ExprList();
    // Each entry needs at least four slots: 0, 1 and 3 are copied as they are, slot 2 is unpacked
    // below, and an optional fifth slot becomes REMARKS.
    c.appendSql(rows);
    for (int i = 0; i < rows.size(); i++) {
      Object[] o = (Object[]) rows.get(i);
      Object[] r = new Object[7];
      r[0] = o[0];
      r[1] = o[1];
      r[3] = o[3];
      // Slot 2 is unpacked by its runtime type: an Expression gives name, alias and schema, a
      // ValueRef name and alias, an IndexDefinition its text plus its expression as REMARKS, and
      // other types only the name column.
      if (o[2] instanceof com.dorlafen.global.Expression) {
        com.dorlafen.global.Expression table = (com.dorlafen.global.Expression) o[2];
        r[2] = table.getName();
        r[4] = table.getAlias();
        r[5] = table.getSchema();
      }
      else {
        if (o[2] instanceof com.dorlafen.sql.FieldValue) {
          r[2] = ( (com.dorlafen.sql.FieldValue) o[2]).getValue();
        }
        else {

          if (o[2] instanceof IndexDefinition) {
            IndexDefinition index = (IndexDefinition) o[2];
            r[2] = index.getText((String) null);
            r[6] = index.expression;
          }
          else {
            if (o[2] instanceof com.dorlafen.sql.Column) {
              r[2] = ( (com.dorlafen.sql.Column) o[2]).getColumnName();
            }
            else {
              if (o[2] instanceof com.valsalia.country.ValueRef) {
                com.valsalia.country.ValueRef c2 = (com.valsalia.country.ValueRef) o[2];
                r[2] = c2.getName();
                r[4] = c2.getAlias();
              }
              else {
                if (o[2] instanceof Node) {
                  String value;
                  // Values 1, 2, 4 and 8 match the JDBC Connection TRANSACTION_ constants; any
                  // other value, 0 included, is shown as NONE.
                  switch (((Node) o[2]).value) {
                    case 1:
                      value = "READ_UNCOMMITTED";
                      break;
                    case 2:
                      value = "READ_COMMITTED";
                      break;
                    case 4:
                      value = "REPEATABLE_READ";
                      break;
                    case 8:
                      value = "SERIALIZABLE";
                      break;
                    default:
                      value = "NONE";
                      break;
                  }
                  r[2] = value;
                }
                else if (o[2] instanceof com.dorlafen.core.Descriptor) {
                  r[2] = o[2].toString();
                }
                else {
                  r[2] = o[2];
                }
              }
            }
          }
        }
      }
      // A five-slot entry overwrites REMARKS, even one already set from an IndexDefinition.
      if (o.length == 5) {
        r[6] = o[4];
      }
      rows3.add(r);
    }
  }

  protected void closeWithState(int state) throws SQLException {
    super.closeWithState(state);
    if (resultSet != null) {
      // A failing close is ignored and the finally drops the cache either way; the connection is
      // let go only when a result set had been cached.
      try {
        resultSet.close();
      }
      catch (SQLException ex1) {

      }
      finally {
        this.resultSet = null;
      }
      this.connection = null;
    }
  }

}
