/*
 * Manages the index files attached to a DBF table: it opens them into per-file groups of index
 * nodes, writes fresh headers for new or rebuilt CDX/IDX, MDX, NTX and single-key files, deletes
 * them, and applies index changes for a record. The constructor opens a handle for each file and
 * loads its nodes, registering each node with the table and optionally with a shared expression
 * map. indexFiles, indexHandles and entryGroups are parallel arrays indexed by file slot.
 * createIndex and rebuildIndexes both write headers through the private write helpers,
 * rebuildIndexes on handles it has just truncated. addEntriesTo and removeEntriesFrom undo earlier
 * steps when a later one fails.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.expr.SortBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.QueryState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.util.DateConverter;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

/**
 * Instances come from create, or from the private single-file constructor used while writing a
 * compound file; most other members are static helpers that need no instance.
 */
public class DBFIndex
{
    /**
     * Type codes 0 to 4 are also positions in INDEX_EXTENSIONS and in any array from
     * loadExtensions, because getIndexType returns the matching position; reordering either side
     * changes which reader or writer a file gets.
     */
    protected static final int CDX_TYPE = 0;
    protected static final int MDX_TYPE = 1;
    protected static final int NTX_TYPE = 2;
    protected static final int NDX_TYPE = 3;
    protected static final int IDX_TYPE = 4;
    /**
     * UNKNOWN_TYPE comes from a null extension and OTHER_TYPE from an extension matching none of
     * the known ones; createIndex settles OTHER_TYPE from the final file name.
     */
    protected static final int UNKNOWN_TYPE = 5;
    protected static final int OTHER_TYPE = 6;
    /**
     * Default extensions in type-code order; loadExtensions can replace any position from
     * properties.
     */
    protected static final String[] INDEX_EXTENSIONS = new String[]{"CDX", "MDX",
            "NTX", "NDX", "IDX"};
    protected static final String CGP_FOLDER = "CGP";
    /**
     * locateIndexFile renames an existing INDICES path to IDS and always returns the IDS path.
     */
    protected static final String INDICES_FOLDER = "INDICES";
    protected static final String IDS_FOLDER = "IDS";
    protected static final String INDEXFILES_FOLDER = "INDEXFILES";
    /**
     * One open handle per entry of indexFiles, at the same position; close flushes the handles and
     * drops them.
     */
    protected FileAccess[] indexHandles = null;
    protected DatabaseFile[] indexFiles = null;
    // Every index entry of the opened index files.
    private ObjectList entryList = ObjectList.newArrayList(20);
    /**
     * entryGroups[j] holds the nodes loaded from indexFiles[j]: tags for CDX and IDX files, blocks
     * for MDX, NTX indexes, and an empty array for NDX. close sets it to null.
     */
    protected transient DbfIndexNode[][] entryGroups = (DbfIndexNode[][]) null;

    /**
     * Command-line entry: args[0] is the table directory, args[1] the table name, and every
     * further argument an index file name; fewer than three arguments only print the usage text.
     */
    public static void main(String[] args)
    {
        try
        {
            int pageSize = 256;
            int bufferSize = 500;
            switch (args.length)
            {
                case 0:
                case 1:
                case 2:
                    System.out.println("Use it to supply existent index files");
                    System.out
                            .println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
                    System.out
                            .println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
                    break;
                default:
                    // The table's DBF file must pass isFile with mode 256, otherwise an
                    // SQLException is thrown and printed by the catch below.
                    DatabaseFile dbfFile = new DatabaseFile(new File(args[0]),
                            args[1], "DBF", true);
                    if (!DatabaseFile.isFile(dbfFile, 256))
                    {
                        throw SQLState.SQLException(dbfFile
                                + " doesn't exist or isn't a file.", 212992);
                    }
                    DatabaseFile tableDir =
                            DBFIndex.locateIndexFile(dbfFile);
                    int count = 0;
                    for (int j = 2; j < args.length; ++j)
                    {
                        // Each name is resolved against the parent directory of the IDS location
                        // derived from the DBF file.
                        File file = new File(tableDir.getParent(), args[j]);
                        // A missing file only gets a warning, so the remaining names are still
                        // processed.
                        if (file.exists())
                        {
                            count +=
                                    DbfTable.dropIndexFile(tableDir, args[j],
                                            INDEX_EXTENSIONS, pageSize,
                                            bufferSize);
                            System.out.println("Succeeded in supply " + file
                                    + " for " + dbfFile + ".");
                            continue;
                        }
                        System.out.println("A warning: " + file
                                + " doesn't exist.");
                    }
            }
        }
        catch (Exception exception)
        {
            // Every failure is printed rather than rethrown, so the program never ends with an
            // exception.
            System.out.println(exception.toString());
        }
    }

    /**
     * With null properties the shared static array itself is returned. Otherwise a copy of the
     * defaults is made, and each DefaultXXXExtension property that is present replaces the
     * position of its type; for example DefaultIDXExtension=IX2 gives CDX, MDX, NTX, NDX, IX2.
     */
    protected static String[] loadExtensions(Properties props)
    {
        if (props == null)
        {
            return INDEX_EXTENSIONS;
        }
        String[] exts = new String[INDEX_EXTENSIONS.length];
        System.arraycopy(INDEX_EXTENSIONS, 0, exts, 0, INDEX_EXTENSIONS.length);
        String ext = props.getProperty("DefaultCDXExtension");
        if (ext != null)
        {
            exts[0] = ext;
        }
        if ((ext = props.getProperty("DefaultMDXExtension")) != null)
        {
            exts[1] = ext;
        }
        if ((ext = props.getProperty("DefaultNTXExtension")) != null)
        {
            exts[2] = ext;
        }
        if ((ext = props.getProperty("DefaultNDXExtension")) != null)
        {
            exts[3] = ext;
        }
        if ((ext = props.getProperty("DefaultIDXExtension")) != null)
        {
            exts[4] = ext;
        }
        return exts;
    }

    protected static final DatabaseFile findIndexFile(DatabaseFile base,
            boolean inverseQuery, String[] extensions, int openMode)
    {
        DatabaseFile file = null;
        // Derives base with each extension and returns the first file that isFile accepts under
        // openMode, or null when none does. inverseQuery scans from CDX towards IDX; otherwise the
        // scan runs from the last position back, so with the defaults an IDX file wins over a CDX
        // file of the same base name.
        if (inverseQuery)
        {
            for (int j = 0; j < extensions.length; ++j)
            {
                file = base.deriveExtension(extensions[j], true);
                if (!DatabaseFile.isFile(file, openMode))
                    continue;
                return file;
            }
        }
        else
        {
            for (int j = extensions.length - 1; j >= 0; --j)
            {
                file = base.deriveExtension(extensions[j], true);
                if (!DatabaseFile.isFile(file, openMode))
                    continue;
                return file;
            }
        }
        return null;
    }

    protected static final DatabaseFile locateIndexFile(DatabaseFile tableFile)
            throws SQLException
    {
        // rename a legacy INDICES folder to IDS.
        DatabaseFile file = tableFile.deriveExtension(INDICES_FOLDER, true);
        // The rename only happens when the INDICES path exists; the IDS path is derived afresh
        // afterwards, so the result is the same either way and need not exist.
        if (file.getFile().exists())
        {
            file.renameTo(tableFile.deriveExtension(IDS_FOLDER, true));
        }
        return tableFile.deriveExtension(IDS_FOLDER, true);
    }

