/*
 * Creates, finds, loads, reports and deletes the index files beside a table's data file: a px
 * primary key file and X/Y secondary pairs named from the suffix table. createIndexes turns index
 * definitions into primary and secondary column lists. buildIndexes then writes the px file and
 * each secondary pair through createPrimaryKeyFile and createSecondaryIndex, and the table
 * reindexes the new files. collectIndexFiles scans the suffixes for existing pairs and feeds
 * loadIndexes and dropIndex, while collectIndexInfo turns loaded ParadoxIndex objects into
 * metadata rows. The header's primaryKeyCount and fileType are changed in place, with fileType
 * moving between 0 and 2 as key files appear and disappear.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.TableContext;
import com.valsalia.e.ColumnExpression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Crypto;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.FieldHint;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.common.ColumnResolver;

import java.sql.SQLException;

/**
 * Holds only static helpers; the suffix table is the one shared state, and its position decides
 * both file naming and file type.
 */
public class IndexBuilder
{
    // Suffixes of the X??/Y?? secondary index file pairs; the first 15 are used for single-field indexes.
    private static final String[] secondaryFileSuffixes = new String[] {
        "01", "02", "03", "04", "05",
        "06", "07", "08", "09", "0A",
        "0B", "0C", "0D", "0E", "0F",
        "G0", "G1", "G2", "G3", "G4",
        "G5", "G6", "G7", "G8", "G9",
        "GA", "GB", "GC", "GD", "GE",
        "GF", "H0", "H1", "H2", "H3",
        "H4", "H5", "H6", "H7", "H8",
        "H9", "HA", "HB", "HC", "HD",
        "HE", "HF"
    };

    /**
     * Gathers rows for the primary index first and then for each secondary index in array order,
     * so callers get primary key rows ahead of secondary ones; a null primary or null array simply
     * contributes nothing.
     */
    protected static ObjectVector collectIndexInfo(
        ParadoxIndex primaryIndex, ParadoxIndex[] secondaryIndexes,
        int reqType, boolean uniqueIndexOnly, String encoding
        ) throws SQLException
    {
        ObjectVector result = new ObjectVector();
        if (primaryIndex != null)
            appendIndexRows(result, primaryIndex, reqType, uniqueIndexOnly, encoding);
        if (secondaryIndexes != null) {
            for (int i = 0; i < secondaryIndexes.length; ++i)
                appendIndexRows(result, secondaryIndexes[i], reqType, uniqueIndexOnly, encoding);
        }
        return result;
    }

