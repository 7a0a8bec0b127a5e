/*
 * Gathers prepared statement parameters on the client and sends them with each execute,
 * executeQuery and executeUpdate call to a RemoteStatementStub delegate. Every setter ends in
 * setParameter, which stores a numeric kind code and a value in parallel arrays that grow to fit
 * the highest index used. Stream, reader, Clob and Blob inputs are read in full when they are set,
 * so only byte or char arrays and strings are stored. A RemoteException from the stub becomes an
 * SQLException with error code 655616; several JDBC 4 setters throw
 * SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrors;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RemotePreparedStatement2 extends StatementWrapper implements PreparedStatement {
  /**
   * Parallel arrays where slot i belongs to parameter i+1: paramTypes holds 2 for every slot that
   * was set, paramFlags holds the kind code and paramValues holds the value. All three stay null
   * until the first set and return to null on reset.
   */
  private byte [] paramTypes;
  private byte [] paramFlags;
  private Object [] paramValues;

  private void setParameter(byte objectType,int parameterIndex,Object value) throws SQLException{
    // Example: setInt(3,…) on empty arrays creates arrays of length 3 and fills slot 2; a later
    // setString(5,…) grows them to 5 and copies the first 3 slots over. An index above 30000 is
    // refused before any array is allocated.
    if (paramTypes==null||paramTypes.length<parameterIndex){
      if(parameterIndex>30000){
        throw SqlErrors.createSqlException("forbidden attack: you have used parameterIndex "+parameterIndex,139299);
      }
      byte[] t=new byte[parameterIndex];
      byte[] m=new byte[parameterIndex];
      Object[] o=new Object[parameterIndex];
      if (paramTypes!=null){
        System.arraycopy(paramTypes,0,t,0,paramTypes.length);
        System.arraycopy(paramFlags,0,m,0,paramFlags.length);
        System.arraycopy(paramValues,0,o,0,paramValues.length);
      }
      paramTypes=t;
      paramFlags=m;
      paramValues=o;
    }
    try{
      parameterIndex--;
      paramTypes[parameterIndex]=2;
      paramFlags[parameterIndex]=objectType;
      paramValues[parameterIndex]=value;
    }catch(ArrayIndexOutOfBoundsException e){
      // An index of 0 reaches slot -1 and ends here; the pre-increment restores the caller's
      // number for the message.
      throw SqlErrors.createSqlException("ParameterIndex is from 1, but you have used "+ ++parameterIndex,139299);
    }
  }
  
  private void sendParameters()  throws SQLException{
    // With no parameters set, the stub gets no setParameters call.
    if(paramTypes!=null){
      try{
        ((RemoteStatementStub)delegate).setParameters(paramTypes,paramFlags,paramValues);
      }catch(RemoteException e){
        throw SqlErrors.createSqlExceptionFromCause(e,655616);
      }
    }
  }
  
  private void resetParameters(){
    paramTypes=null;
    paramFlags=null;
    paramValues=null;
  }
  
  public void clearBatch() throws SQLException {
    // Local values are dropped before the base batch is cleared.
    resetParameters();
    super.clearBatch();
  }
  /**
   * @deprecated
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
   // Stored as raw bytes with the binary kind code 15; no character conversion is done.
   setBinaryStream(parameterIndex,x,length);
  }

  public RemotePreparedStatement2(RemoteConnection c,RemoteStatementStub s) {
    super(c,s);
  }

  public ResultSet executeQuery() throws SQLException {
    try{
      // The arrays are sent as they are, or as nulls when nothing was set, and they are not reset
      // afterwards, so values carry over to the next execution.
      return new RemoteResultSet(((RemoteStatementStub)delegate).executeQuery(paramTypes,paramFlags,paramValues));
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public int executeUpdate() throws SQLException {
    try{
      return ((RemoteStatementStub)delegate).executeUpdate(paramTypes,paramFlags,paramValues);
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    setParameter((byte)0,parameterIndex,new Integer(sqlType));
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    setParameter((byte)1,parameterIndex,(x)?(Boolean.TRUE):(Boolean.FALSE));
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    setParameter((byte)2,parameterIndex,new Byte(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    setParameter((byte)3,parameterIndex, new Short(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    setParameter((byte)4,parameterIndex,new Integer(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    // Kind codes do not follow method order (long is 6 and float is 5), so copy the exact code
    // when adding a setter.
    setParameter((byte)6,parameterIndex, new Long(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    setParameter((byte)5,parameterIndex,new Float(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    setParameter((byte)7,parameterIndex,new Double(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    setParameter((byte)8,parameterIndex,x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    setParameter((byte)9,parameterIndex,x);
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    setParameter((byte)10,parameterIndex,x);
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    setParameter((byte)11,parameterIndex,x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
    setParameter((byte)12,parameterIndex,x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    setParameter((byte)14,parameterIndex,x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    setBinaryStream(parameterIndex,x,length);
    // Only the kind code changes, from the 15 written by setBinaryStream to 13. A null stream is
    // first stored by setObject with code 16 and is then relabelled 13 as well.
    paramFlags[parameterIndex-1]=13;
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    if (x==null){
      setObject(parameterIndex,null);
    }else if (length>=0){
      // Known length: the array is exactly length bytes and is filled until full or until read
      // returns 0 or less; if the stream ends early, the remaining bytes stay zero.
      byte[] b=new byte[length];
      try{
        int off=0;
        for(int n;off<length&&(n=x.read(b,off,length-off))>0;)off+=n;
      }catch(IOException e){
        throw SqlErrors.createSqlExceptionFromCause(e,393216);
      }
      setParameter((byte)15,parameterIndex,b);
    }else{
      byte[] buf=new byte[1024];
      ByteBuilder b=new ByteBuilder(4096);
      try{
        // Unknown length: reads 1024-byte chunks until end of stream, reusing length to hold each
        // chunk's count.
        while((length=x.read(buf))>=0){
          b.write(buf,0,length);
        }
      }catch(IOException e){
        throw SqlErrors.createSqlExceptionFromCause(e,393216);
      }
      setParameter((byte)15,parameterIndex,b.toByteArray());
    }
  }

  public void clearParameters() throws SQLException {
    try{
      // Local values are cleared first, so they are gone even if the remote call then fails.
      resetParameters();
      ((RemoteStatementStub)delegate).clearParameters();
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
    // Code 16 is shared by all three setObject overloads; the length of the wrapping array (3, 2
    // or 1) tells which one was used.
    setParameter((byte)16,parameterIndex,new Object[]{x,new Integer(targetSqlType),new Integer(scale)});
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    setParameter((byte)16,parameterIndex,new Object[]{x,new Integer(targetSqlType)});
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    setParameter((byte)16,parameterIndex,new Object[]{x});
  }

  public boolean execute() throws SQLException {
    try{
      return ((RemoteStatementStub)delegate).execute(paramTypes,paramFlags,paramValues);
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void close() throws SQLException {
    try{
      // Local parameters are dropped before the stub is closed.
      resetParameters();
      delegate.close();
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void setArray(int parameterIndex, Array x) throws SQLException {
    setParameter((byte)19,parameterIndex,x);
  }

  public void setClob(int parameterIndex, Clob clob) throws SQLException {
    if (clob==null){
      setParameter((byte)20,parameterIndex,null);
    }else{
      // The whole value is copied at once, from position 1 for length characters; the same is done
      // with bytes in setBlob.
      setParameter((byte)20,parameterIndex,clob.getSubString(1L,(int)clob.length()));
    }
  }

  public void setBlob(int parameterIndex, Blob blob) throws SQLException {
    if (blob==null){
      setParameter((byte)21,parameterIndex,null);
    }else{
      setParameter((byte)21,parameterIndex,blob.getBytes(1L,(int)blob.length()));
    }
  }

  public void setRef(int parameterIndex, Ref ref) throws SQLException {
    setParameter((byte)22,parameterIndex,ref);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    setParameter((byte)0,parameterIndex,new Object[]{new Integer(sqlType),typeName});
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    // Same code as the plain setter; only the value's form changes, to an array holding the
    // timestamp and the calendar.
    setParameter((byte)14,parameterIndex,new Object[]{x,cal});
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    setParameter((byte)12,parameterIndex,new Object[]{x,cal});
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    setParameter((byte)11,parameterIndex,new Object[]{x,cal});
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    try{
      return new ResultSetMetaDataWrapper(((RemoteStatementStub)delegate).getMetaData());
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    if (reader==null){
      setObject(parameterIndex,null);
    }else{
      // Known length: read until length characters arrive or the reader ends. Example: length 10
      // with 6 characters available gives total 6, so buf is cut to those 6.
      char[] buf=new char[(length>=0)?length:512];
      int total,read;
      try{
        if (length>=0){
          total=0;
          while(total<length&&(read=reader.read(buf,total,length-total))>=0){
            total+=read;
          }
          if(total<length){
            buf=ArrayUtil.copyRange(buf,0,total);
          }
        }else{
          // Unknown length: the 512-character buffer is drained in chunks into a builder until
          // read returns -1.
          CharBuilder b=new CharBuilder(1024);
          while((read=reader.read(buf))!=-1){
            b.appendCharRange(buf,0,read);
          }
          buf=b.toCharArray();
        }
      }catch(IOException e){
        throw SqlErrors.createSqlExceptionFromCause(e,393216);
      }
      setParameter((byte)27,parameterIndex,buf);
    }
  }

  public void addBatch() throws SQLException {
    try{
      // The current values go to the stub before addBatch so they become part of this batch entry;
      // they stay local, so the next entry needs only the changed slots set again.
      sendParameters();
      ((RemoteStatementStub)delegate).addBatch();
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
    setParameter((byte)28,parameterIndex,x);
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    try{
      return ((RemoteStatementStub)delegate).getParameterMetaData();
    }catch(RemoteException e){
      throw SqlErrors.createSqlExceptionFromCause(e,655616);
    }
  }


  // ---- JDBC 4 members ----

  public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
    // Passing -1 selects the read-to-end path of the three-argument overload.
    setAsciiStream(parameterIndex, inputStream, -1);
  }

  public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    // The long length is narrowed to int before the shared path runs.
    setAsciiStream(parameterIndex, inputStream, (int) length);
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, -1);
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, (int) length);
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, -1);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) length);
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    // National-character input uses the same path and kind code as setCharacterStream.
    setCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  public void setNString(int parameterIndex, String string) throws SQLException {
    // Stored with the same string code 9 as setString.
    setString(parameterIndex, string);
  }

  public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  public void setSQLXML(int parameterIndex, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }

}
