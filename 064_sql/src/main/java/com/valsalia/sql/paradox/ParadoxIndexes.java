/*
 * Manages the primary key file and the secondary index files that sit beside a table's data file:
 * it reports key metadata rows, finds and opens existing index files, writes headers for new ones
 * and deletes them. Secondary indexes live in pairs of sibling files named X and Y plus a
 * two-character suffix from a fixed table. The suffix's position decides each file's type and
 * whether the pair serves a single-field unnamed key or a compound or named one. createIndexes
 * turns index definitions into column lists and hands them to buildIndexes, which writes the px
 * and X/Y headers; createIndexes then passes the new files to the shared table's rebuildIndexes.
 * The main header's fileType and primaryKeyFieldCount are shared state: ensurePrimaryKeyFile,
 * buildIndexes and dropIndexes move fileType between 0 and 2 as a primary key file appears or goes
 * away.
 */
package com.valsalia.sql.paradox;

import com.valsalia.util.ArrayUtil;
import com.valsalia.util.StringCodec;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ColumnDefinition;

import java.sql.SQLException;

public class ParadoxIndexes
{

    // Extensions of secondary index files; the first 15 are used for single-field unnamed indexes.
    private static final String secondaryFileSuffixes[] = {
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", 
        "0B", "0C", "0D", "0E", "0F", "G0", "G1", "G2", "G3", "G4", 
        "G5", "G6", "G7", "G8", "G9", "GA", "GB", "GC", "GD", "GE", 
        "GF", "H0", "H1", "H2", "H3", "H4", "H5", "H6", "H7", "H8", 
        "H9", "HA", "HB", "HC", "HD", "HE", "HF"
    };

    /**
     * Gathers rows for the main table first and then for each index table in array order, so the
     * rows of one table stay together. A null main table or a null array is skipped, and with
     * neither the result is an empty list.
     */
    protected static ObjectList getIndexInfo(ParadoxTable mainTable, ParadoxTable indexTables[], int queryType, boolean uniqueIndexesOnly, String enc)
        throws SQLException
    {
        ObjectList ivect = new ObjectList();
        if(mainTable != null)
            fillIndexInfo(ivect, mainTable, queryType, uniqueIndexesOnly, enc);
        if(indexTables != null)
        {
            for(int i = 0; i < indexTables.length; i++)
                fillIndexInfo(ivect, indexTables[i], queryType, uniqueIndexesOnly, enc);

        }
        return ivect;
    }