    /**
     * Appends one row per indexed field, so a three-field index adds three rows, and an index with
     * no field names adds none.
     */
    private static final void appendIndexRows(ObjectVector rows, ParadoxIndex index,
                                              int reqType, boolean uniqueIndexOnly,
                                              String encoding) throws SQLException
    {
        // With uniqueIndexOnly, only index types 2 and 3 pass; every other type is skipped before
        // the reqType is even checked.
        if (uniqueIndexOnly && (index.indexType != 2) && (index.indexType != 3)) {
            return;
        }
        switch (reqType)
        {
            // Request 4 reports only type 3 indexes as 6-slot rows: slot 3 is the field name, slot
            // 4 its 1-based position, and slot 5 the index name. Slots 0 to 2 stay null.
            case 4: {
                if (index.indexType == 3) {
                    Object[] row = new Object[6];
                    final String[] fieldNames = index.fieldNames(encoding);
                    // Without a stored name in extraBytes, the fixed name "PRIMARYKEY" is
                    // reported.
                    if (index.header.extraBytes == null) {
                        row[5] = "PRIMARYKEY";
                    }
                    else {
                        row[5] = StringCodec.toName(index.header.extraBytes, encoding);
                    }
                    for (int i = 0; i < fieldNames.length; ++i) {
                        row[3] = fieldNames[i];
                        row[4] = new Short((short) (i + 1));
                        rows.add(row);
                        // Each added row must be its own array because the next pass overwrites
                        // slots 3 and 4. The last row needs no copy since nothing touches it
                        // afterwards.
                        if (i < fieldNames.length - 1) {
                            row = ArrayUtil.copy(row);
                        }
                    }
                    break;
                }
                break;
            }
            // Request 3 reports every index except type 3 as 13-slot rows; slot 7 holds the
            // 1-based position and slot 8 the field name.
            case 3: {
                if (index.indexType != 3) {
                    Object[] row = new Object[13];
                    // Because type 3 was excluded just above, this is FALSE only for type 2 and
                    // TRUE for every other type.
                    row[3] = ((index.indexType != 2) && (index.indexType != 3) ? Boolean.TRUE : Boolean.FALSE);
                    row[4] = index.table.toString();
                    if (index.header.extraBytes == null) {
                        row[5] = "SECONDARYKEY";
                    }
                    else {
                        row[5] = StringCodec.toName(index.header.extraBytes, encoding);
                    }
                    row[6] = new Short((short) 3);
                    // This default position is overwritten on each loop pass, so it only stands
                    // when the field list is empty, in which case no row is added anyway.
                    row[7] = new Short((short) 1);
                    final String[] fieldNames = index.fieldNames(encoding);
                    // The index header's descending flag gives "D"; otherwise the order is
                    // reported as "A".
                    row[9] = (index.header.descending ? "D" : "A");
                    row[12] = null;
                    for (int i = 0; i < fieldNames.length; ++i) {
                        row[7] = new Short((short) (i + 1));
                        row[8] = fieldNames[i];
                        rows.add(row);
                        if (i < fieldNames.length - 1) {
                            row = ArrayUtil.copy(row);
                        }
                    }
                    break;
                }
                break;
            }
            // Only request codes 3 and 4 are handled, and any other value fails with an
            // SQLException.
            default:
                throw SQLState.SQLException(
                    "Internal Error in getIndexInfo: " + reqType,
                    393216);
        }
    }

    /**
     * Loads every complete X/Y pair found beside the table and returns null, not an empty array,
     * when there are none, so callers must test for null.
     */
    protected static final ParadoxIndex[] loadIndexes(ParadoxIndex primaryIndex, int blockSize,
                                                      int mode, TableContext context) throws SQLException
    {
        final ObjectList pairs = new ObjectVector(3);
        // Passing false for withPxFile leaves the px file out, and false for flat yields one
        // DbFile[2] per pair.
        collectIndexFiles(pairs, primaryIndex, false, false, mode, context);
        if (pairs.size() == 0) {
            return null;
        }
        final DbFile[][] fileSet = new DbFile[pairs.size()][];
        pairs.fillArray(fileSet);
        final ParadoxIndex[] indexes = new ParadoxIndex[fileSet.length];
        for (int i = 0; i < fileSet.length; ++i) {
            indexes[i] = loadIndexPair(fileSet[i], primaryIndex, blockSize, mode, context);
        }
        return indexes;
    }

    /**
     * Expects files[0] to be the X file and files[1] its Y file. The X index is opened against the
     * table, and the Y index is opened against that X index, so the X index must be opened first.
     */
    protected static ParadoxIndex loadIndexPair(DbFile[] files, ParadoxIndex table, int blockSize,
                                                int mode, TableContext context) throws SQLException
    {
        final ParadoxIndex index = new ParadoxIndex(files[0]);
        index.open(table, blockSize, mode, context);
        // Only the X index is returned; the local reverseIndex is not kept by this method.
        final ParadoxIndex reverseIndex = new ParadoxIndex(files[1]);
        reverseIndex.open(index, blockSize, mode, context);
        return index;
    }

    // The file type depends on whether this is the Y (reverse) half and on the suffix range.
    private static void setIndexFileType(DbFile file, int indexNumber, boolean bReverse) {
        // Types 5 and 4 belong to the first 15 suffixes, and 8 and 7 to the rest. For example,
        // suffix "04" at index 3 gives Y type 4, and "G0" at index 15 gives X type 8.
        int type;
        if (bReverse) {
            if (indexNumber < 15) {
                type = 4;
            }
            else {
                type = 7;
            }
        }
        else if (indexNumber < 15) {
            type = 5;
        }
        else {
            type = 8;
        }
        file.setFileType(type);
    }

