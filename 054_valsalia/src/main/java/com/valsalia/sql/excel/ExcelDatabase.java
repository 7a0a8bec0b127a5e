/*
 * Serves a folder of workbook files, or a single workbook, as a database: directories and workbook
 * paths act as catalogs and schemas, and sheets act as tables. Metadata calls find workbooks with
 * collectTableNodes or collectCatalogs, list their sheets, build fixed-width Object[] rows and
 * sort them, mostly through projectAndSort. Table names are turned into a workbook file by
 * getDatabaseFile and findDatabaseFile, and the actual work is then handed to ExcelConnection,
 * ExcelTable or ExcelResult. Every method that calls openFile releases the workbook in a finally
 * block through closeFile, using the shared openMode and the URL's lockOwner. The extensions list
 * fixed in the constructor decides which files count as workbooks, both during discovery and
 * during resolution.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.Condition;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.data.ConnectionUrl;
import com.valsalia.io.VirtualFile;
import com.valsalia.sort.Sorter;
import com.valsalia.sql.AbstractDatabase;
import com.valsalia.sql.Cache;
import com.valsalia.sql.CachedRowSetBase;
import com.valsalia.sql.DatabaseSupport;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.ConnectionContext;
import com.valsalia.sql.RowBase;
import com.valsalia.sql.StatementContext;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Fills in the protected metadata and DDL hooks of AbstractDatabase for workbooks. Several of
 * these hooks return an empty list or 0 without touching any file.
 */
public final class ExcelDatabase extends AbstractDatabase
{
    /**
     * Without an OtherExtension property, files ending in XLS are the only ones recognized as
     * workbooks.
     */
    private static final String[] defaultExtensions={"XLS"};

    /**
     * Entries are compared against upper-cased file names and extensions, so they must be upper
     * case. The order also sets the search order in findDatabaseFile and collectTableNodes.
     */
    private String  extensions[]=defaultExtensions;
    /**
     * When true, a string or date in row 0 of a column becomes that column's name in addTableInfo,
     * and ExcelResult receives the same flag.
     */
    protected boolean   firstRowHasNames   = true;
    /**
     * Number of leading rows that fitColumn inspects to infer each column's type in addTableInfo.
     * It defaults to 10 and can be overridden by the maxScanRows property.
     */
    protected int       maxScanRows        = 10;
    protected Cache     cache         = new Cache();
    /**
     * One static value passed both to ExcelConnection.open and to releaseLock, so a lock is always
     * released with the same mode it was taken with.
     */
    private static int  openMode=6;

    /**
     * Reads the optional connection properties before fixing the extension list. With p null, all
     * defaults stay in place.
     */
    public ExcelDatabase(ConnectionUrl urls, java.util.Properties p, ConnectionPool pool)
        throws java.sql.SQLException
    {
        super(urls,p,pool);
        if (p!=null)
        {
            String tmp=p.getProperty("OtherExtension");
            // The extra extension is upper-cased and put ahead of XLS. For example, "xlsx" gives
            // {"XLSX","XLS"}, so that suffix is tried first. extensions[0] is still XLS here
            // because only the default array has been assigned.
            if (tmp!=null)  extensions=new String[]{tmp.toUpperCase(),extensions[0]};
            tmp=p.getProperty("maxScanRows");
            // Integer.parseInt throws NumberFormatException for a non-numeric value, which aborts
            // construction.
            if (tmp!=null)  maxScanRows=Integer.parseInt(tmp);
            firstRowHasNames=ConnectionUrl.getBoolean(p,"FirstRowHasNames",true);
        }
        // The URL is marked as file based before initExtensions receives the final extension list.
        urls.fileBased = true;
        initExtensions(urls,extensions);
        // DatabaseSupport is created last, once every setting above has been settled.
        databaseSupport=new DatabaseSupport(this);
    }

    // Builds upper-cased sort keys from the given columns and sorts the rows by them
    private static final ObjectList projectAndSort (ObjectList r, int index[],String encoding)
        throws java.sql.SQLException
    {
        // Zero or one row needs no sorting, so the same list comes back unchanged.
        if (r.size()<=1) return r;
        ObjectList sortKeys=new ObjectList(r.size());
        for (int i=0;i<r.size();i++)
        {
            Object aRow[]=(Object[])r.get(i);
            // Each key row is as wide as index. For example, getTables passes {3,1,2}, giving keys
            // [TABLE_TYPE, TABLE_SCHEM, TABLE_NAME].
            Object newRow[]=new Object[index.length];
            for (int j=0;j<index.length;j++)
            {
                newRow[j]=aRow[index[j]];
                // Only strings are normalized and upper-cased, so the sort ignores letter case.
                // Non-strings, such as the Integer ORDINAL_POSITION, stay as they are.
                if (newRow[j] instanceof String)  newRow[j]=normalizeName((String)newRow[j]).toUpperCase();
            }
            sortKeys.add((Object)newRow);
        }
        // sortKeys holds only the sort keys, parallel to r by index; the original rows come back in key
        // order.
        return Sorter.sort(r,new boolean[index.length],sortKeys,encoding);
    }
    protected String getDriverName()
    {
        return ExcelDriver.getDriverName();
    }

    /**
     * Opens the workbook f only to read its sheet names. It then passes each sheet that matches
     * tableNamePattern to AbstractDatabase.collectTableInfo with the caller's kind, which is 1
     * from listTables and 2 from getIndexInfo.
     */
    private static final void collectTables(int flags1,
                                            ObjectList ret,ExcelDatabase db, VirtualFile f, String databaseName,
                                            String schemaPattern, String tableNamePattern,
                                            String typeCondition)
        throws java.sql.SQLException
    {
        String tables[]=listSheetNames(db,f);
        for (int i=0;i<tables.length;i++)
            if (matchesPattern(tables[i],tableNamePattern))
                AbstractDatabase.collectTableInfo(flags1,ret,db,f,databaseName,schemaPattern,tables[i],typeCondition);
    }

