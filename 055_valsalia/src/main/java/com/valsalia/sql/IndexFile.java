/*
 * Reads the header page of an index kept in an AbstractStorage and turns key values into
 * fixed-length byte keys whose unsigned byte order follows value order. load reads the flag byte
 * at offset 14. When bit 0x80 is set and the root page lists records, it builds one IndexFile per
 * listed record, with rootPage.tree as the parent. Otherwise it opens a single index at offset 0.
 * allocateRecord, setRecord and writeHeader pass up to the parent, so the parent's header holds
 * the shared free-record and limit state. computeKey feeds IndexPage insert and remove, and pages
 * are held in a RefCountCache that addEntry keeps near 400 entries.
 */
package com.valsalia.sql;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.FunctionCall;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.RefCountCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public class IndexFile extends BinaryConverter {
   /**
    * Copy of the PAGE_LEN-byte header at pageOffset: bytes 0-3 hold the block size, 4-7 the free
    * record, 8-11 the record limit, 12-13 the key length, 14 the flags and 15 the header type;
    * writeHeader writes it back only when dirty.
    */
   public byte[] buffer;
   public int pageOffset = 0;
   public int blockSize = 0;
   /**
    * 0 for the temporary index and for the root read by load, 1 for a lone index, and i+1 for the
    * i-th sub-index that load builds.
    */
   public int sequence = 0;

   /**
    * addEntry asks the cache to pick a victim before adding once this many pages are cached.
    */
   private static final int MAX_CACHE_SIZE = 400;
   private RefCountCache cache;
   protected AbstractStorage[] nodes = null;
   private int nodeIndex;
   /**
    * When non-null, record allocation and header writes go to this object instead of this header's
    * own fields.
    */
   private IndexFile parent = null;
   protected IndexPage entries = null;

   static final int     NULL_PAGE  = -1;
   protected static final int     PAGE_LEN   = 512;

   /**
    * Chosen from header flag bits 0x80, 0x40 and 0x20 in that order; with FLAG_HIGH the
    * constructor skips reading the key expression.
    */
   private static final short FLAG_HIGH = (short)128;
   private static final short FLAG_MID  = (short)64;
   private static final short FLAG_LOW  =  (short)32;

   private short keyFlag;

   /** Key length in bytes (header bytes 12-13). */
   protected int fieldLength;
   /** 1 when keys may repeat; 2, 3 or 4 (header flags and type) when a key is unique. */
   protected int keyMode;
   /** Set from bit 0 of header byte 0x1f6; record numbers are then read in sorted order. */
   protected boolean hasSecondExpr;
   /** Texts of the key expression and of the second (FOR) expression, and their parsed forms. */
   protected String expressionText, expressionText2;
   protected Object expression, expression2;

   /**
    * Raw header byte 14 widened from a signed byte, so bit 0x80 makes it negative; every use masks
    * single bits, so the sign has no effect.
    */
   protected int flags = 0;
   /**
    * Header byte 15; the value 5 turns a keyMode of 1 into 4.
    */
   protected int headerType = 0;

   // sentinel meaning the data type has not been computed yet
   private int cachedType = -80298029;

   /**
    * Set whenever buffer changes; recordNo is the offset of the free record or NULL_PAGE, and
    * recordLimit is the end of the space handed out so far.
    */
   private boolean dirty     = false;
   private int recordNo      = 0;
   private int recordLimit   = 0;

   /**
    * Acquires a reference to the page under its number boxed as an Integer; storeEntry or
    * storeIndex gives the reference back to the cache.
    */
   protected IndexPage getEntry(int pageNo){
      if(cache!=null){
         return (IndexPage)cache.acquire(new Integer(pageNo));
      }
      return null;
   }

   protected void addEntry(IndexPage entry){
      if(cache!=null){
         // Evicting before put keeps the cache from growing past MAX_CACHE_SIZE.
         if(cache.size()>=MAX_CACHE_SIZE){
            cache.selectVictim();
         }
         cache.put(entry);
      }
   }

   protected void storeEntry(IndexPage entry){
      if(cache!=null){
         cache.release(entry);
      }
   }

   protected void storeIndex(int pageNo){
      if(cache!=null){
         cache.release(new Integer(pageNo));
      }
   }

   /**
    * Only resets the page cache; header changes still need writeHeader.
    */
   public void flush() {
      if(cache!=null){
         cache.reset();
      }
   }

   public AbstractStorage getNode() {
      return this.nodes[this.nodeIndex];
   }

   public IndexFile getRoot(){
      // Goes up a single level only, which covers every parent that load sets.
      return (this.parent == null ? this : this.parent);
   }

   public IndexPage getChildren() {
      return this.entries;
   }

   /**
    * Locks the header page of the index file.
    */
   public LockHandle acquireLock(boolean shared, int timeout) throws SQLException{
      try {
         // Locks bytes 0 to PAGE_LEN of the storage whatever pageOffset is; any SQLException from
         // the lock is replaced by one with code 721152.
         return getNode().lock(null, 0, PAGE_LEN, shared, timeout);
      }
      catch (SQLException ex) {
         throw SQLState.SQLException("Index file " + getNode() +
                                     " has been locked by another process",
                                     721152);
      }
   }

   protected void parseIndexExpression(String IDE) throws SQLException {
      try {
         if (expressionText != null)
            expression = QueryExecutor.queryValue(0, expressionText, IDE);
         if (expressionText2 != null)
            expression2 = QueryExecutor.queryValue(0, expressionText2, IDE);
      }
      catch (SQLException e) {
         // If the first parse failed, expression is still null, so the message shows the first
         // text; otherwise it shows the second text.
         SQLException ex = SQLState.SQLException("Can't parse index expression " +
               (expression == null ? expressionText : expressionText2),
               270336);
         ex.setNextException(e);
         throw ex;
      }
   }

   /**
    * Right-aligns original in length bytes and fills the left side with ch, keeping only the first
    * length bytes of longer input; for example {'a','b'} with length 4 and a space gives
    * {32,32,'a','b'}.
    */
   protected final static byte[] padLeft(byte[] original, int length, byte ch) {
      byte[] b = new byte[length];
      int copyLen = original.length <= length ? original.length : length;
      int index = length - copyLen;
      System.arraycopy(original, 0, b, index, copyLen);
      for (int i = 0; i < index; i++)
         b[i] = ch;
      return b;
   }

   /**
    * Copies into length bytes and fills the tail with pad. It then walks back from the last copied
    * byte, turning comp bytes into pad and stopping at the first byte that is neither. For
    * example, "ab " with length 5, comp 32 and pad 0 gives a,b,0,0,0.
    */
   protected final static byte[] trimPadded(byte[] original, int length,
                                             byte comp, byte pad) {
      byte[] result = new byte[length];
      int copyLen = (original.length <= length ? original.length : length);
      System.arraycopy(original, 0, result, 0, copyLen);
      for(int i=copyLen;i<length;i++) result[i] = pad;
      for(int i=copyLen-1;i>=0;i--){
         if(result[i] == comp){
            result[i] = pad;
         }
         else if(result[i] != pad){
            break;
         }
      }
      return result;
   }

   /**
    * Computes the key bytes of a value and their padded form.
    *
    * @param value
    * @return byte[][]
    */
   public byte[][] computeKey(Object value,String IDE) throws SQLException {
      try {
         // Slot 0 holds the converted key. Slot 1 holds padValue's result: space-padded for string
         // keys, and the same array for other types.
         byte[][] result = new byte[2][];
         result[0] = convertToBytes(value,IDE);
         result[1] = padValue(result[0]);
         return result;
      }
      catch (SQLException ex) {
         SQLException ex2 = SQLState.SQLException(
             "Failed to calculate index value for index expression "
             + expressionText, 393216);
         ex2.setNextException(ex);
         throw ex2;
      }
   }

   protected boolean checkKey(Object value, int recordNo,String IDE) throws SQLException {
      // Removes the key and record pair from the page tree and returns the IndexPage result.
      return entries.remove(computeKey(value,IDE), recordNo);
   }

   protected boolean checkKeys(Object value, int recordNo,String IDE) throws SQLException {
      // Inserts the key and record pair into the page tree and returns the IndexPage result.
      return entries.insert(computeKey(value,IDE), recordNo);
   }

   /**
    * Get data type of index.
    */
   protected int getDataType() {
      // The type is derived from the parsed expression on the first call and reused afterwards, so
      // expression must be set before the first call.
      if (cachedType == -80298029) {
         cachedType = ExprOperators.sqlTypeOf(expression);
      }
      return cachedType;
   }

   protected synchronized int allocatePage(int pageLength) throws SQLException {
      // Rounds the storage length up to a multiple of pageLength and writes a zero at the page's
      // last byte to grow the file; for example, length 1300 with pageLength 512 gives offset 1536
      // and a 2048-byte file.
      int offset = (int) getNode().getLength();
      //try to align data.
      if (offset % pageLength != 0) {
         offset += (pageLength - offset % pageLength);
      }
      getNode().writeByteAt(offset + pageLength - 1, (byte) 0); //expand file
      return offset;
   }

   /**
    * constant NULL_PAGE is -1.
    */
   protected synchronized int allocateRecord() throws SQLException {
      // Only the root allocates. With no free record it appends a page and stores the new limit in
      // header bytes 8-11. Otherwise it hands out the free record and writes NULL_PAGE into bytes
      // 4-7. Either way it returns the offset captured before the change.
      if (parent == null) {
         int recordNo0 = this.recordNo;
         if(recordNo==NULL_PAGE){
            recordNo0 = allocatePage(PAGE_LEN);
            this.recordLimit = recordNo0 + PAGE_LEN;
            BinaryCodec.writeIntLE(this.recordLimit, this.buffer, 8, 4);
            this.dirty = true;
         }
         else{
            this.recordNo = NULL_PAGE;
            BinaryCodec.writeIntLE(this.recordNo, this.buffer, 4, 4);
            this.dirty = true;
         }
         return recordNo0;
      }
      return parent.allocateRecord();
   }

   /**
    * @param recordNo int
    */
   protected synchronized void setRecord(int recordNo) throws SQLException {
      if (parent == null) {
         // Unchanged values leave the header clean, so writeHeader does not rewrite it.
         if (this.recordNo != recordNo) {
            this.recordNo = recordNo;
            BinaryCodec.writeIntLE(this.recordNo, this.buffer, 4, 4);
            this.dirty = true;
         }
      }
      else {
         parent.setRecord(recordNo);
      }
   }

   protected synchronized boolean writeHeader() throws SQLException {
      //write parent header first.
      boolean f = false;
      // The parent is written first; the result is true if either header was written.
      if (parent != null)
         f = parent.writeHeader();
      if (dirty) {
         this.getNode().writeAt(pageOffset, this.buffer);
         dirty = false;
         return true;
      }
      return f;
   }

   protected IndexFile(String expressionText, Object expression, int length) throws
       SQLException {
      // The temporary index reads nothing from storage: its single storage slot is not filled,
      // blockSize is 1024 and recordLimit is 1536.
      this.nodes = new AbstractStorage[1];
      this.nodeIndex = 0;
      this.pageOffset = 0;
      this.parent = null;
      this.setIndexName((Object) "temporary index");
      this.sequence = 0;

      this.cache = new RefCountCache(553);
      this.buffer = new byte[PAGE_LEN];

      this.blockSize = (PAGE_LEN<<1);

      this.recordNo    = NULL_PAGE;
      this.recordLimit = this.blockSize + PAGE_LEN;


      this.fieldLength = length;
      this.keyMode = 1;

      this.keyFlag = FLAG_LOW;
      this.hasSecondExpr = false;

      this.expressionText   = expressionText;
      this.expression  = expression;
   }

   public IndexFile(AbstractStorage[] nodes, int nodeIndex, int pageOffset,
                    IndexFile parent, byte[] key, int idx,String IDE) throws
         SQLException {
      this.nodes    = nodes;
      this.nodeIndex = nodeIndex;
      this.pageOffset = pageOffset;
      this.parent    = parent;

      this.setIndexName((Object) key);
      this.sequence = idx;

      this.cache = new RefCountCache(553);
      this.buffer = new byte[PAGE_LEN];

      // The whole header page must be read before any field below is decoded.
      this.getNode().readAt(this.pageOffset, this.buffer);

      this.blockSize = BinaryCodec.readIntLE(this.buffer, 0, 4);
      this.recordNo = BinaryCodec.readIntLE(this.buffer, 4, 4);
      this.recordLimit = BinaryCodec.readIntLE(this.buffer, 8, 4);

      this.fieldLength    = BinaryCodec.readIntLE(this.buffer, 12, 2);
      this.flags         = (int) this.buffer[14];

      // Bit 0x4 wins over bit 0x1, so a flag byte with both set gives keyMode 3.
      if ( (this.flags & 0x4) != 0) {
         this.keyMode = 3;
      }
      else if ( (this.flags & 0x1) != 0) {
         this.keyMode = 2;
      }
      else {
         this.keyMode = 1;
      }

      // With none of these bits set, keyFlag stays 0, which is not FLAG_HIGH, so the expression is
      // still read.
      if ( (this.flags & 0x80) != 0) {
         this.keyFlag = FLAG_HIGH;
      }
      else if ( (this.flags & 0x40) != 0) {
         this.keyFlag = FLAG_MID;
      }
      else if ( (this.flags & 0x20) != 0) {
         this.keyFlag = FLAG_LOW;
}

      // Only the root keeps allocation state. A stored free record of 0 means none, and a limit of
      // 0 or past length+PAGE_LEN is clamped to the file length; for example, a 4096-byte file
      // with limit 5000 gets 4096.
      if (parent == null) {
         if (this.recordNo == 0) {
            this.recordNo = NULL_PAGE;
         }
         int length = (int) getNode().getLength();
         if (this.recordLimit == 0 || this.recordLimit > length + PAGE_LEN) {
            this.recordLimit = length;
         }
      }

      this.headerType = (int)this.buffer[15];
      if(this.headerType == 0x05 && this.keyMode == 1){
         this.keyMode = 4;
      }

      // Bit 0 of byte 0x1f6 sets hasSecondExpr. Bytes 510-511 and 506-507 hold the end values of
      // the two texts, which are stored in the page just after the header. The second text starts
      // at the first one's end value.
      if (this.keyFlag != FLAG_HIGH) {
         this.hasSecondExpr = (this.buffer[0x1f6] & 0x1) != 0;

         int endIndex2 = BinaryCodec.readIntLE(this.buffer, 506, 2);
         int endIndex = BinaryCodec.readIntLE(this.buffer, 510, 2);
         // Read index expression
         byte[] exBuffer = new byte[PAGE_LEN];
         getNode().readAt(this.pageOffset + PAGE_LEN, exBuffer);

         if (endIndex > 1) {
            expressionText = StringCodec.decode(exBuffer, 0, endIndex-1, IDE);
            if(endIndex2>1){
               expressionText2 = StringCodec.decode(exBuffer,endIndex,endIndex2-1, IDE);
            }
         }
         parseIndexExpression(IDE);
      }
   }

   /**
    * Construct the index files stored in an index storage.
    *
    * @param nodes opened storages.
    * @return IndexFile[]
    */
   public static IndexFile[] load(AbstractStorage[] nodes, int nodeIndex,String IDE) throws
         SQLException {
      // The flag byte is read before any header object is built, to decide between a list of
      // sub-indexes and a single index.
      int flags = nodes[nodeIndex].readByteAt(14L); //index is at 14
      IndexFile[] result;
      if ( (flags & 0x80) != 0) {
         IndexPage rootPage = new IndexPage(new IndexFile(nodes, nodeIndex, 0, null, null, 0,IDE));
         // The root page's records give the header offsets of the sub-indexes, and its keys,
         // passed through ArrayUtil.copyTrimmed with a zero byte, become their names.
         IntList pids = rootPage.collectRecords();

         if (pids != null && pids.size() > 0) {
            result = new IndexFile[pids.size()];
            ArrayBase keys = rootPage.collectKeys();

            for (int i = 0; i < result.length; i++) {
               byte[] key0 = (byte[]) keys.get(i);
               byte[] key = ArrayUtil.copyTrimmed(key0, 0, key0.length, (byte) 0);

               result[i] = new IndexFile(nodes, nodeIndex, pids.get(i), rootPage.tree, key, i + 1,IDE);
               result[i].entries = new IndexPage(result[i]);
            }
            return result;
         }
      }

      // Reached when bit 0x80 is clear or the root lists no records; if neither 0x40 nor 0x20 is
      // set, the array holds a single null.
      result = new IndexFile[1];
      if ( (flags & 0x40) != 0 || (flags & 0x20) != 0) {
         result[0] = new IndexFile(nodes, nodeIndex, 0, null, null, 1,IDE);
         result[0].entries = new IndexPage(result[0]);
      }
      return result;
   }

   protected byte[][] toBounds(byte[] bytes) throws SQLException {
      byte[][] result = new byte[2][];
      switch (getDataType()){
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            // For a ColumnRef, the lower bound turns trailing spaces into zeros and the upper
            // bound turns trailing zeros into spaces; for example, "ab" with key length 4 gives
            // a,b,0,0 and a,b,32,32, so both padding forms fall in range.
            if(this.expression instanceof ColumnRef){
               result[0] = trimPadded(bytes, fieldLength, (byte)32,(byte) 0);
               result[1] = trimPadded(bytes, fieldLength, (byte)0,(byte) 32);
               break;
            }
            result[0] = padLeft(bytes, fieldLength, (byte) 32);
            result[1] = padLeft(bytes, fieldLength, (byte) 32);
            break;
         default:
            result[0] = bytes;
            result[1] = result[0];
            break;
      }
      return result;
   }

   /**
    * Converts a value to key bytes fitted to the field length.
    * @param value Object
    * @return byte[]
    */
   public byte[] convertToBytes(Object value,String IDE) throws SQLException {
      // For string types, the raw bytes are left-padded with spaces when the expression is a
      // FunctionCall with operator 61; otherwise trailing spaces become zeros.
      byte[] result = convertToBytes(getDataType(),value,fieldLength,IDE);
      switch (getDataType()){
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            boolean fromEntry = false;
            if( this.expression instanceof FunctionCall){
               fromEntry = (((FunctionCall)this.expression).getOperator()==61);
            }
            if(fromEntry){
               result = padLeft(result, fieldLength, (byte)32);
            }
            else{
               result = trimPadded(result, fieldLength, (byte)32,(byte) 0);
            }
            break;
         default:
            break;
      }
      return result;
   }

   private final static byte[] convertToBytes(int dataType,Object value,int fieldLength,String IDE) throws SQLException {
      // A null becomes fieldLength zero bytes; date and time types also set the first byte to
      // 0x80.
      if(value==null) {
         byte[] ret = new byte[fieldLength];
         switch(dataType){
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
               ret[0] = (byte)0x80;
               break;
         }
         return ret;
      }
      byte[] result;
      switch (dataType) {
         case Types.BIT:
            result = new byte[1];
            if (ValueConverter.toBoolean(value)) {
               result[0] = 'T';
            }
            else {
               result[0] = 'F';
            }
            return result;
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            result = ValueConverter.toBytes(value,IDE);
            if (result != null) {
               return result;
            }
            break;
         case Types.DECIMAL:
         case Types.FLOAT:
         case Types.DOUBLE:
         case Types.NUMERIC:
         case Types.REAL:
            // A clear top bit in the first byte is set, and a set one inverts every byte. With the
            // sign in that bit, unsigned byte order then follows numeric order.
            result = BinaryCodec.encodeDouble(ValueConverter.toDoubleValue(value,IDE));
            if ( (result[0] & 0x80) == 0) {
               result[0] = (byte) (result[0] | 0x80);
            }
            else {
               for (int i = 0; i < result.length; i++)
                  result[i] = (byte) (~result[i]);
            }
            return result;
         case Types.INTEGER:
         case Types.SMALLINT:
         case Types.TINYINT:
         case Types.BIGINT:
            // Flips the sign bit: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so negatives
            // sort before non-negatives as unsigned bytes.
            int value2 = ValueConverter.toInt(value, IDE);
            if (value2 >= 0)
               value2 = value2 | 0x80000000;
            else {
               value2 = value2 & 0x7FFFFFFF;
            }
            return ByteUtils.toBytes(value2);
         case Types.TIMESTAMP:
         case Types.TIME:
         case Types.DATE:
            long dateTimeValue = 0;
            long timeValue = 0;
            long allDays = 0;

            if (value instanceof java.util.Date) {
               timeValue = DateCodec.toMillis((java.util.Date) value);
            }
            else {
               timeValue = DateCodec.toMillis((java.util.Date) ValueConverter.toDate(value,IDE));
            }
            // The day count from milliseconds is shifted left 31 and added to a fixed constant;
            // timestamps also add a term from the seconds of the day, rounded in tenths with a
            // remainder above 7 rounding up.
            if (value instanceof java.sql.Timestamp) {
               allDays = timeValue / 86400000;
               long seconds = (timeValue % 86400000) / 1000;
               timeValue = seconds * (116400 + 80) / 86399;
               if (timeValue % 10 > 7)
                  timeValue = timeValue / 10 + 1;
               else
                  timeValue = timeValue / 10;
               dateTimeValue = (allDays << 31) + (4702495534168932352L +
                                                  (seconds * 24855 + timeValue));
            }
            else {
               allDays = timeValue / 86400000;
               dateTimeValue = (allDays << 31) + 4702495534168932352L;
            }
            // Non-negative results get the top bit set and negative ones are inverted, the same
            // ordering transform as for numbers.
            if (dateTimeValue >= 0)
               dateTimeValue = dateTimeValue | 0x8000000000000000L;
            else
               dateTimeValue = ~dateTimeValue;

            return ByteUtils.toBytes(dateTimeValue);

         case 1112:
            long longValue = 0;
            // Non-Money values are scaled by four decimal places, so 12.34 becomes 123400, then
            // the sign bit is flipped as for integers.
            if (value instanceof Money) {
               longValue = ( (Money) value).getValue();
            }
            else {
               longValue = BigDecimal.valueOf(ValueConverter.toDoubleValue(value,IDE)).movePointRight(4).longValue();
            }
            if (longValue >= 0)
               longValue = longValue | 0x8000000000000000L;
            else
               longValue = longValue & 0x7FFFFFFFFFFFFFFFL;

            return ByteUtils.toBytes(longValue);
         default:
            break;
      }
      // Reached by unlisted types and by string types whose conversion yields null.
      throw SQLState.SQLException("Failed to transfer class "
            + value.getClass().getName() + ": " + value
            + " to byte[] because data type is " + dataType + ".",
            139264);
   }

   protected byte[] padValue(byte[] key) throws SQLException{
      switch (getDataType()){
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
            // A ColumnRef key has its trailing zeros turned into spaces; other string keys are
            // right-aligned with leading spaces; non-string keys are returned unchanged.
            if( this.expression instanceof ColumnRef){
               key = trimPadded(key, fieldLength, (byte)0,(byte) 32);
            }
            else{
               key = padLeft(key, fieldLength, (byte) 32);
            }
            break;
         default:
            break;
      }
      return key;
   }
}
