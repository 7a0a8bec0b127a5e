/*
 * Serves calls from a client by decoding each request's arguments with ArgumentCodec from the
 * ByteArrayBuilder and invoking the matching method on a connection, statement or result object.
 * The numeric command code picks the method. Errors for unknown codes, bad targets or rejected
 * logins are handed back as the return value rather than thrown, so the caller receives either a
 * result or an error object. connect must succeed first: it finds a configured service through the
 * ServerContext, checks access, adjusts the client's properties and opens the connection that
 * later calls are dispatched against. Codes 4098, 4099 and 65537 clear warnings, close and return
 * warnings in every target-specific overload.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ArgumentCodec;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.server.ServerContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class CallInterface {
  /**
   * Ignores its input and returns an error value naming the code, so any command routed here is
   * treated as unsupported.
   */
  public static Object response(int cmdType,ByteArrayBuilder dataInput) throws SQLException {
    return SQLState.SQLException("Inner Error for call function "+cmdType,393216);
  }
  /**
   * Resolves a service in two steps: first by the client's URL property, then by driver offset and
   * database name, but only when the client gave a host. The subprotocol property is required;
   * without it, or with null properties, the else branch reports that no driver fits.
   */
  public static Object connect(int cmdType,ByteArrayBuilder dataInput
          ,ServerContext cxt,boolean bRemote) throws SQLException {
    // The payload is an Object[] whose first element is the URL and whose second is a Properties
    // that may be null.
    Object[] args=(Object[])ArgumentCodec.decode(dataInput);
    String url=(String)args[0];
    Properties props=(Properties)args[1];
    String subProtocol=null;
    if (props!=null) {
      subProtocol=props.getProperty("hxtt.jdbc.subprotocol");
    }
    if (subProtocol!=null) {
      String strURL=props.getProperty("hxtt.jdbc.url");
      ConnectionInfo cInfo=cxt.findByUrl(strURL);
      
      int driverNumber=SQLState.getDriverOffsset(subProtocol);
      // This fallback runs only when the URL lookup failed. When the found service is started,
      // host, port and URL in the decoded properties are replaced in place with the service's own
      // values.
      if (cInfo==null&&props.getProperty("host")!=null) {
        cInfo=cxt.findByDatabase(driverNumber,props.getProperty("hxtt.jdbc.databse"));
        if (cInfo!=null) {
          try {
            if (cInfo.isStarted()) {
              //已经启动远程服务
              props.put("host",cInfo.getServiceConfig().host);
              props.put("port",cInfo.getServiceConfig().port+"");
              props.put("hxtt.jdbc.url",cInfo.getServiceConfig().url);
            }
          } catch (SQLException ex) {
            // A failure from isStarted is returned, like every other error in this method, instead
            // of being propagated.
            return ex;
          }
        }
      }
      if (cInfo==null) {
        return SQLState.SQLException(
            "No suitable remote service for "+strURL,393216);
      }
      // A null host marks a service with no remote endpoint, which only callers with bRemote set
      // may use. A service that has a host must already be started.
      if (cInfo.getServiceConfig().host==null) {
        //本地服务不能让客户端直接使用,客户端必须使用远程访问
        if (!bRemote) {
          return SQLState.SQLException("Embedded service can only be visited by remote control client",393216);
        }
      } else {
        try {
          if (!cInfo.isStarted()) {
            return SQLState.SQLException("Remote service for "+strURL+" hasn't been started. You should click Start Server button or use Auto Run parameter.",393216);
          }
        } catch (SQLException ex1) {
          return ex1;
        }
      }
      // The user name is compared case-insensitively, and the password exactly but only when the
      // service defines one. A client with no user property always fails, because
      // equalsIgnoreCase(null) is false. For example, service user "admin" with no password
      // accepts a client user "ADMIN" with any password.
      if (cInfo.getServiceConfig().user!=null) {
        if (!cInfo.getServiceConfig().user.equalsIgnoreCase(
            props.getProperty("user"))||(cInfo.getServiceConfig().password!=null
            &&!cInfo.getServiceConfig().password.equals(props.getProperty("password")))) {
          // Nulling cInfo sends a credential mismatch into the single error return below.
          cInfo=null;
        }
        if (cInfo==null) {
          return SQLState.SQLException("Invalid user/password for "+strURL,393216);
        }
      }

      if (cInfo.getServiceConfig().properties!=null) {
        //如果服务程序的通信属性中含有lockType属性,则它可以重写客户端中的lockType属性
        String strLockType=cInfo.getServiceConfig().properties.getProperty("lockType");
        if (strLockType!=null) {
          props.put("lockType",strLockType);
        }
      }

      // The connection is opened on the service's own URL (a client's remote URL is no local
      // driver's), with the possibly rewritten properties.
      return SQLState.getConnection(driverNumber,cInfo.getServiceConfig().url,props);

    } else {
      return SQLState.SQLException("No suitable remote access driver for "+url,393216);
    }
  }
  /**
   * Connection commands: setters and transaction calls return null, and boolean queries return
   * Boolean.TRUE or Boolean.FALSE. Scalar arguments arrive as arrays, int[] or boolean[], of which
   * only the leading elements are read.
   */
  public static Object response(int cmdType,ByteArrayBuilder dataInput,
                         InternalConnection connection) throws SQLException {
    switch (cmdType) {
      case 4098:
        connection.clearWarnings();
        return null;
      case 4099:
        connection.close();
        return null;
      case 4100:
        return connection.isClosed()?Boolean.TRUE:Boolean.FALSE;
      case 8193: {
          // The three ints are passed to createStatement in the order they were decoded.
          int[] args=(int[])ArgumentCodec.decode(dataInput);
          return connection.createStatement(args[0],args[1],args[2]);
      }
      case 8194:{
          Object[] args=(Object[])ArgumentCodec.decode(dataInput);
          String sql=(String)args[0];
          int[] attrs=(int[])args[1];
          // The SQL text comes first, then an int[] whose three values are passed in order after
          // it.
          return connection.prepareStatement(sql,attrs[0],attrs[1],attrs[2]);
      }
      case 8195: {
        boolean[] args=(boolean[])ArgumentCodec.decode(dataInput);
        connection.setAutoCommit(args[0]);
        return null;
      }
      case 8196:
        connection.setCatalog((String)ArgumentCodec.decode(dataInput));
        return null;
      case 8197:
        connection.setHoldability(((int[])ArgumentCodec.decode(dataInput))[0]);
        return null;
      case 8198:
        connection.setReadOnly(((boolean[])ArgumentCodec.decode(dataInput))[0]);
        return null;
      case 8199:
        connection.setTransactionIsolation(((int[])ArgumentCodec.decode(dataInput))[0]);
        return null;
      case 8200: {
        connection.commit();
        return null;
      }
      case 8201:{
        connection.rollback();
        return null;
      }
      case 8208: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getTables((String)args[0],(String)args[1],(String)args[2],(String[])args[3],(String)args[4]);
      }
      case 8209: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getColumns((String)args[0],(String)args[1],(String)args[2],(String)args[3]);
      }
      case 8210: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getColumnPrivileges((String)args[0],(String)args[1],(String)args[2],(String)args[3]);
      }
      case 8211:
        return connection.getSchemas();
      case 8212:
        return connection.getCatalogs();
      case 8213:
        return connection.getTableTypes();
      case 8214:
        return connection.getTypeInfo();
      case 8215: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        // The fourth decoded element is a boolean[] carrying both flags for getIndexInfo.
        boolean[] args2=(boolean[])args[3];
        return connection.getIndexInfo((String)args[0],(String)args[1],(String)args[2],args2[0],args2[1]);
      }
      case 8216: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getTablePrivileges((String)args[0],(String)args[1],(String)args[2]);
      }
      case 8217: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getBestRowIdentifier((String)args[0],(String)args[1],(String)args[2],((int[])args[3])[0],((boolean[])args[4])[0]);
      }
      case 8224: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getVersionColumns((String)args[0],(String)args[1],(String)args[2]);
      }
      case 8225: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getPrimaryKeys((String)args[0],(String)args[1],(String)args[2]);
      }
      case 8226: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getEmptyResult();
      }
      case 8227: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getEmptyResult();
      }
      case 8228: {
          Object[] args3=(Object[])ArgumentCodec.decode(dataInput);
          return connection.getCrossReference((String)args3[0],(String)args3[1],(String)args3[2],(String)args3[4],(String)args3[5],(String)args3[6]);
      }
      case 8229: {
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        return connection.getUDTs((String)args[0],(String)args[1],(String)args[2],((int[])args[3]));
      }
      case 8230: {
        // A savepoint goes back as a two-element array, the id wrapped in an int[] like every
        // other integer in these payloads, followed by its name.
        ResultHandle resultHandle=connection.getUnnamedSavepoint();
        return new Object[]{new int[]{resultHandle.getId()},resultHandle.getName()};
      }
      case 8231: {
          ResultHandle resultHandle=connection.getNamedSavepoint((String)ArgumentCodec.decode(dataInput));
          return new Object[]{new int[]{resultHandle.getId()},resultHandle.getName()};
      }
      case 8232: {
          Object[] args3=(Object[])ArgumentCodec.decode(dataInput);
          connection.rollbackSavepoint((String)args3[1]);
        return null;
      }
      case 8233: {
          Object[] args3=(Object[])ArgumentCodec.decode(dataInput);
          connection.releaseSavepointByName((String)args3[1]);
        return null;
      }
      case 65537:
        return connection.getWarnings();
      default:
        return SQLState.SQLException("Inner Error for call connection function "+cmdType,393216);
    }
  }
  /**
   * Statement commands. Codes 16386 and 12289 cast the statement to RemoteCallStatement and
   * PreparedStatement, so they must only be sent for statements of those kinds or a
   * ClassCastException follows.
   */
  public static Object response(int cmdType,ByteArrayBuilder dataInput,
                         BaseStatement statement) throws SQLException {
    switch (cmdType) {
      case 4098:
        statement.clearWarnings();
        return null;
      case 4099:
        statement.close();
        return null;
      case 16385:{
          Object[] args=(Object[])ArgumentCodec.decode(dataInput);
          // The first element is an int[] whose first value goes with the SQL string in the second
          // element.
          return statement.executeForResults(((int[])args[0])[0],(String)args[1]);
      }
      case 16386:{
          Object[] args=(Object[])ArgumentCodec.decode(dataInput);
          return ((RemoteCallStatement)statement).executeWithParameters(((int[])args[0])[0],(Object[])args[1]);
      }
      case 16387:
        statement.setEscapeProcessing(((boolean[])ArgumentCodec.decode(dataInput))[0]);
        return null;
      case 12289:{
          return ((PreparedStatement)statement).getMetaData(); 
      }
      case 65537:
        return statement.getWarnings();
      default:
        return SQLState.SQLException("Inner Error for call statement function "+cmdType,393216);
    }
  }
  /**
   * Result commands: cursor-position checks return Boolean objects, the row number returns an
   * Integer, and codes 20482 and 20483 read values through the fetch helpers below.
   */
  public static Object response(int cmdType,ByteArrayBuilder dataInput,
                         StatementResult rs) throws SQLException {
    switch (cmdType) {
      case 4098:
        rs.clearWarnings();
        return null;
      case 4099:
        rs.close();
        return null;
      case 20487:
        return rs.rowDeleted()?Boolean.TRUE:Boolean.FALSE;
      case 20488:
        return rs.rowInserted()?Boolean.TRUE:Boolean.FALSE;
      case 20489:
        return rs.rowUpdated()?Boolean.TRUE:Boolean.FALSE;
      case 20496:
        return rs.absolute(((int[])ArgumentCodec.decode(dataInput))[0])?Boolean.TRUE:Boolean.FALSE;
      case 20498:
        rs.beforeFirst();
        return null;
      case 65537:
        return rs.getWarnings();
      case 20499:
        return rs.isLast()?Boolean.TRUE:Boolean.FALSE;
      case 20500:
        return rs.isFirst()?Boolean.TRUE:Boolean.FALSE;
      case 20501:
        return rs.isAfterLast()?Boolean.TRUE:Boolean.FALSE;
      case 20502:
        return rs.isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
      case 20497:
        return new Integer(rs.getRow());
      case 20486:
        rs.insertRowValues((Object[])ArgumentCodec.decode(dataInput));
        return null;
      case 20485:{
        Object[] args=(Object[])ArgumentCodec.decode(dataInput);
        // A boolean[] and an Object[] are decoded together and passed on unchanged to
        // updateRowValues.
        rs.updateRowValues((boolean[])args[0],(Object[])args[1]);
        return null;
      }
      case 20482:
        return fetchRow(rs);
      case 20483:{
        int[] args=(int[])ArgumentCodec.decode(dataInput);
        // args[0] is the cursor offset and args[1] is the largest number of rows to return.
        return fetchRows(rs,args[0],args[1]);
      }
      case 20484:
        rs.deleteRow();
        return null;
      default:
        return SQLState.SQLException("Inner Error for call resultSet function "+cmdType,393216);
    }
  }
  /**
   * Moves the cursor according to offset, then copies up to noRows rows of getObject values.
   * Columns are 1-based in the result and 0-based in each row array.
   */
  private static Object[][] fetchRows(StatementResult result,int offset,int noRows)
      throws SQLException {
    boolean bHasData;
    int cols=result.getColumnCount();
    Object[][] value=new Object[noRows][];
    for (int j=0;j<noRows;++j) {
      value[j]=new Object[cols];
    }
    //逐行取数据
    if (offset==1) {
      bHasData=result.next();
    } else if (offset>1) {
      if (result.getFetchDirection()==1000) {
        do {
          bHasData=result.next();
        } while (--offset>0);
      } else {
        bHasData=result.relative(offset);
      }
    } else if (offset==0) {//当前行
      //当前记录一定是有效的
      bHasData=true;
    } else {
      bHasData=result.relative(offset);
    }
    int n=0;
    // Each row read is followed by next until noRows rows are filled. Example: noRows 3 with two
    // rows left gives a true, a true and then a false from next, which ends with n equal to 2.
    while (bHasData) {
      for (int col=0;col<cols;++col) {
        value[n][col]=result.getObject(col+1);
      }
      if (++n<noRows) {
        bHasData=result.next();
      } else {
        break;
      }
    }
    // A full batch is returned as allocated. A short one is copied into an array of exactly n
    // rows, so the client can infer the end of data from the length.
    if (n==value.length) {
      return value;
    }
    Object[][] values=new Object[n][];
    for (int i=0;i<n;++i) {
      values[i]=value[i];
    }
    return values;
  }
  /**
   * Reads every column of the current row without moving the cursor, so the caller must have
   * positioned it first.
   */
  private static Object[] fetchRow(StatementResult result) throws SQLException {
    int cols=result.getColumnCount();
    Object[] value=new Object[cols];
    //取数据
    for (int colIndex=0;colIndex<cols;++colIndex) {
      value[colIndex]=result.getObject(colIndex+1);
    }
    return value;

  }

}
