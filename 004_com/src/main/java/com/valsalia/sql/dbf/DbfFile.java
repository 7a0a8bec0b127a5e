package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.ObjectIntMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.FileEntry;
import com.valsalia.concurrent.LockToken;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnMeta;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.TableFile;
import com.valsalia.sql.common.TableInfo;
import com.valsalia.time.Dates;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A .dbf table file: its header (version, record count, header and record lengths, table flags,
 * code page), its field descriptors, its records, its memo file and the index files open with
 * it.
 */
final class DbfFile implements TableFile {
    private static final List<DbfFile> OPEN_TABLES = new ArrayList<DbfFile>();

    private final FileEntry file;
    private final ConnectionSpec spec;
    /** How the connection opens the table's index and memo files. */
    private final int driverCharacteristic;
    private ConcurrentFile raf;
    private byte version;
    private int recordCount;
    private int headerLength;
    private int recordLength;
    private byte tableFlags;
    /** The language driver (code page mark) of the header. */
    protected short codePage;
    /** Visual FoxPro's field types (I, B, T, Y, V, Q and the null flags) are in use. */
    protected boolean extendedTypes;
    /** Every field, the hidden null-flags field too. */
    private DbfField[] allFields;
    /** The fields a cursor shows. */
    private DbfField[] fields;
    private DbfField nullFlags;
    private int memoType;
    private DbfMemoFile memo;
    private DBFIndex index;
    private String[] indexExtensions;
    private short incrementalIndexType = 5;
    private LockToken exclusiveLock;
    /** The bit of each nullable field in the null-flags field. */
    private final java.util.Map<DbfField, Integer> nullBits = new java.util.IdentityHashMap<DbfField, Integer>();

    private DbfFile(VirtualFile file, int driverCharacteristic, ConnectionSpec spec) {
        this.file = new FileEntry(file.getFile());
        this.driverCharacteristic = driverCharacteristic;
        this.spec = spec;
    }

    /** The table file; throws when there is none. */
    static DbfFile openTable(int driverCharacteristic, VirtualFile f, int mode, ConnectionSpec spec) throws SQLException {
        if (!f.isFile()) {
            throw ExceptionFactory.create("Table " + f + " doesn't exist.", 212992);
        }
        return new DbfFile(f, driverCharacteristic, spec);
    }

    /** Opens the file: for writing in modes 1 and 3, for reading only in others or on a read-only connection. */
    void open(int mode, ConnectionSpec options) throws SQLException {
        if (raf == null) {
            boolean readOnly = !(mode == 1 || mode == 3) || spec != null && spec.accessMode == 1;
            raf = new ConcurrentFile(file, readOnly);
            synchronized (OPEN_TABLES) {
                OPEN_TABLES.add(this);
            }
        }
    }

