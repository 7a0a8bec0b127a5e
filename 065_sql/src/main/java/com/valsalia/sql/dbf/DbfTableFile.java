package com.valsalia.sql.dbf;

import com.valsalia.d.LittleEndian;
import com.valsalia.file.Context;
import com.valsalia.file.DataFile;
import com.valsalia.file.FileFactory;
import com.valsalia.file.TablePath;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.ByteStrings;
import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.sql.DriverConnection;
import com.valsalia.sql.ExpressionParser;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.PackRange;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RecordFile;
import com.valsalia.sql.TableSource;
import com.valsalia.sql.common.ColumnDefinition;
import com.valsalia.sql.common.Table;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

/**
 * An open DBF table file: its header, its fields and its records, with its memo file and index
 * files. A table that several cursors open is opened once and shared until the last one closes
 * it.
 */
class DbfTableFile extends RecordFile
{
    /**
     * Open tables by full path.
     */
    private static final HashMap OPEN_TABLES = new HashMap();
    private static final byte DELETED = '*';

    private final String fullname;
    private final TablePath path;
    private final int mode;
    /**
     * How the table is opened (the cursor's concurrency mode).
     */
    private int tableType;
    private final Properties properties;
    private final DataFile file;
    private int users;
    private Context context;
    /**
     * Set to 1 while the indexes are rebuilt.
     */
    private int state;
    private int lockMode;

    private byte version;
    private int recordCount;
    private int headerSize;
    private int recordLength;
    private int tableFlags;
    /**
     * The code page mark of the header (byte 29), which the index files also record.
     */
    protected short flags;
    private DbfField[] fields;
    /**
     * The fields shown as columns: all but the system fields.
     */
    private DbfField[] columns;
    private MemoFile memo;
    private DBFIndex index;
    private String[] indexExtensions;
    private short incrementalType = DBFIndex.NONE_TYPE;
    /**
     * The index entries by expression text, for choosing an index for a condition.
     */
    private final ObjectList entries = new ObjectList();
    private final NameIndex entryNames = new NameIndex();

    protected DbfTableFile(String fullname, TablePath path, int mode, int tableID, int options, Properties properties)
            throws SQLException
    {
        this.fullname = fullname;
        this.path = path;
        this.mode = mode;
        this.tableType = tableID;
        this.properties = properties;
        boolean readOnly = mode == FileFactory.READ_ONLY || !path.getFile().canWrite();
        this.file = FileFactory.open(path, readOnly ? FileFactory.READ_ONLY : mode, mode, null);
        try
        {
            readHeader();
            readLongNames();
        }
        catch (SQLException e)
        {
            file.close();
            throw e;
        }
    }

    // ------------------------------------------------------------------ opening and closing

    /**
     * The open table of file, shared with the cursors that have it open already.
     */
    protected static DbfTableFile openTable(int openMode, TablePath file, int tableType, Context context)
            throws SQLException
    {
        if (!file.isFile())
            throw SQLState.SQLException("Table " + file + " doesn't exist.", 212992);
        String fullname = file.getFile().getAbsolutePath();
        synchronized (OPEN_TABLES)
        {
            DbfTableFile table = (DbfTableFile) OPEN_TABLES.get(fullname);
            if (table == null)
            {
                table = (DbfTableFile) new IndexEntryFactory().create(fullname, tableType, file, openMode,
                        context == null ? new Context(0, null, null, null) : context, null);
                OPEN_TABLES.put(fullname, table);
            }
            table.users++;
            return table;
        }
    }

    /**
     * Forgets the open tables; their cursors keep them until they close them.
     */
    protected static void clearCache()
    {
        synchronized (OPEN_TABLES)
        {
            OPEN_TABLES.clear();
        }
    }

    /**
     * Closes the file when the last of its users closes it.
     */
    public void close(int mode, int lockMode) throws SQLException
    {
        synchronized (OPEN_TABLES)
        {
            if (--users > 0)
                return;
            if (OPEN_TABLES.get(fullname) == this)
                OPEN_TABLES.remove(fullname);
        }
        if (index != null)
            index.close();
        if (memo != null)
            memo.close();
        file.close();
    }

    protected void setContext(Context context)
    {
        this.context = context;
    }

    protected void setMode(int tableType)
    {
        this.tableType = tableType;
    }

    protected void setState(int state)
    {
        this.state = state;
    }

