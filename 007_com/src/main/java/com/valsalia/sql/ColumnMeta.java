/*
 * Implements an abstract index column that sits between a table's files and a BTreePage engine: it
 * parses index expressions, lays out the key parts, encodes values into key bytes and runs index
 * searches that return row-id sets. parseExpressions turns the expression strings into parsed
 * values, buildKeys then derives keyValues, column names and keyLayout from them, and
 * isApplicable, buildKeyBytes and evaluateBytes later use keyLayout lengths to encode filter
 * values and search the engine. flags2 holds two bits: bit 1 selects 8-byte pointers and skips the
 * 2GB check in allocateIndexBlock, and bit 2 makes stored addresses count in units of the row
 * width. Index access goes through openIndexFile, which for shared-lock files reloads index state
 * while holding a lock on the index object.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Subclasses supply prepare, getDataType, computeKey and the seek and position methods; this class
 * builds the key layout and search logic on top of them.
 */
public abstract class ColumnMeta extends IndexScan implements Evaluator {

  /**
   * Bit set read through getFlags2 and the bit helpers; only FLAG_FIRST and FLAG_SECOND are tested
   * in this class.
   */
  private int flags2 = 0;
  public static final int FLAG_FIRST = 1;
  public static final int FLAG_SECOND = 2;

  public byte bytes[];
  public long dataOffset = 0;
  public long lastPosition = 0L;
  public boolean usesSharedLock;
  /**
   * Lock taken by lockRange; while it is non-null, lockRange does nothing.
   */
  protected com.dorlafen.concurrent.LockHandle fileLock;

  public abstract void prepare() throws SQLException;

  protected String filter = null;
  /**
   * Must be assigned before seekByKey, insertKey, deleteKey or any search runs, because those call
   * it without a null check.
   */
  protected BTreePage indexEngine = null;

  public abstract int getDataType();

  /**
   * Key parts built by buildKeys; getColumnCount reports 0 until then.
   */
  private Object keyValues[];

  /**
   * Offsets, lengths and reversed flags for each key part, set at the end of buildKeys and read
   * when filter values are encoded.
   */
  public KeyLayout keyLayout;

  /**
   * Gives one SQL type per key part: for an ARRAY data type the expression value must be an
   * Object[] and each element is typed on its own, otherwise the result is a one-element array
   * holding the column's data type.
   */
  protected static int[] collectTypes(ColumnMeta d) {
    int dt = d.getDataType();
    int[] types;
    if (dt == Types.ARRAY) {
      Object[] objs = (Object[]) d.getExpressionValue();
      types = new int[objs.length];
      for (int i = 0; i < objs.length; i++) {
        types[i] = com.dorlafen.sql.TypeUtil.typeOf(objs[i]);
      }
    }
    else types = new int[] {
        dt};
    return types;
  }

  /**
   * @return flags2 int
   */
  protected int getFlags2() {
    return flags2;
  }

  /**
   * @param flags2 int
   */
  protected void setFlags2(int flags2) {
    this.flags2 = flags2;
  }

  /**
   * Unit used by the scaling methods; with bit 2 set the unscale methods divide by it, so the row
   * width must be nonzero then.
   */
  public int getUnitSize() {
    return this.getRowWidth();
  }

  /**
   * This and the next 3 methods scale addresses: when bit 2 of the flags is
   * set, addresses are stored divided by the unit size.
   * @param addr int
   * @return int
   */
  public long scaleLong(long addr) {
    // Example with bit 2 set and a unit size of 16: a stored value of 5 gives address 80, and
    // unscale turns 80 back into 5.
    if (isBit2Set()) {
      return addr * this.getUnitSize();
    }
    else {
      return addr;
    }

  }

  public int scaleInt(int addr) {
    if (isBit2Set()) {
      return addr * this.getUnitSize();
    }
    else {
      return addr;
    }

  }

  public int unscaleLong(long addr) {
    if (isBit2Set()) {
      return (int) (addr / this.getUnitSize());
    }
    else {
      return (int) addr;
    }
  }

  public int unscaleInt(int addr) {
    if (isBit2Set()) {
      return (addr / this.getUnitSize());
    }
    else {
      return addr;
    }
  }

 public int readScaledInt(byte[] buf, int offset) {
   // Reads a 4-byte stored value and converts it to a real address; writeScaledInt is its inverse.
   return scaleInt(com.dorlafen.global.ByteCodec.readInt(buf, offset, 4));
 }

  public void writeScaledInt(int writePtr, byte[] buf, int offset) {
com.dorlafen.global.ByteCodec.writeInt(unscaleInt(writePtr), buf, offset, 4);
  }

  /**
   * Static form for callers that only hold the raw flag bits and unit size rather than an
   * instance.
   */
  public static void writeUnscaledLong(long addr, byte[] buf, int offset,
                                       int flags2, int unitSize) {
    if (ColumnMeta.testBit2(flags2)) {
      addr = addr / unitSize;
    }
   com.dorlafen.global.ByteCodec.writeLong(addr, buf, offset, 4);
  }

  /**
   * @return boolean
   */
  protected boolean isBit1Set() {
    return testBit1(flags2);
  }

  protected static boolean testBit1(int flags2) {
    return (flags2 & FLAG_FIRST) != 0;
  }

