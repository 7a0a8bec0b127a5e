package com.valsalia.sql.dbf;

import com.valsalia.expression.ScaledDecimal;
import com.valsalia.time.CharsetCodec;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.RowInterface;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

final class DBFColumn extends ColumnMetaData {
  private transient boolean memo = false;
  private char typeKey = '\u0000';
  private int position = 0;
  private transient int fieldLength = 0;
  private transient RowInterface rowSource = null;

  public DBFColumn(int fieldPosition, String columnName, String tableName, RowInterface row, byte[] labelName, boolean allowNull, int length, int size, int position, int precision, int decimalPlaces, char typeKey, String charSet) {
    super(fieldPosition,columnName,tableName,CharsetCodec.decode(labelName, charSet),
          toSqlType(typeKey),allowNull,typeKey=='Y',
          size,precision,decimalPlaces,charSet);
    this.rowSource = row;
    this.fieldLength = length;
    this.typeKey = typeKey;
    this.memo = isMemoType(typeKey);
    this.position = position;
  }

  public final byte[] getBytes(Object value) throws SQLException{
    return ShareTable.encodeValue(value,getName(),getTypeKey(),getSize(),getPrecision(),getCharSet());
  }
  public Object getComparableValue(int rowNumber) throws SQLException {
    Object o = getValue(rowNumber, getCharSet());
    if (o == null) {
      switch (getTypeKey()) {
        case 'D':
        case 'T': {
          return new java.sql.Date( -1900, 0, 1);
        }
        case 'F':
        case 'N': {
          return new Integer(0);
        }
        case 'B':
        case 'Y':
        case 'I':{
          return new Integer(0);
        }

        case 'M':
        case 'C':{
          return "";
        }
        case 'L': {
          return new Boolean(false);
        }
      }
      return null;
    }
    if (o instanceof byte[] && (getTypeKey()=='C' || getTypeKey()=='M') ){
      return CharsetCodec.decode( (byte[]) o, getCharSet());
    }
    return o;
  }
  /**
   * 对value作类型转换，并确定类型的合法性。
   * @param value 要转换的值
   * @param c 目标列
   * @param charSet 字符集
   * @return 转换后的值
   */
  private static final Object convertValue(Object value, DBFColumn c,String charSet) throws SQLException{
    if(value == null)return null;
    //需要判断类型服是否合法

    switch( c.getType()){
      //bit
      case Types.BIT:{
        if(value instanceof Boolean){
          return value;
        }
        break;
      }
      case Types.BINARY:{
        if(value instanceof java.lang.String){
          return com.valsalia.time.CharsetCodec.encode((String)value,charSet);
        }else if(value instanceof byte []){
          return value;
        }
        break;
      }

      case Types.CHAR:
      case Types.VARCHAR:{
        if(value instanceof String){
          return value;
        }else if(value instanceof byte[]){
          return CharsetCodec.decode( (byte[]) value, charSet);
        }else if(value instanceof char[]){
          return new String( (char[]) value);
        }
        break;
      }

      // integer
      case Types.INTEGER:{
        if(value instanceof Integer){
          return value;
        }else if(value instanceof Number ){
          return new Integer(((Number)value).intValue());
        }
        break;
      }
      case Types.DECIMAL:
      case Types.NUMERIC:{
        if(value instanceof BigDecimal){
          return value;
        }else if(value instanceof Number ){
          return new BigDecimal(((Number)value).doubleValue());
        }
        break;
      }
      // float all kind
      case Types.DOUBLE:{
        if(value instanceof Double){
          return value;
        }else if( value instanceof Number ){
          return new Double(((Number)value).doubleValue());
        }
        break;
      }
      //date all kind
      case Types.DATE:{
        if(value instanceof java.sql.Date){
          return value;
        }else if(value instanceof java.sql.Timestamp){
          return new java.sql.Date(((java.sql.Timestamp)value).getTime());
        }else if(value instanceof java.sql.Time){
          return new java.sql.Date(((java.sql.Time)value).getTime());
        }
        break;
      }
      case Types.TIMESTAMP:{
        if(value instanceof java.sql.Timestamp){
          return value;
        }else if(value instanceof java.sql.Date){
          return new java.sql.Timestamp(((java.sql.Date)value).getTime());
        }else if(value instanceof java.sql.Time){
          return new java.sql.Timestamp(((java.sql.Time)value).getTime());
        }
        break;
      }
      case Types.OTHER:{
        switch(c.getTypeKey()){
          case 'Y':{
            if(value instanceof ScaledDecimal){
              return value;
            }else if( value instanceof Integer ){
              return new ScaledDecimal(((Integer)value).intValue() * 10000);
            }else if( value instanceof Number ){
              return new ScaledDecimal((long)(((Number)value).doubleValue()*10000));
            }
          }
        }
        break;
      }

      case Types.JAVA_OBJECT:
      case Types.BLOB:{
        if( value instanceof byte[]){
          try{
            ByteArrayInputStream bis=new ByteArrayInputStream((byte[])value);
            ObjectInputStream ois=new ObjectInputStream(bis);

            return ois.readObject();
          }catch ( Exception ex) {
              return value;
          }
        }else{
          return value;
        }
      }
    }
    throw new SQLException(c.toString()+" have an error value type: "+value.toString(), "Data exception", 139264);
  }
  protected int getFieldLength() {
    return fieldLength;
  }

  public int getPosition() {
    return position;
  }

  protected static final int toSqlType(char t) {
    switch (t) {
      case 'N':
      case 'F':
        return Types.NUMERIC;
      case 'T':
        return Types.TIMESTAMP;
      case 'D':
        return Types.DATE;
      case 'L':
        return Types.BIT;
      case 'M':
        return Types.VARCHAR;
      case 'C':
        return Types.CHAR;
      case 'Y': {
        return Types.OTHER;
      }
      case 'B':
        return Types.DOUBLE;
      case 'I':
        return Types.INTEGER;
      case 'P':
      case 'G':
        return Types.JAVA_OBJECT;
      case '0':
        return Types.BINARY;
    }
    return -1;
  }

  public char getTypeKey() {
    return typeKey;
  }

  public Object getValue(int rowNumber, String charSet) throws SQLException {
    return rowSource.getValue(this,rowNumber);
  }

  public final Object getValue(Object value) throws SQLException{
    return convertValue(value,this,getCharSet());
  }

  protected boolean isMemo() {
    return memo;
  }

  protected static final boolean isMemoType(char current) {
    return current == 'M' || current == 'G' || current == 'P';
  }

}