    /**
     * Resolves the catalog directory and collects every workbook under it that matches the schema
     * pattern. It then gathers per-sheet rows of kind 1 from each workbook into one list.
     */
    private static final ObjectList listTables(ExcelDatabase db, VirtualFile base, String databaseName,
                                               String schemaPattern, String tableNamePattern,
                                               String typeCondition, int maxScanRows, ConnectionUrl urls)
        throws java.sql.SQLException
    {
        VirtualFile f=resolveCatalog(base,databaseName);
        ObjectList r=new ObjectList(40);
        // A null or empty schema pattern becomes "%", so every workbook under the catalog is a
        // candidate.
        if (schemaPattern==null||schemaPattern.length()==0) schemaPattern="%";

        ObjectList matchedFiles=new ObjectList(10);
        ObjectList matchedPrefixes=new ObjectList(10);
        collectTableNodes(db,matchedFiles,matchedPrefixes,null, f, schemaPattern,
            urls.timeout, urls.fileType);

        // matchedFiles and matchedPrefixes are filled in step, so prefix i is the schema of file
        // i. That prefix is null when the catalog path itself was a file.
        for (int i=0;i<matchedFiles.size();i++)
            collectTables(1,r,db,(VirtualFile)matchedFiles.get(i),databaseName,
                     (String)matchedPrefixes.get(i),tableNamePattern,typeCondition);

        return r;
    }

