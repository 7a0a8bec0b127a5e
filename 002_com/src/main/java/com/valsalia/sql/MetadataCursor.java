/*
 * Serves the TABLES, COLUMNS and SCHEMATA pseudo-tables from the JDBC DatabaseMetaData of a
 * RemoteConnection. create maps the table name to a type code and the constructor sets up the
 * matching metadata columns. accept takes equality conditions on catalog, schema, table, column or
 * table type and keeps them as query filters; openResultSet then runs getSchemas, getTables or
 * getColumns with those filters once and reuses the result until closeCursor drops it. Conditions
 * must therefore be accepted before the first openResultSet call to narrow the query.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cursor over JDBC metadata for TABLES, COLUMNS and SCHEMATA references.
 */
public class MetadataCursor
    extends CachedRowSet {

  private RemoteConnection connection;
  private int type;
  private ResultSet resultSet;
  private String catalog;
  private String schema;
  private String tableName;
  private String columnName;
  private String[] tableTypes;

  protected static MetadataCursor create(RemoteConnection conn,
                                         ColumnDef colDef) throws
      SQLException {
    // Names match ignoring case, e.g. columns maps to 31; any other name gives null instead of a
    // cursor.
    int type = -1;
    if ("TABLES".equalsIgnoreCase(colDef.getTableName())) {
      type = 21;
    }
    else if ("COLUMNS".equalsIgnoreCase(colDef.getTableName())) {
      type = 31;
    }
    else if ("SCHEMATA".equalsIgnoreCase(colDef.getTableName())) {
      type = 1;
    }
    return type > 0 ? new MetadataCursor(type, conn, colDef) : null;
  }

  public MetadataCursor(int type,
                        RemoteConnection con,
                        ColumnDef colDef) throws SQLException {
    // The metadata columns come from the type code and the connection's metadata options; colDef
    // supplies only the table name and alias.
    super(colDef.getTableName(), con.getOptions());
    this.type = type;
    connection = con;
    setAlias(colDef.getAlias());
    super.initColumns(ColumnInfo.createMetaColumns(type,
        con.getOptions(),
        con.getMetaOptions()), true, con.getMetaOptions());
  }

  /**
   * Takes over an equality condition on a metadata column as a filter.
   *
   * @param op BinaryValue
   * @return boolean
   */
  protected boolean accept(BinaryValue op) {
    boolean b_accept = false;
    // Only operator code 37 with a named expression on one side and a String literal on the other
    // is taken, in either order.
    if (op.operator == 37) {
      NamedExpression proj = null;
      String projval = null;
      if (op.left instanceof NamedExpression && op.right instanceof String) {
        proj = (NamedExpression) op.left;
        projval = (String) op.right;
      }
      else if (op.right instanceof NamedExpression && op.left instanceof String) {
        proj = (NamedExpression) op.right;
        projval = (String) op.left;
      }
      String projName = null;
      if (proj != null) {
        // A column target's own name is compared rather than the expression's name.
        if (proj.getTarget() instanceof ColumnInfo) {
          projName = ( (ColumnInfo) proj.getTarget()).getName();
        }
        else {
          projName = proj.getName();
        }

      }

      // Only the first value per filter is kept; a second condition on the same column returns
      // false and is not absorbed. TABLE_CAT and TABLE_CATALOG both set the catalog.
      if ("TABLE_CAT".equalsIgnoreCase(projName) ||
          "TABLE_CATALOG".equalsIgnoreCase(projName)) {
        if (catalog == null) {
          b_accept = true;
          catalog = projval;
        }
      }
      else if ("TABLE_SCHEM".equalsIgnoreCase(projName)) {
        if (schema == null) {
          b_accept = true;
          schema = projval;
        }
      }
      else if ("TABLE_NAME".equalsIgnoreCase(projName)) {
        if (tableName == null) {
          b_accept = true;
          tableName = projval;
        }
      }
      else if ("COLUMN_NAME".equalsIgnoreCase(projName)) {
        if (columnName == null) {
          b_accept = true;
          columnName = projval;
        }
      }
      else if ("TABLE_TYPE".equalsIgnoreCase(projName)) {
        if (tableTypes == null) {
          b_accept = true;
          // A table type condition becomes a one-element array, e.g. TABLE_TYPE = 'VIEW' gives
          // {VIEW}.
          tableTypes = new String[] {
              projval};
        }
      }
    }
    return b_accept;
  }

  protected ResultSet openResultSet() throws SQLException {
    // Queries once; filters that are still null are passed as null to the metadata call.
    if (resultSet == null) {
      DatabaseMetaData all = connection.getMetaData();
      switch (type) {
        case 1:
          resultSet = all.getSchemas();
          break;
        case 21:
          resultSet = all.getTables(catalog, schema, tableName, tableTypes);
          break;
        case 31:
          resultSet = all.getColumns(catalog, schema, tableName, columnName);
          break;
      }
    }
    return resultSet;
  }

  protected void closeCursor(int mode) throws SQLException {
    super.closeCursor(mode);
    if (resultSet != null) {
      // Close failures are ignored and the field is cleared anyway, so the next openResultSet
      // queries again.
      try {
        resultSet.close();
      }
      catch (SQLException e) {
      }
      finally {
        resultSet = null;
      }
    }
  }

  protected int setParamValue(int index, String cmd,
                              Object[] params) throws SQLException {
    // With no catalog filter and no default catalog, no parameter is bound and 0 is returned
    // without calling the superclass.
    if (catalog == null && connection.getOptions().defaultCatalog == null) {
      return 0;
    }
    return super.setParamValue(index, cmd, params);
  }

}