    /**
     * The first argument is compared as a field count. A single unnamed field uses suffixes 01 to
     * 0F, while more than one field or a custom name uses G0 to HF.
     */
    protected static final DbFile[] createSecondaryFiles(
        int indexType, byte[] customName,
        DbFile dataFile, int mode) throws SQLException
    {
        int start = 0;
        int end = 15;
        if (indexType > 1 || customName != null) {
            start = 15;
            end = IndexBuilder.secondaryFileSuffixes.length;
        }
        // Takes the first suffix whose X and Y files are both absent. For example, if X01/Y01
        // exist, X02/Y02 are returned with types 5 and 4.
        for (int i = start; i < end; ++i) {
            final DbFile file1 = dataFile.withExtension("X" + IndexBuilder.secondaryFileSuffixes[i]);
            if (!file1.exists()) {
                final DbFile file2 = dataFile.withExtension("Y" + IndexBuilder.secondaryFileSuffixes[i]);
                if (!file2.exists()) {
                    setIndexFileType(file1, i, false);
                    setIndexFileType(file2, i, true);
                    return new DbFile[] { file1, file2 };
                }
                // An orphan Y file also makes its suffix unusable, and the search moves on to the
                // next one.
                continue;
            }
        }
        // Reached when every suffix in the chosen range is taken, for example 15 single-field
        // indexes already present.
        throw SQLState.SQLException("Failed to create secondary file for " + dataFile +
            " because failed to assign a secondary file name.",
            213252);
    }

    /**
     * Returns the px file for the table's primary key, creating it from the header when it is not
     * valid. It returns null when no key file applies.
     */
    protected static final DbFile getPrimaryKeyFile(
        ParadoxIndex index, int mode, TableContext context) throws SQLException
    {
        // With no key columns the header is marked with type 2, in memory only, and callers get
        // null.
        if (index.header.primaryKeyCount == 0) {
            index.header.fileType = 2;
            return null;
        }
        final DbFile px = index.table.withExtension("px");
        px.setFileType(1);
        if (!px.isValid()) {
            // A missing px file on a table with a nonzero autoIncFlag is not rebuilt; the header
            // is marked type 2 instead.
            if (index.header.autoIncFlag != 0) {
                index.header.fileType = 2;
                return null;
            }
            // The key columns are taken as the first primaryKeyCount columns of the header, and
            // the file is written with block size 0 and quiet false.
            final ObjectVector keys = new ObjectVector(index.header.primaryKeyCount);
            keys.copyFrom(0, index.header.columns, 0, index.header.primaryKeyCount);
            createPrimaryKeyFile(false, px, keys, index.header, 0, mode, context);
        }
        return px;
    }

    /**
     * Adds the table's existing index files to outFiles, either as DbFile[] sets or one by one
     * when flat is true. Each X/Y file gets its type set from its suffix position.
     */
    protected static final void collectIndexFiles(
        ObjectList outFiles, ParadoxIndex index,
        boolean withPxFile, boolean flat, int mode,
        TableContext context) throws SQLException
    {
        // The px file is considered only for a header of type 0 when withPxFile is set. Calling
        // getPrimaryKeyFile here can create a missing px file as a side effect.
        if (index.header.fileType == 0 && withPxFile) {
            final DbFile px = getPrimaryKeyFile(index, mode, context);
            // When no px file is available, the method returns before any secondary pairs are
            // scanned, so outFiles receives nothing.
            if (px == null) {
                return;
            }
            if (flat) {
                outFiles.add(px);
            }
            else {
                outFiles.add(new DbFile[] { px });
            }
        }
        // Walks all 47 suffixes and keeps a pair only when both its X and Y files exist. A lone X
        // or Y file is ignored.
        for (int i = 0; i < IndexBuilder.secondaryFileSuffixes.length; ++i) {
            final DbFile xFile = index.table.withExtension("X" + IndexBuilder.secondaryFileSuffixes[i]);
            if (xFile.exists()) {
                final DbFile yFile = index.table.withExtension("Y" + IndexBuilder.secondaryFileSuffixes[i]);
                if (yFile.exists()) {
                    setIndexFileType(xFile, i, false);
                    setIndexFileType(yFile, i, true);
                    if (flat) {
                        outFiles.add(xFile);
                        outFiles.add(yFile);
                    }
                    else {
                        outFiles.add(new DbFile[] { xFile, yFile });
                    }
                }
            }
        }
    }