    /** Reads the header and the field descriptors. */
    void readStructure(int mode) throws SQLException {
        byte[] head = new byte[32];
        if (raf.read(0, head) < 32) {
            throw ExceptionFactory.create(file + " isn't a DBF file: its header is cut short.", 139264);
        }
        version = head[0];
        recordCount = ByteCodec.readInt(head, 4, 4);
        headerLength = ByteCodec.readInt(head, 8, 2);
        recordLength = ByteCodec.readInt(head, 10, 2);
        tableFlags = head[28];
        codePage = (short) (head[29] & 0xFF);
        int v = version & 0xFF;
        extendedTypes = v == 0x30 || v == 0x31 || v == 0x32;
        boolean dBase = !(extendedTypes || v == 0xF5 || v == 0xFB);
        if (headerLength < 33 || recordLength < 1) {
            throw ExceptionFactory.create(file + " isn't a DBF file: header length " + headerLength + ", record length "
                    + recordLength + ".", 139264);
        }
        byte[] descriptors = new byte[headerLength - 32];
        raf.read(32, descriptors);
        List<DbfField> all = new ArrayList<DbfField>();
        List<DbfField> shown = new ArrayList<DbfField>();
        int offset = 1;
        int nullBit = 0;
        for (int p = 0; p + 32 <= descriptors.length && descriptors[p] != 0x0D; p += 32) {
            byte type = descriptors[p + 11];
            int length = descriptors[p + 16] & 0xFF;
            int decimals = descriptors[p + 17] & 0xFF;
            int flags = descriptors[p + 18] & 0xFF;
            if ((type == 'C' || type == 'c') && !extendedTypes && dBase && decimals > 0) {
                // Clipper keeps the high byte of a long character field's length in the decimals.
                length |= decimals << 8;
                decimals = 0;
            }
            DbfField field = new DbfField(offset, length);
            field.nameBytes = ArrayOps.copyUntil(descriptors, p, 11, (byte) 0);
            field.flags = type;
            field.fieldLength = length;
            field.decimalCount = decimals;
            field.columnIndex = (short) shown.size();
            field.autoIncrement2 = (flags & 0x0C) == 0x0C;
            field.setAutoIncrement(field.autoIncrement2 || type == '+');
            int sqlType = DbfColumnMeta.toSqlType(type, dBase, (short) v);
            field.setType(sqlType == -80298029 ? Types.OTHER : sqlType);
            field.setLength(length);
            if (sqlType == Types.NUMERIC) {
                field.setPrecision(decimals > 0 ? length - 1 : length);
                field.setScale(decimals);
            } else {
                field.setScale(type == 'Y' ? 4 : 0);
            }
            field.nullable2 = extendedTypes && (flags & 0x02) != 0;
            field.primaryKey = (flags & 0x04) != 0;
            if (field.nullable2) {
                field.setNullable(java.sql.DatabaseMetaData.columnNullable);
                nullBits.put(field, Integer.valueOf(nullBit++));
            } else {
                field.setNullable(java.sql.DatabaseMetaData.columnNoNulls);
            }
            all.add(field);
            if (extendedTypes && (flags & 0x01) != 0 && type == '0') {
                nullFlags = field;
            } else {
                shown.add(field);
            }
            offset += length;
        }
        allFields = all.toArray(new DbfField[all.size()]);
        fields = shown.toArray(new DbfField[shown.size()]);
        memoType = memoTypeOf(v);
    }

    /** The memo kind a table version uses: 1 .fpt for FoxPro, 2 .dbt for dBase, 4 .smt, 0 none. */
    private int memoTypeOf(int v) {
        if (!hasMemoFields()) {
            return 0;
        }
        switch (v) {
            case 0x30:
            case 0x31:
            case 0x32:
            case 0xF5:
            case 0xFB:
                return 1;
            case 0xE5:
                return 4;
            default:
                return 2;
        }
    }

