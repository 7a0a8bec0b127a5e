/*
 * Wraps a DBF file as a derived table that reads catalog rows, and provides static helpers that
 * alter, drop or inspect a table's files. Each constructor gets a table source, then initialize
 * configures the DbfTable, prepares its fields, sets the default extension and creates the cursor.
 * Row reads, writes and end checks all go through that cursor and the DbfTable. alterTable and
 * dropTable open the table briefly, gather its own file plus companion, index and secondary files
 * through collectTableFiles and collectDependentFiles, close it, and then rename or delete the
 * listed files. readFieldDefinitions and readTableProperty scan a catalog file's Table and Field
 * rows, matching on object type, name, stored file name and parent ID.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalZipFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueChecker;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.QueryBlock;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.TableSource;
import com.valsalia.sql.JoinOrderOptimizer;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.DerivedTable;
import com.valsalia.sql.IndexFileList;

import java.io.File;
import java.sql.SQLException;

/**
 * Use to manage container file of long table name.
 */
class DbfCatalogTable extends DerivedTable
{
    /**
     * findIndexTable tries these names beside a data file, preferring INDICES and falling back to
     * ids.
     */
    private static final String indicesTableName = "INDICES";
    private static final String idsTableName = "ids";
    /**
     * Column of the index catalog whose character values name index files, resolved against the
     * catalog's own folder.
     */
    private static final String indexFilesName = "INDEXFILES";

    /**
     * Opens a catalog from the file alone, with no transaction context and a column name built
     * from the file's base name. The static readers below use this constructor.
     */
    private DbfCatalogTable(VirtualFile vfile,
                            int openMode,
                            int catalogMode,
                            ConnectionInfo props,
                            int forEnum,
                            String fields[],
                            short type,
                            boolean wildcard
                            ) throws SQLException
    {
        this(null, vfile, new com.valsalia.sql.common.ColumnName(vfile.getBaseName()), openMode, catalogMode, props, forEnum, fields, type, wildcard);
    }

    /**
     * Opens the table source through DbfConnection, then opens the DbfTable from the file,
     * attaches it and initializes it, leaving ready false. If any step throws SQLException, the
     * partly built table is passed to JoinOrderOptimizer.close before the exception is rethrown.
     */
    protected DbfCatalogTable(TransactionContext engine,
                              VirtualFile vfile,
                              com.valsalia.sql.common.ColumnName name,
                              int openMode,
                              int catalogMode,
                              ConnectionInfo props,
                              int forEnum,
                              String fields[],
                              short type,
                              boolean wildcard)
        throws SQLException
    {
        super(DbfConnection.openTableSource(engine, vfile.getBaseName(), name, openMode, props), name.toTableName());
        this.ready = false;
        try
        {
            DbfTable t;
            t = DbfTable.open(catalogMode, vfile, openMode, props);
            // initialize works on baseTable and getDbfTable reads the table back from it, so the
            // opened DbfTable must be attached before initialize runs.
            this.baseTable.attach(t);
            initialize(this, t, forEnum, openMode, catalogMode, props, fields, type, wildcard);
        }
        catch (SQLException ex)
        {
            JoinOrderOptimizer.close(this, -1);
            throw ex;
        }
    }

    /**
     * Builds on a table source that is already open, so the DbfTable comes from baseTable and is
     * not opened from a file. A failure is handled as in the other constructor.
     */
    protected DbfCatalogTable(TableSource source, String tableName, int openMode, int catalogMode, ConnectionInfo props, int forEnum, String[] fields, short type, boolean wildcard) throws SQLException
    {
        super(source, tableName);
        this.ready = false;
        try
        {
            initialize(this, getDbfTable(), forEnum, openMode, catalogMode, props, fields, type, wildcard);
        }
        catch (SQLException ex)
        {
            JoinOrderOptimizer.close(this, -1);
            throw ex;
        }
    }

