/*
 * Serves a JDBC connection whose databases are files under a root folder, with tables stored as
 * XML files whose extensions the connection recognizes. The constructor reads the driver
 * properties into the extension list, the execution flags, the field format and the scan options,
 * and then opens the database. Metadata queries walk the folder tree with collectTables, turn each
 * matching file into table names, and build Object[] rows that projectRows or ObjectList.sort put
 * in order. Table and database DDL resolve a TableName to a file through resolveTable and
 * resolveTarget, acquire a SharedXmlDatabase with openTableDefault, and release it in a finally
 * block through releaseTable. The static lockMode is shared by every instance, and is used for
 * every acquire and release except the mode-1 cases in dropDatabase and in the empty-file paths of
 * dropTable and alterTable.
 */
package com.valsalia.sql.xml;

import com.valsalia.xml.Charsets;
import com.valsalia.text.StringSplitter;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.SQLState;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.BinarySearch;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.TempIndexInfo;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.ByteSource;
import com.valsalia.sql.ArrayWrapper;
import com.valsalia.sql.common.ConnectionConfig;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.BaseTable2;
import com.valsalia.sql.ConnectionState;
import com.valsalia.sql.ConnectionBase;
import com.valsalia.sql.FieldFormat;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * XML database connection. Files with a recognized extension are opened as databases.
 */
public final class XmlDatabase extends DatabaseConnection
{
    /**
     * Default file extensions.
     */
    private static final String[] defaultExtensions={"xml"};
    /**
     * File extensions recognized as databases.
     */
    private String[] extensions=defaultExtensions;
    /**
     * How the tables' text values are read as numbers, dates and times.
     */
    private FieldFormat settings=new FieldFormat();
    /**
     * Table scanning options: how many rows are scanned and the row node name.
     */
    private TableInfo scanOptions=new TableInfo(null,10,false);
    /**
     * Default lock mode used when opening tables.
     */
    private static int lockMode=6;

    /**
     * Get the recognized file extensions, "xml" by default.
     * 
     * @return file extensions.
     */
    @Override
    protected String[] getCatalogSearchPath()
    {
        // Returns the live array, which the constructor may have replaced with a merged list of
        // extensions. Its order matters: createDatabase appends element 0 to names that lack an
        // extension, dropDatabase falls back to element 0, and resolveTarget tries the extensions
        // in array order.
        return this.extensions;
    }

    /**
     * Returns the same FieldFormat object the constructor filled through settings.load(props).
     * Callers share it rather than receiving a copy made by this class.
     */
    protected FieldFormat getFieldFormat()
    {
        return this.settings;
    }

    /**
     * Returns the single TableInfo instance. The constructor writes its size and name in place,
     * and the instance is then handed to XmlTableStore.openTable, dropTable, alterTable and
     * truncateTable.
     */
    protected TableInfo getScanOptions()
    {
        return this.scanOptions;
    }

    /**
     * Opens an XML database connection.
     * 
     * @param es
     *            ExecutionContext.
     * @param props
     *            Driver properties.
     * @param connObj
     *            JDBC Connection info and method properties.
     * @exception SQLException
     *                if opening failed
     */
    public XmlDatabase(ExecutionContext es,Properties props,ConnectionConfig connObj) throws SQLException
    {
        // The superclass constructor must run first. Everything below reads or changes state only
        // after it has run, including es.flags and the field initializers for extensions, settings
        // and scanOptions.
        super(es,props,connObj);
        // With null props every customization is skipped: extensions stays {"xml"}, es.flags is
        // untouched, settings keep their defaults and scanOptions keeps a scan size of 10 with a
        // null row name.
        if(props!=null)
        {
            String str=props.getProperty("otherExtension");
            if(str!=null)
            {
                // A value such as "dat,txt" splits into two entries. The current extensions are
                // merged into the same list, and the result is copied into a new array, so the
                // static defaultExtensions array itself is not written to.
                ObjectList list=StringSplitter.split(str,',');
                list.addAll(this.extensions,0);
                this.extensions=new String[list.size()];
                list.toArray(this.extensions);
            }
            str=props.getProperty("ODBCTrimBehavior");
            // Only a case-insensitive "true" sets bit 0x2. The bit is OR-ed in, so a flag that es
            // already had is never cleared here.
            if(str!=null&&str.equalsIgnoreCase("true")) es.flags|=2;
            str=props.getProperty("caseInsensitive"); // column case ignore?
            // The same rule applies to bit 0x8: only "true" sets it, and any other value leaves
            // es.flags as it was.
            if(str!=null&&str.equalsIgnoreCase("true")) es.flags|=8;
            str=props.getProperty("emptyStringAsNull"); // empty string is null?
            // The XOR runs only while bit 0x20 is set, so it can only clear that bit. Any value
            // other than "false", or a missing property, keeps whatever es already carried.
            if(str!=null&&str.equalsIgnoreCase("false")&&(es.flags&0x20)!=0) es.flags^=0x20; // unset as NULL flag.
            // The field format is loaded after the flags are set. Any number, date or time
            // settings in props are read by FieldFormat.load.
            this.settings.load(props);
            str=props.getProperty("maxScanRows"); // how many rows to scan
            // Integer.parseInt throws NumberFormatException for a non-numeric value such as "ten",
            // and that exception leaves the constructor instead of an SQLException.
            if(str!=null) this.scanOptions.size=Integer.parseInt(str);
            // getProperty returns null when rowName is absent, so in that case the row node name
            // stays null, which is the same as the initial TableInfo value.
            this.scanOptions.name=props.getProperty("rowName"); // row node name
        }
        // This runs after the extension list is final, so openDatabase receives the merged array.
        this.openDatabase(es,this.extensions);
        // The connection state is built last, once the database has opened without throwing.
        this.connState=new ConnectionState(this);
    }

    /**
     * Get this JDBC driver's protocol name.
     * 
     * @return JDBC Driver's protocol name.
     */
    @Override
    protected String getProtocolName()
    {
        // The protocol name is whatever XMLDriver.getEvaluationNote returns. This class adds
        // nothing to it.
        return XMLDriver.getEvaluationNote();
    }

    /************* Database generic *****************************/
    private static final void collectColumns(int colNameCase,ObjectList vec,XmlDatabase db,DatabaseFile baseDir,String catalog,String schema,String table,String column)
            throws SQLException
    {
        // Each database file yields zero or one table names, so the loop below runs at most once
        // per file node.
        String[] tableNames=listTableNames(db,baseDir);
        for(int i=0;i<tableNames.length;i++)
        {
            // Names that do not match the table pattern are skipped. With the wildcard "%" that
            // queryColumnRows substitutes for an empty table, every name passes.
            if(!matchesPattern(tableNames[i],table)) continue;
            // colNameCase is passed through unchanged: queryColumnRows passes 1 and
            // queryPrimaryKeys passes 2, and column is used as the column-name pattern.
            DatabaseConnection.collectIndexInfo(colNameCase,vec,db,baseDir,catalog,schema,tableNames[i],column);
        }
    }