    private boolean hasMemoFields() {
        for (int i = 0; i < allFields.length; i++) {
            switch (allFields[i].flags) {
                case 'M':
                case 'G':
                case 'P':
                case 'W':
                    return true;
                case 'B':
                    if (!extendedTypes) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Opens the table's index files (those the list and the production index name) when load is
     * set; extensions name the files of each index type.
     */
    void initIndexes(String[] extensions, short incrementalType, boolean load, int mode, ConnectionSpec options)
            throws SQLException {
        indexExtensions = extensions;
        incrementalIndexType = incrementalType;
        if (load) {
            index = openIndex(extensions, incrementalType, options);
        }
    }

    DBFIndex openIndex(String[] extensions, short incrementalType, ConnectionSpec options) throws SQLException {
        return DBFIndex.open(this, new ObjectList(), new ObjectIntMap(16, true), false, extensions, incrementalType,
                driverCharacteristic, 4096, options);
    }

    /** Opens the index again, now with the given files among the table's. */
    void attachIndexFiles(VirtualFile[] files, String[] extensions, short incrementalType, int bufferSize,
            ConnectionSpec options) throws SQLException {
        if (index != null) {
            index.releaseResources();
        }
        index = openIndex(extensions, incrementalType, options);
    }

    /** Drops the pages the open index holds in memory. */
    void resetIndexState(int mode) {
        if (index != null && index.indexEntries != null) {
            for (int i = 0; i < index.indexEntries.length; i++) {
                for (int j = 0; j < index.indexEntries[i].length; j++) {
                    index.indexEntries[i][j].clearCache();
                }
            }
        }
    }

    /** Lock mode 1 holds the table file for this connection alone; any other shares it. */
    void switchLockMode(int from, int to) throws SQLException {
        if (to == 1 && exclusiveLock == null) {
            exclusiveLock = raf.lock(this, 0, Integer.MAX_VALUE, false, spec == null ? 0 : 1000);
        } else if (to != 1 && exclusiveLock != null) {
            LockToken.release(exclusiveLock);
            exclusiveLock = null;
        }
    }

    String getEncoding() {
        if (spec != null && spec.charset != null) {
            return spec.charset;
        }
        return charsetOf(codePage);
    }

    String getCharset() {
        return getEncoding();
    }

    @Override
    public int getFieldCount() {
        return fields.length;
    }

    DbfField getField(int i) {
        return fields[i];
    }

    @Override
    public ColumnMeta createColumn(BaseConnection connection, int i) throws SQLException {
        return new DbfColumnMeta(connection, i, null, fields[i], getEncoding());
    }

    @Override
    public int getRecordCount() throws SQLException {
        byte[] count = new byte[4];
        raf.read(4, count);
        recordCount = ByteCodec.readInt(count, 0, 4);
        return recordCount;
    }

    @Override
    public boolean readRecord(int recno, RowBuffer buffer) throws SQLException {
        if (recno < 1 || recno > getRecordCount()) {
            return false;
        }
        raf.read(headerLength + (long) (recno - 1) * recordLength, buffer.data);
        buffer.position = recno;
        return true;
    }

    RowBuffer createRecordBuffer(TableInfo store, int lockMode) {
        return new RowBuffer(recordLength);
    }

    /** Whether the record is deleted and not to be shown: deleted records show when the connection asks. */
    boolean isAtEnd(RowBuffer buffer, byte[] data) {
        return data[0] == '*' && (spec == null || !spec.deletesVisible);
    }

    @Override
    public Object readColumn(ColumnMeta column, RowBuffer buffer, String charset) throws SQLException {
        DbfField field = ((DbfColumnMeta) column).fieldInfo;
        return decode(field, buffer.data, charset == null ? getEncoding() : charset);
    }

    private Object decode(DbfField field, byte[] record, String charset) throws SQLException {
        if (nullFlags != null && field.nullable2) {
            int bit = nullBits.get(field).intValue();
            int b = record[nullFlags.recordOffset + bit / 8];
            if ((b >> (bit % 8) & 1) != 0) {
                return null;
            }
        }
        int at = field.recordOffset;
        int length = field.recordLength;
        int flags = spec == null ? 0x60 : spec.flags;
        switch (field.flags) {
            case 'C':
            case 'c':
            case 'V': {
                int end = at + length;
                while (end > at && (record[end - 1] == ' ' || record[end - 1] == 0)) {
                    end--;
                }
                if (end == at && (flags & 0x20) != 0) {
                    return null;
                }
                return StringCodec.decode(record, at, end - at, charset);
            }
            case 'N':
            case 'F': {
                String text = new String(record, at, length, java.nio.charset.StandardCharsets.US_ASCII).trim();
                if (text.length() == 0 || text.charAt(0) == '*') {
                    return (flags & 0x10) != 0 ? BigDecimal.ZERO : null;
                }
                try {
                    return new BigDecimal(text).setScale(field.decimalCount, java.math.RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    throw ExceptionFactory.create("Invalid number '" + text + "' in field " + field.getTypeName() + " of "
                            + file, 139264);
                }
            }
            case 'D': {
                String text = new String(record, at, 8, java.nio.charset.StandardCharsets.US_ASCII).trim();
                if (text.length() < 8 || "00000000".equals(text)) {
                    return null;
                }
                try {
                    return java.sql.Date.valueOf(text.substring(0, 4) + '-' + text.substring(4, 6) + '-' + text.substring(6, 8));
                } catch (IllegalArgumentException e) {
                    return (flags & 0x40) != 0 ? null : text;
                }
            }
            case 'L':
                switch (record[at]) {
                    case 'T':
                    case 't':
                    case 'Y':
                    case 'y':
                        return Boolean.TRUE;
                    case 'F':
                    case 'f':
                    case 'N':
                    case 'n':
                        return Boolean.FALSE;
                    default:
                        return null;
                }
            case 'I':
            case '+':
                return Integer.valueOf(ByteCodec.readInt(record, at, 4));
            case 'O':
                return Double.valueOf(Double.longBitsToDouble(ByteCodec.readLongBE(record, at, 8) ^ orderBit(record[at])));
            case 'Y':
                return BigDecimal.valueOf(ByteCodec.readLong(record, at, 8), 4);
            case 'T':
            case '@': {
                int day = ByteCodec.readInt(record, at, 4);
                int millis = ByteCodec.readInt(record, at + 4, 4);
                if (day == 0 && millis == 0) {
                    return null;
                }
                java.util.Date date = Dates.fromLong(day);
                Calendar c = new GregorianCalendar();
                c.setTime(date);
                c.add(Calendar.MILLISECOND, millis);
                return new Timestamp(c.getTimeInMillis());
            }
            case 'B':
                if (extendedTypes) {
                    return Double.valueOf(Double.longBitsToDouble(ByteCodec.readLong(record, at, 8)));
                }
                return readMemo(field, record, at, length, charset);
            case 'M':
            case 'G':
            case 'P':
            case 'W': {
                Object value = readMemo(field, record, at, length, charset);
                if (field.flags == 'M' && value instanceof byte[]) {
                    return StringCodec.decode((byte[]) value, charset);
                }
                return value;
            }
            default:
                return ArrayOps.slice(record, at, length);
        }
    }

    /** dBase 7's doubles store the sign bit flipped, and every bit flipped for negatives. */
    private static long orderBit(byte first) {
        return (first & 0x80) != 0 ? 0x8000000000000000L : -1L;
    }

    private Object readMemo(DbfField field, byte[] record, int at, int length, String charset) throws SQLException {
        int block;
        if (length == 4) {
            block = ByteCodec.readInt(record, at, 4);
        } else {
            String text = new String(record, at, length, java.nio.charset.StandardCharsets.US_ASCII).trim();
            if (text.length() == 0) {
                return null;
            }
            try {
                block = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (block <= 0) {
            return null;
        }
        DbfMemoFile m = getMemo();
        return m == null ? null : m.readValue(field, block, length, charset);
    }

    private DbfMemoFile getMemo() throws SQLException {
        if (memo == null) {
            FileEntry memoFile = DbfMemoFile.openTable(this, memoType);
            if (!memoFile.exists()) {
                if (spec != null && spec.missingMemoMode == 1) {
                    return null;
                }
                throw ExceptionFactory.create("Memo file " + memoFile + " of " + file + " doesn't exist.", 212992);
            }
            memo = new DbfMemoFile(version & 0xFF, false, memoFile, 0, 64, spec);
        }
        return memo;
    }

    /** The index rows DatabaseMetaData reports (see DBFIndex.getIndexInfo); none without an open index. */
    ObjectList lookupRecords(int filter, boolean uniqueOnly) throws SQLException {
        return index == null ? new ObjectList() : index.getIndexInfo(filter, uniqueOnly);
    }

    /** The properties of the file: RecordCount, RecordLength, HeaderLength, Version, CodePage, LastUpdate. */
    Object getValue(String name) throws SQLException {
        if ("RecordCount".equalsIgnoreCase(name)) {
            return Integer.valueOf(getRecordCount());
        } else if ("RecordLength".equalsIgnoreCase(name)) {
            return Integer.valueOf(recordLength);
        } else if ("HeaderLength".equalsIgnoreCase(name)) {
            return Integer.valueOf(headerLength);
        } else if ("Version".equalsIgnoreCase(name)) {
            return Integer.valueOf(version & 0xFF);
        } else if ("CodePage".equalsIgnoreCase(name)) {
            return Integer.valueOf(codePage);
        } else if ("LastUpdate".equalsIgnoreCase(name)) {
            byte[] head = new byte[4];
            raf.read(0, head);
            return java.sql.Date.valueOf(String.format("%04d-%02d-%02d", Integer.valueOf(1900 + (head[1] & 0xFF)),
                    Integer.valueOf(head[2]), Integer.valueOf(head[3])));
        }
        return null;
    }

    boolean hasMemo() {
        return memoType != 0;
    }

    int getMemoType() {
        return memoType;
    }

    void setMemoType(int memoType) {
        this.memoType = memoType;
    }

    /** 2 for a database container (.dbc), whose memo is .dct and index .dcx. */
    int getMemoMode() {
        return (tableFlags & 0x04) != 0 ? 2 : 0;
    }

    int getTableType() {
        return getMemoMode();
    }

    /** Whether the header says the table has a production index (a .cdx or .mdx of its name). */
    boolean hasMdxFlag() {
        return (tableFlags & 0x01) != 0;
    }

    boolean hasProductionIndex() {
        return hasMdxFlag();
    }

    void setProductionIndex(boolean on) throws SQLException {
        tableFlags = (byte) (on ? tableFlags | 0x01 : tableFlags & ~0x01);
        raf.writeByte(28, tableFlags);
    }

    /** The .dbf file itself, beside which the table's memo and index files are. */
    FileEntry getFile() {
        return file;
    }

    FileEntry getFolder() {
        return file;
    }

    FileEntry getDirectory() {
        return file;
    }

    String getBaseName() {
        return file.getBaseName();
    }

    /**
     * Changes the columns as alterSpec says. Its keys are the engine's; the rename (key 11) is
     * done by the caller once the file is closed, and the index definitions (key 157) by a
     * CREATE INDEX the connection runs. Column changes come from the statement's parser, which
     * this release doesn't hold.
     */
    int alterTable(IntKeyMap alterSpec, short cursorType, boolean parentIsClone, int mode, int charset,
            ConnectionSpec options) throws SQLException {
        int[] keys = alterSpec.keys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 11 && keys[i] != 157) {
                throw ExceptionFactory.create("Failed to alter " + file + ": column changes (" + keys[i]
                        + ") come from the SQL parser, which this release doesn't hold.", 0x0A000);
            }
        }
        return 0;
    }

    @Override
    public void close(int mode, int lockMode) throws SQLException {
        try {
            if (index != null) {
                index.releaseResources();
                index = null;
            }
            if (memo != null) {
                memo.close();
                memo = null;
            }
            LockToken.release(exclusiveLock);
            exclusiveLock = null;
        } finally {
            if (raf != null) {
                raf.close();
                raf = null;
            }
            synchronized (OPEN_TABLES) {
                OPEN_TABLES.remove(this);
            }
        }
    }

    /** Closes every table file still open in this VM. */
    static void clearOpenTables() {
        DbfFile[] open;
        synchronized (OPEN_TABLES) {
            open = OPEN_TABLES.toArray(new DbfFile[OPEN_TABLES.size()]);
        }
        for (int i = 0; i < open.length; i++) {
            try {
                open[i].close(0, -1);
            } catch (SQLException e) {
                // the file is left to the collector
            }
        }
    }

    /**
     * The lock type a lockType property names: 0 for none or NOLOCK, 1 for VFP or FOXPRO (Visual
     * FoxPro's record locks), 2 for CLIPPER, 3 for DBASE or DB2K, 4 for any other name.
     */
    static int getTypeFlag(String lockType) {
        if (lockType == null || lockType.length() == 0 || lockType.equalsIgnoreCase("NOLOCK")) {
            return 0;
        } else if (lockType.equalsIgnoreCase("VFP") || lockType.equalsIgnoreCase("FOXPRO")) {
            return 1;
        } else if (lockType.equalsIgnoreCase("CLIPPER")) {
            return 2;
        } else if (lockType.equalsIgnoreCase("DBASE") || lockType.equalsIgnoreCase("DB2K")) {
            return 3;
        }
        return 4;
    }

    private static final String[][] CODE_PAGES = {
        {"1", "Cp437"}, {"2", "Cp850"}, {"3", "Cp1252"}, {"100", "Cp852"}, {"101", "Cp866"}, {"102", "Cp865"},
        {"103", "Cp861"}, {"120", "Big5"}, {"121", "MS949"}, {"122", "GBK"}, {"123", "Shift_JIS"},
        {"124", "MS874"}, {"125", "Cp1255"}, {"200", "Cp1250"}, {"201", "Cp1251"}, {"202", "Cp1254"},
        {"203", "Cp1253"}, {"0x7A", "GBK"}, {"0x78", "Big5"}, {"0x7B", "Shift_JIS"}, {"0x79", "MS949"}};

    /** The language driver byte of a charset; 0 when none is known for it. */
    static short codePageId(String charset) {
        if (charset == null) {
            return 0;
        }
        String c = java.nio.charset.Charset.isSupported(charset) ? java.nio.charset.Charset.forName(charset).name() : charset;
        for (int i = 0; i < CODE_PAGES.length; i++) {
            String name = java.nio.charset.Charset.isSupported(CODE_PAGES[i][1])
                    ? java.nio.charset.Charset.forName(CODE_PAGES[i][1]).name() : CODE_PAGES[i][1];
            if (name.equalsIgnoreCase(c)) {
                return Short.decode(CODE_PAGES[i][0]).shortValue();
            }
        }
        return 0;
    }

    /** The charset of a language driver byte, or null for one not known. */
    static String charsetOf(int codePage) {
        for (int i = 0; i < CODE_PAGES.length; i++) {
            if (Short.decode(CODE_PAGES[i][0]).shortValue() == codePage) {
                return CODE_PAGES[i][1];
            }
        }
        return null;
    }

    /** Writes the stream as the new table file; an existing file is an error when strict, else 0. */
    static int createTableFromStream(boolean strictCheck, VirtualFile f, InputStream in, int driverCharacteristic,
            ConnectionSpec spec) throws SQLException {
        if (f.exists()) {
            if (strictCheck) {
                throw ExceptionFactory.create("Failed to create table " + f + " because it exists.", 212992);
            }
            return 0;
        }
        try {
            java.nio.file.Files.copy(in, f.getFile().toPath());
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 0x8000);
        }
        return 1;
    }

    /**
     * Writes a new table file of the given version with the defined fields (and its empty memo
     * file when a field needs one); 0 when the table exists and strictCheck is off.
     */
    static int createTableWithColumns(boolean strictCheck, VirtualFile f, ObjectList definitions, short version,
            short blockSize, short codePageId, boolean db2kMode, boolean allowLowerCase, int driverCharacteristic,
            ConnectionSpec spec) throws SQLException {
        if (f.exists()) {
            if (strictCheck) {
                throw ExceptionFactory.create("Failed to create table " + f + " because it exists.", 212992);
            }
            return 0;
        }
        int v = version & 0xFF;
        boolean visualFoxPro = v == 0x30 || v == 0x31 || v == 0x32;
        String charset = spec == null ? null : spec.charset;
        DbfField[] defined = new DbfField[definitions.size()];
        int offset = 1;
        boolean memoFields = false;
        for (int i = 0; i < defined.length; i++) {
            defined[i] = new DbfField(offset, 0);
            DbfColumnMeta.defineColumn(defined[i], (ColumnDefinition) definitions.get(i), db2kMode, visualFoxPro, v == 3,
                    allowLowerCase, charset);
            defined[i].recordLength = defined[i].getLength();
            offset += defined[i].recordLength;
            memoFields |= "MGPB0W".indexOf(defined[i].flags) >= 0 && !(visualFoxPro && defined[i].flags == 'B');
        }
        int headerLength = 32 + 32 * defined.length + 1 + (visualFoxPro ? 263 : 0);
        byte[] header = new byte[headerLength + 1];
        int fileVersion = memoFields && !visualFoxPro && v == 3 ? 0x83 : v;
        header[0] = (byte) fileVersion;
        Calendar now = new GregorianCalendar();
        header[1] = (byte) (now.get(Calendar.YEAR) - 1900);
        header[2] = (byte) (now.get(Calendar.MONTH) + 1);
        header[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        ByteCodec.writeInt(headerLength, header, 8, 2);
        ByteCodec.writeInt(offset, header, 10, 2);
        header[28] = (byte) (visualFoxPro && memoFields ? 0x02 : 0);
        header[29] = (byte) codePageId;
        for (int i = 0; i < defined.length; i++) {
            int p = 32 + 32 * i;
            System.arraycopy(defined[i].nameBytes, 0, header, p, Math.min(10, defined[i].nameBytes.length));
            header[p + 11] = defined[i].flags;
            if (visualFoxPro) {
                ByteCodec.writeInt(defined[i].recordOffset, header, p + 12, 4);
            }
            header[p + 16] = (byte) defined[i].recordLength;
            header[p + 17] = (byte) Math.max(defined[i].getScale(), 0);
            if (visualFoxPro && defined[i].primaryKey) {
                header[p + 18] |= 0x04;
            }
        }
        header[32 + 32 * defined.length] = 0x0D;
        header[headerLength] = 0x1A;
        ConcurrentFile out = new ConcurrentFile(f, false);
        try {
            out.write(0, header);
        } finally {
            out.close();
        }
        if (memoFields) {
            FileEntry memoFile = new FileEntry(f.withExtension(visualFoxPro || v == 0xF5 ? "fpt" : "dbt").getFile());
            ConcurrentFile m = new ConcurrentFile(memoFile, false);
            try {
                m.write(0, DbfMemoFile.createBlock(null, f.getBaseName(), (short) fileVersion, blockSize, charset));
            } finally {
                m.close();
            }
        }
        return 1;
    }

    /** Empties the table: no records, and the memo file back to its header. */
    static int truncateTable(boolean strictCheck, VirtualFile f, String[] extensions, short incrementalType,
            int driverCharacteristic, ConnectionSpec spec) throws SQLException {
        if (!f.isFile()) {
            if (!strictCheck) {
                return 0;
            }
            throw ExceptionFactory.create("Failed to truncate table " + f + " because it doesn't exist.", 212992);
        }
        DbfFile t = openTable(driverCharacteristic, f, 1, spec);
        try {
            t.open(1, spec);
            t.readStructure(1);
            int removed = t.getRecordCount();
            byte[] zero = new byte[4];
            t.raf.write(4, zero);
            t.raf.setLength(t.headerLength + 1L);
            t.raf.writeByte(t.headerLength, 0x1A);
            if (t.hasMemo() && t.getMemo() != null) {
                t.getMemo().writeHeader();
            }
            return removed;
        } finally {
            t.close(1, -1);
        }
    }

    /** Removes the deleted records; returns how many were removed. */
    static int packTable(boolean strictCheck, VirtualFile f, String[] extensions, short incrementalType,
            int driverCharacteristic, ConnectionSpec spec) throws SQLException {
        if (!f.isFile()) {
            if (!strictCheck) {
                return 0;
            }
            throw ExceptionFactory.create("Failed to pack table " + f + " because it doesn't exist.", 212992);
        }
        DbfFile t = openTable(driverCharacteristic, f, 1, spec);
        try {
            t.open(1, spec);
            t.readStructure(1);
            int count = t.getRecordCount();
            byte[] record = new byte[t.recordLength];
            int kept = 0;
            for (int i = 0; i < count; i++) {
                t.raf.read(t.headerLength + (long) i * t.recordLength, record);
                if (record[0] != '*') {
                    if (kept != i) {
                        t.raf.write(t.headerLength + (long) kept * t.recordLength, record);
                    }
                    kept++;
                }
            }
            byte[] newCount = new byte[4];
            ByteCodec.writeInt(kept, newCount, 0, 4);
            t.raf.write(4, newCount);
            long end = t.headerLength + (long) kept * t.recordLength;
            t.raf.setLength(end + 1);
            t.raf.writeByte(end, 0x1A);
            return count - kept;
        } finally {
            t.close(1, -1);
        }
    }

    /** Drops an index file of the table (or all of them when no name is given). */
    static int dropIndexFile(VirtualFile f, boolean strictCheck, String indexName, ObjectList columnNames,
            String[] extensions, short incrementalType, int driverCharacteristic, ConnectionSpec spec)
            throws SQLException {
        DbfFile t = openTable(driverCharacteristic, f, 1, spec);
        try {
            t.open(1, spec);
            t.readStructure(1);
            return DBFIndex.dropIndex(!strictCheck, t, f.getBaseName(), indexName, columnNames, extensions,
                    incrementalType, 4096, spec);
        } finally {
            t.close(1, -1);
        }
    }

    @Override
    public String toString() {
        return file.toString();
    }

    /** The bytes a value takes in a field: text in the charset, bytes as they are. */
    static byte[] convertToBytes(DbfField field, Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return com.dorlafen.global.Coerce.toBytes(value, charset);
    }
}
