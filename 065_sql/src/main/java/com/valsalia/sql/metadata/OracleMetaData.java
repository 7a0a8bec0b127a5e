/*
 * Loads Oracle metadata with one dictionary query that returns each user outside SYS, SYSTEM and
 * MDSYS together with the columns of that user's tables, building schema, table and column entries
 * in a single pass. Since hasSchemas and hasColumnMetadata both answer true, getTablesIn and
 * getColumns load nothing later. createSchema creates a database user with a generated password
 * and appends a schema entry for it.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.util.RowCallback;
import com.valsalia.sql.util.SqlExecutor;
import com.valsalia.sql.types.TypeRegistry;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleMetaData extends AbstractMetaData {

    public OracleMetaData(String dbName, Connection conn) {
        super(dbName, conn);

    }

    private static String TABLES_QUERY =
            "select b.owner,b.table_name \n"
            + "from all_tables b\n"
            + "where (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') \n"
            + "and  b.table_name not like '%$%'\n"
            + "order by b.owner,b.table_name ";

    private static String COLUMNS_QUERY =
            "select a.owner,a.table_name,a.column_name,decode(a.data_type||DATA_PRECISION||data_scale,'NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"
            + "decode(char_used,null,a.data_length,char_length),a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,\n"
            + "a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used\n"
            + "from ALL_TAB_COLUMNS a where a.owner=? and a.table_name=?\n"
            + "order by a.owner,a.table_name,column_id";

    /**
     * all_users is outer-joined to the column rows, so a user without tables still yields one row
     * with null table fields, and tables with '$' in the name are left out. The type is chosen
     * from type, precision and scale concatenated, where Oracle treats null as empty: NUMBER with
     * no precision and scale 0 gives NUMBER0, reported as INTEGER; FLOAT with precision 126
     * becomes DOUBLE PRECISION. Types with char_used 'C' get CHAR appended, and ROWID reports a
     * length of 20.
     */
    private static String COLUMNS_ALL_QUERY =
            " select u.username,a.table_name,a.column_name,a.datatype,  alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,  a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used  from all_users u," +
            "( select a.owner,a.table_name,a.column_name,   decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE," +
            "  decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,   a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used   from ALL_TAB_COLUMNS a,all_tables b   where    (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') and a.owner=b.owner and a.table_name=b.table_name   and  b.table_name not like '%$%' ) a where u.username=a.owner(+)  and u.username!='SYS' and u.username!='SYSTEM' and u.username!='MDSYS'   order by a.owner,a.table_name,column_id";

    protected boolean hasSchemas() {
        return true;
    }

    protected boolean hasColumnMetadata() {
        return true;
    }

    protected void loadSchemas(boolean flag, boolean flag1) {

        try {
            final TypeRegistry registry = TypeRegistry.forProduct(dbName, metaData);
            // Rows arrive ordered by owner, table and column id, and the callback relies on that:
            // it opens a new schema or table only when the owner or table name differs from the
            // previous row's, so an out-of-order row would open a second entry for the same name.
            SqlExecutor.execute(connection, COLUMNS_ALL_QUERY, new RowCallback() {

                private String lastOwner = null;

                private String lastTable = null;

                private SchemaInfo currentSchema = null;

                private TableInfo currentTable = null;

                private int count = 0;

                @Override
                public void onRow(ResultSet colSet) throws SQLException {

                    String owner = colSet.getString(1);

                    String tableName = colSet.getString(2);

                    // lastOwner starts as null, so the first row always opens a schema; a new
                    // owner also clears lastTable, so a table of the same name under the next
                    // owner starts a new entry.
                    if (!owner.equals(lastOwner))
                    {

                        currentSchema = new SchemaInfo(null, owner, OracleMetaData.this);

                        tables.add(currentSchema);

                        lastOwner = owner;

                        lastTable = null;

                    }

                    // users without tables come with a null table name
                    if (tableName == null)
                    {

                        return;

                    }

                    if (!tableName.equals(lastTable))
                    {

                        currentTable = new TableInfo(currentSchema, tableName);

                        lastTable = tableName;

                    }

                    String columnName = colSet.getString(3);

                    ColumnInfo columnInfo = new ColumnInfo(columnName);

                    String typeName = colSet.getString(4);

                    columnInfo.setType(registry.getType(typeName));

                    int alength = colSet.getInt(5);

                    int precision = colSet.getInt(6);

                    columnInfo.setScale(colSet.getInt(7));

                    // getInt gives 0 for a null data_precision, so types without precision take
                    // alength as their size: a VARCHAR2 of 40 characters gets 40, while a
                    // NUMBER(10,2) gets 10.
                    columnInfo.setSize(precision == 0 ? alength : precision);

                    // ALL_TAB_COLUMNS marks nullable columns with 'Y'; any other value, null
                    // included, means not nullable.
                    columnInfo.setNullable("Y".equals(colSet.getString(8)));

                    columnInfo.setPosition(colSet.getInt(9));

                    columnInfo.setDefaultValue(colSet.getString(10));

                    currentTable.addColumn(columnInfo);

                }

            });

        }
        catch (Throwable t) {
            // rethrow never returns normally; the outer throw only satisfies the compiler, and the
            // caught Throwable leaves unchanged, a checked SQLException included.
            throw rethrow(t);
        }
    }

    public SchemaInfo createSchema(java.sql.Connection conn, String userName, String tableSpace) {
        // The name is upper-cased, and any double quote inside it is doubled before quoting. The
        // password is random, so that no one logs in as the new user by guessing it.
        userName = userName.toUpperCase();
        String quotedName = userName.replace("\"", "\"\"");
        // 130 random bits written in base 32 give a password of at most 26 characters drawn from
        // 0-9 and a-v.
        String password = new BigInteger(130, new SecureRandom()).toString(32);
        // The tablespace name is upper-cased and quoted the same way as the user name.
        String quotedSpace = "\"" + tableSpace.toUpperCase().replace("\"", "\"\"") + "\"";
        String sql = "CREATE USER \"" + quotedName + "\" IDENTIFIED BY \"" + password + "\" default tablespace " + quotedSpace + " QUOTA UNLIMITED ON " + quotedSpace;
        int status = SqlExecutor.execute(conn, sql);
        // A negative status from SqlExecutor.execute makes the method return null without adding a
        // schema entry.
        if (status >= 0) {
            sql = " alter " + userName + " quoto unlimited on " + tableSpace;
            sql = "CREATE USER \"" + quotedName + "\" IDENTIFIED BY \"" + password + "\" default tablespace " + quotedSpace + " QUOTA UNLIMITED ON " + quotedSpace;
            status = SqlExecutor.execute(conn, sql);

            SchemaInfo schema = new SchemaInfo(null, userName, this);
            // The entry is added through getTables, which first reloads if the list is not loaded.
            getTables().add(schema);
            return schema;
        }
        return null;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the unchecked cast is erased, so
        // the original Throwable is thrown as it is without a runtime check.
        throw (T) thrown;
    }

}
