package com.valsalia.sql.dbf;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.AbstractTableQuery;
import com.valsalia.sql.ColumnDescriptor;
import com.valsalia.sql.ColumnWrapper;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.IndexKey;
import com.valsalia.sql.Range;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.ResultHolder;
import com.valsalia.sql.RowReader;
import com.valsalia.sql.AbstractIndexManager;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.ValueBytes;
import com.valsalia.sql.TableCursor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * The DBF table: a 32-byte header (version, record count, header and record lengths, table
 * flags, language driver), 32-byte field descriptors ended by 0x0D, then fixed-length records,
 * each led by its deletion flag ('*' deleted, ' ' live).
 */
public class DbfTable extends AbstractIndexManager {

    /** Open tables by full path, dropped by {@link #clearTableCache()}. */
    private static final Hashtable openTables = new Hashtable();

    /** Language driver ids of the DBF header and the charsets they stand for. */
    private static final Object[][] LANGUAGE_DRIVERS = {
            {0x01, "Cp437"}, {0x02, "Cp850"}, {0x03, "Cp1252"}, {0x64, "Cp852"}, {0x65, "Cp866"}, {0x66, "Cp865"},
            {0x67, "Cp861"}, {0x6A, "Cp737"}, {0x6B, "Cp857"}, {0x78, "Big5"}, {0x79, "MS949"}, {0x7A, "GBK"},
            {0x7B, "MS932"}, {0x7C, "MS874"}, {0xC8, "Cp1250"}, {0xC9, "Cp1251"}, {0xCA, "Cp1254"}, {0xCB, "Cp1253"},
            {0xCC, "Cp1257"}, {0x7D, "Cp1255"}, {0x7E, "Cp1256"}};

    private AbstractByteStore data;
    private int accessMode;

    short dbfVersion;
    short codePageId;
    boolean extendedHeader;
    private boolean mdx;
    private int headerLength;
    private int recordLength;
    private DbfColumn[] columns = new DbfColumn[0];

    protected DbfTable(ResourcePath file, int accessMode, StorageConfig config) throws SQLException {
        super(file.getFullPath(), file, accessMode, 3, config.lockTimeout, config.delayedCloseMillis);
        this.accessMode = accessMode;
    }

    /**
     * Opens (or reuses) the table of the file and reads its header.
     */
    protected static DbfTable openTable(int flags, ResourcePath file, int accessMode, StorageConfig config) throws SQLException {
        if (!file.isFileLike()) {
            throw SqlErrors.createSqlException(file + " doesn't exist or isn't a file.", 212992);
        }
        DbfTable table = new DbfTable(file, accessMode, config);
        table.initialize(accessMode, config);
        openTables.put(file.getFullPath(), table);
        return table;
    }

    /** Forgets the tables opened so far. */
    public static void clearTableCache() {
        openTables.clear();
    }

    /**
     * Flags of the lockType connection property; the default (no property) keeps the row cache
     * flag 0x1000 that StorageConfig.pageSize starts with.
     */
    protected static int versionFlags(String lockType) {
        return 0x1000;
    }

    /**
     * Name of the table recorded in a database container (.dbc, itself a DBF table): the
     * OBJECTNAME of the row whose OBJECTTYPE is "Table" and whose name matches, ignoring case.
     */
    protected static String getDbcTableName(ResourcePath container, String tableName, int flags, StorageConfig config) throws SQLException {
        if (container == null || !container.isFileLike()) {
            return null;
        }
        DbfTable dbc = openTable(flags, container, 6, config);
        try {
            DbfColumn type = dbc.columnNamed("OBJECTTYPE", config.charset);
            DbfColumn name = dbc.columnNamed("OBJECTNAME", config.charset);
            if (type == null || name == null) {
                return null;
            }
            long count = dbc.fetch(false, 0);
            for (long row = 1; row <= count; row++) {
                byte[] record = dbc.readRecord(row);
                if (record[0] == '*') {
                    continue;
                }
                Object t = dbc.decode(record, type, config.charset);
                Object n = dbc.decode(record, name, config.charset);
                if ("Table".equalsIgnoreCase(String.valueOf(t)) && n != null && String.valueOf(n).trim().equalsIgnoreCase(tableName)) {
                    return String.valueOf(n).trim();
                }
            }
            return null;
        } finally {
            dbc.close();
        }
    }