    protected void switchLock(int from, int to)
    {
        this.lockMode = to;
    }

    protected boolean isLocked()
    {
        return lockMode != 0;
    }

    /**
     * The code of a lockType property value, as the drivers of the family number them: DBASEIII
     * 1, FOXBASE 2, CLIPPER 4, VFP or FOXPRO 8, and 256 for none or another value.
     */
    protected static int codeFromName(String name)
    {
        if (name == null || name.length() < 3)
            return 256;
        if (name.equalsIgnoreCase("DBASEIII"))
            return 1;
        if (name.equalsIgnoreCase("FOXBASE"))
            return 2;
        if (name.equalsIgnoreCase("CLIPPER"))
            return 4;
        if (name.equalsIgnoreCase("VFP") || name.equalsIgnoreCase("FOXPRO"))
            return 8;
        return 256;
    }

    // ------------------------------------------------------------------ the header

    /**
     * Reads the header and the field descriptors. dBase 7 tables (version 4) have 48-byte
     * descriptors from 68, the others 32-byte ones from 32, ended by 0x0D.
     */
    private void readHeader() throws SQLException
    {
        byte[] head = new byte[32];
        if (file.read(0L, head) < 32)
            throw SQLState.SQLException(path + " isn't a DBF file: its header is too short.", 212992);
        version = head[0];
        recordCount = LittleEndian.readInt(head, 4, 4);
        headerSize = LittleEndian.readInt(head, 8, 2);
        recordLength = LittleEndian.readInt(head, 10, 2);
        tableFlags = head[28] & 0xff;
        flags = (short) (head[29] & 0xff);
        boolean level7 = (version & 0x07) == 4;
        int start = level7 ? 68 : 32, size = level7 ? 48 : 32, nameLength = level7 ? 32 : 11;
        // the length and decimals follow the type in dBase 7, and come 5 bytes after it otherwise
        int lengthAt = level7 ? nameLength + 1 : 16;
        if (headerSize < start + 1 || recordLength < 1)
            throw SQLState.SQLException(path + " isn't a DBF file: its header size is " + headerSize, 212992);
        byte[] header = new byte[headerSize];
        file.readFully(0L, header, 0, headerSize);
        ObjectList all = new ObjectList(), shown = new ObjectList();
        int recordOffset = 1;
        for (int at = start; at + size <= headerSize && header[at] != 0x0D; at += size)
        {
            byte type = header[at + nameLength];
            int length = header[at + lengthAt] & 0xff;
            int decimals = header[at + lengthAt + 1] & 0xff;
            if (type == 'C' && !level7)
            {
                length |= decimals << 8;
                decimals = 0;
            }
            DbfField field = new DbfField(length, recordOffset);
            recordOffset += length;
            field.rawBytes = new byte[nameLength];
            System.arraycopy(header, at, field.rawBytes, 0, nameLength);
            field.fieldType = type;
            field.decimals = decimals;
            field.fieldFlags = (short) (level7 ? 0 : header[at + 18] & 0xff);
            field.nullable = !level7 && (field.fieldFlags & 0x02) != 0;
            field.binary = DbfIndex.isBinaryType(type, (field.fieldFlags & 0x04) != 0, (short) (version & 0xff), length);
            field.nullFlag = type == '0';
            setMeta(field);
            all.add(field);
            if ((field.fieldFlags & 0x01) == 0 && !field.nullFlag)
                shown.add(field);
        }
        fields = (DbfField[]) all.toArray(new DbfField[all.size()]);
        columns = (DbfField[]) shown.toArray(new DbfField[shown.size()]);
        backlinkAt = start + fields.length * size + 1;
    }

    /**
     * Where a Visual FoxPro table names its database container, after the field descriptors.
     */
    private int backlinkAt;

    /**
     * A Visual FoxPro table bound to a database container takes its columns' long names from it.
     */
    private void readLongNames() throws SQLException
    {
        int v = version & 0xff;
        if ((v != 0x30 && v != 0x31 && v != 0x32) || backlinkAt + 263 > headerSize)
            return;
        byte[] backlink = new byte[263];
        file.readFully(backlinkAt, backlink, 0, backlink.length);
        String name = TextCodec.decode(backlink, null).trim();
        if (name.length() == 0)
            return;
        TablePath dbc = path.sibling(name.replace('\\', '/'));
        DbfTable.readFieldNames(columns, dbc, path.getTableName(), FileFactory.READ_ONLY,
                new Context(0, null, null, properties));
    }