    /**
     * Builds one row per node across all groups, file by file and then node by node. Request 3
     * gives the full row from buildIndexInfoRow. Request 4 keeps only nodes whose sqlType is 4 and
     * gives a six-column row with sqlText, flags as a Short and dataBytes. Any other request
     * throws, but only once a node is reached, so with no nodes at all it returns an empty list.
     */
    protected ArrayObjectList getIndexInfo(int request) throws SQLException
    {
        // Four rows per file is only the starting capacity of the list.
        ArrayObjectList result = new ArrayObjectList(entryGroups.length * 4);
        for (int i = 0; i < entryGroups.length; ++i)
        {
            for (int j = 0; j < entryGroups[i].length; ++j)
            {
                switch (request)
                {
                    case 3:
                        result.add(DBFIndex.buildIndexInfoRow(entryGroups[i][j]));
                        break;
                    case 4:
                        if (entryGroups[i][j].sqlType != 4)
                            break;
                        Object[] indexRow =
                                new Object[]{null, null, null,
                                        entryGroups[i][j].sqlText,
                                        new Short((short) entryGroups[i][j].flags),
                                        entryGroups[i][j].dataBytes};
                        result.add(indexRow);
                        break;
                    default:
                        throw SQLState.SQLException(
                                "Internal Error in getIndexInfo: " + request,
                                393216);
                }
            }
        }
        return result;
    }

    /**
     * Builds a fourteen-column row. Position 3 is true unless sqlType is 1 or 4, 4 is the path of
     * the file that owns the node, 5 its dataBytes, 6 the constant 3, 7 its flags, 8 its sqlText,
     * 9 'D' when flagged or else 'A', and 12 its label. Every other position stays null.
     */
    private static final Object[] buildIndexInfoRow(DbfIndexNode entry)
    {
        Object[] getInfoRow = new Object[]{null, null, null, ValueOps
                .boxBoolean(entry.sqlType != 1 && entry.sqlType != 4),
                entry.index.indexFiles[entry.tableIndex].toString(), entry.dataBytes,
                new Short((short) 3),
                new Short((short) entry.flags),
                entry.sqlText, entry.flagged ? "D" : "A", null,
                null, entry.label,
                null};
        return getInfoRow;
    }

    /**
     * Lets garbage collection release the handles through close when the owner never called it.
     */
    protected void finalize() throws SQLException
    {
        this.close();
    }

    /**
     * Safe to call twice: after the first call indexHandles is null and the loop is skipped.
     * entryGroups is cleared even when there are no handles.
     */
    protected synchronized void close() throws SQLException
    {
        this.entryGroups = (DbfIndexNode[][]) null;
        if (this.indexHandles != null)
        {
            for (int i = 0; i < this.indexHandles.length; ++i)
            {
                // Null slots are skipped; each open handle is flushed before its reference is
                // dropped.
                if (this.indexHandles[i] == null)
                    continue;
                this.indexHandles[i].flush();
                this.indexHandles[i] = null;
            }
            this.indexHandles = null;
            this.indexFiles = null;
        }
    }

    /**
     * Maps a JDBC type code to a fixed key width: 1 for BIT, 4 for the small integer types, and 8
     * for BIGINT, 1112, the exact and approximate numerics and the date and time types. Character
     * types give 0, which createIndex takes to mean that the width comes from the value itself.
     * Unlisted types throw.
     */
    private static final int getKeyLength(int sqlType, int keyType)
            throws SQLException
    {
        switch (sqlType)
        {
            case Types.BIT:
                return 1;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return 4;
            case Types.BIGINT:
            case 1112:
                return 8;
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                return 0;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 8;
        }
        throw SQLState.SQLException(
                "Failed to get key length for data type: " + sqlType + ".",
                139264);
    }

    /**
     * Applies openMode to every handle through allocate. Both constructors size indexHandles from
     * indexFiles, so the loop bound matches the handle count.
     */
    protected synchronized void setIndexMode(int openMode) throws SQLException
    {
        int j = 0;
        while (j < this.indexFiles.length)
        {
            this.indexHandles[j].allocate(openMode);
            ++j;
        }
    }

    /**
     * Wraps a single open file so that a CdxTag can be built against it while a compound file is
     * written; entryGroups stays null in this instance.
     */
    private DBFIndex(DatabaseFile indexFile, FileAccess indexHandle)
    {
        this.indexFiles = new DatabaseFile[1];
        this.indexHandles = new FileAccess[this.indexFiles.length];
        this.indexFiles[0] = indexFile;
        this.indexHandles[0] = indexHandle;
    }

    /**
     * Returns the position of the extension that matches, ignoring case. The scan runs from the
     * last position back, so if two positions hold the same extension the higher one wins. 'DCX'
     * is also read as CDX, null gives UNKNOWN_TYPE and anything else gives OTHER_TYPE. Example
     * with the defaults: 'idx' gives 4.
     */
    private static final int getIndexType(String indexName,
            String[] extensions)
    {
        if (indexName == null)
        {
            return 5;
        }
        for (int j = extensions.length - 1; j >= 0; --j)
        {
            if (!extensions[j].equalsIgnoreCase(indexName))
                continue;
            return j;
        }
        if ("DCX".equalsIgnoreCase(indexName))
        {
            return 0;
        }
        return 6;
    }

    protected DBFIndex(DbfTableFile table, ObjectList expressions,
            ObjectIntHashtable exprIndex, DatabaseFile[] indexFiles,
            String[] exts, int userMode, int fileMode, int lockMode,
            String encoding) throws SQLException
    {
        this.indexFiles = indexFiles;
        // Both arrays are sized from indexFiles, so slot j refers to the same file in all three
        // arrays.
        this.indexHandles = new FileAccess[indexFiles.length];
        this.entryGroups = new DbfIndexNode[indexFiles.length][];
        for (int j = 0; j < indexFiles.length; ++j)
        {
            this.indexHandles[j] = DatabaseFile.openAccess(indexFiles[j],
                    userMode, fileMode, lockMode, 4096);
            //get the index type by the index file's extension name.
            int indexType =
                    DBFIndex.getIndexType(indexFiles[j].getExtension(), exts);
            // CDX and IDX files share the tag reader; NDX files contribute no nodes.
            if (indexType == CDX_TYPE || indexType == 4)
            {
                this.entryGroups[j] =
                        CdxTag.openTags(this, j, encoding);
            }
            else if (indexType == MDX_TYPE)
            {
                this.entryGroups[j] =
                        DBFBlockGroup.loadBlocks(this, j, encoding);
            }
            else if (indexType == NDX_TYPE)
            {
                this.entryGroups[j] = new DbfIndexNode[0];
            }
            else if (indexType == NTX_TYPE)
            {
                this.entryGroups[j] =
                        NtxIndexFile.openIndexes(this, j, encoding);
            }
            // Every node, whatever its file type, is added to entryList and registered with the
            // table under its file path, together with its value and filter.
            for (int i = 0; i < this.entryGroups[j].length; ++i)
            {
                this.entryList.add(this.entryGroups[j][i]);
                // register the index expression and its filter with the table.
                table.registerIndexExpr(indexFiles[j].toString(),
                        this.entryGroups[j][i],
                        this.entryGroups[j][i].cachedValue,
                        this.entryGroups[j][i].defaultValue);
                // Without an expression map, a node is only registered and is not added to
                // expressions.
                if (exprIndex == null)
                {
                    continue;
                }
                // The map key is the node's value text, joined to its filter text by ' AND ' when
                // a filter exists. That text is then passed through CharArrays.replace twice, with
                // the ' AND NOT DELETED()' and 'NOT DELETED() AND ' forms and a null replacement.
                String entrywheret =
                        ValueOps.toDisplayString(this.entryGroups[j][i].cachedValue);
                if (this.entryGroups[j][i].defaultValue != null)
                {
                    String defaultWhere =
                            ValueOps.toDisplayString(this.entryGroups[j][i].defaultValue);
                    entrywheret =
                            entrywheret + " AND " + defaultWhere;
                }
                char[] fieldExpr =
                        CharArrays.replace(CharArrays.replace(
                                entrywheret.toCharArray(),
                                " AND NOT DELETED()".toCharArray(), null),
                                "NOT DELETED() AND ".toCharArray(), null);
                // The size is read before the add, so the stored int is the position the node gets
                // in expressions. For example, with two items already present the key maps to 2
                // and the node lands at index 2.
                exprIndex.put(
                        new String(fieldExpr),
                        expressions.size());
                expressions.add(this.entryGroups[j][i]);
            }
        }
    }