    private DbfColumn columnNamed(String name, String charset) {
        for (int i = 0; i < columns.length; i++) {
            if (name.equalsIgnoreCase(columns[i].asString(charset))) {
                return columns[i];
            }
        }
        return null;
    }

    /** Language driver id of a charset, 0 when the DBF header has none for it. */
    protected static short charsetToCodePage(String charset) {
        if (charset != null && java.nio.charset.Charset.isSupported(charset)) {
            java.nio.charset.Charset wanted = java.nio.charset.Charset.forName(charset);
            for (int i = 0; i < LANGUAGE_DRIVERS.length; i++) {
                String name = (String) LANGUAGE_DRIVERS[i][1];
                if (java.nio.charset.Charset.isSupported(name) && java.nio.charset.Charset.forName(name).equals(wanted)) {
                    return (short) ((Integer) LANGUAGE_DRIVERS[i][0]).intValue();
                }
            }
        }
        return 0;
    }

    /** Charset of a language driver id, null when unknown. */
    protected static String codePageToCharset(int languageDriver) {
        for (int i = 0; i < LANGUAGE_DRIVERS.length; i++) {
            if (((Integer) LANGUAGE_DRIVERS[i][0]).intValue() == languageDriver) {
                return (String) LANGUAGE_DRIVERS[i][1];
            }
        }
        return null;
    }

