/*
 * Reads and maintains one tag of an index file. reloadHeader parses a 512-byte tag header and,
 * unless typeFlag is 128, also reads the next 512-byte block holding the key expression and filter
 * text; it then builds a DbfIndexNode or CdxKeyComparator root. openTables uses header byte 14 to
 * decide between a tag list, where each tag is built with the list's master tag as parent, and a
 * single indexed or non-indexed tag. A tag with a parent forwards allocatePage, setRecordCount and
 * seekIndex to it, so the tags of one list share one free-page slot and one header write.
 * evaluateKey, transformKey and splitFields shape search keys, and encodeField gives each value a
 * byte form compared as unsigned bytes.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.BinaryFormat;
import com.valsalia.data.CodePages;
import com.valsalia.data.DateCodec;
import com.valsalia.expression.BetweenCondition;
import com.valsalia.expression.Comparison;
import com.valsalia.expression.ExpressionTypes;
import com.valsalia.file.DataFile;
import com.valsalia.global.BigEndianFormat;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.query.KeySource;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class DBFTable extends IndexTag
{
    /**
     * Marks an empty free-page slot; reloadHeader maps an on-disk 0 to it for a root tag.
     */
    static final int NO_INDEX = -1;
    protected static final int BLOCK_SIZE = 512;
    /**
     * Bits of header byte 14, tested from 128 down to set typeFlag; openTables tests the same bits
     * of the file's byte 14.
     */
    private static final short FLAG_128 = 0x80;
    private static final short FLAG_64 = 64;
    private static final short FLAG_32 = 32;

    /**
     * Master tag for tags that openTables builds from a tag list; it is null for a root tag, which
     * then owns the free-page slot and the header writes.
     */
    protected IndexTag parent = null;
    protected short typeFlag;
    protected short codePage = 0; //from the file header     
    protected int headerFlags = 0;
    protected int fileType = 0;

    /**
     * Types 1, 2, 4, 32, 64, 128 and 512 share one limit, and 8, 16 and 256 share another.
     * bufferSizeFor groups them the same way, and any other type gets 0 here and 1024 there.
     */
    protected long maxKeyValue(int columnType)
    {
        switch(columnType)
        {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
            case 128:
            case 512:
                return 2147483646; //Integer.MAX_VALUE - 1;
            case 8:
            case 16:
            case 256:
                return 999999999;
            default:
                return 0L;
        }
    }

    protected int bufferSizeFor(int columnType)
    {
        switch(columnType)
        {
            case 1:
            case 2:
            case 4:
            case 32:
            case 64:
            case 128:
            case 512:
                return 1;
            case 8:
            case 16:
            case 256:
                return 2;
            default:
                return 1024;
        }
    }

    /**
     * The type is worked out once and then reused, so a later change to expression is not seen
     * here.
     */
    protected int countNodes()
    {
        // -80298029 marks a type that is not computed yet
        if(cachedFieldType == -80298029)
            cachedFieldType = ExpressionTypes.typeOf(expression);
        return cachedFieldType;
    }

    /**
     * Holds the sentinel until countNodes first computes the type from expression.
     */
    private int cachedFieldType = -80298029;

    private boolean headerDirty = false;
    /**
     * Offset of one reusable page, mirrored at header offset 4; NO_INDEX means none is held.
     */
    private int freeRecord = 0;
    protected synchronized int allocatePage() throws SQLException
    {
        int block;
        // Only a root tag manages pages itself; a child asks its master, so every tag in a list
        // draws from the same slot.
        if(parent == null) {
            if(freeRecord == NO_INDEX || autoRefresh) {
                block = allocateAligned(BLOCK_SIZE);
            } else {
                // The remembered page is handed out once. Writing NO_INDEX at header offset 4
                // records the empty slot, and headerDirty makes seekIndex flush it.
                block = freeRecord;
                freeRecord = NO_INDEX;
                BinaryFormat.writeInt(freeRecord, headerBytes, 4, 4);
                headerDirty = true;
            }

        } else {
            block = parent.allocatePage();
        }
        return block;
    }

    /**
     * Remembers a freed page for the next allocatePage. Only one page is kept, so a second call
     * replaces the first, and a child tag stores it in its master.
     */
    protected synchronized void setRecordCount(int block) throws SQLException
    {
        if(parent == null) {
            if(freeRecord != block) {
                freeRecord = block;
            }
        } else {
            parent.setRecordCount(block);
        }
    }

    protected synchronized boolean seekIndex(boolean c) throws SQLException
    {
        boolean changed = false;
        if(parent != null) {
            changed = parent.seekIndex(c);
        } else {
            // With autoRefresh set and a true argument, a root tag adds one to the big-endian
            // counter at header offset 8 (7 becomes 8) and writes just those 4 bytes.
            if(autoRefresh && c) {
                BigEndianFormat.writeInt(BigEndianFormat.readInt(headerBytes, 8, 4)+1, headerBytes, 8, 4);
                getFile().writeRange(pageNumber + 8, headerBytes, 8, 4);
            }
        }
        // The result is true when this tag's header or, for a child, its master's header was
        // written.
        if(headerDirty) {
            getFile().write(pageNumber, headerBytes);
            headerDirty = false;
            changed = true;
        }
        return changed;
    }

    protected void applyFilter(KeySource filter) throws SQLException
    {
        CdxKeyComparator r = (CdxKeyComparator)refreshRoot();
        r.loadRecords(filter);
    }

    protected DBFTable(DataFile[] mdx, int mdxSize, int type, IndexTag parentIndex, byte[] key, int tagNumber, String tableName, short codepage) throws SQLException 
    {
        super(mdx, mdxSize, type, key, tagNumber, tableName, codepage);
        // parent must be set before reloadHeader, which maps a 0 free-page value to NO_INDEX only
        // when parent is null.
        parent = parentIndex;
        reloadHeader();
    }

    protected void reloadHeader() throws SQLException
    {
        // The header is read again into a new buffer, so any header change not yet written is
        // dropped.
        headerBytes = new byte[BLOCK_SIZE];
        getFile().read(pageNumber, headerBytes);

        // Unlike the memo tag, this first header int is kept as read and is not multiplied by a
        // block size.
        pointerWidth = BinaryFormat.readInt(headerBytes, 0, 4); 
        freeRecord = BinaryFormat.readInt(headerBytes, 4, 4);

        keyLength = BinaryFormat.readInt(headerBytes, 12, 2);

        // The byte is sign-extended, so a set top bit gives a negative int, but the bit tests
        // still see bits 1, 4, 32, 64 and 128; bit 4 is checked before bit 1.
        headerFlags = headerBytes[14];
        if((headerFlags & 4) != 0) 
            type = 3;
        else if((headerFlags & 1) != 0)
            type = 2;
        else
            type = 1;

        // Only the highest set bit of 128, 64 and 32 counts; if none is set, typeFlag keeps its
        // earlier value.
        if((headerFlags & FLAG_128) != 0)
            typeFlag = 128;
        else if((headerFlags & FLAG_64) != 0)
            typeFlag = 64;
        else if((headerFlags & FLAG_32) != 0)
            typeFlag = 32;
        if(parent==null && freeRecord == 0)
            freeRecord = NO_INDEX;

        fileType = headerBytes[15];
        // File type 5 turns only a type-1 tag into type 4, which gets a DbfIndexNode root below.
        if(fileType == 5 && type == 1) {
            type = 4;
        }

        // A typeFlag-128 header carries no expression, so code page, descending order and
        // expression text are read only for other tags.
        if(typeFlag != 128) 
        {
            codePage = CodePages.readCodePage(headerBytes, 494, charset);
            descending = (headerBytes[502] & 1) != 0;
            // kl and el count one byte beyond the text. With el of 6, five expression bytes are
            // read from offset 0, and the kl-1 filter bytes start at offset 6, skipping offset 5;
            // the filter is read only when el is above 1.
            int kl = BinaryFormat.readInt(headerBytes, 506, 2);
            int el = BinaryFormat.readInt(headerBytes, 510, 2);
            byte[] bf = new byte[BLOCK_SIZE];
            getFile().read(pageNumber + BLOCK_SIZE, bf);
            if(el > 1) {
                expressionText = TextCodec.decode(bf, 0, el - 1, charset);
                if(kl > 1) filterText = TextCodec.decode(bf, el, kl-1, charset);
            }
            parseIndexExpressions(charset,true);
        }

        switch(type)
        {
            case 4:
                rootNode = new DbfIndexNode(this);
                break;
            default:
                rootNode = new CdxKeyComparator(this);
        }
    }

    /**
     * A set bit 128 in the file's byte 14 means the header at mdxSize lists several tags.
     */
    protected static IndexTag[] openTables(DataFile[] mdx, int mdxSize, String tableName, short codepage) throws SQLException 
    {
        IndexTag[] tables;
        int attr = mdx[mdxSize].readByte(14L);
        if((attr & 128) != 0) 
        {
            // The master tag, numbered 0, reads the list: createKeyBuffer gives each tag's type
            // value, and collectKeys gives its raw name entry, paired by index.
            DBFTable idx = new DBFTable(mdx, mdxSize, 0, null, null, 0, tableName, codepage);
            IntList tn = idx.rootNode.createKeyBuffer();
            if(tn != null && tn.size() > 0) {
                tables = new IndexTag[tn.size()];
                ObjectList cr = ((CdxKeyComparator)idx.rootNode).collectKeys();
                for(int i = 0; i < tables.length; i++)
                {
                    byte[] keyValue = (byte[])cr.get(i);
                    // Each name is cut at its first zero byte.
                    byte[] keyBytes = ByteUtil.copyUntil(keyValue, 0, keyValue.length, (byte)0);
                    // Tags are numbered from 1 and keep idx as parent, so their page handling and
                    // header flushing go through the master.
                    tables[i] = new DBFTable(mdx, mdxSize, tn.get(i), idx, keyBytes, i+1, tableName, codepage);
                }
                return tables;
            }
        }
        // A file without bit 128, or with an empty list, yields one tag; with neither bit 64 nor
        // bit 32 set, that tag is a DBFNonIndexedTable.
        tables = new IndexTag[1];
        if((attr & FLAG_64) != 0 || (attr & FLAG_32) != 0) {
            tables[0] = new DBFTable(mdx, mdxSize, 0, null, null, 1, tableName, codepage);
        } else {
            tables[0] = new DBFNonIndexedTable(mdx, mdxSize, 0, null, null, 1, tableName, codepage);
        }
        return tables;
    }

    protected byte[] evaluateKey(int detectedType, Object key, String encoding) throws SQLException
    {
        // type is passed as encodeField's first argument, where it selects the boolean
        // format; detectedType becomes the result width.
        byte[] encoded = encodeField(type, countNodes(), key, detectedType, encoding, codePage);
        // Only character and binary key types get padding; other types return encodeField's bytes
        // unchanged.
        int cn = countNodes();
        switch(cn)
        {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                // An expression whose operator code is 61 is the case the code calls equalFilter,
                // and it gets leftPad to detectedType with spaces.
                boolean equalFilter = false;
                if(expression instanceof Comparison) {
                    equalFilter = ((Comparison)expression).getOperator() == 61;
                }
                if(equalFilter) { 
                    encoded = leftPad(encoded, detectedType, (byte)' ');
                } else {
                    // Otherwise a width equal to keyLength uses padTrimmed with space and then
                    // zero as fill bytes, and any other width uses rightPad with spaces.
                    if(detectedType == keyLength)
                        encoded = padTrimmed(encoded, detectedType, (byte)' ', (byte)0);
                    else if(detectedType != keyLength)
                        encoded = rightPad(encoded, detectedType, (byte)' '); 
                }
                break;
        }
        return encoded;
    }

    /**
     * Makes the same padding choice as evaluateKey, but for stored key bytes at their own length;
     * the non-equal case swaps the fill bytes to zero and then space.
     */
    protected byte[] transformKey(byte[] keyBytes)throws SQLException
    {
        switch(countNodes())  
        {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                boolean equalFilter = false;
                if(expression instanceof Comparison) {
                    equalFilter = ((Comparison)expression).getOperator() == 61;
                }
                if(equalFilter) { 
                    keyBytes = leftPad(keyBytes, keyBytes.length, (byte)' ');
                } else {
                    keyBytes = padTrimmed(keyBytes, keyBytes.length, (byte)0, (byte)' ');
                }
                break;
        }
        return keyBytes;
    }
    
    static final byte[] encodeField(int detectedType, int columnType, Object key, int resultSize, String encoding, short codepage) throws SQLException
    {
        // A null key gives resultSize zero bytes, except that date types set the first byte to
        // -128.
        if(key == null) {
            byte[] nullBytes = new byte[resultSize];
            switch(columnType)
            {
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    nullBytes[0] = -128;
                    break;
            }
            return nullBytes;
        }
        switch(columnType) // columnType
        {
            case Types.BIT:
            {
                byte[] booles = new byte[1];
                // detectedType here is the tag type passed by evaluateKey: type-4 tags store 1 or
                // 0, and all others store ASCII 'T' or 'F'.
                switch(detectedType)
                {
                    case 4:
                        if(ValueConverter.toBoolean(key)) booles[0] = 1;
                        break;
                    default:
                        booles[0] = (ValueConverter.toBoolean(key)) ? (byte)84 : (byte)70;
                        break;
                }
                return booles;
            }
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            {
                int ivalue;
                // Every integer type is converted to int and gets its sign bit flipped, so
                // unsigned byte order follows signed order: 5 gives 0x80000005 and -1 gives
                // 0x7FFFFFFF.
                ivalue = ValueConverter.toInt(key, encoding);  //TINYINT -> INTEGER
                if(ivalue >= 0) 
                    ivalue = ivalue | 0x80000000;
                else
                    ivalue = ivalue & 0x7FFFFFFF;

                return BigEndianFormat.intToBytes(ivalue);
            }
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            {
                long ts;
                if(key instanceof Date) {
                    ts = DateCodec.toMillis((Date)key);
                } else {
                    ts = DateCodec.toMillis(ValueConverter.toDate(key, encoding));
                }
                // For a Timestamp the time of day is added in. At 12:00:00, mls is 43200 and rev
                // is 43200 * 116480 / 86399 = 58240; its last digit 0 is not above 7, so rev
                // becomes 5824, and mls * 24855 adds 1073736000 next to the day count shifted left
                // by 31.
                if(key instanceof Timestamp) { // key is java.sql.TimeStamp 
                    long mls = ts % 86400000;
                    mls = mls / 1000;
                    long rev = mls * 116480L / 86399L;
                    rev = rev % 10 > 7 ? rev / 10 + 1 : rev / 10;
                    ts = ts / 86400000;
                    ts = (4702495534168932352L +rev + mls * 24855L )
                        +(ts << 31);
                } else {
                    // Other date values keep only the day count ts / 86400000, shifted left by 31
                    // and added to the same constant.
                    ts = ts / 86400000L;
                    ts  = 4702495534168932352L + (ts << 31);
                }

                // A non-negative result gets its top bit set; a negative one has every bit
                // inverted.
                if(ts >= 0)   
                    ts = ts | 0x8000000000000000L;
                else
                    ts = ~ts;
                return BigEndianFormat.longToBytes(ts);
            }
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            {
                byte[] bvalues = ValueConverter.toBytes(key, encoding);
                // A null conversion result is replaced by Constants.DEFAULT_BYTES before code-page
                // mapping.
                if(bvalues == null) bvalues = Constants.DEFAULT_BYTES;
                // resultSize is used only on decodeChars's code page 2 path.
                bvalues = decodeChars(bvalues, codepage, resultSize);
                return bvalues;
            }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            {
                byte[] fd = BinaryFormat.doubleToBytes(ValueConverter.toDouble(key, encoding));
                // As with integers, positive doubles get the sign bit set and negatives have every
                // byte inverted, so 2.0 sorts above -3.0 in unsigned byte order.
                if((fd[0]&0x80) == 0)
                    fd[0] |= 0x80;
                else
                {
                    for(int i = 0; i < fd.length; i++)
                    {
                        fd[i] = (byte)(0xFF ^ fd[i]);
                    }
                }
                return fd;
            }
            // 1112: currency
            case 1112:
            {
                // Money keeps its stored value; anything else is scaled by 10000 and rounded
                // before the sign bit is flipped.
                long cur_value = (key instanceof Money)
                    ? ((Money)key).getValue() 
                    : Math.round(ValueConverter.toDouble(key, encoding) * 10000); 
                if(cur_value >= 0)
                    cur_value = cur_value | 0x8000000000000000L;
                else
                    cur_value = cur_value & 0x7FFFFFFFFFFFFFFFL;
                return BigEndianFormat.longToBytes(cur_value);
            }
            default:
                throw SQLState.SQLException("Failed to transfer class "+key.getClass().getName()+": "+key+" to byte[] because data type is "+columnType+".", 139264);
        }
    }

    /**
     * Maps character bytes to the code page's key bytes. Code page 2 goes to DBFDataCodec, and a
     * missing table returns the input unchanged. Otherwise trailing spaces are first zeroed in
     * place in the passed array.
     */
    private static byte[] decodeChars(byte[] bt, short codepage, int resultSize) {
        Object obj = null;
        byte[] bvalues;
        switch(codepage){
            case 2:
                bvalues = com.valsalia.sql.dbf.DBFDataCodec.toIndexBytes(bt, resultSize);
                break;
            default: {
                obj = CodePages.getCharTable(codepage);
                if(obj == null) return bt;

                int la = bt.length - 1;
                while(la >= 0 && bt[la] == 32)
                {
                    bt[la] = 0;
                    la--;
                }

                // A single-column table rewrites, in place, each byte before the zeroed tail,
                // looked up by its unsigned value.
                if(obj instanceof byte[]) {
                    byte[] replaceChars = (byte[])obj;
                    for(; la >= 0; la--) {
                        bt[la] = replaceChars[bt[la] & 0xFF];
                    }
                    return bt;
                } 
                // A two-column table doubles the length: the first half holds each byte's column-0
                // value and the second half its column-1 value, so "ab" gives a0, b0, a1, b1; the
                // zeroed trailing bytes are mapped too.
                byte replaceChars[][] = (byte[][])obj;
                byte buff[] = new byte[bt.length << 1];
                int in = 0;
                for(int i = 0; i < bt.length; i++) {
                    buff[in++] = replaceChars[bt[i] & 0xFF][0];
                }
                for(int i = 0; i < bt.length; i++) {
                    buff[in++] = replaceChars[bt[i] & 0xFF][1];
                }
                bvalues = buff;

            }
        }
        return bvalues;
    }

    /**
     * Maps key bytes back to character bytes; every path except code page 2 trims trailing zero
     * bytes from its result.
     */
    protected static byte[] encodeChars(byte[] bt, short codepage) {
        Object obj = null;
        byte[] b;
        switch(codepage) {
            case 2:
                return com.valsalia.sql.dbf.DBFDataCodec.fromIndexBytes(bt);
            default: {
                obj = CodePages.getCharTable(codepage);
                if(obj == null) 
                    return ByteUtil.trimTrailing(bt, (byte)0);

                if(obj instanceof byte[]) {
                    byte[] chars = (byte[])obj;
                    byte buff[] = new byte[bt.length];
                    int i = 0;
                    for(; i < bt.length; i++) {
                        // Each byte becomes the index of its first match in the table; a byte with
                        // no match stays 0.
                        for(int t = 0; t < chars.length; t++) {
                            if(bt[i] == chars[t]) {
                                buff[i] = (byte)t;
                                break;
                            }
                        }
                    }
                    return ByteUtil.trimTrailing(buff, (byte)0);
                }      
                // The two-column table is applied in the same two-half layout as in decodeChars
                // and is not searched.
                byte[][] chars = (byte[][])obj;
                byte buff[] = new byte[bt.length << 1];
                int in = 0;
                for(int i = 0; i < bt.length; i++) {
                    buff[in++] = chars[bt[i] & 0xFF][0];
                }
                for(int i = 0; i < bt.length; i++) {
                    buff[in++] = chars[bt[i] & 0xFF][1];
                }
                b = buff;
            }
        }
        return ByteUtil.trimTrailing(b, (byte)0);
    }

    /**
     * Returns two keys. For character types under a BetweenCondition they differ only in fill
     * order: space then zero for the first, zero then space for the second, both at keyLength.
     */
    protected byte[][] splitFields(byte[] keyBytes) throws SQLException
    {
        byte[][] sks = new byte[2][];
        switch(countNodes())
        {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                if(expression instanceof BetweenCondition) {
                    sks[0] = padTrimmed(keyBytes, keyLength, (byte)' ', (byte)0);
                    sks[1] = padTrimmed(keyBytes, keyLength, (byte)0, (byte)' ');
                } else {
                    // Otherwise both entries are the same leftPad of the key to keyLength with
                    // spaces.
                    sks[0] = leftPad(keyBytes, keyLength, (byte)' ');
                    sks[1] = leftPad(keyBytes, keyLength, (byte)' '); 
                }
                break;
            default:
                // Non-character keys put one array in both slots, so a change through either slot
                // shows in both.
                sks[0] = keyBytes;
                sks[1] = sks[0];
                break;
        }
        return sks;
    }


}