    /**
     * Returns a single table name per file. When the scan options are writable, the name is the
     * file's base name and the file is not opened. Otherwise the name is the formatter's localPart
     * read from the opened file. Any SQLException while opening gives an empty array, so that file
     * adds no rows to the metadata.
     */
    private static final String[] listTableNames(XmlDatabase db,DatabaseFile baseDir) throws SQLException
    {
        SharedXmlDatabase table=null;
        // scanOptions is built with writable false, and the constructor does not change it, so
        // unless other code sets it this branch is not taken and the file is opened.
        if(db.getScanOptions().writable)
        {
            return new String[] {baseDir.getBaseName()};
        }
        else
        {
            try
            {
                table=openTableDefault(db,baseDir);
                // The finally block below still releases the table after this return value has
                // been computed.
                return new String[] {table.database.formatter.localPart}; // it is just one table.
            }
            catch(SQLException e)
            {
                // An unreadable or invalid file is silently treated as having no tables instead of
                // failing the whole metadata query.
                return new String[] {};
            }
            finally
            {
                // This runs on both the success and the failure paths. When openTableDefault
                // threw, table is still null and setLockMode does nothing.
                releaseTable(db,table);
            }
        }
    }

    // collects column rows of all matching tables
    private static final ObjectList queryColumnRows(XmlDatabase db,String catalog,String schema,String table,String column,int capacity,ExecutionContext es) throws SQLException
    {
        // A null or empty table name becomes "%", so every table in every matching file is
        // reported.
        if(table==null||table.length()==0) table="%";
        // The catalog is resolved to a folder, or to a single file, that becomes the starting
        // point of the tree walk.
        DatabaseFile baseDir=db.resolveFolder(catalog,null);
        ObjectList vec=new ObjectList(40);
        // A null or empty schema also becomes "%". collectTables then widens it to "%.<ext>" for
        // each extension.
        if(schema==null||schema.length()==0) schema="%";
        ObjectList nodes=new ObjectList(10);
        ObjectList names=new ObjectList(10);
        // nodes and names are filled in parallel: names.get(i) is the schema path for
        // nodes.get(i), for example "SUB/data.xml", or null when baseDir itself is a file.
        collectTables(db,nodes,names,null,baseDir,schema,es.pageSize,es.remarks);
        for(int i=0;i<nodes.size();++i)
            collectColumns(1,vec,db,(DatabaseFile)nodes.get(i),catalog,(String)names.get(i),table,column);
        // Stored objects are appended after the file-based columns, using the same table and
        // column patterns and a null schema.
        db.collectStoredObjects(1,vec,catalog,null,table,column);
        return vec;
    }

    private static final void collectTableRows(ObjectList vec,XmlDatabase db,DatabaseFile baseDir,String catalog,String schema,String table,String type,String remarks)
            throws SQLException
    {
        String[] tableNames=listTableNames(db,baseDir);
        for(int i=0;i<tableNames.length;i++)
        {
            String tableName=tableNames[i];
            if(!matchesPattern(tableName,table)) continue;
            // Builds a ten-slot table row: catalog, schema, table name, type, then the table name
            // again in slot 4, with the remaining five slots left null.
            Object[] table0=new Object[10];
            table0[0]=catalog;
            table0[1]=schema;
            table0[2]=tableName;
            table0[3]=type;
            // Slot 4 repeats the table name, so the row holds two copies of the file's table name.
            table0[4]=tableName;
            table0[5]=null;
            table0[6]=null;
            table0[7]=null;
            table0[8]=null;
            table0[9]=null;
            vec.add((Object)table0);
        }
    }

    // collects the database files under a folder, recursing into sub folders.
    private static final void collectTables(XmlDatabase db,ObjectList nodes,ObjectList names,String catalog,DatabaseFile baseDir,String schema,int rowIdent,
            String remarks) throws SQLException
    {
        // A file given as the starting point is the only node returned, and its schema name is
        // null. This is how a connection rooted at one XML file lists its single table.
        if(baseDir.isFile())
        {
            nodes.add(baseDir);
            names.add(null);
            return;
        }
        String[] namesLs;
        // For a folder the children come from listFileNames. For a node that is neither a file nor
        // a folder, its own name is tried as the single child.
        if(baseDir.isDirectory())
            namesLs=listFileNames(baseDir);
        else
            namesLs=new String[] {baseDir.getName()};
        // A null listing ends this branch of the walk without adding anything.
        if(namesLs==null) return;
        for(int i=0;i<namesLs.length;i++)
        {
            DatabaseFile node=baseDir.getChild(namesLs[i]);
            if(node.isDirectory())
            {
                // Sub-folder names are upper-cased and prefixed with the parent path. For example,
                // folder "sub" inside catalog "A" becomes "A/SUB".
                String name=node.getName().toUpperCase();
                if(catalog!=null) name=catalog+'/'+name;
                if(matchesPattern(name,schema)) ;
                // The recursion passes the folder path as the new prefix, so files found deeper
                // carry names such as "A/SUB/data.xml".
                collectTables(db,nodes,names,name,node,schema,rowIdent,remarks);
            }
            else if(node.isFile())
            {
                // The extensions are tried in array order. The break after the first match keeps a
                // file from being added twice when several extensions fit its name.
                for(int j=0;j<db.extensions.length;j++)
                {
                    String extension=db.extensions[j];
                    String schema0=schema;
                    // The schema pattern is widened to end in the extension: an empty schema
                    // becomes "%.xml", "db" becomes "db.xml", and "db.xml" is kept as it is.
                    if(schema0==null||schema0.length()==0)
                        schema0="%"+'.'+extension;
                    else if(!schema0.toLowerCase().endsWith(extension)) schema0=schema0+'.'+extension;
                    // The file name is lower-cased before the suffix test, so "Data.XML" matches
                    // the extension "xml".
                    if(node.getName().toLowerCase().endsWith(extension))
                    {
                        String name=node.getName();
                        if(catalog!=null) name=catalog+'/'+name;
                        // The pattern is matched against the prefixed name, so a schema "SUB/%" is
                        // needed to reach files inside folder "SUB".
                        if(matchesPattern(name,schema0))
                        {
                            nodes.add(node);
                            names.add(name);
                            break;
                        }
                    }
                }
            }
        }
    }