    protected static final DBFIndex create(DbfTableFile table,
            ObjectList expressions, ObjectIntHashtable exprIndex,
            boolean onlyForContinue, String[] extensions, int userMode,
            int fileMode, int lockMode, String encoding) throws SQLException
    {
        // Asks DbfTable.collectIndexes for the table's index files and returns null when it finds
        // none, so callers must handle a table without indexes.
        ObjectList indexFiles = ObjectList.newArrayList(3);
        DbfTable.collectIndexes(indexFiles, table, onlyForContinue,
                extensions, fileMode, lockMode, false);
        if (indexFiles.size() == 0)
        {
            return null;
        }
        DatabaseFile[] arrindexFile = new DatabaseFile[indexFiles.size()];
        indexFiles.toArray(arrindexFile);
        return new DBFIndex(table, expressions, exprIndex, arrindexFile,
                extensions, userMode, fileMode, lockMode, encoding);
    }

    private static final void writeTagHeader(FileAccess indexFile,
            boolean attached, QueryState entry, boolean root, String encoding)
            throws SQLException
    {
        // Allocates a fresh 1024-byte buffer on the entry, so no earlier header bytes carry over.
        // columnCount goes at 0 as a 4-byte little-endian int, two zero ints go at 4 and 8, and
        // the key length goes at 0xC as two bytes.
        entry.rawData = new byte[1024];
        ByteCodec.writeIntLE(entry.columnCount, entry.rawData, 0,
                4);
        ByteCodec.writeIntLE(0, entry.rawData, 4, 4);
        ByteCodec.writeIntLE(0, entry.rawData, 8, 4);
        ByteCodec.writeIntLE(entry.length, entry.rawData, 0xC, 2);
        // The root header of a compound file gets the fixed flag byte -32 and type 1, sets the
        // three length fields to 1, and has no expression text.
        if (root)
        {
            entry.rawData[14] = (byte) -32;
            entry.rawData[15] = (byte) 1;
            entry.rawData[0x1F8] = (byte) 1;
            entry.rawData[0x1FA] = (byte) 1;
            entry.rawData[0x1FE] = (byte) 1;
        }
        else
        {
            // Tag flags start at 32. 0x40 is added when rowCount is non-zero; 1 when attached or
            // sqlType is 1, or else 4 when sqlType is 4; and 8 when a filter value exists.
            // Example: an unattached sqlType 1 tag placed at 1536 with a filter gets 32|0x40|1|8 =
            // 105.
            entry.rawData[14] = (byte) 32;
            if (entry.rowCount != 0)
            {
                entry.rawData[14] = (byte) (entry.rawData[14] | 0x40);
            }
            if (attached || entry.sqlType == 1)
            {
                entry.rawData[14] = (byte) (entry.rawData[14] | 1);
            }
            else if (entry.sqlType == 4)
            {
                entry.rawData[14] = (byte) (entry.rawData[14] | 4);
            }
            if (entry.defaultValue != null)
            {
                entry.rawData[14] = (byte) (entry.rawData[14] | 8);
            }
            entry.rawData[15] = (byte) 2;
            // Only CdxTag entries carry a collation; other entries use COLLATE_NAMES[0]. At most 7
            // bytes of the name are copied to 0x1EE.
            short collate =
                    (entry instanceof CdxTag)
                            ? ((CdxTag) entry).collation : 0;
            ByteCodec.copyBytesLimited(
                    CdxTag.COLLATE_NAMES[collate],
                    entry.rawData, 0x1EE, 7);
            // Sets bit 0 of byte 0x1F6 for flagged tags; 502 is the same offset written in
            // decimal.
            if (entry.flagged)
            {
                entry.rawData[0x1F6] = (byte) (entry.rawData[502] | 1);
            }
            // The expression text starts at offset 512 and is limited to 511 bytes, so it fits in
            // the second half of the buffer. Its length plus one is stored at both 0x1FE and
            // 0x1F8; a 20-byte expression stores 21 in both.
            byte[] exprData = CharArrays.getBytes(entry.sqlText, encoding);
            if (exprData.length > 511)
            {
                throw SQLState.SQLException(
                        "the length of " + entry.sqlText
                                + " expression is over 511"
                                + " bytes limitation.", 139264);
            }
            int totalLen = exprData.length + 1;
            ByteCodec.writeIntLE(totalLen, entry.rawData, 0x1FE, 2);
            ByteCodec.writeIntLE(totalLen, entry.rawData, 0x1F8, 2);
            ByteCodec.copyBytesAt(exprData, entry.rawData, 512);
            // The filter text is taken from label and follows directly after the expression's
            // counted length, within the rest of the buffer. With a 20-byte expression it starts
            // at 533 and may use at most 490 bytes. Its length plus one goes to 0x1FA, or 1 when
            // there is no filter.
            if (entry.defaultValue != null)
            {
                byte[] filterData =
                        CharArrays.getBytes(entry.label, encoding);
                if (filterData.length > 511 - totalLen)
                {
                    throw SQLState.SQLException(
                            "the length of " + entry.sqlText
                                    + " for " + entry.label
                                    + " expression is over 510"
                                    + " bytes limitation.", 139264);
                }
                ByteCodec.copyBytesAt(filterData, entry.rawData,
                        512 + totalLen);
                ByteCodec.writeIntLE(filterData.length + 1,
                        entry.rawData, 0x1FA, 2);
            }
            else
            {
                ByteCodec.writeIntLE(1, entry.rawData, 0x1FA, 2);
            }
        }
        // The second page comes from writeIndexHeader with bitsNeeded(length) among its values.
        // writeEntry stores both pages at the offset held in rowCount, which writeIndexFile
        // assigns per tag and createIndex sets to 0 for a standalone tag.
        int mnodeCount =
                IndexWriter.bitsNeeded(entry.length);
        byte[] extra = new byte[512];
        IndexWriter.writeIndexHeader(extra, 3, 0, 488, -1, -1,
                mnodeCount, 3);
        indexFile.writeEntry(entry.rowCount, entry.rawData, extra);
    }