    private void setMeta(DbfField field)
    {
        int sqlType = DbfIndex.toSqlType(field.fieldType, field.binary, (short) (version & 0xff));
        int precision = field.size;
        String typeName;
        switch (sqlType)
        {
            case Types.LONGVARCHAR:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            case Types.JAVA_OBJECT:
            case 1113:
                precision = Integer.MAX_VALUE;
                typeName = sqlType == Types.LONGVARCHAR ? "LONGVARCHAR" : sqlType == Types.BLOB ? "BLOB"
                        : sqlType == Types.LONGVARBINARY ? "LONGVARBINARY" : "OTHER";
                break;
            case 1112:
                typeName = "CURRENCY";
                break;
            case -80298029:
                typeName = "OTHER";
                break;
            default:
                typeName = java.sql.JDBCType.valueOf(sqlType).getName();
        }
        field.setMeta(sqlType, typeName, precision, field.decimals, field.nullable);
    }

    protected int getHeaderSize()
    {
        return headerSize;
    }

    public int getRecordLength()
    {
        return recordLength;
    }

    public int getFieldCount()
    {
        return columns.length;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public String getFileEncoding()
    {
        return encodingOf(flags);
    }

    /**
     * The Java encoding of a code page mark, or null for none known.
     */
    private static String encodingOf(int mark)
    {
        switch (mark)
        {
            case 0x01: return "Cp437";
            case 0x02: return "Cp850";
            case 0x03: return "Cp1252";
            case 0x04: return "MacRoman";
            case 0x64: return "Cp852";
            case 0x65: return "Cp866";
            case 0x66: return "Cp865";
            case 0x67: return "Cp861";
            case 0x6A: return "Cp737";
            case 0x6B: return "Cp857";
            case 0x78: return "MS950";
            case 0x79: return "MS949";
            case 0x7A: return "GBK";
            case 0x7B: return "MS932";
            case 0x7C: return "MS874";
            case 0x7D: return "Cp1255";
            case 0x7E: return "Cp1256";
            case 0xC8: return "Cp1250";
            case 0xC9: return "Cp1251";
            case 0xCA: return "Cp1254";
            case 0xCB: return "Cp1253";
            default: return null;
        }
    }

    /**
     * The encoding of the table's texts: the connection's, else the file's.
     */
    protected String getCharset()
    {
        if (context != null && context.charset != null)
            return context.charset;
        return getFileEncoding();
    }

    protected TablePath getPath()
    {
        return path;
    }

    protected TablePath getTablePath()
    {
        return path;
    }

    protected TablePath getFolder()
    {
        return path;
    }

    /**
     * Numbered index files are named after the table: ORDERS1.NTX, ORDERS2.NTX.
     */
    protected String getIndexPrefix()
    {
        return path.getTableName();
    }

    /**
     * 2 for a database container (.DBC), whose memo is a DCT file and index a DCX file.
     */
    protected int getAccessFlags()
    {
        return "DBC".equalsIgnoreCase(path.getExtension()) ? 2 : 0;
    }

    protected boolean hasStructuralIndex()
    {
        return (tableFlags & 0x01) != 0;
    }

    protected void setStructuralIndex(boolean structural) throws SQLException
    {
        tableFlags = structural ? tableFlags | 0x01 : tableFlags & ~0x01;
        file.writeByte(28L, tableFlags);
    }

    protected boolean hasMemo()
    {
        for (int i = 0; i < fields.length; i++)
            if (isMemo(fields[i]))
                return true;
        return false;
    }

    private boolean isMemo(DbfField field)
    {
        switch (field.fieldType)
        {
            case 'M':
            case 'G':
            case 'P':
            case 'W':
                return true;
            case 'B':
                return field.binary;
            default:
                return false;
        }
    }

    /**
     * The memo file format the version asks for: 2 DBT for dBase, 1 FPT for FoxPro.
     */
    protected int getMemoType()
    {
        switch (version & 0xff)
        {
            case 0x83:
            case 0x8B:
            case 0xCB:
                return 2;
            case 0xE5:
                return 4;
            default:
                return 1;
        }
    }

    private MemoFile getMemo() throws SQLException
    {
        if (memo == null)
        {
            TablePath memoPath = MemoFile.openMemoFile(this, getMemoType());
            if (memoPath.getFormat() == 0)
                throw SQLState.SQLException("The memo file of " + path + " doesn't exist.", 212992);
            memo = new MemoFile(version & 0xff, memoPath, mode, memoPath.getFormat(), context);
        }
        return memo;
    }

    // ------------------------------------------------------------------ records

    protected static boolean isDeletedFlag(byte flag)
    {
        return flag == DELETED;
    }

    protected RecordBuffer createBuffer(TableSource handle, int maxRows)
    {
        return new RecordBuffer(this, maxRows);
    }

    public boolean readRecord(int recno, RecordBuffer buffer) throws SQLException
    {
        if (recno < 1 || recno > recordCount)
            return false;
        buffer.recno = recno;
        file.readFully(headerSize + (long) (recno - 1) * recordLength, buffer.data, buffer.offset * buffer.length,
                recordLength);
        return true;
    }

    public ColumnDesc describeColumn(int i, DriverConnection connection, Table table) throws SQLException
    {
        return new DbfIndex(connection, i + 1, table, columns[i], getCharset());
    }

    /**
     * The stored bytes of the column; for a memo field the memo's bytes.
     */
    public byte[] readField(RecordBuffer buffer, ColumnDesc column, int start, String encoding) throws SQLException
    {
        DbfField field = ((DbfIndex) column).indexInfo;
        int at = buffer.offset * buffer.length + field.offset;
        byte[] bytes = new byte[field.size];
        System.arraycopy(buffer.data, at, bytes, 0, field.size);
        if (isMemo(field))
        {
            int block = field.size == 4 ? LittleEndian.readInt(bytes, 0, 4) : ByteStrings.toInt(bytes, encoding);
            bytes = block <= 0 ? null : getMemo().readMemo(block, Integer.MAX_VALUE);
        }
        if (bytes == null || start <= 0)
            return bytes;
        return java.util.Arrays.copyOfRange(bytes, Math.min(start, bytes.length), bytes.length);
    }

    /**
     * Rereads the record count, which another process may have changed, opening the indexes
     * when loadIndexes asks for them.
     */
    protected void updateRows(String[] extensions, short incremental, boolean loadIndexes, Context context)
            throws SQLException
    {
        this.indexExtensions = extensions;
        this.incrementalType = incremental;
        byte[] count = new byte[4];
        file.readFully(4L, count, 0, 4);
        recordCount = LittleEndian.readInt(count, 0, 4);
        if (loadIndexes)
            getIndex(extensions, incremental, context);
    }

    /**
     * Rereads the header and the record at position into buffer; returns the record count.
     */
    protected int updateRows(int position, String[] extensions, short incremental, int fieldCount,
                             RecordBuffer buffer, Context context) throws SQLException
    {
        updateRows(extensions, incremental, index != null, context);
        readRecord(position, buffer);
        return recordCount;
    }

    /**
     * The numbers of the records that are not deleted.
     */
    protected ObjectList openRows(int mode, boolean isUpdate) throws SQLException
    {
        ObjectList rows = new ObjectList();
        byte[] flag = new byte[1];
        for (int recno = 1; recno <= recordCount; recno++)
        {
            file.readFully(headerSize + (long) (recno - 1) * recordLength, flag, 0, 1);
            if (!isDeletedFlag(flag[0]))
                rows.add(Integer.valueOf(recno));
        }
        return rows;
    }

    protected int countRecords(String tableName, String encoding) throws SQLException
    {
        return openRows(0, false).size();
    }

    /**
     * Moves the records that are not deleted together and cuts the file after them; returns the
     * number of records removed. Indexes are rebuilt.
     */
    protected int packRecords(String tableName, String[] extensions, short incremental, int pageSize,
                              PackRange range, Context context) throws SQLException
    {
        byte[] record = new byte[recordLength];
        int kept = 0;
        for (int recno = 1; recno <= range.recordCount; recno++)
        {
            file.readFully(range.headerSize + (long) (recno - 1) * recordLength, record, 0, recordLength);
            if (isDeletedFlag(record[0]))
                continue;
            kept++;
            if (kept != recno)
                file.write(range.headerSize + (long) (kept - 1) * recordLength, record);
        }
        int removed = range.recordCount - kept;
        setRecordCount(kept);
        if (index != null && removed > 0)
            DBFIndex.reindexTable(this, tableName, null, extensions, incremental, lockMode, mode, context);
        return removed;
    }

    private void setRecordCount(int count) throws SQLException
    {
        byte[] bytes = new byte[4];
        LittleEndian.writeInt(count, bytes, 0, 4);
        file.write(4L, bytes);
        file.setLength(headerSize + (long) count * recordLength + 1);
        file.writeByte(headerSize + (long) count * recordLength, 0x1A);
        recordCount = count;
    }

    /**
     * Alterations other than a new name (which the caller does) leave the file as it is.
     */
    protected int alterTable(AlterSpec spec, short fieldCount, int openMode, Context context) throws SQLException
    {
        return 0;
    }

    // ------------------------------------------------------------------ indexes

    /**
     * The table's open index files, opened on first use; null when it has none.
     */
    protected DBFIndex getIndex(String[] extensions, short incremental, Context context) throws SQLException
    {
        if (index == null)
        {
            this.indexExtensions = extensions;
            this.incrementalType = incremental;
            index = DBFIndex.openIndexes(this, entries, entryNames, false, extensions, incremental, lockMode, mode,
                    context);
        }
        return index;
    }

    protected void reopenIndexes(TablePath[] opened, String[] extensions, short incremental, int accessMode,
                                 Context context) throws SQLException
    {
        if (index != null)
            index.close();
        index = null;
        entries.clear();
        entryNames.clear();
        getIndex(extensions, incremental, context);
    }

    public ObjectList getIndexInfo(int kind) throws SQLException
    {
        DBFIndex indexes = indexExtensions == null ? null : getIndex(indexExtensions, incrementalType, context);
        return indexes == null ? new ObjectList(0) : indexes.getIndexInfo(kind, false);
    }

    /**
     * Binds the column references of an index's expressions to this table's fields. Parsed
     * expressions come from the SQL engine, which this part does not hold.
     */
    protected void bindExpressions(RecordBuffer buffer, String indexName, IndexTag entry, Object expression,
                                   Object filter) throws SQLException
    {
        if (expression != null || filter != null)
            throw SQLState.SQLException("Can't bind the expressions of " + indexName
                    + ": expressions are evaluated by the SQL engine, which this driver part does not hold", 270336);
    }

    /**
     * Creates the index indexName on the columns, or drops it; returns the files changed.
     */
    protected static int modifyIndex(TablePath table, boolean create, String indexName, ObjectList columns,
                                     String[] extensions, short incremental, int accessMode, Context context)
            throws SQLException
    {
        DbfTableFile parent = openTable(accessMode, table, 1, context);
        try
        {
            parent.setContext(context);
            parent.updateRows(extensions, incremental, true, context);
            if (!create)
            {
                ObjectList names = new ObjectList(1);
                names.add(indexName);
                return DBFIndex.dropIndex(false, parent, table.getTableName(), null, names, extensions, incremental,
                        accessMode, context);
            }
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < columns.size(); i++)
                text.append(i > 0 ? "+" : "").append(columns.get(i));
            IndexDefinition definition = new IndexDefinition();
            definition.setName(TextCodec.encode(indexName, context.charset));
            definition.expressionText = text.toString();
            definition.expression = ExpressionParser.parse(1, definition.expressionText, context.charset);
            return DBFIndex.createIndex(false, parent, table.getTableName(), true, DBFIndex.CDX_TYPE, null, extensions,
                    incremental, null, false, new IndexDefinition[] {definition}, accessMode, context);
        }
        finally
        {
            parent.close(1, -1);
        }
    }