  /**
   * @param bit1 true: bit1 is set to 1
   */
  public void setBit1(boolean bit1) {
    // Changing bit 1 also changes the pointer size, 8 bytes when set and 4 when cleared, so the
    // two always stay in step.
    if (bit1) {
      flags2 = flags2 | FLAG_FIRST;
    }
    else {
      flags2 = flags2 & (~FLAG_FIRST);
    }
    this.setPointerSize( (short) (bit1 ? 8 : 4));
  }

  /**
   * @return boolean
   */
  protected boolean isBit2Set() {
    return testBit2(flags2);
  }

  public static boolean testBit2(int flags2) {
    return (flags2 & FLAG_SECOND) != 0;
  }

  /**
   * @param bit2 true: bit2 is set to 1
   */
  public void setBit2(boolean bit2) {
    if (bit2) {
      flags2 = flags2 | FLAG_SECOND;
    }
    else {
      flags2 = flags2 & (~FLAG_SECOND);
    }
  }

  /**
   * True for an IndexPlan with function code 61, or for a SqlExpr with op 1051 whose left operand
   * is such a plan, checked recursively down the left side only.
   */
  public static boolean isFunctionExpr(Object expr) {
    if (expr instanceof com.valsalia.country.IndexPlan) {
      return ( (com.valsalia.country.IndexPlan) expr).getFunctionCode() == 61;
    }
    else if (expr instanceof com.valsalia.country.SqlExpr) {
      com.valsalia.country.SqlExpr pn = (com.valsalia.country.SqlExpr) expr;
      if (pn.op == 1051) {
        return isFunctionExpr(pn.left);
      }
    }
    return false;
  }

  /**
   * When keyBuf is already at least keyWidth long, the same array is returned rather than a copy;
   * otherwise fill goes in front, so {1,2} padded to width 4 with fill 0 gives {0,0,1,2}.
   */
  protected static final byte[] padLeft(byte[] keyBuf, int keyWidth, byte fill) {
    if (keyBuf.length >= keyWidth) {
      return keyBuf;
    }
    byte[] ret = new byte[keyWidth];
    int delta = keyWidth - keyBuf.length;
    System.arraycopy(keyBuf, 0, ret, delta, keyBuf.length);
    for (int i = 0; i < delta; i++) {
      ret[i] = fill;
    }
    return ret;
  }

  /**
   * Same contract as padLeft but fill goes after the bytes, so {1,2} to width 4 with fill 0 gives
   * {1,2,0,0}.
   */
  protected static final byte[] padRight(byte[] keyBuf, int keyWidth, byte fill) {
    if (keyBuf.length >= keyWidth) {
      return keyBuf;
    }
    byte[] ret = new byte[keyWidth];
    System.arraycopy(keyBuf, 0, ret, 0, keyBuf.length);
    int delta = keyWidth - keyBuf.length;
    for (int i = 0; i < delta; i++) {
      ret[keyBuf.length + i] = fill;
    }
    return ret;
  }

