/*
 * Base class for a file-backed index. It parses the index's key expression, builds fixed-width
 * byte keys from values, and answers search conditions by collecting matching record numbers
 * through its IndexFilterNode. Flag bits pick a pointer width of 4 or 8 bytes and decide whether
 * stored values are scaled by the block size. prepareValues must run after the expressions are
 * parsed, because it builds keyInfo, whose per-component sizes canUseIndex and buildResult read.
 * canUseIndex fills an encoder's key bytes, which buildResult then hands to the search. Searches
 * open the index through openIndex, which on lockable storage resynchronizes the table nodes
 * first, and they close the handle in a finally block.
 */
package com.valsalia.sql;

import com.valsalia.value.FunctionCall;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ColumnRef2;
import com.valsalia.sql.dbf.BTreeNode;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SqlValues;
import com.valsalia.cache.BitSet;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.FileStorage;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ShareLock;
import com.valsalia.concurrent.NativeFileStorage;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.text.CharScanner;
import java.sql.SQLException;
import java.sql.Types;

abstract public class IndexedCommand
    extends AbstractIndexKey implements ResultProvider {
  /**
   * Holds the FLAG_UNIQUE and FLAG_DESCENDING bits. Through setUnique, FLAG_UNIQUE also sets the
   * pointer width, and it selects the direct parse path in parseIndexExpression.
   */
  private int indexFlags = 0;
  public static final int FLAG_UNIQUE = 1;
  public static final int FLAG_DESCENDING = 2;
  public byte[] keyBuffer;
  public long recordOffset = 0l;
  public long rowCount = 0l;
  /**
   * True only when the chosen store is a NativeFileStorage, or a FileStorage with a Java version
   * code of 14 or more. Only then does openIndex serialize on the index and resynchronize before
   * returning.
   */
  public boolean lockable;
  protected LockHandle lock;
  protected String label = null;
  /**
   * Performs every key lookup and fetch. seek, insert, decodeKey and the search methods call it
   * without a null check, so it must be assigned before any of them runs.
   */
  protected IndexFilterNode indexHandler = null;
  /**
   * Key components, set by prepareValues. Before then it is null, and getColumnCount reports zero.
   */
  private Object[] keyValues;
  /**
   * Per-component offsets, sizes and nullable flags, built by prepareValues. canUseIndex and
   * buildResult index keyInfo.sizes by component number.
   */
  public KeyLayout keyInfo;
  /** Byte length of the record and node pointers in the index's nodes: 4, or 8 in the large layout. */
  private short pointerLength = 4;

  abstract public void refresh() throws SQLException;

  abstract public int getSqlType();

  /**
   * Gives one SQL type per key component. An ARRAY-typed index stores an Object[] of expressions
   * and yields each element's type. Any other index yields a one-element array holding its own
   * type.
   */
  protected static int[] collectTypes(IndexedCommand n) {
    int sqlType = n.getSqlType();
    int[] types;
    if (sqlType == Types.ARRAY) {

      Object[] expressions = (Object[]) n.getData();
      types = new int[expressions.length];
      for (int i = 0; i < expressions.length; i++) {
        types[i] = SqlValues.getSqlType(expressions[i]);
      }
    }
    else {
      types = new int[] {
          sqlType};
    }
    return types;
  }

  protected void setKeyFormat(short pointerLength) {
    this.pointerLength = pointerLength;
  }

  /**
   * Reports the pointer length (4 or 8) as the initial state.
   */
  public int getInitialState() {
    return pointerLength;
  }

  public int getPointerLength() {
    return pointerLength;
  }

  /** An index whose key expression could not be parsed is not kept up to date. */
  public boolean isActive() {
    return getData() != null;
  }

  protected int getIndexFlags() {
    return indexFlags;
  }

  protected void setIndexFlags(int indexFlags) {
    this.indexFlags = indexFlags;
  }

  public int getScale() {
    return getBlockSize();
  }

  /**
   * When FLAG_DESCENDING is set, stored numbers are kept divided by the block size, and these
   * methods convert between the two forms. For example, with a block size of 512, a stored 3
   * scales up to 1536. Without the flag, each method returns its input unchanged.
   */
  public long scaleLongUp(long value) {
    if (isDescending()) {
      value *= (long) getScale();
    }
    return value;
  }

  public int scaleUp(int value) {
    if (isDescending()) {
      value *= getScale();
    }
    return value;
  }

  /**
   * Integer division truncates, so with a 512 scale both 1536 and 1537 come down to 3. The long
   * result is then narrowed to an int.
   */
  public int scaleDownToInt(long v) {
    if (isDescending()) {
      v /= (long) getScale();
    }
    return (int) v;
  }

  public int scaleDown(int v) {
    if (isDescending()) {
      v /= getScale();
    }
    return v;
  }

  /**
   * Reads four bytes as an unsigned value and scales it up, so a descending index turns a stored
   * block count back into a byte position.
   */
  public int readScaledInt(byte[] b, int i) {
    return scaleUp(ByteCodec.readUnsigned(b, i, 4));
  }

  /**
   * Mirror of readScaledInt: scales the value down, then writes it as four big-endian bytes.
   */
  public void writeScaledInt(int v, byte[] b, int i) {
    ByteCodec.writeIntBE(scaleDown(v), b, i, 4);
  }

  /**
   * Static form that takes the flags and scale explicitly, for callers without an instance. It
   * writes only four bytes even though the value is a long.
   */
  public static void writeScaledLong(long v, byte[] b, int i, int flags,
                                     int scale) {
    if (testDescendingBit(flags)) {
      v /= (long) scale;
    }
    ByteCodec.writeLongBE(v, b, i, 4);
  }

  public boolean isUnique() {
    return testUniqueBit(indexFlags);
  }

  protected static boolean testUniqueBit(int flags) {
    return (flags & FLAG_UNIQUE) != 0;
  }

  /**
   * Sets or clears the bit and keeps the pointer width in step with it: set gives 8 bytes, clear
   * gives 4. Calling setKeyFormat directly can still change the width on its own.
   */
  public void setUnique(boolean flag) {
    indexFlags = (flag ? (indexFlags | FLAG_UNIQUE) : (indexFlags & (~FLAG_UNIQUE)));
    setKeyFormat((short)
                   ( (!flag) ? 4 : 8));
  }

  protected boolean isDescending()

  {

    return testDescendingBit(indexFlags);
  }

  public static boolean testDescendingBit(int flags) {
    return (flags & FLAG_DESCENDING) != 0;
  }

  public void setDescending(boolean flag) {
    indexFlags = (flag ? (indexFlags | FLAG_DESCENDING) : (indexFlags &
        (~FLAG_DESCENDING)));
  }

  /**
   * A FunctionCall matches when its code is 61. An ExprNode with opCode 1051 is judged by its left
   * operand alone, recursively, so its right side is never inspected. Anything else is false.
   */
  public static boolean isBooleanExpression(Object parsedExpr) {
    if (parsedExpr instanceof FunctionCall) {
      return ( ( (FunctionCall) parsedExpr).getCode() == 61);
    }
    else if (parsedExpr instanceof ExprNode) {
      ExprNode n = (ExprNode) parsedExpr;
      if (n.opCode == 1051) {
        return (isBooleanExpression(n.left));
      }
    }
    return (false);
  }

  /**
   * Returns the same array, not a copy, when it is already at least length long, so it never
   * truncates. Otherwise it right-aligns the bytes: [1,2] padded to 4 with 0 becomes [0,0,1,2].
   */
  protected final static byte[] padLeft(byte[] bytes, int length,
                                        byte fill) {
    if (bytes.length >= length) {
      return bytes;
    }
    byte[] newBytes = new byte[length];
    int padLength = length - bytes.length;
    System.arraycopy(bytes, 0, newBytes, padLength, bytes.length);
    for (int i = 0; i < padLength; i++) {
      newBytes[i] = fill;
    }
    return newBytes;
  }

  /**
   * Same rule as padLeft, but the bytes stay at the start: [1,2] padded to 4 with 0 becomes
   * [1,2,0,0].
   */
  protected final static byte[] padRight(byte[] bytes, int length,
                                         byte fill) {
    if (bytes.length >= length) {
      return bytes;
    }
    byte[] newBytes = new byte[length];
    System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
    int padLength = length - bytes.length;
    for (int i = 0; i < padLength; i++) {
      newBytes[bytes.length + i] = fill;
    }
    return newBytes;
  }

  /**
   * Tries to parse the expression, rewriting it step by step on failure;
   * rethrows the first parse error if every attempt fails.
   */
  protected static Object parseExpression(String expression,
                                          String expressionName) throws
      SQLException {
    // The same parser flags are used for every attempt below.
    int parseFlags = 96;
    SQLException firstError;
    try {
      // "#" is rewritten only when it appears after the first character. The assignment happens
      // before parsing, so the rewritten text carries into the later attempts even if this parse
      // fails.
      if (expression.indexOf("#") > 0) {
        expression = StringUtil.replace(expression, "#", " != ");
      }
      return (ParserContext.parseExpression(2,
                                         expression, parseFlags,
                                         expressionName));
    }
    catch (SQLException e) {
      // Only this first error is kept. The errors from every later attempt are discarded, so the
      // caller sees why the near-original text failed.
      firstError = e;
    }

    try {
      StringBuffer sb = new StringBuffer(expression.length());
      char[][] literalsToMangle = new char[][] {};
      for (int i = 0; i < expression.length(); i++) {
        if (expression.charAt(i) == '.' && i < expression.length() - 2) {
          int k;
          for (k = 0; k < literalsToMangle.length; k++) {
            boolean different = false;
            if (i < expression.length() + 1 -
                literalsToMangle[k].length) {
              for (int j = 1; j < literalsToMangle[k].length; j++) {
                char ch = expression.charAt(i + j);
                if (ch >= 'a' && ch <= 'z') {
                  ch = (char) ( (int) ch - 'a' + 'A');
                }
                if (ch != literalsToMangle[k][j]) {
                  different = true;
                  break;
                }
              }
              if (!different) {
                break;
              }
            }
          }
          if (k < literalsToMangle.length) {
            if (literalsToMangle[k].length == 3) {
              if (literalsToMangle[k][1] == 'T') {
                sb.append("true");
              }
              else {
                sb.append("false");
              }
            }
            else {
              sb.append(
                  ' ');
              sb.append(literalsToMangle[k], 1,
                        literalsToMangle[k].length - 2);
              sb.append(' ');
            }
            i += literalsToMangle[k].length - 1;
            continue;
          }
        }
        sb.append(expression.charAt(i));
      }
      // The rebuilt text replaces the expression before parsing, so the following attempts start
      // from it.
      expression = sb.toString();
      return (ParserContext.parseExpression(2,
                                         expression, parseFlags,
                                         expressionName));
    }
    catch (SQLException e) {
      ;
    }
    // Third attempt. A "!" not followed by "=" becomes " NOT ", and a "#" becomes " != ", but
    // neither is rewritten when it is the last character. For example, "!DELETED" becomes " NOT
    // DELETED".
    try {
      StringBuffer sb = new StringBuffer(expression.length());
      for (int i = 0; i < expression.length(); i++) {
        if (expression.charAt(i) == '!') {
          if ( (i < expression.length() - 1) &&
              (expression.charAt(i + 1) != '=')) {
            sb.append(" NOT ");
            continue;
          }
        }
        else if (expression.charAt(i) == '#') {
          if (i < expression.length() - 1) {
            sb.append(" != ");
            continue;
          }
        }
        sb.append(expression.charAt(i));
      }
      expression = sb.toString();
      return (ParserContext.parseExpression(2,
                                         expression, parseFlags,
                                         expressionName));
    }
    catch (SQLException e) {
      ;
    }
    try {
      // Reversed comparison operators are rewritten ("=>" to ">=", "=<" to "<="), but only when
      // they occur after position 0. The rewrite persists into the later attempts.
      if (expression.indexOf("=>") > 0) {
        expression = StringUtil.replace(expression, "=>", ">=");
      }
      if (expression.indexOf("=<") > 0) {
        expression = StringUtil.replace(expression, "=<", "<=");
      }
      int pos = 0;
      char[] expressionArray = expression.toCharArray();
      do {
        int pos1 = CharScanner.indexOfAny(expressionArray,
                                                    pos,
                                                    new char[] {
                                                    });
        int pos2 = CharScanner.indexOfAny(expressionArray,
                                                    pos,
                                                    new char[] {
                                                    });
        if (pos1 < pos2 && pos2 >= 0) {
          expressionArray[pos2] = '\"';
          expressionArray[pos1] = '\"';
          pos = pos2 + 1;
        }
        else {
          break;
        }
      }
      while (pos < expressionArray.length);
      expression = new String(expressionArray);
      return (ParserContext.parseExpression(2,
                                         expression, parseFlags,
                                         expressionName));
    }
    catch (SQLException e) {
      ;
    }
    // Fifth attempt. "->" is turned into "." only in the text handed to the parser; the expression
    // variable keeps "->" for the final attempt.
    try {
      return (ParserContext.parseExpression(2,
                                         StringUtil.replace(expression, "->", "."),
                                         parseFlags, expressionName));
    }
    catch (SQLException e) {
      ;
    }
    // Last attempt. An expression with no space is wrapped in double quotes, so FIELD1 is parsed
    // as "FIELD1".
    try {
      boolean hasSpace = expression.indexOf(' ') >= 0;
      if (!hasSpace) {
        expression = "\"" + expression + "\"";
      }
      return (ParserContext.parseExpression(2,
                                         expression, parseFlags,
                                         expressionName));
    }
    catch (SQLException e) {
      ;
    }
    // Every rewrite failed, so the caller gets the error from the first attempt.
    throw firstError;
  }

  protected IndexedCommand(AbstractByteStore[] files, int which, long parentOffset,
                           byte[] keyBuffer, int position, StorageConfig
                           options, String label) throws SQLException {
    // The flag passed to the superclass is the inverse of lockable, which is computed from the
    // same store type on the next line.
    super(files, which, position, (files[which] instanceof NativeFileStorage) ?
          false : ( (PlatformInfo.JAVA_VERSION_CODE < 14 ? false : (files[which] instanceof FileStorage))) ? false : true, options);
    this.lockable = (files[which] instanceof NativeFileStorage )||
        ( (PlatformInfo.JAVA_VERSION_CODE < 14 ? false : (files[which] instanceof FileStorage))) ? true : false;
    // The parent's offset and the key buffer are stored as given, not copied.
    this.recordOffset = parentOffset;
    this.keyBuffer = keyBuffer;
    this.label = label;
  }

  /**
   * Takes a lock at most once per instance and only for a HeaderedTable with a valid isolation
   * mode. Of the request types, only 1024 does anything; every other type returns without locking.
   */
  public void acquireLock(int isolation, int type,
                          long timeout) throws SQLException {
    if (lock != null) {
      return;
    }
    if (!ShareLock.isValidMode(isolation)) {
      return;
    }
    if (! (this instanceof HeaderedTable)) {
      return;
    }
    switch (type) {
      case 1024:
        try {
          // The handle is kept in lock, so any later call returns at once without locking again.
          lock = getCurrentIndex().lockRegion(null, timeout, 1L, false, 0);
          return;
        }
        catch (SQLException e) {
          // The lock failure is replaced by a new exception with code 721152. The original
          // exception is not chained.
          throw SqlErrors.
              createSqlException(
              "Failed to lock " + getCurrentIndex() +
              " since it has been locked by another process",
              721152);
        }
    }
    return;
  }

  public IndexFilterNode getIndexHandler() {
    return indexHandler;
  }
  /**
   * Delegates to the index handler, which must already be set.
   */
  public long decodeKey(byte[] keyBuffer) throws SQLException {
    return (indexHandler.compareKey(keyBuffer));
  }
  /**
   * Drops cached blocks, then calls refresh. The parsed key expressions are saved and put back
   * around refresh, so they survive whatever refresh resets.
   */
  public void reopen() throws SQLException {
    clearBlockCache();
    Object parsedExpr = getData();
    Object parsedAlt = getMeta();
    refresh();
    setData(parsedExpr);
    setMeta(parsedAlt);
  }

  abstract public boolean setOption(boolean ignoreKey) throws SQLException;

  abstract public long nextKey() throws SQLException;

  abstract public void setPosition(int recordOffset) throws SQLException;

  /**
   *
   * Allocate a byte with all clear at the end of this index file,
   * make sure the allocated starts at a position of multiples of "align".
   *
   * @param align int
   * @throws SQLException
   * @return int
   */
  synchronized protected int allocateAligned(int align) throws SQLException {
    // Starts from the current end of the file and rounds up to the next multiple of align.
    int position = (int) getCurrentIndex().getEnd();
    // Example: an end of 1000 with align 512 leaves a remainder of 488, so 24 is added, giving
    // 1024.
    if ( (position % align) != 0) {
      position += align - (position % align);
    }
    // The size limit is enforced only in the 4-byte pointer layout. It fails when a full block
    // would pass Integer.MAX_VALUE.
    if (!isUnique()) {
      if (position > (Integer.MAX_VALUE - align)) {
        throw SqlErrors.
            createSqlException(
            "Index file " + getCurrentIndex() +
            " can't beyond a maximum file size of 2GB.",
            786950);
      }
    }
    // Writing one zero byte at the last offset of the new block extends the file so the whole
    // block exists. Continuing the example, the byte goes at 1535.
    getCurrentIndex().writeByteAt(position + align - 1, 0);
    return position;
  }

  /**
   * Maps each listed type to a fixed limit value; any type not listed gives 0.
   */
  public long getOffset(int type) {
    switch (type) {
      case 1:
      case 2:
      case 32:
      case 64:
      case 128:
      case 512:
      case 2048:
        return (2147483646l);
      case 4:
      case 1024:
        return (1073741824L);
      case 8:
      case 256:
        return (1000000000L);
      case 16:
        return (4294901759L);
    }
    return (0);
  }

  /**
   * Listed types give 1, types 4 and 1024 give 1073741823, and any other type gives 512.
   */
  public int getKeyLength(int type) {
    switch (type) {
      case 1:
      case 2:
      case 8:
      case 16:
      case 32:
      case 64:
      case 128:
      case 256:
      case 512:
      case 2048:
        return (1);
      case 4:
      case 1024:
        return (1073741823);
    }
    return (512);
  }

  /**
   * Returns whether s consists only of letters and digits.
   */
  private static boolean isAlphanumeric(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (! (Character.isLetterOrDigit(s.charAt(i)))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parses errorText into the data slot and sourceName into the meta slot. Either one is skipped
   * when it is null.
   */
  protected void parseIndexExpression(String indexName,
                                      boolean isPrivateIndex) throws
      SQLException {
    try {
      // With FLAG_UNIQUE set, both texts go straight to the parser with no rewriting. One failure
      // is therefore final.
      if (isUnique()) {
        int parseFlags = 96;
        if (errorText != null) {
          setData(ParserContext.parseExpression(
              1, errorText,
              parseFlags, indexName));
        }
        if (sourceName != null) {
          setMeta(ParserContext.parseExpression(
              1, sourceName,
              parseFlags,
              indexName));
        }
      }
      else {
        if (errorText != null) {
          String s = errorText;
          if (isPrivateIndex) {
            // In a private index, field references are made bare. Every "FIELD->" is removed, and
            // then an alphanumeric prefix before the first "->" is removed everywhere it occurs:
            // "CUST->NAME+CUST->CITY" becomes "NAME+CITY".
            if (s.indexOf("FIELD->") >= 0) {
              s = StringUtil.replace(s, "FIELD->", "");
            }
            int columnIndex = s.indexOf("->");
            if (columnIndex > 0 && isAlphanumeric(s.substring(0, columnIndex))) {
              s = StringUtil.replace(s, s.substring(0, columnIndex + 2), "");
            }
          }
          // Uses the multi-attempt parser, so loosely written expressions can still be accepted.
          setData(parseExpression(s, indexName));
        }
        if (sourceName != null) {
          String s = sourceName;
          if (isPrivateIndex) {
            if (s.indexOf("FIELD->") >= 0) {
              s = StringUtil.replace(s, "FIELD->", "");
            }
            int columnIndex = s.indexOf("->");
            if (columnIndex > 0 && isAlphanumeric(s.substring(0, columnIndex))) {
              s = StringUtil.replace(s, s.substring(0, columnIndex + 2), "");
            }
          }
          setMeta(parseExpression(s, indexName));
        }
      }
    }
    catch (SQLException err) {
      // Names errorText when no data has been parsed yet, otherwise sourceName. The underlying
      // parse error is chained behind it.
      SQLException err2 = SqlErrors.
          createSqlException(
          "Can't parse index expression " +
          (getData() ==
           null ? errorText : sourceName),
          270336);
      err2.setNextException(err);
      throw err2;
    }
  }

  /**
   * Builds a full-width key from the value and has the handler match it against recno.
   * flushPending runs even when the lookup throws, so pending handler work is not left behind.
   */
  synchronized public boolean seek(Object key, long recno,
                                   String src) throws SQLException {
    try {
      return (indexHandler.decodeBackward(readBlock(key,
                                              src), recno));
    }
    finally {
      indexHandler.flushPending();
    }
  }

  /**
   * Same key building and flushing as seek, but goes through the handler's forward decode.
   */
  synchronized public boolean insert(Object key, long recno,
                                     String src) throws SQLException {
    try {
      return (indexHandler.decodeForward(readBlock(key,
                                              src), recno));
    }
    finally {
      indexHandler.flushPending();
    }
  }

  /**
   * A length of 0 means the index's full key width. Errors from key building are rethrown with the
   * index expression added to the message.
   */
  public byte[] computeIndexValue(int length, Object expression,
                                  String expressionName) throws SQLException {
    try {
      if (length == 0) {
        length = position;
      }
      return (buildKey(length, expression, expressionName));
    }
    catch (SQLException err) {
      throw SqlErrors.
          chainSqlException(
          "Failed to calculate index value for index expression " + this.errorText,
          err);
    }
  }

  /**
   * Always builds a key of the full key width.
   */
  public byte[] readBlock(Object expression,
                          String expressionName) throws SQLException {
    return ( (buildKey(position, expression, expressionName)));
  }

  abstract protected byte[] buildKey(int length, Object expression,
                                     String expressionName) throws SQLException;

  public int getColumnCount() {
    return keyValues == null ? 0 : keyValues.length;
  }

  public int getIndexType(int type) {
    return type;
  }

  public int getIndexColumnCount(int type) {
    return type;
  }

  /**
   * Reports at least one column, even before prepareValues has set any components.
   */
  public ExpressionOptimizer getMetaData() throws SQLException {
    return new ExpressionOptimizer(
        this,
        getColumnCount() == 0 ? 1 : getColumnCount());
  }

  /**
   * Splits the key into components, records each component's offset, width and name, and adds
   * helper plans to statements. It must run after the expressions are parsed, because it reads
   * getData and getMeta.
   */
  public void prepareValues(ObjectList statements, StorageConfig
                            options) throws
      SQLException {
    // The alias is errorText alone when there is no sourceName; otherwise it is "sourceName ,
    // errorText".
    setAlias(sourceName == null ? errorText : sourceName + " , " +
             errorText);
    int[] keyOffsets;
    int[] keyLengths;
    // A VARCHAR key is taken apart by collectValues, while an ARRAY key already holds its
    // components. Every other type is handled as one component covering the whole key.
    if (getSqlType() == Types.VARCHAR ||
        getSqlType() == Types.ARRAY) {
      if (getSqlType() == Types.VARCHAR) {
        ObjectList parsedValues = new ObjectList();
        collectValues(parsedValues, getData());
        keyValues = parsedValues.toArray();
      }
      else {
        keyValues = (Object[])getData();
      }
      // The name map is created with room for four times the number of components.
      nameIndex = new ColumnMap(keyValues.length << 2, true);
      keyOffsets = new int[keyValues.length];
      keyLengths = new int[keyValues.length];
      String[] keyNames = new String[keyValues.length];
      int offset = 0;
      StringBuffer nameBuf = new StringBuffer();
      for (int i = 0; i < keyValues.length; i++) {
        Object n = keyValues[i];
        // Components are accepted only while each one is a VARCHAR-typed TypedValue. At the first
        // other component, the lists are cut to the components before it.
        if (! (n instanceof TypedValue) ||
            ( (TypedValue) n).count() != Types.VARCHAR) {
          keyValues = ArrayUtil.copyOf(keyValues, i);
          keyNames = (String[]) ArrayUtil.
              copyLeading(keyNames, i);
          break;
        }
        keyLengths[i] = ( (TypedValue) n).resolve(
            ( (TypedValue) n).count(), getParamCount());
        // A component whose resolved width is zero or less also ends the key at that point.
        if (keyLengths[i] <= 0) {
          keyValues = ArrayUtil.copyOf(keyValues, i);
          break;
        }
        // Offsets accumulate. For widths 10, 8 and 5, the offsets are 0, 10 and 18.
        keyOffsets[i] = offset;
        offset += keyLengths[i];
        if (i > 0) {
          nameBuf.append('+');
        }
        keyNames[i] = ExpressionOps.appendValue(new StringBuffer(), n).toString();
        nameIndex.put(keyNames[i], i);
        nameBuf.append(keyNames[i]);
        // For each middle component, when there is no meta expression, a plan is added for the key
        // prefix ending there. With A(10)+B(8)+C(5), that is one plan with offset 18 and the name
        // "A+B". The first and last components get none.
        if (i < keyValues.length - 1 && i > 0 && getMeta() == null) {
          statements.add(new BoundQueryPlan(
              this, offset, nameBuf.toString()));
        }
      }
      // When the loop stopped early, the offset and width arrays are trimmed so they match the
      // kept components.
      if (keyValues.length < keyOffsets.length) {
        keyOffsets = ArrayUtil.copyRange(
            keyOffsets, 0, keyValues.length, keyValues.length);
        keyLengths = ArrayUtil.copyRange(
            keyLengths, 0, keyValues.length, keyValues.length);
      }
      setColumnNames(keyNames);
      // When the whole key is a code-61 call on a column whose value has a precision within the
      // key width, a NumberFieldWriter is added. Its offset comes from the call's third argument
      // when that is a Number, otherwise 0.
      if (getMeta() == null &&
          getData() instanceof FunctionCall) {
        FunctionCall func = (FunctionCall) getData();
        if (func.getCode() == 61) {
          if (func.getArgAt(0) instanceof ColumnRef2) {
            ColumnRef2 fd = (ColumnRef2) func.getArgAt(0);
            if ( (fd.getValue() instanceof DbValue) &&
                ( (DbValue) fd.getValue()).getPrecision() <=
                position) {
              String expr = ExpressionOps.appendValue(
                  new StringBuffer(), fd).toString();
              int offset0 = 0;
              if (func.getArguments().length >= 3) {
                if (func.getArgAt(2) instanceof Number) {
                  offset0 = ( (Number) func.getArgAt(2)).intValue();
                }
              }
              statements.add(new NumberFieldWriter(
                  this, offset0, expr));
            }
          }
        }
      }
    }
    else {
      // Single-component key: it starts at offset 0 and spans the full key width.
      keyValues = new Object[] {
          getData()};
      nameIndex = new ColumnMap(keyValues.length << 2, true);
      keyOffsets = new int[] {
          0};
      keyLengths = new int[] {
          position};
      String keyName = ExpressionOps.appendValue(new StringBuffer(),
                                                   getData()).toString();
      nameIndex.put(keyName, 0);
      setColumnNames(new String[] {
                     keyName});
    }
    setCount(keyValues.length);
    // Components start out not nullable. When flagArray[0] is set on a descending index, every
    // component is marked nullable.
    keyInfo = new KeyLayout(new boolean[keyOffsets.length],
                                     keyOffsets, keyLengths);
    if ( ( (flagArray[0])) && isDescending()) {
      for (int i = 0; i < keyInfo.nullable.length; i++) {
        keyInfo.nullable[i] = true;
      }
    }
  }

  /**
   * Flattens nested ExprNodes with opCode 1051 into their operands from left to right, so (X 1051
   * (Y 1051 Z)) yields X, Y, Z. Every other node is added as a whole.
   */
  private static void collectValues(ObjectList statements, Object n) {
    if (! (n instanceof ExprNode) ||
        ( ( (ExprNode) n).opCode != 1051)) {
      statements.add(n);
    }
    else {
      collectValues(statements, ( (ExprNode) n).left);
      collectValues(statements, ( (ExprNode) n).right);
    }
  }

  /**
   * Evaluates the condition's values and encodes them as key bytes, storing the bytes back into
   * the encoder. It returns false as soon as any value cannot be turned into a key, which tells
   * the caller the index cannot serve the condition.
   */
  protected boolean canUseIndex(IndexedValues ps, String sourceName) throws
      SQLException {
    if (ps instanceof KeyEncoder) {
      KeyEncoder keyEncoder = (KeyEncoder) ps;
      int opCode = keyEncoder.marker;
      // A one-component key uses the first component's width and its encoding is kept as is.
      if (keyEncoder.types.length == 1) {
        Object value = ExprNode.evaluate(opCode,
            keyEncoder.values[0], getParamCount(), sourceName);
        keyEncoder.data = encodeValue(this,
            keyInfo.sizes[0], opCode, value, sourceName);
        return (keyEncoder.data != null);
      }
      else {
        // For a multi-component key, each part is encoded at its own width and its first encoded
        // array is appended. The result is one concatenated key of a single element.
        ByteBuilder buf = new ByteBuilder();
        for (int i = 0; i < keyEncoder.types.length; i++) {
          Object value = ExprNode.evaluate(opCode,
              keyEncoder.values[i], getParamCount(), sourceName);
          keyEncoder.data = encodeValue(this,
              keyInfo.sizes[i], opCode, value, sourceName);
          if (keyEncoder.data == null) {
            return (false);
          }
          buf.write(keyEncoder.data[0]);
        }
        keyEncoder.data = (new byte[][] {
                           buf.toByteArray()});
      }
    }
    else {
      // A ParamEncoder carries one opcode per value. Each value's width is looked up through its
      // component number in types.
      ParamEncoder encoder = (ParamEncoder) ps;
      for (int i = 0; i < encoder.types.length; i++) {
        int opCode = encoder.keys[i];
        Object value = ExprNode.evaluate(opCode,
            encoder.values[i], getParamCount(), sourceName);
        encoder.encoded[i] = encodeValue(this,
            keyInfo.sizes[
            encoder.types[i]], opCode, value, sourceName);
        if (encoder.encoded[i] == null) {
          return (false);
        }
      }
    }
    return (true);
  }

  /**
   * Returns one key per value to search for. A null return means the value cannot be matched
   * through the index.
   */
  protected static byte[][] encodeValue(IndexedCommand indexedCommand,
                                     int length, int opCode, Object value,
                                     String sourceName) throws SQLException {
    byte[][] encoded;
    switch (opCode) {
      // For opcode 1071 the value is raw bytes. A value longer than the key is rejected. A shorter
      // value trims the key to a prefix of its length: a 3-byte value against a 10-byte key keeps
      // the first 3 bytes.
      case 1071:
        byte[] buf = (byte[]) value;
        byte[] segment = indexedCommand.
            computeIndexValue(length, buf, sourceName);
        if (segment instanceof byte[]) {
          if (buf.length == segment.length) {
            ;
          }
          else if (buf.length >= segment.length) {
            return ( (byte[][]) null);
          }
          else {
            segment = ArrayUtil.copyRange(segment,
                0, buf.length);
          }
        }
        encoded = (new byte[][] {
                   segment});
        break;
      default:
        encoded = (new byte[][] {
                   indexedCommand.
                   computeIndexValue(length, value,
                                 sourceName)});
        break;
      // These opcodes need no key bytes, so they get a single null slot.
      case 1091:
      case 1093:
        encoded = (new byte[1][]);
        break;
      // Both opcodes take an array of values. For 1078, operator 1034 must yield Boolean true on
      // its two ends, or nothing is returned. For 1081, an empty array returns nothing.
      case 1078:
      case 1081:
        Object[] range = (Object[]) value;
        if (opCode == 1078) {
          Object opResult = ExpressionOps.
              applyOperator(
                  1034, range[0], range[1],
                  indexedCommand.getParamCount(),
                  sourceName);
          if (! (opResult instanceof Boolean) ||!((Boolean)opResult).booleanValue()) {
            return ( (byte[][]) null);
          }
        }
        else if (range.length == 0) {
          return ( (byte[][]) null);
        }
        encoded = (new byte[range.length][]);
        for (int i = 0; i < range.length; i++) {
            encoded[i] = indexedCommand.computeIndexValue(length, range[i],
                sourceName);
        }
        // Keys for 1081 are sorted when there is more than one.
        if (opCode == 1081 &&
            range.length > 1) {
            ArrayUtil.sort(encoded, sourceName);
        }
        break;
    }
    return (encoded);
  }

  /**
   * Runs the search for an encoder prepared by canUseIndex. A KeyEncoder must already hold its key
   * bytes in data.
   */
  protected AbstractCursor buildResult(RowSource ih,
                                            Condition cond,
                                            IndexedValues ps,
                                            String sourceName,
                                            StorageConfig options,
                                            String message)
      throws SQLException {
    if (ps instanceof KeyEncoder) {
      KeyEncoder keyEncoder = (KeyEncoder) ps;
      int length = 0;
      Object value;
      // The message value mirrors the key layout. A single component uses its raw value. For
      // several components, each evaluated part is space-padded to its offset: with widths 10 and
      // 8, the second part starts at character 10 and length ends at 18.
      if (keyEncoder.types.length == 1) {
        value = keyEncoder.values[0];
        length += keyInfo.sizes[0];
      }
      else {
        StringBuffer buf = new StringBuffer(length);
        for (int i = 0; i < keyEncoder.types.length; i++) {
          for (int j = buf.length(); j < length; j++) {
            buf.append(' ');
          }
          buf.append(ExprNode.evaluate(keyEncoder.marker,
              keyEncoder.values[i], 96, message));
          length += keyInfo.sizes[i];
        }
        value = buf.toString();
      }
      return (evaluateEncoded(ih, length, cond,
                              keyEncoder.data, keyEncoder.marker, value, sourceName, options));
    }
    else {
      ParamEncoder ve = (ParamEncoder) ps;
      // The flag decides which of two fixed settings, 85 or 84, the result object receives.
      int scalingBits = flagArray[0] ? 85 : 84;
      KeyLayout vh = new KeyLayout(keyInfo, ve.types);
      LongList records = new LongList(5L);
      // Matching records are collected while the index is open, and the handle is closed in the
      // finally block even if the fetch fails.
      LockHandle lock = openIndex(ih.getPosition(), true,
                                        options.lockTimeout);
      try {
        indexHandler.fetchRowWith(records, ve,
                                                    vh);
      }
      finally {
        LockHandle.closeHandle(lock);
      }
      // After a hit on a character or binary index of a TableNode whose condition state is still
      // 0, the state is raised. It becomes 4 for storedType 0 to 2 and 3 otherwise. This does not
      // happen when the first opcode is 1093 or nothing was found.
      if ( (cond.state == 0) &&
          (this instanceof TableNode) &&
          (ve.keys[0] != 1093) &&
          (records.getPosition() != 0l)) {
        TableNode ix = (TableNode) this;
        switch (ix.getSqlType()) {
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
            switch (ix.storedType) {
              case 0:
              case 1:
              case 2:
                cond.state = 4;
                break;
              default:
                cond.state = 3;
            }
            break;
        }
      }
      return (new BitmapResult(sourceName, records,
                                         scalingBits));
    }
  }

  /**
   * IndexedValues are handled by the superclass. Any other condition value is encoded here at the
   * full key width.
   */
  public AbstractCursor computeResult(RowSource ih,
                                           Condition cond,
                                           Object ps,
                                           String sourceName,
                                           StorageConfig options,
                                           String message)
      throws SQLException {
    if (ps instanceof IndexedValues) {
      return (super.computeResult(ih, cond, ps, sourceName,
                                       options, message));
    }
    else {
      return (evaluateAt(ih, position, cond, ps,
              sourceName, options, message));
    }
  }

  /**
   * Encodes the expression using the condition's opcode. The last parameter is passed to
   * encodeValue as its source name, while condition.right becomes the message value for the fetch.
   */
  protected AbstractCursor evaluateAt(RowSource rowSource, int length,
                                           Condition condition, Object expression,
                                           String expressionName,
                                           StorageConfig options,
                                           String sourceName) throws SQLException {
    byte[][] encoded = encodeValue(this, length, condition.opCode,
                                   expression,sourceName);
    return (evaluateEncoded(rowSource, length, condition,
                           encoded, condition.opCode, condition.right, expressionName,
                           options));
  }

  /**
   * Turns encoded keys into a cursor of matching records and chooses between a bitmap and a list
   * to hold them.
   */
  private AbstractCursor evaluateEncoded(RowSource rowSource,
                                              int length,
                                              Condition condition,
                                              byte[][] encoded,
                                              int operatorMarker,
                                              Object messageObject,
                                              String expressionName,
                                              StorageConfig options) throws
      SQLException {
    LongSink result;
    // Keys that could not be encoded give an empty result without opening the index. The condition
    // state is also left unchanged.
    if (encoded == null) {
      result = new LongList(0l);
    }
    else {
      LockHandle iph = openIndex(rowSource.getPosition(), true,
                                       options.lockTimeout);
      try {
        boolean optimizeBitmap = false;
        // For a B-tree handler with one of these range or comparison opcodes, a bitmap sized to
        // the row count is used when there are at most 2,000,000 rows. Larger tables and other
        // opcodes collect into a list.
        if (this.indexHandler instanceof BTreeNode) {
          switch (operatorMarker) {
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1078:
              optimizeBitmap = rowSource.fetch(false,
                                       options.lockTimeout) <=
                  2000000l;
              break;
          }
        }
        if (optimizeBitmap) {
          result = new BitSet(rowSource.fetch(
              false,
              options.lockTimeout));
        }
        else {
          result = new LongList(5L);
        }
        indexHandler.fetchRow(result, encoded,
                                                operatorMarker, messageObject,
                            length);
      }
      finally {
        LockHandle.closeHandle(iph);
      }
      // Same state update as in buildResult. A bitmap result counts as a hit even when it is
      // empty, while a list must be non-empty.
      if ( (condition.state == 0) &&
          (this instanceof TableNode) &&
          ( (condition.
             opCode != 1093) &&
           ( ! (result instanceof LongList) ||
            ( ( (LongList) result).getPosition() !=
             0l)))) {
        TableNode ix = (TableNode) this;
        switch (ix.getSqlType()) {
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
            switch (ix.storedType) {
              case 0:
              case 1:
              case 2:
                condition.state = 4;
                break;
              default:
                condition.state = 3;
            }
            break;
        }
      }
    }
    // The cursor type follows the collection used.
    if (result instanceof BitSet) {
      return (new BitmapScope(
          expressionName, (BitSet) result));
    }
    else {
      int scalingBits =
          ( (flagArray[0])) ? 85 : 84;
      return (new BitmapResult(
          expressionName, (LongList) result,
          scalingBits));
    }
  }

  /**
   * Returns true here, so every open of a lockable index resynchronizes.
   */
  protected boolean needsSync() throws SQLException {
    return true;
  }

  /**
   * Returns the handle from the superclass, which the caller must close. On lockable storage, the
   * open and the resync happen under the current index's monitor, so two threads cannot refresh
   * the same file at once.
   */
  public LockHandle openIndex(int mode, boolean writable,
                                    int lockTimeout) throws SQLException {
    if (lockable) {
      synchronized (getCurrentIndex()) {
        LockHandle lockHandle = super.openIndex(mode, writable, lockTimeout);
        boolean sync = needsSync();
        if (sync) {
          // A table node resyncs its top node, meaning its parent or itself when it has no parent.
          // Each child is reopened too, so that sibling indexes see the same file state. The flag
          // is then cleared so this node is not reopened twice.
          if (this instanceof TableNode) {
            TableNode tableNode = (TableNode)
                ( (TableNode) this).parent;
            if (tableNode == null) {
              tableNode = (TableNode) this;
            }
            tableNode.refresh();
            if (tableNode.children != null) {
              for (int i = 0; i < tableNode.children.length; i++) {
                tableNode.children[i].reopen();
              }
            }
            sync = false;
          }
          if (sync) {
            reopen();
          }
        }
        return lockHandle;
      }
    }
    else {
      return super.openIndex(mode, writable, lockTimeout);
    }
  }

}