    /** A datetime as the DBF stores it: Julian day then milliseconds of the day, little-endian. */
    protected static byte[] encodeDate(Timestamp value) {
        byte[] bytes = new byte[8];
        if (value == null) {
            return bytes;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        long julian = com.valsalia.paradox.DateUtil.toJulianDay(value);
        long millis = ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND);
        putInt(bytes, 0, (int) julian);
        putInt(bytes, 4, (int) millis);
        return bytes;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static long getLong(byte[] b, int off) {
        return (getInt(b, off) & 0xffffffffL) | ((long) getInt(b, off + 4)) << 32;
    }

    /**
     * The field bytes of a value, fitted to the column's type and length.
     */
    protected static byte[] encodeFieldValue(DbfColumn column, Object value, String encoding) throws SQLException {
        int length = (int) column.fieldLength;
        byte[] out = new byte[length];
        java.util.Arrays.fill(out, (byte) ' ');
        if (value == null) {
            return out;
        }
        switch (column.typeCode) {
            case 'D': {
                byte[] d = com.valsalia.paradox.DateUtil.toEightByteDate(ValueConverter.toDateWithFallbacks(value, encoding, null));
                System.arraycopy(d, 0, out, 0, Math.min(d.length, length));
                return out;
            }
            case 'T':
            case '@':
                return encodeDate(ValueConverter.toTimestampWithFallbacks(value, encoding, null));
            case 'L':
                out[0] = (byte) (Boolean.TRUE.equals(value) || "T".equalsIgnoreCase(String.valueOf(value)) || "Y".equalsIgnoreCase(String.valueOf(value)) ? 'T' : 'F');
                return out;
            case 'I':
                putInt(out, 0, ((Number) value).intValue());
                return out;
            case 'N':
            case 'F': {
                BigDecimal d = new BigDecimal(String.valueOf(value)).setScale(column.decimalCount, BigDecimal.ROUND_HALF_UP);
                byte[] s = StringUtil.getBytes(d.toPlainString(), null);
                if (s.length > length) {
                    throw SqlErrors.createSqlException("Value " + value + " is too wide for " + column.asString(encoding), 139264);
                }
                System.arraycopy(s, 0, out, length - s.length, s.length);
                return out;
            }
            default: {
                byte[] s = value instanceof byte[] ? (byte[]) value : StringUtil.getBytes(String.valueOf(value), encoding);
                System.arraycopy(s, 0, out, 0, Math.min(s.length, length));
                return out;
            }
        }
    }

    /**
     * Reads the header and the field descriptors.
     */
    protected void doInitialize(int mode, StorageConfig config) throws SQLException {
        data = openDataFile();
        byte[] header = new byte[32];
        data.readFullyAt(0, header, 0, 32);
        dbfVersion = (short) (header[0] & 0xff);
        headerLength = (header[8] & 0xff) | (header[9] & 0xff) << 8;
        recordLength = (header[10] & 0xff) | (header[11] & 0xff) << 8;
        mdx = (header[28] & 0x01) != 0;
        codePageId = (short) (header[29] & 0xff);
        extendedHeader = dbfVersion == 0x30 || dbfVersion == 0x31 || dbfVersion == 0x32;
        String charset = codePageToCharset(codePageId);
        name2 = charset != null ? charset : config.charset;

        ObjectList fields = new ObjectList();
        int offset = 1;
        byte[] descriptor = new byte[32];
        for (long pos = 32; pos + 32 <= headerLength; pos += 32) {
            data.readFullyAt(pos, descriptor, 0, 32);
            if (descriptor[0] == 0x0D) {
                break;
            }
            int nameEnd = 0;
            while (nameEnd < 11 && descriptor[nameEnd] != 0) {
                nameEnd++;
            }
            DbfColumn column = new DbfColumn(fields.size(), fields.size());
            column.setValue(new String(descriptor, 0, nameEnd, java.nio.charset.StandardCharsets.ISO_8859_1).trim());
            column.typeCode = descriptor[11];
            column.fieldLength = descriptor[16] & 0xff;
            column.decimalCount = (short) (descriptor[17] & 0xff);
            if (column.typeCode == 'C' && !extendedHeader) {
                // Character fields longer than 255 keep the high byte in the decimal count.
                column.fieldLength += column.decimalCount << 8;
                column.decimalCount = 0;
            }
            column.nullable = (descriptor[18] & 0x02) != 0;
            column.fieldOffset = offset;
            offset += (int) column.fieldLength;
            column.setType(DbfColumn.mapDbfTypeToSql(column.typeCode, column.nullable, codePageId));
            column.setPrecision((int) column.fieldLength);
            column.setRadix(column.decimalCount);
            column.setNullability(column.nullable ? 1 : 0);
            fields.add(column);
        }
        columns = new DbfColumn[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = (DbfColumn) fields.get(i);
        }
        getSqlCacheLazy().initAndAdd(columns, name2);
    }

    public void setCapacity(int mode) throws SQLException {
        this.accessMode = mode;
    }

    /** Tables are kept in {@link #openTables}, not in an object cache. */
    protected com.valsalia.concurrent.ObjectCache getPool() {
        return null;
    }

    protected AbstractByteStore openDataFile() throws SQLException {
        return FileFactory.open(file, accessMode, 0x1000, new StorageConfig(0, null, null, null));
    }

    /** Charset of the index files of this table: the table's own. */
    protected String getIndexContext() {
        return name2;
    }

    protected boolean hasMdx() {
        return mdx;
    }

    protected void setHasMdx(boolean mdx) {
        this.mdx = mdx;
    }

    /** Memo flavour: 2 for FoxPro (.fpt), 1 for dBASE (.dbt), 0 without memo. */
    protected int getMemoFormat() {
        switch (dbfVersion) {
            case 0x30:
            case 0x31:
            case 0x32:
            case 0xF5:
                return 2;
            case 0x83:
            case 0x8B:
            case 0xCB:
                return 1;
            default:
                return 0;
        }
    }

    public int getFieldCount() {
        return columns.length;
    }

    protected int getKeyWidth() {
        return recordLength;
    }

    public long fetch(boolean refresh, int timeout) throws SQLException {
        checkNotClosed();
        return data.readIntAt(4) & 0xffffffffL;
    }

    /** True when the record number lies past the last record. */
    public boolean seek(long row, StorageConfig config) throws SQLException {
        return row > fetch(false, config.lockTimeout);
    }

    protected final long locateRow(long row) throws SQLException {
        return row;
    }

    protected final long seekRow(AbstractTableQuery tx, long row, long distance) throws SQLException {
        long next = row + distance;
        return next < 0 ? 0 : next;
    }

    protected LockHandle lockRowById(Object owner, long row, boolean shared, int timeout) throws SQLException {
        return new Range(owner, headerLength + (row - 1) * recordLength, recordLength, shared);
    }

    private byte[] readRecord(long row) throws SQLException {
        byte[] record = new byte[recordLength];
        data.readFullyAt(headerLength + (row - 1) * (long) recordLength, record, 0, recordLength);
        return record;
    }

    protected void scanRange(AbstractTableQuery tx, long row, ResultCursor vec, int range, StorageConfig config) throws SQLException {
        checkNotClosed();
        vec.setFlags(0);
        if (row <= 0) {
            return;
        }
        long count = fetch(false, 0);
        try {
            for (long r = row; range > 0 && r <= count; range--, r++) {
                vec.putObject(vec.getFlags(), readRecord(r));
                vec.setLong(vec.getFlags(), r);
                vec.resetCursor();
            }
        } catch (SQLException e) {
            throw SqlErrors.chainSqlException("Failed to go Rowid " + row + " of table " + getName() + ":" + e.getMessage(), e);
        }
    }

    protected Object readField(Object cell, DbValue f, int row, String charset) throws SQLException {
        if (cell == null) {
            return null;
        }
        DbValue c = f instanceof ColumnWrapper ? ((ColumnWrapper) f).unwrap() : f;
        return decode((byte[]) cell, (DbfColumn) c, charset != null ? charset : name2);
    }

    /** The value of one field of a record. */
    private Object decode(byte[] record, DbfColumn column, String charset) throws SQLException {
        int off = column.fieldOffset;
        int len = (int) column.fieldLength;
        switch (column.typeCode) {
            case 'I':
            case '+':
                return Integer.valueOf(getInt(record, off));
            case 'B':
                return Double.valueOf(Double.longBitsToDouble(getLong(record, off)));
            case 'Y':
                return BigDecimal.valueOf(getLong(record, off), 4);
            case 'T':
            case '@': {
                int day = getInt(record, off);
                if (day == 0) {
                    return null;
                }
                long millis = getInt(record, off + 4) & 0xffffffffL;
                // Julian day 2440588 is 1970-01-01.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(1970, 0, 1);
                cal.add(Calendar.DAY_OF_MONTH, day - 2440588);
                return new Timestamp(cal.getTimeInMillis() + millis);
            }
        }
        String text = new String(record, off, len, java.nio.charset.Charset.forName(charset == null ? "ISO-8859-1" : charset)).trim();
        switch (column.typeCode) {
            case 'C':
                return text;
            case 'L':
                if (text.length() == 0 || text.charAt(0) == '?') {
                    return null;
                }
                return Boolean.valueOf("TtYy".indexOf(text.charAt(0)) >= 0);
            case 'D':
                if (text.length() < 8) {
                    return null;
                }
                return java.sql.Date.valueOf(text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8));
            case 'N':
            case 'F':
                if (text.length() == 0) {
                    return null;
                }
                return new BigDecimal(text);
            default:
                return text.length() == 0 ? null : text;
        }
    }