  /**
   * Tries to parse the expression, and on each failure retries with a further rewrite; each
   * rewrite builds on the text of the earlier steps, and if every attempt fails the exception from
   * the first attempt is thrown.
   */
  protected static Object parseIndexExpression(String expr, String rl) throws
      SQLException {
    int resType = 96;
    SQLException sqle;
    try {
      // The test is > 0, so a '#' at position 0 is left for the later '!'/'#' pass.
      if (expr.indexOf("#") > 0) {
        expr = com.dorlafen.global.StringUtil.replace(expr, "#", " != ");
      }
      return QueryParser.parseSelect(2, expr,
          resType,
          rl);
    }
    catch (SQLException e) { // Maybe .t. or .T. value
      // Kept so the final throw reports the first parse error rather than one from a rewritten
      // form.
      sqle = e;
    }

    StringBuffer sb = new StringBuffer(expr.length());
    char small[][] = {
    };
    for (int i = 0; i < expr.length(); i++) {
      // A dot is checked against each entry of small, from the entry's second character on, with
      // lowercase letters folded to uppercase; the first entry that matches completely is used.
      if (expr.charAt(i) == '.' && i < expr.length() - 2) {
        int k = 0;
        for (; k < small.length; k++) {
          if (i >= expr.length() + 1 - small[k].length) {
            continue;
          }
          int j = 1;
          for (; j < small[k].length; j++) {
            char c = expr.charAt(i + j);
            if (c >= 'a' && c <= 'z') {
              c -= ('a' - 'A');
            }
            if (c != small[k][j]) {
              break;
            }
          }
          if (j == small[k].length) {
            break;
          }
        }
        if (k < small.length) {
          // Three-character entries become "true" when their second character is 'T' and "false"
          // otherwise; longer entries become their inner characters with a space on each side.
          if (small[k].length == 3) {
            if (small[k][1] == 'T') {
              sb.append("true");
            }
            else {
              sb.append("false");
            }
          }
          else {
            sb.append(' ');
            sb.append(small[k], 1, small[k].length - 2); // Omit start and end
            // point
            sb.append(' ');
          }
          // Skips the rest of the matched token; together with the loop's own increment the scan
          // resumes just after it.
          i += (small[k].length - 1);
          continue;
        }
      }
      sb.append(expr.charAt(i));
      continue;
    }
    String newExpr = sb.toString();

    try {
      return QueryParser.parseSelect(2,
                                     newExpr,
                                     resType, rl);
    }
    catch (SQLException e2) { // Convert "!" to " NOT "

    }

    sb = new StringBuffer(newExpr.length());
    for (int i = 0; i < newExpr.length(); i++) {
      // A '!' becomes " NOT " unless it is the last character or is followed by '=', so "!="
      // survives; a '#' that is not last becomes " != ".
      if (newExpr.charAt(i) == '!') {
        if (i < newExpr.length() - 1) {
          if (newExpr.charAt(i + 1) != '=') {
            sb.append(" NOT ");
            continue;
          }
        }
      }
      else if (newExpr.charAt(i) == '#') {
        if (i < newExpr.length() - 1) {
          sb.append(" != ");
          continue;
        }
      }
      sb.append(newExpr.charAt(i));
    }
    newExpr = sb.toString();

    try {
      return QueryParser.parseSelect(2,
                                     newExpr,
                                     resType, rl);
    }
    catch (SQLException e2) { // Normalize comparison operators and quotes
    }

    try {
      // Reversed comparison operators are rewritten only when they occur after position 0.
      if (newExpr.indexOf("=>") > 0) {
        newExpr = com.dorlafen.global.StringUtil.replace(newExpr, "=>", ">=");
      }
      if (newExpr.indexOf("=<") > 0) {
        newExpr = com.dorlafen.global.StringUtil.replace(newExpr, "=<", "<=");
      }
      int startPt = 0;
      char chars[] = newExpr.toCharArray();
      // Each pair of positions found by StringUtil.indexOf from startPt is overwritten with double
      // quotes, and the scan goes on after the end position; it stops when start is not before
      // end, end is negative, or the text is used up.
      do {
        int start = com.dorlafen.global.StringUtil.indexOf(chars,
                                       startPt, new char[] {});
        int end = com.dorlafen.global.StringUtil.indexOf(chars,
                                     startPt,
                                     new char[] {});
        if (start >= end || end < 0) {
          break;
        }
        chars[end] = '\"';
        chars[start] = '\"';
        startPt = end + 1;
        if (startPt >= chars.length) {
          break;
        }
      }
      while (true);
      // newExpr is updated before the parse, so the later fallbacks also start from the requoted
      // text.
      newExpr = new String(chars);
      return QueryParser.parseSelect(2,
                                     newExpr,
                                     resType, rl);

    }
    catch (SQLException e2) { // Convert -> to .
    }
    try {
      // This replacement is passed straight to the parser and not stored, so the final fallback
      // quotes the text without it.
      return QueryParser.parseSelect(2,
                                     com.dorlafen.global.StringUtil.replace(newExpr, "->", "."),
                                     resType, rl);

    }
    catch (SQLException e2) { // Add double quotes around simple expression
    }

    try {
      // Only text with no space is wrapped in double quotes as a whole.
      if (newExpr.indexOf(' ') < 0) {
        newExpr = '\"' + newExpr + '\"';
      }
      return QueryParser.parseSelect(2,
                                     newExpr,
                                     resType, rl);

    }
    catch (SQLException e2) {
    }
    throw sqle;
  }

  /**
   * The boolean passed to the superclass is exactly the negation of usesSharedLock: true unless
   * the file is a SharedFile, or a NioFile on Java 14 or later.
   */
  protected ColumnMeta(com.dorlafen.concurrent.FileHandle files[], int fileIndex, long dataOffset,
                       byte[] flags2,
                       int flags2Offset, com.dorlafen.concurrent.ConnectOptions cn, String rl) throws
      SQLException {
    super(files, fileIndex, flags2Offset,
          ! (files[fileIndex] instanceof com.dorlafen.concurrent.SharedFile) && ! (com.dorlafen.global.Platform.javaVersion >= 14
          && files[fileIndex] instanceof com.dorlafen.concurrent.NioFile), cn);
    usesSharedLock = (files[fileIndex] instanceof com.dorlafen.concurrent.SharedFile) ||
        (com.dorlafen.global.Platform.javaVersion >= 14 &&
         files[fileIndex] instanceof com.dorlafen.concurrent.NioFile);
    this.dataOffset = dataOffset;
    // The byte array passed as flags2 goes to setName; rl is kept as filter.
    setName(flags2);
    this.filter = rl;
  }

  /**
   * Takes a lock only once (fileLock null), only for a locking mode, only on a TableFile and only
   * when pos is 1024; other cases return without locking.
   */
  public void lockRange(int mode, int pos, long len) throws SQLException {
  if (fileLock == null) {
      if (com.dorlafen.concurrent.AccessModes.isLocking(mode) &&
          (this instanceof TableFile)) {
        switch (pos) {
          case 1024:
            try {
                fileLock = getIndex().lock(null, len, 1, false, 0);
            }
            catch (SQLException e) {
              // Any lock failure is reported as a lock held by another process, with error code
              // 721152.
              throw com.dorlafen.global.ExceptionFactory.create(
                  "Failed to lock " + getIndex() +
                  " since it has been locked by another process", 721152);
            }
            break;
          default:
            break;
        }
      }
    }
  }

  public BTreePage getIndexEngine() {
    return indexEngine;
  }