    private static final void writeFileHeader(FileAccess indexFile,
            boolean attached, QueryState entry, int openMode,
            String encoding) throws SQLException
    {
        // Two 512-byte pages written at offset 0. page1 holds 512, -1 and 1024 as little-endian
        // ints at 0, 4 and 8, the key length at 0xC, the same flag bits as a tag header at 14, and
        // type 1 at 15. page2 comes from IndexWriter.writeFieldSizes.
        byte[] page1 = new byte[512];
        ByteCodec.writeIntLE(512, page1, 0, 4);
        ByteCodec.writeIntLE(-1, page1, 4, 4);
        ByteCodec.writeIntLE(1024, page1, 8, 4);
        ByteCodec.writeIntLE(entry.length, page1, 0xC, 2);
        if (attached || entry.sqlType == 1)
        {
            page1[14] = (byte) (page1[14] | 1);
        }
        else if (entry.sqlType == 4)
        {
            page1[14] = (byte) (page1[14] | 4);
        }
        if (entry.defaultValue != null)
        {
            page1[14] = (byte) (page1[14] | 8);
        }
        page1[15] = (byte) 1;
        // The expression text goes at 16 and is capped at 220 bytes, so it ends exactly at 0xEC
        // (236), where the filter text begins; the filter text is also capped at 220 bytes.
        byte[] exprData = CharArrays.getBytes(entry.sqlText, encoding);
        if (exprData.length > 220)
        {
            throw SQLState.SQLException(
                    "the length of " + entry.sqlText
                            + " expression is over 220"
                            + " bytes limitation.", 139264);
        }
        ByteCodec.copyBytesAt(exprData, page1, 16);
        if (entry.defaultValue != null)
        {
            byte[] filterData = CharArrays.getBytes(entry.label, encoding);
            if (filterData.length > 220)
            {
                throw SQLState.SQLException(
                        "the length of " + entry.label
                                + " expression is over 220"
                                + " bytes limitation.", 139264);
            }
            ByteCodec.copyBytesAt(filterData, page1, 0xEC);
        }
        byte[] page2 = new byte[512];
        IndexWriter.writeFieldSizes(page2, 3, 0, -1, -1);
        indexFile.writeEntry(0L, page1, page2);
    }

    private static final void writeTagDirectory(FileAccess indexFile,
            String tableName, boolean attached, QueryState[] entries,
            String encoding) throws SQLException
    {
        // Builds a multi-tag file in 512-byte blocks: a file header at offset 0, a directory of
        // 32-byte entries from the next block on, and for each tag a two-block node plus a root
        // area written by writeTagNode.
        byte[] dirHeader = new byte[512];
        dirHeader[0] = (byte) 2;
        Date now = new Date(System.currentTimeMillis());
        // The date bytes hold the year modulo 100 plus 100, then the month and the day, one byte
        // each; they are copied again to 44..46 below.
        ByteCodec.writeIntBE(DateConverter.getYear(now) % 100 + 100,
                dirHeader, 1, 1);
        ByteCodec.writeIntBE(DateConverter.getMonth(now), dirHeader, 2, 1);
        ByteCodec.writeIntBE(DateConverter.getDayOfMonth(now), dirHeader,
                3, 1);
        // At most 16 bytes of the table name are copied to offset 4.
        ByteCodec.copyBytesLimited(CharArrays.getBytes(tableName, encoding),
                dirHeader, 4, 16);
        int blockSize = 512;
        ByteCodec.writeIntBE(blockSize, dirHeader, 0x14, 2);
        int indexCount = entries.length;
        int entrySize = 32;
        int rootSize = 2;
        // With rootSize 2 the value at 0x16 is 1024. The int at 32 is the first free block, 4 +
        // count * (2 + rootSize), which is 16 for three tags.
        ByteCodec.writeIntLE(blockSize * rootSize, dirHeader, 0x16,
                2);
        dirHeader[25] = (byte) 48;
        ByteCodec.writeIntLE(entrySize, dirHeader, 0x1A, 2);
        ByteCodec.writeIntLE(indexCount, dirHeader, 28, 2);
        ByteCodec.writeIntLE(4 + indexCount * (2 + rootSize), dirHeader,
                32, 4);
        dirHeader[44] = dirHeader[1];
        dirHeader[45] = dirHeader[2];
        dirHeader[46] = dirHeader[3];
        long offset = 0L;
        indexFile.writeFully(offset, dirHeader);
        // The buffer is reused for the directory blocks. Byte 17 is set only in the first
        // directory block, because a spill clears it.
        ByteCodec.clearBytes(dirHeader);
        dirHeader[17] = (byte) 1;
        // Tag nodes start at block 4 and take two blocks each, and the root areas follow all the
        // nodes. For three tags the nodes sit at 4, 6 and 8 and the roots at 10, 12 and 14,
        // matching the free-block value above.
        int dirPos = 32;
        int tagPos = 4;
        int rootPos = tagPos + entries.length * 2;
        for (int j = 0; j < entries.length; ++j)
        {
            // A full directory block is written at the next block offset and a fresh one is
            // started; the first spill lands at 512.
            if (dirPos >= dirHeader.length)
            {
                offset += dirHeader.length;
                indexFile.writeFully(offset, dirHeader);
                ByteCodec.clearBytes(dirHeader);
                dirPos = 0;
            }
            // Each directory entry stores the tag's node block number, its name (at most 11 bytes
            // of dataBytes), a marker at +15 that is 16 for character values, 2 at +19 and the
            // type byte at +20.
            ByteCodec.writeIntLE(tagPos, dirHeader, dirPos, 4);
            ByteCodec.copyBytesLimited(entries[j].dataBytes,
                    dirHeader, dirPos + 4, 11);
            int valType =
                    ValueOps.getSqlType(entries[j].cachedValue);
            switch (valType)
            {
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    dirHeader[dirPos + 15] = (byte) 16;
                    break;
                default:
                    dirHeader[dirPos + 15] = (byte) 0;
            }
            dirHeader[dirPos + 19] = (byte) 2;
            // Numeric types give type 78 with key length 12, character types give 67 with the
            // entry's own length, and date and time types give 68 with length 8. Any other type
            // keeps 67 with length 10.
            byte dirType = (byte) 67;
            int dirLen = 10;
            switch (valType)
            {
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case 1112:
                    dirType = 78;
                    dirLen = 12;
                    break;
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    dirType = 67;
                    dirLen = entries[j].length;
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    dirType = 68;
                    dirLen = 8;
            }
            dirHeader[dirPos + 20] = dirType;
            dirPos += 32;
            // Each tag node is written as soon as its directory entry is filled, so node and root
            // positions advance with the loop.
            DBFIndex.writeTagNode(indexFile, tagPos, rootPos, rootSize,
                    blockSize, attached, entries[j], dirType, dirLen, true,
                    encoding);
            tagPos += 2;
            rootPos += rootSize;
        }
        // The last directory block is written, then zero blocks are added while the offset is at
        // most 1024. With a single directory block, that means writes at 512, then zeros at 1024
        // and 1536.
        offset += (long) dirHeader.length;
        indexFile.writeFully(offset, dirHeader);
        ByteCodec.clearBytes(dirHeader);
        while (offset <= 1024L)
        {
            offset += (long) blockSize;
            indexFile.writeFully(offset, dirHeader);
        }
    }

