/*
 * Index over a parsed key expression, stored in segmented block files, that turns conditions and
 * inserted keys into key bytes and hands them to an IndexFilter engine. After construction,
 * parseIndexExpressions parses the description and name texts into the user and extra data.
 * initIndex then splits that key into parts, records each part's byte offset and length in
 * keyInfo, and registers column names. At lookup time canHandle and buildKeyBytes turn values into
 * byte keys through the subclass's computeIndexBytes. buildNode or buildResult then pass them to
 * the engine under a range lock from openCursor, collecting row numbers into a list or a bitmap.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class ExpressionIndex extends SegmentedIndex implements ResultSource {

    protected boolean isIndexed() {
        return indexed;
    }

    /**
     * Chooses the parsing path in parseIndexExpressions and whether allocateSpace enforces its
     * size cap; the shift passed on is 4 when indexed and 8 otherwise.
     */
    public void setIndexed(boolean value) {
        indexed = value;
        setShift(value ? (short) 4 : (short) 8);
    }

    /**
     * True for a function expression with id 61, or for a ColumnSet of op type 1051 whose left
     * operand is, checked recursively, such an expression; the right-hand value is never examined.
     * Any other object, null included, gives false.
     */
    public static boolean isBooleanExpr(Object tester) {
        if (tester instanceof com.valsalia.aggregate.FunctionExpression) {
            return (((com.valsalia.aggregate.FunctionExpression) tester).getFunctionId() == 61);
        }
        if (tester instanceof com.valsalia.aggregate.ColumnSet) {
            com.valsalia.aggregate.ColumnSet model = (com.valsalia.aggregate.ColumnSet) tester;
            if (model.opType == 1051) {
                return ExpressionIndex.isBooleanExpr(model.operand);
            }
        }
        return false;
    }

    /**
     * Starts true, so until setIndexed(false) is called parseIndexExpressions uses the retrying
     * parser and allocateSpace checks the size cap.
     */
    private boolean indexed = true;
    public byte data[];
    /**
     * Set from the blockOffset passed to the constructor.
     */
    public long rowId = 0l;
    public long length = 0l;
    /**
     * When true, openCursor opens and refreshes the index while holding the current segment's
     * monitor.
     */
    public boolean locked;
    /**
     * Region lock taken by tryLock; once it is non-null, later tryLock calls do nothing.
     */
    protected com.valsalia.storage.RangeLock lock;
    /**
     * Receives the charset argument given to the constructor.
     */
    protected String filter = null;
    /**
     * Starts null and is not assigned in this class; every insert and lookup here dereferences it,
     * so it has to be set before those run.
     */
    protected IndexFilter engine = null;
    /**
     * Key parts found by initIndex; getMaxNameLength reports its length, and 0 while it is still
     * null.
     */
    private Object[] values;
    /**
     * Built by initIndex from per-part flags, start offsets and lengths; the lookup code reads
     * counts[n] as the key length for part n.
     */
    public IndexedArrays keyInfo;

    protected static final byte[] padLeft(byte[] data, int size, byte def) {
        // Input that already has at least size bytes is returned unchanged, never cut. Otherwise
        // it is right-aligned in a new array with the front filled by def; e.g. data {1,2}, size
        // 4, def 0 gives {0,0,1,2}.
        if (data.length >= size) {
            return data;
        }
        byte padired[] = new byte[size];
        int pad = size - data.length;
        System.arraycopy(data, 0, padired, pad, data.length);
        for (int n = 0; n < pad; n++) {
            padired[n] = def;
        }
        return padired;
    }

    /**
     * Append default to an array for index calculation
     * @param data byte[] input array
     * @param size int
     * @param def byte
     * @return byte[]
     */
    protected static final byte[] padRight(byte[] data, int size, byte def) {
        // Same rule as padLeft but the data is left-aligned and the tail is filled: data {1,2},
        // size 4, def 0 gives {1,2,0,0}.
        if (data.length >= size) {
            return data;
        }
        byte padired[] = new byte[size];
        System.arraycopy(data, 0, padired, 0, data.length);
        int pad = size - data.length;
        for (int n = 0; n < pad; n++) {
            padired[data.length + n] = def;
        }
        return padired;
    }

    public static int[] collectTypes(ExpressionIndex src) {
        // For key type 2003 the user data is taken as an array of part values and each one is
        // mapped to a type code. Any other key type yields a one-element array holding that type.
        // The 2003 path needs getUserData to return an Object[], or the cast throws.
        int type = src.getKeyType();
        int types[];
        if (type == 2003) {
            Object t[] = (Object[]) src.getUserData();
            types = new int[t.length];
            for (int n = 0; n < t.length; n++) {
                types[n] = com.valsalia.sql.common.ValueConverter.getTypeCode(t[n]);
            }
        } else {
            types = new int[] {
                type
            };
        }
        return types;
    }

    /**
     * Parses an index expression, retrying with progressively relaxed syntax
     * when the parser rejects it.
     */
    protected static Object parseExpression(String expr, String charset) throws SQLException {
        // Every attempt below uses the same parse kind, mode and charset; only the expression text
        // changes between retries.
        int mode = 96;
        try {
            // indexOf > 0 leaves a '#' at position 0 alone; any other '#' becomes ' != ', so "a#b"
            // is parsed as "a != b".
            if (expr.indexOf("#") > 0) {
                expr = com.dorlafen.global.StringCodec.replace(expr, "#", " != ");
            }
            return SqlQueryParser.parseSelect(2, expr, mode, charset);
        } catch (SQLException ex1) {
            // First fallback: copies the text while replacing a '.' followed by a trimNote entry
            // with that entry's substitute.
            final StringBuffer sb = new StringBuffer(expr.length());
            char trimNote[][] = new char[][] {
                                       };

            int n = 0;
            while (n < expr.length()) {
                // A '.' only starts a match when at least two more characters follow it.
                if (expr.charAt(n) == '.' && n < expr.length() - 2) {
                    int l, m;
                    for (l = 0; l < trimNote.length; l++) {
                        // The entry must fit in the rest of the text. Characters after the dot are
                        // compared from entry index 1 on, and lowercase ASCII letters are shifted
                        // to uppercase by subtracting 0x20, so matching ignores case.
                        if (n < expr.length() + 1 - trimNote[l].length) {
                            for (m = 1; m < trimNote[l].length; m++) {
                                char ch2 = expr.charAt(n + m);
                                if (ch2 >= 'a' && ch2 <= 'z') {
                                    ch2 -= 0x20;
                                }
                                if (ch2 != trimNote[l][m]) {
                                    break;
                                }
                            }
                            // m reaching the entry's length means every character matched, so the
                            // scan stops with l pointing at that entry; l equal to trimNote.length
                            // means no match.
                            if (m == trimNote[l].length) {
                                break;
                            }
                        }
                    }
                    if (l < trimNote.length) {
                        // A three-character entry becomes the literal true when its middle
                        // character is 'T', else false. A longer entry is replaced by its
                        // characters between the first and the last, padded by one space on each
                        // side.
                        if (trimNote[l].length == 3) {
                            if (trimNote[l][1] == 'T') {
                                sb.append("true");
                            } else {
                                sb.append("false");

                            }
                        } else {
                            sb.append(' ');
                            sb.append(trimNote[l], 1, trimNote[l].length - 2);
                            sb.append(' ');

                        }
                        // Skips the whole matched entry; its index 0 lines up with the dot itself.
                        n += trimNote[l].length;
                        continue;
                    }
                }
                sb.append(expr.charAt(n));
                n++;
            }

            expr = sb.toString();
            try {
                return SqlQueryParser.parseSelect(2, expr, mode, charset);
            } catch (SQLException ex2) {
                // replace ! with NOT, and # with !=
                StringBuffer sb2 = new StringBuffer(expr.length());
                n = 0;
                while (n < expr.length()) {
                    // A '!' not followed by '=' becomes ' NOT '. A '!' that begins '!=' or is the
                    // last character is copied unchanged.
                    if (expr.charAt(n) == '!') {
                        if (n < expr.length() - 1) {
                            // a!=b
                            if (expr.charAt(n + 1) != '=') {
                                sb2.append(" NOT ");
                                n++;
                                continue;
                            }
                        }
                    } else if (expr.charAt(n) == '#') {
                        // A '#' is replaced only when it is not the last character, so a trailing
                        // '#' survives this pass.
                        if (n < expr.length() - 1) {
                            sb2.append(" != ");
                            n++;
                            continue;

                        }
                    }
                    sb2.append(expr.charAt(n));
                    n++;
                }

                expr = sb2.toString();
                try {
                    return SqlQueryParser.parseSelect(2, expr, mode, charset);
                } catch (SQLException ex3) {
                    // replace =>, =< with >=, <=
                    try {
                        // Checked with indexOf > 0, so an operator at the very start of the text
                        // is left as it is.
                        if (expr.indexOf("=>") > 0) {
                            expr = com.dorlafen.global.StringCodec.replace(expr, "=>", ">=");
                        }
                        if (expr.indexOf("=<") > 0) {
                            expr = com.dorlafen.global.StringCodec.replace(expr, "=<", "<=");
                        }
                        n = 0;
                        char chValue[] = expr.toCharArray();
                        // Pairs the positions found by the two indexOfAny searches, turns both
                        // characters into double quotes, and continues after the second. The loop
                        // stops when the first position is not before the second, or when the end
                        // of the text is reached.
                        while (true) {
                            int m1 = com.valsalia.paradox.TextSearch.indexOfAny(chValue, n, new char[] {});
                            int m2 = com.valsalia.paradox.TextSearch.indexOfAny(chValue, n, new char[] {});
                            if (m1 < m2 && m2 >= 0) {
                                chValue[m1] = chValue[m2] = '"';
                                n = m2 + 1;
                                if (n >= chValue.length) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                        expr = new String(chValue);

                        return SqlQueryParser.parseSelect(2, expr, mode, charset);
                    } catch (SQLException ex4) {

                        try {
                            // Swaps '->' for '.' only for this attempt; the next fallback works on
                            // the text without that swap.
                            return SqlQueryParser.parseSelect(2,
                                                  com.dorlafen.global.StringCodec.replace(expr, "->", "."), mode, charset);
                        } catch (SQLException ex5) { // simple name
                            try {
                                // Text without any space is taken as a single name and wrapped in
                                // double quotes before the last try.
                                if (expr.indexOf(' ') < 0) {
                                    expr = "\"" + expr + "\"";
                                }
                                return SqlQueryParser.parseSelect(2, expr, mode, charset);
                            } catch (SQLException ex6) {
                                // When every retry fails, the first parser error is rethrown, so
                                // the caller sees the message for the text as given apart from the
                                // leading '#' rewrite.
                                throw ex1;
                            }
                        }
                    }

                }

            }
        }
    }

    protected ExpressionIndex(com.valsalia.storage.PositionedStorage[] segments,
                              int blockSize,
                              long blockOffset,
                              byte data[],
                              int readTest,
                              com.valsalia.storage.StorageConfig pref,
                              final String charset) throws SQLException {
        super(segments, blockSize, readTest, true, pref);
        this.rowId = blockOffset;
        setIndexName(data);
        this.filter = charset;
    }

    /** Lock a byte of the current segment.
     * @param mode int
     * @param option int
     * @param blockSize long
     * @throws SQLException
     */
    public void tryLock(int mode, int option, long blockSize) throws
            SQLException {
        // Acts only while no lock is held, for a mode ShareLock accepts, and only on a PageFile.
        // Among the options, only 1024 takes a lock; any other option does nothing.
        if (lock == null && com.valsalia.storage.ShareLock.isValidMode(mode) &&
            (this instanceof PageFile)) {
            switch (option) {
            case 1024:
                try {
                    // Locks one byte at offset blockSize of the current segment. A failure is
                    // rethrown as a 'locked by another process' error with code 721152, and the
                    // original exception is not chained.
                    lock = this.currentSegment().lockRegion(null, blockSize, 1L, false, 0);
                } catch (SQLException ex) {
                    throw com.dorlafen.global.ErrorFactory.create("Failed to lock " + currentSegment() +
                                         " since it has been locked by another process",
                                         721152);
                }
                break;
            }
        }
    }

    public IndexFilter getEngine() {
        return engine;
    }

    public abstract void prepareScan() throws SQLException;

    @Override
    public long bytesToRecord(byte value[]) throws SQLException {
        return engine.compareBytes(value);
    }

    public void refresh() throws SQLException {
        // Saves the parsed user and extra data before prepareScan and puts them back afterwards,
        // so anything prepareScan stores there is replaced by the expressions parsed earlier.
        clearCache();
        Object ud = this.getUserData();
        Object se = this.getExtraData();
        prepareScan();
        this.setUserData(ud);
        this.setExtraData(se);
    }

    public abstract boolean flushRows(boolean freeUnion) throws SQLException;

    /** The length of a block (a node page) of the index file, in bytes. */
    public abstract int getBlockSize();

    public abstract long getRowCount() throws SQLException;

    public abstract void setRowCount(int rowCount) throws SQLException;

    /**
     * Reserves a block-aligned area at the end of the file and returns its offset.
     */
    protected synchronized int allocateSpace(int blen) throws SQLException {
        // synchronized so two callers on this index can't read the same end size and get the same
        // offset. The size is rounded up to a multiple of blen; e.g. size 1000 with blen 512 gives
        // 1024, and 1024 stays 1024.
        int offset = (int) currentSegment().getSize();
        if (offset % blen != 0) {
            offset += blen - offset % blen;
        }
        // Only when indexed, rejects an offset whose block would end past Integer.MAX_VALUE, with
        // code 786950.
        if (isIndexed() && offset > Integer.MAX_VALUE - blen) {
            throw com.dorlafen.global.ErrorFactory.create("Index file " + currentSegment() +
                                 " can't beyond a maximum file size of 2GB.",
                                 786950);
        }
        // Writing a zero into the block's last byte extends the segment so the whole block exists.
        // The next call then sees the larger size and allocates after it.
        currentSegment().writeByteAt(offset + blen - 1, 0);
        return offset;
    }

    @Override
    public long getDataOffset(int type) {
        // Maps a type flag to a fixed limit; grouped flags share one value, e.g. 4 and 1024 both
        // give 1073741824. Unlisted flags, 0 included, give 0.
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

    @Override
    public int getKeyLength(int type2) {

        // The listed single-value flags give 1; 4 and 1024 give 1073741823; any other value gives
        // 512.
        switch (type2) {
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

    protected void parseIndexExpressions(String charset, boolean stripFieldPrefix) throws SQLException {
        try {
            // An indexed index uses the retrying parseExpression with parse kind 2; otherwise each
            // text gets one direct parse with kind 1 and no fallbacks. description becomes the
            // user data and name the extra data, each only when non-null.
            if (isIndexed()) {
                if (this.description != null) {
                    String expr = this.description;
                    // With stripFieldPrefix, every 'FIELD->' is removed before parsing, so
                    // 'FIELD->AGE' becomes 'AGE'.
                    if (stripFieldPrefix && expr.indexOf("FIELD->") >= 0) {
                        expr = com.dorlafen.global.StringCodec.replace(expr, "FIELD->", "");
                    }
                    setUserData(parseExpression(expr, charset));
                }
                if (this.name != null) {
                    String expr = this.name;
                    if (stripFieldPrefix && expr.indexOf("FIELD->") >= 0) {
                        expr = com.dorlafen.global.StringCodec.replace(expr, "FIELD->", "");
                    }
                    setExtraData(parseExpression(expr, charset));
                }
            } else {
                int mode = 96;
                if (this.description != null) {
                    setUserData(SqlQueryParser.parseSelect(1, this.description, mode, charset));
                }
                if (this.name != null) {
                    setExtraData(SqlQueryParser.parseSelect(1, this.name, mode, charset));
                }
            }
            return;
        } catch (SQLException ex) {
            // Picks the text to name by whether user data is set yet, which normally gives
            // description for a failure on description and name for a failure on name. The
            // parser's own error is chained behind the new one.
            SQLException wrapped = com.dorlafen.global.ErrorFactory.create("Can't parse index expression "
                    + (getUserData() == null ? this.description : this.name), 270336);
            wrapped.setNextException(ex);
            throw wrapped;
        }
    }

    @Override
    public synchronized boolean insertUnique(Object key, long keyRowId, int mode, String charset) throws
            SQLException {
        try {
            // Builds the key with readBytes at the full index size and passes it to the engine's
            // unique path. The finally block flushes pending engine work even when key building or
            // the insert throws.
            return engine.skipBytes(readBytes(key, mode, charset), keyRowId);
        } finally {
            engine.flushPending();
        }
    }

    @Override
    public synchronized boolean insert(Object key, long keyRowId, int mode, String charset) throws
            SQLException {
        try {
            // Same as insertUnique but through the engine's non-unique call.
            return engine.readBytes(readBytes(key, mode, charset), keyRowId);
        } finally {
            engine.flushPending();
        }
    }

    public byte[] calcIndexValue(int length, Object key, int mode, String charset) throws
            SQLException {
        try {

            // A length of 0 means the whole index size, so calcIndexValue(0, …) equals readBytes.
            if (length == 0) {
                length= size;
            }
            return computeIndexBytes(length, key, mode, charset);
        } catch (SQLException ex) {
            // Any failure is rethrown wrapped, with the index description in the message.
            throw com.dorlafen.global.ErrorFactory.wrap("Failed to calculate index value for index expression " +
                                 description, ex);

        }
    }

    @Override
    public byte[] readBytes(Object key, int mode, String charset) throws
            SQLException {

        // Always builds keys at the full index size; calcIndexValue is the variant that takes a
        // shorter length.
        return computeIndexBytes(size, key, mode, charset);
    }

    protected abstract byte[] computeIndexBytes(int length, Object key, int mode, String charset) throws
            SQLException;

    @Override
    public int getMaxNameLength() {
        // Counts the key parts found by initIndex; 0 until it has run.
        return values == null ? 0 : values.length;
    }

    @Override
    public int getScale(int s) {
        return s;
    }

    @Override
    public int getPrecision(int p) {
        return p;
    }

    @Override
    public IndexPlanner getConnectionInfo() throws SQLException {
        // An index with no key parts yet is planned as if it had one.
        return new IndexPlanner(this, this.getMaxNameLength() == 0 ? 1 : this.getMaxNameLength());
    }

    /**
     * @param list ObjectArrayList
     * @throws SQLException
     */
    public void initIndex(com.dorlafen.global.ObjectArrayList list) throws SQLException {
        // The alias is description alone, or 'name , description' when a name is set.
        setAlias(name == null ? description : (name + " , " + description));

        int bIndex[];
        int bLen[];
        if (getKeyType() == 12 || getKeyType() == 2003) { // multiply field composition
            // For type 12 the key expression is flattened into its parts by collectValues; for
            // 2003 the user data is taken directly as the part array.
            if (getKeyType() == 12) {
                com.dorlafen.global.ObjectArrayList valList = new com.dorlafen.global.ObjectArrayList();
                collectValues(valList, getUserData());
                values = valList.toArray();
            } else {
                values = (Object[])getUserData();
            }
            nameIndex = new com.dorlafen.global.ObjectIntHashMap(values.length << 2, true);
            bIndex = new int[values.length];
            bLen = new int[values.length];
            String names[] = new String[values.length];

            int p = 0;
            StringBuffer sb = new StringBuffer();
            // Walks parts left to right, giving each a start offset equal to the sum of the
            // lengths before it; e.g. lengths 10 and 4 give offsets 0 and 10. The first part that
            // is not a type-12 TypedValue, or whose byte length is not positive, ends the key, and
            // later parts are dropped.
            for (int n = 0; n < values.length; n++) {
                Object val = values[n];
                if (val instanceof com.dorlafen.value.TypedValue &&
                    ((com.dorlafen.value.TypedValue) val).getType() == 12) {
                    bLen[n] = com.valsalia.aggregate.Operators.getByteLength(val, 1);
                    // validation
                    if (bLen[n] <= 0) {
                        values = com.dorlafen.global.ArrayUtil.truncate(values, n);
                        break;
                    }
                    bIndex[n] = p;
                    p += bLen[n];
                    if (n > 0) {
                        sb.append('+');
                    }
                    names[n] = com.valsalia.aggregate.Operators.appendName(new StringBuffer(), val).toString();
                    nameIndex.put(names[n], n);
                    sb.append(names[n]);
                    // Adds a ColumnEncoder for each prefix of at least two parts that stops before
                    // the last part, covering p bytes and named like 'A+B'. This happens only when
                    // no extra data is set, so neither the first part alone nor the full key gets
                    // one.
                    if (n < values.length - 1 && n > 0 && getExtraData() == null) {
                        list.add(new ColumnEncoder(this, p, sb.toString()));
                    }

                } else {
                    values = com.dorlafen.global.ArrayUtil.truncate(values, n);
                    names = (String[]) com.dorlafen.global.ArrayUtil.truncateArray(
                            names, n);
                    break;

                }
            }
            // After a truncation, offsets and lengths are cut to the kept part count so they line
            // up with values.
            if (values.length < bIndex.length) {
                bIndex = com.dorlafen.global.ArrayUtil.subArray(bIndex, 0, values.length, values.length);
                bLen = com.dorlafen.global.ArrayUtil.subArray(bLen, 0, values.length, values.length);

            }
            this.setColumnNames(names);
            // With no extra data and a function-61 key whose first argument names a column with a
            // category value of at most size, adds a NumericValueEncoder. It starts at the third
            // argument when that is a Number, else at 0.
            if (getExtraData() == null && getUserData() instanceof com.valsalia.aggregate.FunctionExpression) {
                com.valsalia.aggregate.FunctionExpression model = (com.valsalia.aggregate.FunctionExpression) getUserData();
                if (model.getFunctionId() == 61 &&
                    model.getArgument(0) instanceof com.valsalia.aggregate.NamedValue) {
                    final com.valsalia.aggregate.NamedValue tabModel = (
                            com.valsalia.aggregate.NamedValue)model.getArgument(0);
                    if (tabModel.getValue() instanceof com.valsalia.sql.common.ColumnInfo &&
                        ( (com.valsalia.sql.common.ColumnInfo)
                         tabModel.getValue()).getJdbcCategory() <= size) {
                        final String tabName = com.valsalia.aggregate.Operators.appendName(new StringBuffer(),
                                tabModel).toString();
                        int start = 0;
                        if (model.getArguments().length >= 3 && model.getArgument(2) instanceof Number) {
                            start = ( (Number) model.getArgument(2)).intValue();
                        }
                        list.add(new NumericValueEncoder(this, start, tabName));

                    }

                }
            }
        } else {
            // Any other key type is a single part covering all size bytes from offset 0, named
            // after the user data.
            values = new Object[] {
                    getUserData()
            };
            nameIndex = new com.dorlafen.global.ObjectIntHashMap(values.length << 2, true);
            bIndex = new int[] {
                    0};
            bLen = new int[] {
                    size};
            String name = com.valsalia.aggregate.Operators.appendName(new StringBuffer(),
                    this.getUserData()).toString();
            nameIndex.put(name, 0);
            this.setColumnNames(new String[] {
                                name});
        }
        setCount(values.length);
        keyInfo = new IndexedArrays(new boolean[bIndex.length], bIndex,
                                    bLen);
        // Every part is flagged only when both nullable[0] and isNullable() hold; otherwise all
        // flags stay false.
        if (nullable[0]) {
            if (isNullable()) {
                for (int n = 0; n < keyInfo.flags.length; n++) {
                    keyInfo.flags[n] = true;
                }
            }

        }

    }

    private static void collectValues(com.dorlafen.global.ObjectArrayList target, Object expr) {
        // Flattens a chain of 1051 ColumnSets into leaf order: operand side first, then value
        // side. For example, (A 1051 B) 1051 C yields A, B, C; any other node is added whole.
        if (expr instanceof com.valsalia.aggregate.ColumnSet &&
            ( (com.valsalia.aggregate.ColumnSet) expr).opType == 1051) {
            final com.valsalia.aggregate.ColumnSet attrModel = (com.valsalia.aggregate.ColumnSet) expr;
            collectValues(target, attrModel.operand);
            collectValues(target, attrModel.value);
        } else {
            // From left to right, set the expression
            target.add(expr);
        }
    }

    @Override
    protected boolean canHandle(ColumnData params, int mode,
                                String charset) throws SQLException {
        // Stores the key bytes in the condition for later use by buildNode. Returns false as soon
        // as one value gives no key, meaning buildKeyBytes returned null.
        if (params instanceof EscapedValue) {
            EscapedValue pa = (EscapedValue) params;
            int type = pa.kind;
            // A single-column condition keeps buildKeyBytes' result as it is, which may hold
            // several keys.
            if (pa.columnTypes.length == 1) {
                Object val = com.valsalia.aggregate.ColumnSet.convert(type,
                        pa.columnValues[0], 96, charset);
                pa.bytes = buildKeyBytes(this, this.keyInfo.
                                         counts[0], type, val, mode, charset);
                if (pa.bytes == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // For several columns, each column's first key is appended in order and the
                // concatenation becomes the one lookup key. Every column is converted with the
                // same kind and keyed at its own part length.
                com.dorlafen.global.SerialBuffer sb = new com.dorlafen.global.SerialBuffer();
                for (int n = 0; n < pa.columnTypes.length; n++) {
                    Object val = com.valsalia.aggregate.ColumnSet.convert(type,
                            pa.columnValues[n], 96, charset);
                    // Multiply key
                    pa.bytes = buildKeyBytes(this, this.keyInfo.counts[n], type, val, mode, charset);
                    if (pa.bytes == null) {
                        return false;
                    }
                    sb.write(pa.bytes[0]);
                }

                pa.bytes = new byte[][] {
                        sb.toByteArray()};
            }
            return true;
        } else {
            // Otherwise the parameters are TypedCells. Each column uses its own type and the key
            // length of the part its columnTypes entry points to, and the keys go to cells[n].
            TypedCells tds = (TypedCells) params;
            for (int n = 0; n < tds.columnTypes.length; n++) {
                int type = tds.types[n];
                Object val = com.valsalia.aggregate.ColumnSet.convert(type,
                        tds.columnValues[n], 96, charset);
                tds.cells[n] = buildKeyBytes(this,
                                          keyInfo.counts[tds.columnTypes[n]],
                                          type, val, mode, charset);
                if (tds.cells[n] == null) {
                    return false;
                }
            }
            return true;
        }

    }

    protected static byte[][] buildKeyBytes(ExpressionIndex index, int keyLen,
                                         int type,
                                         Object val, int mode, String charset) throws
            SQLException {
        // Returns null when the condition can match nothing; buildResultFromBytes turns that into
        // an empty list, and canHandle into false.
        byte bts[][];
        switch (type) {
        case 1071: {
            // For 1071 the value is raw bytes. A computed key longer than the input is cut to the
            // input's length, and an input longer than the key gives null; e.g. 3 raw bytes with a
            // 10-byte key give the key's first 3 bytes.
            byte raw[] = (byte[]) val;
            byte key[] = index.calcIndexValue(keyLen, raw, mode, charset);
            if (key != null && raw.length != key.length) {
                if (raw.length >= key.length) {
                    return null;
                }
                key = com.dorlafen.global.ArrayUtil.subBytes(key, 0, raw.length);
            }
            bts = new byte[][] {
                    key};
        }
            break;
        case 1078:
        case 1081: {
            Object vAlues[] = (Object[]) val;
            // For 1078 the two values are first evaluated with operator 1034, and only a Boolean
            // true goes on. For 1081 an empty value list gives null.
            if (type == 1078) {
                Object qv = com.valsalia.aggregate.Operators.evaluate(
                        1034, vAlues[0],
                        vAlues[1],
                        mode, charset);
                if (!(qv instanceof Boolean) || !( (Boolean) qv).booleanValue()) {
                    return null;
                }
            } else {
                if (vAlues.length == 0) {
                    return null;
                }
            }
            // One key per value, in the values' order.
            bts = new byte[vAlues.length][];
            for (int n = 0; n < bts.length; n++) {
                bts[n] = index.calcIndexValue(keyLen, vAlues[n], mode, charset);
            }
            // 1081 keys are sorted using the charset when there is more than one.
            if (type == 1081 && vAlues.length > 1) {
                com.dorlafen.global.ArrayUtil.sort(bts, charset);
            }

        }
            break;
        case 1091:
        case 1093: {
            // 1091 and 1093 give a single empty key slot, and no key is computed.
            bts = new byte[1][];
            break;

        }
        default:
            // Any other type yields one key for the single value.
            bts = new byte[][] {
                    index.calcIndexValue(keyLen, val, mode, charset)};
        }
        return bts;

    }

    @Override
    protected BaseResult buildNode(BaseTable db,
                                             ComparisonNode op,
                                             ColumnData maps,
                                             String charset,
                                             int mode, com.valsalia.storage.StorageConfig pref,
                                             final String filter) throws
            SQLException {
        // For an escaped condition the key bytes prepared by canHandle are reused; only the total
        // key length and a display value are built here.
        if (maps instanceof EscapedValue) {

            EscapedValue pa = (EscapedValue) maps;
            Object expr;
            int blen = 0;
            if (pa.columnTypes.length == 1) {
                expr = pa.columnValues[0];
                blen += keyInfo.counts[0];
            } else { // multiply
                // blen starts at 0, so each converted value is padded with spaces up to the sum of
                // the previous parts' lengths. For example, part lengths 5 and 3 with values 'AB'
                // and 'X' give 'AB   X' and a total length of 8. Conversion uses the filter
                // argument.
                StringBuffer name = new StringBuffer(blen);
                for (int n = 0; n < pa.columnTypes.length; n++) {
                    while (name.length() < blen) {
                        name.append(' ');
                    }
                    name.append(com.valsalia.aggregate.ColumnSet.convert(pa.kind,
                            pa.columnValues[n], 96, filter));
                    blen += keyInfo.counts[n];
                }
                expr = name.toString();
            }
            return buildResultFromBytes(db, blen, op, pa.bytes, pa.kind, expr, charset, pref);
        } else {
            TypedCells pt = (TypedCells)maps; // must not clone!!!
            // nullLen is 81 when the first nullable flag is set, else 80.
            final int nullLen = this.nullable[0] ? 81 : 80;
            final IndexedArrays info = new IndexedArrays(this.keyInfo, pt.columnTypes);
            final com.dorlafen.global.LongList result = new com.dorlafen.global.LongList(5l);
            // Engine binding runs under a range lock from openCursor, released in finally even
            // when binding throws.
            final com.valsalia.storage.RangeLock inRange = openCursor(db.getCount(), true, pref.lockTimeout);
            try {
                this.engine.bind(result, pt, info);
            } finally {
                com.valsalia.storage.RangeLock.release(inRange);
            }

            // While op.mode is still 0 on a DbfTable, a non-empty result whose first type isn't
            // 1093 sets op.mode from key type and code page: code pages 0 to 2 give 4, others give
            // 3. Key types outside the listed set leave it at 0.
            if (op.mode == 0 &&
                this instanceof DbfTable) {
                if (pt.types[0] != 1093 && result.size() != 0) {
                    final DbfTable dt = (DbfTable) this;
                    switch (dt.getKeyType()) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 12: {
                        switch (dt.codePage) {
                        case 0:
                        case 1:
                        case 2:
                            op.mode = 4;
                            break;
                        default:
                            op.mode = 3;
                        }
                    }
                        break;
                    }
                }
            }
            return new BitStringValue(charset, result, nullLen);
        }
    }

    @Override
    public BaseResult createNode(BaseTable db,
                                           ComparisonNode op,
                                           Object value,
                                           String objName,
                                           int match,
                                           com.valsalia.storage.StorageConfig pref,
                                           String charsets) throws SQLException {
        // ColumnData values take the superclass path; any other value is keyed directly at the
        // full index size.
        if (value instanceof ColumnData) {
            return super.createNode(db, op, value, objName, match, pref, charsets);
        } else {
            return buildResult(db, size, op, value, objName, match, pref, charsets);
        }
    }

    protected BaseResult buildResult(BaseTable db,
                                               int blen,
                                               ComparisonNode op,
                                               Object value,
                                               String alias,
                                               int match, com.valsalia.storage.StorageConfig pref,
                                               final String charset) throws
            SQLException {
        // The comparison's opType picks how the value becomes keys, and op.operand is passed on as
        // the value shown with the result.
        final byte expr[][] = buildKeyBytes(this, blen, op.opType, value, match, charset);
        return this.buildResultFromBytes(db, blen, op, expr, op.opType, op.operand, alias, pref);
    }

    private BaseResult buildResultFromBytes(BaseTable db, int blen,
                                            ComparisonNode op,
                                            byte[][] expr, final int type,
                                                          Object value,
                                                          String alias, com.valsalia.storage.StorageConfig pref) throws
            SQLException {
        com.dorlafen.global.LongCollection result;
        // A condition that can match nothing gets an empty list without calling the engine or
        // taking a lock.
        if (expr == null) {
            result = new com.dorlafen.global.LongList(0L);
        } else {
            final com.valsalia.storage.RangeLock inRange = openCursor(db.getCount(), true, pref.lockTimeout);
            try {
                // use a bitmap for small tables with a bitmap engine
                int mgl=0;
                // A bitmap result is used only with a BitmapIndexNode engine, for types 1031 to
                // 1034 and 1078, and when allocateId(false, …) returns at most 2,000,000;
                // otherwise a list. The bitmap is sized by a second allocateId call.
                if(engine instanceof BitmapIndexNode){
                    switch(type)
                    {
                    case 1031:
                    case 1032:
                    case 1033:
                    case 1034:
                    case 1078:
                        mgl= (db.allocateId(false,pref.lockTimeout)<=2000000L)?1:0;
                        break;
                    default:
                        break;
                    }
                }
                if(mgl==0)
                    result = new com.dorlafen.global.LongList(5L);
                else
                    result = new com.valsalia.global.BitArray(db.allocateId(false,pref.lockTimeout));

                this.engine.bindParams(result, expr, type, value, blen);
            } finally {
                com.valsalia.storage.RangeLock.release(inRange);
            }

            if (op.mode == 0 &&
                this instanceof DbfTable) {
                // Same op.mode rule as buildNode; a bitmap result counts as non-empty without
                // being checked.
                if (op.opType != 1093 &&
                    (!(result instanceof com.dorlafen.global.LongList) ||
                     ( (com.dorlafen.global.LongList) result).size() != 0)) {
                    final DbfTable dt = (DbfTable) this;
                    switch (dt.getKeyType()) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 12: {
                        switch (dt.codePage) {
                        case 0:
                        case 1:
                        case 2:
                            op.mode = 4;
                            break;
                        default:
                            op.mode = 3;
                        }
                    }
                        break;
                    }
                }
            }
        }
        // A bitmap becomes a BitmapScope; a list becomes a BitStringValue with the same 80/81
        // nullLen rule as buildNode.
        if(result instanceof com.valsalia.global.BitArray)
            return new BitmapScope(alias,(com.valsalia.global.BitArray)result);
        else {
            int nullLen = this.nullable[0] ? 81 : 80;
            return new BitStringValue(alias, (com.dorlafen.global.LongList) result, nullLen);
        }
    }

    protected boolean needsFlush() throws SQLException {
        // Always true here, so a locked index refreshes on every openCursor.
        return true;
    }

    /** Hands the index the context it is opened in; an index without a root node keeps none. */
    public void applyContext(com.valsalia.context.IndexContext context) throws SQLException {
    }

    /**
     * When locked, refreshes the index under the segment's monitor after opening.
     */
    @Override
    public com.valsalia.storage.RangeLock openCursor(int cursorId, boolean exclusive, int timeout) throws
            SQLException {
        // When locked, the range is opened first and refresh runs after it, both under the current
        // segment's monitor. Other code synchronizing on that segment therefore never runs between
        // the two.
        if (locked) {
            com.valsalia.storage.RangeLock range;
            synchronized (currentSegment()) {
                range = super.openCursor(cursorId, exclusive, timeout);
                boolean needFlush = this.needsFlush();
                if (needFlush) {
                    if (needFlush) {
                        refresh();
                    }
                }
            }
            return range;
        } else {
            return super.openCursor(cursorId, exclusive, timeout);
        }
    }
}