  public long seekByKey(byte[] keyBuf) throws java.sql.SQLException {
    // Returns whatever the engine maps the encoded key to.
    return this.indexEngine.lookupValue(keyBuf);
  }

  /**
   * Clears the cache and calls prepare, saving both expression values first and setting them back
   * afterwards, so values held before the call survive it.
   */
  public void refresh() throws SQLException {
    clearCache();
    Object expr1 = getExpressionValue();
    Object expr2 = getSecondValue();
    prepare();
    setExpressionValue(expr1);
    setSecondValue(expr2);
  }

  public abstract boolean seekBoolean(boolean useNext) throws SQLException;

  public abstract long getLength() throws SQLException;

  public abstract void setPosition(int i) throws SQLException;

  /**
   * Rounds the current index length up to a multiple of originSize and claims the block there; for
   * example, a length of 1000 with originSize 512 becomes 1024, byte 1535 is written and 1024 is
   * returned.
   */
  protected synchronized int allocateIndexBlock(int originSize) throws
      SQLException {
    int allocSize = (int) getIndex().length();
    if (allocSize % originSize != 0) {
      allocSize += originSize - (allocSize % originSize);
    }
    // Only checked with 4-byte pointers (bit 1 clear), where an offset past Integer.MAX_VALUE
    // cannot be held.
    if (! isBit1Set() && allocSize > Integer.MAX_VALUE - originSize) {
      SQLException ex = com.dorlafen.global.ExceptionFactory.create(
          "Index file " + getIndex() +
          " can't beyond a maximum file size of 2GB.",
          786950);
      throw ex;
    }
    // Extend the file over the new block by writing its last byte
    getIndex().writeByte(allocSize + originSize - 1, 0);
    return allocSize;
  }

  /**
   * Maps each data type code to a fixed limit; codes not listed give 0.
   */
  public long getKeyPosition(int dataType) {

    switch (dataType) {
      case 1:
      case 2:
      case 32:
      case 64:
      case 128:
      case 512:
      case 2048:
        return 2147483646L;

      case 4:
      case 1024:
        return 1073741824L;

      case 8:
      case 256:
        return 1000000000l; // 10^9

      case 16:
        return 4294901759L;

      default:
        return 0;
    }
  }

  /**
   * Maps key data type codes to widths; codes not listed give 512.
   */
  public int getKeyWidth(int keyDataType) {
    switch (keyDataType) {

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
        return 1;
      case 4:
      case 1024:
        return 1073741823;

      default:
        return 512;
    }

  }

