/*
 * Keeps one shared handle per DBF data file. It reads the header and field descriptors, converts
 * column values to and from their on-disk bytes, and inserts, updates, deletes and zaps fixed-size
 * records while keeping an optional index and memo file in step. Callers get an instance from
 * open, which looks it up in TablesMap by canonical path, then call initialize to load the header
 * before any record work; every protected accessor first checks tableLock and fails once the table
 * is closed. Record operations share the row cursor, the index keys that setRowValues registers in
 * indexValues, and the columnRefs table of which keys read which columns, so an update removes and
 * re-adds only the affected index entries. Write paths undo partial index changes on failure,
 * chain the causes through SQLException.getNextException, and on storage errors wrapError drops
 * the table from the map and releases its files.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.CloneableValue;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.ScaledDecimal;
import com.valsalia.expression.ValueUtils;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.RowInterface;
import com.valsalia.storage.ShareLock;
import com.valsalia.storage.Storage;
import com.valsalia.time.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 表示共享表对象
 */
class ShareTable {

    /**
     * Mode handed to ShareLock, Storage.open, DBFMemo and DBFIndex; initialize and
     * upgradeAccessMode overwrite it, so files opened later use the newest value.
     */
    private int accessMode;
    /**
     * 锁定表
     */
    protected ShareLock tableLock = null;

    /**
     * Path of the data file; its canonical form is the key under which TablesMap holds this table,
     * and the memo and index files are looked up in its parent directory.
     */
    private File file = null;
    /**
     * File object
     */
    private Storage dataFile = null;//数据文件类
    /**
     * Row object
     */
    private Row row;
    /**
     * Table name
     */
    private String tableName = null;
    /**
     * A Blank record
     */
    private byte[] blankRecord = null;
    /**
     * Code page ID
     */
    private short codePageId;
    /**
     * Code page name
     */
    private String codePage = null;
    /**
     * Column indices
     */
    private transient HashMap columnIndex = null;

    /**
     * Header byte 0 kept unsigned; loadHeader uses it to choose the column-count formula, where
     * column positions come from, whether descriptor flags are parsed and which kind of memo file
     * to open.
     */
    private short fileType;//< Dbf file type
    /**
     * Header bytes 1 to 3 are stored as read and not converted to a date.
     */
    private short updateYear;//< last update year
    private short updateMonth;//< last update month
    private short updateDay;//< last update day

    /**
     * Lets only one caller run loadHeader: initialize moves IDLE to OPENING to OPEN, other callers
     * wait while it is OPENING, and releaseResources always returns it to IDLE.
     */
    private int state = STATE_IDLE;
    private static final int STATE_IDLE = 1;
    private static final int STATE_OPENING = 2;
    private static final int STATE_OPEN = 3;
    private static final int STATE_CLOSING = 4;

    /**
     * Per-record locks keyed by the record number as a Long; readRecord waits on them, lockRecord
     * takes them and tryLockRecord and tryLockKey give them back.
     */
    private LockedRecords lockedRecords = new LockedRecords();
    /**
     * Index keys registered by setRowValues; insertRecord and deleteRecord add or remove every one
     * of them for the record being written.
     */
    private ArrayList indexValues = new ArrayList(20);
    /**
     * One list of row keys per column plus one extra last slot; a key appears in a column's slot
     * when its expression reads that column, and in the last slot when its expression holds
     * function calls.
     */
    private transient ArrayList[] columnRefs = null;//< Column references

    /**
     * -1 means not counted yet; getRowRefs sets it once to the number of distinct keys found
     * across all columnRefs slots and reuses it afterwards.
     */
    transient int refCount = -1;
    private DBFMemo memo = null;//< memo文件
    /**
     * Set from bit 0 of header byte 28, or forced on for file type 0xF5, and passed to
     * DBFIndex.open.
     */
    private boolean flagged;//< <b>true</b> denotes the index is flaged
    private DBFIndex index = null;//< 索引

    /**
     * The number of records
     */
    private long recordCount = 0;
    /**
     * The size of the file header
     */
    protected int headerSize = 0;
    /**
     * The size of record
     */
    private int recordSize = 0;
    /**
     * The number of columns
     */
    private int columnCount = 0;//< 列数:N
    /**
     * Position of the trailing _NullFlags field inside a record; it stays 0 when the table has no
     * such field, and isNullValue then never reports a null.
     */
    private int dataOffset;//< the flag column offset
    /**
     * An array of DBFColumnInfo objects
     */
    private DBFColumnInfo[] columns = null;
    
    /**
     * Reached only through open, which registers the result in TablesMap; the table lock is taken
     * in the requested mode before the object is returned, so a lock timeout leaves nothing
     * registered.
     */
    private ShareTable(File f,String tableName,int mode,long timeout) throws SQLException{
        file = f;
        this.tableName = tableName;
        accessMode = mode;
        tableLock = new ShareLock(timeout);
        this.acquireLock(mode);
    }

    protected int getColumnCount() {
        return columnCount;
    }

    protected long getRecordCount() {
        return recordCount;
    }

    protected int getRecordSize() {
        return recordSize;
    }

