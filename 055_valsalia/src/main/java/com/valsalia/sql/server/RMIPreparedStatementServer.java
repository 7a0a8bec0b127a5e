/*
 * Exposes a JDBC PreparedStatement to remote callers over RMI. Each execute call first applies
 * parameters from three parallel arrays (flags, type codes and values) through setParameters, then
 * runs the statement. Query results and metadata are wrapped in RMI server objects. The same
 * statement is passed to RMIStatementServer through the superclass constructor. When the RMI
 * runtime reports that no remote references remain, the statement is closed.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteMetaData;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteStatementHandle;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RMIPreparedStatementServer
    extends RMIStatementServer
    implements RemoteStatementHandle, Unreferenced {

  /**
   * This is the object passed to the superclass, kept here typed as PreparedStatement so the
   * parameter setters can be reached.
   */
  private PreparedStatement statement;

  public RMIPreparedStatementServer(PreparedStatement stmt) throws
      RemoteException {
    super(stmt);
    statement = stmt;
  }

  /**
   * Closes the statement and then asks the JVM to collect garbage; an SQLException from close is
   * swallowed, so the callback always returns normally.
   */
  public void unreferenced() {
    try {
      statement.close();
    } catch (SQLException e) {
      // the client is gone; nothing to report to
    }
    Runtime.getRuntime().gc();
  }

  /**
   * The arrays are indexed by parameter position from 0, and the JDBC index is that position plus
   * one. For example, flags {0,2} with types[1] = 9 sets only parameter 2, as a String taken from
   * args[1]. Only flag value 2 causes a set; other positions keep whatever the statement already
   * holds, which JDBC keeps until clearParameters. A null flags array sets nothing.
   */
  public void setParameters(byte[] flags, byte[] types, Object[] args) throws
      RemoteException, SQLException {
    if (flags != null)
      for (int n = 0; n < flags.length; n++) {
        if (flags[n] == 2)
          setParameterValue(n + 1, types[n], args[n]);
      }
  }

  /**
   * The type code picks both the setter and the cast applied to value. A value of the wrong class
   * raises ClassCastException, and a code outside 0–28 matches no case and is ignored.
   */
  private void setParameterValue(int index, byte type, Object value) throws
      SQLException {
    switch (type) {
      // For code 0 the value is the SQL type of the null, as an Integer, not a column value.
      case 0:
        statement.setNull(index, ( (Integer) value).intValue());
        break;
      case 1:
        statement.setBoolean(index, ( (Boolean) value).booleanValue());
        break;
      case 2:
        statement.setByte(index, ( (Byte) value).byteValue());
        break;
      case 3:
        statement.setShort(index, ( (Short) value).shortValue());
        break;
      case 4:
        statement.setInt(index, ( (Integer) value).intValue());
        break;
      case 5:
        statement.setFloat(index, ( (Float) value).floatValue());
        break;
      case 6:
        statement.setLong(index, ( (Long) value).longValue());
        break;
      case 7:
        statement.setDouble(index, ( (Double) value).doubleValue());
        break;
      case 8:
        statement.setBigDecimal(index, (BigDecimal) value);
        break;
      case 9:
        statement.setString(index, (String) value);
        break;
      case 10:
        statement.setBytes(index, (byte[]) value);
        break;
      case 11:
        statement.setDate(index, (Date) value);
        break;
      case 12:
        statement.setTime(index, (Time) value);
        break;
      // Codes 13 and 15 carry the whole stream content as a byte array, wrapped in an in-memory
      // stream whose length is the array length.
      case 13: {
        byte[] bytes = (byte[]) value;
        statement.setAsciiStream(index, new ByteArrayInputStream(bytes), bytes.length);
      }
          break;
      case 14:
        statement.setTimestamp(index, (Timestamp) value);
        break;
      case 15: {
        byte[] bytes = (byte[]) value;
        statement.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
      }
          break;
      case 16:
        statement.setObject(index, value);
        break;
      // Codes 17 and 18 pack their arguments into an Object array. For 17, row[0] is the value and
      // row[1] the target SQL type; 18 adds the scale in row[2].
      case 17: {
        Object[] row = (Object[]) value;
        statement.setObject(index, row[0], ( (Integer) row[1]).intValue());
      }
          break;
      case 18: {
        Object[] row = (Object[]) value;
        statement.setObject(index, row[0], ( (Integer) row[1]).intValue(),
                            ( (Integer) row[2]).intValue());
      }
          break;
      case 19:
        statement.setArray(index, (Array) value);
        break;
      case 20:
        statement.setClob(index, (Clob) value);
        break;
      case 21:
        statement.setBlob(index, (Blob) value);
        break;
      case 22:
        statement.setRef(index, (Ref) value);
        break;
      // Code 23 is a null with the SQL type in row[0] and the type name in row[1]. Codes 24–26
      // pair the value in row[0] with the Calendar in row[1].
      case 23: {
        Object[] row = (Object[]) value;
        statement.setNull(index, ( (Integer) row[0]).intValue(), (String) row[1]);
      }
          break;
      case 24: {
        Object[] row = (Object[]) value;
        statement.setDate(index, (Date) row[0], (Calendar) row[1]);
      }
          break;
      case 25: {
        Object[] row = (Object[]) value;
        statement.setTimestamp(index, (Timestamp) row[0], (Calendar) row[1]);
      }
          break;
      case 26: {
        Object[] row = (Object[]) value;
        statement.setTime(index, (Time) row[0], (Calendar) row[1]);
      }
          break;
      // Character content arrives as a char array and is read back through a reader sized to the
      // array length.
      case 27: {
        char[] chars = (char[]) value;
        statement.setCharacterStream(index, new CharArrayReader(chars), chars.length);
      }
          break;
      case 28:
        statement.setURL(index, (URL) value);
        break;
    }
  }

  /**
   * Parameters are applied before the query runs, and the driver's result set is wrapped in a new
   * RMIResultSetServer for the client.
   */
  public RemoteResultSet2 executeQuery(byte[] flags, byte[] types, Object[] args) throws
      RemoteException, SQLException {
    setParameters(flags, types, args);
    return new RMIResultSetServer(statement.executeQuery());
  }

  public int executeUpdate(byte[] flags, byte[] types, Object[] args) throws
      RemoteException, SQLException {
    setParameters(flags, types, args);
    return statement.executeUpdate();
  }

  public void clearParameters() throws RemoteException, SQLException {
    statement.clearParameters();
  }

  public boolean execute(byte[] flags, byte[] types, Object[] args) throws
      RemoteException, SQLException {
    setParameters(flags, types, args);
    return statement.execute();
  }

  /**
   * Wraps the driver's result metadata in an RMI server object, unlike getParameterMetaData below,
   * which returns the driver object directly.
   */
  public RemoteMetaData getMetaData
      () throws RemoteException, SQLException {
    return new RMIResultSetMetaDataServer(statement.getMetaData());
  }

  public void addBatch
      () throws RemoteException, SQLException {
    statement.addBatch();
  }

  public ParameterMetaData getParameterMetaData
      () throws RemoteException, SQLException {
    return statement.getParameterMetaData();
  }

}