  /**
   * True for an empty string too, though callers only pass a non-empty prefix because they require
   * pt > 0.
   */
  private static boolean isAlphanumeric(String str) {
    for (int i = 0; i < str.length(); i++) {
      if ( ! Character.isLetterOrDigit(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * With bit 1 set both expressions go to the parser directly in mode 1; otherwise each goes
   * through parseIndexExpression, optionally after removing alias tokens.
   */
  protected void parseExpressions(String rl, boolean tryRemoveFieldToken) throws
      SQLException {
    try {

      if (isBit1Set()) {
        int resType = 96;
        if (expression != null) {
          setExpressionValue(QueryParser.parseSelect(1, expression, resType, rl));

        }
        if (secondExpression != null) {
          setSecondValue(QueryParser.parseSelect(1, secondExpression,
                                                 resType, rl));
        }
      }
      else {
        final String ch = "FIELD->";
        if (expression != null) {

            String exprStr = expression;
            // For example, "CUST->NAME+CITY" has the alphanumeric prefix "CUST", so every "CUST->"
            // is removed, giving "NAME+CITY"; a prefix with other characters such as a space is
            // kept.
            if (tryRemoveFieldToken) {
              if (exprStr.indexOf(ch) >= 0) {
                exprStr = com.dorlafen.global.StringUtil.replace(exprStr, ch, "");
              }

              int pt = exprStr.indexOf("->");
              if (pt > 0) {
                String prefix = exprStr.substring(0, pt);
                if (isAlphanumeric(prefix)) {
                  exprStr = com.dorlafen.global.StringUtil.replace(exprStr,
                                                   exprStr.substring(0, pt + 2),
                                                   "");
                }
              }

            }
            setExpressionValue(ColumnMeta.parseIndexExpression(exprStr, rl));

        }

        if (secondExpression != null) {
          String exprStr = secondExpression;
          if (tryRemoveFieldToken) {
            if (exprStr.indexOf(ch) >= 0) {
              exprStr = com.dorlafen.global.StringUtil.replace(exprStr, ch, "");
            }

            int pt = exprStr.indexOf("->");
            if (pt > 0) {
              String prefix = exprStr.substring(0, pt);
              if (isAlphanumeric(prefix)) {
                exprStr = com.dorlafen.global.StringUtil.replace(exprStr,
                                                 exprStr.substring(0, pt + 2),
                                                 "");
              }
            }
          }
          setSecondValue(ColumnMeta.parseIndexExpression(exprStr, rl));
        }

      }

    }
    catch (SQLException e) {
      // The message names expression while no expression value has been set yet, otherwise
      // secondExpression; the parser's exception is chained behind it.
      SQLException sqle2 = com.dorlafen.global.ExceptionFactory.create(
          "Can't parse index expression " +
          (getExpressionValue() == null ? expression : secondExpression),
          270336);
      sqle2.setNextException(e);
      throw sqle2;
    }
  }

  /**
   * Encodes the key with the full key length and inserts it with the row sequence number; the
   * engine is flushed even when encoding or insertion fails.
   */
  public synchronized boolean insertKey(Object key, long seq, String rl) throws
      SQLException {
    try {
      byte[] keyBuf;
      keyBuf = encodeKey(key, rl);
      return indexEngine.insert(keyBuf, seq);
    }
    finally {
      indexEngine.flush();
    }
  }

  /**
   * Mirror of insertKey: the original key is encoded the same way so it matches the stored entry,
   * and the engine is flushed in all cases.
   */
  public synchronized boolean deleteKey(Object originKey, long seq, String rl) throws
      SQLException {
    try {
      return indexEngine.delete(this.encodeKey(originKey, rl), seq);
    }
    finally {
      indexEngine.flush();
    }
  }

  public byte[] calcIndexValue(int offsetInKey, Object key, String rl) throws
      SQLException {
    try {
      // An offset of 0 means the whole key, so keyLength is used instead.
      if (offsetInKey == 0) {
        offsetInKey = keyLength;
      }
      return computeKey(offsetInKey, key, rl);
    }
    catch (SQLException e) {
      // Any encoding error is wrapped with the index expression in the message.
      throw com.dorlafen.global.ExceptionFactory.create(
          "Failed to calculate index value for index expression " + expression, e);
    }
  }

  public byte[] encodeKey(Object originKey, String rl) throws SQLException {
    return computeKey(this.keyLength, originKey, rl);
  }

  protected abstract byte[] computeKey(int keyPos, Object originKey, String rl) throws SQLException;

  public int getColumnCount() {
    return keyValues == null ? 0 : keyValues.length;
  }

  public int getColumnFlags(int index) {
    return index;
  }

  public int getColumnLength(int index) {
    return index;
  }

  public ExpressionOptimizer getPageInfo() throws SQLException {
    // Asks for at least one column even before buildKeys has filled keyValues.
    return new ExpressionOptimizer(this,
                                       (getColumnCount() == 0 ? 1 :
                                        getColumnCount()));
  }

  /**
   * Splits the parsed expression into key parts, gives each an offset and length in the key,
   * records their names, and adds to list entries for leading key prefixes that can serve lookups
   * on their own.
   */
  public void buildKeys(com.dorlafen.global.ExprList list, com.dorlafen.concurrent.ConnectOptions cn) throws
      SQLException {
    // The alias is expression alone, or "second , expression" when a second expression exists.
    setAlias(secondExpression == null ? expression : secondExpression + " , " + expression);
    int[] offsets, keyLengths;
    final int dt = getDataType();
    if (dt == Types.VARCHAR || dt == Types.ARRAY) {
      if (dt == Types.VARCHAR) {
        com.dorlafen.global.ExprList list2 = new com.dorlafen.global.ExprList();
        // For VARCHAR the expression tree is flattened over op 1051 nodes into its leaf operands;
        // for ARRAY the expression value is already the array of parts.
        collectKeys(list2, getExpressionValue());
        keyValues = list2.toArray();
      }
      else {
        keyValues = (Object[]) getExpressionValue();
      }

      columnIndex = new com.dorlafen.global.NameIndex(keyValues.length << 2, true);
      offsets = new int[keyValues.length];
      keyLengths = new int[keyValues.length];
      String s2[] = new String[keyValues.length];
      StringBuffer toStringSb = new StringBuffer();
      int keyOff = 0;
      loop:
      for (int i = 0; i < keyValues.length; i++) {
        Object key = keyValues[i];
        // Key parts stop at the first one that is not a VARCHAR Column or whose value length is
        // not positive; keyValues is cut to the parts before it.
        if (! (key instanceof com.dorlafen.sql.Column) ||
            ( (com.dorlafen.sql.Column)
             key).getSqlType() != Types.VARCHAR) {
          keyValues = com.dorlafen.global.ArgumentUtil.truncate(keyValues, i);
          s2 = (String[]) com.dorlafen.global.ArgumentUtil.truncateArray(s2, i);
          break loop;
        }
        else {
          keyLengths[i] = com.valsalia.country.Operators.valueLength(key,
              ( (com.dorlafen.sql.Column) key).
              getSqlType(),
              getTypeCode(), cn.encoding);
          if (keyLengths[i] <= 0) {
            keyValues = com.dorlafen.global.ArgumentUtil.truncate(keyValues, i);
            break loop;
          }
          // Offsets are running sums of the lengths: lengths 10, 8 and 5 give offsets 0, 10 and
          // 18.
          offsets[i] = keyOff;
          keyOff += keyLengths[i];
        }
        if (i > 0) {
          toStringSb.append('+');
        }
        s2[i] = com.valsalia.country.Operators.appendValue(new StringBuffer(), key).toString();
        columnIndex.put(s2[i], i);
        toStringSb.append(s2[i]);
        // Adds a prefix entry for each inner part, not the first or last, and only without a
        // second expression; with parts A, B and C, the step i = 1 adds "A+B" with keyOff 18 in
        // the example above.
        if (i < keyValues.length - 1 && i > 0 && getSecondValue() == null) {
          // Compound key in the form A+B
          list.add(new ExpressionWrapper(this, keyOff,
                                         toStringSb.toString()));
        }
      }
      // Trims offsets and keyLengths to the parts kept, so all three arrays have the same length
      // before keyLayout is built.
      if (keyValues.length < offsets.length) {
        offsets = com.dorlafen.global.ArgumentUtil.copyRange(offsets, 0, keyValues.length,
                                               keyValues.length);
        keyLengths = com.dorlafen.global.ArgumentUtil.copyRange(keyLengths, 0, keyValues.length,
                                                  keyValues.length);
      }

      setColumnNames(s2);

      if (getSecondValue() == null &&
          getExpressionValue() instanceof com.valsalia.country.IndexPlan) {
        com.valsalia.country.IndexPlan fn = (com.valsalia.country.
                                         IndexPlan) getExpressionValue();
        // A function code 61 over a column no longer than the key also gets a NumericColumnWriter
        // entry; its position comes from the third argument when that is a Number, else 0.
        if (fn.getFunctionCode() == 61 &&
            fn.getArgument(0) instanceof com.valsalia.country.ValueRef) {
          com.valsalia.country.ValueRef hf = (com.valsalia.country.ValueRef) fn.
              getArgument(0);
          if (hf.getValue() instanceof com.dorlafen.sql.Column &&
              ( (com.dorlafen.sql.Column) hf.getValue()).getLength() <=
              this.keyLength) {

            String name1 = com.valsalia.country.Operators.appendValue(new StringBuffer(),
                hf).toString();
            int pos1 = 0;
            if (fn.getArguments().length >= 3 && fn.getArgument(2) instanceof Number) {
              pos1 = ( (Number) fn.getArgument(2)).intValue();
            }
            list.add(new NumericColumnWriter(this, pos1, name1));

          }
        }
      }

    }
    else {
      // Any other data type is one key part covering the whole key from offset 0.
      keyValues = new Object[] {
          getExpressionValue()};
      columnIndex = new com.dorlafen.global.NameIndex(keyValues.length << 2, true);
      offsets = new int[] {
          0};
      keyLengths = new int[] {
          this.keyLength};
      String s2 = com.valsalia.country.Operators.appendValue(new StringBuffer(), getExpressionValue()).
          toString();
      columnIndex.put(s2, 0);
      setColumnNames(new String[] {
                     s2});
    }

    setCount(keyValues.length);

    keyLayout = new KeyLayout(new boolean[offsets.length], offsets,
                              keyLengths);
    // The reversed flags start false for every part and are all set only when the first part is
    // ascending and the index is nullable.
    if (ascending[0] && isNullable()) {
      for (int i = 0; i < keyLayout.reversed.length; i++) {
        keyLayout.reversed[i] = true;
      }
    }
  }

  /**
   * Walks op 1051 nodes left then right, so leaves are added in their written order.
   */
  private static void collectKeys(com.dorlafen.global.ExprList list, Object key) {
    if (key instanceof com.valsalia.country.SqlExpr &&
        ( (com.valsalia.country.
           SqlExpr) key).op == 1051) {
      collectKeys(list, ( (com.valsalia.country.SqlExpr) key).left);
      collectKeys(list, ( (com.valsalia.country.SqlExpr) key).right);
    }
    else {
      list.add(key);
    }
  }

  /**
   * Encodes the filter values of a row into key bytes ahead of a search; returns false as soon as
   * a value cannot be encoded, so the caller can skip the index.
   */
  protected boolean isApplicable(IndexedRow row,
                                 String rl) throws
      SQLException {
    if (row instanceof KeyedValueEncoder) {
      KeyedValueEncoder snap = (KeyedValueEncoder) row;
      int type1 = snap.tag;
      // A single column is encoded with the first part's length; with several columns the first
      // buffer of each part is concatenated into one key.
      if (snap.columnTypes.length == 1) { // single column index
        // The same tag is used to evaluate and encode every value of a KeyedValueEncoder.
        Object key1 = com.valsalia.country.SqlExpr.evaluateStatic(type1, snap.
                                   values[0], getTypeCode(), rl);
        snap.encodedValues = ColumnMeta.buildKeyBytes(this, keyLayout.lengths[0],
            type1,
            key1, rl);
        return snap.encodedValues !=
            null;
      }
      else {
        com.dorlafen.global.ByteBuilder bos = new com.dorlafen.global.ByteBuilder();
        for (int k = 0; k < snap.columnTypes.length; k++) {
          Object key = com.valsalia.country.SqlExpr.evaluateStatic(type1, snap.
                                    values[k], getTypeCode(), rl);
          snap.encodedValues = ColumnMeta.buildKeyBytes(this,
              keyLayout.lengths[k],
              type1, key, rl);
          if (snap.encodedValues == null) {
            return false;
          }
          bos.write(snap.encodedValues[0]);
        }
        snap.encodedValues = new byte[][] {
            bos.toByteArray()};
      }
    }
    else {
      // Each ParamBlock value keeps its own key operator and is encoded with the length of the key
      // part that columnTypes names.
      ParamBlock sb = (ParamBlock) row;
      for (int k = 0; k < sb.columnTypes.length; k++) {
        int type2 = sb.
            keys[k];
        Object key = com.valsalia.country.SqlExpr.evaluateStatic(type2,
                                  sb.values[k],
                                  getTypeCode(),
                                  rl);
        sb.encodedCache[k] = ColumnMeta.buildKeyBytes(this,
            keyLayout.lengths
            [sb.columnTypes[k]],
            type2,
            key, rl);
        if (sb.encodedCache[k] == null) {
          return false;
        }
      }

    }
    return true;
  }

  /**
   * Returns one or more key buffers for op, or null when no row can match; callers treat null as
   * an empty result.
   */
  protected static byte[][] buildKeyBytes(ColumnMeta col,
                                          int offsetInKey,
                                          int op, Object key,
                                          String rl) throws SQLException {
    byte[][] keyBufs;
    switch (op) {
      case 1071: {
        byte[] origin = (byte[]) key;
        byte[] encoded = col.calcIndexValue(offsetInKey, origin, rl);
        // When the encoded key is longer than the original bytes, copyBytes is applied from 0 with
        // the original's length; when the original is longer, null is returned.
        if (encoded != null && origin.length != encoded.length) {
          if (origin.length >= encoded.length) {
            return null;
          }
          encoded = com.dorlafen.global.ArgumentUtil.copyBytes(encoded, 0, origin.length);
        }
        keyBufs = new byte[][] {
            encoded};
        break;
      }
      case 1081:
      case 1078:
        Object[] keys = (Object[]) key;
        // For op 1078 the two bounds are compared with operator 1034 first, and anything but
        // Boolean true gives null; for op 1081 an empty list gives null.
        if (op == 1078) {
          Object b2 = com.valsalia.country.Operators.applyOperator(1034,
                                      keys[0], keys[1], col.getTypeCode(),
                                      rl);
          if (! (b2 instanceof Boolean) || ! ( (Boolean) b2).booleanValue()) {
            return null;
          }
        }
        else {
          if (keys.length == 0) {
            return null;
          }
        }
        keyBufs = new byte[keys.length][];
        int k = 0;
        for (; k < keys.length; k++) {
          keyBufs[k] = col.calcIndexValue(offsetInKey, keys[k], rl);
        }
        // Several keys for op 1081 are sorted before the search.
        if (op == 1081 && keys.length > 1) {
          com.dorlafen.global.ArgumentUtil.sortKeys(keyBufs, rl);
        }
        break;
      case 1091:
      case 1093:
        // Ops 1091 and 1093 need no key bytes, only one empty slot.
        keyBufs = new byte[1][];

        break;
      default:
        keyBufs = new byte[][] {
            col.calcIndexValue(offsetInKey, key, rl)};
        break;
    }
    return keyBufs;
  }

  protected AbstractColumn evaluateResult(CursorState count, FilterCondition
                                      param, IndexedRow link, String tableName,
                                      com.dorlafen.concurrent.ConnectOptions cn,
                                      String rl) throws SQLException {
    // For KeyedValueEncoder rows keyType sums the lengths of the parts used and is passed on as
    // the key offset.
    int keyType = 0;
    if (link instanceof KeyedValueEncoder) {
      KeyedValueEncoder snap = (KeyedValueEncoder) link;
      Object keyObj;
      if (snap.columnTypes.length == 1) {
        keyObj = snap.values[0];
        keyType += keyLayout.lengths[0];
      }
      else {
        StringBuffer sb = new StringBuffer(keyType);
        for (int k = 0; k < snap.columnTypes.length; k++) {
          // Pads the text with spaces so each value starts at its part's offset: with lengths 3
          // and 5, "ab" gets one space before the second value and the final offset is 8.
          for (int ch = sb.length(); ch < keyType; ch++) {
            sb.append(' ');
          }
          sb.append(com.valsalia.country.SqlExpr.evaluateStatic(snap.tag,
                                snap.values[k],
                                96,
                                rl));
          keyType += keyLayout.lengths[k];
        }
        keyObj = sb.toString();
      }
      return evaluateBytes(count, keyType, param, snap.encodedValues, snap.tag,
                           keyObj, tableName, cn);
    }

    ParamBlock sb = (ParamBlock) link;

    // For ParamBlock rows keyType instead becomes the sort code of the result, 85 when the first
    // part is ascending and 84 otherwise.
    keyType = (ascending[0] ? 85 : 84);
    KeyLayout layout = new KeyLayout(keyLayout, sb.columnTypes);
    com.dorlafen.global.LongList bos = new com.dorlafen.global.LongList(5);
    com.dorlafen.concurrent.LockHandle file = openIndexFile(count
        .getCount(),
        true, cn.lockMode);
    // The engine collects row ids while the index file is open; the handle is released even if
    // collection fails.
    try {
      indexEngine.collect(bos, sb, layout);
    }
    finally {
      com.dorlafen.concurrent.LockHandle.release(file);
    }
    // Only for an IndexRoot whose position is still 0, with a non-empty result and a first key op
    // other than 1093, char and binary columns set position to 4 for key types 0 to 2 and 3 for
    // other key types.
    if (param.position == 0 && this instanceof IndexRoot) {
      if (sb.keys[0] != 1093 &&
          bos.size() != 0l) {
        IndexRoot col = (IndexRoot) this;
        switch (col.getDataType()) {
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
            switch (col.keyType) {
              case 0:
              case 1:
              case 2:
                param.position = 4;
                break;
              default:
                param.position = 3;
                break;
            }
          default:

        }
      }
    }
    return new RecordSet(tableName, bos, keyType);
  }

  public AbstractColumn computeResult(CursorState count, FilterCondition param,
                                      Object key, String tableName,
                                      com.dorlafen.concurrent.ConnectOptions cn, String rl) throws
      SQLException {
    // Row-shaped keys go to the superclass; any other value is encoded with the full key length
    // and searched directly.
    if (key instanceof IndexedRow) {
      return super.computeResult(count, param, key, tableName, cn, rl);
    }
    else {
      return evaluateValue(count, this.keyLength, param, key, tableName, cn, rl);
    }
  }

  protected AbstractColumn evaluateValue(CursorState count, int offsetInKey,
                                         FilterCondition param, Object key,
                                         String tableName, com.dorlafen.concurrent.ConnectOptions cn,
                                         String rl) throws
      SQLException {
    byte[][] keys = buildKeyBytes(this, offsetInKey, param.op, key,
                                   rl);
    return evaluateBytes(count, offsetInKey, param, keys, param.op,
                         param.right, tableName, cn);
  }

  private AbstractColumn evaluateBytes(CursorState count, int offsetInKey,
                                        FilterCondition param,
                                        byte[][] keys, int op,
                                        Object key, String tableName,
                                        com.dorlafen.concurrent.ConnectOptions cn) throws SQLException {
    com.dorlafen.global.IdSet seq;
    // A null key array from buildKeyBytes means no row can match, so the index is not opened.
    if (keys == null) { // No value found
      seq = new com.dorlafen.global.LongList(0);
    }
    else {
        com.dorlafen.concurrent.LockHandle file = openIndexFile(count.getCount(),
            true, cn.lockMode);
        try {
          boolean b1 = false;
          if (indexEngine instanceof BTreeIndexPage) {
            switch (op) {
              case 1031:
              case 1032:
              case 1033:
              case 1034:
              case 1078:
                // A Bitmap is used only for a BTreeIndexPage engine, one of the listed ops, and a
                // size from computeOffset of at most 2,000,000; other searches fill a LongList.
                b1 = count.computeOffset(false, cn.lockMode) <=
                    2000000l;
                break;
            }
          }
          if (b1) {
            seq = new com.dorlafen.global.Bitmap(count.computeOffset(false, cn.lockMode));
          }
          else {
            seq = new com.dorlafen.global.LongList(5);
          }
          indexEngine.search(seq, keys, op, key, offsetInKey);
        }
        finally {
          com.dorlafen.concurrent.LockHandle.release(file);
        }
        // Same position rule as in evaluateResult, applied when the result is not an empty
        // LongList.
        if (param.position == 0 && this instanceof IndexRoot) {
          if (param.op != 1093 &&
                    !(seq instanceof com.dorlafen.global.LongList &&
                          ((com.dorlafen.global.LongList) seq).size() == 0)) {
            IndexRoot col = (IndexRoot) this;
            switch (col.getDataType()) {
              case Types.LONGVARBINARY:
              case Types.VARBINARY:
              case Types.BINARY:
              case Types.LONGVARCHAR:
              case Types.CHAR:
              case Types.VARCHAR:
                switch (col.keyType) {
                  case 0:
                  case 1:
                  case 2:
                    param.position = 4;
                    break;
                  default:
                    param.position = 3;
                    break;
                }
              default:
            }
          }
        }
    }
    // A Bitmap result becomes a BitmapSet; a LongList becomes a RecordSet whose sort code follows
    // the first part's order.
    if (seq instanceof com.dorlafen.global.Bitmap) {
      return new BitmapSet(tableName, (com.dorlafen.global.Bitmap) seq);
    }
    else {
      int keyType = ascending[0] ? 85 : 84;
      return new RecordSet(tableName, (com.dorlafen.global.LongList) seq, keyType);
    }
  }

  /**
   * Always true here, so a shared-lock open always reloads state.
   */
  protected boolean requiresRefresh() throws SQLException {
    return true;
  }

  public com.dorlafen.concurrent.LockHandle openIndexFile(int offsetInSeq, boolean extend, int mode) throws
      SQLException {
    // For shared-lock files, opening and reloading happen while holding the lock on the index
    // object, so the reload is not interleaved with another reload on the same object.
    if (usesSharedLock) {
      com.dorlafen.concurrent.LockHandle file;
      synchronized (getIndex()) {
        file = super.openIndexFile(offsetInSeq, extend, mode);
        boolean b = requiresRefresh();
        if (b) {
          if (this instanceof IndexRoot) {
            // An IndexRoot reloads from the top: the parent root if set, else itself, is prepared
            // and each child refreshed, and the root's own refresh is then skipped.
            IndexRoot root = (IndexRoot) ( (IndexRoot) this).parent;
            if (root == null) {
              root = (IndexRoot) this;
            }
            root.prepare();
            if (root.children != null) {
              for (int k = 0; k <
                   root.children.length; k++) {
                root.children[k].refresh();
              }
            }
            b = false;
          }
          if (b) {
            refresh();
          }
        }
      }
      return file;
    }
    else {
      return super.openIndexFile(offsetInSeq, extend, mode);
    }
  }


}