    // collects table and view rows.
    private static final ObjectList getTablesFiltered(XmlDatabase db,String catalog,String schema,String table,String[] types,String remarks) throws SQLException
    {
        // An empty table pattern means all tables, the same as in queryColumnRows.
        if(table==null||table.length()==0) table="%";
        ObjectList vec=new ObjectList(40);
        // A null types array asks for every type. Otherwise TABLE rows are built only when "TABLE"
        // is found in the array.
        if(types==null||BinarySearch.search(types,"TABLE")>=0)
        {
            DatabaseFile baseDir=db.resolveFolder(catalog,null);
            // A catalog that resolves to a missing path yields no TABLE rows, but views are still
            // collected below.
            if(baseDir.exists())
            {
                if(schema==null||schema.length()==0) schema="%";
                ObjectList nodes=new ObjectList(10);
                ObjectList names=new ObjectList(10);
                // The connection's page size is passed as rowIdent. collectTables only hands it on
                // to its recursive calls.
                collectTables(db,nodes,names,null,baseDir,schema,db.getPageSize(),remarks);
                for(int i=0;i<nodes.size();++i)
                {
                    String sch=(String)names.get(i);
                    // The schema column of each row is the file's path name found by
                    // collectTables, for example "SUB/data.xml".
                    collectTableRows(vec,db,(DatabaseFile)nodes.get(i),catalog,sch,table,"TABLE",remarks);
                }
            }
        }
        if(types==null||BinarySearch.search(types,"VIEW")>=0)
        {
            // Views come from the descriptors collected with kind 8, filtered by the same catalog
            // and table pattern.
            db.collectDescriptors(8,vec,catalog,null,table,null,remarks);
        }
        return vec;
    }

    @Override
    protected ObjectList queryTables(String aCatalog,String aschema,String aTable,String[] aTypes,String aRemarks) throws SQLException
    {
        // All three names are normalized before matching, so the patterns compare against
        // normalized names.
        aCatalog=normalizeName(aCatalog);
        aschema=normalizeName(aschema);
        aTable=normalizeName(aTable);

        // These column indexes are handed to projectRows together with the connection charset.
        int[] orders={3,//
                1,//
                2//
        };

        // The unprojected rows contain both file tables and views, in the order in which they were
        // collected.
        ObjectList vec=getTablesFiltered(this,aCatalog,aschema,aTable,aTypes,aRemarks);
        return projectRows(vec,orders,this.getCharset());
    }

    @Override
    protected ObjectList queryColumns(String aCatalog,String aschema,String aTable,String aColumn) throws SQLException
    {
        aCatalog=normalizeName(aCatalog);
        aschema=normalizeName(aschema);
        aTable=normalizeName(aTable);
        // The same projectRows helper takes {1,2,16} here. The existing comment marks 16 as the
        // ordinal position.
        int[] orders={1,//
                2,//
                16// ordinal position
        };
        // getSettings() is passed as the ExecutionContext argument. queryColumnRows reads its
        // pageSize and remarks when walking the folders.
        ObjectList vec=queryColumnRows(this,aCatalog,aschema,aTable,aColumn,this.getPageSize(),this.getSettings());
        return projectRows(vec,orders,this.getCharset());
    }

    @Override
    protected ObjectList queryPrimaryKeys(String aCatalog,String aschema,String aTable,String aRemarks) throws SQLException
    {
        aCatalog=normalizeName(aCatalog);
        aschema=normalizeName(aschema);
        aTable=normalizeName(aTable);

        // throwErr is true, so a path that resolves to a folder without a table, or a table path
        // under a single-file root, raises an SQLException instead of returning a file.
        DatabaseFile baseDir=resolveTarget(this,aCatalog,aschema,null,true); // resolve in XML folders.
        ObjectList vec=new ObjectList(40);
        // colNameCase 2 is used, and aRemarks is passed in the column-pattern position.
        collectColumns(2,vec,this,baseDir,aCatalog,aschema,aTable,aRemarks);
        // Stored objects are added only when the schema pattern accepts the empty string.
        if(matchesPattern("",aschema))
            collectStoredObjects(2,vec,aCatalog,aschema,aTable,aRemarks);
        // The combined rows are sorted on slots 2 and 6 using the connection charset.
        vec.sort(new int[] {2,6},getCharset());
        return vec;
    }