    /**
     * Appends one row per key column, in key order. queryType 52 reports only tables whose keyType
     * has bit 4 set and 51 only those without it, so one table never appears under both.
     */
    private static final void fillIndexInfo(ObjectList ivect, ParadoxTable indexTable, int queryType, boolean uniqueIndexesOnly, String enc)
        throws SQLException
    {
        // With uniqueIndexesOnly a table is kept only if keyType has bit 2 or bit 4 set; bit-4
        // tables always pass this filter.
        if(uniqueIndexesOnly && (indexTable.keyType & 2) == 0 && (indexTable.keyType & 4) == 0)
            return;
        switch(queryType)
        {
        case 52:
            if((indexTable.keyType & 4) != 0)
            {
                // Six-slot row: slot 3 holds the key column name, slot 4 its 1-based position and
                // slot 5 the key's name; the other slots stay null.
                Object fields[] = new Object[6];
                String keyNames[] = indexTable.getKeyNames(enc);
                // A key without a stored secondary name is reported under the fixed name
                // PRIMARYKEY.
                if(indexTable.header.secondaryName == null)
                    fields[5] = "PRIMARYKEY";
                else
                    fields[5] = StringCodec.decode(indexTable.header.secondaryName, enc);
                for(int i = 0; i < keyNames.length; i++)
                {
                    fields[3] = keyNames[i];
                    fields[4] = new Short((short)(i + 1));
                    ivect.add(((Object) (fields)));
                    // The array just added is copied before the next column is written into it;
                    // without the copy every row in the list would show the last column. The last
                    // row needs no copy.
                    if(i < keyNames.length - 1)
                        fields = ArrayUtil.copy(fields);
                }

            }
            break;

        case 51:
            if((indexTable.keyType & 4) != 0)
                break;
            // Thirteen-slot row: slot 3 is TRUE when the index is not unique, slot 4 holds the
            // index file's location as text, slot 5 the index name, slot 6 a fixed 3, slot 7 the
            // column position, slot 8 the column name and slot 9 D or A from the header's
            // descending flag.
            Object row[] = new Object[13];
            row[3] = IndexDefinition.isUnique(indexTable.keyType) ? Boolean.FALSE : Boolean.TRUE;
            row[4] = indexTable.store.toString();
            if(indexTable.header.secondaryName == null)
                row[5] = "SECONDARYKEY";
            else
                row[5] = StringCodec.decode(indexTable.header.secondaryName, enc);
            row[6] = new Short((short)3);
            // Placeholder only; the loop overwrites slot 7 with each column's 1-based position.
            row[7] = new Short((short)1);
            String names[] = indexTable.getKeyNames(enc);
            row[9] = indexTable.header.descending ? "D" : "A";
            row[12] = null;
            for(int i = 0; i < names.length; i++)
            {
                row[7] = new Short((short)(i + 1));
                row[8] = names[i];
                ivect.add(((Object) (row)));
                // Copied for the same reason as in the other branch: a row already added must not
                // change when the next column is filled in.
                if(i < names.length - 1)
                    row = ArrayUtil.copy(row);
            }

            break;

        default:
            // Unknown queryType values are reported as an internal error rather than being
            // ignored.
            throw SqlErrors.create((new StringBuffer()).append("Internal Error in getIndexInfo: ").append(queryType).toString(), 393216);
        }
    }

    /**
     * Opens every secondary index pair of the main table, leaving out the primary key file because
     * includePrimaryIndex is false. Returns null rather than an empty array when no complete X/Y
     * pair exists, so callers must check for null. Example: with X01/Y01 and XG0/YG0 present, two
     * key tables are opened, in suffix-table order.
     */
    protected static final ParadoxTable[] openIndexes(ParadoxTable mainTable, int openType, int openMode, Session session)
        throws SQLException
    {
        ObjectList ivect = new ObjectList(3);
        collectIndexFiles(ivect, mainTable, false, false, openMode, session);
        if(ivect.size() == 0)
            return null;
        // Each collected entry is a two-element array with the X file first, because
        // collectKeyFileOnly was false.
        com.valsalia.concurrent.VirtualFile tempfiles[][] = new com.valsalia.concurrent.VirtualFile[ivect.size()][];
        ivect.copyInto(tempfiles);
        ParadoxTable indexTables[] = new ParadoxTable[tempfiles.length];
        for(int i = 0; i < tempfiles.length; i++)
            indexTables[i] = openIndex(tempfiles[i], mainTable, openType, openMode, session);

        return indexTables;
    }

    /**
     * Opens the first file with the main table as its parent argument, then the second with the
     * already opened first table as its parent argument, so the order of the two opens matters.
     * tempfiles needs at least two entries. Only the first table is returned, and this method
     * keeps no reference of its own to the second.
     */
    protected static ParadoxTable openIndex(com.valsalia.concurrent.VirtualFile tempfiles[], ParadoxTable mainTable, int openType, int openMode, Session session)
        throws SQLException
    {
        ParadoxTable keyTable = new ParadoxTable(tempfiles[0]);
        keyTable.open(mainTable, openType, openMode, session);
        ParadoxTable valueTable = new ParadoxTable(tempfiles[1]);
        valueTable.open(keyTable, openType, openMode, session);
        return keyTable;
    }