    protected ColumnDescriptor createSelect(RowReader reader, QualifiedName column, int columnType, DbValue c, String charset, StorageConfig config) throws SQLException {
        checkNotClosed();
        return new DbfIndexCursor(reader, column, columnType, c, charset);
    }

    /** Record bytes for values given by column position. */
    private byte[] buildRecord(byte[] record, Object[] values, String charset) throws SQLException {
        if (record == null) {
            record = new byte[recordLength];
            java.util.Arrays.fill(record, (byte) ' ');
        }
        for (int i = 0; i < columns.length && i < values.length; i++) {
            if (values[i] == com.dorlafen.global.SqlTypes.SENTINEL) {
                continue;
            }
            byte[] b = encodeFieldValue(columns[i], values[i], charset);
            System.arraycopy(b, 0, record, columns[i].fieldOffset, b.length);
        }
        return record;
    }

    private long appendRecord(byte[] record) throws SQLException {
        long count = fetch(false, 0) + 1;
        data.writeFully(headerLength + (count - 1) * (long) recordLength, record);
        data.writeByteAt(headerLength + count * (long) recordLength, 0x1A);
        data.writeIntAt(4, (int) count);
        return count;
    }

    protected long writeRow(TableCursor cur, long row, Object record, Object[] values, Object[] index, int[] operations, boolean alterMode, StorageConfig config, String charset)
            throws SQLException {
        checkNotClosed();
        byte[] bytes = buildRecord(row > 0 ? readRecord(row) : null, values, charset != null ? charset : name2);
        if (row <= 0) {
            return appendRecord(bytes);
        }
        data.writeFully(headerLength + (row - 1) * (long) recordLength, bytes);
        return row;
    }