    private static final void writeTagNode(FileAccess indexFile,
            int tagPos, int rootPos, int rootSize, int blockSize,
            boolean attached, QueryState entry, byte dirType, int dirLen,
            boolean writeRoot, String encoding) throws SQLException
    {
        byte[] mnodeBytes = new byte[blockSize * 2];
        // Writes a two-block node at block tagPos and an empty root area of rootSize blocks at
        // block rootPos. The node holds the root block number at 0 and a flag byte at 8, which
        // always has 0x10, gets 0x40 when attached or sqlType is 1, and gets 8 when flagged.
        ByteCodec.writeIntLE(rootPos, mnodeBytes, 0, 4);
        mnodeBytes[8] = (byte) (mnodeBytes[8] | 0x10);
        if (attached || entry.sqlType == 1)
        {
            mnodeBytes[8] = (byte) (mnodeBytes[8] | 0x40);
        }
        else if (entry.sqlType == 4)
        {
            // sqlType 4 is rejected with an error; the same check is repeated before byte 23 is
            // set.
            throw SQLState.SQLException(
                    "MDX and NDX index files can't support"
                            + " PRIMARY KEY", 270337);
        }
        if (entry.flagged)
        {
            mnodeBytes[8] = (byte) (mnodeBytes[8] | 8);
        }
        mnodeBytes[9] = (byte) (mnodeBytes[9] | dirType);
        // The key length is capped at 100 bytes before the entry size is derived.
        if (dirLen > 100)
        {
            dirLen = 100;
        }
        ByteCodec.writeIntLE(dirLen, mnodeBytes, 12, 2);
        // The entry size is the key length rounded up to a multiple of 4, plus 4 for a root node
        // or 8 otherwise. The capacity is (blockSize * rootSize - 12) / entry size. Example: key
        // length 10 with writeRoot gives 12 + 4 = 16, and (1024 - 12) / 16 = 63 keys.
        int maxLen = dirLen / 4 * 4;
        if (maxLen != dirLen)
        {
            maxLen += 4;
        }
        if (writeRoot)
        {
            maxLen += 4;
        }
        else
        {
            maxLen += 8;
        }
        ByteCodec.writeIntLE((blockSize * rootSize - 8 - 4) / maxLen,
                mnodeBytes, 14, 2);
        ByteCodec.writeIntLE(maxLen, mnodeBytes, 18, 2);
        if (attached || entry.sqlType == 1)
        {
            mnodeBytes[23] = (byte) (mnodeBytes[23] | 0x40);
        }
        else if (entry.sqlType == 4)
        {
            throw SQLState.SQLException(
                    "MDX and NDX index files can't support"
                            + " PRIMARY KEY", 270337);
        }
        byte[] exprData = CharArrays.getBytes(entry.sqlText, encoding);
        if (exprData.length > 220)
        {
            throw SQLState.SQLException(
                    "the length of " + entry.sqlText
                            + " expression is over 220"
                            + " bytes limitation.", 139264);
        }
        // The expression text starts at 24 and is capped at 220 bytes.
        ByteCodec.copyBytesAt(exprData, mnodeBytes, 24);
        // With a filter, bytes 245 and 246 are set to 1 and the label text is copied at 762. The
        // 262-byte cap makes it end exactly at 1024, the end of the two-block buffer.
        if (entry.defaultValue != null)
        {
            byte[] filterData = CharArrays.getBytes(entry.label, encoding);
            if (filterData.length > 262)
            {
                throw SQLState.SQLException(
                        "the length of " + entry.sqlText + " for "
                                + entry.label + " expression is over 262"
                                + " bytes limitation.", 139264);
            }
            mnodeBytes[245] = (byte) 1;
            mnodeBytes[246] = (byte) 1;
            ByteCodec.copyBytesAt(filterData, mnodeBytes,
                    762);
        }
        indexFile.writeFully(tagPos * blockSize, mnodeBytes);
        // With rootSize 2 the node buffer already has the root area's size and is only zeroed;
        // other sizes get a new zero array.
        if (rootSize == 2)
        {
            ByteCodec.clearBytes(mnodeBytes);
        }
        else
        {
            mnodeBytes = new byte[blockSize * rootSize];
        }
        indexFile.writeFully(rootPos * blockSize, mnodeBytes);
    }

    private static final void writeNtxHeader(FileAccess indexFile,
            String tableName, boolean attached, QueryState entry,
            int decimalCount, String encoding) throws SQLException
    {
        // Writes a 1024-byte header at 0 and an empty 1024-byte root page directly after it.
        byte[] header = new byte[1024];
        header[0] = 6;
        header[2] = 1;
        ByteCodec.writeIntLE(1024, header, 4, 4);
        // The item size is length + 8 (3 + length + 5). The capacity uses 1022 bytes per page and
        // items of length + 10, and the shift binds after the subtraction. For length 10: 1022 /
        // 20 = 51, minus 1 is 50, halved gives pages = 25, and maxKeys = 50.
        ByteCodec.writeIntLE(3 + entry.length + 5, header, 0xC,
                2);
        ByteCodec.writeIntLE(entry.length, header, 0xE, 2);
        ByteCodec.writeIntLE(decimalCount, header, 16, 2);
        int pages = 1022 / (2 + entry.length + 8) - 1 >> 1;
        int maxKeys = pages << 1;
        ByteCodec.writeIntLE(maxKeys, header, 18, 2);
        ByteCodec.writeIntLE(pages, header, 20, 2);
        byte[] exprData = CharArrays.getBytes(entry.sqlText, encoding);
        // The expression area runs from 22 to 277, so the 256-byte cap keeps it clear of the
        // unique flag at 278.
        if (exprData.length > 256)
        {
            throw SQLState.SQLException(
                    "the length of " + entry.sqlText
                            + " expression is over 256"
                            + " bytes limitation.", 139264);
        }
        ByteCodec.copyBytesAt(exprData, header, 22);
        if (attached || entry.sqlType == 1)
        {
            header[278] = (byte) 1;
        }
        else if (entry.sqlType == 4)
        {
            throw SQLState.SQLException(
                    "NTX index files can't support PRIMARY KEY",
                    270337);
        }
        indexFile.writeFully(0L, header);
        ByteCodec.clearBytes(header);
        byte[] rootBytes = new byte[1024];
        // The root page gets maxKeys slots of 8 + length bytes from NtxIndexNode.writeSlots and is
        // written at offset 1024; the clear above does not change header.length.
        NtxIndexNode.writeSlots(rootBytes, maxKeys, 8 + entry.length);
        indexFile.writeFully(header.length, rootBytes);
    }

    private static final void writeIndexFile(DatabaseFile indexFile,
            FileAccess indexHandle, boolean attached, QueryState[] entries,
            String encoding) throws SQLException
    {
        // Writes a compound file: a root header at 0 whose keys are the tag names, then one header
        // per tag. The root uses 10-byte keys and stores 1024 as its first int.
        QueryState headerEntry = new QueryState();
        headerEntry.length = 10;
        headerEntry.rowCount = 0;
        headerEntry.columnCount = 1024;
        DBFIndex.writeTagHeader(indexHandle, attached, headerEntry, true,
                encoding);
        // The tag reader needs an owning DBFIndex, so a one-file instance wraps indexFile and
        // indexHandle.
        IndexWriter writer =
                new IndexWriter(new CdxTag(new DBFIndex(indexFile,
                        indexHandle), 0, 0, null, null, 0,
                        encoding));
        byte[] mkey = new byte[headerEntry.length];
        byte[][] minmax = new byte[][]{mkey, mkey};
        for (int j = 0; j < entries.length; ++j)
        {
            // Tag j is placed at 1536 * (j + 1), and its columnCount is that value plus 1024: tag
            // 0 gets 1536 and 2560, tag 1 gets 3072 and 4096. These values are written into the
            // entries that are passed in.
            entries[j].rowCount = 1536 * (j + 1);
            entries[j].columnCount = entries[j].rowCount + 1024;
            // The tag name is cut or zero-padded to 10 bytes. The same buffer is refilled for each
            // tag and passed as both elements of minmax.
            int min = entries[j].dataBytes.length <= headerEntry.length
                    ? entries[j].dataBytes.length : headerEntry.length;
            for (int i = 0; i < min; ++i)
            {
                mkey[i] = entries[j].dataBytes[i];
            }
            for (int i = min; i < headerEntry.length; ++i)
            {
                mkey[i] = 0;
            }
            writer.insertKey(minmax, entries[j].rowCount);
        }
        // The key tree is flushed before any tag header is written.
        writer.flush();
        for (int j = 0; j < entries.length; ++j)
        {
            DBFIndex.writeTagHeader(indexHandle, attached,
                    entries[j], false, encoding);
        }
    }

