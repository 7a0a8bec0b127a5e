/*
 * Base class for a file-backed index. It keeps two flag bits (descending and unique), the engine
 * that turns key bytes into entries, and the per-part key layout in keyInfo. Expression strings
 * are first parsed by parseExpressions, using parseIndexExpression's fallback rewrites in the
 * ascending case. initKeys then splits the parsed expression into key parts with offsets and
 * lengths, so it has to run before evaluateCondition or buildQuery, which read
 * keyInfo.partLengths. For a query, evalSegments and computeKey encode the condition values into
 * key bytes, and buildBitmapQuery or buildQuery pass them to the engine under a read lock to
 * collect matching row ids. addEntry and removeEntry keep the index up to date, and lockForRead
 * may reload indexes in the newer container format.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * General index implementation.
 */
public abstract class BaseIndex extends AbstractSource implements IndexContract {

    /**
     * Bit field in which FLAG_ONE marks a descending index and FLAG_TWO a unique one.
     * setDescending and setUnique change one bit each, while setFlags replaces the whole value.
     */
    private int flags = 0;
    /**
     * Tested by hasDescendingBit. When set, parseExpressions skips the fallback rewrites and
     * allocateBlock skips the 2GB size check.
     */
    public static final int FLAG_ONE = 0x1;

    /**
     * Tested by hasUniqueBit. When set, the scale methods multiply or divide stored values by
     * getScale().
     */
    public static final int FLAG_TWO = 0x2;

    public byte[] keyBytes;

    /**
     * Taken from the start argument of the constructor and assigned before initBytes runs.
     */
    public long startOffset = 0;

    public long fileLength = 0;

    /**
     * True only when Environment.version is at least 14 and the data file at dataIndex is a
     * ContainerFile. It is the exact negation of the boolean the constructor passes to super, and
     * it selects the reloading path in lockForRead.
     */
    public boolean useNewFormat;

    // lock taken by lockIfNeeded
    protected com.dorlafen.core.LockHandle lock;

    protected String alias = null;

    // index key bytes calculation algorithm
    protected KeyEngine indexEngine = null;

    // internal key values, only assigned when created
    private Object[] keyValues;

    // index definition
    public ColumnIndex keyInfo;

    public abstract void reload() throws SQLException;

    public abstract int getType();

    /**
     * The boolean given to super is the complement of useNewFormat, so the superclass and this
     * field always agree on which format is in use. alias is assigned after initBytes.
     */
    protected BaseIndex(com.dorlafen.core.DataFile[] files, int dataIndex, long start, byte[] keyBytes, int flags, com.dorlafen.core.Options options,
        String alias) throws SQLException {
        super(files, dataIndex, flags, com.dorlafen.global.Environment.version < 14 || !(files[dataIndex] instanceof com.dorlafen.core.ContainerFile),
            options);
        useNewFormat = com.dorlafen.global.Environment.version >= 14 && files[dataIndex] instanceof com.dorlafen.core.ContainerFile;
        this.startOffset = start;
        initBytes(keyBytes);
        this.alias = alias;
    }

