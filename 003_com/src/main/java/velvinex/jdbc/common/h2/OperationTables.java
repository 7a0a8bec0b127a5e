package velvinex.jdbc.common.h2;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import velvinex.utils.e;

public class OperationTables
{
  public final static char[] IDENTIFIER_QUOTES = new char[] { '\"', '!', '`'};

  CommonConnection2 connection = null;
     /** The tables. */
  private Hashtable tables = new Hashtable();

  public OperationTables(CommonConnection2 connection) {
    this.connection = connection;
  }

  protected OperationTable createTable(String tableName) throws SQLException  {
      return new OperationTable(this, tableName);
  }

    /**
     * Creates a table, registers it under its cache name and initializes it.
     *
     * @param tableName the name of the table
     *
     * @return Table object
     * @throws SQLException if the table cannot be created or initialized
     */
    OperationTable addTable(String tableName) throws SQLException
    {

      OperationTable table = createTable(tableName);
        // The table is registered before if_() runs, so the entry is already in the map during
        // initialization.
        tables.put(OperationTables.getCacheTableName(tableName), table);
        table.if_();
        return table;
    }


    public static String getCacheTableName(String tableName) {
      String cacheName = e.if__5(tableName,IDENTIFIER_QUOTES);
      // The key is upper-cased unless e.new_ holds for the raw name, so case-differing names share
      // one entry only when they are upper-cased.
      return (e.new_(tableName)) ? cacheName : cacheName.toUpperCase();
    }


   public String getFileTableName(String tableName) {
      String sourceName = e.if__5(tableName,IDENTIFIER_QUOTES);
      // The connection's extension is added only when the name has no dot, so a name like
      // "data.txt" is kept as is.
      if (sourceName.indexOf(".")<0) sourceName+=connection.getFileExtension();
      return sourceName;
   }

    /**
     * Returns the table with the given name.
     *
     * @param tableName     The table name
     *
     * @return The Table for this table name.
     */
    public OperationTable get(String tableName)
    {
        return (OperationTable)tables.get(getCacheTableName(tableName)) ;
    }

    void removeTable(String tableName) throws SQLException {
        get(tableName).for__2();
        tables.remove(getCacheTableName(tableName));
    }

    boolean containsTable(String tableName) {
        return tables.containsKey(getCacheTableName(tableName) );
    }


     void apply(velvinex.jdbc.common.h2.sql.c statement) {
         if (statement==null) return;
         get(statement.if_()).a(statement);
     }

    void apply(velvinex.jdbc.common.h2.sql.c statement, int index) {
        if (statement==null) return;
        get(statement.if_()).a(statement, index);
    }

    void flushAll() throws SQLException  {
      // Hashtable gives no fixed order, so tables are flushed in no guaranteed sequence.
      Enumeration en = tables.elements();
      while(en.hasMoreElements()) {
        ((OperationTable)en.nextElement()).do_();
      }
    }

    void resetAll() {
      Enumeration en = tables.elements();
      while(en.hasMoreElements()) {
        ((OperationTable)en.nextElement()).int__2();
      }
    }

 /**
  * After close, tables is null, so any later lookup, apply or flush throws NullPointerException.
  */
 void close(){
   if(tables!=null) tables.clear();
   tables = null;
   connection = null;
 }
}
