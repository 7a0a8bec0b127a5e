/*
 * Wraps a callable statement prepared from a connection, together with the statement that owns it,
 * and closes that call when closeCall runs or the holder is finalized.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holder for a prepared callable statement.
 */
class CallableHolder{
  StoredProcedureStatement owner;
  StoredProcedureStatement call;

  public CallableHolder(AbstractConnection conn,StoredProcedureStatement owner,String callableName) throws SQLException{
    this.owner=owner;
    call=(StoredProcedureStatement)conn.prepareCall(callableName,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE,ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  @Override
  protected void finalize(){
    closeCall();
  }

  // close Callable
  protected void closeCall(){
    if(call!=null){
      try{
        call.close();
      }
      catch(SQLException ex){
      }
      finally{
        // Cleared in finally so later closeCall or finalize calls do nothing, even if close threw.
        call=null;
      }
    }
  }
}
