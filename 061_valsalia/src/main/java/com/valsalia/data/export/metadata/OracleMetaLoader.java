/*
 * Loads an Oracle schema in one pass: loadOwners runs a single dictionary query over all users'
 * table and view columns and feeds each row to a ColumnRowHandler created with this loader and the
 * type registry. loadTables and loadColumns do nothing, so listTables and listColumns return only
 * what the caches already hold, which means listSchemas must run before either. Table names match
 * case-sensitively.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model2.TypeRegistry;
import com.valsalia.data.export.model.JdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;

class OracleMetaLoader extends AbstractMetaLoader {

  // selects the query that outer-joins users with their columns
  private boolean outerJoin;

  /**
   * Both queries return fifteen columns per row, ordered by owner, object type, table and
   * column_id. They skip the SYS, SYSTEM, MDSYS and PUBLIC owners, objects other than tables and
   * views, and table names containing $. The (+) outer join here also keeps users that own no such
   * table, with nulls in the table and column fields.
   */
  private static String outerJoinQuery = " select u.username,a.table_name,a.column_name,a.datatype,  "
      + " alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,  "
      + " a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used , object_type "
      + " from all_users u,( "
      + " select a.owner,b.object_type,a.table_name,a.column_name,"
      + "    decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"
      + "   decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default, "
      + "   a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used "
      + "   from ALL_TAB_COLUMNS a,all_objects b "
      + "   where "
      + "   (b.object_type='TABLE' OR b.OBJECT_TYPE='VIEW') and "
      + "   (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS' "
      + " and b.owner!='PUBLIC') and "
      + "   a.owner=b.owner and a.table_name=b.object_name " + " and "
      + "    a.table_name not like '%$%' " + " ) a where u.username=a.owner(+) "
      + "   and u.username not in ('SYS','SYSTEM','MDSYS','PUBLIC') " + "  order by a.owner,object_type, a.table_name,column_id ";
  /**
   * Same as the outer-join query but with an inner join, so only users owning a matching table
   * appear. DATATYPE joins type, precision and scale: FLOAT with precision 126 gives FLOAT126,
   * mapped to DOUBLE PRECISION, and NUMBER with scale 0 and no precision gives NUMBER0, mapped to
   * INTEGER; other types get CHAR appended when char_used is C. alength is 20 for ROWID, else
   * data_length or char_length.
   */
  static private String plainQuery = " select u.username,a.table_name,a.column_name,a.datatype,  "
      + " alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,  "
      + " a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used , object_type "
      + " from all_users u,( "
      + " select a.owner,b.object_type,a.table_name,a.column_name,"
      + "    decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"
      + "   decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default, "
      + "   a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used "
      + "   from ALL_TAB_COLUMNS a,all_objects b "
      + "   where "
      + "   (b.object_type='TABLE' OR b.OBJECT_TYPE='VIEW') and "
      + "   (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS' "
      + " and b.owner!='PUBLIC') and "
      + "   a.owner=b.owner and a.table_name=b.object_name " + " and "
      + "    a.table_name not like '%$%' " + " ) a where u.username=a.owner "
      + "   and u.username not in ('SYS','SYSTEM','MDSYS','PUBLIC') " + "  order by a.owner,object_type, a.table_name,column_id ";

  public OracleMetaLoader(Connection connection, TypeRegistry typeMap, boolean useOuterQuery) {
    super(connection, typeMap);
    outerJoin = useOuterQuery;
  }

  protected void loadOwners() throws SQLException {
    String q = outerJoin ? outerJoinQuery : plainQuery;
    JdbcUtil.forEachRow(connection, q, new ColumnRowHandler(null, this, typeMap));
  }

  protected boolean namesMatch(String n1, String n2) {
    return n1.equals(n2);
  }

  protected void loadTables(QualifiedName owner) {
  }

  protected void loadColumns(Table table, TypeRegistry typeMap) {
  }
}