    @Override
    protected ObjectList getTypeInfo() throws SQLException
    {
        // Builds eighteen type rows, one Object[18] per type, in the column order given by the
        // trailing comments. The capacity of 14 is only the initial size of the list.
        ObjectList types=new ObjectList(14);
        Object[] type=null;
        type=new Object[18];
        types.add(type);                              // 1
        type[0]="BIT";                                // type name
        // The type code is boxed as a Short, while precision and nullable below use IntegerCache
        // integers. Each following row keeps the same boxing per slot.
        type[1]=new Short((short)Types.BIT);          // type code
        type[2]=IntegerCache.valueOf(1);                // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Bit";                               // local type name
        type[13]=new Short((short)0);                                   // minimum scale
        type[14]=new Short((short)0);                                   // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;

        type=new Object[18];
        types.add(type);                            // 2
        type[0]="BOOLEAN";                            // type name
        type[1]=new Short((short)Types.BOOLEAN);      // type code
        type[2]=IntegerCache.valueOf(1);                // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Boolean";                            // local type name
        type[13]=new Short((short)0);                                   // minimum scale
        type[14]=new Short((short)0);                                   // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;

        type=new Object[18];
        types.add(type);                            // 3
        type[0]="BLOB";                               // type name
        type[1]=new Short((short)Types.BLOB);         // type code
        // The LOB-like types (BLOB, JAVA_OBJECT, CLOB and LONGVARBINARY) report Integer.MAX_VALUE
        // as their precision.
        type[2]=IntegerCache.valueOf(Integer.MAX_VALUE); // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.TRUE;                         // case sensitive
        type[8]=new Short((short)0);      // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Blob";                               // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 4
        type[0]="JAVA_OBJECT";                        // type name
        type[1]=new Short((short)Types.JAVA_OBJECT);  // type code
        type[2]=IntegerCache.valueOf(Integer.MAX_VALUE); // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.TRUE;                           // case sensitive
        type[8]=new Short((short)0);  // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="JAVA_OBJECT";                        // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 5
        type[0]="CLOB";                               // type name
        type[1]=new Short((short)Types.CLOB);         // type code
        type[2]=IntegerCache.valueOf(Integer.MAX_VALUE); // precision
        // CLOB, CHAR, VARCHAR, VARBINARY and BINARY report a single quote as both literal prefix
        // and suffix, and DATE and TIMESTAMP use braces.
        type[3]="'";                                  // literal prefix
        type[4]="'";                                  // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.TRUE;                           // case sensitive
        type[8]=new Short((short)3);  // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Clob";                            // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 6
        type[0]="CHAR";                               // type name
        type[1]=new Short((short)Types.CHAR);  // type code
        type[2]=IntegerCache.valueOf(254);               // precision
        type[3]="'";                                  // literal prefix
        type[4]="'";                                  // literal suffix
        type[5]="max length";                        // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.TRUE;                           // case sensitive
        type[8]=new Short((short)3);  // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Character column with width n";     // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 7
        type[0]="VARCHAR";                            // type name
        type[1]=new Short((short)Types.VARCHAR);      // type code
        type[2]=IntegerCache.valueOf(254);                // precision
        type[3]="'";                                  // literal prefix
        type[4]="'";                                  // literal suffix
        type[5]="max length";                        // create parameters
        type[6]=IntegerCache.valueOf(1);    // nullable
        type[7]=Boolean.TRUE;                           // case sensitive
        type[8]=new Short((short)3);  // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Character column with width n"; // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;

        type=new Object[18];
        types.add(type);                            // 8
        type[0]="FLOAT";                              // type name
        // The row named FLOAT carries the code Types.DOUBLE and the local name "Double", so
        // clients that look types up by code see it as DOUBLE.
        type[1]=new Short((short)Types.DOUBLE);        // type code
        type[2]=IntegerCache.valueOf(15);                 // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);  // searchable
        type[9]=Boolean.FALSE;                        // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=Boolean.FALSE;                       // auto increment?
        type[12]="Double";                            // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 9
        type[0]="NUMERIC";                            // type name
        type[1]=new Short((short)Types.NUMERIC);      // type code
        type[2]=IntegerCache.valueOf(18);                 // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]="precision,scale";                    // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=Boolean.FALSE;                        // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=Boolean.FALSE;                       // auto increment?
        type[12]="Numeric column of width n with d decimal places";
        type[13]=new Short((short)0);                 // minimum scale
        // NUMERIC and DECIMAL both allow a scale from 0 to 18, matching their precision of 18.
        type[14]=new Short((short)18);                // maximun scale

        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                           // 10
        type[0]="DECIMAL";                           // type name
        type[1]=new Short((short)Types.DECIMAL);     // type code
        type[2]=IntegerCache.valueOf(18);                // precision
        type[3]=null;                                // literal prefix
        type[4]=null;                                // literal suffix
        type[5]="precision,scale";                   // create parameters
        type[6]=IntegerCache.valueOf(1);               // nullable
        type[7]=Boolean.FALSE;                       // case sensitive
        type[8]=new Short((short)2); // searchable
        type[9]=Boolean.FALSE;                       // unsigned?
        type[10]=Boolean.FALSE;                      // money?
        type[11]=Boolean.FALSE;                      // auto increment?
        type[12]="Floating numeric column of  width n with d decimal places";
        type[13]=new Short((short)0);   // minimum scale
        type[14]=new Short((short)18);  // maximun scale

        type[15]=null;                  // sql data type
        type[16]=null;                  // sql datetime sub
        type[17]=null;

        type=new Object[18];
        types.add(type);                            // 11
        type[0]="OTHER (Currency)";                   // type name
        type[1]=new Short((short)1112);        // type code
        type[2]=IntegerCache.valueOf(15);                 // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=Boolean.FALSE;                        // unsigned?
        type[10]=Boolean.TRUE;                        // money?
        type[11]=Boolean.FALSE;                       // auto increment?
        type[12]="Currency";                          // local type name
        // The currency row fixes its scale at exactly 4: the minimum and maximum scale are equal.
        type[13]=new Short((short)4);                 // minimum scale
        type[14]=new Short((short)4);                 // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;

        type=new Object[18];
        types.add(type);                            // 12
        type[0]="INTEGER";                            // type name
        type[1]=new Short((short)Types.INTEGER);      // type code
        type[2]=IntegerCache.valueOf(10);                 // precision
        type[3]=null;                                 // literal prefix
        type[4]=null;                                 // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=Boolean.FALSE;                        // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=Boolean.FALSE;                       // auto increment?
        type[12]="Integer";                           // local type name
        type[13]=new Short((short)0);                 // minimum scale
        type[14]=new Short((short)0);                 // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                            // 13
        type[0]="DATE";                               // type name
        type[1]=new Short((short)Types.DATE);         // type code
        type[2]=IntegerCache.valueOf(10);                 // precision
        type[3]="{";                                  // literal prefix
        type[4]="}";                                  // literal suffix
        type[5]=null;                                 // create parameters
        type[6]=IntegerCache.valueOf(1);                // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);      // searchable
        type[9]=null;                                 // unsigned?
        type[10]=Boolean.FALSE;                       // money?
        type[11]=null;                                // auto increment?
        type[12]="Date";                              // local type name
        type[13]=null;                                // minimum scale
        type[14]=null;                                // maximun scale
        type[15]=null;                                // sql data type
        type[16]=null;                                // sql datetime sub
        type[17]=null;                                // num prec radix

        type=new Object[18];
        types.add(type);                             // 14
        type[0]="TIMESTAMP";                           // type name
        type[1]=new Short((short)Types.TIMESTAMP);     // type code
        type[2]=IntegerCache.valueOf(19);                  // precision
        type[3]="{";                                   // literal prefix
        type[4]="}";                                   // literal suffix
        type[5]=null;                                  // create parameters
        type[6]=IntegerCache.valueOf(1);                 // nullable
        type[7]=Boolean.FALSE;                         // case sensitive
        type[8]=new Short((short)2);       // searchable
        type[9]=null;                                  // unsigned?
        type[10]=Boolean.FALSE;                        // money?
        type[11]=null;                                 // auto increment?
        type[12]="Timestamp";                          // local type name
        type[13]=new Short((short)0);                  // minimum scale
        type[14]=new Short((short)0);                  // maximun scale
        type[15]=null;                                 // sql data type
        type[16]=null;                                 // sql datetime sub
        type[17]=null;                                 // num prec radix

        type=new Object[18];
        types.add(type);                        // 15
        type[0]="LONGVARBINARY";                  // type name
        type[1]=new Short((short)Types.LONGVARBINARY);// type code
        type[2]=IntegerCache.valueOf(Integer.MAX_VALUE); // precision
        type[3]=null;                             // literal prefix
        type[4]=null;                             // literal suffix
        type[5]=null;                             // create parameters
        type[6]=IntegerCache.valueOf(1);            // nullable
        type[7]=Boolean.TRUE;                        // case sensitive
        type[8]=new Short((short)0);  // searchable
        type[9]=null;                             // unsigned?
        type[10]=Boolean.FALSE;                   // money?
        type[11]=null;                            // auto increment?
        type[12]="Binary Large Object";           // local type name
        type[13]=null;                            // minimum scale
        type[14]=null;                            // maximun scale
        type[15]=null;                            // sql data type
        type[16]=null;                            // sql datetime sub
        type[17]=null;                            // num prec radix

        type=new Object[18];
        types.add(type);                        // 16
        type[0]="VARBINARY";                  // type name
        type[1]=new Short((short)Types.VARBINARY);// type code
        type[2]=IntegerCache.valueOf(254);               // precision
        type[3]="'";                              // literal prefix
        type[4]="'";                              // literal suffix
        type[5]="prefer length";                  // create parameters
        type[6]=IntegerCache.valueOf(1);            // nullable
        type[7]=Boolean.TRUE;                        // case sensitive
        type[8]=new Short((short)3);  // searchable
        type[9]=null;                             // unsigned?
        type[10]=Boolean.FALSE;                   // money?
        type[11]=null;                            // auto increment?
        type[12]="Binary column of width n";      // local type name
        type[13]=null;                            // minimum scale
        type[14]=null;                            // maximun scale
        type[15]=null;                            // sql data type
        type[16]=null;                            // sql datetime sub
        type[17]=null;                            // num prec radix

        type=new Object[18];
        types.add(type);                        // 17
        type[0]="BINARY";                     // type name
        type[1]=new Short((short)Types.BINARY);   // type code
        type[2]=IntegerCache.valueOf(254);               // precision
        type[3]="'";                              // literal prefix
        type[4]="'";                              // literal suffix
        type[5]="prefer length";                  // create parameters
        type[6]=IntegerCache.valueOf(1);            // nullable
        type[7]=Boolean.TRUE;                        // case sensitive
        type[8]=new Short((short)3);  // searchable
        type[9]=null;                             // unsigned?
        type[10]=Boolean.FALSE;                   // money?
        type[11]=null;                            // auto increment?
        type[12]="Binary column of width n";      // local type name
        type[13]=null;                            // minimum scale
        type[14]=null;                            // maximun scale
        type[15]=null;                            // sql data type
        type[16]=null;                            // sql datetime sub
        type[17]=null;                            // num prec radix

        type=new Object[18];
        types.add(type);                        // 18
        type[0]="OTHER (OLE,n)";                  // type name
        type[1]=new Short((short)1114);      // type code
        type[2]=IntegerCache.valueOf(15);               // precision
        type[3]=null;                             // literal prefix
        type[4]=null;                             // literal suffix
        type[5]=null;                             // create parameters
        type[6]=IntegerCache.valueOf(1);            // nullable
        type[7]=Boolean.FALSE;                        // case sensitive
        type[8]=new Short((short)2);  // searchable
        type[9]=Boolean.FALSE;                        // unsigned?
        type[10]=Boolean.TRUE;                        // money?
        type[11]=Boolean.FALSE;                   // auto increment?
        type[12]="OLE";                           // local type name
        // This row also fixes its scale at 4 and marks money as TRUE, like the currency row.
        type[13]=new Short((short)4);             // minimum scale
        type[14]=new Short((short)4);             // maximun scale
        type[15]=null;                            // sql data type
        type[16]=null;                            // sql datetime sub
        type[17]=null;                            // num prec radix

        return types;
    }