    /**
     * Acquires the lock at most once: nothing happens while lock is non-null, when mode is not a
     * locking mode, or when this object is not a LockingIndex. Only type 1024 opens a lock; every
     * other type falls through with no effect. A failure to open is rethrown as error 721152, and
     * the original exception is dropped.
     */
    public void lockIfNeeded(int mode, int type, long offset) throws SQLException {
        if (lock == null && com.dorlafen.core.LockTypes.isLocking(mode) && this instanceof LockingIndex) {
            switch (type) {
                case 1024:
                    try {
                        // Locks a one-byte block at the given offset.
                        lock = getFile().openBlock(null, offset, 1L, false, 0);
                    } catch (SQLException common) {
                        throw com.dorlafen.global.ErrorFactory.create("Failed to lock " + getFile() + " since it has been locked by another process",
                            721152);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public KeyEngine getKeyEngine() {
        return indexEngine;
    }

    /**
     * Hashing is delegated entirely to the engine, so indexEngine must be set before this is
     * called.
     */
    @Override
    public long computeHash(byte[] key) throws SQLException {
        return indexEngine.onData(key);
    }

    /**
     * prepare() runs first. The parsed expressions are saved before reload() and restored after
     * it, so the parsed trees survive even if reload replaces them.
     */
    public void reloadIndex() throws SQLException {
        prepare();
        Object saved1 = getExpression();
        Object saved2 = getAltExpression();
        reload();
        // reset some attributes
        setExpression(saved1);
        setAltExpression(saved2);
    }

    /**
     * Set current position cursor to the first one of index file.
     * 
     * @return true for success. false for failed, generally no record available.
     * @throws SQLException
     */
    public abstract boolean seekFirst(boolean asc) throws SQLException;

    public abstract long getRecordCount() throws SQLException;

    /**
     * Moves the cursor to an absolute position. Each subclass defines how the position is counted.
     */
    public abstract void positionAt(int position) throws SQLException;

    // returns the block aligned end of the file and extends the file by one block
    protected synchronized int allocateBlock(int blockSize) throws SQLException {
        // Rounds the current file length up to a multiple of blockSize, then grows the file so
        // that one whole block follows that point. For example, with a length of 1000 and a
        // blockSize of 512, 1000 % 512 is 488, so 24 is added, position becomes 1024, and the file
        // is extended through byte 1535. The method is synchronized so that reading the length and
        // extending the file happen together for concurrent callers. The length is cast to int.
        int position = (int) getFile().length();
        if (position % blockSize != 0) {
            position += blockSize - position % blockSize;
        }
        // Checks before position + blockSize is computed, so the int sum cannot overflow.
        // Descending indexes skip this check.
        if (!isDescending() && position > Integer.MAX_VALUE - blockSize) {
            throw com.dorlafen.global.ErrorFactory.create("Index file " + getFile() + " can't beyond a maximum file size of 2GB.", 786950);
        }
        // The argument is the index of the last byte of the new block, not a length.
        getFile().extendTo(position + blockSize - 1, 0);
        return position;
    }

    /**
     * For type 2003 the expression must be an Object[], and the result holds one TypeMapper code
     * per element in the same order. Every other type yields a single-element array holding that
     * type.
     */
    protected static int[] collectTypeCodes(BaseIndex engine) {
        int[] typeCodes;
        int type = engine.getType();
        if (type == 2003) {
            Object[] origExps = (Object[]) engine.getExpression();
            typeCodes = new int[origExps.length];
            for (int i = 0; i < origExps.length; i++) {
                typeCodes[i] = com.dorlafen.sql.TypeMapper.typeOf(origExps[i]);
            }
        } else {
            typeCodes = new int[] { type };
        }
        return typeCodes;
    }

    protected int getFlags() {
        return flags;
    }

    protected void setFlags(int flags) {
        this.flags = flags;
    }

    public int getScale() {
        return (getScaleFactor());
    }

    /**
     * Multiplies by the scale factor only when the unique bit is set. For example, a scale of 8
     * turns 5 into 40; with the bit clear, 5 stays 5.
     */
    public long scaleUpLong(long nonUniqueValue) {
        if (isUnique()) {
            return this.getScale() * nonUniqueValue;
        } else {
            return nonUniqueValue;
        }
    }

    /**
     * int version of scaleUpLong. The product is an int, so a result above Integer.MAX_VALUE wraps
     * around.
     */
    public int scaleUp(int nonUniqueValue) {
        if (this.isUnique()) {
            return nonUniqueValue * this.getScale();
        } else {
            return nonUniqueValue;
        }
    }

    /**
     * Divides by the scale with integer division when the unique bit is set, for example 43 / 8
     * gives 5, and then keeps the low 32 bits of the long.
     */
    public int scaleDownToInt(long uniqueValue) {
        if (isUnique()) {
            uniqueValue = uniqueValue / this.getScale();
        }
        return (int) uniqueValue;
    }

    /**
     * Inverse of scaleUp. Values that are not multiples of the scale lose their remainder, for
     * example 43 becomes 5 with a scale of 8.
     */
    public int scaleDown(int uniqueValue) {
        if (isUnique()) {
            uniqueValue = uniqueValue / this.getScale();
        }
        return uniqueValue;
    }

    /**
     * Reads a 4-byte int at offset and scales it up, so it round-trips with writeScaledInt for
     * values that are multiples of the scale.
     */
    public int readScaledInt(byte[] file, int offset) {
        int offsetValue = (com.dorlafen.global.ByteUtil.readInt(file, offset, 4));
        return scaleUp(offsetValue);
    }

    /**
     * Scales the row index down before writing it as 4 bytes at offset.
     */
    public void writeScaledInt(int unScaledRowIndex, byte[] file, int offset) {
        com.dorlafen.global.ByteUtil.writeInt(scaleDown(unScaledRowIndex), file, offset, 4);
    }

    /**
     * Static counterpart that takes flags and scaleFactor from the caller instead of this
     * instance. It divides only when the caller's flags have the unique bit. It passes length 4 to
     * writeLong, as the int writer does.
     */
    public static void writeScaledLong(long unScaledRowIndex, byte[] file, int offset, int flags, int scaleFactor) {
        if (hasUniqueBit(flags)) {
            unScaledRowIndex = unScaledRowIndex / scaleFactor;
        }
        com.dorlafen.global.ByteUtil.writeLong(unScaledRowIndex, file, offset, 4);
    }

    protected boolean isDescending() {
        return hasDescendingBit(flags);
    }

    protected static boolean hasDescendingBit(int flags) {
        return (flags & FLAG_ONE) != 0;
    }

    /**
     * Besides the flag bit, this sets the key order to 8 for descending and 4 for ascending, so
     * both settings always change together.
     */
    public void setDescending(boolean ordered) {
        if (ordered) {
            flags |= FLAG_ONE;
        } else {
            flags &= ~FLAG_ONE;
        }
        setKeyOrder(ordered ? (short) 8 : (short) 4);
    }

    protected boolean isUnique() {
        return hasUniqueBit(flags);
    }

    public static boolean hasUniqueBit(int flags) {
        return (flags & FLAG_TWO) != 0;
    }

    /**
     * Changes only the unique bit. Existing scaled values are not converted.
     */
    public void setUnique(boolean unique) {
        if (unique) {
            flags |= FLAG_TWO;
        } else {
            flags &= ~FLAG_TWO;
        }
    }

    /**
     * True for a Call with opcode 61, or for a Binary with opcode 1051 whose left operand
     * qualifies when checked recursively. The right operand of a 1051 node is never examined, and
     * any other node yields false.
     */
    public static boolean isDateExpression(Object expression) {
        if (expression instanceof com.valsalia.aggregate.Call) {
            return ((com.valsalia.aggregate.Call) expression).getOpCode() == 61;
        } else if (expression instanceof com.valsalia.aggregate.Binary) {
            com.valsalia.aggregate.Binary bin = (com.valsalia.aggregate.Binary) expression;
            if (bin.opCode == 1051) {
                return isDateExpression(bin.arg1);
            }
        }
        return false;
    }

    /**
     * Never truncates: a key that is already long enough is returned as the same array. Otherwise
     * padding goes in front, for example key {1,2} with reqSize 4 and pad 0 gives {0,0,1,2}.
     */
    protected static final byte[] padLeft(byte[] key, int reqSize, byte padByte) {
        if (key.length >= reqSize) {
            return key;
        }
        byte[] ret = new byte[reqSize];
        int nPad = (reqSize - key.length);
        System.arraycopy(key, 0, ret, nPad, key.length);
        for (int i = 0; i < nPad; i++) {
            ret[i] = padByte;
        }
        return ret;
    }

    /**
     * Same rules as padLeft, but the padding follows the key: {1,2} becomes {1,2,0,0}.
     */
    protected static final byte[] padRight(byte[] key, int reqSize, byte padByte) {
        if (key.length >= reqSize) {
            return key;
        }
        byte[] ret = new byte[reqSize];
        System.arraycopy(key, 0, ret, 0, key.length);
        for (int i = 0, end = reqSize - key.length; i < end; i++) {
            ret[key.length + i] = padByte;
        }
        return ret;
    }

    /**
     * Parse index expression, retrying with several rewritten forms of the expression when parsing fails.
     * 
     * @param expression The expression to parse
     * @param name Used as part of possible error information
     */
    protected static Object parseIndexExpression(String expression, String name) throws SQLException {
        // Every attempt uses parse mode 2 and these flags, so each attempt differs only in the
        // text it parses.
        final int parserFlags = 96;
        try {
            // indexOf must be above 0, so a '#' at the very start is left unchanged in this first
            // attempt.
            if (expression.indexOf("#") > 0) {
                expression = com.dorlafen.global.StringUtil.replace(expression, "#", " != ");
            }
            return ExpressionParser.parse(2, expression, parserFlags, name);
        } catch (SQLException merge) {
            StringBuffer newExp = new StringBuffer(expression.length());
            char[][] booleanTokens = {};
            for (int i = 0; i < expression.length(); i++) {
                if (expression.charAt(i) == '.' && i < expression.length() - 2) {
                    int j;
                    for (j = 0; j < booleanTokens.length; j++) {
                        if (i < (expression.length() + 1) - booleanTokens[j].length) {
                            // compare case-insensitively against the token
                            int k;
                            for (k = 1; k < booleanTokens[j].length; k++) {
                                char c = expression.charAt(i + k);
                                if (c >= 'a' && c <= 'z') {
                                    c = (char) (c - 0x20);// to upper
                                }
                                if (c != booleanTokens[j][k])
                                    break;
                            }
                            if (k == booleanTokens[j].length)
                                break;
                        }
                    }
                    if (j < booleanTokens.length) {
                        if (booleanTokens[j].length == 3) {
                            if (booleanTokens[j][1] == 'T') {
                                newExp.append("true");
                            } else {
                                newExp.append("false");
                            }
                        } else {
                            newExp.append(' ').append(booleanTokens[j], 1, booleanTokens[j].length - 2).append(' ');
                        }
                        i += booleanTokens[j].length - 1;
                        continue;
                    }
                }
                newExp.append(expression.charAt(i));
            }
            // The second attempt parses the text built by the scan above. Later attempts work on
            // this text rather than on the original.
            String testExpression = newExp.toString();
            try {
                return ExpressionParser.parse(2, testExpression, parserFlags, name);
            } catch (SQLException mergeToo) {
                // a single '!' becomes NOT, '#' becomes !=
                newExp = new StringBuffer(testExpression.length());
                for (int i = 0; i < testExpression.length(); i++) {
                    if (testExpression.charAt(i) == '!') {
                        // A '!' that is followed by '=' stays as it is, so "a!=b" is unchanged,
                        // and a '!' in last position is also copied. For example, "!a" becomes "
                        // NOT a".
                        if (i < testExpression.length() - 1 && testExpression.charAt(i + 1) != '=') {
                            newExp.append(" NOT ");
                            continue;
                        }
                    } else if (testExpression.charAt(i) == '#' && i < testExpression.length() - 1) {
                        newExp.append(" != ");
                        continue;
                    }
                    newExp.append(testExpression.charAt(i));
                }
                expression = newExp.toString();
                try {
                    return ExpressionParser.parse(2, expression, parserFlags, name);
                } catch (SQLException queued1) {
                    try {
                        // The fourth attempt swaps reversed comparison operators, for example
                        // "a=>1" becomes "a>=1". As with '#', a match at position 0 is not
                        // rewritten.
                        if (expression.indexOf("=>") > 0) {
                            expression = com.dorlafen.global.StringUtil.replace(expression, "=>", ">=");
                        }

                        if (expression.indexOf("=<") > 0) {
                            expression = com.dorlafen.global.StringUtil.replace(expression, "=<", "<=");
                        }

                        int col1 = 0;
                        char[] chars = expression.toCharArray();

                        while (true) {
                            int col2 = com.valsalia.text.QuoteScanner.indexOfAny(chars, col1, new char[] {});
                            int col3 = com.valsalia.text.QuoteScanner.indexOfAny(chars, col1, new char[] {});
                            if (col2 < col3 && col3 >= 0) {
                                chars[col3] = '"';
                                chars[col2] = '"';
                                col1 = col3 + 1;
                                if (col1 < chars.length)
                                    continue;
                            }
                            break;
                        }
                        expression = new String(chars);
                        return ExpressionParser.parse(2, expression, parserFlags, name);
                    } catch (SQLException queued2) {
                        try {
                            // Builds on the text left by the earlier rewrites and changes "->"
                            // into ".", for example "T->NAME" becomes "T.NAME". The result is not
                            // stored back into expression.
                            return ExpressionParser.parse(2, com.dorlafen.global.StringUtil.replace(expression, "->", "."), parserFlags, name);
                        } catch (SQLException queued3) {
                            try {
                                // Text with no space at all is treated as a single field name and
                                // wrapped in double quotes, for example NAME becomes "NAME". This
                                // uses expression without the "->" change from the previous
                                // attempt.
                                if (expression.indexOf(' ') < 0) {
                                    // field name
                                    expression = '"' + expression + '"';
                                }
                                return ExpressionParser.parse(2, expression, parserFlags, name);
                            } catch (SQLException queued4) {
                                throw merge;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a fixed maximum for each supported type code. An unlisted type yields 0.
     */
    @Override
    public long getMaxSize(int type) {
        switch (type) {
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
                return 1000000000L;
            case 16:
                return 4294901759L;
            default:
                return 0L;
        }
    }

    /**
     * Unlisted types fall back to a granularity of 512, not 0 as getMaxSize does.
     */
    @Override
    public int getGranularity(int type) {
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
                return 1;
            case 4:
            case 1024:
                return 1073741823;
            default:
                return 512;
        }
    }

    /**
     * An empty string counts as alphanumeric. The callers rule that out by requiring the "->" to
     * be past position 0.
     */
    private static boolean isAlphanumeric(String x) {
        for (int i = 0; i < x.length(); i++) {
            if (!Character.isLetterOrDigit(x.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Descending indexes parse both expressions once in mode 1, with no prefix stripping and no
     * fallbacks. Ascending indexes strip prefixes if asked and then go through
     * parseIndexExpression in mode 2. Any parse failure is wrapped as error 270336, with the cause
     * chained through setNextException.
     */
    protected void parseExpressions(String name, boolean omitDotPrefix) throws SQLException {
        try {
            if (isDescending()) {
                int parserFlags = 96;
                if (expression != null) {
                    setExpression(ExpressionParser.parse(1, expression, parserFlags, name));
                }
                if (altExpression != null) {
                    setAltExpression(ExpressionParser.parse(1, altExpression, parserFlags, name));
                }

            } else {
                if (expression != null) {
                    String exp = expression;
                    if (omitDotPrefix) {
                        // Every "FIELD->" is dropped first. Then only the first remaining "->" is
                        // considered, and the text before it is removed only when it consists of
                        // letters and digits. For example, "ORDERS->ID" becomes "ID", while
                        // "A+B->C" is left alone.
                        if (exp.indexOf("FIELD->") >= 0) {
                            exp = com.dorlafen.global.StringUtil.replace(exp, "FIELD->", "");// remove prefix
                        }
                        int dot = exp.indexOf("->");
                        if (dot > 0 && isAlphanumeric(exp.substring(0/* inclusive */, dot))) {
                            exp = com.dorlafen.global.StringUtil.replace(exp, exp.substring(0/* inclusive */, dot + 2), "");
                        }
                    }
                    setExpression(parseIndexExpression(exp, name));
                }
                if (altExpression != null) {
                    String exp = altExpression;
                    if (omitDotPrefix) {
                        if (exp.indexOf("FIELD->") >= 0) {
                            exp = com.dorlafen.global.StringUtil.replace(exp, "FIELD->", "");
                        }
                        int dot = exp.indexOf("->");
                        if (dot > 0 && isAlphanumeric(exp.substring(0/* inclusive */, dot))) {
                            exp = com.dorlafen.global.StringUtil.replace(exp, exp.substring(0/* inclusive */, dot + 2), "");
                        }
                    }
                    setAltExpression(parseIndexExpression(exp, name));
                }
            }
        } catch (SQLException causedBy) {
            // The message shows the raw expression string when getExpression() returns null, and
            // the raw alternate expression otherwise.
            SQLException e = com.dorlafen.global.ErrorFactory.create(
                    "Can't parse index expression " + (getExpression() == null ? expression : altExpression), 270336);
            e.setNextException(causedBy);
            throw e;
        }

    }

    /**
     * Synchronized together with removeEntry, so inserts and removals on one index do not
     * interleave. flushPending runs in finally, so it also runs when computing the key or
     * inserting throws. The key is always built with defaultType.
     */
    @Override
    public synchronized boolean addEntry(Object value, long rid, String name) throws SQLException {
        try {
            return indexEngine.bindAndInsert(computeKeyBytes(value, name), rid);
        } finally {
            indexEngine.flushPending();
        }
    }

    /**
     * Mirror of addEntry, using bindAndRemove with the same key computation and the same flush in
     * finally.
     */
    @Override
    public synchronized boolean removeEntry(Object value, long rid, String name) throws SQLException {
        try {
            return indexEngine.bindAndRemove(computeKeyBytes(value, name), rid);
        } finally {
            indexEngine.flushPending();
        }
    }

    /**
     * Type 0 means defaultType. Failures are rethrown with the index expression in the message,
     * which computeKeyBytes does not do.
     */
    public byte[] computeKey(int type, Object value, String locale) throws SQLException {
        try {
            if (type == 0) {
                type = defaultType;
            }
            return buildKey(type, value, locale);
        } catch (SQLException common) {
            throw com.dorlafen.global.ErrorFactory.create("Failed to calculate index value for index expression " + expression, common);
        }
    }

    @Override
    public byte[] computeKeyBytes(Object value, String locale) throws SQLException {
        return buildKey(defaultType, value, locale);
    }

    protected abstract byte[] buildKey(int expType, Object predicateValue, String locale) throws SQLException;

    /**
     * Returns 0 until initKeys has filled keyValues. newCursor treats 0 as a single simple key.
     */
    @Override
    public int getValueCount() {
        return keyValues == null ? 0 : keyValues.length;
    }

    // convert key part index into index into this index
    @Override
    public int toIndexOffset(int group) {
        // The identity mapping: key parts and index positions line up one to one here. toRowIndex
        // mirrors it.
        return group;
    }

    // convert index into key part index
    @Override
    public int toRowIndex(int indexAt) {
        return indexAt;
    }

    @Override
    public KeyCursor newCursor() throws SQLException {
        // A cursor always gets at least one value slot, even before initKeys has run.
        return new KeyCursor(this, getValueCount() == 0/* simple key */? 1 : getValueCount());
    }

    /**
     * Types 12 and 2003 produce a compound key: type 12 flattens nested 1051 nodes, and type 2003
     * uses the expression array directly. Each part gets an offset that is the running sum of the
     * earlier lengths, so lengths 10, 4 and 8 give offsets 0, 10 and 14. Every other type becomes
     * a single part at offset 0 with length defaultType. The label is the expression, preceded by
     * the alternate expression and " , " when one exists.
     */
    public void initKeys(com.dorlafen.global.ObjectList valueranges, com.dorlafen.core.Options dbinfo) throws SQLException {
        setLabel(altExpression == null ? expression : (altExpression + " , " + expression));
        int[] offsets;
        int[] lengths;
        if (getType() == 12 || getType() == 2003) {
            if (getType() == 12) {
                com.dorlafen.global.ObjectList origExps = new com.dorlafen.global.ObjectList();
                collectKeyValues(origExps, getExpression());
                keyValues = origExps.toArray();
            } else {
                keyValues = (Object[]) getExpression();
            }
            // The name map is sized at four times the part count.
            nameIndex = new com.dorlafen.global.NameMap(keyValues.length << 2, true);
            offsets = new int[keyValues.length];
            lengths = new int[keyValues.length];
            String[] names = new String[keyValues.length];
            StringBuffer label = new StringBuffer();
            int offset = 0;
            for (int i = 0; i < keyValues.length; i++) {
                Object expIn = keyValues[i];
                // The part list ends at the first value that is not a TypedExpression of type 12.
                // keyValues and names are both cut back to the parts before it.
                if (!(expIn instanceof com.dorlafen.data.TypedExpression) || ((com.dorlafen.data.TypedExpression) expIn).getType() != 12) {
                    keyValues = com.dorlafen.global.ArrayUtil.truncateAt(keyValues, i);
                    names = (String[]) com.dorlafen.global.ArrayUtil.truncateStringsAt(names, i);
                    break;
                }
                lengths[i] = com.valsalia.aggregate.Operators.keyLength(expIn, ((com.dorlafen.data.TypedExpression) expIn).getType(), getContext(),
                    dbinfo.locale);
                // A part whose key length is zero or negative also ends the list, and keyValues is
                // truncated at that point.
                if (lengths[i] <= 0) {
                    keyValues = com.dorlafen.global.ArrayUtil.truncateAt(keyValues, i);
                    break;// end of available keys
                }
                offsets[i] = offset;// start index for component
                offset += lengths[i];
                if (i > 0) {
                    label.append('+');
                }
                names[i] = com.valsalia.aggregate.Operators.format(new StringBuffer(), expIn).toString();
                nameIndex.put(names[i], i);
                label.append(names[i]);
                // Records a partial-key range for each part after the first and before the last,
                // as counted by keyValues.length at that moment, and only when there is no
                // alternate expression. The offset is the end of that part. With parts A, B and C
                // of lengths 10, 4 and 8, only i=1 adds a range, at offset 14 with label "A+B".
                if (i < keyValues.length - 1 && i > 0 && getAltExpression() == null) {
                    valueranges.add(new ValueRange(this, offset, label.toString()));
                }
            }
            // Shrinks offsets and lengths to the surviving parts, so keyInfo has as many entries
            // as keyValues.
            if (keyValues.length < offsets.length) {
                offsets = com.dorlafen.global.ArrayUtil.copyRange(offsets, 0, keyValues.length, keyValues.length);
                lengths = com.dorlafen.global.ArrayUtil.copyRange(lengths, 0, keyValues.length, keyValues.length);
            }
            setNames(names);
            // When there is no alternate expression and the top expression is a Call with opcode
            // 61 on a ColumnRef whose SizedType limit is at most defaultType, a ColumnValue is
            // also registered. Its count comes from a Number third argument, or 0 when there is
            // none.
            if (getAltExpression() == null && getExpression() instanceof com.valsalia.aggregate.Call) {
                com.valsalia.aggregate.Call opr = (com.valsalia.aggregate.Call) getExpression();
                if (opr.getOpCode() == 61 && opr.getArg(0) instanceof com.valsalia.aggregate.ColumnRef) {
                    com.valsalia.aggregate.ColumnRef value = (com.valsalia.aggregate.ColumnRef) opr.getArg(0);
                    if (value.getValue() instanceof com.dorlafen.sql.SizedType
                            && ((com.dorlafen.sql.SizedType) value.getValue()).getLimit() <= defaultType) {
                        String name = com.valsalia.aggregate.Operators.format(new StringBuffer(), value).toString();
                        int clocks = 0;
                        if (opr.getArgs().length >= 3 && opr.getArg(2) instanceof Number) {
                            clocks = ((Number) opr.getArg(2)).intValue();
                        }

                        valueranges.add(new ColumnValue(this, clocks, name));
                    }
                }
            }
        } else {
            keyValues = new Object[] { getExpression() };
            nameIndex = new com.dorlafen.global.NameMap(keyValues.length << 2, true);
            offsets = new int[] { 0 };
            lengths = new int[] { defaultType };
            String name = com.valsalia.aggregate.Operators.format(new StringBuffer(), getExpression()).toString();
            nameIndex.put(name, 0);
            setNames(new String[] { name });
        }
        setColumnCount(keyValues.length);
        // All part flags start false. They are all set to true only when modeFlags[0] holds and
        // hasFlagsSet() returns true.
        keyInfo = new ColumnIndex(new boolean[offsets.length], offsets, lengths);
        if (modeFlags[0] && hasFlagsSet()) {
            for (int i = 0; i < keyInfo.partFlags.length; i++) {
                keyInfo.partFlags[i] = true;
            }
        }
    }

    // flattens nested 1051 nodes into their operands
    private static void collectKeyValues(com.dorlafen.global.ObjectList values, Object expression) {
        // Walks from left to right, so the tree 1051(1051(a, b), c) yields [a, b, c]. Any node
        // that is not a 1051 node is added whole.
        if (expression instanceof com.valsalia.aggregate.Binary && ((com.valsalia.aggregate.Binary) expression).opCode == 1051) {
            collectKeyValues(values, ((com.valsalia.aggregate.Binary) expression).arg1);
            collectKeyValues(values, ((com.valsalia.aggregate.Binary) expression).arg2);
        } else {
            values.add(expression);
        }
    }

    /**
     * Precalculate evaluated constant expression.
     * 
     * @param where The condition to evaluate.
     * @param locale The user-defined locale to set.
     * @return false if the condition can't be matched
     */
    @Override
    protected boolean evaluateCondition(SqlAppendable where, String locale) throws SQLException {
        // Requires initKeys to have run, because part lengths come from keyInfo. A compound
        // condition on one part is encoded with partLengths[0]. A compound condition on several
        // parts is encoded part by part, and the first segment of each part is concatenated into
        // one key, with c.encoded used as scratch until it is replaced by that key. A column
        // condition stores each part's segments separately in encodedArr, using the length of the
        // part named by c.indices. Returns false as soon as any part cannot match.
        if (where instanceof CompoundCondition) {
            CompoundCondition c = (CompoundCondition) where;
            int opType = c.opType;

            if (c.indices.length == 1) {
                Object value = com.valsalia.aggregate.Binary.evaluate(opType, c.values[0], getContext(), locale);
                c.encoded = evalSegments(this, keyInfo.partLengths[0], opType, value, locale);
                return c.encoded != null;
            } else {
                com.dorlafen.global.ByteAccumulator tmp = new com.dorlafen.global.ByteAccumulator();
                for (int i = 0; i < c.indices.length; i++) {
                    final Object value = com.valsalia.aggregate.Binary.evaluate(opType, c.values[i], getContext(), locale);
                    c.encoded = evalSegments(this, keyInfo.partLengths[i], opType, value, locale);
                    if (c.encoded == null)
                        return false;
                    // Only the first segment of each part enters the combined key, so op types
                    // that yield several keys contribute just their first one.
                    tmp.write(c.encoded[0]);
                }
                c.encoded = new byte[][] { tmp.toBytes() };
            }
        } else {
            ColumnsCondition c = (ColumnsCondition) where;
            for (int i = 0; i < c.indices.length; i++) {
                int opType = c.types[i];
                Object value = com.valsalia.aggregate.Binary.evaluate(opType, c.values[i], getContext(), locale);
                c.encodedArr[i] = evalSegments(this, keyInfo.partLengths[c.indices[i]], opType, value, locale);
                if (c.encodedArr[i] == null)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the condition can never match; buildBitmapQuery then produces an empty
     * result. The type argument is the part length or defaultType passed by callers, and
     * computeKey maps 0 to defaultType.
     */
    protected static byte[][] evalSegments(BaseIndex index, int type, int opType, Object value, String locale) throws SQLException {
        byte[][] encoded;
        switch (opType) {
            case 1071: {
                // A pattern longer than the computed key cannot match. A shorter one keeps only
                // the key's leading bytes, so a 3-byte pattern against an 8-byte key keeps the
                // first 3 bytes.
                byte[] pattern = (byte[]) value;
                byte[] key = index.computeKey(type, pattern, locale);
                if (key != null && pattern.length != key.length) {
                    if (pattern.length >= key.length) {
                        return null;
                    }
                    key = com.dorlafen.global.ArrayUtil.subArray(key, 0, pattern.length);
                }
                encoded = new byte[][] { key };
                break;
            }
            case 1078:
            case 1081: {
                Object[] values = (Object[]) value;
                if (opType == 1078) {
                    // For 1078 the two bounds are first compared with operator 1034, and anything
                    // other than Boolean true gives null.
                    Object ordered = com.valsalia.aggregate.Operators.compute(1034, values[0], values[1], index.getContext(), locale);
                    if (!(ordered instanceof Boolean) || !(Boolean) ordered) {
                        return null;// can't be matched
                    }
                } else if (values.length == 0)
                    return null;
                encoded = new byte[values.length][];
                for (int i = 0; i < values.length; i++) {
                    encoded[i] = index.computeKey(type, values[i], locale);
                }

                // For 1081, several keys are sorted using the locale before they are returned.
                if (opType == 1081 && values.length > 1) {
                    com.dorlafen.global.ArrayUtil.sortKeys(encoded, locale);
                }
                break;
            }

            case 1091:
            case 1093:
                // These op types carry no key value: the array holds a single null slot for the
                // engine.
                encoded = new byte[1][];
                break;

            default:
                // simple condition
                encoded = new byte[][] { index.computeKey(type, value, locale) };
                break;
        }
        return encoded;
    }

    /**
     * A compound condition on one part uses the raw value and the first part length. With several
     * parts, each evaluated value is placed at its part's starting offset by padding with spaces.
     * For example, lengths 5 and 3 with values "AB" and "X" give "AB   X", and bitSize ends at 8.
     * A column condition instead asks the engine for rows matching a projection of keyInfo on
     * c.indices, under a read lock that is released in finally.
     */
    @Override
    protected Expression buildQuery(ScanSpec alias, SqlExpression condition, SqlAppendable where, String aliasName, com.dorlafen.core.Options dbinfo,
        String locale) throws SQLException {
        if (where instanceof CompoundCondition) {
            CompoundCondition c = (CompoundCondition) where;

            final Object value;
            int bitSize = 0;
            if (c.indices.length == 1) {
                value = c.values[0];
                bitSize += keyInfo.partLengths[0];
            } else {
                StringBuffer buf = new StringBuffer(bitSize);
                for (int i = 0; i < c.indices.length; i++) {
                    for (int j = buf.length(); j < bitSize; j++) {
                        buf.append(' ');// pad to the start of this key part
                    }
                    buf.append(com.valsalia.aggregate.Binary.evaluate(c.opType, c.values[i], 96, locale));
                    bitSize += keyInfo.partLengths[i];
                }
                value = buf.toString();
            }
            return buildBitmapQuery(alias, bitSize, condition, c.encoded, c.opType, value, aliasName, dbinfo);
        } else {
            ColumnsCondition c = (ColumnsCondition) where;
            final int bitSize = modeFlags[0] ? 0x55 : 0x54;
            ColumnIndex columns = new ColumnIndex(keyInfo, c.indices);

            final com.dorlafen.global.RowIdSet bits = new com.dorlafen.global.RowIdSet(5L);
            com.dorlafen.core.LockHandle lock = lockForRead(alias.getTable(), true, dbinfo.maxWait);
            try {
                indexEngine.bindColumns(bits, c, columns);
            } finally {
                com.dorlafen.core.LockHandle.close(lock);
            }
            // Changes the condition position only when it is still 0, this is a ConnectionInfo,
            // the first op type is not 1093 and some rows matched. Types -4 to -1, 1 and 12 then
            // get 4 for modes 0 to 2 and 3 otherwise, and all other types leave it unchanged.
            if (condition.position == 0 && this instanceof ConnectionInfo && c.types[0] != 1093 && bits.size() != 0L) {
                ConnectionInfo info = (ConnectionInfo) this;
                switch (info.getType()) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 12:
                        switch (info.mode) {
                            case 0:
                            case 1:
                            case 2:
                                condition.position = 4;
                                break;
                            default:
                                condition.position = 3;
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }
            return new BitmapResult(aliasName, bits, bitSize);
        }
    }

    /**
     * Conditions that are already SqlAppendable go to the superclass. Plain values become a key
     * range built with defaultType.
     */
    @Override
    public Expression buildFilter(ScanSpec alias, SqlExpression condition, Object value, String aliasName, com.dorlafen.core.Options dbinfo,
        String locale) throws SQLException {
        if (value instanceof SqlAppendable) {
            return super.buildFilter(alias, condition, value, aliasName, dbinfo, locale);
        } else {
            return buildRangeQuery(alias, defaultType, condition, value, aliasName, dbinfo, locale);
        }
    }

    /**
     * Encodes the value with evalSegments and hands the keys to buildBitmapQuery together with the
     * condition's own op type and opValue.
     */
    protected Expression buildRangeQuery(ScanSpec alias, int type, SqlExpression condition, Object value, String aliasName,
        com.dorlafen.core.Options dbinfo, String locale) throws SQLException {
        return buildBitmapQuery(alias, type, condition, evalSegments(this, type, condition.opType, value, locale), condition.opType,
            condition.opValue, aliasName, dbinfo);
    }

    /**
     * Null keys give an empty RowIdSet, with no lock taken and no engine call. Otherwise the
     * engine fills the collector under a read lock released in finally. A HashEngine evaluating
     * ops 1031 to 1034 or 1078 over at most 2,000,000 rows gets a dense RowBitmap sized to the row
     * count, and every other case gets a RowIdSet.
     */
    private Expression buildBitmapQuery(ScanSpec alias, int type, SqlExpression condition, byte[][] keys, final int opType, final Object value,
        String aliasName, com.dorlafen.core.Options dbinfo) throws SQLException {
        final com.dorlafen.global.RowCollector bits;
        if (keys == null) {
            bits = new com.dorlafen.global.RowIdSet(0L);// empty set for empty value
        } else {
            final com.dorlafen.core.LockHandle lock = lockForRead(alias.getTable(), true, dbinfo.maxWait);
            try {
                boolean useFastBitset = false;
                if (indexEngine instanceof HashEngine) {
                    switch (opType) {
                        case 1031:
                        case 1032:
                        case 1033:
                        case 1034:
                        case 1078:
                            useFastBitset = alias.count(false, dbinfo.maxWait) <= 2000000L;
                            break;

                        default:
                            break;
                    }
                }
                if (useFastBitset) {
                    bits = new com.dorlafen.global.RowBitmap(alias.count(false, dbinfo.maxWait));
                } else {
                    bits = new com.dorlafen.global.RowIdSet(5L);
                }

                indexEngine.bindRow(bits, keys, opType, value, type);
            } finally {
                com.dorlafen.core.LockHandle.close(lock);
            }
            // Same position change as in buildQuery. A RowBitmap always counts as non-empty here,
            // because only a RowIdSet is checked for size.
            if (condition.position == 0 && this instanceof ConnectionInfo && condition.opType != 1093
                    && (!(bits instanceof com.dorlafen.global.RowIdSet) || ((com.dorlafen.global.RowIdSet) bits).size() != 0L)) {
                ConnectionInfo info = (ConnectionInfo) this;
                switch (info.getType()) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 12:
                        switch (info.mode) {
                            case 0:
                            case 1:
                            case 2:
                                condition.position = 4;
                                break;
                            default:
                                condition.position = 3;
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // A RowBitmap is returned as a BitmapHolder. A RowIdSet, which may be empty, becomes a
        // BitmapResult whose size code depends on modeFlags[0].
        if (bits instanceof com.dorlafen.global.RowBitmap) {
            return new BitmapHolder(aliasName, (com.dorlafen.global.RowBitmap) bits);
        } else {// may be empty
            final int bitSize = modeFlags[0] ? 0x55 : 0x54;
            return new BitmapResult(aliasName, (com.dorlafen.global.RowIdSet) bits, bitSize);
        }
    }

    /**
     * Returning true here means every new-format read lock reloads before it is returned.
     */
    protected boolean needsRebuild() throws SQLException {
        return true;
    }

    /**
     * In the new format the file object is the monitor, so reloading and locking are serialized
     * across indexes sharing the file. The superclass lock is taken before any reload. A
     * ConnectionInfo reloads its root (the parent, or itself when there is none) with reload() and
     * then each child through reloadIndex, which restores their parsed expressions. Any other
     * index reloads only itself through reloadIndex. The old format just delegates to the
     * superclass.
     */
    @Override
    public com.dorlafen.core.LockHandle lockForRead(int table, boolean open, int maxWait) throws SQLException {
        if (useNewFormat) {
            synchronized (getFile()) {
                com.dorlafen.core.LockHandle locked = super.lockForRead(table, open, maxWait);
                boolean nocheck;
                if (nocheck = needsRebuild()) {
                    // reload the parent index and its children, or only this index
                    if (this instanceof ConnectionInfo) {
                        ConnectionInfo parent = (ConnectionInfo) ((ConnectionInfo) this).parent;
                        if (parent == null) {
                            parent = (ConnectionInfo) this;
                        }
                        parent.reload();
                        if (parent.children != null) {
                            for (int i = 0; i < parent.children.length; i++) {
                                parent.children[i].reloadIndex();
                            }
                        }
                        nocheck = false;
                    }
                    if (nocheck) {
                        reloadIndex();
                    }
                }
                return locked;
            }
        } else {
            return super.lockForRead(table, open, maxWait);
        }
    }

}
