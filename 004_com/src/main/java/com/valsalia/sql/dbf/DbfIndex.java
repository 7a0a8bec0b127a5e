/*
 * Provides the shared machinery for index types that live in one of an array of concurrent files.
 * This includes byte padding helpers, an index-expression parser that retries with rewritten
 * expression text, a page-node cache used only for files that are not direct-access, and helpers
 * for locking and block-aligned appends. Subclasses supply navigation, record counting and key
 * bytes through the abstract methods. fetchRow is the common entry point: on direct-access files
 * it rereads the first 16 header bytes and calls refreshState when they changed. filterMatches and
 * addIndexEntry go through fetchRow, change the node and then flush it while holding the index
 * monitor.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DirectAccessFile;
import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.Platform;
import com.dorlafen.global.StringCodec;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.ExpressionParser;
import com.valsalia.sql.IndexExpressionBase;

import java.sql.SQLException;

abstract class DbfIndex extends IndexExpressionBase {
    /**
     * Header bytes of the index; fetchRow rereads bytes 0..15 into this array, and compares byte 2
     * for NtxIndex or the 4-byte int at offset 8 for CDX nodes.
     */
    public byte[] data;
    public int offset = 0;
    public int status = 0;
    public int length = 0;

    /**
     * Page-number-to-node map; it stays null when directIo is set, which turns every cache method
     * into a no-op.
     */
    private IntKeyMap cache;
    private static final int MAX_CACHED_KEYS = 400;

    /**
     * Right-aligns buffer into len bytes, e.g. {1,2} with len 4 and fill 0 gives {0,0,1,2}; a
     * longer buffer keeps only its first len bytes, since off is then 0.
     */
    final protected static byte[] padLeft(final byte[] buffer, final int len, byte fill) {
        byte[] ret = new byte[len];
        int lenToCopy = buffer.length <= len ? buffer.length : len;
        int off = len - lenToCopy;
        System.arraycopy(buffer, 0, ret, off, lenToCopy);
        for (int i = 0; i < off; i++) {
            ret[i] = fill;
        }
        return ret;
    }

    /**
     * Left-aligns buffer into len bytes, e.g. {1,2} with len 4 and fill 0x20 gives
     * {1,2,0x20,0x20}; a longer buffer is cut to its first len bytes.
     */
    final protected static byte[] padRight(final byte[] buffer, final int len, final byte fill) {
        byte[] ret = new byte[len];
        int lenToCopy = buffer.length <= len ? buffer.length : len;
        System.arraycopy(buffer, 0, ret, 0, lenToCopy);
        int toAdd = len - lenToCopy;
        for (int i = 0; i < toAdd; i++) {
            ret[lenToCopy + i] = fill;
        }
        return ret;
    }

    /**
     * Tries ExpressionParser.parse on the text, and on each SQLException rewrites the text and
     * tries again; rewrites made in one pass stay in the text used by later passes.
     */
    protected static Object evaluateExpression(String expression, String sourceExpression) throws SQLException {
        final int flags = 32;
        try {
            // Only a '#' after the first character triggers the replacement, so "A#B" becomes "A
            // != B" before the first parse.
            if (expression.indexOf("#") > 0) {
                expression = StringCodec.replace(expression, "#", " != ");
            }
            return ExpressionParser.parse(2, expression, flags, sourceExpression);
        } catch (SQLException se) {
            StringBuffer converted = new StringBuffer(expression.length());
            char[][] BOOL_TOKS = {
            };
            for (int i = 0; i < expression.length(); i++) {
                boolean matched = false;
                if (expression.charAt(i) == '.' && i < expression.length() - 2) {
                    int j = 0;
                    for (; j < BOOL_TOKS.length; j++) {
                        if (i < expression.length() + 1 - BOOL_TOKS[j].length) { // cross border?
                            int k = 1;
                            for (; k < BOOL_TOKS[j].length; k++) {
                                char ch = expression.charAt(i + k);
                                if (ch >= 'a' && ch <= 'z') {
                                    ch -= 32; // to upper case
                                }
                                if (ch != BOOL_TOKS[j][k]) {
                                    break;
                                }
                            }
                            if (k == BOOL_TOKS[j].length) {
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (j < BOOL_TOKS.length && matched) {
                        if (BOOL_TOKS[j].length == 3) {
                            if (BOOL_TOKS[j][1] == 'T') {
                                converted.append("true");
                            }
                            else {
                                converted.append("false");
                            }
                        }
                        else {
                            converted.append(' ');
                            // append '.A.' -> 'A'
                            converted.append(BOOL_TOKS[j], 1, BOOL_TOKS[j].length - 2);
                            converted.append(' ');
                        }
                        i += BOOL_TOKS[j].length - 1;
                        continue;
                    }
                }
                converted.append(expression.charAt(i));
            }
            expression = converted.toString();
            try {
                return ExpressionParser.parse(2, expression, flags, sourceExpression);
            } catch (SQLException se2) {
                converted = new StringBuffer(expression.length());
                // Not operator
                for (int i = 0; i < expression.length(); i++) {
                    if (expression.charAt(i) == '!') {
                        if (i < expression.length() - 1 && expression.charAt(i + 1) != '=') {
                            converted.append(" NOT ");
                            continue;
                        }
                    }
                    else if (expression.charAt(i) == '#' && i < expression.length() - 1) {
                        converted.append(" != ");
                        continue;
                    }
                    converted.append(expression.charAt(i));
                }
                expression = converted.toString();
                try {
                    return ExpressionParser.parse(2, expression, flags, sourceExpression);
                } catch (SQLException se3) {
                    try {
                        // Replace delimiter pairs with double quotes
                        char[] ar = expression.toCharArray();
                        int index = 0;
                        // Each matched pair moves index past its second position, so the next
                        // search starts after the pair; the loop stops when no later pair is found
                        // or the end is reached.
                        do {
                            int first = ArrayOps.indexOfAny(ar, index, new char[] {
                                    });
                            int second = ArrayOps.indexOfAny(ar, index, new char[] {
                                    });
                            if (first < second && second >= 0) {
                                ar[second] = '\"';
                                ar[first] = '\"';
                                index = second + 1;
                                if (index >= ar.length) {
                                    break;
                                }
                            }
                            else {
                                break;
                            }
                        } while (true);
                        // The rewritten text is stored before parsing, so the "->" and quoting
                        // passes below work on it even if this parse fails.
                        expression = new String(ar);
                        return ExpressionParser.parse(2, expression, flags, sourceExpression);
                    } catch (SQLException se4) {
                        // "->" becomes "."
                        try {
                            // The "->" replacement is applied only for this attempt; expression
                            // itself keeps the arrow for the next pass.
                            return ExpressionParser.parse(2, StringCodec.replace(expression, "->", "."), flags, sourceExpression);
                        } catch (SQLException se5) {
                            // Quote the whole expression when it has no space
                            try {
                                // A space-free expression is wrapped in double quotes, e.g. NAME
                                // becomes "NAME"; text that contains spaces is parsed again
                                // unchanged.
                                if (expression.indexOf(' ') < 0) {
                                    expression = '\"' + expression + '\"';
                                }
                                return ExpressionParser.parse(2, expression, flags, sourceExpression);
                            } catch (SQLException se6) {
                                throw se;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared file array; getFile picks the entry at fileIndex, so every read, write and lock here
     * goes to files[fileIndex].
     */
    protected com.valsalia.concurrent.ConcurrentFile[] files = null;
    protected int fileIndex;
    protected boolean directIo;
    protected String fieldName = null;
    protected short fieldLength;
    /**
     * Current node returned by fetchRow; subclasses set it, and filterMatches and addIndexEntry
     * use it without a null check.
     */
    protected AbstractIndexNode key = null;

    /**
     * Stores file position, header bytes, length, field name and length, then decides directIo
     * from the file's type, because the node cache is created only when directIo is false.
     */
    protected DbfIndex(com.valsalia.concurrent.ConcurrentFile[] files, int index, int offset, byte[] data,
            int length,
            String tag,
            short len
    ) throws SQLException {
        this.files = files;
        this.fileIndex = index;
        this.offset = offset;
        this.setTag(data);
        this.length = length;
        this.fieldName = tag;
        this.fieldLength = len;
        this.directIo = this.getFile() instanceof DirectAccessFile || Platform.javaVersion >= 14 && this.getFile() instanceof com.valsalia.concurrent.DirectAccessFile;
        if (!directIo) {
            cache = new IntKeyMap(553);
        }
    }

    /**
     * The map is keyed by the node's pageNumber (see addToCache), so the argument must be a page
     * number despite its name.
     */
    protected AbstractIndexNode getFromCache(int recno) {
        if (cache != null) {
            return (AbstractIndexNode) cache.get(recno);
        }
        return null;
    }

    protected void addToCache(AbstractIndexNode key) {
        if (cache != null) {
            // Once 400 nodes are held, shrink is called on the map before the new node is added.
            if (cache.size() >= MAX_CACHED_KEYS) {
                cache.shrink();
            }
            cache.put(key.pageNumber, key);
        }
    }

    /**
     * Drops the node's page from the cache so a later lookup misses and the node must be built
     * again.
     */
    protected void releaseKey(AbstractIndexNode key) {
        releaseCacheEntry(key.pageNumber);
    }

    protected void releaseCacheEntry(int pageNumber) {
        if (cache != null) {
            cache.remove(pageNumber);
        }
    }

    protected void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    abstract protected void refreshState() throws SQLException;

    protected com.valsalia.concurrent.ConcurrentFile getFile() {
        return files[fileIndex];
    }

    /**
     * On direct-access files the header may have been changed by another writer, so its first 16
     * bytes are reread and compared with the old value before the current node is returned.
     */
    protected AbstractIndexNode fetchRow() throws SQLException {
        if (directIo) {
            // re-read the header and reload the state when it was changed
            boolean changed = true;
            // A CdxIndexNode key implies this is a CdxIndex; the header of the parent tag is
            // checked, or this one's when there is no parent.
            if (key instanceof CdxIndexNode) {
                DbfIndex tag = ((CdxIndex) this).parent;
                tag = tag == null ?
                        this :
                        tag;
                // The root value at offset 8 is captured before the reread, so changed is true
                // only when another writer moved it.
                int root = ByteCodec.readInt(tag.data, 8, 4);
                getFile().read(0L, tag.data, 0, 16);
                changed = root != ByteCodec.readInt(tag.data, 8, 4);
            }
            else if (this instanceof NtxIndex) {
                byte status = this.data[2];
                getFile().read(0L, this.data, 0, 16);
                changed = status != this.data[2];
            }
            if (changed) {
                // refreshState may replace both parsed expressions, so they are saved here and
                // restored after it returns.
                Object [] expressions = { // backup
                        this.parsedExpression, //
                        this.parsedSecondExpression //
                };
                synchronized (this) {
                    // The parent's state is refreshed first so that this tag's refresh reads an
                    // up-to-date parent.
                    if (this instanceof CdxIndex || this instanceof MdxIndex) {
                        final DbfIndex root = this instanceof CdxIndex ?
                                ((CdxIndex) this).parent :
                                ((MdxIndex) this).parentTable;
                        if (root != null) {
                            root.refreshState();
                        }
                    }
                    refreshState();
                    this.parsedExpression = expressions[0];
                    this.parsedSecondExpression = expressions[1];
                }
            }
        }
        return key;
    }

    abstract protected void bindParameter(SortedKeys param) throws SQLException;

    abstract protected boolean advance(boolean forward) throws SQLException;

    abstract protected int countRecords();

    abstract protected int readRecordNumber() throws SQLException;

    abstract protected void seekTo(int recordNumber) throws SQLException;

    // Aligns the end of file to the next block and writes the block's last byte
    protected synchronized int appendAlignedOffset(int aligment) throws SQLException {
        int offset = (int) getFile().length();
        // e.g. a 1000-byte file with aligment 512 is rounded up to 1024; a length already on a
        // boundary is kept.
        if (offset % aligment != 0) {
            offset += aligment - offset % aligment;
        }
        if (offset > Integer.MAX_VALUE - aligment) { // avoid overflow
            throw ExceptionFactory.create("Index file " + getFile() + " can't beyond a maximum file size of 2GB.", 786950);
        }
        // Writing the block's final byte grows the file to cover the whole block, e.g. byte 1535
        // for offset 1024, before the offset is returned.
        getFile().writeByte(offset + aligment - 1, 0);
        return offset;
    }

    /**
     * Maps a lock mode to the byte range passed to lock; the listed modes get fixed sizes, and any
     * other mode gets 0.
     */
    protected long maxFileSizeFor(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
            case 128:
            case 512:
            case 1024:
                return 2147483646L;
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
     * Sector size paired with maxFileSizeFor: 1 for every listed mode, 512 for any other.
     */
    protected int sectorSizeFor(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 1024:
                return 1;
            default:
                return 512;
        }
    }

    /**
     * Any lock failure is replaced by one error saying the index is locked by another process; the
     * cause is not attached.
     */
    protected com.valsalia.concurrent.LockToken lockIndex(int mode, boolean share, int pause) throws SQLException {
        try {
            return getFile().lock(
                    null,
                    maxFileSizeFor(mode), sectorSizeFor(mode), share, pause);
        } catch (SQLException se) {
            throw ExceptionFactory.create("Index file " + getFile() + " has been locked by another process", 721152);
        }
    }

    /**
     * With stripFieldPrefix set, "FIELD->NAME" becomes "NAME" in each expression before parsing; a
     * null expression leaves its parsed value as it was.
     */
    protected void parseIndexExpression(String alias, boolean stripFieldPrefix) throws SQLException {
        try {
            if (this.expression != null) {
                String e = this.expression;
                // FIELD->NAME becomes NAME
                if (stripFieldPrefix && e.indexOf("FIELD->") >= 0) {
                    e = StringCodec.replace(e, "FIELD->", "");
                }
                this.parsedExpression = DbfIndex.evaluateExpression(e, alias);
            }

            if (this.secondExpression != null) {
                String e = this.secondExpression;
                // FIELD->NAME becomes NAME
                if (stripFieldPrefix && e.indexOf("FIELD->") >= 0) {
                    e = StringCodec.replace(e, "FIELD->", "");
                }
                this.parsedSecondExpression = DbfIndex.evaluateExpression(e, alias);
            }
        } catch (SQLException se) {
            // The message names the first expression while parsedExpression is still null, and
            // otherwise the second one.
            SQLException e = ExceptionFactory.create("Can't parse index expression " + (this.parsedExpression == null ?
                    this.expression :
                    this.secondExpression), 270336);
            e.setNextException(se); // for original error trace
            throw e;
        }
    }

    /**
     * Computes the key pair for row and inserts it with recordNumber into the current node; the
     * finally block flushes the node whether or not the insert succeeds.
     */
    protected synchronized boolean filterMatches(Object row, int recordNumber, String alias) throws SQLException {
        AbstractIndexNode key = fetchRow();
        try {
            return key.insertKey(computeIndexKeys(this.keyLength, row, alias), recordNumber);
        } finally {
            key.flush();
        }
    }

    /**
     * Computes the key pair for row and deletes that entry for recordNumber from the current node;
     * the node is flushed even when the delete throws.
     */
    protected synchronized boolean addIndexEntry(Object row, int recordNumber, String alias) throws SQLException {
        AbstractIndexNode key = fetchRow();
        try {
            return key.deleteKey(computeIndexKeys(this.keyLength, row, alias), recordNumber);
        } finally {
            key.flush();
        }
    }

    /**
     * Returns {raw bytes, index key}; with the default toIndexKey both slots refer to the same
     * array, so a caller that changes one changes the other.
     */
    protected byte[][] computeIndexKeys(int expressionIndex, Object row, String alias) throws SQLException {
        try {
            byte[][] result = new byte[2][];
            result[0] = this.computeIndexBytes(expressionIndex, row, alias);
            result[1] = this.toIndexKey(result[0]);
            return result;
        } catch (SQLException se) {
            SQLException e = ExceptionFactory.create("Failed to calculate index " + "value for index expression " + this.expression,
                    393216);
            e.setNextException(se);
            throw e;
        }
    }

    /**
     * Uses keyLength as the expressionIndex argument, the same value filterMatches and
     * addIndexEntry pass.
     */
    @Override
    public byte[] calculateIndexValue(Object row, String alias) throws SQLException {
        return this.computeIndexBytes(this.keyLength, row, alias);
    }

    abstract protected byte[] computeIndexBytes(int expressionIndex, Object row, String alias) throws SQLException;

    /**
     * Identity by default; a subclass may override it to turn raw bytes into its own stored key
     * form.
     */
    protected byte[] toIndexKey(byte[] value) throws SQLException {
        return value;
    }
}