    protected long updateRow(TableCursor cur, long row, DbValue[] changes, Object[] values, ResultHolder holder, StorageConfig config, String charset) throws SQLException {
        checkNotClosed();
        byte[] record = readRecord(row);
        String cs = charset != null ? charset : name2;
        for (int i = 0; i < changes.length; i++) {
            DbValue c = changes[i] instanceof ColumnWrapper ? ((ColumnWrapper) changes[i]).unwrap() : changes[i];
            DbfColumn column = (DbfColumn) c;
            byte[] b = encodeFieldValue(column, values[i], cs);
            System.arraycopy(b, 0, record, column.fieldOffset, b.length);
        }
        data.writeFully(headerLength + (row - 1) * (long) recordLength, record);
        return row;
    }

    /** Marks the record deleted ('*'), or live again when remove is false. */
    protected boolean deleteRow(TableCursor cur, long row, boolean remove, StorageConfig config, String charset) throws SQLException {
        checkNotClosed();
        if (row <= 0 || row > fetch(false, 0)) {
            return false;
        }
        data.writeByteAt(headerLength + (row - 1) * (long) recordLength, remove ? '*' : ' ');
        return true;
    }

    /**
     * Applies a queued append (68), change (71) or delete (72).
     */
    public void executeBatch(IndexKey op) throws SQLException {
        checkNotClosed();
        invalidateCursors(op.owner);
        switch (op.kind) {
            case 68:
            case -72: {
                byte[] record = buildRecord(null, op.getUpperValues(), op.name);
                op.value = ValueConverter.newLong(appendRecord(record));
                break;
            }
            case 71: {
                long row = op.getLong();
                data.writeFully(headerLength + (row - 1) * (long) recordLength, buildRecord(readRecord(row), op.getUpperValues(), op.name));
                break;
            }
            case 72:
                deleteRow(null, op.getLong(), true, null, op.name);
                break;
        }
        markChanged(op.owner);
    }

    /** Rolls back a queued operation: an append is deleted, a delete undone. */
    public void executeQuery(IndexKey op, boolean remove) throws SQLException {
        checkNotClosed();
        invalidateCursors(op.owner);
        switch (op.kind) {
            case 68:
            case -72:
                deleteRow(null, op.getLong(), true, null, op.name);
                break;
            case 72:
                deleteRow(null, op.getLong(), false, null, op.name);
                break;
        }
    }

    protected int executeUpdate(int command, String name, Object[] params) throws SQLException {
        checkNotClosed();
        return 0;
    }

    protected void buildIndex(AbstractByteStore indexFile, ResourcePath path, IndexDefinition definition, int accessMode, StorageConfig config) throws SQLException {
        throw SqlErrors.createSqlException("Index " + path + " of " + getName() + " can't be built here", 139264);
    }

    /** Opens the table's index files when indices are loaded. */
    protected void loadIndexes(boolean reload, boolean force, int accessMode, StorageConfig config) throws SQLException {
        if (indexState == null || reload) {
            lookupIndexState(accessMode, config);
        }
    }