    // ------------------------------------------------------------------ new tables

    /**
     * Writes the file of stream as the table. Returns the records of the table written, or 0
     * when the table exists and ifNotExists is set.
     */
    protected static int importRows(boolean ifNotExists, TablePath table, InputStream stream, int accessMode,
                                    Context context) throws SQLException
    {
        if (table.exists() && ifNotExists)
            return 0;
        FileFactory.reset(table, null, accessMode, context);
        DataFile out = FileFactory.open(table, 1, accessMode, context);
        try
        {
            byte[] buffer = new byte[8192];
            long at = 0;
            for (int n; (n = stream.read(buffer)) > 0; at += n)
                out.write(at, buffer, 0, n);
        }
        catch (IOException e)
        {
            throw SQLState.SQLException("Failed to import " + table + ": " + e, 393216);
        }
        finally
        {
            out.close();
        }
        DbfTableFile imported = openTable(accessMode, table, 1, context);
        try
        {
            return imported.getRecordCount();
        }
        finally
        {
            imported.close(1, -1);
        }
    }

    /**
     * Writes an empty table with the columns, and its memo file when a column needs one. The
     * version is the header's first byte: 0x30 (Visual FoxPro) stores integers, dates with times,
     * doubles and memo pointers in binary, others as dBase III does; db2k writes the dBase 7
     * layout. Returns 1, or 0 when the table exists and ifNotExists is set.
     */
    protected static int createTable(boolean ifNotExists, TablePath table, ObjectList definitions, short version,
                                     short blockSize, boolean db2k, int accessMode, Context context)
            throws SQLException
    {
        if (table.exists())
        {
            if (ifNotExists)
                return 0;
            throw SQLState.SQLException("Failed to create table " + table + " because it exists.", 274193);
        }
        boolean vfp = version == 0x30 || version == 0x31 || version == 0x32;
        boolean level7 = db2k || (version & 0x07) == 4;
        int start = level7 ? 68 : 32, size = level7 ? 48 : 32, nameLength = level7 ? 32 : 11;
        int lengthAt = level7 ? nameLength + 1 : 16;
        int headerLength = start + definitions.size() * size + 1 + (vfp ? 263 : 0);
        byte[] header = new byte[headerLength + 1];
        boolean memo = false;
        int recordLength = 1;
        for (int i = 0; i < definitions.size(); i++)
        {
            ColumnDefinition column = (ColumnDefinition) definitions.get(i);
            int[] stored = storedType(column, vfp);
            int at = start + i * size;
            byte[] name = TextCodec.encode(column.getColumnName().toUpperCase(), context.charset);
            System.arraycopy(name, 0, header, at, Math.min(name.length, nameLength - 1));
            header[at + nameLength] = (byte) stored[0];
            if (vfp)
                LittleEndian.writeInt(recordLength, header, at + 12, 4);
            header[at + lengthAt] = (byte) stored[1];
            header[at + lengthAt + 1] = (byte) (stored[0] == 'C' && !level7 ? stored[1] >> 8 : stored[2]);
            if (vfp && column.isNullable())
                header[at + 18] |= 0x02;
            memo |= stored[0] == 'M' || stored[0] == 'G';
            recordLength += stored[1];
        }
        header[0] = (byte) (db2k ? 4 : (memo && !vfp ? version | 0x80 : version));
        Calendar now = Calendar.getInstance();
        header[1] = (byte) (now.get(Calendar.YEAR) - 1900);
        header[2] = (byte) (now.get(Calendar.MONTH) + 1);
        header[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        LittleEndian.writeInt(headerLength, header, 8, 2);
        LittleEndian.writeInt(recordLength, header, 10, 2);
        if (vfp && memo)
            header[28] = 0x02;
        header[start + definitions.size() * size] = 0x0D;
        header[headerLength] = 0x1A;
        FileFactory.create(table, header, 1, context);
        if (memo)
        {
            TablePath memoPath = table.withExtension(vfp ? "FPT" : "DBT");
            FileFactory.create(memoPath, MemoFile.buildHeader(null, (short) (header[0] & 0xff), blockSize), 1, context);
        }
        return 1;
    }

    /**
     * The DBF type, length and decimals a column is stored with.
     */
    private static int[] storedType(ColumnDefinition column, boolean vfp)
    {
        int precision = column.getPrecision(), scale = column.getScale();
        switch (column.getSqlType())
        {
            case Types.CHAR:
            case Types.VARCHAR:
                return new int[] {'C', precision > 0 ? precision : 254, 0};
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new int[] {'N', precision > 0 ? Math.min(precision, 20) : 18, scale};
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return vfp ? new int[] {'I', 4, 0} : new int[] {'N', 11, 0};
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return vfp ? new int[] {'B', 8, Math.max(scale, 0)} : new int[] {'N', 20, 10};
            case Types.BIT:
            case Types.BOOLEAN:
                return new int[] {'L', 1, 0};
            case Types.DATE:
                return new int[] {'D', 8, 0};
            case Types.TIME:
            case Types.TIMESTAMP:
                return vfp ? new int[] {'T', 8, 0} : new int[] {'D', 8, 0};
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            case Types.JAVA_OBJECT:
                return new int[] {'G', vfp ? 4 : 10, 0};
            default:
                return new int[] {'M', vfp ? 4 : 10, 0};
        }
    }
}