    @Override
    protected ObjectList getIndexInfo(String aCatalog,String aschema,String aTable,boolean flag1,boolean flag2) throws SQLException
    {
        // The normalized names are what get written into slots 0 to 2 of every result row below.
        aCatalog=normalizeName(aCatalog);
        aschema=normalizeName(aschema);
        aTable=normalizeName(aTable);
        ObjectList indexes;
        SharedXmlDatabase tb=null;
        try
        {
            // throwErr is true, so an unresolvable target fails here before any table is acquired.
            DatabaseFile dbFile=resolveTarget(this,aCatalog,aschema,null,true);
            // The table is acquired before the index information is read and is released in the
            // finally block, even when getTableIndexInfo throws.
            tb=openTableDefault(this,dbFile);
            indexes=DatabaseConnection.getTableIndexInfo(3,flag1,this,dbFile,aCatalog,aschema,aTable);
            // The first three slots of each row are overwritten with the request's catalog, schema
            // and table, so the rows echo what the caller passed.
            for(int i=0;i<indexes.size();i++)
            {
                Object[] fdef=(Object[])indexes.get(i);
                fdef[0]=aCatalog;
                fdef[1]=aschema;
                fdef[2]=aTable;
            }
            // The rows are sorted on slots 3, 6, 5 and 7, in that priority, using the connection
            // charset.
            indexes.sort(new int[] {3,6,5,7},getCharset());
            return indexes;
        }
        finally
        {
            releaseTable(this,tb);
        }
    }

    @Override
    protected ObjectList getPrimaryKeys(String aCatalog,String aschema,String aTable) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getBestRowIdentifier(String aCatalog,String aschema,String aTable,int c,boolean b) throws SQLException
    {
        // The candidates are the rows from getProcedureColumns, that is, the index-column
        // information of kind 4 in this class.
        ObjectList cols=getProcedureColumns(aCatalog,aschema,aTable);
        ObjectList columns=new ObjectList();
        // With no candidates, getRowIdColumn supplies the only row. A null result leaves the list
        // empty.
        if(cols.size()==0)
        {
            Object[] table=getRowIdColumn(aCatalog,aschema,aTable);
            if(table!=null) columns.add((Object)table);
        }
        else
        {
            for(int i=0;i<cols.size();i++)
            {
                Object[] tmp=(Object[])cols.get(i);
                // With at most two candidates every one is kept. With more, only the column named
                // "_rowid_" is kept. For example, candidates a, b and _rowid_ give only _rowid_.
                if(cols.size()<=2||"_rowid_".equals(tmp[3]))
                {
                    Object[] col=new Object[8];
                    // Slot 3 of a candidate row holds its column name, which becomes slot 1 of the
                    // result.
                    col[1]=tmp[3];
                    if("_rowid_".equals(col[1]))
                    {
                        // The "_rowid_" column is reported with temporary scope and as a pseudo
                        // column. Any other column is reported with transaction scope and as not
                        // pseudo.
                        col[0]=new Short((short)DatabaseMetaData.bestRowTemporary);
                        col[7]=new Short((short)DatabaseMetaData.bestRowPseudo);
                    }
                    else
                    {
                        col[0]=new Short((short)DatabaseMetaData.bestRowTransaction);
                        col[7]=new Short((short)DatabaseMetaData.bestRowNotPseudo);
                    }
                    // The column name is used as a column pattern. A candidate is added only when
                    // exactly one column row comes back, so zero or several matches drop it.
                    ObjectList fieldDescs=queryColumns(aCatalog,aschema,aTable,(String)col[1]);
                    if(fieldDescs.size()==1)
                    {
                        Object[] fdef=(Object[])fieldDescs.get(0);
                        // Slots 4 to 8 of the column row are copied into slots 2 to 6 of the
                        // result, and the result row is added only in this case.
                        col[2]=fdef[4];
                        col[3]=fdef[5];
                        col[4]=fdef[6];
                        col[5]=fdef[7];
                        col[6]=fdef[8];
                        columns.add((Object)col);
                    }
                }
            }
        }
        return columns;
    }

