/*
 * Fills the AbstractMetaLoader caches from standard JDBC DatabaseMetaData calls. Loading owners
 * reads every catalog and schema and then eagerly loads the tables of each one, so later
 * listTables calls find those lists already cached. Columns are read per table on demand.
 * Subclasses supply only the name comparison.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.ObjectKind;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.TypeRegistry;
import com.valsalia.data.export.model.JdbcUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class JdbcMetaLoader extends AbstractMetaLoader {

  public JdbcMetaLoader(Connection connection, TypeRegistry typeMap) {
    super(connection, typeMap);
    // Fetched here because every load method below reads metaData directly.
    initMetaData();
  }

  protected void loadOwners() throws SQLException {
    checkOpen();

    ResultSet catalog = null;
    ResultSet schema = null;
    try {
      catalog = metaData.getCatalogs();
      schema = metaData.getSchemas();
      while (catalog.next()) {
        owners.add(ObjectKind.createQualifiedName(catalog.getString(1), null));
      }
      while (schema.next()) {
        // getSchemas gives the schema name in column 1 and, when the driver returns it, the
        // catalog in column 2; drivers returning one column yield owners with no catalog.
        boolean hasCatalog = schema.getMetaData().getColumnCount() >= 2;
        if (hasCatalog) {
          owners.add(ObjectKind.createQualifiedName(schema.getString(2), schema.getString(1)));
        }
        else {
          owners.add(ObjectKind.createQualifiedName(null, schema.getString(1)));
        }
      }
      for (int i = 0; i < owners.size(); i++) {
          QualifiedName o = (QualifiedName) owners.get(i);
          // Tables load here for every owner just found, including the catalog-only entries added
          // from getCatalogs.
          loadTables(o);
      }
    }
    finally {
      JdbcUtil.closeResultSet(catalog);
      JdbcUtil.closeResultSet(schema);
    }
  }

  protected void loadTables(QualifiedName owner) throws SQLException {
    ResultSet rs = null;
    try {
      rs = metaData.getTables(owner.getCatalog(), owner.getSchema(), "%", new String[] {"TABLE", "VIEW"});
      while (rs.next()) {
        // Column 3 holds the table name and column 4 the type. The type is upper-cased, and any type
        // other than TABLE is passed as false.
        addTable(ObjectKind.createTable(owner, rs.getString(3), rs.getString(4).toUpperCase().equals("TABLE")));
      }
    }
    finally {
      JdbcUtil.closeResultSet(rs);
    }
  }

  protected void loadColumns(Table table, TypeRegistry typeMap) {
    ResultSet rs = null;
    try {
        QualifiedName owner = table.getSchema();
        rs = metaData.getColumns(owner.getCatalog(), owner.getSchema(), table.getName(), "%");
        while (rs.next()) {
          String name = rs.getString(4);
          // Column 6 is the type name, resolved through the registry; 7 and 9 give size and
          // decimal digits, and 17 the ordinal position.
          DataType type = typeMap.getType(rs.getString(6));
          int size = rs.getInt(7);
          int scale = rs.getInt(9);
          // JDBC reports 1 for nullable columns; 0 and the unknown value 2 both become false.
          boolean nullable = rs.getInt(11) == 1;
          int index = rs.getInt(17);
          addColumn(table, ObjectKind.createColumn(name, type, nullable, size, scale, index));
        }
      }
      catch (SQLException e1) {
        e1.printStackTrace();
      }
      finally {
        JdbcUtil.closeResultSet(rs);
      }
  }
}