    /**
     * Kind 1: one getColumns row per sheet column whose name matches the pattern, named by its
     * first-row text (with firstRowHasNames) or its letters, typed as the sheet writer infers it
     * from the first maxScanRows rows. A sheet holds no index or key, so the index and key kinds
     * (2 to 4) add no row.
     */
    protected void addTableInfo(int kind, ObjectList ret, VirtualFile f, String catalog, String schema,
                                String table, String pattern)
        throws java.sql.SQLException
    {
        if (kind!=1) return;
        ExcelConnection excelConnection=null;
        try
        {
            // The open happens inside the try so that the finally block releases the workbook even
            // if findTable throws. closeFile ignores a null connection when the open itself
            // failed.
            excelConnection=openFile(this,f);
            SheetWriter sheet=excelConnection.findTable(table,getCharset());
            // A missing sheet simply adds no rows, and the finally block still releases the
            // workbook.
            if (sheet==null) return;
            for (int i=0;i<sheet.getMaxColumn();i++)
            {
                String name=null;
                // Numeric or empty first-row cells, or any cell when firstRowHasNames is false,
                // leave name null, so the column falls back to its letters from CellRefFormatter.
                IndexedValue first=firstRowHasNames?sheet.getCell(0,i):null;
                if (first!=null&&(first.getValue() instanceof String||first.getValue() instanceof java.util.Date))
                    name=first.getValue().toString();
                if (name==null) name=CellRefFormatter.columnLetters(i);
                // The pattern is tested against the chosen name, so an unnamed column is matched
                // by its letters.
                if (pattern!=null&&!matchesPattern(name,pattern)) continue;
                ColumnKey key=new ColumnKey(name,i);
                // fitColumn sets the type of key from at most maxScanRows rows, and key.getType()
                // then fills DATA_TYPE and TYPE_NAME.
                sheet.fitColumn(key,maxScanRows);
                // getColumns rows are 18 wide. Slots not assigned below, such as COLUMN_SIZE and
                // DECIMAL_DIGITS, stay null.
                Object aRow[]=new Object[18];
                aRow[0]=catalog;                                    //TABLE_CAT
                aRow[1]=schema;                                     //TABLE_SCHEM
                aRow[2]=table;                                      //TABLE_NAME
                aRow[3]=name;                                       //COLUMN_NAME
                aRow[4]=new Integer(key.getType());                 //DATA_TYPE
                // JDBCType.valueOf throws IllegalArgumentException if the inferred type code is
                // not a standard java.sql.Types value.
                aRow[5]=java.sql.JDBCType.valueOf(key.getType()).getName(); //TYPE_NAME
                aRow[9]=new Integer(10);                            //NUM_PREC_RADIX
                aRow[10]=new Integer(java.sql.DatabaseMetaData.columnNullable); //NULLABLE
                // ORDINAL_POSITION is 1-based, so sheet column 0 reports 1. getColumnInfo sorts on
                // this slot.
                aRow[16]=new Integer(i+1);                          //ORDINAL_POSITION
                aRow[17]="YES";                                     //IS_NULLABLE
                ret.add((Object)aRow);
            }
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }

    /**
     * Produces one 10-column getTables row for each sheet of f whose name matches the pattern. The
     * workbook's path prefix becomes TABLE_SCHEM, and the sheet name is placed in both TABLE_NAME
     * and REMARKS.
     */
    private static final void addTableRow(ObjectList r, ExcelDatabase db, VirtualFile f, String catalog_name,
                                          String schema_name, String tableNamePattern,
                                          String type,String remarks)
        throws java.sql.SQLException
    {
        String tables[]=listSheetNames(db,f);
        for (int i=0;i<tables.length;i++)
        {
            String tableName=tables[i];
            if (matchesPattern(tableName,tableNamePattern))
            {
                Object aRow[]=new Object[10];
                aRow[0]     = catalog_name;         //TABLE_CAT
                aRow[1]     = schema_name;      //TABLE_SCHEM
                aRow[2]     = tableName;             //TABLE_NAME
                aRow[3]     = type;                 //TABLE_TYPE
                aRow[4]     = tableName;             //REMARKS
                aRow[5]     = null;                 //TYPE_CAT
                aRow[6]     = null;                 //TYPE_SCHEM
                aRow[7]     = null;                 //TYPE_NAME
                aRow[8]     = null;                 //SELF_REFERENCING_COL_NAME
                aRow[9]     = null;                 //REF_GENERATION
                r.add((Object)aRow);
            }
        }
    }

    // Walks the directory tree and collects the workbook files whose path matches the pattern
    private static final void collectTableNodes(ExcelDatabase db, ObjectList files, ObjectList prefixes, String prefix, VirtualFile f, String schemaPattern, int maxScanRows, String fileType)
        throws java.sql.SQLException
    {
        // When the starting node is a file, the URL names a single workbook. It is returned alone
        // with a null prefix, with no extension or pattern check.
        if (f.isFile())
        {
            files.add(f);
            prefixes.add((Object)null);
            return;
        }
        String names[]=f.isDirectory()?f.list():new String[]{f.getName()};
        for (int i=0;i<names.length;i++)
        {
            VirtualFile child=f.getChild(names[i]);
            if (child.isDirectory())
            {
                // Directory prefixes are upper-cased and joined with '/'. For example, directories
                // "a" and then "b" give "A/B".
                String nextPrefix=child.getName().toUpperCase();
                if (prefix!=null) nextPrefix=new StringBuffer().append(prefix).append('/').append(nextPrefix).toString();
                if (!matchesPattern(nextPrefix,schemaPattern))
                {
                }
                // The joined prefix is passed down, so a nested workbook's prefix includes every
                // directory level above it.
                collectTableNodes(db,files,prefixes,nextPrefix,child,schemaPattern,maxScanRows,fileType);
            }
            else if (child.isFile())
            {
                // Extensions are tried in list order. The break after the first match records a
                // file only once, even when two extensions both fit.
                for (int m=0;m<db.extensions.length;m++)
                {
                    String suffix=db.extensions[m];
                    String suffixPattern=schemaPattern;
                    // With no pattern, the filter becomes "%." plus the extension, for example
                    // "%.XLS".
                    if (suffixPattern==null||suffixPattern.length()==0) suffixPattern="%."+suffix;
                    else
                    {
                        // A pattern that does not already end in the extension has it appended.
                        // For example, "SALES%" becomes "SALES%.XLS", so a schema pattern can name
                        // a workbook without its suffix.
                        if (suffixPattern.toUpperCase().endsWith(suffix));
                        else suffixPattern=suffixPattern+"."+suffix;
                    }
                    // The suffix test uses the upper-cased file name, but the prefix keeps the
                    // file's own case. A file "Book.xls" inside directory "a" therefore yields
                    // "A/Book.xls".
                    if (child.getName().toUpperCase().endsWith(suffix))
                    {
                        String nextPrefix=child.getName();
                        if (prefix!=null) nextPrefix=new StringBuffer().append(prefix).append('/').append(nextPrefix).toString();
                        if (matchesPattern(nextPrefix,suffixPattern))
                        {
                            files.add(child);
                            prefixes.add((Object)nextPrefix);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when the types filter excludes TABLE or when the catalog does not
     * exist. Otherwise it builds one getTables row per matching sheet of every matching workbook.
     */
    private static final ObjectList findTables(ExcelDatabase db, VirtualFile base, String databaseName,
                                               String schemaPattern, String tableNamePattern,
                                               String typeCondition[], String fileType)
        throws java.sql.SQLException
    {
        // TABLE is the only table type produced. A null types array means no filter, while an
        // array without an exact "TABLE" entry matches nothing.
        if (typeCondition!=null && java.util.Arrays.asList((Object[])typeCondition).indexOf((Object)"TABLE")<0)
        {
            return new ObjectList(0);
        }
        VirtualFile f=resolveCatalog(base,databaseName);
        // A missing catalog gives an empty result instead of an error.
        if (!f.exists()) return new ObjectList(0);
        ObjectList r=new ObjectList(40);
        if (schemaPattern==null||schemaPattern.length()==0) schemaPattern="%";

        ObjectList matchedFiles=new ObjectList(10);
        ObjectList matchedPrefixes=new ObjectList(10);
        collectTableNodes(db,matchedFiles,matchedPrefixes,null, f, schemaPattern,db.getTimeout(),fileType);

        for (int i=0;i<matchedFiles.size();i++)
        {
            String prefix=(String)matchedPrefixes.get(i);
            // The workbook's prefix from collectTableNodes is reported as the schema of each of
            // its sheets.
            addTableRow(r,db,(VirtualFile)matchedFiles.get(i),databaseName,prefix,tableNamePattern,"TABLE",fileType);
        }
        return r;
    }

    protected ObjectList getTables(String catalog, String schemaPattern,
                                   String tableNamePattern, String[] types,String fileType)
        throws java.sql.SQLException
    {
        // Catalog and patterns are normalized before matching so that they compare like the names
        // built during discovery.
        String databaseName=normalizeName(catalog);
        schemaPattern=normalizeName(schemaPattern);
        tableNamePattern=normalizeName(tableNamePattern);
        // A null or empty table pattern means every sheet.
        if (tableNamePattern==null||tableNamePattern.length()==0) tableNamePattern="%";
        ObjectList r=findTables(this,getConnectionUrl().base,databaseName,schemaPattern, tableNamePattern, types,fileType);
        // Sorts by TABLE_TYPE, then TABLE_SCHEM, then TABLE_NAME, the order in which getTables
        // results are listed.
        int index[]={3,1,2};
        return projectAndSort(r,index,getCharset());
    }

    protected ObjectList getColumnInfo(String catalog, String schemaPattern,
                                       String tableNamePattern, String columnNamePattern)
        throws java.sql.SQLException
    {
        String databaseName=normalizeName(catalog);
        schemaPattern=normalizeName(schemaPattern);
        tableNamePattern=normalizeName(tableNamePattern);
        if (tableNamePattern==null||tableNamePattern.length()==0) tableNamePattern="%";
        ObjectList r=listTables(this,getConnectionUrl().base,databaseName,schemaPattern, tableNamePattern, columnNamePattern, getTimeout(),getConnectionUrl());
        // Sorts by TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION. The ordinal stays an Integer key
        // because projectAndSort upper-cases only strings.
        int index[]={1,2,16};
        return projectAndSort(r,index,getCharset());
    }

    protected ObjectList getIndexInfo(String catalog, String schemaPattern,String tab, String fileType)
        throws java.sql.SQLException
    {
        String databaseName=normalizeName(catalog);
        schemaPattern=normalizeName(schemaPattern);
        tab=normalizeName(tab);
        // Unlike getTables, this resolves one workbook from catalog and schema, and
        // findDatabaseFile throws if the URL layout does not fit.
        VirtualFile f=findDatabaseFile(this,databaseName,schemaPattern);
        ObjectList r=new ObjectList(40);
        collectTables(2, r, this, f, databaseName, schemaPattern, tab, fileType);
        // Sorts the rows in place on slots 2 and 6 with ObjectList.sort, not through
        // projectAndSort.
        int index[]={2,6};
        r.sort(index,getCharset());
        return r;
    }


    protected ObjectList getCatalogs()  throws java.sql.SQLException
    {
        ObjectList files=new ObjectList(20);
        // Recursively gathers one single-column row per workbook path under the base.
        collectCatalogs(files,getConnectionUrl().base,null,getTimeout());
        int index[]={0};
        // Paths are sorted case-insensitively because projectAndSort upper-cases the string keys.
        ObjectList realFiles    =projectAndSort(files,index,getCharset());
        // When no workbook is found, a single row holding a quoted dot is returned, so the catalog
        // list is never empty.
        if (realFiles.size()==0)
        {
            Object noCatalogRow[]=new Object[1];
            noCatalogRow[0]="\".\"";
            realFiles.insert(0,noCatalogRow);
        }
        return realFiles;
    }
    private void collectCatalogs (ObjectList r,VirtualFile f, String p,int timeout)
        throws java.sql.SQLException
    {
        // A null base adds nothing. A null result from list(), as for a non-directory, is skipped
        // the same way.
        if (f==null) return;
        String names[]=f.list();
        if (names!=null)
        {
            for (int i=0;i<names.length;i++)
            {
                VirtualFile child=f.getChild(names[i]);
                if (child.isDirectory())
                {
                    String nextPrefix=child.getName();
                    if (p!=null) nextPrefix=new StringBuffer().append(p).append('/').append(nextPrefix).toString();
                    // Directories do not become rows themselves. Only the workbooks inside them
                    // appear, as paths such as "dir/Book.xls" that keep their original case.
                    collectCatalogs(r,child,nextPrefix,timeout);
                }
                else if (child.isFile())
                {
                    // Files without an extension are skipped. Otherwise the extension is
                    // upper-cased and must equal a list entry exactly, so "Book.xls" matches XLS.
                    if (child.getExtension()!=null)
                    {
                        if (java.util.Arrays.asList((Object[])extensions).indexOf((Object)child.getExtension().toUpperCase())>=0)
                        {
                            String nextPrefix=child.getName();
                            if (p!=null) nextPrefix=new StringBuffer().append(p).append('/').append(nextPrefix).toString();
                            Object newRow[]=new Object[1];
                            newRow[0]=nextPrefix;
                            r.add((Object)newRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a fixed table of 18 type rows in declaration order, without sorting. Slots follow
     * the getTypeInfo layout: TYPE_NAME, DATA_TYPE, PRECISION, the literal prefix and suffix,
     * CREATE_PARAMS, NULLABLE, CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE,
     * AUTO_INCREMENT, LOCAL_TYPE_NAME, MIN_SCALE, MAX_SCALE and three trailing slots left null.
     */
    protected ObjectList getTypeInfo() throws java.sql.SQLException
    {
        ObjectList r=new ObjectList(14);

        Object aRow[]=new Object[18];
        // Each row is added before its slots are filled. The list holds a reference to the array,
        // so the later assignments still appear in the result.
        r.add((Object)aRow);
        aRow[0]     = "BIT";
        aRow[1]     = new Short((short)java.sql.Types.BIT);
        aRow[2]     = IntegerCache.valueOf(1);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Bit";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)0);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "BOOLEAN";
        aRow[1]     = new Short((short)java.sql.Types.BOOLEAN);
        aRow[2]     = IntegerCache.valueOf(1);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Boolean";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)0);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "BLOB";
        aRow[1]     = new Short((short)java.sql.Types.BLOB);
        aRow[2]     = IntegerCache.valueOf(Integer.MAX_VALUE);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredNone);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Blob";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "JAVA_OBJECT";
        aRow[1]     = new Short((short)java.sql.Types.JAVA_OBJECT);
        aRow[2]     = IntegerCache.valueOf(Integer.MAX_VALUE);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredNone);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "JAVA_OBJECT";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "CLOB";
        aRow[1]     = new Short((short)java.sql.Types.CLOB);
        aRow[2]     = IntegerCache.valueOf(Integer.MAX_VALUE);
        // Character and binary literals are quoted with single quotes, and these types are the
        // only ones marked fully searchable.
        aRow[3]     = "'";
        aRow[4]     = "'";
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Clob";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;


        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "CHAR";
        aRow[1]     = new Short((short)java.sql.Types.CHAR);
        // CHAR and VARCHAR both report a precision of 254 and take one "max length" create
        // parameter.
        aRow[2]     = IntegerCache.valueOf(254);
        aRow[3]     = "'";
        aRow[4]     = "'";
        aRow[5]     = "max length";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Character column with width n";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // VARCHAR
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "VARCHAR";
        aRow[1]     = new Short((short)java.sql.Types.VARCHAR);
        aRow[2]     = IntegerCache.valueOf(254);
        aRow[3]     = "'";
        aRow[4]     = "'";
        aRow[5]     = "max length";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Character column with width n";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // DOUBLE
        aRow    = new Object[18];
        r.add((Object)aRow);
        // This row is named FLOAT but carries the DOUBLE type code and a precision of 15.
        aRow[0]     = "FLOAT";
        aRow[1]     = new Short((short)java.sql.Types.DOUBLE);
        aRow[2]     = IntegerCache.valueOf(15);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "Double";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // NUMERIC
        aRow        = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "NUMERIC";
        aRow[1]     = new Short((short)java.sql.Types.NUMERIC);
        // NUMERIC and DECIMAL both report a precision of 18 with a scale range of 0 to 18.
        aRow[2]     = IntegerCache.valueOf(18);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = "precision,scale";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "Numeric column of width n with d decimal places";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)18);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // DECIMAL
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "DECIMAL";
        aRow[1]     = new Short((short)java.sql.Types.DECIMAL);
        aRow[2]     = IntegerCache.valueOf(18);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = "precision,scale";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "Floating numeric column of  width n with d decimal places";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)18);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // Currency
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "OTHER (Currency)";
        aRow[1]     = new Short((short)1112);
        aRow[2]     = IntegerCache.valueOf(15);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.TRUE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "Currency";
        aRow[13]    = new Short((short)4);
        aRow[14]    = new Short((short)4);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // INT
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "INTEGER";
        aRow[1]     = new Short((short)java.sql.Types.INTEGER);
        aRow[2]     = IntegerCache.valueOf(10);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "Integer";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)0);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // DATE
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "DATE";
        aRow[1]     = new Short((short)java.sql.Types.DATE);
        aRow[2]     = IntegerCache.valueOf(10);
        // Date and timestamp literals are written inside braces instead of quotes.
        aRow[3]     = "{";
        aRow[4]     = "}";
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Date";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // DATETIME
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "TIMESTAMP";
        aRow[1]     = new Short((short)java.sql.Types.TIMESTAMP);
        aRow[2]     = IntegerCache.valueOf(19);
        aRow[3]     = "{";
        aRow[4]     = "}";
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Timestamp";
        aRow[13]    = new Short((short)0);
        aRow[14]    = new Short((short)0);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // LONG VARBINARY
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "LONGVARBINARY";
        aRow[1]     = new Short((short)java.sql.Types.LONGVARBINARY);
        aRow[2]     = IntegerCache.valueOf(Integer.MAX_VALUE);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredNone);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Binary Large Object";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // VARBINARY
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "VARBINARY";
        aRow[1]     = new Short((short)java.sql.Types.VARBINARY);
        aRow[2]     = IntegerCache.valueOf(254);
        aRow[3]     = "'";
        aRow[4]     = "'";
        aRow[5]     = "prefer length";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Binary column of width n";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // BINARY
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "BINARY";
        aRow[1]     = new Short((short)java.sql.Types.BINARY);
        aRow[2]     = IntegerCache.valueOf(254);
        aRow[3]     = "'";
        aRow[4]     = "'";
        aRow[5]     = "prefer length";
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.TRUE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
        aRow[9]     = null;
        aRow[10]    = Boolean.FALSE;
        aRow[11]    = null;
        aRow[12]    = "Binary column of width n";
        aRow[13]    = null;
        aRow[14]    = null;
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;

        // OLE
        aRow    = new Object[18];
        r.add((Object)aRow);
        aRow[0]     = "OTHER (OLE,n)";
        aRow[1]     = new Short((short)1114);
        aRow[2]     = IntegerCache.valueOf(15);
        aRow[3]     = null;
        aRow[4]     = null;
        aRow[5]     = null;
        aRow[6]     = IntegerCache.valueOf(java.sql.DatabaseMetaData.typeNullable);
        aRow[7]     = Boolean.FALSE;
        aRow[8]     = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
        aRow[9]     = Boolean.FALSE;
        aRow[10]    = Boolean.TRUE;
        aRow[11]    = Boolean.FALSE;
        aRow[12]    = "OLE";
        aRow[13]    = new Short((short)4);
        aRow[14]    = new Short((short)4);
        aRow[15]    = null;
        aRow[16]    = null;
        aRow[17]    = null;
        return r;
    }


    protected ObjectList getStatistics(String catalog, String schema,
                                       String tab, boolean unique, boolean approximate)
        throws SQLException
    {
        String databaseName=normalizeName(catalog);
        schema=normalizeName(schema);
        tab=normalizeName(tab);
        ExcelConnection excelConnection=null;
        try
        {
            VirtualFile base=findDatabaseFile(this,databaseName,schema);
            // The workbook stays open while collectKeyInfo runs and is released in the finally
            // block, even if the sort throws.
            excelConnection=openFile(this,base);
            ObjectList r=AbstractDatabase.collectKeyInfo(3, unique, this, base, databaseName,schema,tab);
            // The first three slots are overwritten with the normalized request values, so every
            // row reports the catalog, schema and table the caller asked for.
            for (int i=0;i<r.size();i++)
            {
                Object aRow[]=(Object[])r.get(i);
                aRow[0]=databaseName;
                aRow[1]=schema;
                aRow[2]=tab;
            }
            // Sorts on slots 3, 6, 5 and 7: NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION in
            // index-info layout.
            int index[]={3,6,5,7};
            r.sort(index,getCharset());
            return r;
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }


    protected ObjectList getSuperTypes(String catalog, String schemaPattern,
                                       String typeNamePattern)
            throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }



    /**
     * Chooses the key columns when a primary key exists. Otherwise it falls back to the _rowid_
     * pseudo column of an existing sheet. Each result row is 8 wide: SCOPE, COLUMN_NAME,
     * DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, PSEUDO_COLUMN.
     */
    protected ObjectList getBestRowIdentifier(String catalog, String schema,
                                              String table, int scope,
                                              boolean nullable)
        throws SQLException
    {
        ObjectList r=getPrimaryKeys(catalog, schema, table);
        ObjectList result=new ObjectList();
        // With no key rows, the result is the _rowid_ row, or an empty list when getRowIdRow finds
        // no such sheet.
        if (r.size()==0)
        {
            Object rowidRow[]=getRowIdRow(catalog, schema, table);
            if (rowidRow!=null)
            {
                result.add((Object)rowidRow);
            }
        }
        else
        {
            for (int i=0;i<r.size();i++)
            {
                Object aRow[]=(Object[])r.get(i);
                // With at most two key rows, each one is a candidate. With three or more, only a
                // row naming _rowid_ is kept.
                if (r.size()<=2 || "_rowid_".equals(aRow[3]))
                {
                    Object newRow[]=new Object[8];
                    newRow[1]=aRow[3];

                    // _rowid_ is reported as a temporary pseudo column. A real key column is
                    // reported as transaction-scoped and not pseudo.
                    if ("_rowid_".equals(newRow[1]))
                    {
                        newRow[0]=new Short((short)java.sql.DatabaseMetaData.bestRowTemporary);
                        newRow[7]=new Short((short)java.sql.DatabaseMetaData.bestRowPseudo);
                    }
                    else
                    {
                        newRow[0]=new Short((short)java.sql.DatabaseMetaData.bestRowTransaction);
                        newRow[7]=new Short((short)java.sql.DatabaseMetaData.bestRowNotPseudo);
                    }
                    // The column name itself is used as the column pattern. A candidate is added
                    // only when exactly one column matches, and is dropped when none or several
                    // do.
                    ObjectList columns=getColumnInfo(catalog,schema,table,(String)newRow[1]);
                    if (columns.size()==1)
                    {
                        Object aColumn[]=(Object[])columns.get(0);
                        // Slots 4 to 8 of a getColumns row hold DATA_TYPE, TYPE_NAME, COLUMN_SIZE,
                        // BUFFER_LENGTH and DECIMAL_DIGITS. They are copied into slots 2 to 6
                        // here.
                        newRow[2]=aColumn[4];
                        newRow[3]=aColumn[5];
                        newRow[4]=aColumn[6];
                        newRow[5]=aColumn[7];
                        newRow[6]=aColumn[8];
                        result.add((Object)newRow);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The getBestRowIdentifier row of the _rowid_ pseudo column (the table's 1-based row number),
     * or null when no sheet of that name exists.
     */
    private Object[] getRowIdRow(String catalog, String schema, String table)
        throws SQLException
    {
        // The table name is passed as a getTables pattern, so this is an existence test against
        // the sheets found by discovery.
        if (getTables(catalog, schema, table, null, null).size()==0) return null;
        // Same 8-slot layout that getBestRowIdentifier builds, with an INTEGER of precision 10 and
        // buffer length 4.
        Object row[]=new Object[8];
        row[0]=new Short((short)java.sql.DatabaseMetaData.bestRowTemporary);
        row[1]="_rowid_";
        row[2]=new Integer(java.sql.Types.INTEGER);
        row[3]="INTEGER";
        row[4]=new Integer(10);
        row[5]=new Integer(4);
        row[6]=new Short((short)0);
        row[7]=new Short((short)java.sql.DatabaseMetaData.bestRowPseudo);
        return row;
    }

    protected ObjectList getSuperTables(String catalog, String schemaPattern,
                                        String tableNamePattern)
        throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }

    protected ObjectList getPrimaryKeys(String catalog, String schema, String tableNamePattern) throws java.sql.SQLException
    {
        String databaseName=normalizeName(catalog);
        schema=normalizeName(schema);
        // The pattern argument is used as the table name and handed straight to collectKeyInfo as
        // kind 4 with unique set.
        String tab=normalizeName(tableNamePattern);

        ExcelConnection excelConnection   = null;

        try
        {
            VirtualFile base = findDatabaseFile(this,databaseName,schema);
            excelConnection=openFile(this,base);

            // The workbook is held open during collectKeyInfo and released in the finally block
            // below, just as in getStatistics.
            ObjectList r=AbstractDatabase.collectKeyInfo(4,true, this, base, databaseName,schema,tab);
            for (int i=0;i<r.size();i++)
            {
                Object aRow[]=(Object[])r.get(i);
                // The catalog, schema and table slots are replaced by the normalized request
                // values before sorting.
                aRow[0]=databaseName;
                aRow[1]=schema;
                aRow[2]=tab;
            }
            int index[]={3,6,5,7};
            r.sort(index,getCharset());
            return r;
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }

    protected ObjectList  getUDTs(String catalog, String schemaPattern,
                                  String typeNamePattern)
        throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }

    protected ObjectList getTablePrivileges(String catalog, String schemaPattern,
                                            String tableNamePattern)
            throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }



    protected ObjectList getColumnPrivileges(String catalog, String schema,
                                             String table, String columnNamePattern,
                                             String connectedEntity, String entityType)
            throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }


    protected ObjectList getVersionColumns(String catalog, String schema, String table, int scope[])
        throws java.sql.SQLException
    {
        // Always returns an empty list.
        return new ObjectList(0);
    }


    /**
     * Opens base, reads its sheet names decoded with the database charset, and releases the
     * workbook. The finally block runs after the return value has been computed, so the names
     * survive the release.
     */
    private static final String[] listSheetNames(ExcelDatabase db,VirtualFile base)
        throws java.sql.SQLException
    {
        ExcelConnection excelConnection=null;
        try
        {
            excelConnection=openFile(db,base);
            return excelConnection.getWorkbook().getSheetNames(db.getCharset());
        }
        finally
        {
            closeFile(db,excelConnection);
        }
    }


    /**
     * Each call opens a fresh ExcelConnection on base with the shared openMode and this database's
     * URL. Every caller pairs it with closeFile.
     */
    private static final ExcelConnection openFile(ExcelDatabase db,VirtualFile base)
        throws java.sql.SQLException
    {
        Object rFile   = null;
        return ExcelConnection.open(0, base, openMode, db.getConnectionUrl());
    }


    /**
     * Accepts null so that callers can call it from finally even when openFile threw before
     * assignment. The lock is released under the URL's lockOwner.
     */
    private static final void closeFile(ExcelDatabase db,ExcelConnection excelConnection)
        throws java.sql.SQLException
    {
        if (excelConnection!=null)  excelConnection.releaseLock(openMode, db.getConnectionUrl().lockOwner);
    }

    protected VirtualFile resolveDatabase(TableName b)
        throws java.sql.SQLException
    {
        // A schema followed by a workbook extension names the workbook file itself
        if (b.getSchemaName()!=null && java.util.Arrays.asList((Object[])extensions).indexOf((Object)b.getTableName().toUpperCase())>=0)
        {
            // For example, schema "Book" with table "xls" becomes schema "Book.xls" with no table,
            // so the workbook path is rebuilt whole before the lookup.
            b.setSchemaName(new StringBuffer().append(b.getSchemaName()).append(".").append(b.getTableName()).toString());
            b.setTableName(null);
        }
        VirtualFile base=getDatabaseFile(b);
        // A workbook that is not available becomes an SQLException instead of returning a file
        // that cannot be read.
        if (!base.isAvailable()) throw SQLState.SQLException(new StringBuffer().append("Database ").append(base).append(" doesn't exist.").toString(),212992);
        return base;
    }

    /**
     * Joins catalog and schema with '/' into a workbook path. An empty path requires the URL base
     * to be a single file, and a non-empty one requires it to be a directory.
     */
    protected static final VirtualFile findDatabaseFile(ExcelDatabase db,String catalog, String schema)
        throws java.sql.SQLException
    {
        StringBuffer sb=new StringBuffer(64);
        String databaseName=null;
        if (catalog!=null)
        {
            sb.append(catalog);
            sb.append('/');
        }
        if (schema!=null)
        {
            sb.append(schema);
            sb.append('/');
        }
        // The trailing separator is dropped. For example, catalog "db" and schema "Book" give
        // "db/Book/", which becomes "db/Book".
        if (sb.length()>0) sb.setLength(sb.length()-1);
        databaseName=sb.toString();
        VirtualFile result=db.getConnectionUrl().base;
        if (databaseName.length()==0)
        {
            // With no name given, the base itself must be the workbook. A directory base cannot
            // pick a workbook, so it is rejected.
            if (result.isDirectory()) 
                throw SQLState.SQLException("Please use \"databasename\".\"tablename\" to assign the operating table",249856);
        }
        else
        {
            // A name given against a single-file base cannot be resolved further, so it is
            // rejected.
            if (result.isFile()) 
                throw SQLState.SQLException("Please assign the operating table name directly",249856);
            boolean needTry=true;
            VirtualFile f1=result;
            // A dot after the first character means the name may already carry its extension, for
            // example "Book.xls", so it is tried as-is first. A name with a leading dot skips this
            // step.
            if (databaseName.indexOf('.')>0)
            {
                result=f1.resolve(databaseName,null);
                if (result.isFile()) needTry=false;
            }
            if (needTry)
            {
                // Each extension is appended in list order until a file exists. If none does,
                // result is left as the attempt with the last extension.
                for (int i=0;i<db.extensions.length;i++)
                {
                    result=f1.resolve(databaseName,db.extensions[i]);
                    if (result.isFile()) break;
                }
            }
        }
        return result;

    }

    /**
     * Opens the named sheet of file as an ExcelTable and wraps it in an ExcelResult with the
     * row-name flag, access, timeout, lock mode and URL.
     */
    protected CachedRowSetBase createCursor(ConnectionContext src, VirtualFile file,
                                  TableName b, int access, int lockMode, boolean oriented)
        throws java.sql.SQLException
    {
        Object er = ExcelTable.openTable(getTimeout(), file, b.getTableName(),this, access, getConnectionUrl());
        return new ExcelResult(src, (ExcelTable)er, b, firstRowHasNames, access,getTimeout(), getConnectionUrl(), lockMode, oriented);
    }

    /**
     * Builds the result directly from SQL text, with no table resolved in advance.
     */
    protected CachedRowSetBase createResultSet(StatementContext statement, String sql, int access, int lockMode, boolean oriented)
        throws java.sql.SQLException
    {
        return new ExcelResult(statement, sql, firstRowHasNames, access, getTimeout(), getConnectionUrl(), lockMode, oriented);
    }

    /**
     * Builds "catalog/schema" from b and then resolves it through findDatabaseFile. When both
     * parts are null, the path stays empty and the URL base itself must be the workbook.
     */
    private VirtualFile getDatabaseFile(TableName b)
        throws java.sql.SQLException
    {
        StringBuffer sb=new StringBuffer(64);
        if (b.getCatalogName()!=null)
        {
            sb.append(b.getCatalogName());
            sb.append('/');
        }
        if (b.getSchemaName()!=null)
        {
            sb.append(b.getSchemaName());
            sb.append('/');
        }
        // A path that is not rooted, where rootLength returns -1, is placed under the connection's
        // current catalog. For example, catalog "data" and schema "Book.xls" give
        // "data/Book.xls/".
        if (getCatalog()!=null&&VirtualFile.rootLength(sb.toString())==-1)
        {
            sb.insert(0,'/');
            sb.insert(0,getCatalog());
        }
        String databaseName=null;
        // Only a path longer than its trailing separator is trimmed and used. Otherwise
        // databaseName stays null.
        if (sb.length()>1)
        {
            sb.setLength(sb.length()-1);
            databaseName=sb.toString();
        }
        return findDatabaseFile(this,databaseName,null);
    }

    /**
     * Resolves the workbook for b, passes the key list and column-index groups to the open
     * connection, and returns the count it reports.
     */
    protected int updateRows(boolean allow, TableName b, ObjectList key, int colIndexes[][])
        throws java.sql.SQLException
    {
        ExcelConnection excelConnection=null;
        try
        {
            excelConnection=openFile(this,getDatabaseFile(b));
            return excelConnection.createTable(allow,b,key,colIndexes,getConnectionUrl(),this);
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }

    protected int createTableFromStream(boolean allow, TableName b, InputStream in)
        throws java.sql.SQLException
    {
        // Always throws, and the stream is never read.
        throw SQLState.SQLException("Now HXTT Excel doesn't support creat table from inputstream.",40960);
    }
    protected int createTable(boolean allow, TableName b)
        throws java.sql.SQLException
    {
        ExcelConnection excelConnection=null;
        try
        {
            excelConnection=openFile(this,getDatabaseFile(b));
            return excelConnection.dropTable(allow,b,getTimeout(),getConnectionUrl(),this);
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }
    protected int truncateTable(boolean allow, TableName b)
        throws java.sql.SQLException
    {
        // Always throws, and no sheet is changed.
        throw SQLState.SQLException("Now HXTT Excel doesn't support truncate table.",40960);
    }


    /**
     * Resolves the workbook for b, lets the connection delete the rows matching where, and returns
     * its count. The lock is released in the finally block.
     */
    protected int deleteRows(TableName b, Condition where)
        throws java.sql.SQLException
    {
        ExcelConnection excelConnection=null;
        try
        {
            excelConnection=openFile(this,getDatabaseFile(b));
            return excelConnection.deleteRows(b,where,getConnectionUrl(),this);
        }
        finally
        {
            closeFile(this,excelConnection);
        }
    }

    /**
     * Creates an empty workbook named after the database directly under the URL base. It returns 0
     * when the workbook already exists and allow is set, and 1 after creating it.
     */
    protected int createDatabase(boolean allow, String databaseName)
        throws java.sql.SQLException
    {
        databaseName=normalizeName(databaseName);
        // The suffix is always ".XLS". For example, "reports" becomes "reports.XLS".
        String tableName=new StringBuffer().append(databaseName).append(".XLS").toString();
        if (tableName!=null&&tableName.length()>0)
        {
            VirtualFile workbookFile=getConnectionUrl().base.getChild(tableName);
            // A child that the base does not contain skips everything below and ends in the
            // invalid-name error at the end.
            if (getConnectionUrl().base.contains(workbookFile))
            {
                if (workbookFile.exists())
                {
                    if (allow) return 0;
                    else throw SQLState.SQLException(new StringBuffer().append("Failed to create database ").append(tableName)
                        .append(" since it exists.")
                        .toString(),249856);
                }
                else
                {
                    try
                    {
                        VirtualFile parent = workbookFile.getParentFile();
                        // Missing parent directories are created. The directory error thrown here
                        // is caught by the handler below and replaced by its general failure
                        // message.
                        if (parent.exists() || parent.mkdirs())
                        {
                        }
                        else
                            throw SQLState.SQLException(new StringBuffer().append("Failed to create directory ").append(parent).toString(),393216);
                        XlsFile wb=new XlsFile();
                        // A versionNumber property equal to BIFF7, ignoring case, selects the
                        // first format code. Any other value, or no property, selects the second.
                        int format = ("BIFF7".equalsIgnoreCase(properties.getProperty("versionNumber")))?1280:1536;
                        wb.initialize(format,getConnectionUrl().fileType);
                        // The new workbook is prepared before it is saved and closed only after
                        // the save.
                        wb.prepare();
                        wb.save(workbookFile);
                        wb.close();
                        return 1;
                    } catch(Exception e)
                    {
                        throw SQLState.SQLException(new StringBuffer().append("Failed to create database ").append(tableName)
                            .append(".")
                            .toString(),249856);
                    }
                }
            }
        }
        throw SQLState.SQLException(new StringBuffer().append("Failed to create database ").append(tableName)
                                    .append(" since it is an invalid database name.")
                                    .toString(),249856);

    }


    protected int createIndex(boolean ifNotExists, TableName b, String indexName, boolean unique,IndexColumn[] columns)
        throws java.sql.SQLException
    {
        // Returns 0 without creating anything.
        return 0;
    }

    protected int alterTable(boolean unique,TableName b, String addedColumnSql, ObjectList  columnValues)
            throws java.sql.SQLException
    {
        // Returns 0 without changing the sheet.
        return 0;
    }

    protected int alterTable(TableName b, ObjectList session)
            throws java.sql.SQLException
    {
        // Returns 0 without changing the sheet.
        return 0;
    }


    protected int dropDatabase(RowBase row)
        throws java.sql.SQLException
    {
        // Returns 0 without deleting anything.
        return 0;
    }

    protected int dropTable(boolean unique, TableName b)
        throws java.sql.SQLException
    {
        // Returns 0 without removing any sheet.
        return 0;
    }

}