    protected static final int createIndex(boolean onlyForContinue,
            DbfTableFile table, String tableName,
            boolean isDirecording, int indexType,
            String defaultIndexName, String[] extensions, String indexName,
            boolean attached, QueryState[] entries, int userMode,
            int fileMode, String encoding) throws SQLException
    {
        // Resolves the file name and type, rejects a file that already exists, fills in missing
        // key lengths, writes the header for the chosen layout and attaches the file to the table.
        // Returns 0 when the file exists and onlyForContinue is set; otherwise returns 1 plus
        // whatever dropIndexFile counts in the IDS folder.
        if (indexName == null)
        {
            if (entries.length == 1)
            {
                // A single entry without a file name is named after its own dataBytes; a name that
                // already ends in a three-letter extension keeps its name and type.
                indexName =
                        CharArrays.bytesToString(entries[0].dataBytes, encoding);
                if (indexName.length() < 5
                        || indexName.charAt(indexName.length() - 4) != '.')
                {
                    // Without such an extension, MDX and NTX are named after the table, OTHER_TYPE
                    // appends defaultIndexName, and UNKNOWN_TYPE becomes OTHER_TYPE with the name
                    // unchanged. Any other type becomes an IDX file; with the defaults, tag 'CUST'
                    // with CDX type gives 'CUST.IDX'.
                    if (indexType == UNKNOWN_TYPE)
                    {
                        indexType = OTHER_TYPE;
                    }
                    else if (indexType == MDX_TYPE)
                    {
                        indexName = tableName + "." + extensions[MDX_TYPE];
                    }
                    else if (indexType == NTX_TYPE)
                    {
                        indexName = tableName + "." + extensions[NTX_TYPE];
                    }
                    else if (indexType == OTHER_TYPE)
                    {
                        indexName = indexName + defaultIndexName;
                    }
                    else
                    {
                        indexName = indexName + "." + extensions[IDX_TYPE];
                        indexType = IDX_TYPE;
                    }
                }
            }
            else if (indexType == MDX_TYPE)
            {
                // Several entries without a name go to a file named after the table: MDX stays
                // MDX, and every other type becomes CDX.
                indexName = tableName + "." + extensions[MDX_TYPE];
            }
            else
            {
                indexName = tableName + "." + extensions[CDX_TYPE];
                indexType = CDX_TYPE;
            }
        }
        else
        {
            // When a given name has a three-letter extension, the type of that extension replaces
            // indexType unless it is OTHER_TYPE or UNKNOWN_TYPE.
            int p = indexName.lastIndexOf('.');
            if (p == indexName.length() - 4 && indexName.length() >= 5)
            {
                int k = DBFIndex.getIndexType(indexName.substring(p + 1), extensions);
                if (k != indexType && k != OTHER_TYPE && k != UNKNOWN_TYPE)
                {
                    indexType = k;
                }
            }
            else if (indexType == UNKNOWN_TYPE)
            {
                // Without an extension, MDX and NTX ignore the given name and use the table's, and
                // OTHER_TYPE appends defaultIndexName. Any remaining type gets IDX for a single
                // entry and CDX for several.
                indexType = OTHER_TYPE;
            }
            else if (indexType == MDX_TYPE)
            {
                indexName = tableName + "." + extensions[MDX_TYPE];
            }
            else if (indexType == NTX_TYPE)
            {
                indexName = tableName + "." + extensions[NTX_TYPE];
            }
            else if (indexType == OTHER_TYPE)
            {
                indexName = indexName + defaultIndexName;
            }
            else if (entries.length == 1)
            {
                indexName = indexName + "." + extensions[IDX_TYPE];
                indexType = IDX_TYPE;
            }
            else
            {
                indexName = indexName + "." + extensions[CDX_TYPE];
                indexType = CDX_TYPE;
            }
        }
        DatabaseFile conFile = table.getTableFile().deriveName(indexName);
        // Existence is checked with userMode against the name derived next to the table file.
        if (DatabaseFile.exists(conFile, userMode))
        {
            if (onlyForContinue)
            {
                return 0;
            }
            throw SQLState.SQLException(
                    "Failed to create index " + conFile + " because it exists.",
                    274193);
        }
        // OTHER_TYPE is settled from the final extension, with NDX mapped to MDX so that it gets
        // the tag-directory layout.
        if (indexType == OTHER_TYPE)
        {
            indexType = DBFIndex.getIndexType(conFile.getExtension(), extensions);
            if (indexType == NDX_TYPE)
            {
                indexType = MDX_TYPE;
            }
        }
        int replaceLength = 0;
        for (int j = 0; j < entries.length; ++j)
        {
            // A length of 0 means the key width is still unknown: the expression is registered
            // first, and the width then comes from getKeyLength for the value's SQL type.
            if (entries[j].length == 0)
            {
                table.registerIndexExpr(indexName, null,
                        entries[j].cachedValue, entries[j].defaultValue);
                int valueType = ValueOps.getSqlType(entries[j].cachedValue);
                entries[j].length = DBFIndex.getKeyLength(valueType, indexType);
                // For NTX with a two-part column info, the key length becomes the scale, and
                // replaceLength becomes scale - radix - 1, or the scale itself when radix is 0.
                // Example: scale 10 and radix 2 give 7. The value is later written as the NTX
                // decimal count.
                if (indexType == NTX_TYPE)
                {
                    ColumnInfo info =
                            ColumnInfo.fromValue(entries[j].cachedValue, encoding);
                    if (info.size() == 2)
                    {
                        entries[j].length = info.getScale();
                        replaceLength = info.getScale();
                        replaceLength -= info.getRadix();
                        --replaceLength;
                        if (info.getRadix() == 0)
                        {
                            ++replaceLength;
                        }
                    }
                }
                // Widths still at 0, as for character values, are taken from the value itself.
                if (entries[j].length == 0)
                {
                    entries[j].length = ValueOps.valueLength(
                            entries[j].cachedValue, 602);
                }
            }
            // Every key, whether computed or given, must fit in 100 bytes.
            if (entries[j].length > 100)
            {
                throw SQLState.SQLException(
                        "Failed to create index " + conFile
                                + " because the length of "
                                + entries[j].cachedValue + " expression is "
                                + entries[j].length + " and beyond 100"
                                + " bytes limitation.", 139264);
            }
        }
        // The file is opened only after the name, existence and length checks pass, so a rejection
        // at those steps creates no file.
        FileAccess indexHandle =
                DatabaseFile.openAccess(conFile, 0, userMode, fileMode, 2048);
        // The branches are tried in order: NTX, then MDX, then a compound CDX file whenever the
        // type is CDX or there are several entries. The remaining single-entry cases write a
        // standalone tag header at offset 0 when isDirecording is set, or a plain single-key
        // header otherwise.
        if (indexType == NTX_TYPE)
        {
            DBFIndex.writeNtxHeader(indexHandle, tableName, attached, entries[0],
                    replaceLength, encoding);
        }
        else if (indexType == MDX_TYPE)
        {
            DBFIndex.writeTagDirectory(indexHandle, tableName, attached, entries,
                    encoding);
        }
        else if (indexType == CDX_TYPE || entries.length > 1)
        {
            DBFIndex.writeIndexFile(conFile, indexHandle, attached, entries,
                    encoding);
        }
        else if (indexType == CDX_TYPE || isDirecording)
        {
            entries[0].rowCount = 0;
            entries[0].columnCount = 1024;
            DBFIndex.writeTagHeader(indexHandle, attached, entries[0],
                    false, encoding);
        }
        else
        {
            DBFIndex.writeFileHeader(indexHandle, attached, entries[0],
                    userMode, encoding);
        }
        indexHandle.flush();
        int count = 1;
        // A CDX file sets bit 0 of byte 28 of the data file, which dropIndex later reads as the
        // compound-index flag.
        if (indexType == CDX_TYPE)
        {
            byte flag =
                    table.getDataFile().readByteAt(28L);
            if ((flag & 1) == 0)
            {
                table.getDataFile().writeByteAt(28L,
                        flag | 1);
            }
        }
        DatabaseFile prevIndex = DBFIndex.locateIndexFile(table.getTableFile());
        // Same-named files in the IDS folder are handed to dropIndexFile, and whatever it counts
        // is added to the result.
        count += DbfTable.dropIndexFile(prevIndex, indexName,
                extensions, userMode, fileMode);
        DatabaseFile[] attachFiles = new DatabaseFile[1];
        attachFiles[0] = conFile;
        try
        {
            table.attachIndexes(attachFiles, extensions, userMode, fileMode);
        }
        catch (SQLException e)
        {
            // A failing attach is rethrown as a new exception, with the original chained behind
            // it.
            SQLException warning =
                    SQLState.SQLException("Failed to create index " + conFile
                            + " because " + e.getMessage(), 393216);
            warning.setNextException(e);
            throw warning;
        }
        return count;
    }

