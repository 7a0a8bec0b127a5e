/*
 * Rowset over an Access table cursor. Both constructors run initialize, which configures the
 * cursor with the URL info, sets the column mode, opens it (metadata only when asked), then sizes
 * the index array and allocates the row buffer from the cursor. The first constructor builds its
 * own session from the table info and binds the given cursor to the shared holder; the second
 * reads the cursor already in cursorHolder. A SQLException during setup closes the rowset before
 * it is rethrown. Row, index-value and identity lookups all go through the cursor's table.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.UrlInfo;
import com.valsalia.global.Convert;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.DriverUtil;
import com.valsalia.sql.Rowset;
import com.valsalia.sql.Session;
import com.valsalia.sql.SqlSession;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

public class AccessRowset extends Rowset {

    protected AccessRowset(Session session,Cursor cursor, TableInfo info, int columnMode, int ageMode, UrlInfo readFilter, int recordLen, boolean metaOnly)throws
        SQLException {
     super(AccessConnection.createSession(session,info.getCatalog(), info, columnMode, readFilter),info.getSql());
     try {
           // The cursor goes into the holder before initialize, and bind runs only after
           // initialization succeeds.
           cursorHolder.set(cursor);
           initialize(this,cursor, recordLen, columnMode, ageMode, readFilter,
                      metaOnly);
           cursor.bind(cursorHolder);
       } catch (SQLException ex) {
          DriverUtil.close(this,-1);
         throw ex;
       }
    }

    protected AccessRowset(SqlSession session, String sql,
                                   int columnMode, int ageMode,
                                   UrlInfo readFilter, int recordLen,
                                   boolean metaOnly) throws
            SQLException {
        super(session, sql);
        // g is still false whenever the catch is reached, so any failure in initialize closes the
        // rowset.
        boolean g = false;
        try {
          // getAccessTable reads cursorHolder, so a Cursor must already be held when this
          // constructor runs.
          initialize(this, getAccessTable(), recordLen, columnMode, ageMode,
                     readFilter, metaOnly);
          g = true;
      } catch (SQLException ex) {
            if (! g) {
                DriverUtil.close(this, -1);
            }
            throw ex;
        }
    }
    /**
     * Get the cursor of this rowset.
     * @return Cursor
     * @throws SQLException
     */
    protected Cursor getAccessTable() throws SQLException
    {
        return (Cursor)this.cursorHolder.get();
    }
    /**
     * Returns the cursor type.
     */
    @Override
    protected int getCursorType() throws SQLException
    {
        return 4;
    }

    @Override
    protected void fillRows(int idx,
                             ObjectList rows,
                             ObjectList indexValue, int row,
                             boolean primaryKeyAvaliable) throws
            SQLException {
        // idx, rows, indexValue and row are handed to the cursor unchanged; primaryKeyAvaliable is
        // not used.
        getAccessTable().readRows(idx,rows,indexValue,row);
    }

    private final static void initialize(AccessRowset rowset,Cursor cursor, int recordLen,
                                                  int columnMode, int ageMode,
                                                  UrlInfo urlInfo,
                                                  boolean metaOnly) throws
            SQLException {
        cursor.configure(urlInfo);
      cursor.setMode(columnMode);
      cursor.open(metaOnly, urlInfo);
        // One slot per cursor index; the entries start as null.
        rowset.indexes= new Index[cursor.getIndexCount()];
        rowset.rowData = cursor.createRowData(recordLen);
    }

    /**
     * Get values of an indexed column .
     * @param columnIndex int column position , 0-based .
     * @return the values of specified indexed column.
     */
    @Override
    protected com.valsalia.global.ObjectList getIndexValues(int columnIndex,boolean asc,String filterString)throws SQLException
    {
       AccessTable at=
               getAccessTable()
        .table
        ;
       // A table without an index set yields an empty list of initial capacity 1 instead of null.
       return (at.indexes==null)?
               new com.valsalia.global.ObjectList(1):
               at.indexes.getValues(this.getSession(),at,asc,columnIndex,filterString);
    }

    @Override
    protected Object getRowIdentity(String indexID) throws SQLException
    {
        final AccessTable at=getAccessTable().table;
        // The table's current autoIncrement value is returned boxed only when autoColumnIndex is 0
        // or more; a negative autoColumnIndex gives null.
        return
                (
                !(at.autoColumnIndex>=0)
                )?null:
                Convert.toObject(at.autoIncrement);
    }
}