    /**
     * Initialize this Dbf catalog table.
     */
    private static final void initialize(DbfCatalogTable c,
                                         DbfTable t,
                                         int forEnum,
                                         int openMode,
                                         int ioMode,
                                         ConnectionInfo props,
                                         String fields[],
                                         short type,
                                         boolean wildcard
                                         ) throws SQLException
    {
        // Settings and open mode are applied before prepare handles fields, type and wildcard. The
        // column cache and cursor are built last, from the prepared table.
        t.configure(props);
        t.setOpenMode(openMode);
        t.prepare(fields, type, wildcard, props);
        // An extension already set on baseTable is kept. The data extension is copied over only
        // when none is set and the table reports one.
        if (null == c.baseTable.getDefaultExtension() && null != t.getDataExtension())
        {
            c.baseTable.setDefaultExtension(t.getDataExtension());
        }
        // One cache slot per table column, all null at first.
        c.columnCache = new DbfColumn[t.getColumnCount()];
        c.cursor = t.createCursor(c.baseTable, forEnum);
    }

    /**
     * Casts whatever baseTable holds, so a DbfTable must have been attached by the constructor or
     * supplied by the source.
     */
    protected DbfTable getDbfTable() throws SQLException
    {
        return (DbfTable) this.baseTable.getTable();
    }

    @Override
    public boolean isEof() throws SQLException
    {
        // End of data is decided by the deleted flag of the cursor's current row. This is why the
        // scans below skip every row for which this returns true.
        return getDbfTable().isDeleted(this.cursor, this.cursor.data);
    }

    /**
     * Overridden "update" method.
     */
    @Override
    protected void updateRow(int eventMask, ObjectList fields, ObjectList variables, int flush, boolean errorRecovery) throws SQLException
    {
        // All arguments go unchanged to the DbfTable's writeRow.
        getDbfTable().writeRow(eventMask, fields, variables, flush, errorRecovery);
    }

    /**
    * Fetch values from physical table directly.
    */
    @Override
    protected ObjectList fetchRow(int flush, boolean positionToNull, String columnName) throws SQLException
    {
        // columnName is not used; the whole row is read from the DbfTable.
        return getDbfTable().readRow(flush, positionToNull);
    }

