/*
 * Adapts an AbstractTable to ResultProvider, reading SQL text, session, name and open state from
 * the table. On close it forcibly closes each cursor registered in openCursors.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import java.sql.ResultSet;
import java.sql.SQLException;

class TableResultProvider implements ResultProvider {
    protected AbstractTable statement;
    protected TableResultProvider(AbstractTable q) {
        statement = q;
    }
    protected java.util.Vector openCursors = new java.util.Vector();
    public String getSqlText(){
        // The SQL text reported is the table's name, while getTableName reports the table's status
        // text.
        return statement.getName();
    }
    public FileObject getSession(){
        return statement.getFile();
    }
    public String getTableName(){
        return statement.getStatusText();
    }
    public boolean isOpen(){
        return !statement.isClosed();
    }
    public void close() throws SQLException{
        // Runs under the vector's lock from the last cursor back, removing each one before
        // forceClose, so removal by index never shifts a cursor still to be visited.
        synchronized(openCursors){
            for(int i=openCursors.size()-1; i>=0; --i){
                // 不要调用close
                TableStatementBase cur = (TableStatementBase)openCursors.elementAt(i);
                openCursors.removeElementAt(i);
                cur.forceClose();
            }
        }
    }
    public ResultSet getResultSet() throws SQLException {
        return statement.openAllRecords();
    }
}