    protected IndexManager lookupIndexState(int accessMode, StorageConfig config) throws SQLException {
        if (indexState != null) {
            indexState.release();
        }
        indexState = DBFIndex.openIndexSet(this, getTail(), true, accessMode, 4096, config);
        return indexState;
    }

    protected void rebuildIndexes(ResourcePath[] indexFiles, StorageConfig config) throws SQLException {
        lookupIndexState(1, config);
    }

    protected void buildIndex(int type, String tableAlias, ResourcePath idxFile, AbstractByteStore opened, boolean hint,
            ColumnInfo[] columns, int precision, int fetchFlags, StorageConfig config) throws SQLException {
        throw SqlErrors.createSqlException("Index " + idxFile + " of type " + type + " can't be built for " + getName(), 139264);
    }

    /** Field bytes of a value placed in the record buffer at the column's offset. */
    protected void writeValue(ValueBytes record, DbValue column, Object value, String charset) throws SQLException {
        DbfColumn c = (DbfColumn) column;
        byte[] b = encodeFieldValue(c, value, charset != null ? charset : name2);
        record.assignRange(b, c.fieldOffset, b.length);
    }

    protected void writeSizedValue(ValueBytes record, DbValue column, Object value, int size, String charset) throws SQLException {
        writeValue(record, column, value, charset);
    }

    public void close() throws SQLException {
        try {
            super.close();
        } finally {
            openTables.remove(getFile().getFullPath());
            if (data != null) {
                data.close();
                data = null;
            }
        }
    }

    /**
     * Index files of the table: its structural .cdx when the header says so, then those listed in
     * the table's index list file.
     */
    protected static void collectIndexFiles(ObjectList files, DbfTable dbf, int mode, StorageConfig config, boolean all) throws SQLException {
        if (dbf.hasMdx()) {
            ResourcePath cdx = dbf.getFile().withParentPrefix("cdx");
            if (cdx.isFileLike()) {
                files.add(cdx);
            }
        }
        com.valsalia.sql.ItemCollector.readNamesInto(files, DBFIndex.getCgpFile(dbf.getFile()), mode, config.charset);
    }

    /** Removes every record; returns how many there were. */
    protected static long truncate(boolean ifExists, ResourcePath file, int flags, StorageConfig config) throws SQLException {
        if (!file.isFileLike()) {
            if (ifExists) {
                return 0;
            }
            throw SqlErrors.createSqlException(file + " doesn't exist.", 212992);
        }
        DbfTable table = openTable(flags, file, 1, config);
        try {
            long count = table.fetch(false, 0);
            table.data.truncate(table.headerLength);
            table.data.writeByteAt(table.headerLength, 0x1A);
            table.data.writeIntAt(4, 0);
            return count;
        } finally {
            table.close();
        }
    }

    /** Drops the deleted records; returns how many were dropped. */
    protected static long packTable(boolean ifExists, ResourcePath file, int flags, StorageConfig config) throws SQLException {
        if (!file.isFileLike()) {
            if (ifExists) {
                return 0;
            }
            throw SqlErrors.createSqlException(file + " doesn't exist.", 212992);
        }
        DbfTable table = openTable(flags, file, 1, config);
        try {
            long count = table.fetch(false, 0);
            long kept = 0;
            for (long row = 1; row <= count; row++) {
                byte[] record = table.readRecord(row);
                if (record[0] == '*') {
                    continue;
                }
                kept++;
                if (kept != row) {
                    table.data.writeFully(table.headerLength + (kept - 1) * (long) table.recordLength, record);
                }
            }
            table.data.truncate(table.headerLength + kept * (long) table.recordLength);
            table.data.writeByteAt(table.headerLength + kept * (long) table.recordLength, 0x1A);
            table.data.writeIntAt(4, (int) kept);
            return count - kept;
        } finally {
            table.close();
        }
    }