    /**
     * Returns a count. If alter reports a negative count, the table is dropped and dropTable's
     * file count is returned. If item 83 of the query block is present, the number of renamed
     * files is returned. Otherwise alter's own count is returned.
     */
    protected static int alterTable(VirtualFile vfile, String []fields, short type, QueryBlock queryBlock, short dist, int ioMode, ConnectionInfo props) throws SQLException
    {
        // Renames every collected file that belongs to the altered table.
        if (!vfile.exists())
        {
            // Both checks run before anything is opened, so a missing path or a directory fails at
            // once with the same error code.
            throw SQLState.SQLException("Failed to alter table " + vfile + " because it doesn't exist.", 212992);
        }
        else if (!vfile.isFile())
        {
            throw SQLState.SQLException("Failed to alter table "+vfile+" because it is a directory, not a file.", 212992);
        }
        DbfTable dbfTable=null;
        ColumnIndexList fileList=null;
        int count;
        try
        {
            // The table is opened with mode 1 just long enough to alter it and list its files. The
            // finally block closes it even when alter throws.
            dbfTable=DbfTable.open(ioMode, vfile, 1, props);
            dbfTable.configure(props);
            count=dbfTable.alter(queryBlock, dist, ioMode, props);
            // Files are collected only when item 83 exists and alter did not return a negative
            // count.
            if(queryBlock.getItem(83)!=null && count>=0)
            {
                // Collect all table files.
                fileList=new ObjectList(5);
                fileList.add(vfile);
                collectTableFiles(fileList, dbfTable ,fields, type, ioMode, props);
            }
        }
        finally
        {
            if(dbfTable!=null)
            {
                dbfTable.close(1, -1);
                dbfTable=null;
            }
        }
        // Runs only after the table has been closed in the finally block; dropTable then reopens
        // the file itself.
        if(count<0)
        {
            return dropTable(false, vfile, fields, type, ioMode, props);
        }
        if(fileList!=null)
        {
            // The last element of item 83's list is the new base name. Files whose base name
            // equals the old table name, ignoring case, are renamed and keep their extension. For
            // example, renaming ORDERS to SALES turns ORDERS.dbf into SALES.dbf and ORDERS.cdx
            // into SALES.cdx, while an index file with a different base name is left as it is.
            ObjectList operationDesk=(ObjectList)queryBlock.getItem(83);
            String newFilename=(String)operationDesk.get(operationDesk.size()-1);
            String ownerTableName=vfile.getBaseName();
            VirtualFile file;
            count=0;
            for(int i=0;i<fileList.size();i++)
            {
                file=(VirtualFile)fileList.get(i);
                if(file.getBaseName().equalsIgnoreCase(ownerTableName))
                {
                    String fullfilename=newFilename;
                    if(file.getExtension()!=null)
                    {
                        fullfilename+="."+file.getExtension();
                    }
                    file.renameTo(file.resolveSibling(fullfilename));
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * When ifExists is true, a missing file returns 0 instead of throwing, but a directory still
     * throws. The result is the size of the collected list, which includes the table file itself.
     */
    protected static final int dropTable(boolean ifExists, VirtualFile vfile, String []fields, short type, int ioMode, ConnectionInfo props) throws SQLException
    {
        // Deletes the table file and every file collected for it.
        if (!vfile.exists())
        {
            if (ifExists)
            {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop table " + vfile + " because it doesn't exist.", 212992);
        }
        else if (!vfile.isFile())
        {
            throw SQLState.SQLException("Failed to drop table "+vfile+" because it is a directory, not a file.", 212992);
        }
        DbfTable dbfTable=null;
        ColumnIndexList fileList=new ObjectList(5);
        try
        {
            dbfTable=DbfTable.open(ioMode, vfile, 1, props);
            dbfTable.configure(props);
            // The table file goes in before its dependents, so it is the first file deleted.
            fileList.add(vfile);
            collectTableFiles(fileList, dbfTable ,fields, type, ioMode, props);
        }
        finally
        {
            if(dbfTable!=null)
            {
                dbfTable.close(1, -1);
                dbfTable=null;
            }
        }
        // Files are deleted only after the finally block has closed the table.
        for(int i=0;i<fileList.size();i++)
        {
            ((VirtualFile)fileList.get(i)).delete();
        }
        return fileList.size();
    }

    /**
     * Fills in longName for each FieldInfo from the catalog in fp, in two passes. The first pass
     * finds the Table row whose stored file name matches indexFile and takes its OBJECTID. The
     * second pass walks the Field rows whose PARENTID equals that ID. Nothing is changed if fp is
     * not a file, if any of the five columns is missing, or if no positive ID is found.
     */
    protected static final void readFieldDefinitions(FieldInfo fields[], VirtualFile fp, VirtualFile indexFile, int ioMode, ConnectionInfo props) throws SQLException
    {
        if(fp.isFile())
        {
            DbfCatalogTable catalogTable=new DbfCatalogTable(fp, 6, ioMode, props, 1, null, (short)5, false);
            try
            {
                DbfColumn objectID=(DbfColumn)catalogTable.findColumn("OBJECTID");
                DbfColumn parentID=(DbfColumn)catalogTable.findColumn("PARENTID");
                DbfColumn objectType=(DbfColumn)catalogTable.findColumn("OBJECTTYPE");
                DbfColumn objectName=(DbfColumn)catalogTable.findColumn("OBJECTNAME");
                DbfColumn property=(DbfColumn)catalogTable.findColumn("PROPERTY");
                if(null!=objectID && null!=parentID && null!=objectType && null!=objectName && null!=property)
                {
                    // Find the object ID of the table stored in the given file.
                    int id = -1;
                    // beforeFirst puts the cursor back so moveNext starts at the first row; the
                    // second pass has to do this again.
                    catalogTable.beforeFirst();
                    while(catalogTable.moveNext(1))
                    {
                        if(!catalogTable.isEof())
                        {
                            if("Table".equals(ValueChecker.asString(catalogTable.getValue(objectType, 32, props.encoding), props.encoding)))
                            {
                                byte[] buffer=ValueChecker.asBytes(catalogTable.getValue(property, 32, props.encoding), props.encoding);
                                // A property of 15 bytes or fewer cannot hold a name past offset
                                // 15, so it is skipped.
                                if(buffer!=null && buffer.length>15)
                                {
                                    // The stored file name starts at offset 15 of the property.
                                    String filename=ValueChecker.asString(com.valsalia.global.ArrayUtil.copyUntil(buffer, 15, buffer.length-15, (byte)0), props.encoding);
                                    // When the platform separator is '/', backslashes in the
                                    // stored name become slashes so the name can be compared with
                                    // indexFile's path.
                                    if(File.separatorChar=='/')
                                    {
                                        filename=com.valsalia.global.StringUtil.replace(filename, "\\", "/");
                                    }
                                    // A row matches if its stored name equals indexFile's name
                                    // ignoring case. It also matches if the stored path ends with
                                    // that name and resolves beside fp into indexFile's folder.
                                    // For example, a stored sub/ORDERS.dbf matches indexFile
                                    // orders.dbf only when fp's sibling sub/ORDERS.dbf has the
                                    // same parent path as indexFile.
                                    if(indexFile.getName().equalsIgnoreCase(filename) || (filename.toLowerCase().endsWith(indexFile.getName().toLowerCase()) && indexFile.getParentPath().equals(fp.getSibling(filename, indexFile.getExtension()).getParentPath())))
                                    {
                                        id = ValueChecker.asInt(catalogTable.getValue(objectID, 32, props.encoding), props.encoding);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // An ID of zero or less counts as not found, which covers the -1 left when no
                    // row matched.
                    if(id > 0)
                    {
                        // So read all field names to FieldInfo.
                        int index = 0;
                        catalogTable.beforeFirst();
                        while(catalogTable.moveNext(1))
                        {
                            if(!catalogTable.isEof())
                            {
                                if("Field".equals(ValueChecker.asString(catalogTable.getValue(objectType, 32, props.encoding), props.encoding)))
                                {
                                    if (id == ValueChecker.asInt(catalogTable.getValue(parentID, 32, props.encoding), props.encoding))
                                    {
                                        // Field rows are assigned to fields by order, not by name:
                                        // the n-th matching row goes to fields[n]. For instance,
                                        // if the third such row is named CUSTOMER_NUMBER and
                                        // fields[2].name holds CUSTOMER_N, those differing bytes
                                        // become fields[2].longName.
                                        byte []s=ValueChecker.asBytes(catalogTable.getValue(objectName, 32, props.encoding), props.encoding);
                                        // If field name equals ANSI name, the long name stays null.
                                        if(com.valsalia.global.ArrayUtil.bytesEqual(s, fields[index].name))
                                        {
                                            fields[index].longName=null;
                                        }
                                        else
                                        {
                                            fields[index].longName=s;
                                        }
                                        // Stops once the last FieldInfo has been filled, so extra
                                        // Field rows never index past the array.
                                        if(++index >= fields.length)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // Closed in finally whether the scans finish, break early or throw.
                JoinOrderOptimizer.close(catalogTable, -1);
            }
        }
    }

    /**
     * Returns the name stored in the property of the first Table row whose OBJECTNAME equals
     * longTableName, ignoring case, and whose property is longer than 16 bytes. Otherwise returns
     * null, including when vfile is not a file or a column is missing. Note that the length limit
     * here is one byte stricter than in readFieldDefinitions.
     */
    protected static final String readTableProperty(VirtualFile vfile, String longTableName, int ioMode, ConnectionInfo props) throws SQLException
    {
        if(vfile.isFile())
        {
            DbfCatalogTable catalogTable=new DbfCatalogTable(vfile, 6, ioMode, props, 1, null, (short)5, false);
            try
            {
                DbfColumn objectType=(DbfColumn)catalogTable.findColumn("OBJECTTYPE");
                DbfColumn objectName=(DbfColumn)catalogTable.findColumn("OBJECTNAME");
                DbfColumn property=(DbfColumn)catalogTable.findColumn("PROPERTY");
                if(null!=objectType && null!=objectName && null!=property)
                {
                    catalogTable.beforeFirst ();
                    while(catalogTable.moveNext (1))
                    {
                        if(!catalogTable.isEof())
                        {
                            if("Table".equals(ValueChecker.asString(catalogTable.getValue(objectType, 32, props.encoding), props.encoding)))
                            {
                                if (longTableName.equalsIgnoreCase(ValueChecker.asString(catalogTable.getValue (objectName, 32, props.encoding), props.encoding)))
                                {
                                    byte[] buffer=ValueChecker.asBytes(catalogTable.getValue (property, 32, props.encoding), props.encoding);
                                    if(buffer!=null && buffer.length>16)
                                    {
                                        return ValueChecker.asString(com.valsalia.global.ArrayUtil.copyUntil(buffer, 15, buffer.length-15, (byte)0), props.encoding);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                JoinOrderOptimizer.close(catalogTable, -1);
            }
        }
        return null;
    }

    // Collects the files that belong to a table.
    private static void collectTableFiles(ColumnIndexList fileList, DbfTable dbfTable, String []fields, short type, int ioMode, ConnectionInfo props) throws SQLException
    {
        if(dbfTable.hasCompanionFile ())
        {
            VirtualFile cdx=CompanionFiles.locate(dbfTable, dbfTable.getCompanionKind());
            // A zero-length companion file stays out of the list, so alterTable does not rename it
            // and dropTable does not delete it.
            if(cdx.length()!=0)
            {
                fileList.add(cdx);
            }
        }
        collectDependentFiles(fileList, dbfTable, fields, type, ioMode, props, true);
    }

    // Checks that a relative file name does not leave the folder it is resolved against.
    private static boolean isWithinFolder(String name)
    {
        // Backslashes also count as separators. Absolute paths, names with a colon such as a drive
        // letter, and '..' segments even with spaces around them are rejected. For example,
        // 'idx/a.cdx' passes, but '../a.cdx', 'C:a.cdx' and 'sub/ .. /a.cdx' do not.
        String n = name.replace('\\', '/');
        if (n.startsWith("/") || n.indexOf(':') >= 0)
        {
            return false;
        }
        for (String part : n.split("/"))
        {
            if ("..".equals(part.trim()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Find the table name hold multi-dbf index info
    */
    private static final VirtualFile findIndexTable(VirtualFile catalogTable) throws SQLException
    {
        // INDICES is returned when it exists as a file. Otherwise the ids file is returned
        // unchecked, so the caller must test isFile itself.
        VirtualFile indicesTable=catalogTable.relatedFile(indicesTableName);
        if (indicesTable.isFile())
        {
            return indicesTable;
        }
        return catalogTable.relatedFile(idsTableName);
    }

    /**
     * Appends the files tied to the table to fileList, mostly skipping ones already listed. A
     * format 2 table adds only its dcx sibling. Other tables add index files named in a multi-dbf
     * index catalog, files found by IndexFileList.collect, the primary index at first level,
     * numbered secondary files and possibly a shared index file.
     */
    protected static final void collectDependentFiles(
            ColumnIndexList fileList,
            DbfTable dbfTable,
            String []fields,
            short type,
            int ioMode,
            ConnectionInfo props,
            boolean firstLevel
            ) throws SQLException
    {
        int dbfCount;
        if(dbfTable.getFormat()==2)
        {
            VirtualFile mdxfile;
            mdxfile=dbfTable.getDataFile().relatedFile("dcx");
            if(mdxfile.isFile() && !fileList.contains(mdxfile))
            {
                fileList.add(mdxfile);
            }
        }
        else
        {
            VirtualFile dbf=dbfTable.getDataFile();
            VirtualFile mdxfile, indexCatalog;
            mdxfile    =DBFIndex.findPrimaryIndex(dbf);
            // Check whether it is associated with multi-dbf index model.
            indexCatalog=findIndexTable(dbfTable.getDataFile());
            if(indexCatalog.isFile())
            {
                // Unlike the other readers, the index catalog is opened with the caller's fields
                // and type.
                DbfCatalogTable catalogTable=new DbfCatalogTable(indexCatalog, 6, ioMode, props, 1, fields, type, false);
                try
                {
                DbfColumn indexFiles=(DbfColumn)catalogTable.findColumn(indexFilesName);
                // Only a character INDEXFILES column is read; with any other column type no names
                // are taken from the catalog.
                if (indexFiles!=null && com.valsalia.types.FieldTypes.isCharacter(indexFiles.getType()))
                {
                    catalogTable.beforeFirst ();
                    while(catalogTable.moveNext(1))
                    {
                        if(catalogTable.isEof())
                        {
                            continue;
                        }
                        String s = ValueChecker.asString(catalogTable.getValue(indexFiles, 32, props.encoding), props.encoding);
                        // Empty names and names that would leave the catalog's folder, such as
                        // '../other.cdx', are skipped. The rest are resolved next to the catalog
                        // and added if they exist and are not listed yet.
                        if(null==s || s.length()==0 || !isWithinFolder(s))
                        {
                            continue;
                        }
                        VirtualFile indexFoxFile;
                        indexFoxFile = indexCatalog.resolveSibling(s);
                        if (indexFoxFile.isFile() && !fileList.contains(indexFoxFile))
                        {
                            fileList.add(indexFoxFile);
                        }
                    }
                }
                }
                finally
                {
                    JoinOrderOptimizer.close(catalogTable, -1);
                }
                // If the catalog is a modified LocalZipFile, the list gathered so far is stored
                // through IndexFileList against the primary index, and the catalog file is then
                // deleted.
                if (indexCatalog instanceof LocalZipFile && indexCatalog.isFile() && indexCatalog.isModified())
                {
                    IndexFileList.store(fileList, mdxfile, ioMode, dbfTable.getDataExtension());
                    indexCatalog.delete();
                }
            }
            // dbfCount keeps collect's result; a zero result, or a shared index, leads into the
            // shared index handling below.
            dbfCount   =IndexFileList.collect(fileList, mdxfile, ioMode, dbfTable.getDataExtension());
            // The primary index is added only at first level and only if it exists.
            if (firstLevel && mdxfile.isFile())
            {
                fileList.add(mdxfile);
            }
            // Unless type is 5, files named after the table with a digit from 1 to 9 appended are
            // added, using fields[type] as the extension, so fields must have an entry at that
            // index. The search stops at the first missing file: if ORDERS1 and ORDERS2 exist but
            // ORDERS3 does not, ORDERS4 is never checked.
            if (type != 5)
            {
                for(int subdbf=1;subdbf<10;subdbf++)
                {
                    VirtualFile secondary=dbfTable.getDataFile().getSibling(dbfTable.getTableName()+subdbf, fields[type]);
                    if(!secondary.isFile())
                    {
                        break;
                    }
                    if(!fileList.contains(secondary))
                    {
                        fileList.add(secondary);
                    }
                }
            }
            if (dbfCount==0 || dbfTable.isIndexShared())
            {
                VirtualFile mdxlock;
                mdxlock = DBFIndex.getSharedIndexFile(mdxfile, dbfTable.isIndexShared(), fields, ioMode);
                if (null != mdxlock)
                {
                    String mdxFilename = mdxlock.getName();
                    // The first listed file with the shared index's name, ignoring case, in the
                    // same folder is removed. The shared index is then appended, so an earlier
                    // entry ends up moved to the end of the list.
                    for(int next = 0; next<fileList.size(); next++)
                    {
                        VirtualFile file = (VirtualFile) fileList.get(next);
                        if (mdxFilename.equalsIgnoreCase(file.getName()) && mdxlock.getParentPath().equals(file.getParentPath()))
                        {
                            // Exclude main index file belongs multi-dbf model.
                            fileList.remove(next);
                            // If the primary index is a modified LocalZipFile, it is deleted. When
                            // the list is not empty, the list is then stored through IndexFileList
                            // against it.
                            if (mdxfile instanceof LocalZipFile && mdxfile.isFile() && mdxfile.isModified())
                            {
                                mdxfile.delete();
                                if (fileList.size() > 0)
                                {
                                    IndexFileList.store(fileList, mdxfile, ioMode, dbfTable.getDataExtension());
                                }
                            }
                            // Leaving after the first match also keeps the loop from running on
                            // over indexes shifted by the removal.
                            break;
                        }
                    }
                    fileList.add(mdxlock);
                }
            }
        }
    }

    @Override
    protected Object getColumnValue(String column) throws SQLException
    {
        // The value comes straight from the DbfTable by column name; the column cache is not used
        // here.
        return getDbfTable().getFieldValue(column);
    }

}