    /**
     * Maps a suffix slot to a file type: slots 0 to 14 give 4 when keyFile is true and 5
     * otherwise; later slots give 7 and 8. Callers pass false for the X file and true for the Y
     * file, so an X file at slot 15 or above gets type 8, which dropIndexes checks for when it
     * looks for named compound indexes.
     */
    private static void setIndexFileType(com.valsalia.concurrent.VirtualFile tf, int i, boolean keyFile)
    {
        int filetype;
        if(keyFile)
            if(i < 15)
                filetype = 4;
            else
                filetype = 7;
        else
        if(i < 15)
            filetype = 5;
        else
            filetype = 8;
        tf.setFileType(filetype);
    }

    /**
     * Picks the first free suffix slot for a new index pair and returns its X and Y files with
     * their types already set; nothing is created on disk here. A single-field unnamed key
     * searches slots 0 to 14, and a key with more fields or a name searches slots 15 to 46.
     * Example: a single field where X01 exists and neither X02 nor Y02 exists returns X02/Y02.
     */
    protected static final com.valsalia.concurrent.VirtualFile[] createSecondaryFiles(int keyFieldCount, byte compoundKeyName[], com.valsalia.concurrent.VirtualFile dir, int iolevel)
        throws SQLException
    {
        int offset = 0;
        int length = 15;
        if(keyFieldCount > 1 || compoundKeyName != null)
        {
            offset = 15;
            length = secondaryFileSuffixes.length;
        }
        for(int i = offset; i < length; i++)
        {
            com.valsalia.concurrent.VirtualFile keyFile = dir.withExtension((new StringBuffer()).append('X').append(secondaryFileSuffixes[i]).toString());
            // A slot counts as taken if either file of the pair exists, so a stray Y file on its
            // own still blocks its suffix.
            if(keyFile.exists())
                continue;
            com.valsalia.concurrent.VirtualFile valueFile = dir.withExtension((new StringBuffer()).append('Y').append(secondaryFileSuffixes[i]).toString());
            if(!valueFile.exists())
            {
                setIndexFileType(keyFile, i, false);
                setIndexFileType(valueFile, i, true);
                return (new com.valsalia.concurrent.VirtualFile[] {
                    keyFile, valueFile
                });
            }
        }

        // Reached when every slot in the chosen range is taken, e.g. for a 16th single-field
        // unnamed index; the other range is never tried.
        throw SqlErrors.create((new StringBuffer()).append("Failed to create secondary file for ").append(dir).append(" because failed to assign a secondary file name.").toString(), 213252);
    }

    /**
     * Returns the primary key file of a table that has primary key fields, first writing an empty
     * one when it is missing or invalid and the table has no records. In both null cases fileType
     * is set to 2 on the header object only; this method does not write the header.
     */
    protected static final com.valsalia.concurrent.VirtualFile ensurePrimaryKeyFile(ParadoxTable mainTable, int iolevel, Session session)
        throws SQLException
    {
        if(mainTable.header.primaryKeyFieldCount == 0)
        {
            mainTable.header.fileType = 2;
            return null;
        }
        com.valsalia.concurrent.VirtualFile px = mainTable.store.withExtension("px");
        px.setFileType(1);
        if(!px.isValid())
        {
            // With records present no empty px is written, since a header-only file would list
            // none of them; the table is marked with fileType 2 instead.
            if(mainTable.header.numRecords != 0)
            {
                mainTable.header.fileType = 2;
                return null;
            }
            // The primary key columns are the first primaryKeyFieldCount header fields, the same
            // leading-column rule that createIndexes enforces when keys are declared.
            ObjectList prkeyFields = new ObjectList(mainTable.header.primaryKeyFieldCount);
            prkeyFields.insertAll(0, ((Object []) (mainTable.header.fields)), 0, mainTable.header.primaryKeyFieldCount);
            writePrimaryKeyFile(false, px, prkeyFields, mainTable.header, 0, iolevel, session);
        }
        return px;
    }