    /**
     * Splits the definitions into one primary key column list and one column list per secondary
     * definition. It then writes the files, reloads the header if buildIndexes changed it, and
     * reindexes the new file sets.
     */
    protected static final int createIndexes(
        boolean quiet,
        ParadoxTableFile table, String oldName, String newName,
        boolean bUnique, IndexDefinition[] indexes,
        int blockSize, int mode, TableContext context,
        String tableEncoding) throws SQLException
    {
        final ObjectVector primaryKey = new ObjectVector(indexes.length);
        final ObjectVector secondaryKeys = new ObjectVector(indexes.length);
        final ObjectVector indexNames = new ObjectVector(indexes.length);
        final ColumnResolver tableResolver = new ColumnResolver(table.getColumns());
        for (int i = 0; i < indexes.length; ++i) {
            Object[] expressions;
            // A definition's expression is either an Object[] for a compound index or a single
            // object, which is wrapped so both go through the same loop.
            if (indexes[i].expression instanceof Object[]) {
                expressions = (Object[]) indexes[i].expression;
            }
            else {
                expressions = new Object[] { indexes[i].expression };
            }
            for (int j = 0; j < expressions.length; ++j) {
                // Each element must be a plain column reference; anything else is rejected.
                if (!(expressions[j] instanceof ColumnExpression)) {
                    throw SQLState.SQLException(
                        "An invalid index expression " + indexes[i].expression +
                        ", since Paradox doesn't support complicated expression!",
                        270337);
                }
                final ColumnExpression expr = (ColumnExpression) expressions[j];
                final ParadoxColumn col = ParadoxTableFile.findField(expr, table, tableResolver);
                if (col == null) {
                    throw SQLState.SQLException(
                        "An invalid index expression " + indexes[i].expression +
                        ", since failed to find column " + expr.getName() + " !",
                        213249);
                }
                // Columns of a large type cannot be indexed at all.
                if (ColumnDefinition.isLargeType(col.fieldType)) {
                    throw SQLState.SQLException("Failed to create index because " + col.getValue() +
                                                " is a log column.", 139264);
                }
                // Kind 3 adds to the primary key, and a column named twice is skipped rather than
                // rejected.
                if (indexes[i].kind == 3) {
                    if (primaryKey.contains(col)) {
                        continue;
                    }
                    // A column is accepted only when its decimals value equals the number of key
                    // columns already collected. The first key column needs 0, the second 1, and
                    // so on.
                    if (primaryKey.size() != col.decimals) {
                        throw SQLState.SQLException(
                            "Failed to create index because Paradox has " + "strict limitatio for PRIMARY KEY column.", 139264);
                    }
                    primaryKey.add(col);
                }
                else {
                    // Secondary indexes work on a copy, so setting the key flag and index does not
                    // alter the table's own column object.
                    final ParadoxColumn newCol = new ParadoxColumn(col);
                    if (bUnique || (indexes[i].kind == 2)) {
                        newCol.setKey(true);
                    }
                    // The first expression of a definition opens its column list and records its
                    // name bytes, keeping indexNames aligned position by position with
                    // secondaryKeys.
                    if (j == 0) {
                        secondaryKeys.add(new ObjectVector(expressions.length));
                        indexNames.add(StringCodec.toBytes(indexes[i].evaluate(tableEncoding), tableEncoding));
                    }
                    final ObjectVector colList = (ObjectVector) secondaryKeys.get(secondaryKeys.size() - 1);
                    // The copied column's index becomes its decimals plus one, so a column with
                    // decimals 2 gets index 3.
                    newCol.index = newCol.decimals + 1;
                    colList.add(newCol);
                }
            }
        }
        final FileHeader header = table.getHeader();
        // These are saved so that reloadHeader is called only when buildIndexes actually changed
        // the key count or the file type.
        final int oldFieldCount = header.primaryKeyCount;
        final byte oldStatus = header.fileType;
        final ObjectVector addedIndexes = buildIndexes(quiet, table.getPrimaryFile().table, header, indexes, primaryKey, secondaryKeys, indexNames, blockSize, mode, context);
        if (oldFieldCount != header.primaryKeyCount || oldStatus != header.fileType) {
            table.getPrimaryFile().reloadHeader();
        }
        final DbFile[][] fileSets = new DbFile[addedIndexes.size()][];
        if (fileSets.length > 0) {
            addedIndexes.fillArray(fileSets);
            table.reindexFiles(fileSets, mode, context);
        }
        return ArrayUtil.count(fileSets);
    }