    @Override
    protected ObjectList getProcedures(String aCatalog,String aschema,String aTable) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getProcedureColumns(String aCatalog,String aschema,String aTable) throws SQLException
    {
        aCatalog=normalizeName(aCatalog);
        aschema=normalizeName(aschema);
        aTable=normalizeName(aTable);

        ObjectList indexCols;
        SharedXmlDatabase tb=null;
        try
        {
            // This resolves and acquires the table exactly as getIndexInfo does, and releases it
            // in the finally block.
            DatabaseFile dbFile=resolveTarget(this,aCatalog,aschema,null,true);
            tb=openTableDefault(this,dbFile);
            // Kind 4 with the flag set to true. getIndexInfo passes kind 3 together with its
            // caller's flag.
            indexCols=DatabaseConnection.getTableIndexInfo(4,true,this,dbFile,aCatalog,aschema,aTable);
            for(int i=0;i<indexCols.size();i++)
            {
                Object[] fdef=(Object[])indexCols.get(i);
                fdef[0]=aCatalog;
                fdef[1]=aschema;
                fdef[2]=aTable;
            }
            // Sorted only on slot 3, which getBestRowIdentifier reads as the column name.
            indexCols.sort(new int[] {3},getCharset());
            return indexCols;
        }
        finally
        {
            releaseTable(this,tb);
        }
    }

    @Override
    protected ObjectList getSuperTypes(String aCatalog,String aschema,String aTable) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getUDTs(String catalog,String schemaPattern,String typeNamePattern) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getFunctionColumns(String catalog,String schema,String function,String column,String charset,String className) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getAttributes(String catalog,String schema,String typeName,int[] supportedColumns) throws SQLException
    {
        // Always returns an empty list, whatever the arguments.
        return new ObjectList(0);
    }

    /**
     * Opens the database file with the default lock mode. It's internal used method.
     */
    private static final SharedXmlDatabase openTableDefault(XmlDatabase db,DatabaseFile dbFile) throws SQLException
    {
        // Uses the static lockMode. Every acquire in this class goes through here except
        // dropDatabase, which asks for mode 1 directly.
        return openTableMode(db,dbFile,lockMode);
    }

    /**
     * Opens the database file with the given lock mode. It's internal used method.
     */
    private static final SharedXmlDatabase openTableMode(XmlDatabase db,DatabaseFile baseDir,int lock) throws SQLException
    {
        // Returns the acquired table, which must later be passed to releaseTable or setLockMode so
        // that it is given back.
        SharedXmlDatabase table=null;
        // Tables are acquired through SharedXmlDatabase with the connection page size and settings. The
        // caller must release them.
        table=SharedXmlDatabase.acquire(db.getPageSize(),baseDir,lock,db.getSettings());
        return table;
    }

    /**
     * Release and flush. This method is for internal use.
     */

    private static final void releaseTable(XmlDatabase db,SharedXmlDatabase table) throws SQLException
    {
        // The release pairs the static lockMode with the settings' updateFlag. A null table is
        // allowed, which lets finally blocks call this after a failed open.
        setLockMode(table,lockMode,db.getSettings().updateFlag);
    }

    private static final void setLockMode(SharedXmlDatabase table,int lock,int flag) throws SQLException
    {
        // The null check is what makes releasing after a failed acquire a no-op instead of a
        // NullPointerException.
        if(table!=null) table.releaseAccess(lock,flag);
    }

    /************* private methods. ************/
    @Override
    protected DatabaseFile resolveTableFile(TableName tableName) throws SQLException
    {
        // When a two-part name splits at the extension, it is rejoined. For example, schema
        // "orders" with table "xml" becomes schema "orders.xml" with a null table.
        if(tableName.getSchemaName()!=null&&BinarySearch.search(this.extensions,tableName.getTableName().toLowerCase())>=0)
        {
            tableName.setSchemaName(tableName.getSchemaName()+'.'+tableName.getTableName());
            tableName.setTableName(null);
        }

        // throwErr is false here, so resolution itself does not reject the name. The accessibility
        // check below decides instead.
        DatabaseFile dbFile=resolveTable(tableName,false);
        // A resolved file that is inaccessible is reported as a missing database.
        if(dbFile.isInaccessible()) throw SQLState.SQLException("Database "+dbFile+" doesn't exist.",212992);
        return dbFile;
    }

    protected static final DatabaseFile resolveTarget(XmlDatabase aDb,String aCatalog,String aschema,String aTable,boolean throwErr) throws SQLException
    {
        // Joins the non-null parts with '/' and drops the trailing slash. For example, catalog "a"
        // with schema "b.xml" gives "a/b.xml", and both null gives "".
        StringBuffer path=new StringBuffer(64);
        if(aCatalog!=null)
            path.append(aCatalog).append('/');
        if(aschema!=null)
            path.append(aschema).append('/');
        if(path.length()>0)
            path.setLength(path.length()-1);
        String pathStr=path.toString();

        // Resolution always starts from the settings' rootFolder, which may be a folder or a
        // single file.
        DatabaseFile dbFile=aDb.getSettings().rootFolder;
        // With no path, the target is rootFolder itself, or, when rootFolder is a folder and a table is
        // named, the first existing table.extension file inside it.
        if(pathStr.length()==0)
        {
            if(dbFile.isDirectory())
            {
                if(aTable!=null)
                {
                    DatabaseFile dbFile2=dbFile;
                    // Tries table.<ext> for each extension in order and stops at the first
                    // existing file. If none exists, dbFile is left as the candidate for the last
                    // extension.
                    for(int i=0;i<aDb.extensions.length;i++)
                    {
                        dbFile=dbFile2.childWithExtension(aTable,aDb.extensions[i]);
                        // The containment check runs before the existence test, so a name that
                        // escapes the root is rejected even when no such file exists.
                        checkInRoot(dbFile2,dbFile,aTable);
                        if(dbFile.isFile()) break;
                    }
                }
                // With a folder root and throwErr set, a null table always fails here, because the
                // folder itself is not a file.
                if(throwErr&&!dbFile.isFile())
                    throw SQLState.SQLException("Please use \"databasename\".\"tablename\" to "
                            +"assign the operating table",249856);
            }
        }
        else if(dbFile.isFile())
        {
            // A single-file root accepts no path. Without throwErr the root file itself is
            // returned from the final line.
            if(throwErr) throw SQLState.SQLException("Please assign the operating table name directly",249856);
        }
        else
        {
            DatabaseFile dbFile2=dbFile;
            boolean yes=true;
            // A path containing a dot after its first character is tried verbatim first. For
            // example, "data.xml" is looked up as it is, while ".hidden" skips this step.
            if(pathStr.indexOf('.')>0)
            {
                dbFile=dbFile2.childWithExtension(pathStr,null);
                checkInRoot(dbFile2,dbFile,pathStr);
                // A verbatim match is returned at the end of the method without trying the
                // extensions.
                if(dbFile.isFile()) yes=false;
            }
            if(yes)
            {
                // Otherwise "path.<ext>" is tried for each extension, and the first one that
                // exists is returned at once.
                for(int i=0;i<aDb.extensions.length;i++)
                {
                    dbFile=dbFile2.childWithExtension(pathStr,aDb.extensions[i]);
                    checkInRoot(dbFile2,dbFile,pathStr);
                    if(dbFile.isFile()) return dbFile;
                }
                // Reached with a file that may not exist. For example, resolveTable with throwErr
                // false relies on this so createTable can create the database file.
                return dbFile;
            }
        }
        // Reached when the root is returned as it is, or a folder-root candidate is used, or a
        // verbatim dotted name was found.
        return dbFile;
    }