    protected static final void collectIndexFiles(ObjectList ivect, ParadoxTable mainTable, boolean includePrimaryIndex, boolean collectKeyFileOnly, int iolevel, Session session)
        throws SQLException
    {
        // Only a table with fileType 0 is checked for a primary key file. If ensurePrimaryKeyFile
        // returns null the method returns at once, so no secondary files are collected either.
        if(mainTable.header.fileType == 0 && includePrimaryIndex)
        {
            com.valsalia.concurrent.VirtualFile px = ensurePrimaryKeyFile(mainTable, iolevel, session);
            if(px == null)
                return;
            // With collectKeyFileOnly the list is flat and holds bare files; otherwise every entry
            // is an array. Callers that cast entries must pass the matching flag.
            if(collectKeyFileOnly)
                ivect.add(px);
            else
                ivect.add(((Object) (new com.valsalia.concurrent.VirtualFile[] {
                    px
                })));
        }
        // Scans all 47 suffixes. Only complete pairs count, so an X file without its Y file is
        // ignored here, although it still blocks that slot in createSecondaryFiles.
        for(int offset = 0; offset < secondaryFileSuffixes.length; offset++)
        {
            com.valsalia.concurrent.VirtualFile keyFile = mainTable.store.withExtension((new StringBuffer()).append('X').append(secondaryFileSuffixes[offset]).toString());
            if(!keyFile.exists())
                continue;
            com.valsalia.concurrent.VirtualFile valueFile = mainTable.store.withExtension((new StringBuffer()).append('Y').append(secondaryFileSuffixes[offset]).toString());
            if(valueFile.exists())
            {
                // Types are set from the slot position before the files are returned, matching
                // what createSecondaryFiles assigns for the same slot.
                setIndexFileType(keyFile, offset, false);
                setIndexFileType(valueFile, offset, true);
                if(collectKeyFileOnly)
                {
                    ivect.add(keyFile);
                    ivect.add(valueFile);
                } else
                {
                    ivect.add(((Object) (new com.valsalia.concurrent.VirtualFile[] {
                        keyFile, valueFile
                    })));
                }
            }
        }

    }

