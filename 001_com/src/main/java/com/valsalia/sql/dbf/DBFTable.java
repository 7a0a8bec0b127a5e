/*
 * Gives SQL code row-level access to one DBF file. The constructors resolve and check the file
 * path and attach a ShareTable, which does the shared file I/O and locking. This class keeps a
 * cursor (record number, BOF/EOF) over a buffer of several consecutive records, plus a value cache
 * for each field. seek fills or reuses that buffer, getValue reads fields from the current slot,
 * and deleteRow and updateRow lock the record, seek to it and write through ShareTable. The static
 * createTable and dropTable build or remove the DBF file with its memo and index companions, while
 * registerInfo and unregisterInfo count uses per key and release the shared table and buffers once
 * none remain.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.CloneableValue;
import com.valsalia.storage.Storage;
import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.Table;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

class DBFTable extends Table {

    /**
     * Number of consecutive records held in buffer and the width of the loaded and data caches;
     * openShareTable replaces the default of 8 only when it gets a positive cacheSize argument.
     */
    private int cacheSize = 8;
    /**
     * Record data.
     */
    private byte[] buffer = null;
    /**
     * Fields 
     */
    private transient DBFColumn colunms[] = null;
    /**
     * Mark loadded columns and cache data.
     */
    private transient boolean loaded[][] = null;
    /**
     * Cache data columns.
     */
    private transient Object data[][] = null;
    /**
     * Time to wait before failing to get a lock.
     */
    private static long TIMEOUT = 30 * 1000;
    /**
     * Database encoding
     */
    private String encoding = null;
    /**
     * Key to retrieve ShareTable.
     */
    private int tableId;
    /**
     * Shared per-file state obtained from openShareTable; unregisterInfo sets it to null once no
     * keys remain, so later calls that reach it fail.
     */
    private ShareTable shareTable;
    
    /**
     * Both flags start true, and goTop, goBottom and seek keep them in step with recordNo.
     */
    private boolean bof = true;
    private boolean eof = true;
    /**
     * Record number under the cursor; seek briefly turns it into the number of the first buffered
     * record by subtracting recordIndex, then sets it to the target.
     */
    private long recordNo = 0;
    /**
     * Slot of the current record inside buffer, also used as the second index into loaded and
     * data.
     */
    private int recordIndex = 0;
    /**
     * How many records the last readRecord put into buffer; while it is zero, every seek to a
     * valid number reads from the file again.
     */
    private int bufferCount = 0;
    
    /**
     * Synchronized with <b>openCounts</b> to cache locks.
     */
    private ArrayList openKeys = null;
    /**
     * Synchronized with <b>openKey</b> to cache locks.
     */
    private ArrayList openCounts = null;

    /**
     * Takes the file as given, with no path checks; the table name is the file name without its
     * extension.
     */
    protected DBFTable(File file, int id, String encoding, int cacheSize, boolean createMode, boolean ignoreMDX) throws SQLException {
        super();
        setName(ShareTable.stripExtension(file.getName()));
        tableId = id;
        shareTable = openShareTable(this, file, encoding, cacheSize, id, createMode, ignoreMDX);
    }

    protected DBFTable(File home, String parts[], int id, String encoding, int cacheSize, boolean createMode, boolean ignoreMDX) throws SQLException {
        super();
        String userSetting = ShareTable.joinPath(parts);
        // The ".DBF" suffix is added only when the name lacks that extension (in any case) and no
        // file exists under the exact name, so an existing file without the extension is opened as
        // named.
        if (!userSetting.toUpperCase().endsWith(".DBF") &&
                !(new File(home, userSetting).isFile())) {
            userSetting = new StringBuffer(userSetting).append(".DBF").toString();
        }
        File userFile = new File(home, userSetting);
        // With createMode true a missing file is rejected here; a directory is rejected in every
        // mode.
        if (createMode && !userFile.exists()) {
            throw new SQLException(new StringBuffer(String.valueOf(String.valueOf(userFile))).append(" doesn't exist.").toString(), "Invalid cursor name", 212992);
        }
        if (userFile.isDirectory()) {
            throw new SQLException(new StringBuffer(String.valueOf(String.valueOf(userFile))).append(" is a directory.").toString(), "Invalid cursor name", 212992);
        }
        // Confines the file to home by walking up from the canonical parent directory until an
        // ancestor equals home. Meeting an ancestor whose absolute path is no longer than home's,
        // or running out of parents, throws. Example: with home /data (5 characters),
        // /data/sub/t.DBF passes via /data/sub (9 characters) and then /data, while /other/t.DBF
        // fails at / after /other.
        if (home != null) {
            File analyzeMode = userFile.getParentFile();
            if (analyzeMode != null) {
                try {
                    // If canonicalization fails, the parent is used as it stands.
                    analyzeMode = analyzeMode.getCanonicalFile();

                } catch (IOException ioexception) {
                }
            }
            int rows = home.getAbsolutePath().length();
            for (; analyzeMode != null && !analyzeMode.equals(home); analyzeMode = analyzeMode.getParentFile()) {
                if (analyzeMode.getAbsolutePath().length() > rows) {
                    continue;
                }
                throw new SQLException(new StringBuffer(String.valueOf(String.valueOf(userFile))).append(" is a file beyond this JDBC connection's control.").toString(), "Invalid cursor name", 212992);
            }
            if (analyzeMode == null) {
                throw new SQLException(new StringBuffer(String.valueOf(String.valueOf(userFile))).append(" is a file beyond this JDBC connection's control.").toString(), "Invalid cursor name", 212992);
            }

        }
        setName(ShareTable.stripExtension(userFile.getName()));
        // The alias comes from the fourth element, so parts needs at least four entries.
        setAlias(parts[3]);
        this.tableId = id;
        shareTable = openShareTable(this, userFile, encoding, cacheSize, id, createMode, ignoreMDX);
    }

    protected int getFieldCount() {
        return shareTable.getColumnCount();
    }

    protected long getRecordCount() {
        return shareTable.getRecordCount();
    }

    public long RECNO() {
        return recordNo;
    }

    public boolean BOF() {
        return bof;
    }

    public boolean EOF() {
        return eof;
    }

    /**
     * Register lock for transaction.
     */
    protected synchronized void registerInfo(Object id) {
        // Lazily creates the two parallel lists, where openKeys[i] has its use count in
        // openCounts[i]; registering an id that is already present raises its count instead of
        // adding a second entry.
        if (openKeys == null) {
            openKeys = new ArrayList(4);
            openCounts = new ArrayList(4);

        }
        int index = openKeys.indexOf(id);
        if (index < 0) {
            openKeys.add(id);
            openCounts.add(new Integer(1));

        } else {
            openCounts.set(index, new Integer(((Integer)openCounts.get(index)).intValue() + 1));

        }
    }

    /**
     * Keep Interface symmetry between Register and Unregister.
     */
    protected void release() throws SQLException {
        // Passing null drops one use of a null key, if one was registered, and then releases the
        // table when no keys are left.
        unregisterInfo(null);
    }

    /**
     * Creates the DBF file and, when memo fields are present, its memo file.
     */
    protected final static int createTable(DBFTable dbf, ArrayList columnList, short fileType, short memoBlockSize, String encoding) throws SQLException {
        // An existing file or directory at the target path aborts the call before anything is
        // written.
        if (dbf.shareTable().getFile().exists()) {
            if (dbf.shareTable().getFile().isDirectory()) {
                throw new SQLException(new StringBuffer("Failed to create table ").append(dbf.shareTable().getFile()).append(" because there is a directory with the same name.").toString(), "Duplicate cursor name", 245760);
            }
            throw new SQLException(new StringBuffer("Failed to create table ").append(dbf.shareTable().getFile()).append(" because it exists.").toString(), "Duplicate cursor name", 245760);
        }
        byte codePage = (byte) ShareTable.toCodePageId(encoding);

        boolean useMemo = false;
        boolean useMark = false;
        // Types 48 and 245 fall through, so they enable both per-field offsets (useMemo) and the
        // flag byte (useMark); type 2 enables only the flag byte, and any other type enables
        // neither.
        switch (fileType) {
            case 48:
            case 245:
                useMemo = true;
            case 2:
                useMark = true;
                break;

            default:
                break;
        }
        boolean noMemo = false;
        int nullableOffset = 0;
        int nullableLength = 0;
        Number number = null;
        int byteCount = 0;
        int counter = 1;
        int nullableFieldCount = 0;
        Boolean nullable = null;
        String sqlType = null;
        Number fieldLength = null;
        Number decimalDigits = null;
        // Running record offset: it starts at 1, so the first field begins after byte 0 of each
        // record, and its final value is the record length written into the header.
        int offset = 1;
        byte raw[] = new byte[32];
        // The 32 zero bytes reserve room for the file header, which needs totals known only after
        // all field descriptors are written; bufferCount here is the file write position, not the
        // record count of the cursor.
        Storage temp = Storage.open(dbf.shareTable().getFile(), 1);
        temp.writeRange(0L, raw, 0, raw.length);
        long bufferCount = raw.length;
        for (int index = 0; index < columnList.size(); index++) {
            // Each field gets a fresh 32-byte descriptor; the upper-cased name, encoded in the
            // table encoding, is cut to 11 bytes, and the zeroed remainder pads shorter names.
            ByteCodec.clear(raw);
            Object column[] = (Object[]) columnList.get(index);
            byte valueName[] = CharsetCodec.encode(((String) column[0]).toUpperCase(), encoding);
            int dataSize = valueName.length < 11 ? valueName.length : 11;
            int sqlTypeIndex1;
            for (sqlTypeIndex1 = 0; sqlTypeIndex1 < dataSize; sqlTypeIndex1++) {
                raw[sqlTypeIndex1] = valueName[sqlTypeIndex1];

            }
            // Reused as the value for descriptor byte 17, for example column[3] for types 3 and 2
            // or 4 for Currency; it stays zero otherwise.
            sqlTypeIndex1 = 0;
            byte flag = 0;
            byte fieldType;
            // column[1] selects the descriptor type and byte width, and column[2] and column[3]
            // are read only by the types that need them. Types 3 and 2 default to a width of 10,
            // and bit 4 of flag is set for the fixed-width binary kinds.
            switch (((Number) column[1]).intValue()) {
                case 4:
                    fieldType = 73;
                    byteCount = 4;
                    flag |= 4;
                    break;

                case 6:
                    fieldType = 66;
                    byteCount = 8;
                    flag |= 4;
                    // For type 6, column[2] supplies the byte-17 value while the width stays 8.
                    if (column[2] != null) {
                        sqlTypeIndex1 = ((Number) column[2]).intValue();

                    }
                    break;

                case 3:
                    fieldType = 70;
                    if (column[2] == null) {
                        byteCount = 10;
                    } else {
                        byteCount = ((Number) column[2]).intValue();
                    }
                    if (column[3] != null) {
                        sqlTypeIndex1 = ((Number) column[3]).intValue();
                    }
                    break;

                case 8064:  
                case -7: 
                     fieldType = 76;
                     byteCount = 1;
                    break;
                
                case 2:
                    fieldType = 78;
                    if (column[2] == null) {
                        byteCount = 10;
                    } else {
                        byteCount = ((Number) column[2]).intValue();
                    }
                    if (column[3] != null) {
                        sqlTypeIndex1 = ((Number) column[3]).intValue();
                    }
                    break;

                case 2004:
                case 2000:  
                    // Types 2004 and 2000 share one descriptor type, 4 bytes wide with per-field
                    // offsets and 10 otherwise; noMemo becomes true so that a memo file is written
                    // and the file type is marked later.
                    fieldType = 71;
                    if (useMemo) {
                        byteCount = 4;
                    } else {
                        byteCount = 10;
                    }
                    noMemo = true;
                    flag |= 4;
                    break;

                case 2005:  
                    fieldType = 77;
                    if (useMemo) {
                        byteCount = 4;
                    } else {
                        byteCount = 10;
                    }
                    noMemo = true;
                    flag |= 4;
                    break;

                case 12:
                case 1:
                    fieldType = 67;
                    // Character widths come only from column[2], with no default.
                    byteCount = ((Number) column[2]).intValue();
                    break;

                case 93:
                    fieldType = 84;
                    byteCount = 8;
                    flag |= 4;
                    break;

                case 91:
                    fieldType = 68;
                    byteCount = 8;
                    break;

                case 1111:
                    // Type 1111 accepts only the name Currency (in any case), stored as an 8-byte
                    // field with 4 at byte 17.
                    sqlType = (String) column[2];
                    if (sqlType.equalsIgnoreCase("Currency")) {
                        fieldType = 89;
                        byteCount = 8;
                        flag |= 4;
                        sqlTypeIndex1 = 4;
                        break;
                    }
                    // For an unknown type the storage is closed and the partly written file
                    // deleted before the exception is thrown.
                    temp.close();
                    dbf.shareTable().getFile().delete();
                    throw new SQLException(
                            new StringBuffer(
                            "DBF driver don't know the SQL type ").
                            append(column[2])
                            .append(" of ")
                            .append(column[0])
                            .toString(), "Data exception", 139264);
              
                default:
                    temp.close();
                    dbf.shareTable().getFile().delete();
                    throw new SQLException(
                            new StringBuffer(
                            String.valueOf(String.valueOf(column[0]))).
                            append(" has an unsupported SQL type.").
                    toString(), "Data exception", 139264);

            }
            raw[11] = fieldType;
            // Nullability comes from column[4], a Hashtable keyed by Integer 151; without that
            // entry the field is not nullable.
            Hashtable trivials = (Hashtable)column[4];
            nullable = Boolean.FALSE;
            if (trivials != null) {
                Object oneTrivial = trivials.get(new Integer(151));
                if (oneTrivial != null) {
                    nullable = (Boolean)oneTrivial;
                }
            }
            if (useMemo) {
                // Bytes 12 to 15 receive the field's little-endian offset within the record; for
                // example, after a 4-byte first field the next field's offset is 1 + 4 = 5.
                ByteCodec.writeIntLE(offset, raw, 12, 4);
            }
            // Only when the flag byte is in use do nullable fields get bit 2; they are also
            // counted for the null-flags field appended after the loop.
            if (useMark) {
                if (nullable.booleanValue()) {
                    flag |= 2;
                    nullableFieldCount++;
                }
                raw[18] = flag;
            }
            offset += byteCount;
            raw[16] = (byte) byteCount;
            raw[17] = (byte) sqlTypeIndex1;
            // Widths above 255 put their high byte into byte 17, replacing the byte-17 value, so a
            // width of 300 stores 44 at byte 16 and 1 at byte 17.
            if (byteCount > 255) {
                raw[17] = (byte) (byteCount >>> 8);
            }
            temp.writeRange(bufferCount, raw, 0, raw.length);
            bufferCount += raw.length;
        }

        // rawLength counts descriptors for the header size, including the extra null-flags
        // descriptor when any field is nullable.
        int rawLength = columnList.size();
        if (nullableFieldCount > 0) {
            rawLength++;
            // Builds a further descriptor from the first 10 bytes of the encoded "_NullFlags"
            // name, with the rest of the 32 bytes cleared.
            byte nullableFieldData[] = CharsetCodec.encode("_NullFlags", encoding);
            int nullableFieldNameSizeTarget = 10;
            int itemSize = 0;
            for (itemSize = 0; itemSize < nullableFieldNameSizeTarget; itemSize++) {
                raw[itemSize] = nullableFieldData[itemSize];
            }
            for (itemSize = 10; itemSize < 32; itemSize++) {
                raw[itemSize] = 0;
            }
            raw[11] = 48;
            ByteCodec.writeIntLE(offset, raw, 12, 4);
            // One bit per nullable field, rounded up to whole bytes: 9 nullable fields need (9 -
            // 1) / 8 + 1 = 2 bytes, which also extend the record length.
            int nullableFieldBitsCount = (nullableFieldCount - 1) / 8 + 1;
            offset += nullableFieldBitsCount;
            raw[16] = (byte)nullableFieldBitsCount;
            raw[18] = 1;
            temp.writeRange(bufferCount, raw, 0, raw.length);
            bufferCount += raw.length;
        }
        // Byte 13 ends the list of field descriptors.
        temp.writeByte(bufferCount, 13);
        // For types other than 48, a memo field is recorded by setting bit 128 of the file type;
        // dropTable reads that bit back.
        switch (fileType) {
            case 48:
                break;

            default:
                if (noMemo) {
                    fileType |= 128;
                }
                break;

        }
        ByteCodec.clear(raw);
        raw[0] = (byte) fileType;
        // Header bytes 1 to 3 hold the creation date as year minus 1900, then month and day as
        // returned by DateUtil.
        Date date = new Date(System.currentTimeMillis());
        Integer year = DateUtil.year(date);
        raw[1] = (byte) (year.intValue() - 1900);
        raw[2] = (byte) DateUtil.month(date).intValue();
        raw[3] = (byte) DateUtil.dayOfMonth(date).intValue();
        int sqlTypeIndex1 = 0;
        byte tableFlag = 0;
        // Header size: 32-byte file header, 32 bytes per field, terminator byte (plus 263 bytes for type 48)
        switch (fileType) {
            case 48:
                // With three descriptors this gives 32 + 96 + 263 + 1 = 392 bytes; the default
                // branch gives 129.
                sqlTypeIndex1 = 32 + 32 * rawLength + 263 + 1;
                break;

            default:
                sqlTypeIndex1 = 32 + 32 * rawLength + 1;
                break;

        }
        // Header length goes to bytes 8 and 9 and the record length (the final offset) to bytes 10
        // and 11, both little-endian 16-bit values.
        ByteCodec.writeIntLE((short) sqlTypeIndex1, raw, 8, 2);
        ByteCodec.writeIntLE((short) offset, raw, 10, 2);
        // Type 48 stores bit 2 at byte 28 when a memo field exists and the code page at byte 29;
        // dropTable checks that bit.
        switch (fileType) {
            case 48:
                if (noMemo) {
                    tableFlag = 2;

                }
                raw[28] = tableFlag;
                raw[29] = codePage;
                break;

            default:
                break;

        }
        // The finished header overwrites the zero bytes reserved at the start.
        temp.writeRange(0L, raw, 0, raw.length);
        temp.close();
        temp = null;
        // counter reports the number of files created: 1 for the DBF alone, 2 when a memo file is
        // written as well.
        counter = 1;
        if (noMemo) {
            counter++;
            byte buffer[] = new byte[512];
            File memoFile = null;
            // Types 48 and 245 get a .FPT file whose 512-byte header holds 512 / memoBlockSize and
            // memoBlockSize as big-endian ints (8 and 64 for a block size of 64), so memoBlockSize
            // must be non-zero. Other types get a .DBT file with 1 written little-endian at offset
            // 0.
            switch (fileType) {
                case 48:
                case 245:
                    memoFile = new File(dbf.shareTable().getFile().getParent(), new StringBuffer(String.valueOf(dbf.getName())).append(".FPT").toString());
                    number = new Integer(512 / memoBlockSize);
                    ByteCodec.writeIntBE(number.intValue(), buffer, 0, 4);
                    number = new Integer(memoBlockSize);
                    ByteCodec.writeIntBE(number.intValue(), buffer, 4, 4);
                    break;

                default:
                    memoFile = new File(dbf.shareTable().getFile().getParent(), new StringBuffer(String.valueOf(dbf.getName())).append(".DBT").toString());
                    ByteCodec.writeIntLE(1, buffer, 0, 4);
                    break;

            }
            temp = Storage.open(memoFile, 1);
            temp.write(0L, buffer);
            temp.close();
            temp = null;
        }
        return counter;
    }

    /**
     * Deletes the given file; it has to exist.
     */
    protected final static boolean deleteFile(File file) throws SQLException {
        // Returns true or throws: a missing file, a file that cannot be deleted and a
        // SecurityException each become an SQLException, so the method never returns false.
        try {
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                }
                throw new SQLException(new StringBuffer("Failed to delete file ").append(file).append(" because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.").toString(), "System errors", 393216);
            } else {
                throw new SQLException(new StringBuffer("Failed to delete file ").append(file).append(" because it doesn't exist.").toString(), "Invalid cursor name", 212992);
            }
        } catch (SecurityException e) {
            throw new SQLException(e.toString(), "System errors", 393216);
        }
    }

    /**
     * This function should lock the record before making effects.<br>
     * Lock intra-records and inter-records against updating another records.
     * Fails set lock to synchronize.
     */
    public boolean deleteRow(long number) throws SQLException {
        // Record numbers outside 1 to the record count are rejected before any lock is taken.
        if (number >= 1L && number <= shareTable.getRecordCount()) {
            try {
                // Locks the record for this table, then seeks with isWriteOperation true so the
                // seek skips the record-lock check. tryLockRecord runs on both the normal and the
                // exception path, and false is returned if the seek cannot read the record.
                shareTable.lockRecord(number, this, TIMEOUT);
                boolean value = false;
                if (seek(number, true)) {
                    value = shareTable.deleteRecord(number, buffer, bufferOffset(), getEncoding());
                }
                shareTable.tryLockRecord(number, this);
                return value;
            } catch (SQLException e) {
                shareTable.tryLockRecord(number, this);
                throw e;
            }
        } else {
            throw new SQLException(new StringBuffer("Failed to delete because of an invalid record number: ").append(number).append("!").toString(), "System errors", 393216);
        }
    }

    /**
     * Unregister lock for transaction.
     */
    protected synchronized void unregisterInfo(Object id) throws SQLException {
        // Drops one use of id; while uses remain, the method returns without touching the table.
        if (openKeys != null) {
            int index = openKeys.indexOf(id);
            if (index >= 0) {
                int count = ((Integer)openCounts.get(index)).intValue() - 1;
                if (count > 0) {
                    openCounts.set(index, new Integer(count));
                    return;
                }
                openKeys.remove(index);
                openCounts.remove(index);
                // On the last use of this key, shareTable.tryLockKey is called for it.
                shareTable.tryLockKey(id);
            }
        }
        // With no registered keys, including when registerInfo was never called, the shared table
        // is released under tableId and all buffers and caches are cleared. After that, reads
        // through getValue or seek raise an SQLException.
        if (openKeys == null || openKeys.size() <= 0) {
            shareTable.releaseTable(tableId);
            shareTable = null;
            buffer = null;
            colunms = null;
            loaded = null;
            data = null;
        }
    }

    public boolean deleted() {
        // Checks the deleted state of the record in the current buffer slot.
        return ShareTable.isDeleted(buffer, bufferOffset());
    }

    /**
     * Delete file, _memos files, index files.
     */
    protected final static int dropTable(DBFTable dbf) throws SQLException {
        // Only an existing regular file can be dropped.
        if (!dbf.shareTable().getFile().exists()) {
            throw new SQLException(new StringBuffer("Failed to drop table ").append(dbf.shareTable().getFile()).append(" because it doesn't exist.").toString(), "Invalid cursor name", 212992);
        }
        if (dbf.shareTable().getFile().isDirectory()) {
            throw new SQLException(new StringBuffer("Failed to drop table ").append(dbf.shareTable().getFile()).append(" because it is a directory, not a file.").toString(), "Invalid cursor name", 212992);
        }
        ArrayList files = new ArrayList(5);
        files.add(dbf.shareTable().getFile());
        // Reads the file type from byte 0 and the flags from byte 28 to choose which companion
        // files to look for; bit 1 of byte 28 sets noFPT, and bit 2 marks memos for type 48.
        Storage raf = Storage.open(dbf.shareTable().getFile(), 4);
        short fileType = ByteCodec.toUnsigned(raf.readByte(0L));
        byte useInstructions = raf.readByte(28L);
        boolean noFPT = (useInstructions & 1) != 0;
        int useMemo = 0;
        int memoMode = 0;
        switch (fileType) {
            case 48:
                if ((useInstructions & 2) != 0) {
                    useMemo = 1;
                    memoMode = 1;
                }
                break;

            default:
                // For other types bit 128 marks memos; type 245 uses memo mode 1 and forces noFPT,
                // and every other marked type uses mode 2.
                if ((fileType & 128) != 0) {
                    useMemo = 1;
                    if (fileType == 245) {
                        memoMode = 1;
                        noFPT = true;
                        break;
                    }
                    memoMode = 2;
                }
                break;

        }
        raf.close();
        raf = null;
        if (useMemo != 0) {
            // collectMemoFiles adds memo files to the list; when it returns an array whose first
            // element is true, the table name followed by _MEMOS.DBF is added as well.
            Object value = DBFMemo.collectMemoFiles(files, null, dbf.shareTable().getFile().getParent(), dbf.getName(), memoMode, fileType);
            if (value instanceof Object[]) {
                if (((Boolean)((Object[]) value)[0]).booleanValue()) {
                    File dbfFile = new File(dbf.shareTable().getFile().getParent(), new StringBuffer(String.valueOf(dbf.getName())).append("_MEMOS.DBF").toString());
                    files.add(dbfFile);

                }
            }
        }
        File indexFile = DBFIndex.getIndicesFile(dbf.shareTable().getFile().getParent(), dbf.getName());
        // Index files are added by collectIndexFiles, and the indices file itself is added only
        // when that call reports an index.
        boolean hasIndex = DBFIndex.collectIndexFiles(files, indexFile, dbf.getName(), noFPT);
        if (hasIndex) {
            files.add(indexFile);
        }
        // Files are deleted in list order, DBF first; deleteFile throws at the first missing or
        // undeletable file, and the files before it are already gone at that point.
        for (int index = 0; index < files.size(); index++) {
            deleteFile((File) files.get(index));
        }

        // Every listed file was deleted at this point, since any failure throws.
        return files.size();
    }

    /**
     * It is the backup plan. Caller should release IO manually.
     */
    protected void finalize() throws SQLException {
        // Drops a null key through release, which also releases the shared table when no keys
        // remain.
        release();
    }

    private String getEncoding() {
        return encoding;
    }
    
    protected ColumnMetaData getColumnMeta(int i) {
        try {
            // Indexes outside the array return null instead of throwing.
            return colunms[i];

        } catch (ArrayIndexOutOfBoundsException e) {
            // Should not go here.
            return null;

        }
    }
    
    public ColumnMetaData getColumn(String field) throws SQLException {
        // Resolves the field name through the shared table, then maps the index to this table's
        // column metadata.
        int index = shareTable.indexOfColumn(field);
        return getColumnMeta(index);
    }

    protected ShareTable shareTable() {
        return shareTable;
    }
    
    /**
     * Create or reuse ShareTable.
     */
    private final static synchronized ShareTable openShareTable(DBFTable dbf, File dbfFile, String encoding, int cacheSize, int id, boolean createMode, boolean ignoreMDX) throws SQLException {
        // Runs under the class lock, so opening is serialized across all instances; with dbf null
        // the name comes from the file name.
        ShareTable lock = ShareTable.open(
                dbfFile, 
                dbf == null ? ShareTable.stripExtension(dbfFile.getName()) : dbf.getName(), 
                id, 
                TIMEOUT);
        // Only with a dbf is the shared table initialized for id, and the column, cache and buffer
        // arrays are built only when createMode is true; otherwise they stay null.
        if (dbf != null) {
            lock.initialize(id, createMode, TIMEOUT);
            if (createMode) {
                lock.upgradeAccessMode(id);
                lock.openIndex(ignoreMDX);
                // A code page stored in the file takes precedence over the encoding argument.
                if (lock.getCodePage() != null) {
                    dbf.setEncoding(lock.getCodePage());
                } else {
                    dbf.setEncoding(encoding);
                }
                if (cacheSize > 0) {
                    dbf.cacheSize = cacheSize;
                }
                dbf.colunms = new DBFColumn[lock.getColumnCount()];
                // loaded and data are indexed [field][slot], and buffer holds cacheSize whole
                // records; for example, 8 slots of a 15-byte record take 120 bytes.
                dbf.loaded = new boolean[dbf.colunms.length][dbf.cacheSize];
                dbf.data = new Object[dbf.colunms.length][dbf.cacheSize];
                for (int i = 0; i < dbf.colunms.length; i++) {
                    dbf.colunms[i] = lock.createColumn(i, dbf.getName(), dbf.getAlias(), dbf, encoding);
                }
                dbf.buffer = new byte[lock.getRecordSize() * dbf.cacheSize];
            }
        }
        return lock;
    }
    
    /* Access database. */
    protected String getStringValue(DBFColumn column, int mode) throws SQLException {
        Object obj = getValue(column, mode);
        // Byte arrays are decoded with the table encoding, and other non-null values are converted
        // with toString.
        if (obj instanceof byte[]){
            return CharsetCodec.decode((byte[])obj, getEncoding());
        }else if (obj instanceof String){
            return (String)obj;
        }else if (obj == null){
            return null;
        } else {
            return obj.toString();
        }
    }
    
    public Object getValue(ColumnMetaData columna, int mode) throws SQLException {
        return getValue((DBFColumn)columna, mode);
    }
    
    public Object getValue(DBFColumn column, int mode) throws SQLException {
        try {
            // Mode 602 on CHAR columns reads straight from the buffer on each call and bypasses
            // the cache. Every other read is cached per field and slot until seek reloads the
            // buffer or updateRow clears the slot.
            if (mode == 602 && column.getType() == Types.CHAR) {
                return shareTable.readColumnValue(buffer, bufferOffset(), column, mode, getEncoding());

            } else {
                if (!loaded[column.getFieldNumber()][recordIndex]) {
                    data[column.getFieldNumber()][recordIndex] = shareTable.readColumnValue(buffer, bufferOffset(), column, mode, getEncoding());
                    loaded[column.getFieldNumber()][recordIndex] = true;
                }
                return data[column.getFieldNumber()][recordIndex];
            }
        } catch (NullPointerException e) {
            throw new SQLException("Maybe you are trying to access a closed table.", "System errors", 393216);

        }
    }
    
    private int bufferOffset() {
        // Byte offset of the current slot; for example, slot 3 with 15-byte records starts at 45.
        return recordIndex * shareTable.getRecordSize();
    }
    
    public boolean go(long recno) throws SQLException {
        // As a read, this seek also rereads a buffered record that isRecordUnlocked does not
        // report as unlocked.
        return seek(recno, false);
    }
    
    private boolean seek(long recno, boolean isWriteOperation) throws SQLException {
        // Numbers below 1 move before the first record and numbers past the end move after the
        // last; both cases return false.
        if (recno < 1) {
            goTop();
        } else {
            if (recno > shareTable.getRecordCount()) {
                goBottom();
            } else {
                // recordNo becomes the first buffered record number. A buffered record is reused
                // when it lies in [first, first + bufferCount) and, for reads, is unlocked;
                // otherwise the buffer is reloaded from recno. Example: with records 10 to 17
                // buffered, seek(15) only sets recordIndex to 5, while seek(18) reloads from 18.
                recordNo -= recordIndex;
                if (recno >= recordNo + bufferCount || recordNo > recno || (!isWriteOperation && !shareTable.isRecordUnlocked(recno))) {
                    try {

                        // All cached values are invalidated because the slots are about to hold
                        // different records.
                        for (int i = 0; i < colunms.length; i++) {
                            for (int i1 = 0; i1 < cacheSize; i1++) {
                                loaded[i][i1] = false;
                            }
                        }
                        recordIndex = 0;
                        recordNo = recno;
                        bufferCount = 0;
                        // Write operations pass -1 instead of TIMEOUT as the wait. A result of 0
                        // leaves bof and eof unchanged and returns false.
                        bufferCount = shareTable.readRecord(recno, buffer, isWriteOperation ? -1 : TIMEOUT);
                        if (bufferCount > 0) {
                            bof = false;
                            eof = false;
                            return true;
                        }
                    } catch (NullPointerException e) {
                        throw new SQLException("Maybe you are trying to access a closed table.", "System errors", 393216);

                    }
                } else {
                    recordIndex = (int) (recno - recordNo);
                    this.recordNo = recno;
                    bof = false;
                    eof = false;
                    return true;
                }
            }
        }
        return false;
    }
    
    public void goBottom() {
        // Positions one past the last record with nothing buffered; bof is also true for an empty
        // table.
        recordNo = getRecordCount() + 1;
        recordIndex = 0;
        bufferCount = 0;
        eof = true;
        bof = getRecordCount() == 0;
    }

    public void goTop() {
        // Positions before the first record with nothing buffered, so the next seek reads from the
        // file; eof is true only for an empty table.
        recordNo = 0;
        recordIndex = 0;
        bufferCount = 0;
        bof = true;
        eof = getRecordCount() == 0;
    }
    
    public long insertRow(Object name, Object v[]) throws SQLException {
        // Delegates to the shared table with this table's encoding and does not move the cursor or
        // touch the caches.
        return shareTable.insertRow(name, v, getEncoding());
    }
    
    /**
     * Check tag existence.
     */
    protected boolean hasIndexTag(String tag) throws SQLException {
        return shareTable.hasIndex(tag);
    }

    protected void lockRecord(long number, Object id) throws SQLException {
        // Waits up to TIMEOUT for the record lock under the given id.
        shareTable.lockRecord(number, id, TIMEOUT);
    }
    
    protected void applyIndexes(ArrayList indexes, CloneableValue range) throws SQLException {
        shareTable.queryIndex(indexes, range, getEncoding());
    }

    private void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public boolean updateRow(Object name, Object v[], long number, int modus) throws SQLException {
        // Record numbers outside 1 to the record count are rejected before locking, as in
        // deleteRow.
        if (number < 1 || number > shareTable.getRecordCount()) {
            throw new SQLException(new StringBuffer("Failed to update data because of an invalid record number: ").append(number).append("!").toString(), "System errors", 393216);
        } else {
            try {
                shareTable.lockRecord(number, this, TIMEOUT);
                boolean i = false;
                // After the shared table updates the buffered record, the current slot's cached
                // values are cleared so the next getValue decodes the new bytes.
                if (seek(number, true)) {
                    i = shareTable.updateRecord(name, v, number, buffer, bufferOffset(), modus, getEncoding());
                    for (int c = 0; c < colunms.length; c++) {
                        loaded[c][recordIndex] = false;
                    }
                }
                shareTable.tryLockRecord(number, this);
                return i;
            } catch (SQLException e) {
                shareTable.tryLockRecord(number, this);
                throw e;
            }
        }
    }

    protected long getDataOffset() throws SQLException {
        // Returns whatever ShareTable.zap returns.
        return shareTable.zap();
    }

}