    /**
     * Blocks in ShareLock.lock for the given mode; an interrupt while waiting is reported as a
     * timeout SQLException, and a closed table fails before any waiting.
     */
    protected void acquireLock(int accessMode)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }
        try{
            tableLock.lock(accessMode);
        }catch(InterruptedException ex){
            throw new SQLException(ex.getMessage(),"Timeout expired",721152);
        }
    }

    /**
     * Allocates columnCount + 1 slots on first use, the extra slot holding keys with function
     * references; a key is stored at most once per slot, so registering the same key twice changes
     * nothing.
     */
    private void addColumnRef(int col, Object row) {
        if (columnRefs == null) {
            columnRefs = new ArrayList[getColumnCount() + 1];
        }

        if (columnRefs[col] == null) {
            columnRefs[col] = new ArrayList(8);
        }

        if (!columnRefs[col].contains(row)) {
            columnRefs[col].add(row);
        }
    }

    /**
     * Appends to rowRefs every key that depends on column col, skipping keys already present; does
     * nothing when that column has no registrations.
     */
    private void collectColumnRefs(int col, ArrayList rowRefs) {
        if ((columnRefs == null) || (columnRefs[col] == null)) {
            return;
        }

        for (int i = 0; i < columnRefs[col].size(); i++) {
            Object rowKey = columnRefs[col].get(i);

            if (!rowRefs.contains(rowKey)) {
                rowRefs.add(rowKey);
            }
        }
    }

    /**
     * tableLock is cleared even when releasing throws, so every later call on this object fails
     * with the closed-table error instead of touching half-closed files.
     */
    protected void close() throws SQLException {
        try {
            releaseResources();
        } finally{
            tableLock = null;
        }
    }

    /**
     * Closes data, memo and index files in that order. Memo and index close errors are swallowed;
     * only a data-file error escapes, wrapped through wrapError. The finally block always resets
     * state to IDLE and drops all three handles, so a later initialize reloads the header from
     * disk.
     */
    private synchronized void releaseResources() throws SQLException {
        try{
            state = STATE_CLOSING;

            if (dataFile != null) {
                dataFile.close();
                dataFile = null;
            }

            if (memo != null) {
                try {
                    memo.close();
                    memo = null;
                } catch (Exception e) {
                }
            }

            if (index != null) {
                try {
                    index.close();
                    index = null;
                } catch (Exception e) {
                }
            }
        } catch(SQLException ex){
            throw wrapError(ex);
        } finally{
            state = STATE_IDLE;
            dataFile = null;
            memo = null;
            index = null;
        }
    }

    /**
     * Deletion is logical: every registered index key is removed for recNo first, and only then is
     * the record's first byte set to '*'. Row points at the caller's buffer beforehand so the key
     * expressions, whose columns read through row, see this record's values.
     */
    protected synchronized boolean deleteRecord(long recNo,byte[] buffer,int offset,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        try{
            row.setRecord(buffer,offset);
            row.recordNo = recNo;
            
            int i = 0;
            
            try{
                for (i = 0; i < indexValues.size(); i++) {
                    index.remove(indexValues.get(i), recNo,codePage);
                }
            }catch(SQLException ex1){
                SQLException err = ex1;
                SQLException chainErr = ex1;

                for(int j=0;j<i;j++){
                    try {
                        index.insert(indexValues.get(j), recNo,codePage);
                    } catch (SQLException exp) {
                        chainErr.setNextException(exp);
                        chainErr = exp;
                    }
                }
    
                err = new SQLException("Failed to delete Record "+recNo+" because of corrupted index files. For more information, please use SQLException.getNextException().",
                                      "Integrity constraint violation",143360);
                err.setNextException(ex1);

                throw err;
            }//try
            
            // Only the flag byte is rewritten, at headerSize + (recNo - 1) * recordSize; with a
            // 97-byte header, 20-byte records and recNo 3 that is byte 137.
            buffer[offset] = '*';//Mark the specified record as deleted
            dataFile.writeRange(headerSize + (recNo - 1) * recordSize, buffer, offset, 1);

            return true;
        }catch(SQLException ex1){
            SQLException err = new SQLException("Failed to delete Record "+recNo+"! For more information, please use SQLException.getNextException().","System errors",393216);
            err.setNextException(wrapError(ex1));

            releaseResources();
            throw err;
        }
    }

    /**
     * Tests only the deletion flag at the record's first byte; '*' means deleted and any other
     * byte, including the blank space, means live.
     */
    protected static final boolean isDeleted(byte[] recordBuffer,int offset) {
        if (recordBuffer[offset] == '*') {
            return true;
        }
        return false;
    }

    /**
     *调用finalize()。
     * 所以尽可能调用close事件从而尽可能早的处理资源。
     * @throws SQLException
     */
    protected void finalize() throws SQLException {
        releaseResources();
    }

    /**
     * Falls back to the absolute path when the canonical one can't be resolved, so a TablesMap key
     * is still produced for files that can't be resolved.
     */
    private static final String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ex) {
            return file.getAbsolutePath();
        }
    }

    protected String getCodePage() {
        return codePage;
    }

    /**
     * Maps the header's code page byte to a Java charset name. 0 yields null, meaning no code page
     * is applied, and any id not listed throws. Several ids share a name: 2, 20 and 24 all give
     * Cp850.
     */
    protected static final String codePageName(short pageId)throws SQLException{
        String s;

        switch (pageId) {
            case 0:    //  ignore code page mark
                s = null;
                break;
            case 1:
                s = "Cp437";
                break;
            case 2:
                s = "Cp850";
                break;
            case 3:
                s = "Cp1252";
                break;
            case 4:
                s = "MacSymbol";
                break;
            case 20:
                s = "Cp850";
                break;
            case 24:
                s = "Cp850";
                break;
            case 100:
                s = "Cp852";
                break;
            case 101:
                s = "Cp865";
                break;
            case 102:
                s = "Cp866";
                break;
            case 103:
                s = "Cp861";
                break;
            case 104:
                s = "Cp895";
                break;
            case 105:
                s = "Cp620";
                break;
            case 106:
                s = "Cp737";
                break;
            case 107:
                s = "Cp857";
                break;
            case 122:
                s = "GBK";
                break;
            case 150:
                s = "MacGreek";
                break;
            case 151:
                s = "MacCentralEurope";
                break;
            case 152:
                s = "MacGreek";
                break;
            case 200:
                s = "Cp1250";
                break;
            case 201:
                s = "Cp1251";
                break;
            case 202:
                s = "Cp1254";
                break;
            case 203:
                s = "Cp1253";
                break;
            default:
                throw new SQLException("DBF driver doesn't know what's the meaning of CodePageID "+pageId+". Please email support@vendor.example a dbf sample file for support","Unknown CodePageID",786688);
        }
    
        return s;
    }

    /**
     * Reverse of codePageName. null and unknown names both give 0. Cp850 always comes back as 2
     * and MacGreek as 150, so ids such as 20, 24 or 152 are never produced, yet codePageName on
     * the result still returns the same name.
     */
    protected static final short toCodePageId(String CodePage) {
        if (CodePage == null) {
            return 0; // ignore code page mark
        }
        if (CodePage.equals("Cp437")) {
            return 1;
        }
        if (CodePage.equals("Cp850")) {
            return 2;
        }
        if (CodePage.equals("Cp1252")) {
            return 3;
        }
        if (CodePage.equals("MacSymbol")) {
            return 4;
        }
        if (CodePage.equals("Cp852")) {
            return 100;
        }
        if (CodePage.equals("Cp865")) {
            return 101;
        }
        if (CodePage.equals("Cp866")) {
            return 102;
        }
        if (CodePage.equals("Cp861")) {
            return 103;
        }
        if (CodePage.equals("Cp895")) {
            return 104;
        }
        if (CodePage.equals("Cp620")) {
            return 105;
        }
        if (CodePage.equals("Cp737")) {
            return 106;
        }
        if (CodePage.equals("Cp857")) {
            return 107;
        }
        
        if(CodePage.equals("GBK")){
           return (short)122;
        }
        
        if (CodePage.equals("MacGreek")) {
            return 150;
        }
        if (CodePage.equals("MacCentralEurope")) {
            return 151;
        }
        if (CodePage.equals("MacGreek")) {
            return 152;
        }
        if (CodePage.equals("Cp1250")) {
            return 200;
        }
        if (CodePage.equals("Cp1251")) {
            return 201;
        }
        if (CodePage.equals("Cp1254")) {
            return 202;
        }
        if (CodePage.equals("Cp1253")) {
            return 203;
        }

        return 0;

    }

    /**
     * indexOfColumn gives -1 for an unknown name, and the array access then throws; that exception
     * is caught and turned into a null return, which setRowValues uses to try a table-qualified
     * name.
     */
    private DBFColumnInfo getColumnInfo(String columnName) throws SQLException{
        try {
            return columns[indexOfColumn(columnName)];
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return null;
    }

    /**
     * Converts a Java value to the bytes stored for a column of DBF type letter colType. A null
     * value gives zeroes for binary types, spaces for fixed text-like types and no buffer for
     * character and memo types; a byte[] value is used unchanged. colName may be a String or raw
     * name bytes and is decoded only for error messages.
     */
    protected static final byte[] encodeValue(Object value,Object colName,char colType,int colLen,int decCount,String codePage)throws SQLException{
        byte[] buffer = null;

        if (value == null) {
            switch (colType) {
                case 'B':
                case 'I':
                case 'T':
                case 'Y':
                    buffer = new byte[colLen];//All filled with zeroes automatically
                    break;

                // No buffer is built for a null value of these types; the result is null.
                case 'C':
                case 'M':
                case 'G':
                case 'P':
                    break;

                case 'D':
                case 'L':
                case 'F':
                case 'N':
                    buffer = new byte[colLen];

                    for (int j = 0; j < buffer.length; j++) {
                        buffer[j] = (byte) ' ';
                    }
                    break;

                default:
                    String colNameStr = (colName instanceof String)? (String)colName : com.valsalia.time.CharsetCodec.decode((byte[])colName,codePage);

                    throw new SQLException("Error: column " + colNameStr + " can't accept " + value +
                                          " as value because it has an unkown type '" + colType + "'.",
                                          "Data exception", 139264);
            }
        } else if (value instanceof byte[]) {
            buffer = (byte[]) value;
        } else {
            try {
                int j;

                switch (colType) {
                    case 'I':
                        buffer = com.valsalia.time.ByteCodec.intToBytesLE(((Number) value).intValue());
                        break;
                    case 'B':
                        // B columns store the IEEE 754 bit pattern of the double, little-endian.
                        buffer = com.valsalia.time.ByteCodec.longToBytesLE(
                                        Double.doubleToLongBits(((Number) value).doubleValue()));
                        break;
                    case 'T':
                        buffer = DateUtil.toPackedBytes((Date) value);
                        break;
                    case 'Y':
                        // A ScaledDecimal supplies its already scaled long, written little-endian.
                        if (value instanceof ScaledDecimal) {
                            buffer = com.valsalia.time.ByteCodec.longToBytesLE((
                                    (ScaledDecimal)value).getScaled());
                        } else {
                            buffer = com.valsalia.time.ByteCodec.longToBytesLE((long) ((Number) value).doubleValue() * 4L);
                        }

                        break;
                    case 'D':
                        buffer = DateUtil.toDigitBytes((Date) value);
                        break;
                    case 'C':
                    case 'M':
                        // Text for C and M columns is encoded in the table's code page; only
                        // String and char[] values are accepted.
                        if (value instanceof String) {
                            buffer = com.valsalia.time.CharsetCodec.encode((String) value,codePage);
                        } else if(value instanceof char[]){
                            buffer = com.valsalia.time.CharsetCodec.encode(new String((char[])value),codePage);
                        } else {
                            throw new SQLException("Types.CHAR and Types.VARCHAR can't accept " +
                                                  value.getClass().getName() + " as value.",
                                                  "Data exception", 139264);
                        }
                        break;
                    case 'G':
                    case 'P':
                        // For G and P columns a char[] is encoded as text, and any other
                        // Serializable value is written with Java object serialization;
                        // readColumnValue reverses that when reading the memo.
                        if(value instanceof char[]){
                            buffer = com.valsalia.time.CharsetCodec.encode(new String((char[])value),codePage);
                        } else if (value instanceof Serializable) {
                            try {
                                ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
                                ObjectOutputStream oos = new ObjectOutputStream(bout);
                                oos.writeObject(value);

                                buffer = bout.toByteArray();
                            } catch (Exception exp) {
                                throw new SQLException(exp.toString(), "Data exception",
                                                      139264);
                            }
                        } else {
                            throw new SQLException("Types.BLOB and Types.JAVA_OBJECT can't accept " +
                                                  value.getClass().getName() + " as value.",
                                                  "Data exception", 139264);
                        }

                        break;
                    // L columns take one byte, 'T' or 'F'; a non-Boolean value reaches the
                    // ClassCastException handler below.
                    case 'L':
                        buffer = new byte[1];

                        if (((Boolean) value).booleanValue()) {
                            buffer[0] = (byte) 'T';
                        } else {
                            buffer[0] = (byte) 'F';
                        }
                        break;
                    case 'N':
                    case 'F':
                        BigDecimal bdVal = null;

                        if (value instanceof BigDecimal) {
                            bdVal = (BigDecimal) value;
                        } else {
                            bdVal = new BigDecimal(((Number) value).doubleValue());
                        }
                        
                        // Rounded half-even to the column's decimal count; a BigDecimal 2.345 with
                        // decCount 2 becomes 2.34, and 2.355 becomes 2.36. Other Number types go
                        // through double first.
                        bdVal = bdVal.setScale(decCount, BigDecimal.ROUND_HALF_EVEN);

                        byte[] ba = com.valsalia.time.CharsetCodec.encode(bdVal.toString(), "ISO8859_1");

                        // A text of exactly the column width is used as is; a shorter one is
                        // right-aligned with leading spaces, so 12.50 in a width-8 column becomes
                        // three spaces followed by 12.50.
                        if(ba.length == colLen){
                            buffer = ba;
                        } else if(ba.length < colLen){
                            buffer = new byte[colLen];

                            int off = buffer.length - ba.length;

                            for (j = 0; j < off; j++) {
                                buffer[j] = (byte) ' ';
                            }

                            for (j = 0; j < ba.length; j++) {
                                buffer[off + j] = ba[j];
                            }
                        } else if(colLen > 2){
                            StringBuffer sbText = new StringBuffer(colLen);

                            boolean isNegative = (bdVal.signum() == -1);

                            if(isNegative){
                                bdVal = bdVal.negate();
                            }

                            // Keeps only ASCII digits, dropping the sign and the decimal point;
                            // the sign is put back after the point is inserted.
                            for (j = 0; j < ba.length; j++) {
                                if (ba[j] < 0x30 || ba[j] > 0x39) {
                                    continue;
                                }

                                sbText.append((char) ba[j]);
                            }

                            BigDecimal ten = new BigDecimal(10d);
                            int exp = 0;

                            // exp counts the divisions or multiplications by ten needed to bring
                            // the magnitude into the range 1 to 10, which is the exponent printed
                            // after E.
                            if (bdVal.doubleValue() >= 10d) { //大数字
                                do {
                                    exp++;
                                    bdVal = bdVal.divide(ten, 1);
                                } while (bdVal.doubleValue() >= 10d);
                            } else if (bdVal.doubleValue() < 1d) {
                                do {
                                    exp--;
                                    bdVal = bdVal.multiply(ten);
                                } while (bdVal.doubleValue() < 1d);
                            }

                            // The point goes after the first digit, as mantissa notation needs.
                            sbText.insert(1, '.');

                            if(isNegative){
                                sbText.insert(0, '-');
                            }

                            // Length of the exponent suffix: "E+5" and "E-3" both take three
                            // characters, and exponent 0 needs no suffix.
                            int matissaLen = 0;
                            
                            if(exp > 0){
                                matissaLen = ("E+"+exp).length();
                            } else if(exp <0 ){
                                matissaLen = ("E"+exp).length();
                            }
                            
                            // The mantissa must keep at least two characters; otherwise buffer
                            // stays null and the overflow error below is thrown. Trailing mantissa
                            // digits are dropped, not rounded, until the suffix fits.
                            if((colLen-matissaLen) > 1){
                                while((colLen - (sbText.length()) - matissaLen)<0){
                                    sbText.deleteCharAt(sbText.length() - 1);
                                }

                                if (exp > 0) {
                                    sbText.append("E+" + exp);
                                } else if (exp < 0) {
                                    sbText.append("E" + exp);
                                }

                                // Left-pads with spaces so the encoded text is exactly colLen
                                // characters.
                                for (int k = (colLen - sbText.length()); k > 0; k--) {
                                    sbText.insert(0, ' ');
                                }

                                buffer = com.valsalia.time.CharsetCodec.encode(sbText.toString(),"ISO8859_1");
                            }
                        }//End else if

                        // Reached with no buffer when the number didn't fit even in scientific
                        // notation, or when the column is two characters wide or less.
                        if(buffer==null){
                            String colNameStr = (colName instanceof String) ? (String) colName : com.valsalia.time.CharsetCodec.decode((byte[])colName,codePage);

                            throw new SQLException("Overflow Error: Can't set " + colNameStr +
                                                  " with " + value + "!", "Data exception",
                                                  139264);
                        }

                        break;
                    default:
                        String colNameStr = (colName instanceof String)? (String)colName : com.valsalia.time.CharsetCodec.decode((byte[])colName,codePage);

                        throw new SQLException("Error: column " + colNameStr + " can't accept " + value +
                                              " as value because it has an unkown type '" + colType +
                                              "'.", "Data exception", 139264);
                }//switch
                
            } catch (ClassCastException ex) {
                String colNameStr = (colName instanceof String)? (String)colName : com.valsalia.time.CharsetCodec.decode((byte[])colName,codePage);

                throw new SQLException("Error: column " + colNameStr + " can't accept " + value +
                                      " as value.", "Data exception", 139264);
            }
        }

        return buffer;
    }

    /**
     * Builds a DBFColumn for column colIndex from its stored name, ordinal, null bit, size,
     * position, precision, decimals and type letter, together with the given row object and code
     * page.
     */
    protected DBFColumn createColumn(int colIndex,String tableName,String colName,RowInterface row,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+this.tableName+" for it has been closed.","System errors", 393216);
        }

        return new DBFColumn(columns[colIndex].ordinal,tableName,colName,
                             row,columns[colIndex].name,columns[colIndex].nullable,
                             columns[colIndex].nullIndex,columns[colIndex].size,
                             columns[colIndex].position,columns[colIndex].precision,
                             columns[colIndex].decimals,columns[colIndex].type,codePage);
    }

    /**
     * Decodes one non-memo field at offset plus the column's position, choosing by its SQL type.
     * BIT gives null for a space, true for T, Y, t or y and false otherwise. CHAR gives
     * trailing-trimmed bytes, or the full width when colType is 602. VARCHAR is decoded in the
     * code page, or trimmed bytes when it is null. DATE parses eight ASCII characters; OTHER with
     * type 'Y' gives a ScaledDecimal. Any other case returns the string "Unknow".
     */
    private static final Object decodeValue(byte[] buffer,int offset,DBFColumn column,String codePage,int colType) {
        int pos = offset + column.getPosition();
        int len = column.getSize();

        switch (column.getType()) {
            case Types.BIT :
                {
                    return buffer[pos] == (byte) 0x20 ? null : new Boolean((buffer[pos] == (byte) 'T') ||
                            (buffer[pos] == (byte) 'Y') || (buffer[pos] == (byte) 't') || (buffer[pos] == (byte) 'y'));
                }
            case Types.BINARY :
                {
                    return com.valsalia.time.ByteCodec.subBytes(buffer, pos, len);
                }
            case Types.CHAR :
                {
                    if(colType == 602){
                        return com.valsalia.time.ByteCodec.subBytes(buffer, pos, len);
                    }
                    return com.valsalia.time.ByteCodec.trimTrailing(buffer, pos, len);
                }
            case Types.NUMERIC :
            case Types.DECIMAL :
                {
                    return com.valsalia.time.DecimalParser.parse(com.valsalia.time.CharsetCodec.decode(buffer,
                            pos, len, "ISO8859_1"), column.getPrecision());
                }
            case Types.INTEGER :
                {
                    return new Integer(com.valsalia.time.ByteCodec.readIntLE(buffer, pos, len));
                }
            case Types.DOUBLE :
                {
                    return new Double(Double.longBitsToDouble(com.valsalia.time.ByteCodec.readLongLE(buffer, pos, len)));
                }
            case Types.VARCHAR :
                {
                    
                    if(codePage == null){//memo
                        return com.valsalia.time.ByteCodec.trimTrailing(buffer,pos,len);
                    }
                    
                    return com.valsalia.time.CharsetCodec.decode(buffer,pos,len,codePage);
                }
            case Types.DATE :
                {
                    return DateUtil.parseCompactDate(com.valsalia.time.CharsetCodec.decode(buffer, pos, 8, "ISO8859_1"));
                }
            case Types.TIMESTAMP :
                {
                    return DateUtil.bytesToTimestamp(buffer, pos);
                }
            case Types.OTHER :
                {
                    switch (column.getTypeKey()) {
                        case 'Y' :
                            return new ScaledDecimal(com.valsalia.time.ByteCodec.readLongLE(buffer, pos, len));
                        default:
                            break;
                    }//switch
                    break;
                }
            default:
                break;
        }

        return new String ("Unknow");
    }

    /**
     * Lookup is case-insensitive because loadHeader stores upper-cased names; an unknown name
     * gives -1 rather than an exception.
     */
    protected int indexOfColumn(String columnName) throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        Object key = columnIndex.get(columnName.toUpperCase());

        if(key == null){
            return -1;
        }

        return ((Integer)key).intValue();
    }

    protected File getFile() {
        return file;
    }
    
    /**
     * Reads a memo block number. Ten-byte fields hold it as right-aligned decimal text, so "
     * 123" gives 123 and all spaces give 0; other widths hold a little-endian binary int.
     */
    private int readNumber(byte[] buffer,int offset,DBFColumn column)throws SQLException{
        int len = column.getSize();
        int pos = offset + column.getPosition();
        
        switch (len) {
            case 10: {// block number stored as decimal text
                for(int k=0;k<len;k++){
                    if(buffer[pos + k] != 32){
                        return Integer.parseInt(new String(buffer,pos + k,len - k));
                    }
                }
                
                return 0;
            }
            default:// binary block number
                return com.valsalia.time.ByteCodec.readIntLE(buffer, pos, len);
        }
    }
    
    protected String getTableName(){
        return tableName;
    }

    /**
     * Unlike the other accessors, this also fails when the header hasn't been loaded or the files
     * were released, since dataFile is then null.
     */
    protected Storage getDataFile() throws SQLException {
        if(tableLock == null || dataFile == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }
        return dataFile;
    }

    /**
     * Returns the table already registered for the file's canonical path, or creates and registers
     * one when TablesMap.getTable returns null. Any other result makes it sleep and retry until
     * the timeout is used up. If the constructor fails, null is stored under the key before the
     * error is rethrown.
     */
    protected static final ShareTable open(File file,String tableName,int accessMode,long timeout)throws SQLException{
        String key = canonicalPath(file);
        int timeElapsed = 0;

        do{
            Object o = TablesMap.getTable(key,accessMode);

            if(o instanceof ShareTable){
                return (ShareTable)o;
            } else if(o == null){
                try{
                    ShareTable dbfFile = new ShareTable(file,tableName,accessMode,timeout);
                    TablesMap.put(key,dbfFile);
                    return dbfFile;
                }catch(SQLException ex){
                    TablesMap.put(key,null);
                    throw ex;
                }
            }

            try{
                Thread.sleep(5);//Wait 5 ms
                timeElapsed += 10;
            }catch(InterruptedException intEx) {}
        }while(timeElapsed < timeout);

        throw new SQLException("Timeout Interrupted Exception: beyond "+timeout+" msecs to open a table of "+tableName+".","Timeout expired",721152);
    }

    /**
     * refCount is computed once: the sizes of all slots are summed and, when more than one key is
     * found, recounted as distinct keys. The returned list is new and holds only the keys in the
     * extra function-reference slot; updateRecord then adds the keys of the columns it writes.
     */
    private ArrayList getRowRefs() {
        if (refCount < 0) {
            refCount = 0;

            if (columnRefs != null) {
                for (int i = 0; i < columnRefs.length; i++) {
                    if (columnRefs[i] != null) {
                        refCount += columnRefs[i].size();
                    }
                }
            }

            if (refCount > 1) {
                ArrayList distinct = new ArrayList(refCount);

                for (int i = 0; i < columnRefs.length; i++) {
                    if (columnRefs[i] != null) {
                        for (int j = 0; j < columnRefs[i].size(); j++) {
                            Object row = columnRefs[i].get(j);

                            if (!distinct.contains(row)) {
                                distinct.add(row);
                            }
                        }
                    }
                }

                refCount = distinct.size();
            }
        }

        ArrayList result = new ArrayList(refCount);

        if ((refCount > 0) && (columnRefs[getColumnCount()] != null)) {
            for (int i = 0; i < columnRefs[getColumnCount()].size(); i++) {
                result.add(columnRefs[getColumnCount()].get(i));
            }
        }
        
        return result;
    }

    /**
     * Cuts the text after the last dot; with no dot, or a dot only at position 0, the name comes
     * back unchanged, so /data/a.dbf gives /data/a.
     */
    protected static final String stripExtension(String absoFileName){
        int pos = absoFileName.lastIndexOf(".");

        if (pos > 0) {
            return absoFileName.substring(0, pos);
        } else {
            return absoFileName;
        }
    }

    /**
     * Joins three parts: the first two are optional and followed by the platform separator when
     * present, the third is always appended; {"d", null, "t.dbf"} gives d/t.dbf on Unix.
     */
    protected static final String joinPath(String[] pathFields){
        StringBuffer sb = new StringBuffer(pathFields[0] == null ? "" : (pathFields[0]+ File.separatorChar));
        sb.append(pathFields[1] == null ? "" : (pathFields[1]+File.separatorChar));
        sb.append(pathFields[2]);

        return sb.toString();
    }

    /**
     * Checks the null bitmap first. Memo columns are read by block number: CHAR and VARCHAR return
     * the raw bytes, other types are deserialized and fall back to the raw bytes when they aren't
     * a serialized object. Fixed fields go through decodeValue.
     */
    protected Object readColumnValue(byte[] recBuf,int offset,DBFColumn column,int colType,String codePage)throws SQLException{
        if (tableLock == null) {
            throw new SQLException("Failed to access table " + tableName + " for it has been closed.",
                                  "System errors", 393216);
        }

        if (isNullValue(recBuf, offset, column)) {
            return null;
        }

        if (column.isMemo()) {
            byte[] bytes = memo.readMemo(column, readNumber(recBuf, offset, column));

            switch (column.getType()) {
                case Types.CHAR:
                case Types.VARCHAR:
                    return bytes;
                default:
                    try {
                        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
                        ObjectInputStream ois = new ObjectInputStream(bin);

                        return ois.readObject();
                    } catch (Exception exp) {
                        return bytes;
                    }
            }
        }

        return decodeValue(recBuf, offset, column, codePage,colType);
    }

    /**
     * With a positive timeout it first waits in 5 ms steps while another locker holds recNo. It
     * then reads from the record's file offset into the buffer and returns how many whole records
     * arrived, so a larger buffer can receive several records at once.
     */
    protected int readRecord(long recNo,byte[] recordBuffer,long timeout)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.",
                                  "System errors",393216);
        }

        if(timeout > 0){//recNo base from 1
            Long key = new Long(recNo);

            while(lockedRecords.lockedKeys.contains(key)){
                if(timeout < 0){
                    throw new SQLException("Failed to read Record of "+recNo+" in "+getTableName()+" since it has been locked by another process","Access violation",270338);
                }

                timeout -= 5;
                try{
                    Thread.sleep(5);
                }catch(InterruptedException ex){}
            }
        }
        
        int numRead = 0;
        
        try{
            numRead = dataFile.read(headerSize + (recNo - 1)*recordSize,recordBuffer);

            int number = numRead/recordSize;
            
            // Nothing left to read: the record count is trimmed to recNo - 1, so this record
            // number marks the end of the table for later callers.
            if(number<1){
                recordCount = recNo - 1;
                return number;//No Data any more
            }

            return number;
        }catch(SQLException ex){
            releaseResources();
            throw wrapError(ex);
        }
    }

    /**
     * Parses the 32-byte header: byte 0 file type, bytes 1 to 3 update date, 4 to 7 record count,
     * 8 and 9 header size, 10 and 11 record size, 28 table flags and 29 code page, all
     * little-endian and unsigned. Then it reads one 32-byte descriptor per column starting at byte
     * 32.
     */
    private void loadHeader() throws SQLException {
        try {
            dataFile = Storage.open(file, accessMode);

            byte[] recordHeader = new byte[32];

            if (dataFile.read(0, recordHeader) < recordHeader.length) {
                throw new SQLException("An invalid DBF file header", "Invalid cursor state",
                                      147456);
            }

            fileType = com.valsalia.time.ByteCodec.toUnsigned(recordHeader[0]);

            updateYear = com.valsalia.time.ByteCodec.toUnsigned(recordHeader[1]);
            updateMonth = com.valsalia.time.ByteCodec.toUnsigned(recordHeader[2]);
            updateDay = com.valsalia.time.ByteCodec.toUnsigned(recordHeader[3]);

            recordCount = com.valsalia.time.ByteCodec.readLongLE(recordHeader, 4, 4);
            headerSize = com.valsalia.time.ByteCodec.readIntLE(recordHeader, 8, 2);

            // A zero header size would put records over the header and make the column count
            // negative, so loading stops here.
            if (headerSize == 0) {
                releaseResources();

                throw new SQLException("Unsupported header format:  the size of header is zero.",
                                      "System errors",
                                      393216);
            }

            recordSize = com.valsalia.time.ByteCodec.readIntLE(recordHeader, 10, 2);

            // Template for new records: byte 0 is the live flag and each field is blanked by
            // clearField in the descriptor loop, so insertRow only has to write the columns it is
            // given.
            blankRecord = new byte[recordSize];
            blankRecord[0] = (byte) ' ';

            flagged = ((recordHeader[28] & 0x01) != 0);

            int vfpMemo = 0;
            int memoType = 0;

            // For type 0x30 the header also reserves nine 32-byte blocks beyond the descriptors,
            // so headerSize 392 gives 12 - 9 = 3 columns; other types hold the 32-byte header, the
            // descriptors and one terminator byte, so headerSize 129 gives 3 columns.
            switch (fileType) {
                case (byte) 0x30: 	//Visual FoxPro->DBC
                    columnCount = (headerSize >>> 5) - 9;

                    // For type 0x30 a memo file exists when bit 0x02 of header byte 28 is set.
                    if ((recordHeader[28] & 0x02) != 0) {
                        vfpMemo = 1;
                        memoType = 1;
                    }
                    break;
                default:
                    // For other types the high bit of the type byte marks a memo file; type 0xF5
                    // uses memo kind 1 and forces the index flag, every other high-bit type uses
                    // memo kind 2.
                    if ((fileType & (1 << 7)) != 0) {
                        vfpMemo = 1;

                        if (fileType == 0xF5) {
                            memoType = 1;

                            flagged = true;
                        } else {
                            memoType = 2;
                        }
                    }

                    columnCount = (headerSize - 33) >>> 5;
                    break;
            }

            codePageId = com.valsalia.time.ByteCodec.toUnsigned(recordHeader[29]);
            codePage = codePageName(codePageId);

            byte[] fieldHeader = null;

            // With one column, or none, the 32-byte header array is reused to hold the single
            // descriptor.
            if (columnCount > 1) {
                fieldHeader = new byte[32 * columnCount];
            } else {
                fieldHeader = recordHeader; //recordHeader is just 32 bytes length now
            }

            if (dataFile.read(32, fieldHeader) < fieldHeader.length) {
                throw new SQLException("An invalid DBF file header", "Invalid cursor state",
                                      147456);
            }

            int columnSize = 0;
            int columnPos = 1;
            int bitIndex = 0;
            boolean hasNullFlags = false;

            int k = 0;
            byte flag;

            int pos = 0;

            columns = new DBFColumnInfo[columnCount];

            for (int i = 0; i < columnCount; i++) {
                columns[i] = new DBFColumnInfo();

                // Names take up to 11 bytes and end at the first zero byte; they stay raw bytes
                // until decoded with the code page.
                for (k = 0; k < 11; k++) {
                    if (fieldHeader[pos + k] == 0) {
                        break;
                    }
                }

                columns[i].name = com.valsalia.time.ByteCodec.subBytes(fieldHeader,pos, k);
                columns[i].type = (char) fieldHeader[pos + 11];

                columns[i].memo = DBFColumn.isMemoType(columns[i].type);

                // Type 0x30 stores each field's offset in descriptor bytes 12 to 15; other types
                // place fields one after another, starting at 1 after the flag byte, by adding the
                // previous field's size.
                switch (fileType) {
                    case (byte) 0x30: //Visual FoxPro->DBC
                        columnPos = com.valsalia.time.ByteCodec.readIntLE(fieldHeader, pos + 12, 4);

                        break;
                    default:
                        columnPos += columnSize;

                        break;
                }

                // C columns read a 16-bit length from bytes 16 and 17, so they can be wider than
                // 255, and have no decimals; other types read the width from byte 16 and decimals
                // from byte 17.
                if (columns[i].type != 'C') {
                    columnSize = com.valsalia.time.ByteCodec.toUnsigned(fieldHeader[pos + 16]);
                    columns[i].decimals = com.valsalia.time.ByteCodec.toUnsigned(fieldHeader[pos+17]);
                } else {
                    columnSize = com.valsalia.time.ByteCodec.readIntLE(fieldHeader, pos + 16, 2);
                    columns[i].decimals = 0;
                }

                // Precision excludes the point and decimals: a width-10 column with 2 decimals has
                // precision 7.
                if (columns[i].decimals == 0) {
                    columns[i].precision = columnSize;
                } else {
                    columns[i].precision = columnSize - columns[i].decimals - 1;
                }

                // For these file types descriptor byte 18 is read: bit 0x02 makes the column
                // nullable and bit 0x01 sets hasNullFlags, which reflects only the current column.
                switch (fileType) {
                    case 0x02: // FoxBASE
                    case 0x03: // FoxBASE+/dBASE III

                    case (byte) 0x30: //Visual FoxPro->DBC
                    case 0xF5: // FoxPro  with memo
                        flag = fieldHeader[pos + 18];
                        if ((flag & 0x02) == 0) {
                            columns[i].nullable = false;
                        } else {
                            columns[i].nullable = true;
                        }

                        if ((flag & 0x01) == 0) {
                            hasNullFlags = false;
                        } else {
                            hasNullFlags = true;
                        }
                        break;
                    default:
                        //Nothing to do for other versions
                        break;
                }

                boolean addField = true;
                byte[] _NullFlags = {
                    (byte)'_', (byte)'N', (byte)'u', (byte)'l', (byte)'l',
                    (byte)'F', (byte)'l', (byte)'a', (byte)'g', (byte)'s'};

                // A flagged last column named _NullFlags is hidden from the column list: the count
                // shrinks, its position becomes dataOffset for null tests, and the loop stops.
                if (hasNullFlags && (i == (columnCount - 1)) &&
                    (com.valsalia.time.ByteCodec.compare(columns[i].name, 0, _NullFlags) == 0)) {
                    //-- remove _NullFlags field from columns
                    addField = false;
                    columnCount--;

                    DBFColumnInfo[] finalColumns = new DBFColumnInfo[columnCount];
                    dataOffset = columnPos;

                    for (int j = 0; j < columnCount; j++) {
                        finalColumns[j] = columns[j];
                    }

                    columns = finalColumns;

                    break;
                }

                if (addField) { //-- 添加字段
                    columns[i].ordinal = i;
                    columns[i].size = columnSize;
                    columns[i].position = columnPos;

                    // Nullable columns get consecutive null bit numbers in column order, starting
                    // from 0.
                    if (columns[i].nullable) {
                        columns[i].nullIndex = bitIndex;
                        bitIndex++;
                    }

                    clearField(blankRecord, 0, columns[i]);
                }

                pos += 32; //Next field info block
            }//------------------------ end for (int i = 0; i < columnCount; i++) -----------

            // The memo file is opened from the table's directory under the table name, using the
            // memo kind chosen above.
            if (vfpMemo != 0) {
                memo = new DBFMemo(this, file.getParent(), getTableName(),
                                   accessMode,
                                   memoType, fileType);
            }

            row = new Row(this);
            // Maps each upper-cased decoded column name to its ordinal, which is what
            // indexOfColumn looks up.
            columnIndex = new HashMap(columns.length * 2, .75f);

            for (int i = 0; i < columns.length; i++) {
                columnIndex.put(com.valsalia.time.CharsetCodec.decode(columns[i].name, getCodePage()).toUpperCase(),new Integer(columns[i].ordinal));
            }//------------------- end for 
        }catch(SQLException ex){
            releaseResources();
            throw wrapError(ex);
        }
    }

    /**
     * With destin true, loads the header once: the caller that sees IDLE loads it, callers that
     * see OPENING sleep and retry until OPEN or the timeout, and callers that see OPEN return at
     * once. A failed load returns the state to IDLE. With destin false it only releases the files.
     */
    protected void initialize(int accessMode,boolean destin,long timeout)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors", 393216);
        } else if(destin){
            int timeElapsed = 0;
            
            while(true){
                if(state == STATE_OPEN){
                    return;//successfully
                } else if(state == STATE_IDLE){
                    state = STATE_OPENING;

                    this.accessMode = accessMode;

                    try{
                       loadHeader();
                       state = STATE_OPEN;
                       return;
                    }catch(SQLException ex){
                        state = STATE_IDLE;
                        releaseResources();
                        
                        throw ex;
                    }
                }

                try{
                    Thread.sleep(5);//Wait 5 ms
                    timeElapsed += 10;
                }catch(InterruptedException intEx){}

                if(timeElapsed>timeout){
                    throw new SQLException("Timeout Interrupted Exception: beyond "+timeout+" msecs to initialize a table of "+getTableName()+".","Timeout expired",721152);
                }
            }//End while
        }//End else

        releaseResources();
    }

    /**
     * Takes the next record number, adds every registered index key for it, then appends the
     * record followed by a 0x1A end-of-file byte and writes the new count into header bytes 4 to
     * 7. After five records, record 6 goes to headerSize + 5 * recordSize.
     */
    protected synchronized long insertRecord(byte[] buffer,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        try{
            row.setRecord(buffer,0);

            recordCount++;
            
            row.recordNo = recordCount;//Flag record offset

            int i = 0;
            
            try{
                for (i = 0; i < indexValues.size(); i++) {
                    index.insert(indexValues.get(i), recordCount,codePage);
                }
            }catch(SQLException ex1){
                SQLException err = ex1;
                SQLException chainErr = ex1;

                for (int j = 0; j < i; j++) {
                    try {
                        index.remove(indexValues.get(j), recordCount,codePage);
                    } catch (SQLException exp) {
                        chainErr.setNextException(exp);
                        chainErr = exp;
                    }
                }

                recordCount--;
                
                err = new SQLException("Failed to insert Record "+(recordCount+1)+" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",
                                      "Integrity constraint violation",143360);
                
                err.setNextException(ex1);
                
                releaseResources();
                throw err;
            }
            
            dataFile.writeWithByte(headerSize + (recordCount - 1)*recordSize,buffer, (byte) 0x1A);
            
            byte[] ok = com.valsalia.time.ByteCodec.intToBytesLE((int)recordCount);
            dataFile.write(4,ok);
            
            return recordCount;
        }catch(SQLException ex1){
            SQLException err = new SQLException("Failed to insert a new record! For more information, please use SQLException.getNextException().",
                                               "System errors",393216);
            err.setNextException(wrapError(ex1));

            releaseResources();
            throw err;
        }
    }

    /**
     * obj : int[] | Object[]
     * valueArray : Object[]
     */
    protected long insertRow(Object obj,Object[] valueArray,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        byte[] recordBuffer = new byte[recordSize];
        System.arraycopy(blankRecord,0,recordBuffer,0,recordBuffer.length);

        if (obj instanceof int[]) {
            int[] columnIndice = (int[])obj;

            for(int i=0;i<columnIndice.length;i++){
                writeField(columnIndice[i],valueArray[i],recordBuffer,0,codePage);
            }
        } else if(obj instanceof Object[]){//ColumnMetaData[]
            Object[] columns = (Object[])obj;

            for(int i=0;i<columns.length;i++){
                ColumnMetaData column = null;

                if(columns[i] instanceof ColumnMetaData){
                    column = (ColumnMetaData)columns[i];
                }else if(columns[i] instanceof CellValue){
                    CellValue source = (CellValue)columns[i];

                    if(source.getSource() instanceof ColumnMetaData){
                        column = (ColumnMetaData)source.getSource();
                    }
                }

                if(column != null){
                    writeField(column.getFieldNumber(),valueArray[i],recordBuffer,0,codePage);
                }
            }
        } else {
            throw new SQLException("Set an invalid paramater type for obj in Table.insertRow(Object obj, Object[] valueArray)","Invalid parameter value",139299);
        }

        return insertRecord(recordBuffer,codePage);
    }

    /**
     * Returns false when no index is open rather than failing.
     */
    protected boolean hasIndex(String key)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        return (index==null)?false:index.contains(key);
    }

    /**
     * Tests bit ordinal % 8 of byte ordinal / 8; ordinal 10 reads byte 1 with mask 0x04.
     */
    private static final boolean isBitSet(byte[] recordBuffer, int offset, int ordinal) {
        return (recordBuffer[offset + (ordinal / 8)] & (1 << (ordinal % 8))) != 0;
    }

    /**
     * Reads the null bit numbered by the column's getFieldLength() in the _NullFlags field; only
     * nullable columns in tables that have that field can be null.
     */
    private boolean isNullValue(byte[] recordBuffer, int offset, DBFColumn column) {
        return (column.isNullable() && (dataOffset > 0)) ? isBitSet(recordBuffer, offset + dataOffset, column.getFieldLength()) : false;
    }

    /**
     * Binary types count as blank when every byte is zero and C, L, N, F and D when every byte is
     * a space; M, G and any other type give false.
     */
    private static final boolean isBlankValue(byte[] recordBuffer,DBFColumn column){
        int offset = column.getPosition();
        int sizeLen = column.getSize();

        switch(column.getTypeKey()){
            case 'I':
            case 'Y':
            case 'T':
            case 'B':{
                for(int i = offset;i<(offset + sizeLen);i++){
                    if(recordBuffer[i] != 0){
                        return false;
                    }
                }

                return true;
            }
            case 'M':
            case 'G':{
                if(sizeLen == 1){
                    for(int i = offset;i<(offset+sizeLen);i++){
                        if(recordBuffer[i] != (byte)' '){
                            return false;
                        }
                    }
                }
                break;
            }
            case 'L':
            case 'N':
            case 'F':
            case 'D':
            case 'C':{
                for(int i = offset;i<(offset+sizeLen);i++){
                    if(recordBuffer[i] != (byte)' '){
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    protected boolean isRecordUnlocked(long recNo)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        // A record is reported unlocked when no locker holds its number.
        return !lockedRecords.lockedKeys.contains(new Long(recNo));
    }

    protected void openIndex(boolean indexFlag)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        // Opens the index only once and only when asked for; the index files are found next to the
        // table by its name.
        if(indexFlag && (index == null)){
            index = DBFIndex.open(this,file.getParent(),getTableName(),accessMode,flagged,getCodePage());//path is recognized according to table name
        }
    }

    /**
     * tryLock waits up to timeout for the record; when it still fails, the record belongs to
     * another locker and an access violation is raised.
     */
    protected void lockRecord(long recNo,Object locker,long timeout)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        if(!lockedRecords.tryLock(new Long(recNo),locker,timeout)){
            throw new SQLException("Record of "+recNo+" in "+getTableName()+" has been locked by another process","Access violation",270338);
        }
    }

    /**
     * Closes the current index and builds a new DBFIndex over the given files, then scans every
     * record from the header onwards and inserts all key nodes for each record not marked deleted.
     * Row is pointed at the scan buffer once, so each read refreshes the values the keys see.
     */
    protected void reindex(File[] oldIndexFiles,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        try{
            if (index != null) {
                index.close();
            }

            index = null;

            byte[] recordBuffer = new byte[recordSize];
            row.setRecord(recordBuffer,0);

            DBFIndex dbfIndex = new DBFIndex(this,oldIndexFiles,3,codePage);//reindex
            Object[] indeces = dbfIndex.getNodes();

            long pos = headerSize;
            row.recordNo = 1;

            while (row.recordNo <= recordCount) {
                // A short read ends the scan early and lowers recordCount to the records actually
                // present.
                if (dataFile.read(pos, recordBuffer) < recordBuffer.length) {
                    if (recordCount > row.recordNo) {
                        recordCount = row.recordNo - 1;
                    }
                    return;
                }

                if (!isDeleted(recordBuffer, 0)) {
                    for (int i = 0; i < indeces.length; i++) {
                        dbfIndex.insert(indeces[i], row.recordNo, codePage);
                    }
                }
                
                pos += recordBuffer.length;
                row.recordNo++;
            }
        }catch(SQLException ex){
            releaseResources();
            throw wrapError(ex);
        }
    }
    
    /**
     * Releases this caller's share of the table lock; when TablesMap.removeIfClosed reports that
     * the entry was removed, the files are closed as well.
     */
    protected void releaseTable(int accessMode)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        tableLock.unlock(accessMode);

        if(TablesMap.removeIfClosed(tableLock,canonicalPath(file))){
            releaseResources();
        }
    }

    /**
     * Copies the message into a new SQLException. The first call on an open table also removes it
     * from TablesMap, marks it closed and releases its files; tableLock is cleared before
     * releaseResources, so a nested wrapError from there only wraps. Release errors are chained to
     * the result.
     */
    private SQLException wrapError(SQLException ex){
        SQLException err = new SQLException(ex.toString(),"System errors",393216);

        if(tableLock != null){
            TablesMap.remove(canonicalPath(file));

            tableLock = null;
            file = null;
            columnIndex = null;

            try{
                releaseResources();
            }catch(SQLException exp){
                err.setNextException(exp);
            }
        }

        return err;
    }

    /**
     * Collects matching index nodes into result; openIndex must have opened the index first.
     */
    protected void queryIndex(ArrayList result,CloneableValue condition,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        index.collectNodes(result,condition,codePage);
    }

    /**
     * A null value blanks the field. A shorter encoding is left-aligned and padded with spaces, so
     * "ab" in a width-5 C column becomes "ab" and three spaces; a longer one is cut to the column
     * width.
     */
    private static final boolean writeValue(Object valueObj,byte[] recordBuffer,int offset,DBFColumnInfo tableColumn,String codePage)throws SQLException{
        if (valueObj == null) {
            return clearField(recordBuffer, offset, tableColumn);
        }

        int pos = offset + tableColumn.position;
        int len = tableColumn.size;

        byte[] dbfValue = encodeValue(valueObj, tableColumn.name,
                                      tableColumn.type,
                                      tableColumn.size,
                                      tableColumn.decimals,codePage);

        if (dbfValue.length < len) {
            System.arraycopy(dbfValue, 0, recordBuffer, pos, dbfValue.length);
            
            int off = dbfValue.length;

            for (int j = pos + off; j < (pos+len); j++) {
                recordBuffer[j] = (byte) ' ';
            }

            return true;
        }
        
        System.arraycopy(dbfValue, 0, recordBuffer, pos, len);

        return true;
    }

    /**
     * Memo, general and picture fields of width 10 hold their block number as text and are blanked
     * with spaces; other widths fall through to the zero fill used for binary types. Returns false
     * for a type letter it doesn't know.
     */
    private static final boolean fillBlank(byte[] recordBuffer,int offset,int size,char type){
        switch(type){
            case 'M':
            case 'G':
            case 'P':{
                if(size == 10){
                    int end = offset + size;
                    
                    for(int i = offset;i<end;i++){
                        recordBuffer[i] = (byte)0x20;
                    }

                    break;
                }
            }
            case 'B':
            case 'I':
            case 'T':
            case 'Y':{
                int end = offset + size;

                for(int i=offset;i<end;i++){
                    recordBuffer[i] = 0;
                }

                break;
            }
            case 'C':
            case 'L':
            case 'D':
            case 'N':
            case 'F': {
                int end = offset + size;

                for(int i=offset;i<end;i++){
                    recordBuffer[i] = (byte)0x20;
                }

                break;
            }
            default:
                return false;
        }

        return true;
    }

    /**
     * Blanks one field of the record at offset using the column's position, width and type letter.
     */
    private static final boolean clearField(byte[] recordBuffer,int offset,DBFColumnInfo tableColumn){
        return fillBlank(recordBuffer,offset + tableColumn.position,tableColumn.size,tableColumn.type);
    }

    /**
     * 设置行字段值。
     * <pre>
     * Refs: collection of FunctionCall
     * Columns: collection of CellValue(column)
     * </pre>
     * @throws SQLException
     */
    protected void setRowValues(Object expr,Object anotherExpr,Object rowKey,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        // Registers rowKey as an index key, binds its expressions to this table and records which
        // columns they read, so insert, delete and update can maintain that key. Keys whose
        // expressions hold function calls also go into the extra slot, which getRowRefs always
        // returns.
        indexValues.add(rowKey);
        ArrayList columns;

        {
            // pair[0] holds the CellValue column references and pair[1] the FunctionCall objects
            // found in the expression.
            ArrayList[] pair = CloneableValue.collectReferences(expr);
            refreshRefs(pair[1]);

            if (pair[1].size() > 0) {
                addColumnRef(getColumnCount(), rowKey);
            }

            columns = pair[0];

            if (anotherExpr != null) {
                pair = CloneableValue.collectReferences(anotherExpr);
                refreshRefs(pair[1]);

                if (pair[1].size() > 0) {
                    addColumnRef(getColumnCount(), rowKey);
                }

                for (int i = 0; i < pair[0].size(); i++) { //Add
                    columns.add(pair[0].get(i));
                }
            }
        }

        for (int i = 0; i < columns.size(); i++) {
            CellValue value = (CellValue) columns.get(i);
            String columnName = value.getValueString();
            DBFColumnInfo tableColumn = getColumnInfo(columnName);

            // A name such as orders.qty on table orders is rewritten to qty and looked up again;
            // an unknown name still fails.
            if (tableColumn == null) { //To support t.column1
                if (columnName.startsWith(getTableName() + ".")) {
                    value.setValue(columnName.substring(getTableName().length() + 1));
                    tableColumn = getColumnInfo(value.getValueString());
                }

                if (tableColumn == null) {
                    throw new SQLException("Table " + getTableName() +
                                          " has an invalid column: " + columnName,
                                          "Invalid column name",
                                          213249);
                }
            }

            // The column reference now reads its value through a DBFColumn over row, so it follows
            // whichever record row points at.
            DBFColumn column = createColumn(tableColumn.ordinal,null,null,row, codePage);

            value.setSource(column);
            addColumnRef(tableColumn.ordinal, rowKey);
        }
    }

    /**
     * Function calls of kind G or P get row bound as their first argument; all other kinds are
     * left as they are.
     */
    private void refreshRefs(ArrayList aggregates)throws SQLException{
        int size = aggregates.size();

        for(int i=0;i<size;i++){
            FunctionCall fn = (FunctionCall)aggregates.get(i);

            switch (fn.getKind()) {
                case 'G':
                case 'P': {
                    fn.bind(0, row);
                }
                default: {
                }
            }//------------- end switch (fn.getKind())
        }//--------------- end for
    }

    /**
     * Gives up the lock on recNo held by oldOwner and returns the count that LockedRecords.unlock
     * reports.
     */
    protected int tryLockRecord(long recNo,Object oldOwner)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        return lockedRecords.unlock(new Long(recNo),oldOwner);
    }

    /**
     * Gives up every record lock held by lockerKey and returns the count that
     * LockedRecords.unlockAll reports.
     */
    protected int tryLockKey(Object lockerKey)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        return lockedRecords.unlockAll(lockerKey);
    }

    /**
     * Memo columns store a pointer: null clears it, with spaces for 10-byte fields and zeroes
     * otherwise; any other value is encoded, written to the memo file, and its block number
     * stored. Block 42 in a 10-byte field becomes eight spaces then "42"; other widths get a
     * little-endian int. Other columns go through writeValue.
     */
    private void writeField(int colIndex,Object value,byte[] recordBuffer,int offset,String codePage)throws SQLException{
        if(columns[colIndex].memo){
            if (value == null) {
                int pos = offset + columns[colIndex].position;

                switch (columns[colIndex].size) {
                    case 10:
                        for (int k = 0; k < 10; k++) {
                            recordBuffer[pos + k] = (byte) 0x20;
                        }
                        break;
                    default:

                        for (int k = 0; k < columns[colIndex].size; k++) {
                            recordBuffer[pos + k] = 0;
                        }
                        break;
                }
            } else {
                int blockNo = memo.writeMemo(colIndex, columns[colIndex].type,
                                              encodeValue(value, columns[colIndex].name,
                                              columns[colIndex].type, columns[colIndex].size,
                                              columns[colIndex].decimals,codePage));

                int pos = offset + columns[colIndex].position;//blockNo returned

                switch (columns[colIndex].size) {
                    case 10:
                        byte[] tmpBuffer = com.valsalia.time.CharsetCodec.encode(String.valueOf(blockNo),codePage);
                        int k = 0;

                        for (k = 0; k < (10 - tmpBuffer.length); k++) {
                            recordBuffer[(pos + k)] = (byte) 0x20;
                        }

                        pos += k;//digits follow the padding

                        for (k = 0; k < tmpBuffer.length; k++) {
                            recordBuffer[(pos + k)] = tmpBuffer[k];
                        }
                        break;
                    default: 
                            
                        System.arraycopy(com.valsalia.time.ByteCodec.intToBytesLE(blockNo),0,recordBuffer,pos,columns[colIndex].size);
                        break;
                }
            }
        } else if (!writeValue(value, recordBuffer, offset, columns[colIndex],codePage)) {
            throw new SQLException("You can't use " + (value == null ? "null" : value.getClass().getName()) +
                                  " for " + com.valsalia.time.CharsetCodec.decode(columns[colIndex].name,codePage) + ".",
                                  "Data exception",
                                  139264);
        }
    }

    /**
     * Runs in five steps: collect the affected keys, remove them from the index while the buffer
     * still holds the old values, write the new fields, store the record, then insert the keys
     * again under the new values. On failure it restores the old bytes on disk and puts the keys
     * back.
     */
    protected synchronized boolean updateRecord(Object obj,Object[] valueArray,long recNo,byte[] recordBuffer,int offset,int length,String codePage)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        row.setRecord(recordBuffer,offset);
        row.recordNo = recNo;
        
        // Keys with function references are always included, then those of each column being
        // written, so keys that read none of the changed columns stay in the index untouched.
        ArrayList rowRefs = getRowRefs();

        if (obj instanceof int[]) {
            int[] columnIndice = (int[]) obj;

            for (int i = 0; i < columnIndice.length; i++) {
                collectColumnRefs(columnIndice[i], rowRefs);
            }
        } else if (obj instanceof Object[]) {
            Object[] columns = (Object[]) obj;

            for (int i = 0; i < columns.length; i++) {
                ColumnMetaData column = null;

                if (columns[i] instanceof ColumnMetaData) {
                    column = (ColumnMetaData) columns[i];
                } else if (columns[i] instanceof CellValue) {
                    CellValue source = (CellValue) columns[i];

                    if (source.getSource() instanceof ColumnMetaData) {
                        column = (ColumnMetaData) source.getSource();
                    }
                }

                if (column != null) {
                    collectColumnRefs(column.getFieldNumber(), rowRefs);
                }
            }
        } else {
            throw new SQLException("Set an invalid paramater type for obj in Table.updateRow(Object obj, Object[] valueArray,long recno)",
                                  "Invalid parameter value",
                                  139299);

        }

        int i = 0;

        try{
            for (i = 0; i < rowRefs.size(); i++) {//update all refs rows
                index.remove(rowRefs.get(i),recNo,codePage);
            }
        }catch(SQLException ex1){
            SQLException err = ex1;
            SQLException chainErr = ex1;

            for(int j=0;j<i;j++){
                try{
                    index.insert(rowRefs.get(j),recNo,codePage);
                }catch(SQLException exp){
                    chainErr.setNextException(exp);
                    chainErr = exp;
                }
            }//for j

            err = new SQLException("Failed to update Record "+recNo+" because of corrupted index file. For more information, please use SQLException.getNextException().",
                                      "Integrity constraint violation",143360);
            err.setNextException(ex1);

            throw err;
        }//try

        // Snapshot of the record before any field is written, used to restore both the buffer and
        // the file on failure.
        byte[] oldBuffer = new byte[blankRecord.length];
        System.arraycopy(recordBuffer,offset,oldBuffer,0,oldBuffer.length);

        SQLException err = null;
        SQLException chainErr = null;
        
        try {
            if (obj instanceof int[]) {
                int[] index = (int[]) obj;

                for (int j = 0; j < index.length; j++) {
                    // For column numbers each value is first passed through ValueUtils.fetchValue
                    // with the length argument; for column objects the values are written as
                    // given.
                    writeField(index[j],
                               ValueUtils.fetchValue(valueArray[j], length, codePage),
                               recordBuffer, offset,codePage);
                }
            } else if (obj instanceof Object[]) {
                Object[] columns = (Object[]) obj;

                for (int j = 0; j < columns.length; j++) {
                    ColumnMetaData column = null;

                    if (columns[j] instanceof ColumnMetaData) {
                        column = (ColumnMetaData) columns[j];
                    } else if (columns[j] instanceof CellValue) {
                        CellValue source = (CellValue) columns[j];

                        if (source.getSource() instanceof ColumnMetaData) {
                            column = (ColumnMetaData) source.getSource();
                        }
                    }

                    if (column != null) {
                        writeField(column.getFieldNumber(), valueArray[j], recordBuffer,offset,codePage);
                    }
                }//for j
            }//else if (obj instanceof Object[]) {
            
            dataFile.writeRange(headerSize + (recNo - 1)*recordSize,recordBuffer,offset,recordSize);
            
            int j = 0;

            try {
                for (; j < rowRefs.size(); j++) {//the column values have been updated
                    index.insert(rowRefs.get(j), recNo,codePage);
                }
            } catch (SQLException exp) {
                err = exp;
                chainErr = exp;

                for (int k = 0; k < j; k++) {
                    try {
                        index.remove(rowRefs.get(k), recNo,codePage);
                    } catch (SQLException exp1) {
                        chainErr.setNextException(exp1);
                        chainErr = exp1;
                    }
                }
            }
        } catch (SQLException ex) {
            err = ex;
            chainErr = err;
        }

        if(err == null){
            return true;
        }
        
        // Restores the old bytes in both buffer and file; i is reset so the loop below re-adds
        // every key under the old values.
        try{
            System.arraycopy(oldBuffer, 0, recordBuffer, offset, recordSize);
            dataFile.writeRange(headerSize + (recNo - 1) * recordSize, recordBuffer, offset,recordSize);
            i = 0;
        }catch (SQLException exp) {
            SQLException exp1 = new SQLException(
                    "Serious Error: Not only failed to update data, but aslo failed to roll back the primary data.  For more information, please use SQLException.getNextException().",
            "System errors", 393216);
            // The failure to restore is wrapped, which also invalidates the table, and both it and
            // the original error are appended to the chain.
            exp1.setNextException(wrapError(exp));
            exp1.setNextException(err);

            throw exp1;
        }
        
        for(;i<rowRefs.size();i++){
            try{
                index.insert(rowRefs.get(i),recNo,codePage);
            }catch(SQLException exp){
                chainErr.setNextException(exp);
                chainErr = exp;
            }
        }
        
        SQLException result;

        if(i >= rowRefs.size()){
            result = new SQLException("Failed to update Record "+recNo+", and rolled back the primary data. For more information, please use SQLException.getNextException().",
                                      "Integrity constraint violation",143360);
        }else{
            result = new SQLException("Failed to update Record "+recNo+", and rolled back the primary data, but its index files are maybe outdated or corrupted. For more information, please use SQLException.getNextException().",
                                      "Integrity constraint violation",143360);
        }
        
        result.setNextException(err);
        throw result;
    }

    /**
     * Asks the data file to change its lock; only when that succeeds are the new mode recorded and
     * the memo and index adjusted to it. A failure releases the files.
     */
    protected synchronized void upgradeAccessMode(int toMode)throws SQLException{
        if(tableLock == null){
            throw new SQLException("Failed to access table "+tableName+" for it has been closed.","System errors",393216);
        }

        try{
            //set mode to 'rw' from 'r'
            if(dataFile.changeLock(toMode)){//realize the locking if needed
                 accessMode = toMode;//reflag for releaseResources

                 if (memo != null) {
                     memo.resize(toMode);
                 }

                 if (index != null) {
                     index.setOrder(toMode);
                 }
            }
        }catch(SQLException ex){
            SQLException err = new SQLException("Failed to upgrade the access mode of "+getTableName()+" table from \"r\" to \"rw\"");
            err.setNextException(ex);

            releaseResources();
            throw err;
        }
    }

    /**
     * Empties the table: the count in header bytes 4 to 7 becomes 0, an end-of-file byte is
     * written where the first record would start, and the file is cut to headerSize + 1. The memo
     * is reset and index nodes flushed, and the previous record count is returned.
     */
    protected long zap()throws SQLException {
        if (tableLock == null) {
            throw new SQLException("Failed to access table " + tableName + " for it has been closed.",
                                  "System errors", 393216);
        }

        try {
            long recordCount = this.recordCount;
            this.recordCount = 0;
            dataFile.writeByte(headerSize,(byte)0x1A);
            
            byte[] ok = com.valsalia.time.ByteCodec.intToBytesLE((int) this.recordCount);
            dataFile.write(4,ok);
            
            dataFile.truncate(headerSize + 1);
            if (memo != null) {
                memo.reset();
            }

            if (index != null) {
                index.flushNodes();
            }
            return recordCount;
        }catch(SQLException ex){
            releaseResources();
            throw wrapError(ex);
        }
    }
}