    /**
     * Splits index definitions into primary key columns and per-index secondary column lists,
     * writes the new index headers through buildIndexes, saves the table header when its key count
     * or fileType changed, and asks the shared table to fill the new files. Returns the number of
     * new index entries, where a px counts as one entry and an X/Y pair also counts as one.
     */
    protected static final int createIndexes(boolean ignoreExisting, ParadoxSharedTable table, String tableName, String indexFileName, boolean unique, IndexDefinition indexes[], int openmode, int iolevel, Session session, String enc)
        throws SQLException
    {
        ObjectList primaryKeys = new ObjectList(indexes.length);
        ObjectList compoundKeys = new ObjectList(indexes.length);
        ObjectList compoundKeyNames = new ObjectList(indexes.length);
        com.valsalia.sql.common.NamedTable context = new com.valsalia.sql.common.NamedTable(table.getTableName());
        for(int i = 0; i < indexes.length; i++)
        {
            Object expressions[];
            // An index expression is either one column reference or an array of them for a
            // compound key; both forms are walked the same way.
            if(indexes[i].expression instanceof Object[])
                expressions = (Object[])indexes[i].expression;
            else
                expressions = new Object[] {
                    indexes[i].expression
                };
            for(int j = 0; j < expressions.length; j++)
            {
                // Only plain column references are accepted; any computed expression is rejected.
                if(!(expressions[j] instanceof com.valsalia.expr.Identifier))
                    throw SqlErrors.create((new StringBuffer()).append("An invalid index expression ").append(indexes[i].expression).append(", since Paradox doesn't support complicated expression!").toString(), 270337);
                com.valsalia.expr.Identifier columnRef = (com.valsalia.expr.Identifier)expressions[j];
                ParadoxField column = ParadoxSharedTable.resolveColumn(columnRef, table, context);
                if(column == null)
                    throw SqlErrors.create((new StringBuffer()).append("An invalid index expression ").append(indexes[i].expression).append(", since failed to find column ").append(columnRef.getName()).append(" !").toString(), 213249);
                if(ParadoxColumn.isLobType(column.type))
                    throw SqlErrors.create((new StringBuffer()).append("Failed to create index because ").append(column.getName()).append(" is a log column.").toString(), 139264);
                // Flag bit 4 marks primary key columns. The flags belong to the definition, so all
                // of its expressions take the same branch.
                if((indexes[i].flags & 4) != 0)
                {
                    // A column repeated across definitions is kept only once. Example: with table
                    // columns A, B, C at indexes 0, 1, 2, PRIMARY KEY (A, B) passes because A
                    // arrives when the list holds 0 columns and B when it holds 1. PRIMARY KEY (B)
                    // fails because the list is empty but B's index is 1.
                    if(!primaryKeys.contains(column))
                    {
                        // primary key columns must be the leading columns of the table, in order
                        if(primaryKeys.size() != column.index)
                            throw SqlErrors.create("Failed to create index because Paradox has strict limitatio for PRIMARY KEY column.", 139264);
                        primaryKeys.add(column);
                    }
                } else
                {
                    // Secondary key columns are built as new ParadoxField objects from the
                    // resolved column. A column is marked unique when the statement asks for
                    // uniqueness or the definition has flag bit 2.
                    ParadoxField keyColumn = new ParadoxField(column);
                    if(unique || (indexes[i].flags & 2) != 0)
                        keyColumn.setUnique(true);
                    // The first expression of each definition opens a new column list and records
                    // the definition's encoded name, so compoundKeys and compoundKeyNames stay
                    // index-aligned for buildIndexes.
                    if(j == 0)
                    {
                        compoundKeys.add(((Object) (new ObjectList(expressions.length))));
                        compoundKeyNames.add(StringCodec.encode(indexes[i].getName(enc), enc));
                    }
                    ObjectList keyFields = (ObjectList)compoundKeys.get(compoundKeys.size() - 1);
                    // fieldNumber is the column's 1-based table position, e.g. index 2 gives 3.
                    keyColumn.fieldNumber = keyColumn.index + 1;
                    keyFields.add(keyColumn);
                }
            }

        }
        ParadoxHeader header = table.getTableMeta();
        // The key count and fileType are saved before buildIndexes because it may change both on
        // the header object; the header is written back only if one of them differs afterwards.
        int primaryKeyFieldCount = header.primaryKeyFieldCount;
        byte fileType = header.fileType;
        ObjectList tfvect = buildIndexes(ignoreExisting, table.getDataFile().store, header, indexes, primaryKeys, compoundKeys, compoundKeyNames, openmode, iolevel, session);
        if(primaryKeyFieldCount != header.primaryKeyFieldCount || fileType != header.fileType)
            table.getDataFile().updateHeader();
        com.valsalia.concurrent.VirtualFile tempfiles[][] = new com.valsalia.concurrent.VirtualFile[tfvect.size()][];
        // With no new files nothing is rebuilt.
        if(tempfiles.length > 0)
        {
            tfvect.copyInto(tempfiles);
            table.rebuildIndexes(tempfiles, iolevel, session);
        }
        return ArrayUtil.countNonNull(tempfiles);
    }