    protected static final int dropIndex(boolean onlyForContinue,
            DbfTableFile table, String tableName, String indexName,
            ObjectList indexNames, String[] extensions, int userMode,
            int fileMode) throws SQLException
    {
        // Resolves which files to delete, deletes them, clears the compound flag when the table's
        // CDX file is gone, and purges the IDS folder. hasCompoundIndex comes from bit 0 of byte
        // 28 and is forced true when the first byte of the data file is 245; 48 and other values
        // leave it as read.
        short indexFlag =
                ByteCodec.unsignedByte(table.getDataFile().readByteAt(0L));
        boolean hasCompoundIndex =
                (table.getDataFile().readByteAt(28L) & 1)
                        != 0;
        switch (indexFlag)
        {
            case 48:
                break;
            default:
                if (indexFlag != 245)
                    break;
                hasCompoundIndex = true;
        }
        ObjectList indexFiles = ObjectList.newArrayList(5);
        if (indexName == null)
        {
            // With neither a name nor a name list, every index file that collectIndexes finds is
            // deleted. With a list, one name gives name.IDX and several give the table's CDX file.
            if (indexNames == null)
            {
                DbfTable.collectIndexes(indexFiles, table, hasCompoundIndex,
                        extensions, userMode, fileMode, true);
            }
            else if (indexNames.size() == 1)
            {
                indexName = (String) indexNames.get(0) + ".IDX";
            }
            else
            {
                indexName = tableName + ".CDX";
            }
        }
        else if (indexName.length() < 5
                || indexName.charAt(indexName.length() - 4) != '.')
        {
            // A given name without a three-letter extension gets .IDX for a one-name list and .CDX
            // otherwise.
            if (indexNames.size() == 1)
            {
                indexName = indexName + ".IDX";
            }
            else
            {
                indexName = indexName + ".CDX";
            }
        }
        // A resolved name must exist. Once it does, a non-null indexNames is refused, since single
        // names cannot be removed from a compound file.
        if (indexName != null)
        {
            DatabaseFile indexFile = table.getTableFile().deriveName(indexName);
            if (!DatabaseFile.exists(indexFile, userMode))
            {
                if (onlyForContinue)
                {
                    return 0;
                }
                throw SQLState.SQLException(
                        "Failed to drop index from " + indexFile
                                + " because it doesn't exist.", 393216);
            }
            if (indexNames != null)
            {
                throw SQLState.SQLException(
                        "Now DBF can't remove one index name from an"
                                + " compound index file", 393216);
            }
            indexFiles.add(indexFile);
        }
        for (int j = 0; j < indexFiles.size(); ++j)
        {
            DatabaseFile.delete((DatabaseFile) indexFiles.get(j));
        }
        // The flag bit is cleared only when the table's CDX file is no longer a file, so deleting
        // a separate IDX file leaves it set while the CDX file remains.
        if (hasCompoundIndex)
        {
            DatabaseFile structFile =
                    table.getTableFile().deriveName(tableName + ".CDX");
            if (!DatabaseFile.isFile(structFile, table.getOpenMode()))
            {
                byte b;
                if (((b = table.getDataFile().readByteAt(28L))
                        & 1) != 0)
                {
                    table.getDataFile().writeByteAt(28L,
                            b & 0xFE);
                }
            }
        }
        DatabaseFile prevIndex = DBFIndex.locateIndexFile(table.getTableFile());
        DbfTable.purgeIndexFiles(prevIndex, extensions);
        // Returns how many files were collected and deleted.
        return indexFiles.size();
    }

    protected final int rebuildIndexes(String tableName, int[] indexes,
            int userMode, String encoding) throws SQLException
    {
        // Rewrites an empty header for each selected slot, dispatching on the class of the slot's
        // first node; the first matching check wins. Slots whose group has no nodes, such as NDX
        // files, are skipped. Every handle is truncated before it is rewritten. attached is always
        // false here, so unique flags come only from each node's sqlType.
        for (int l = 0; l < indexes.length; ++l)
        {
            int j = indexes[l];
            if (this.entryGroups[j].length <= 0)
                continue;
            // An NTX slot reuses the node's own decimalCount.
            if (this.entryGroups[j][0] instanceof NtxIndexFile)
            {
                this.indexHandles[j].truncate(0L);
                DBFIndex.writeNtxHeader(this.indexHandles[j],
                        tableName, false, this.entryGroups[j][0],
                        ((NtxIndexFile) this.entryGroups[j][0]).decimalCount,
                        encoding);
                continue;
            }
            // A block-group slot rewrites the whole tag directory from all nodes of its group.
            if (this.entryGroups[j][0] instanceof DBFBlockGroup)
            {
                this.indexHandles[j].truncate(0L);
                DBFIndex.writeTagDirectory(this.indexHandles[j],
                        tableName, false, this.entryGroups[j], encoding);
                continue;
            }
            if (this.entryGroups[j][0] instanceof CdxTag)
            {
                this.indexHandles[j].truncate(0L);
                // Tags that have a name are rewritten as a compound file; a tag without dataBytes
                // is rewritten as a standalone tag header.
                if (this.entryGroups[j][0].dataBytes != null)
                {
                    DBFIndex.writeIndexFile(this.indexFiles[j],
                            this.indexHandles[j], false, this.entryGroups[j],
                            encoding);
                }
                else
                {
                    DBFIndex.writeTagHeader(this.indexHandles[j],
                            false, this.entryGroups[j][0], false,
                            encoding);
                }
                continue;
            }
            // Nodes of any other class leave their file untouched.
            if (!(this.entryGroups[j][0] instanceof DBFBlockHeader))
                continue;
            this.indexHandles[j].truncate(0L);
            DBFIndex.writeFileHeader(this.indexHandles[j],
                    false, this.entryGroups[j][0], userMode,
                    encoding);
        }
        // The count includes the skipped slots.
        return indexes.length;
    }