    /**
     * Returns one DbFile[] per file created: [px] for a new primary key and [X, Y] for each
     * secondary index. A type 2 header becomes type 0 once anything is created.
     */
    protected static final ObjectVector buildIndexes(
        boolean quiet, DbFile dataFile, FileHeader header,
        IndexDefinition[] indexDefinitions, ObjectVector primaryKey,
        ObjectVector secondaryIndexes, ObjectVector customNames,
        int blockSize, int mode, TableContext context) throws SQLException
    {
        final ObjectVector result = new ObjectVector(10);
        if (primaryKey != null && primaryKey.size() > 0) {
            final DbFile pxFile = dataFile.withExtension("px");
            pxFile.setFileType(1);
            // createPrimaryKeyFile returns 0 when quiet and the file already exists. In that case
            // neither the key count nor the result changes.
            if (createPrimaryKeyFile(quiet, pxFile, primaryKey, header, blockSize, mode, context) > 0) {
                header.primaryKeyCount = primaryKey.size();
                result.add(new DbFile[] { pxFile });
            }
        }
        else if (header.primaryKeyCount > 0) {
            // With no new key, the existing key columns are loaded from the header so secondary
            // indexes can append them.
            if (primaryKey == null) {
                primaryKey = new ObjectVector();
            }
            for (int i = 0; i < header.primaryKeyCount; ++i) {
                primaryKey.add(header.columns[i]);
            }
        }
        if (secondaryIndexes != null && secondaryIndexes.size() > 0) {
            byte[] customName = null;
            for (int i = 0; i < secondaryIndexes.size(); ++i) {
                final ObjectVector colList = (ObjectVector) secondaryIndexes.get(i);
                final int oldSize = colList.size();
                if (oldSize > 0) {
                    // A secondary index cannot be built unless a primary key exists, either newly
                    // given or already in the header.
                    if (primaryKey == null || primaryKey.size() == 0) {
                        throw SQLState.SQLException(
                            "Failed to create secondary index " +
                            " because Paradox requires PRIMARY KEY column as precondition.",
                            139264);
                    }
                    // Secondary keys carry the primary key columns after their own columns.
                    for (int j = 0; j < primaryKey.size(); ++j) {
                        // Primary key columns are copied onto the end of each secondary list with
                        // positions following its own fields. For one own field and a two-column
                        // key, the copies get decimals 1 and 2 and index 0.
                        Object field = primaryKey.get(j);
                        if (field instanceof ParadoxColumn) {
                            field = new ParadoxColumn((ParadoxColumn) field);
                            ((ParadoxColumn) field).decimals = oldSize + j;
                            ((ParadoxColumn) field).index = 0;
                        }
                        colList.add(field);
                    }
                    // A supplied name list is read at the same position as the column list.
                    // Without one, a name is derived only when exactly one definition was given.
                    if (customNames != null) {
                        customName = (byte[]) customNames.get(i);
                    }
                    else if (indexDefinitions != null && indexDefinitions.length == 1) {
                        customName = StringCodec.toBytes(indexDefinitions[0].evaluate(context.encoding), context.encoding);
                    }
                    // A trailing hint field ends every X column list, and its label depends on the
                    // header version being 9 or below.
                    final FieldHint hint = new FieldHint(5, 2, 0, null);
                    hint.setLabel(((header.version <= 9) ? "Hint" : "Blk Num"));
                    colList.add(hint);
                    result.add(createSecondaryIndex(dataFile, colList, oldSize, customName, header, blockSize, mode, context));
                }
            }
        }
        if (result.size() > 0 && header.fileType == 2) {
            header.fileType = 0;
        }
        return result;
    }