    /**
     * Writes headers for a new primary key file and for each secondary index, returning one file
     * array per index created, in that order. Secondary key lists are extended in place with the
     * primary key columns and a trailing block column, so the caller's compoundKeys lists change.
     * Example: a key on C with primary key A, B gives the columns C, A, B and then Hint or Blk
     * Num.
     */
    protected static final ObjectList buildIndexes(boolean ignoreExisting, com.valsalia.concurrent.VirtualFile store, ParadoxHeader mainTable, IndexDefinition indexNames[], ObjectList primaryKeys, ObjectList compoundKeys, ObjectList compoundKeyName, int openmode, int iolevel, Session session)
        throws SQLException
    {
        ObjectList tfvect = new ObjectList(10);
        if(primaryKeys != null && primaryKeys.size() > 0)
        {
            com.valsalia.concurrent.VirtualFile px = store.withExtension("px");
            px.setFileType(1);
            // If the px already exists and ignoreExisting is set, writePrimaryKeyFile returns 0,
            // and then neither the key count nor the returned list changes.
            if(writePrimaryKeyFile(ignoreExisting, px, primaryKeys, mainTable, openmode, iolevel, session) > 0)
            {
                mainTable.primaryKeyFieldCount = primaryKeys.size();
                tfvect.add(((Object) (new com.valsalia.concurrent.VirtualFile[] {
                    px
                })));
            }
        } else
        if(mainTable.primaryKeyFieldCount > 0)
        {
            // Reached only when no new primary key columns were given and the header already has
            // some. They are loaded from its leading fields so the secondary keys below can append
            // them.
            if(primaryKeys == null)
                primaryKeys = new ObjectList();
            for(int i = 0; i < mainTable.primaryKeyFieldCount; i++)
                primaryKeys.add(mainTable.fields[i]);

        }
        if(compoundKeys != null && compoundKeys.size() > 0)
        {
            byte secondaryIndexNameBytes[] = null;
            for(int i = 0; i < compoundKeys.size(); i++)
            {
                ObjectList keyFields = (ObjectList)compoundKeys.get(i);
                int keyFieldCount = keyFields.size();
                // Empty lists are skipped, so they neither need a primary key nor take a file
                // slot.
                if(keyFieldCount <= 0)
                    continue;
                // Every secondary index needs primary key columns to append, whether they were
                // just declared or already sit in the header.
                if(primaryKeys == null || primaryKeys.size() == 0)
                    throw SqlErrors.create("Failed to create secondary index  because Paradox requires PRIMARY KEY column as precondition.", 139264);
                for(int j = 0; j < primaryKeys.size(); j++)
                {
                    Object primarykey = primaryKeys.get(j);
                    if(primarykey instanceof ParadoxField)
                    {
                        // Appended primary key columns are copies placed after the key's own
                        // columns, with fieldNumber cleared to 0. Example: with one key column,
                        // the first primary key column gets index 1.
                        ParadoxField nc = new ParadoxField((ParadoxField)primarykey);
                        nc.index = keyFieldCount + j;
                        nc.fieldNumber = 0;
                        primarykey = ((Object) (nc));
                    }
                    keyFields.add(primarykey);
                }

                // The name comes from the per-key name list when one is given, otherwise from the
                // single index definition when exactly one was passed.
                if(compoundKeyName != null)
                    secondaryIndexNameBytes = (byte[])compoundKeyName.get(i);
                else
                if(indexNames != null && indexNames.length == 1)
                    secondaryIndexNameBytes = StringCodec.encode(indexNames[0].getName(session.encoding), session.encoding);
                // Each secondary key ends with an extra column whose name depends on the header's
                // file version: Hint up to version 9 and Blk Num after that.
                ColumnDefinition pn = new ColumnDefinition(5, 2, 0, null);
                pn.setName(mainTable.fileVersionNumber <= 9 ? "Hint" : "Blk Num");
                keyFields.add(pn);
                tfvect.add(((Object) (createSecondaryIndex(store, keyFields, keyFieldCount, secondaryIndexNameBytes, mainTable, openmode, iolevel, session))));
            }

        }
        // Creating any index file switches fileType 2 back to 0, the state collectIndexFiles
        // requires before it looks for a px.
        if(tfvect.size() > 0 && mainTable.fileType == 2)
            mainTable.fileType = 0;
        return tfvect;
    }

