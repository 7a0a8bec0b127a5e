/*
 * Binds JDBC parameters for a statement whose parsed query and parameter buffer come from the
 * connection's statement cache, then runs it through the inherited executeWithArgs and executeCore
 * paths. Every setter ends in setParameterValue, which writes into the current row of the cached
 * ParameterBuffer through parameterFlags and parameterValues. addBatch moves to the next row and
 * records row ranges in batchCommands; executeBatch runs them and goes back to row 0. Before
 * executeQuery, executeUpdate, execute or addBatch, checkParametersSet rejects any parameter whose
 * flag byte is still zero, and close hands the cache entry back to the connection.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.CharArrayBuilder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Equality;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.JsonBase;
import com.valsalia.data.ParameterBuffer;
import com.valsalia.sql.common.ColumnMetaData;
import com.valsalia.sql.common.LobConverter;

public class PreparedStatementImpl extends
	JdbcStatement implements PreparedStatement 
{
    /**
     * Shared with the connection's statement cache; its ParameterBuffer holds every batch row, so
     * the rows outlive this object and are reused when the entry is handed out again. Null after
     * close.
     */
    protected StatementBase cacheEntry = null;
    
    /**
     * The stream is bound as raw bytes through setBinaryStream, with no character decoding; a null
     * stream binds SQL null.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x,
	    int length) throws SQLException 
	    {
		if(x==null){
		    setParameterValue(parameterIndex, null);
		}else{
		    setBinaryStream(parameterIndex,x,length);
		}
	    }
    
    /**
     * Set whenever a row is selected or parameters are cleared; checkParametersSet only validates
     * flags while it is true, and resets it afterwards.
     */
    private boolean parametersDirty = false;
    /**
     * Taken from the cached query at construction; zero leaves parameterFlags and parameterValues
     * null, so every setter fails with the "hasn't any parameter" error.
     */
    private int parameterCount = 0;

    public int getParameterCount(){
	return parameterCount;
    }
    
    /**
     * One byte per parameter in the current batch row: setParameterValue sets 0x01 and 0x04,
     * markParameterBound sets 0x02, and clearParameters removes only 0x04. A zero byte means the
     * parameter was never touched in this row.
     */
    protected byte[] parameterFlags;

    /**
     * Aliases one row of cacheEntry.buffer.valueRows rather than holding a private array.
     */
    private Object[] parameterValues;
    protected Object[] getParameterValues(){
	return parameterValues;
    }
    
    // Points the current flags and values at one row of the batch buffer.
    private void selectBatchSlot(int row)
    {
	  // With no parameters the rows were never allocated, so the null arrays are left as they are.
	  if(parameterCount >0)
	  {
     	      // The newly selected row has its own flags, so the next execute or addBatch has to
     	      // check them again.
     	      this.parametersDirty=true;
	      this.parameterFlags = cacheEntry.buffer.flagRows[row];
	      this.parameterValues = cacheEntry.buffer.valueRows[row];
	  }
    }
    
    /**
     * Grows the shared row arrays so that row batchIndex exists, with 100 rows of headroom past
     * it. For example the constructor's call with 0 on an empty buffer makes rows 0 to 99; when
     * addBatch reaches row 100, old is 100, below 101, and the arrays grow to 200. Existing rows
     * are carried over by reference and only the new ones are allocated, with zeroed flags.
     */
    private void ensureBatchCapacity(int batchIndex)
    {
	if(parameterCount >0)
	{
	    int old = cacheEntry.buffer.valueRows == null?0:cacheEntry.buffer.valueRows.length;
	    
	    if (old < batchIndex + 1)
	    {
		int newLength = batchIndex+100;
		byte[][] newFlags = new byte[newLength][];
		
		Object[][] newValues = new Object[newFlags.length][];
		
		if(old>0){
		    System.arraycopy(cacheEntry.buffer.flagRows, 0, newFlags, 0, old);
		    System.arraycopy(cacheEntry.buffer.valueRows, 0, newValues, 0, old);
		}
		for(int i=old;i<newLength;i++){
		    newFlags[i] = new byte[parameterCount];
		    newValues[i] = new Object[parameterCount];
		}
		
		cacheEntry.buffer.flagRows = newFlags;
		cacheEntry.buffer.valueRows = newValues;
	    }
	}
    }

   /**
    * Creates a new PreparedStatementImpl object.
    */
   protected PreparedStatementImpl(AbstractConnection cnc, String sql, int resultSetType, int resultSetConcurrency,int tranlev, Object pvc)throws SQLException
   {
      super(cnc, resultSetType, resultSetConcurrency,tranlev);

      // The first user of a cache entry gives it a ParameterBuffer, and for a callable statement
      // also an ObjectHashtable cache and every cursor resolved up front.
      cacheEntry = cnc.getCachedStatement(sql,false);
      if(cacheEntry.buffer==null){
	  cacheEntry.flagged = true;
	  cacheEntry.buffer = new ParameterBuffer();
	  if(this instanceof CallableStatement){
	      if(cacheEntry.cache==null){
		  cacheEntry.cache = new ObjectHashtable(32,true);
	      }
	      for(int i=0;i<cacheEntry.cursors.length;i++){
		  cacheEntry.getCursor(i,this);
	      }
	  }
      }else{
	  // A reused entry keeps its rows but starts writing at row 0 again.
	  cacheEntry.buffer.rowIndex = 0;
      }
      
      parameterCount = cacheEntry.query.parameterCount;
      
      // Row 0 has to exist before selectBatchSlot points the flag and value arrays at it.
      ensureBatchCapacity(0);
      
      selectBatchSlot(0);
      
      this.context = pvc;
      
      this.setPoolableFlag(true);
   }

   /**
    * The current row is validated first, and the result of executeWithArgs is cast straight to
    * ResultSet.
    */
   public ResultSet executeQuery() throws SQLException
   {
	checkOpen();
	checkParametersSet();
      {
         return (ResultSet) executeWithArgs(65, cacheEntry ,context);
      }
   }

   /**
    * A null result from executeWithArgs is reported as an update count of 0; any other result is
    * read as a Number.
    */
   public int executeUpdate() throws SQLException
   {
       {
	         checkOpen();
	 	checkParametersSet();
       
           Object n =executeWithArgs(67, cacheEntry ,context); 
           return n==null?0:((Number)n).intValue();
       }
   }

   /**
    * Binds par[0] to parameter 1, par[1] to parameter 2 and so on, without checkParametersSet, so
    * parameters beyond par keep their earlier values and a null array binds nothing. The array
    * returned comes from the inherited results list, not from the value executeWithArgs returns.
    */
   public Object[] executeWithParameters(int upd, Object[] par)throws SQLException
   {  
       checkOpen();
	
       for(int i=0;par!=null && i<par.length;i++){
	   setParameterValue(i+1,par[i]);
       }
       executeWithArgs(upd, cacheEntry, context);
       return results.toArray();
   }
   
   
   /**
    * The pre-decrement in the left-hand index runs before the right side is read, so both sides
    * use the zero-based slot; parameter 1 sets bit 0x02 in parameterFlags[0]. Null flags mean the
    * statement has no parameters, and the range error restores the caller's one-based number with
    * ++.
    */
   protected void markParameterBound(int parameterIndex)throws SQLException
   {
      try
      {
         parameterFlags[--parameterIndex] = (byte)(parameterFlags[parameterIndex] | 0x0002);
      } 
      catch(NullPointerException e)
      {
         throw ErrorFactory.create("Your statment hasn't any parameter!",139299);
      } 
      catch(ArrayIndexOutOfBoundsException e)
      {
         throw ErrorFactory.create(new StringBuffer().append( "ParameterIndex is from 1 to ").append(  this.parameterValues.length).append(  ", but you have used ").append(  ++parameterIndex).toString(),139299);
      } 
   }
   
   
   /**
    * Index 3 updates slot 2, setting bits 0x01 and 0x04 and storing the value object itself; null
    * is stored as is and still counts as set. Index 0 becomes slot -1 and raises the range error,
    * which quotes the caller's original index.
    */
   private void setParameterValue(int parameterIndex,Object value) throws SQLException
   {
      try
      {
         parameterFlags[--parameterIndex] |= 0x01;         
         parameterFlags[parameterIndex] |= 0x04;         
         parameterValues[parameterIndex] = value;
      }
      catch(NullPointerException e)
      {
         throw ErrorFactory.create("Your statment hasn't any parameter!",139299);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         throw ErrorFactory.create(new StringBuffer().append("ParameterIndex is from 1 to ").append(this.parameterValues.length).append(", but you have used ").append(++parameterIndex).toString(),139299);
      }   
   }
   
   /**
    * The SQL type is ignored; null is bound like any other value.
    */
   public void setNull(int parameterIndex,int sqlType) throws SQLException
   {
       setParameterValue(parameterIndex,null);
   }
   
   public void setBoolean(int parameterIndex,boolean x) throws SQLException
   {
       setParameterValue(parameterIndex,(x?Boolean.TRUE:Boolean.FALSE));
   }
   
   public void setByte(int parameterIndex,byte x) throws SQLException
   {
       setParameterValue(parameterIndex,new Byte(x));
   }
   
   public void setShort(int parameterIndex,short x) throws SQLException
   {
       setParameterValue(parameterIndex,new Short(x));
   }
   
   public void setInt(int parameterIndex,int x) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toInteger(x));
   }
   
   public void setLong(int parameterIndex,long x) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toLong(x));
   }
   
   public void setFloat(int parameterIndex,float x) throws SQLException
   {
       setParameterValue(parameterIndex,new Float(x));
   }
   
   public void setDouble(int parameterIndex,double x) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toDouble(x));
   }
   
   public void setBigDecimal(int parameterIndex,BigDecimal x) throws SQLException
   {
       setParameterValue(parameterIndex,x);
   }
   
   public void setString(int parameterIndex,String x) throws SQLException
   {
       setParameterValue(parameterIndex,x);
   }
   
   public void setBytes(int parameterIndex,byte[] x) throws SQLException
   {
       setParameterValue(parameterIndex,x);
   }
   
   /**
    * The date, time and timestamp setters without a calendar use the statement's calendar from
    * getCalendar.
    */
   public void setDate(int parameterIndex,Date x) throws SQLException
   {
       setDate(parameterIndex, x, getCalendar());
   }
   
   public void setTime(int parameterIndex,Time x) throws SQLException
   {
       setTime(parameterIndex, x, getCalendar());     
   }
   
   public void setTimestamp(int parameterIndex,Timestamp x) throws SQLException
   {
       setTimestamp(parameterIndex, x, getCalendar());  
   }
   
   public void setAsciiStream(int parameterIndex,InputStream x,int length) throws SQLException
   {
       if(x==null){
	   setParameterValue(parameterIndex,null);
       }else{
	   setBinaryStream(parameterIndex,x,length);
       }  
   }
   
   /**
    * A non-negative length reads into an array of exactly that size with readNBytes; if the stream
    * ends sooner, the array keeps its full size with zeros past the bytes read. A negative length
    * reads to end of stream in 1024-byte chunks gathered in a ByteBuffer. Read failures are
    * rethrown as SQLException with code 393216.
    */
   public void setBinaryStream(int parameterIndex, InputStream x,int length) throws SQLException
   {
       if(x==null){
	   setParameterValue(parameterIndex,null);
       }else{
	   if(length>=0){
	       byte[] buf=new byte[length];
	       try{
		   x.readNBytes(buf, 0, length);
	       }catch (IOException e){
		   throw ErrorFactory.create(e, 393216);
	       }
	       setParameterValue(parameterIndex,buf);
	   }else{
	       byte[] buf=new byte[1024];
	       ByteBuffer bb=new ByteBuffer(4096);
	       int len;
	       try{
		   while( (len=x.read(buf)) >= 0){
		       bb.write(buf,0,len);
		   }
	       }catch (IOException e){
		   throw ErrorFactory.create(e, 393216);
	       }
	       setParameterValue(parameterIndex,bb.toByteArray());
	   }	      
       }
   }
   
   /**
    * Clears only the current batch row: values become null and bit 0x04 is removed, but 0x01 and
    * 0x02 stay, so checkParametersSet still accepts a cleared parameter that had been set.
    * Subtracting 4 clears the bit because the test just proved it set.
    */
   public void clearParameters() throws SQLException
   {
	if(parameterValues!=null){
	     for(int i=0;i<this.parameterValues.length;i++){
	         parameterValues[i]=null;
	         if((parameterFlags[i]&0x04)!=0){
		     parameterFlags[i] -= 4;
	         }
	     }
	     this.parametersDirty=true;
	}
   }
   
   /**
    * Throws on the first parameter whose flag byte is zero, naming it one-based; once passed, the
    * check is skipped until selectBatchSlot or clearParameters marks the statement dirty again.
    */
   private void checkParametersSet()throws SQLException
   {
       if(this.parametersDirty)
      {
	 for (int i=0;i<this.parameterValues.length;i++)
	 {
	     if (this.parameterFlags[i]==0)
	     {
		 throw ErrorFactory.create(new StringBuffer().append("Please set value for parameter ").append(i+1).append(".").toString(),139299);
	     }
      	}
	 this.parametersDirty=false;
      }
   }
   
   /**
    * Converts a non-null value to the Java type matching targetSqlType before binding; null is
    * bound without conversion and unlisted type codes leave the value unchanged. For the stream
    * types a Reader or InputStream is read at once with scale used as its length, so a negative
    * scale reads to the end.
    */
   public void setObject(int parameterIndex,Object x,int targetSqlType, int scale) throws SQLException
   {	
	  if(x!=null){
              switch(targetSqlType){
	      case Types.BIT://-7:
		  if(!(x instanceof Boolean)){
		      x = Equality.toBoolean(x, getDbName());
		  }
		  break;
	      case Types.TINYINT: //-6:
		  if(!(x instanceof Byte)){
		      x = new Byte(Equality.toByte(x, getDbName()));
		  }
		  break;
	      case Types.SMALLINT://5:
	      case 1116:
		  if(!(x instanceof Short)){
		      x = new Short(Equality.toShort(x, getDbName()));
		  }
		  break;
	      case Types.INTEGER://4:
		  // INTEGER and BIGINT always go through conversion, even when the value already has that
		  // type.
		  x = Equality.toInteger(x, getDbName());
		  break;
	      case Types.BIGINT://-5:
		  x = Equality.toLongObject(x, getDbName());
		  break;
	      case Types.FLOAT://6:
	      case Types.DOUBLE://8:
		  if(!(x instanceof Double)){
		      x = Equality.toDoubleObject(x, getDbName(), null);
		  }
		  break;
	      case Types.REAL://7:
		  if(!(x instanceof Float)){
		      x = Equality.toFloat(x, getDbName());
		  }
		  break;
	      case Types.DECIMAL://3:
	      case Types.NUMERIC://2:
		  // An existing BigDecimal keeps its own scale; only other values are scaled.
		  if(!(x instanceof BigDecimal)){
		      x = Equality.toScaledBigDecimal(x, scale, getDbName());
		  }
		  break;
	      case Types.DATE:
		  if(!(x instanceof Date)){
		      x = Equality.toDate(x, getDbName(),null);
		  }
		  break;
	      case Types.TIME:
		  if(!(x instanceof Time)){
		      x = Equality.toTime(x, getDbName(),null);
		  }
		  break;
	      case Types.TIMESTAMP:
		  if(!(x instanceof Timestamp)){
		      x = Equality.toTimestamp(x, getDbName(),null);
		  }
		  break;
	      case Types.VARCHAR:
	      case Types.CHAR:
		  if(!(x instanceof String)){
		      x = Equality.toStringValue(x, getDbName());
		  }
		  break;
	      case Types.LONGVARCHAR:
		  if (x instanceof Reader){
		      setCharacterStream(parameterIndex,(Reader) x,scale);
		      return;
		  }else if (!(x instanceof String)){
		      x = Equality.toStringValue(x, getDbName());
		  }
		  break;
	      case Types.LONGVARBINARY:
	      case Types.BINARY:
	      case Types.VARBINARY:
		  if (x instanceof InputStream){
		      setBinaryStream(parameterIndex, (InputStream) x, scale);
		      return;
		  }else if (!(x instanceof byte[])){
		      x = Equality.toBytes(x, getDbName());
		  }
		  break;
	      case Types.BLOB:
		  if (x instanceof InputStream){
		      setBinaryStream(parameterIndex, (InputStream) x, scale);
		      return;
		  }else if (!(x instanceof byte[]) && !(x instanceof Blob)){
		      x = (LobConverter.toBlob(x, getDbName()));
		  }
		  break;
	      case Types.CLOB://2005:
		  if (x instanceof Reader){
		      setCharacterStream(parameterIndex,(Reader) x,scale);
		      return;
		  }else if (!(x instanceof char[]) && !(x instanceof Clob)){
		      x = (LobConverter.toClob(x, getDbName()));
		  }
		  break;
	      case 1115:
		  if(!(x instanceof Character)){
		      x = Equality.toCharacter(x);
		  }
		  break;
	      case 1113:
	      case 1114:
	      case 1117:
		  if (x instanceof InputStream){
		      setBinaryStream(parameterIndex, (InputStream) x, scale);
		      return;
		  }else if (!(x instanceof byte[])){
		      x = Equality.toBytes(x, getDbName());
		  }
		  break;
	      case 1118:
	      case 2000:
		  x=Equality.toJavaObject(x);
		  break;
              case 1132:
              case 1133:
		  if(!(x instanceof JsonBase || x instanceof String) ){
		      x = Equality.toStringValue(x, getDbName());
		  }
		  break;
	      default:
		  break;
              }
	  }
      setParameterValue(parameterIndex, x);

   }
   
   /**
    * Picks the scale for the four-argument form: 0 for NUMERIC and DECIMAL, -1 for every other
    * type. For example setObject(1, stream, Types.BLOB) passes -1, so setBinaryStream reads the
    * stream to its end.
    */
   public void setObject(int parameterIndex,Object x,int targetSqlType) throws SQLException
   {
       //for numeric
       int scale;
       switch(targetSqlType)
       {
       case Types.NUMERIC:
       case Types.DECIMAL:
    	   scale=0;
    	   break;
       default:
    	   scale=-1;
       }
       setObject(parameterIndex,x,targetSqlType,scale);
   }
   
   /**
    * Binds the object exactly as given, with no type conversion and no stream reading.
    */
   public void setObject(int parameterIndex,Object x) throws SQLException
   {
       setParameterValue(parameterIndex,x);
   }
   
   /**
    * True only when executeWithArgs returned a ResultSet; update counts and null give false.
    */
   public boolean execute() throws SQLException
   {
       checkOpen();
          
      checkParametersSet();
      Object n =executeWithArgs(-80298029, cacheEntry ,context);
      return (n instanceof ResultSet);
   }
   
   public void close() throws SQLException
   {
	// The superclass closes first; then the cache entry goes back to the connection with the
	// poolable flag. Nulling cacheEntry makes a second close skip this block, and later setters
	// fail with the no-parameter error.
	super.close();
	if(cacheEntry!=null){
	    connection.prepareCached(cacheEntry,this.isPoolableFlag());
	    cacheEntry=null;
	    parameterFlags=null;
	    parameterValues=null;
	}

   }
   
   public ResultSetMetaData getMetaData() throws SQLException
   {
       checkOpen();
       // Column metadata exists only when the first cursor is a PlanExecutor, whose query state
       // cells describe the columns; any other cursor gives null.
       ParamDef cursor = cacheEntry.getCursor(0,this);
       if(cursor instanceof PlanExecutor){
	   Object[] cells = ((QueryState) cursor.state).cells;
	   return new ColumnMetaData(((PlanExecutor) cursor).mode
		   , ColumnFactory.createColumns(cells,getDbName()));
       }
       return null;
   }
   
   /**
    * The calendar goes to Equality for conversion before the value is stored; the time and date
    * forms below do the same.
    */
   public void setTimestamp(int parameterIndex,Timestamp x, Calendar cal) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toTimestamp(x, cal, null, null,false));
   }
   
   public void setTime(int parameterIndex,Time x,Calendar cal) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toTime(x, cal, null, null,false));
   }
   
   public void setDate(int parameterIndex,Date x, Calendar cal) throws SQLException
   {
       setParameterValue(parameterIndex,Equality.toDate(x, cal, null, null,false));
   }
   
   public void setArray(int parameterIndex, Array x) throws SQLException
   {
       setParameterValue(parameterIndex,x);
   }
   
   /**
    * The whole Clob is read into a String from position 1 for its length cast to int.
    */
   public void setClob(int parameterIndex,Clob x) throws SQLException
   {
      if(x==null){
	  setParameterValue(parameterIndex,null);
      }else{
	  setParameterValue(parameterIndex, x.getSubString(1, (int) x.length()));
      }
   }
   
   /**
    * The whole Blob is copied into a byte array at bind time, from position 1 for its length cast
    * to int.
    */
   public void setBlob(int parameterIndex,Blob x) throws SQLException
   {
      if(x==null){
	  setParameterValue(parameterIndex,null);
      }else{
	  setParameterValue(parameterIndex, x.getBytes(1, (int) x.length()));
      }
   }
   
   public void setRef(int parameterIndex,Ref x) throws SQLException
   {
	setParameterValue(parameterIndex,x);
   }
   
   public void setNull(int parameterIndex,int sqlType,String typeName) throws SQLException
   {
	setParameterValue(parameterIndex,null);
   }

   /**
    * A non-negative length reads until that many chars or end of stream; if the reader ends first
    * the array is cut to what was read, so length 10 with 6 chars available gives a 6-char array.
    * A negative length reads to the end in 512-char chunks gathered in a CharArrayBuilder. The
    * value is bound as a char[].
    */
   public void setCharacterStream(int parameterIndex,Reader reader,int length) throws SQLException
   {
       if(reader==null){
	   setParameterValue(parameterIndex,null);
       }else{
	   char[] value=new char[length>=0?length:512];
	   try
	   {
	       if(length>=0){
		   int pos=0,read;
		   while (pos < length){
		       read = reader.read(value, pos, length - pos);
		       if (read < 0){
			   break;  // EOF
		       }
		       pos += read;
		   }
		   if(pos<length){
		       value=ByteArrayUtil.copyRange(value,0,pos);
		   }
	       }else{
		   CharArrayBuilder cb=new CharArrayBuilder(1024);
		   int len;
		   while ((len = reader.read(value)) != -1) {
			cb.append(value, 0, len);
	        }
	        value=cb.toCharArray();
	       }     
	   }
	   catch(IOException e)
	   {
	      throw ErrorFactory.create(e, 393216);
	   }
	   setParameterValue(parameterIndex,value);
       }
   }
   
   public void clearBatch() throws SQLException
   {
      
      super.clearBatch();               

      // Row arrays are kept for reuse, and the write position and current row go back to 0.
      cacheEntry.buffer.rowIndex=0;
      this.selectBatchSlot(0);
      
   }   
   
   /**
    * Validates the current row, then records it in batchCommands. Consecutive rows share one int[]
    * holding the first and last row inclusive: the first call adds [0,0] and the next widens it to
    * [0,1]. Any other entry in between, such as a SQL string, makes the next call start a new
    * range. The write position then moves on to the next row, allocated if needed and selected,
    * which marks the statement dirty.
    */
   public void addBatch() throws SQLException
   {
      checkParametersSet();

        int[] last = (int[]) null;

        if (batchCommands.size() > 0)
        {
            Object o = batchCommands.get(batchCommands.size() - 1);

            if (o instanceof int[])
            {
                last = (int[]) o;
                last[1] = cacheEntry.buffer.rowIndex;
            }
        }

        if (last == null)
        {
            int[] newRange = new int[2];

            newRange[0] = cacheEntry.buffer.rowIndex;
            newRange[1] = cacheEntry.buffer.rowIndex;
            batchCommands.add(newRange);
        }
      
      cacheEntry.buffer.rowIndex++;
      this.ensureBatchCapacity(cacheEntry.buffer.rowIndex);
      this.selectBatchSlot(cacheEntry.buffer.rowIndex);
   }
   
   /**
    * Runs every recorded command in order and returns one update count list for them all.
    */
   public int[] executeBatch() throws SQLException
   {
      checkOpen();
      
      // cf carries each row range into executeCore and brings its update counts back in
      // cf.indexes.
      ColumnFilter cf=new ColumnFilter(context);
      
      try{
	  
          cacheEntry.buffer.rowIndex=0;
	  // A single command returns its counts directly; several are concatenated in batch order,
	  // each SQL string adding one count.
	  if(batchCommands.size()==1){            
	     Object o=batchCommands.get(0);
	     if (o instanceof int[])
	     {
		 cf.range = (int[])o;
		 executeCore(67,cacheEntry,cf);
	     }else{
		 int rcx = executeUpdateInternal((String)o, context);
		 cf.indexes=new int[]{ rcx };
	     }
	   }else{
	      IntList ls = new IntList();
	      for (int j = 0; j < batchCommands.size(); j++)
	      {
		 Object o=batchCommands.get(j); 
		 if (o instanceof int[])
		 {
                    cf.range = (int[])o;
		    executeCore(67,cacheEntry,cf);
		    ls.addAll(cf.indexes);
		   }
		   else{
		      ls.add(executeUpdateInternal((String)o, context));
                   }
	      }
	      cf.indexes=ls.toArray();
	   }
	   
	  cacheEntry.buffer.rowIndex=0;
	  this.selectBatchSlot(0);
	
           return cf.indexes;
      }
      catch(SQLException batchException)
      {
	  // When no range was ever run, the partial counts come from the inherited results list, with
	  // 0 for entries that are not Numbers.
	  if(cf.range==null){
	      cf.indexes = new int[results.size()];
	      for(int j=0;j<cf.indexes.length;j++)
	      {
		 Object o=results.get(j); 
		 if (o instanceof Number)
		 {
		    cf.indexes[j]=((Number) o).intValue();
		 }
	      }
	  }

        BatchUpdateException b=new BatchUpdateException(batchException.toString(),batchException.getSQLState(),batchException.getErrorCode(), cf.indexes);
        // The original error stays reachable as the next exception of the BatchUpdateException.
        b.setNextException(batchException);
        throw(b);
      }
      finally
      {
         // The batch is emptied and row 0 reselected whether the run succeeded or failed.
         clearBatch();
      }
   }   
   
   public void setURL(int parameterIndex,URL x) throws SQLException
   {
       setParameterValue(parameterIndex, x);
   }

   /**
    * Value from the constructor's pvc argument, passed to every execution and wrapped in the
    * ColumnFilter for batches.
    */
   private Object context;
 
   public ParameterMetaData getParameterMetaData() throws SQLException
   {
      // Every cursor is resolved before metadata is built from them, sized by parameterCount.
      for(int i=0;i<cacheEntry.cursors.length;i++){
	  cacheEntry.getCursor(i,this);
      }
      return ParameterMetaDataFactory.createParameterMetaData(cacheEntry.cursors, parameterCount);
   }

   // JDBC 4 setters: a stream without a length is read to its end (length -1), a long length
   // must fit an int; national character values are bound as the character ones.

   private static int toIntLength(long length) throws SQLException
   {
      // Lengths above Integer.MAX_VALUE are rejected, so 3000000000 throws; negative lengths pass
      // through and make the stream setters read to the end.
      if(length>Integer.MAX_VALUE)
         throw ErrorFactory.create("Stream length "+length+" is too large", 139299);
      return (int) length;
   }

   public void setAsciiStream(int parameterIndex,InputStream x) throws SQLException
   {
      setAsciiStream(parameterIndex,x,-1);
   }

   public void setAsciiStream(int parameterIndex,InputStream x,long length) throws SQLException
   {
      setAsciiStream(parameterIndex,x,toIntLength(length));
   }

   public void setBinaryStream(int parameterIndex,InputStream x) throws SQLException
   {
      setBinaryStream(parameterIndex,x,-1);
   }

   public void setBinaryStream(int parameterIndex,InputStream x,long length) throws SQLException
   {
      setBinaryStream(parameterIndex,x,toIntLength(length));
   }

   public void setCharacterStream(int parameterIndex,Reader reader) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,-1);
   }

   public void setCharacterStream(int parameterIndex,Reader reader,long length) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,toIntLength(length));
   }

   public void setBlob(int parameterIndex,InputStream inputStream) throws SQLException
   {
      setBinaryStream(parameterIndex,inputStream,-1);
   }

   public void setBlob(int parameterIndex,InputStream inputStream,long length) throws SQLException
   {
      setBinaryStream(parameterIndex,inputStream,toIntLength(length));
   }

   public void setClob(int parameterIndex,Reader reader) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,-1);
   }

   public void setClob(int parameterIndex,Reader reader,long length) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,toIntLength(length));
   }

   public void setNString(int parameterIndex,String value) throws SQLException
   {
      setString(parameterIndex,value);
   }

   public void setNCharacterStream(int parameterIndex,Reader value) throws SQLException
   {
      setCharacterStream(parameterIndex,value,-1);
   }

   public void setNCharacterStream(int parameterIndex,Reader value,long length) throws SQLException
   {
      setCharacterStream(parameterIndex,value,toIntLength(length));
   }

   public void setNClob(int parameterIndex,java.sql.NClob value) throws SQLException
   {
      setClob(parameterIndex,value);
   }

   public void setNClob(int parameterIndex,Reader reader) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,-1);
   }

   public void setNClob(int parameterIndex,Reader reader,long length) throws SQLException
   {
      setCharacterStream(parameterIndex,reader,toIntLength(length));
   }

   /** A row id is bound as its bytes. */
   public void setRowId(int parameterIndex,java.sql.RowId x) throws SQLException
   {
      setParameterValue(parameterIndex,x==null?null:x.getBytes());
   }

   /** An XML value is bound as its text. */
   public void setSQLXML(int parameterIndex,java.sql.SQLXML xmlObject) throws SQLException
   {
      setParameterValue(parameterIndex,xmlObject==null?null:xmlObject.getString());
   }
}