    /**
     * Writes an empty key file holding only a header built from columnList. The file type must
     * already be set on pxFile, since it becomes the header's type. Returns 1 when written and 0
     * when skipped quietly.
     */
    private static final int createPrimaryKeyFile(
        boolean quiet, DbFile pxFile, ObjectVector columnList,
        FileHeader oldHeader, int blockSize, int mode,
        TableContext context) throws SQLException
    {
        // An existing regular file is an error unless quiet is set; an existing non-file entry is
        // an error even when quiet is set.
        if (pxFile.exists()) {
            if (pxFile.isFile()) {
                if (quiet) {
                    return 0;
                }
                throw SQLState.SQLException("Failed to create primary key file " +
                                            pxFile + " because it exists.", 274193);
            }
            else {
                throw SQLState.SQLException("Failed to create primary key file " + pxFile +
                                            " because there is a directory with the same name.", 213252);
            }
        }
        else {
            final FileHeader header = new FileHeader();
            byte indexType = (byte) pxFile.getFileType();
            // Version and type tail come from oldHeader, and the header also carries a hash of the
            // file name.
            header.initialize(columnList, 0, indexType,
                             oldHeader.version, blockSize,
                             FileHeader.typeTail(oldHeader, indexType),
                             Crypto.hashName(pxFile.getName(), context.encoding),
                             null, context.encoding);
            // The file is created before it is opened with mode 1, and the handle is released
            // right after the header is written.
            FileUtil.create(pxFile, null, mode, context);
            FileHandle store = FileUtil.open(pxFile, 1, mode, context);
            ParadoxIndex.initHeader(store, header);
            store.release();
            store = null;
            return 1;
        }
    }

    /**
     * Writes both halves of a secondary index: the X header from the full column list, then the Y
     * file through createPrimaryKeyFile. fieldCount is the index's own field count before the key
     * columns and hint were appended.
     */
    private static final DbFile[] createSecondaryIndex(
        DbFile dataFile, ObjectVector columns,
        int fieldCount, byte[] indexName,
        FileHeader oldHeader, int blockSize,
        int mode, TableContext context) throws SQLException
    {
        // The field count and name choose the suffix range, so named or compound indexes land in
        // G0 to HF.
        final DbFile[] files = createSecondaryFiles(fieldCount, indexName, dataFile, mode);
        // A single-field unnamed index labels its first column with the default text "Sec Key".
        if (fieldCount == 1 && indexName == null) {
            ((ParadoxColumn) columns.get(0)).data = "Sec Key".getBytes();
        }
        final FileHeader header = new FileHeader();
        byte indexType = (byte) files[0].getFileType();
        // The count passed is the list size minus one, which leaves out the trailing hint field.
        header.initialize(columns, columns.size() - 1, indexType, oldHeader.version, blockSize,
                         FileHeader.typeTail(oldHeader, indexType),
                         Crypto.hashName(files[0].getName(), context.encoding),
                         indexName, context.encoding);
        FileUtil.create(files[0], null, mode, context);
        FileHandle store = FileUtil.open(files[0], 1,
                                         mode, context);
        ParadoxIndex.initHeader(store, header);
        store.release();
        store = null;
        // The Y file is built from the same columns without the trailing hint field.
        final ObjectVector reverseColumns = new ObjectVector(columns.size() - 1);
        reverseColumns.addRange(columns, 0, columns.size() - 1);
        // The X header just written serves as oldHeader, so the Y file shares its version and type
        // tail; its own type, 4 or 7, was set when the pair was chosen.
        createPrimaryKeyFile(false, files[1], reverseColumns, header, blockSize,
                             mode, context);
        return files;
    }