    /**
     * Writes a new index file that holds only a header built from the given fields, and returns 1;
     * it never overwrites. An existing file gives 0 with ignoreExisting and an error otherwise,
     * and a directory of that name is always an error.
     */
    private static final int writePrimaryKeyFile(boolean ignoreExisting, com.valsalia.concurrent.VirtualFile px, ObjectList prkeyFields, ParadoxHeader mainTable, int openmode, int iolevel, Session session)
        throws SQLException
    {
        if(px.exists())
        {
            if(px.isFile())
            {
                if(ignoreExisting)
                    return 0;
                else
                    throw SqlErrors.create((new StringBuffer()).append("Failed to create primary key file ").append(px).append(" because it exists.").toString(), 274193);
            } else
            {
                throw SqlErrors.create((new StringBuffer()).append("Failed to create primary key file ").append(px).append(" because there is a directory with the same name.").toString(), 213252);
            }
        }
        ParadoxHeader pxHeader = new ParadoxHeader();
        byte fileType = (byte)px.getFileType();
        // The file's type, set earlier by the caller, goes into the header together with the
        // parent header's file version and the file's own name encoded with the session encoding.
        pxHeader.create(prkeyFields, 0, fileType, mainTable.fileVersionNumber, openmode, ParadoxHeader.makeIndexBytes(mainTable, fileType), StringCodec.encode(px.getName(), session.encoding), null, session.encoding);
        com.valsalia.concurrent.FileAccess.create(px, null, iolevel, session);
        // The file is created first and then opened; closing it in finally releases it even if
        // writing the header fails.
        RandomFile braf = com.valsalia.concurrent.FileAccess.open(px, 0, iolevel, session);
        try
        {
            ParadoxTable.resetHeader(braf, pxHeader);
        }
        finally
        {
            braf.close();
        }
        return 1;
    }

    /**
     * Creates the X/Y pair for one secondary key. The X file gets a header over all key columns
     * including the trailing block column, and the Y file gets a header over all but that last
     * column, built with the X header as its parent. Returns the two files, X first.
     */
    private static final com.valsalia.concurrent.VirtualFile[] createSecondaryIndex(com.valsalia.concurrent.VirtualFile dir, ObjectList keyFields, int keyFieldCount, byte secondaryIndexNameBytes[], ParadoxHeader mainTable, int openmode, int iolevel, Session session)
        throws SQLException
    {
        com.valsalia.concurrent.VirtualFile tfs[] = createSecondaryFiles(keyFieldCount, secondaryIndexNameBytes, dir, iolevel);
        // An unnamed single-column key has its first column renamed Sec Key, with the bytes taken
        // in the platform's default charset.
        if(keyFieldCount == 1 && secondaryIndexNameBytes == null)
            ((ParadoxField)keyFields.get(0)).name = "Sec Key".getBytes();
        ParadoxHeader keyHeader = new ParadoxHeader();
        byte fileType = (byte)tfs[0].getFileType();
        // The second argument is the column count without the trailing block column;
        // writePrimaryKeyFile passes 0 in that position.
        keyHeader.create(keyFields, keyFields.size() - 1, fileType, mainTable.fileVersionNumber, openmode, ParadoxHeader.makeIndexBytes(mainTable, fileType), StringCodec.encode(tfs[0].getName(), session.encoding), secondaryIndexNameBytes, session.encoding);
        com.valsalia.concurrent.FileAccess.create(tfs[0], null, iolevel, session);
        RandomFile braf = com.valsalia.concurrent.FileAccess.open(tfs[0], 0, iolevel, session);
        try
        {
            ParadoxTable.resetHeader(braf, keyHeader);
        }
        finally
        {
            braf.close();
        }
        ObjectList skeyFields = new ObjectList(keyFields.size() - 1);
        skeyFields.addRange(keyFields, 0, keyFields.size() - 1);
        // ignoreExisting is false here, but createSecondaryFiles only returns slots whose Y file
        // did not exist.
        writePrimaryKeyFile(false, tfs[1], skeyFields, keyHeader, openmode, iolevel, session);
        return tfs;
    }