    protected static final int reindex(DbfTableFile table, String tableName,
            ObjectList indexNames, String[] extensions, int lockArg,
            int userMode, int fileMode, String encoding) throws SQLException
    {
        // Rebuilds some or all of the table's index files under a lock, then attaches them again.
        // With no index files it returns 0 when no names were requested and throws otherwise.
        DBFIndex index = table.getIndex(extensions, fileMode);
        if (index == null || index.indexFiles.length == 0)
        {
            if (indexNames == null)
            {
                return 0;
            }
            throw SQLState.SQLException(
                    "Failed to reindex " + tableName
                            + " because it hasn't" + " any index files.",
                    393216);
        }
        int[] indexArray;
        DatabaseFile[] indexFiles;
        if (indexNames == null)
        {
            indexArray = new int[index.indexFiles.length];
            indexFiles = new DatabaseFile[indexArray.length];
            for (int j = 0; j < indexArray.length; ++j)
            {
                indexArray[j] = j;
                indexFiles[j] = index.indexFiles[j];
            }
        }
        else
        {
            indexArray = new int[indexNames.size()];
            indexFiles = new DatabaseFile[indexArray.length];
            // Each requested name is resolved in the directory of each open file and compared with
            // that file's path, ignoring case; for example 't.cdx' matches '/data/T.CDX'. An
            // unmatched name aborts before anything is locked or rewritten.
            for (int j = 0; j < indexNames.size(); ++j)
            {
                int i;
                for (i = 0; i < index.indexFiles.length; ++i)
                {
                    if (!index.indexFiles[i].toString().equalsIgnoreCase(
                            new File(index.indexFiles[i].getParent(),
                                    (String) indexNames.get(j)).toString()))
                        continue;
                    indexArray[j] = i;
                    indexFiles[j] = index.indexFiles[i];
                    break;
                }
                if (i < index.indexFiles.length)
                    continue;
                throw SQLState.SQLException(
                        "Failed to reindex " + indexNames.get(j)
                                + " because it isn't" + " an index file of "
                                + tableName + ".", 393216);
            }
        }
        // The lock range is switched before access mode 0 is set and the rebuild starts, and
        // switched back only after the files have been re-attached.
        table.acquireLockRange(lockArg, 0);
        table.setAccessMode(0);
        index.rebuildIndexes(tableName, indexArray, userMode,
                encoding);
        table.attachIndexes(indexFiles, extensions, userMode,
                fileMode);
        table.acquireLockRange(0, lockArg);
        return indexArray.length;
    }

    protected void addEntries(int userMode, String encoding)
            throws SQLException
    {
        // Runs addEntriesTo over every node loaded by the constructor.
        addEntriesTo(entryList, userMode, encoding);
    }

    // Try to make it atomic: undo the entries already done when one fails.
    protected void addEntriesTo(ObjectList entries, int userMode,
            String encoding) throws SQLException
    {
        // j counts the entries already finished. When entry j fails, only entries 0 to j-1 are
        // undone through removeEntry, in their original order.
        int j = 0;
        try
        {
            j = 0;
            while (j < entries.size())
            {
                this
                        .addEntry((DbfIndexNode) entries.get(j), userMode, encoding);
                ++j;
            }
        }
        catch (SQLException e)
        {
            // Each failure during the undo is appended to the exception chain after the previous
            // one, and the original exception is rethrown.
            SQLException sqlException = e;
            for (int i = 0; i < j; ++i)
            {
                try
                {
                    this.removeEntry((DbfIndexNode) entries.get(i),
                            userMode, encoding);
                }
                catch (SQLException e1)
                {
                    sqlException.setNextException(e1);
                    sqlException = e1;
                }
            }
            throw e;
        }
    }

    private synchronized boolean addEntry(DbfIndexNode entry, int userMode,
            String encoding) throws SQLException
    {
        // A node with a filter is skipped, and false is returned, when the filter converted with
        // type 602 is false. Otherwise the node's value is converted the same way and handed to
        // the linked field, which is flushed straight away.
        if (entry.defaultValue != null)
        {
            if (!((Boolean) ValueOps.convertValue(entry.defaultValue,
                    602, encoding)).booleanValue())
            {
                return false;
            }
        }
        Object value =
                ValueOps.convertValue(entry.cachedValue, 602,
                        encoding);
        boolean ret = entry.linkedField.deleteValue(value, userMode, encoding);
        entry.linkedField.flush();
        return ret;
    }

    protected void removeEntries(int userMode, String encoding)
            throws SQLException
    {
        // Runs removeEntriesFrom over every node loaded by the constructor.
        this.removeEntriesFrom(entryList, userMode, encoding);
    }

    // Try to make it atomic: undo the entries already done when one fails.
    protected void removeEntriesFrom(ObjectList entries, int userMode,
            String encoding) throws SQLException
    {
        // Works the same way as addEntriesTo: on a failure at entry j, entries 0 to j-1 are
        // restored through addEntry, and any failures during that restore are chained.
        int j = 0;
        try
        {
            j = 0;
            while (j < entries.size())
            {
                this
                        .removeEntry((DbfIndexNode) entries.get(j), userMode, encoding);
                ++j;
            }
        }
        catch (SQLException e)
        {
            SQLException sqlException = e;
            for (int i = 0; i < j; ++i)
            {
                try
                {
                    this.addEntry((DbfIndexNode) entries.get(i),
                            userMode, encoding);
                }
                catch (SQLException e1)
                {
                    sqlException.setNextException(e1);
                    sqlException = e1;
                }
            }
            throw e;
        }
    }

    protected synchronized boolean removeEntry(DbfIndexNode entry, int userMode,
            String encoding) throws SQLException
    {
        // Uses the same filter gate, conversion and immediate flush as addEntry, but calls the
        // other method of the linked field.
        if (entry.defaultValue != null)
        {
            if (!((Boolean) ValueOps.convertValue(entry.defaultValue,
                    602, encoding)).booleanValue())
            {
                return false;
            }
        }
        Object value =
                ValueOps.convertValue(entry.cachedValue, 602,
                        encoding);
        boolean ret = entry.linkedField.insertValue(value, userMode, encoding);
        entry.linkedField.flush();
        return ret;
    }

    protected void bindRecord(DbfIndexNode entry, SortBuffer record)
            throws SQLException
    {
        // The node's linked field builds its state from the given record.
        entry.linkedField.buildFrom(record);
    }
}