    private static final void checkInRoot(DatabaseFile root,DatabaseFile file,String name) throws SQLException
    {
        // Absolute names skip the check. A relative name fails when root.contains rejects the file
        // it resolves to.
        if(!DatabaseFile.isAbsolutePath(name)&&!root.contains(file))
            throw SQLState.SQLException("Failed to access database "+name+" since it is an invalid database name.",249856);
    }

    @Override
    protected ByteSource openSource(ConnectionBase onwer,DatabaseFile dbFile,TableName tableName,int isAdd,int pageSize,boolean writable) throws SQLException
    {
        // The raw store is opened with the connection's page size and the table part of the name.
        // The scan options and this connection are passed along so that rows can be read.
        XmlTableStore rawTb=XmlTableStore.openTable(getPageSize(),dbFile,tableName.getTableName(),getScanOptions(),this,isAdd,getSettings());
        // The wrapper receives both the connection page size and the caller's pageSize, together
        // with the owner and the writable flag.
        return new XmlTable(onwer,rawTb,tableName,isAdd,getPageSize(),getSettings(),pageSize,writable);
    }

    @Override
    protected AbstractResultSet createRowStatement(BaseTable2 tb,String name,int isAdd,int pageSize,boolean writable) throws SQLException
    {
        // tb must be an ArrayWrapper. The cast throws ClassCastException for any other BaseTable2.
        return new XmlTable((ArrayWrapper)tb,name,isAdd,getPageSize(),getSettings(),pageSize,writable);
    }

    /**
     * Resolves the database file of a table name from its catalog and schema parts.
     */
    private DatabaseFile resolveTable(TableName tableName,boolean throwErr) throws SQLException
    {
        StringBuffer path=new StringBuffer(64);
        if(tableName.getCatalogName()!=null)
            path.append(tableName.getCatalogName()).append('/');
        if(tableName.getSchemaName()!=null)
            path.append(tableName.getSchemaName()).append('/');
        // A relative path, one for which pathType returns -1, gets the connection's current
        // catalog prefixed. For example, catalog "c" with schema "s" becomes "c/s/".
        if(getCatalog()!=null&&DatabaseFile.pathType(path.toString())==-1)
            path.insert(0,'/').insert(0,getCatalog());
        // A path of length 0 or 1 counts as no path. Otherwise the trailing slash is removed, so
        // "c/s/" becomes "c/s".
        String pathStr=path.length()<=1?null:path.toString();
        if(pathStr!=null) pathStr=pathStr.substring(0,pathStr.length()-1);
        // The whole joined path is passed as the catalog with a null schema, and the table name
        // goes to resolveTarget as aTable.
        return resolveTarget(this,pathStr,null,tableName.getTableName(),throwErr);
    }

    @Override
    protected int createTable(boolean insertOrUpdate,TableName tableName,ObjectList fdef,ObjectList[] entries) throws SQLException
    {
        int x;
        SharedXmlDatabase table=null;
        try
        {
            // throwErr is false, so a path to a file that does not exist yet is returned instead
            // of raising an error.
            DatabaseFile dbFile=resolveTable(tableName,false);
            if(!dbFile.exists())
            {// XML support new database.
                // A new file is first seeded with its own base name as text, encoded with the
                // settings' encoding, before it is opened.
                writeDatabaseFile(dbFile,null,dbFile.getBaseName());
            }
            table=openTableDefault(this,dbFile);
            // x is set only if createTable returns. A failure propagates after the finally block
            // has released the table.
            x=table.createTable(insertOrUpdate,tableName,fdef,entries,getSettings(),this);
        }
        finally
        {
            releaseTable(this,table);
        }
        return x;
    }

    @Override
    protected int importTable(boolean insertOrUpdate,TableName tableName,InputStream stream) throws SQLException
    {
        // Always throws, so importing a table from a stream is not available on this connection.
        throw SQLState.SQLException("Now Example XML doesn't support creat table from inputstream.",40960);
    }

    /**
     * It's for internal use only.
     */
    @Override
    protected int dropTable(boolean testOnly,TableName tableName) throws SQLException
    {
        int x=0;
        SharedXmlDatabase table=null;
        DatabaseFile dbFile=null;
        try
        {
            // Errors from resolution are raised only for a real drop. In test mode the name is
            // resolved quietly.
            dbFile=resolveTable(tableName,!testOnly);
            // In test mode a missing or inaccessible file reports 0 without opening anything.
            if(testOnly&&dbFile.isInaccessible()) return 0;
            table=openTableDefault(this,dbFile);
            // Table-level drop is delegated to the shared database, and its count becomes the
            // return value.
            x=table.dropTable(testOnly,tableName,getScanOptions(),getPageSize(),getSettings(),this);
        }
        finally
        {
            // When something was dropped and the file's formatter is now empty, the file is
            // released with flag -1 instead of updateFlag and then deleted. Any exception during
            // that step is swallowed.
            if(x>0&&table.database.formatter.isEmpty()) 
            {// delete the file immediately
                try
                {
                    // The file is released in mode 1 if it is currently held in that mode, and
                    // otherwise in the static lockMode.
                    if(table.isLockMode(1))
                        setLockMode(table,1,-1);
                    else
                        setLockMode(table,lockMode,-1);
                    // Clearing the reference makes the normal release below skip a table that has
                    // already been released.
                    table=null;
                    dbFile.delete();
                }
                catch(Exception e)
                {
                }
            }
            if(null!=table) releaseTable(this,table);
        }
        return x;
    }

    /**
     * It's for internal use only.
     */

    @Override
    protected int alterTable(TableName tableName,IntHashMap alterSpec) throws SQLException
    {
        int x=0;
        SharedXmlDatabase table=null;
        DatabaseFile dbFile=null;
        try
        {
            // throwErr is true, so an unresolvable name fails before the table is opened.
            dbFile=resolveTable(tableName,true);
            table=openTableDefault(this,dbFile);
            // The alteration is delegated with the same scan options and settings as dropTable.
            x=table.alterTable(tableName,alterSpec,getScanOptions(),getSettings(),this);
        }
        finally
        {
            // Follows the same empty-file rule as dropTable: release with flag -1, clear the
            // reference, delete the file, and swallow any error.
            if(x>0&&table.database.formatter.isEmpty())
            {
                try
                {
                    // Chooses mode 1 or the static lockMode for the release, by the same test as
                    // dropTable.
                    if(table.isLockMode(1))
                        setLockMode(table,1,-1); // 释放锁
                    else
                        setLockMode(table,lockMode,-1); // 释放锁
                    table=null;
                    dbFile.delete();
                }
                catch(Exception e)
                {
                }
            }
            if(null!=table) releaseTable(this,table);
        }
        return x;
    }