    /**
     * Deletes index files of the main table and returns how many files the dropped entries held:
     * one for a px entry and two for an X/Y pair. With neither a file name nor index names, every
     * index including the px is dropped. Index names are matched only when exactly one is given,
     * and only against named compound index headers. A file name drops entries whose first file
     * has that name, ignoring case.
     */
    protected static final int dropIndexes(boolean ignoreMissing, ParadoxTable mainTable, String mainTableName, String indexFileName, ObjectList indexNames, int iolevel, Session session)
        throws SQLException
    {
        int filesTotal = 0;
        int iolevel_ignore = session.ioLevel;
        ObjectList filesvect_to_drop = new ObjectList(5);
        ObjectList allfilesvect = new ObjectList(5);
        // Collecting with includePrimaryIndex may itself write an empty px through
        // ensurePrimaryKeyFile, and when that returns null no secondary files are listed at all.
        collectIndexFiles(allfilesvect, mainTable, true, false, iolevel, session);
        if(indexFileName == null && indexNames == null)
            filesvect_to_drop = allfilesvect;
        else
        if(indexNames != null)
        {
            // Only X files of type 8, which come from slots 15 and above, carry a secondary name
            // to compare; the first case-insensitive match is taken.
            if(indexNames.size() == 1)
            {
                String composeKeyName = (String)indexNames.get(0);
                for(int i = 0; i < allfilesvect.size(); i++)
                {
                    com.valsalia.concurrent.VirtualFile tfs[] = (com.valsalia.concurrent.VirtualFile[])allfilesvect.get(i);
                    if(tfs[0].getFileType() == 8)
                    {
                        RandomFile braf = com.valsalia.concurrent.FileAccess.open(tfs[0], 6, 4096, session);
                        try
                        {
                            ParadoxHeader header = new ParadoxHeader();
                            header.readHeader(braf);
                            if(composeKeyName.equalsIgnoreCase(StringCodec.decode(header.secondaryName, session.encoding)))
                            {
                                filesvect_to_drop.add(((Object) (tfs)));
                                break;
                            }
                        }
                        finally
                        {
                            braf.close();
                        }
                    }
                }

            }
            // No match, or more than one name, ends here: 0 with ignoreMissing and an error
            // otherwise, and nothing is deleted.
            if(filesvect_to_drop.size() == 0)
            {
                if(ignoreMissing)
                    return 0;
                else
                    throw SqlErrors.create("Now HXTT Paradox doesn't support remove one index name from a compound index file.", 393216);
            }
        } else
        if(indexFileName != null)
        {
            for(int i = 0; i < allfilesvect.size(); i++)
            {
                com.valsalia.concurrent.VirtualFile tfs[] = (com.valsalia.concurrent.VirtualFile[])allfilesvect.get(i);
                String fileName = tfs[0].getName();
                // The px entry's first file is the px itself, so a matching name drops it too.
                if(fileName.equalsIgnoreCase(indexFileName))
                    filesvect_to_drop.add(((Object) (tfs)));
            }

            if(filesvect_to_drop.size() == 0)
            {
                if(ignoreMissing)
                    return 0;
                else
                    throw SqlErrors.create((new StringBuffer()).append("Failed to drop index from ").append(indexFileName).append(" because it doesn't exist or isn't an index file.").toString(), 393216);
            }
        }
        for(int i = 0; i < filesvect_to_drop.size(); i++)
        {
            com.valsalia.concurrent.VirtualFile tfs[] = (com.valsalia.concurrent.VirtualFile[])filesvect_to_drop.get(i);
            // Every file of an entry is counted whatever delete returns. Example: a px plus two
            // pairs gives 5.
            for(int j = 0; j < tfs.length; j++)
                tfs[j].delete();

            filesTotal += tfs.length;
        }

        // Checked after deletion, so dropping the px, or finding none, moves a fileType 0 table to
        // 2, both on the header object and in the data file.
        com.valsalia.concurrent.VirtualFile px = mainTable.store.sibling(mainTableName, "px");
        if(!px.isFile() && mainTable.header.fileType == 0)
        {
            mainTable.header.fileType = 2;
            mainTable.dataFile.writeByte(4L, 0);
        }
        return filesTotal;
    }

}
