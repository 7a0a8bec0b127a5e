/*
 * Implements a JDBC prepared statement over a StatementHandle taken from the connection.
 * Parameters live in the handle's ParamStore as rows of parallel flag and value arrays, and
 * paramFlags and paramValues point at the current row. Setters convert the value and write it
 * through setObjectValueAt, which also sets flag bits. Execute methods verify that every parameter
 * has flags and then dispatch a command code with the handle. addBatch advances to a new row and
 * records {start,end} row ranges in batchValues, and executeBatch dispatches those ranges before
 * resetting to row 0.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Equality;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonNode;
import com.dorlafen.sql.MetaDataImpl;
import com.dorlafen.sql.SqlConverter;
import com.valsalia.aggregate.ParamStore;
import com.valsalia.xml.XmlDocument;
import com.valsalia.xml.XmlElement;

public class PreparedStatementImpl extends BaseStatement implements PreparedStatement{
       /**
        * Shared with the connection; its paramStore owns every parameter row, and close hands it
        * back through release.
        */
       protected StatementHandle handle=null;
       /**
        * Set whenever the current row changes or parameters are cleared; checkParamsSet scans the
        * flags only while this is true and then resets it.
        */
       private boolean dirty=false;
       private int paramCount=0;
       /**
        * Aliases the current row of handle.paramStore.flagRows. setObjectValueAt sets bits 1 and
        * 4, markParamSet sets bit 2, and clearParameters removes bit 4.
        */
       protected byte[] paramFlags;
       /**
        * Aliases the current row of valueRows, so setters write straight into the shared store.
        */
       private Object[] paramValues;
       /**
        * Passed unchanged to every dispatch and to BatchResult.
        */
       private Object target;
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x,int length) throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else setBinaryStream(parameterIndex,x,length);
       }
       public int getParamCount(){
        return paramCount;
       }
       protected Object[] getParamValues(){
        return paramValues;
       }
       /**
        * With no parameters the arrays are never assigned and stay null, so setters land in the
        * NullPointerException branch and report that the statement has no parameters.
        */
       private void loadParamsAt(int row){
        if(paramCount>0){
            dirty=true;
            paramFlags=handle.paramStore.flagRows[row];
            paramValues=handle.paramStore.valueRows[row];
        }
       }
       /**
        * Grows the store to minCapacity+100 rows whenever it holds fewer than minCapacity+1. For
        * example, 0 rows and minCapacity 0 give 100 rows; later, rowCount 100 gives 200 rows. Old
        * rows are copied by reference, so the current aliases stay valid, and new rows start with
        * all-zero flags.
        */
       private void ensureParamCapacity(int minCapacity) {
        if(paramCount>0){
            int oldLength=handle.paramStore.valueRows==null?0:handle.paramStore.valueRows.length;
            if(oldLength<minCapacity+1){
                int newLength=minCapacity+100;
                byte[][] newFlags=new byte[newLength][];
                Object[][] newValues=new Object[newFlags.length][];
                if(oldLength>0){
                    System.arraycopy(handle.paramStore.flagRows,0,newFlags,0,oldLength);
                    System.arraycopy(handle.paramStore.valueRows,0,newValues,0,oldLength);
                }
                for(int i=oldLength;i<newLength;i++){
                    newFlags[i]=new byte[paramCount];
                    newValues[i]=new Object[paramCount];
                }
                handle.paramStore.flagRows=newFlags;
                handle.paramStore.valueRows=newValues;
            }
        }
    }
    protected PreparedStatementImpl(ConnectionHandle con,String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability,Object target) throws SQLException{
           super(con,resultSetType,resultSetConcurrency,resultSetHoldability);
           this.handle=con.acquireHandle(sql,false);
           // The first statement to use a handle creates its ParamStore. For a callable statement
           // it also creates the name map and resolves every column. A reused handle only restarts
           // at row 0.
           if(this.handle.paramStore==null){
               this.handle.initialized=true;
               this.handle.paramStore=new ParamStore();
               if(this instanceof CallableStatement){
                   if (this.handle.namedParams == null) {
                        this.handle.namedParams = new ObjectHashMap(32,true);
                    }
                  for(int i=0;i<this.handle.columns.length;i++){
                    this.handle.columnAt(i,this);
                  }
               }
           }else this.handle.paramStore.rowCount=0;
           this.paramCount=handle.paramInfo.count;
           // Guarantees that row 0 exists before loadParamsAt points at it.
           ensureParamCapacity(0);
           loadParamsAt(0);
           this.target=target;
           setPoolable(true);
       }
       @Override
       public ResultSet executeQuery() throws SQLException{
           ensureOpen();
           checkParamsSet();
           // Parameters are verified before dispatch, and the result is cast directly to
           // ResultSet.
           return (ResultSet)dispatch(69 ,handle,target);
       }
       @Override
       public int executeUpdate() throws SQLException{
           ensureOpen();
           checkParamsSet();
           Object ret=dispatch(71,handle,target);
           // A null dispatch result counts as zero affected rows.
           if(ret==null)return 0;
           else return((Number)ret).intValue();
       }
       /**
        * Binds params[i] to 1-based index i+1 without checking for unset parameters. Indexes
        * beyond the array keep their earlier values, and the method returns whatever resultValues
        * then holds.
        */
       public Object[] executeWithArgs(int cmd,Object[] params)throws SQLException{
           ensureOpen();
           if(params!=null){
               for(int i=0;i<params.length;i++){
                   setObjectValueAt(i+1,params[i]);
               }
           }
           dispatch(cmd,handle,target);
           return resultValues.toArray();
       }
       protected void markParamSet(int parameterIndex) throws SQLException{
            // Pre-decrement turns the 1-based JDBC index into an array slot. On a bad index the
            // catch increments it back, so with 3 parameters an index of 4 reports "from 1 to 3,
            // but you have used 4".
            try{paramFlags[--parameterIndex]|=2;
            }
            catch(NullPointerException e){throw ErrorFactory.create("Your statment hasn't any parameter!",139299);}
            catch(ArrayIndexOutOfBoundsException e2){
                throw ErrorFactory.create("ParameterIndex is from 1 to "+paramValues.length+", but you have used "+(++parameterIndex),139299);
            }
       }
       private void setObjectValueAt(int parameterIndex,Object x)throws SQLException{
           // Index 0 becomes slot -1, which throws, and the message then reports 0 as the used
           // index.
           try{paramFlags[--parameterIndex] |=1;
            paramFlags[parameterIndex] |=4;
            paramValues[parameterIndex]=x;
            }
            catch(NullPointerException e){throw ErrorFactory.create("Your statment hasn't any parameter!",139299);}
            catch(ArrayIndexOutOfBoundsException e2){
                parameterIndex++;
                throw ErrorFactory.create("ParameterIndex is from 1 to "+paramValues.length+", but you have used "+parameterIndex,139299);
            }
       }
       @Override
       public void setNull(int parameterIndex, int sqlType) throws SQLException{
           setObjectValueAt(parameterIndex,null);
       }
       @Override
       public void setBoolean(int parameterIndex, boolean x) throws SQLException{
           setObjectValueAt(parameterIndex,x?Boolean.TRUE:Boolean.FALSE);
       }
       @Override
       public void setByte(int parameterIndex, byte x) throws SQLException{
           setObjectValueAt(parameterIndex,new Byte(x));
       }
       @Override
       public void setShort(int parameterIndex, short x) throws SQLException{
           setObjectValueAt(parameterIndex,new Short(x));
       }
       @Override
       public void setInt(int parameterIndex, int x) throws SQLException{
           setObjectValueAt(parameterIndex, Equality.fromInt(x));
       }
       @Override
       public void setLong(int parameterIndex, long x) throws SQLException{
           setObjectValueAt(parameterIndex, Equality.fromLong(x));
       }
       @Override
       public void setFloat(int parameterIndex, float x) throws SQLException{
           setObjectValueAt(parameterIndex,new Float(x));
       }
       @Override
       public void setDouble(int parameterIndex, double x) throws SQLException{
           setObjectValueAt(parameterIndex,Equality.fromDouble(x));
       }
       @Override
       public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException{
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setString(int parameterIndex, String x) throws SQLException{
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setBytes(int parameterIndex, byte[] x) throws SQLException{
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setDate(int parameterIndex, Date x) throws SQLException{
           // Delegates with the statement's default calendar; the two other plain temporal setters
           // below do the same.
           setDate(parameterIndex,x,defaultCalendar());
       }
       @Override
       public void setTime(int parameterIndex, Time x) throws SQLException{
           setTime(parameterIndex,x,defaultCalendar());
       }
       @Override
       public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException{
           setTimestamp(parameterIndex,x,defaultCalendar());
       }
       @Override
       public void setAsciiStream(int parameterIndex, InputStream x,int length) throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else setBinaryStream(parameterIndex,x,length);
       }
       @Override
       public void setBinaryStream(int parameterIndex, InputStream x,int length) throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else{
           // With a known length, reads until that many bytes arrive or the stream ends. For
           // example, length 10 on a 6-byte stream stores a 6-byte array.
           if(length>=0){
                byte[] tmp=new byte[length];
                try{
                    int count=0;
                    int read;
                    while(count<length&&(read=x.read(tmp,count,length-count))>=0){
                        count+=read;
                    }
                    if(count<length)tmp=Arrays.copyOf(tmp,count);
                }
                catch(IOException e){throw ErrorFactory.create(e,393216);}
                setObjectValueAt(parameterIndex,tmp);
           }
           else{
               // A negative length means the length is unknown, so the stream is drained in
               // 1024-byte chunks.
               byte[] buf=new byte[1024];
               int count=0;
               ByteBuilder sb=new ByteBuilder(4096);
               try{
               while((count=x.read(buf))>=0){
                   sb.write(buf,0,count);
               }
               }catch(IOException e1){
                   throw ErrorFactory.create(e1,393216);
               }
               setObjectValueAt(parameterIndex,sb.toByteArray());
           }
           }
       }
       @Override
       public void clearParameters() throws SQLException{
           //Sometimes the param count is 0, and paramValues is null:
          if(paramValues != null){
          // Values are nulled and only bit 4 is removed; bits 1 and 2 stay set. Setting dirty
          // makes the next execute scan the flags again.
          for(int i=0;i<paramValues.length;i++){
              paramValues[i]=null;
              if((paramFlags[i]&4)!=0){
                  paramFlags[i] -=4;
              }
          }
          dirty=true;
          }
       }
       private void checkParamsSet()throws SQLException{
           if(dirty){
           // A parameter counts as unset only when all its flag bits are zero, and the message
           // gives the first such index as 1-based.
           for(int i=0;i<paramValues.length;i++){
               if(paramFlags[i]==0){
               throw ErrorFactory.create("Please set value for parameter "+(i+1)+".",139299);
               }
           }
           dirty=false;
           }
       }
       @Override
       public void setObject(int parameterIndex, Object x, int targetSqlType,int scale) throws SQLException{
           // Null is stored without conversion; every other value is coerced toward targetSqlType
           // using getTypeCode().
           if(x!=null){
           // codes above 1000 are vendor-specific type codes
           switch(targetSqlType){
           case Types.INTEGER:x=Equality.toInt(x, getTypeCode());break;
           case Types.BIGINT:x=Equality.toLong(x, getTypeCode());break;
           case Types.DATE:if(!(x instanceof Date))x=Equality.toDate(x, getTypeCode(), null);break;
           case Types.TIME:if(!(x instanceof Time))x=Equality.toTime(x, getTypeCode(), null);break;
           case Types.TIMESTAMP:if(!(x instanceof Timestamp))x=Equality.toTimestamp(x, getTypeCode(), null);break;
           case Types.DOUBLE:case Types.FLOAT: if(!(x instanceof Double))x=Equality.toDouble(x, getTypeCode(), null);break;
           case Types.BINARY:case Types.VARBINARY:case Types.LONGVARBINARY:case 1113:case 1114:case 1117:
               // For stream input, scale is used as the byte length. The method returns early
               // because setBinaryStream stores the value itself.
               if(x instanceof InputStream){setBinaryStream(parameterIndex,(InputStream)x,scale);return;}
                   else if(!(x instanceof byte[]))x=Equality.toBytes(x, getTypeCode());break;
           case Types.NUMERIC:case Types.DECIMAL:if(!(x instanceof BigDecimal))x=Equality.toDecimal(x,scale, getTypeCode());break;
           case Types.CHAR:case Types.VARCHAR:
               if(!(x instanceof String))x=Equality.toStringValue(x, getTypeCode());break;
           case Types.LONGVARCHAR:
               if(x instanceof Reader){setCharacterStream(parameterIndex,(Reader)x,scale);return;}
               if(!(x instanceof String))x=Equality.toStringValue(x, getTypeCode());break;
            case Types.BIT:if(!(x instanceof Boolean))x=Equality.toBoolean(x, getTypeCode());break;
            case Types.TINYINT:if(!(x instanceof Byte))x=new Byte(Equality.toByte(x, getTypeCode()));break;
            case Types.SMALLINT:case 1116:if(!(x instanceof Short))x=new Short(Equality.toShort(x, getTypeCode()));break;
            case Types.REAL:if(!(x instanceof Float))x=Equality.toFloat(x, getTypeCode());break;
            case 1115:if(!(x instanceof Character))x=Equality.toCharacter(x);break;
            case Types.CLOB:
            	if(x instanceof Reader){setCharacterStream(parameterIndex,(Reader)x,scale);return;}
            	// The empty statement leaves char[] and Clob values unchanged; anything else goes
            	// through SqlConverter.
            	if(x instanceof char[]||x instanceof Clob);else x=SqlConverter.toClob(x,getTypeCode());break;
            case Types.BLOB:
            	if(x instanceof InputStream){setBinaryStream(parameterIndex, (InputStream)x, scale);return;}
            	if(x instanceof byte[]||x instanceof Blob);else x=SqlConverter.toBlob(x, getTypeCode());break;
        	case 1118:
        	case Types.JAVA_OBJECT:
        		x=Equality.toJavaObject(x);break;
        	case 1132:case 1133:case 1134:
                // JsonNode and String values are kept as they are; anything else becomes a string.
                if(x instanceof JsonNode||x instanceof String);else x=Equality.toStringValue(x,getTypeCode());break;
        	case Types.SQLXML:
        		if(!(x instanceof XmlElement||x instanceof XmlDocument||x instanceof String))x=Equality.toStringValue(x,getTypeCode());break;
        	default:break;
           }
           }
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException{
      int precision; 
           // NUMERIC and DECIMAL get scale 0. Every other type gets -1, which the stream branches
           // read as an unknown length. For example, setObject(i, stream, Types.BLOB) reads the
           // whole stream.
           switch(targetSqlType){case Types.NUMERIC:case Types.DECIMAL:precision=0;break;default:precision=-1;}
           setObject(parameterIndex,x,targetSqlType,precision);
       }
       @Override
       public void setObject(int parameterIndex, Object x) throws SQLException{
           // Stores the object with no conversion.
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public boolean execute() throws SQLException{
           ensureOpen();
           checkParamsSet();
           // True only when dispatch returns a ResultSet.
           return dispatch(-80298029,handle,target) instanceof ResultSet;
       }
       @Override
       public void close()throws SQLException{
           super.close();
        if(handle!=null){
            // The handle goes back to the connection together with the poolable flag. Nulling the
            // arrays makes later setters fail with the no-parameter error.
            connection.release(handle, isPoolable());
            handle=null;
            paramFlags=null;
            paramValues=null;
        }
       }
       @Override
       public ResultSetMetaData getMetaData() throws SQLException{
           ensureOpen();
          // Metadata comes from column 0 of the handle; the method returns null when that column
          // is not a ColumnInfo.
          ResultColumn desc=handle.columnAt(0,this);
          if(desc instanceof ColumnInfo){
              final Object[] infoRow=((RowData)desc.rowData).fields;
          return new MetaDataImpl(((ColumnInfo)desc).info,ColumnDef.build(infoRow, getTypeCode()));
          }else return null;
       }
       @Override
       public void setTimestamp(int parameterIndex, Timestamp x,Calendar cal) throws SQLException{
           setObjectValueAt(parameterIndex,Equality.timestampWithCalendar(x, cal,null,null,false));
       }
       @Override
       public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException{
           setObjectValueAt(parameterIndex,Equality.timeWithCalendar(x, cal,null,null,false));
       }
       @Override
       public void setDate(int parameterIndex, Date x, Calendar cal)throws SQLException{
           setObjectValueAt(parameterIndex,Equality.dateWithCalendar(x, cal, null, null, false));
       }
       @Override
       public void setArray(int parameterIndex, Array x) throws SQLException{
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setClob(int parameterIndex, Clob x)throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else setObjectValueAt(parameterIndex,x.getSubString(1,(int)x.length()));
       }
       @Override
       public void setBlob(int parameterIndex, Blob x)throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else setObjectValueAt(parameterIndex,x.getBytes(1,(int)x.length()));
       }
       @Override
       public void setRef(int parameterIndex, Ref x) throws SQLException{
           setObjectValueAt(parameterIndex,x);
       }
       @Override
       public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException{
           setObjectValueAt(parameterIndex,null);
       }
       @Override
       public void setCharacterStream(int parameterIndex, Reader x,int length) throws SQLException{
           if(x==null)setObjectValueAt(parameterIndex,null);
           else{
               // The buffer is the exact target size when the length is known; otherwise it is a
               // 512-char read buffer.
               char[] data=new char[length>=0?length:512];
               try{
               if(length>=0){
                   int count=0;
                   int read=0;
                   for(;count<length&&(read=x.read(data,count,length-count))>=0;){
                       count+=read;
                   }
                   // Trims the buffer when the reader ends before the requested length.
                   if(count<length){
                       data=ArrayUtil.slice(data,0,count);
                   }
                }
               else{
                   int count=0;
                   CharBuilder sb=new CharBuilder(1024);
                   while((count=x.read(data))!=-1)sb.append(data,0,count);
                   // With an unknown length, the reader is drained through the builder.
                   data=sb.toCharArray();
               }
               }catch(IOException e){
                   throw ErrorFactory.create(e,393216);
               }
               setObjectValueAt(parameterIndex,data);
            }
       }
       @Override
       public void clearBatch() throws SQLException{
           super.clearBatch();
        // Returns to row 0. The stored rows are not cleared, so row 0 still holds its earlier
        // values and flags.
        handle.paramStore.rowCount=0;
        loadParamsAt(0);
       }
       @Override
       public void addBatch() throws SQLException{
           checkParamsSet();
        // Consecutive parameter rows share one int[] {start,end} entry. On an empty batch, the
        // first call appends {0,0} and moves to row 1. A second call finds that int[] last, sets
        // its end to 1, and moves to row 2. After a non-int[] entry, a new range starts.
        int end=0;
           int[] args=null;
        if(batchValues.size()>0){
            Object next=batchValues.elementAt(batchValues.size()-1);
            if(next instanceof int[]){
                args=(int[])next;
                end=handle.paramStore.rowCount;
                args[1]=end;
            }
        }
        if(args==null){
            args=new int[]{handle.paramStore.rowCount,handle.paramStore.rowCount};
            batchValues.append(args);
        }
        handle.paramStore.rowCount++;
        // Makes sure the next row exists, then switches to it; loadParamsAt marks the statement
        // dirty so the new row is checked.
        ensureParamCapacity(handle.paramStore.rowCount);
        loadParamsAt(handle.paramStore.rowCount);
       }
       @Override
       public int[] executeBatch()throws SQLException{
           ensureOpen();
        // BatchResult carries the target, the range being run, and the counts it yields.
        BatchResult arg=new BatchResult(target);
        // Marks where this batch's results begin in resultValues, for the failure path.
        int oldResultCount=resultValues.size();
        try{
            handle.paramStore.rowCount=0;
            // A single range is dispatched once and its counts are taken from arg.counts; a single
            // String entry runs through executeSingle.
            if(batchValues.size()==1){
                Object next=batchValues.elementAt(0);
                if(next instanceof int[]){
                    arg.argRows=(int[])next;
                    dispatch(71,handle,arg);
                }else
                    arg.counts=new int[]{executeSingle((String)next,target)};
            }else{
            // With several entries, counts are appended in batch order.
            IntList counts=new IntList();
            for(int i=0;i<batchValues.size();i++){
                Object elem=batchValues.elementAt(i);
                if(elem instanceof int[]){
                    arg.argRows=(int[])elem;
                    dispatch(71,handle,arg);
                    counts.addAllArray(arg.counts);
                }else counts.addValue(executeSingle((String)elem,target));
            }
            arg.counts=counts.toIntArray();
            }
            // Returns to row 0 so the next parameters go into the first row.
            handle.paramStore.rowCount=0;
            loadParamsAt(0);
            return arg.counts;
        }catch(SQLException e){
            if(arg.argRows==null){//only plain SQL entries ran: collect their update counts
                arg.counts=new int[resultValues.size()-oldResultCount];
                for(int i=0;i<arg.counts.length;i++){
                    Object val=resultValues.elementAt(oldResultCount+i);
                    if(val instanceof Number)arg.counts[i]=((Number)val).intValue();
                }
            }
            // Keeps the SQLState and vendor code, reports the collected counts, and chains the
            // original exception.
            BatchUpdateException batchException=new BatchUpdateException(e.toString(),e.getSQLState(),e.getErrorCode(),arg.counts);
            batchException.setNextException(e);
            throw batchException;
        }finally{
            // Runs on success and on failure, emptying the batch and restarting at row 0.
            clearBatch();
        }
       }

		@Override
		public void setURL(int parameterIndex, URL x) throws SQLException {
			setObjectValueAt(parameterIndex,x);
		}

		@Override
		public ParameterMetaData getParameterMetaData() throws SQLException {
			// Each column is resolved through columnAt before the metadata is built for paramCount
			// parameters.
			for(int i=0;i<handle.columns.length;i++){
				this.handle.columns[i]=this.handle.columnAt(i, this);
			  }
			return ParamMetaDataFactory.create(handle.columns, paramCount);
		}

		@Override
		public void setRowId(int parameterIndex, RowId x) throws SQLException {
			// Always throws, since RowId parameters are not accepted.
			throw ErrorFactory.create("PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.",(40<<10));
		}

		@Override
		public void setNString(int parameterIndex, String value)
				throws SQLException {
			setString(parameterIndex,value);
		}

		@Override
		public void setNCharacterStream(int parameterIndex, Reader x,
				long length) throws SQLException {
			if(x==null)setObjectValueAt(parameterIndex,null);
            else{
                // The long length is narrowed to int for the buffer size and the read offsets.
                char[] data=new char[length>=0?(int)length:512];
                try{
                if(length>=0){
                    long count=0;
                    int read=0;
                    for(;count<length&&(read=x.read(data,(int)count,(int)(length-count)))>=0;){
                        count+=read;
                    }
                    if(count<length){
                        data=ArrayUtil.slice(data,0,(int)count);
                    }
                 }
                else{
                    int count=0;
                    CharBuilder sb=new CharBuilder(1024);
                    while((count=x.read(data))!=-1)sb.append(data,0,count);
                    data=sb.toCharArray();
                }
                }catch(IOException e){
                    throw ErrorFactory.create(e,393216);
                }
                setObjectValueAt(parameterIndex,data);
             }
		}

		@Override
		public void setNClob(int parameterIndex, NClob nclob)
				throws SQLException {
			if(nclob==null)setObjectValueAt(parameterIndex,null);
			else{
				// The NClob is read through its character stream, using its own length.
				setNCharacterStream(parameterIndex,nclob.getCharacterStream(),nclob.length());
			}
			
		}

		@Override
		public void setClob(int parameterIndex, Reader reader, long length)
				throws SQLException {
			setCharacterStream(parameterIndex, reader, length);
			
		}

		@Override
		public void setBlob(int parameterIndex, InputStream inputStream,
				long length) throws SQLException {
			setBinaryStream(parameterIndex, inputStream, length);
			
		}

		@Override
		public void setNClob(int parameterIndex, Reader reader, long length)
				throws SQLException {
			setNCharacterStream(parameterIndex, reader, length);
			
		}

		@Override
		public void setSQLXML(int parameterIndex, SQLXML xmlObject)
				throws SQLException {
			if(xmlObject==null)setObjectValueAt(parameterIndex,null);
			else{
				// The SQLXML value is read fully as characters, with an unknown length.
				setCharacterStream(parameterIndex, xmlObject.getCharacterStream());
			}
		}

		@Override
		public void setAsciiStream(int parameterIndex, InputStream x, long length)
				throws SQLException {
			if(x==null)setObjectValueAt(parameterIndex,null);
            else setBinaryStream(parameterIndex,x,length);
			
		}

		@Override
		public void setBinaryStream(int parameterIndex, InputStream x,
				long length) throws SQLException {
			// The long length is narrowed to int and handled by the int overload.
			setBinaryStream(parameterIndex,x,(int)length);
			
		}

		@Override
		public void setCharacterStream(int parameterIndex, Reader reader,
				long length) throws SQLException {
			setCharacterStream(parameterIndex,reader,(int)length);
			
		}

		@Override
		public void setAsciiStream(int parameterIndex, InputStream x)
				throws SQLException {
			if(x==null)setObjectValueAt(parameterIndex,null);
            else setBinaryStream(parameterIndex,x);
			
		}

		@Override
		public void setBinaryStream(int parameterIndex, InputStream x)
				throws SQLException {
			// -1 selects the read-until-end branch.
			setBinaryStream(parameterIndex,x,-1);
			
		}

		@Override
		public void setCharacterStream(int parameterIndex, Reader reader)
				throws SQLException {
			setCharacterStream(parameterIndex,reader,-1);
			
		}

		@Override
		public void setNCharacterStream(int parameterIndex, Reader x)
				throws SQLException {
			setNCharacterStream(parameterIndex,x,-1L);
			
		}

		@Override
		public void setClob(int parameterIndex, Reader reader)
				throws SQLException {
			setCharacterStream(parameterIndex, reader);
			
		}

		@Override
		public void setBlob(int parameterIndex, InputStream inputStream)
				throws SQLException {
			setBinaryStream(parameterIndex, inputStream);
			
		}

		@Override
		public void setNClob(int parameterIndex, Reader reader)
				throws SQLException {
			setNCharacterStream(parameterIndex, reader);
			
		}

		@Override
		public void setObject(int parameterIndex, Object x,
				SQLType targetSqlType, int scaleOrLength) throws SQLException {
			// Uses the vendor type number of the SQLType as the JDBC type code.
			setObject(parameterIndex,x,targetSqlType.getVendorTypeNumber().intValue(),scaleOrLength);
		}

		@Override
		public void setObject(int parameterIndex, Object x,
				SQLType targetSqlType) throws SQLException {
			setObject(parameterIndex,x,targetSqlType.getVendorTypeNumber().intValue());
			
		}

		@Override
		public long executeLargeUpdate() throws SQLException {
			ensureOpen();
            checkParamsSet();
           // Same command code and null handling as executeUpdate, but returns a long.
           Object ret=dispatch(71,handle,target);
           if(ret==null)return 0L;
           else return((Number)ret).longValue();
		}
 
   }