    /** Drops index files (or tags) of the table through {@link DBFIndex#dropIndex}. */
    protected static int dropIndex(ResourcePath file, boolean ifExists, String name, ObjectList tags, int flags, StorageConfig config) throws SQLException {
        DbfTable table = openTable(flags, file, 1, config);
        try {
            String path = file.getFullPath();
            int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
            int dot = path.lastIndexOf('.');
            String tableName = path.substring(slash + 1, dot > slash ? dot : path.length());
            return DBFIndex.dropIndex(ifExists, table, tableName, name, tags, flags, config);
        } finally {
            table.close();
        }
    }

    /** Writes a table image read from the stream as the table's file. */
    protected static int readFromStream(boolean ifNotExists, ResourcePath file, InputStream in, int flags, StorageConfig config) throws SQLException {
        if (file.isFileLike()) {
            if (ifNotExists) {
                return 0;
            }
            throw SqlErrors.createSqlException("Table " + file + " already exists.", 139264);
        }
        AbstractByteStore out = FileFactory.open(file, 1, flags, config);
        try {
            out.writeStream(0, in);
        } finally {
            out.close();
        }
        return 1;
    }

    /**
     * Creates the table file from column definitions (DataType entries of values): header, one
     * 32-byte descriptor per column, 0x0D and the end-of-file mark. Returns 1 when the file was
     * written, 0 when it existed and ifNotExists was given.
     */
    protected static int applyUpdates(int mode, boolean ifNotExists, ResourcePath file, ObjectList values, ObjectList marks, int flags, StorageConfig config) throws SQLException {
        if (file.isFileLike()) {
            if (ifNotExists) {
                return 0;
            }
            throw SqlErrors.createSqlException("Table " + file + " already exists.", 139264);
        }
        ObjectList defined = new ObjectList();
        boolean visualFoxPro = false;
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (!(v instanceof com.valsalia.sql.DataType)) {
                continue;
            }
            com.valsalia.sql.DataType source = (com.valsalia.sql.DataType) v;
            DbfColumn column = new DbfColumn(defined.size(), defined.size());
            DbfColumn.defineColumn(column, source, false, false, false, false, config.charset);
            column.fieldLength = source.getPrecision();
            column.decimalCount = (short) Math.max(0, source.getRadix());
            visualFoxPro |= "IBTY@+0".indexOf(column.typeCode) >= 0;
            defined.add(column);
        }
        int fieldCount = defined.size();
        int headerLength = 32 + 32 * fieldCount + 1 + (visualFoxPro ? 263 : 0);
        int recordLength = 1;
        byte[] header = new byte[headerLength + 1];
        Calendar now = Calendar.getInstance();
        header[0] = (byte) (visualFoxPro ? 0x30 : 0x03);
        header[1] = (byte) (now.get(Calendar.YEAR) % 100);
        header[2] = (byte) (now.get(Calendar.MONTH) + 1);
        header[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        header[29] = (byte) charsetToCodePage(config.charset);
        for (int i = 0; i < fieldCount; i++) {
            DbfColumn column = (DbfColumn) defined.get(i);
            int pos = 32 + 32 * i;
            byte[] name = column.getBytes(config.charset);
            System.arraycopy(name, 0, header, pos, Math.min(10, name.length));
            header[pos + 11] = column.typeCode;
            putInt(header, pos + 12, recordLength);
            header[pos + 16] = (byte) column.fieldLength;
            header[pos + 17] = (byte) (column.typeCode == 'C' && !visualFoxPro ? column.fieldLength >> 8 : column.decimalCount);
            recordLength += (int) column.fieldLength;
        }
        header[32 + 32 * fieldCount] = 0x0D;
        header[8] = (byte) headerLength;
        header[9] = (byte) (headerLength >> 8);
        header[10] = (byte) recordLength;
        header[11] = (byte) (recordLength >> 8);
        header[headerLength] = 0x1A;
        AbstractByteStore out = FileFactory.open(file, 1, flags, config);
        try {
            out.writeFully(0, header);
        } finally {
            out.close();
        }
        return 1;
    }
}