    /**
     * Deletes every index file, the set whose index name matches names, or the sets whose first
     * file matches baseName. Returns the number of files deleted, not the number of sets.
     */
    protected static final int dropIndex(
        boolean quiet, ParadoxIndex primaryIndex,
        String tableName, String baseName, ObjectList names,
        int mode, TableContext context)
        throws SQLException
    {
        final int blockSize = context.blockSize;
        final ObjectList indexFiles = new ObjectVector(5);
        ObjectList targetFiles = new ObjectVector(5);
        // The px file is included as a one-element set, so dropping everything also removes the
        // primary key file.
        collectIndexFiles(indexFiles, primaryIndex, true, false, mode, context);
        if (baseName == null && names == null) {
            targetFiles = indexFiles;
        }
        else if (names != null) {
            // Only a single name is looked up, and only in type 8 X files, since those are the
            // ones that carry a stored name. The first case-insensitive match wins.
            if (names.size() == 1) {
                final String indexName = (String) names.get(0);
                for (int i = 0; i < indexFiles.size(); ++i) {
                    final DbFile[] fileSet = (DbFile[]) indexFiles.get(i);
                    if (fileSet[0].getFileType() == 8) {
                        final FileHandle store =
                            FileUtil.open(fileSet[0],
                                          6,
                                          4096, context);
                        try {
                            final FileHeader header = new FileHeader();
                            header.readHeader(store);
                            if (indexName.equalsIgnoreCase(StringCodec.toName(header.extraBytes, context.encoding))) {
                                targetFiles.add(fileSet);
                                break;
                            }
                            continue;
                        }
                        finally {
                            store.release();
                        }
                    }
                }
            }
            // Several names, or a name with no match, give 0 when quiet and an error otherwise.
            if (targetFiles.size() == 0) {
                if (quiet) {
                    return 0;
                }
                throw SQLState.SQLException(
                    "Now HXTT Paradox doesn't support remove one index name from a compound index file.",
                    393216);
            }
        }
        else if (baseName != null) {
            for (int i = 0; i < indexFiles.size(); ++i) {
                final DbFile[] fileSet = (DbFile[]) indexFiles.get(i);
                // baseName is compared, ignoring case, with the first file of each set, which is
                // the X file or the px file. Every matching set is dropped.
                if (fileSet[0].getName().equalsIgnoreCase(baseName)) {
                    targetFiles.add(fileSet);
                }
            }
            if (targetFiles.size() == 0) {
                if (quiet) {
                    return 0;
                }
                throw SQLState.SQLException(
                    "Failed to drop index from " + baseName +
                    " because it doesn't exist or isn't an index file.",
                    393216);
            }
        }
        int dropCount = 0;
        for (int i = 0; i < targetFiles.size(); ++i) {
            final DbFile[] fileSet = (DbFile[]) targetFiles.get(i);
            for (int j = 0; j < fileSet.length; ++j) {
                fileSet[j].delete();
            }
            // A px set adds 1 and an X/Y pair adds 2; dropping everything from a table with a px
            // file and one pair returns 3.
            dropCount += fileSet.length;
        }
        // Once the px file is gone from a type 0 table, type 2 is set in memory and also written
        // to byte 4 of the primary file.
        if (!primaryIndex.table.withExtension("px").isFile() &&
            primaryIndex.header.fileType == 0) {
            primaryIndex.header.fileType = 2;
            primaryIndex.store.writeByte(4L, primaryIndex.header.fileType);
        }
        return dropCount;
    }
}