    @Override
    protected int createDatabase(boolean testOnly,String aName,InputStream stream) throws SQLException
    {
        // Absolute names are handled by the superclass. Only relative names are resolved under
        // rootFolder below.
        if(DatabaseFile.isAbsolutePath(aName)) return super.createDatabase(testOnly,aName,stream); // complete path name.
        aName=normalizeName(aName);
        // A name without a recognized extension gets element 0 of the list appended. For example,
        // with the default list, "sales" becomes "sales.xml".
        if(!DatabaseFile.hasExtension(this.getCatalogSearchPath(),aName))
            aName=aName+'.'+this.getCatalogSearchPath()[0];

        if(aName!=null&&aName.length()>0)
        {
            DatabaseFile baseDir=this.getSettings().rootFolder.getChild(aName);
            // Containment is checked after the extension is added, so a relative name that
            // resolves outside rootFolder falls through to the invalid name error.
            if(this.getSettings().rootFolder.contains(baseDir))
            {
                // An existing file reports 0 in test mode and otherwise raises an error, so it is
                // never overwritten.
                if(baseDir.exists())
                {
                    if(testOnly) return 0;
                    throw SQLState.SQLException("Failed to create database "+aName+" since it exists.",249856);
                }
                try
                {
                    // The new file is written with the text "database", or with the stream's bytes
                    // when a stream is given.
                    writeDatabaseFile(baseDir,stream,"database");
                    return 1;
                }
                catch(Exception e)
                {
                    // Any failure while writing is replaced by a generic SQLException that carries
                    // only the database name.
                    throw SQLState.SQLException("Failed to create database "+aName+".",249856);
                }
            }
        }
        throw SQLState.SQLException("Failed to create database "+aName+" since it is an invalid database name.",249856);
    }

    private void writeDatabaseFile(DatabaseFile d,InputStream stream,String content) throws SQLException
    {
        DatabaseFile parent=d.getParent();
        // Missing parent folders are created first. The method fails only when they are missing
        // and mkdirs returns false.
        if((!parent.exists())&&!parent.mkdirs())
            throw SQLState.SQLException("Failed to create directory "+parent,393216);
        // The file is opened with mode 1 and the connection's page size and settings. The context
        // is closed in the finally block.
        WriteContext ctx=FileFactory.open(d,1,this.getPageSize(),this.getSettings());
        try
        {
            if(stream==null)
                ctx.writeAt(0L,com.valsalia.global.CharsetUtil.getBytes(content,this.getSettings().encoding));
            else
                ctx.writeStreamAt(0L,stream);
        }
        finally
        {
            // Close runs whether or not the write succeeded.
            ctx.close();
            ctx=null;
        }
    }

    @Override
    protected int dropDatabase(boolean testOnly,String aName) throws SQLException
    {
        if(DatabaseFile.isAbsolutePath(aName)) return super.dropDatabase(testOnly,aName); // complete aName.
        aName=normalizeName(aName);
        // A name without an extension is matched against existing files. The loop tries the
        // extensions from element 1 onward and falls back to element 0. For example, with
        // {"xml","dat"} and only sales.dat present, "sales" becomes "sales.dat". With neither
        // present, it becomes "sales.xml".
        if(!DatabaseFile.hasExtension(this.getCatalogSearchPath(),aName))
        {
            int pos=0;
            for(int i=1;i<this.getCatalogSearchPath().length;i++)
            {
                DatabaseFile file=this.getSettings().rootFolder.getChild(aName+'.'+this.getCatalogSearchPath()[i]);
                // Only candidates that stay inside rootFolder are checked for existence.
                if(this.getSettings().rootFolder.contains(file))
                {
                    if(file.exists())
                    {
                        pos=i;
                        break;
                    }
                }
            }
            aName=aName+'.'+this.getCatalogSearchPath()[pos];
        }
        if(aName!=null&&aName.length()>0)
        {
            DatabaseFile baseDir=this.getSettings().rootFolder.getChild(aName);
            if(this.getSettings().rootFolder.contains(baseDir))
            {
                // A missing file reports 0 in test mode and otherwise raises an error.
                if(!baseDir.exists())
                {
                    if(testOnly) return 0;
                    throw SQLState.SQLException("Failed to drop database "+baseDir+" because it doesn't exist.",249856);
                }
                // Only a file can be dropped this way. A folder is rejected before any lock is
                // taken.
                if(!baseDir.isFile())
                    throw SQLState.SQLException("Failed to drop database "+baseDir+" because it is a directory, not a file.",249856);
                SharedXmlDatabase table=null;
                try
                {// lock the file before deleting it
                    // The file is acquired in mode 1 before it is deleted. Any failure to acquire
                    // becomes a generic drop error.
                    table=openTableMode(this,baseDir,1);
                }
                catch(Exception e)
                {
                    throw SQLState.SQLException("Failed to drop database "+aName+".",249856);
                }
                finally
                {
                    // The file is released in mode 1 with flag -1 whether or not the acquire
                    // succeeded. A null table is skipped by setLockMode.
                    setLockMode(table,1,-1); // release lock
                }
                // The file is deleted only after the lock has been released, and the method then
                // reports 1.
                baseDir.delete();
                return 1;
            }
        }
        throw SQLState.SQLException("Failed to drop database "+aName+" since it is an invalid database name.",249856);
    }

    //  creating index do nothing
    @Override
    protected int createIndex(boolean testOnly,TableName tblName,String indexName,boolean isLogic,TempIndexInfo[] x) throws SQLException
    {
        // Always reports 0 and changes nothing.
        return 0;
    }

    @Override
    protected int dropIndex(boolean testOnly,TableName tblName,String indexName,ObjectList list) throws SQLException
    {
        // Always reports 0 and changes nothing.
        return 0;
    }

    @Override
    protected int setTableComment(TableName tableName,ObjectList tableInfo) throws SQLException
    {
        // Always reports 0 and changes nothing.
        return 0;
    }

    @Override
    protected int dropCatalog(boolean isTruncate,TableName name) throws SQLException
    {
        SharedXmlDatabase table=null;
        try
        {
            // Resolves the named table's file with throwErr set, so a missing target fails before
            // anything is opened.
            DatabaseFile dbFile=resolveTable(name,true);
            table=openTableDefault(this,dbFile);
            // Forwards to truncateTable with the isTruncate flag, returns its count, and releases
            // the table in the finally block.
            return table.truncateTable(isTruncate,name,getScanOptions(),getPageSize(),getSettings(),this);
        }
        finally
        {
            releaseTable(this,table);
        }
    }
    
    /**
     * Always reports 0, whether or not testOnly is set.
     */
    @Override
    protected int renameTable(boolean testOnly,TableName tableName) throws SQLException{return 0;}

}
