/*
 * Connects the shared SQL execution layer to a folder of table files with a default "dbf"
 * extension, which may be grouped by "dbc" container files and may sit in zip-based block storage.
 * The constructor turns connection properties into flags on the ConnectionInfo and into fields
 * that later table creation, indexing and name lookup read. It then sets up the data dictionary
 * and the query cache, and can load a memory file of preset values. Table names pass through
 * resolveTable or resolveTableFile and findTableFile to a VirtualFile, which the DDL overrides
 * hand to DbfTable, DbfCatalogTable or DBFIndex along with the index settings. The metadata
 * overrides build rows in the JDBC layouts from files, subfolders, containers and the data
 * dictionary, then sort them.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.BlockFile;
import com.valsalia.concurrent.BlockFileAccess;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalZipFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.PropertyUtil;
import com.valsalia.global.QueryBlock;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueChecker;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.AbstractResultCursor;
import com.valsalia.sql.TagSpec;
import com.valsalia.sql.QueryCache;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.ExecutionContext;
import com.valsalia.sql.CachedQuery;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.QueryNode;
import com.valsalia.sql.ConstraintDefinition;
import com.valsalia.sql.AbstractCursor;
import com.valsalia.sql.JoinOrderOptimizer;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.ConnectionOptions;
import com.valsalia.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * defaultExtension, versionNumber, blockSize, loadIndices and the index settings are set only in
 * the constructor and only read afterwards. otherExtensions is also switched on by listTableNames
 * for the length of one query, and close sets blockFile to null.
 */
final public class DbfConnection extends ExecutionContext{

    protected final static byte TYPE_CODE_1=1;
    protected final static byte TYPE_CODE_2=2;
    protected final static byte TYPE_CODE_3=3;
    protected final static byte TYPE_CODE_4=4;
    protected final static byte TYPE_CODE_5=5;
    protected final static byte TYPE_CODE_6=6;
    protected final static byte TYPE_CODE_7=7;

    /**
     * Container extension returned by getExtensions and passed to initDataDictionary;
     * findTableFile and isDbcTable compare against the same "dbc" text directly.
     */
    private static final String DBC_EXTENSIONS[] = {"dbc"};
    protected static final String DBF_EXTENSION = "dbf";
    /**
     * Extension that lookups add to table names and that listings require; the DefaultExtension
     * property can set it to null by giving an empty value or the text "null".
     */
    private String defaultExtension = DBF_EXTENSION;
    /**
     * Passed to ExecutionContext.lookupTableFile. When true, createTable and createTableFromStream
     * keep a dotted name as one file name if its first part is not a folder under the root.
     */
    private boolean otherExtensions = false;
    /**
     * Version byte handed to DbfTable.createTable; the property is parsed as hexadecimal, so the
     * default 0x30 is what the text "30" yields.
     */
    private short versionNumber = 0x30;
    /**
     * Block size in bytes passed to DbfTable.createTable and DbfCatalogTable.alterTable; the
     * constructor shows how the property value is scaled.
     */
    private short blockSize = 64;
    /**
     * Turned on together with versionNumber 0x04 when the version property is "DB2K", and passed
     * to DbfTable.createTable.
     */
    private boolean useDb2kVersion = false;
    /**
     * Combined with the autocommit flag in createNode and createCursor, so indexes are loaded for
     * an opened table only when both are true.
     */
    private boolean loadIndices = true;
    /**
     * Only an explicit COMPACTEDINDEX value of "false" clears this; it is passed to
     * DBFIndex.createIndex.
     */
    private boolean compactedIndex = true;
    /**
     * The default type is the code the constructor gives the suffix "IDX", and the default suffix
     * comes from index 4 of DBFIndex.DEFAULT_EXTENSIONS.
     */
    private short defaultIndexType = 4;
    private String defaultIndexSuffix = DBFIndex.DEFAULT_EXTENSIONS[4];
    /**
     * Code 5 is also what the constructor gives an empty or unknown "Incremental Index" value. It
     * is passed to both table factories and to the drop, truncate, pack, alter and index calls.
     */
    private short incrementalIndexType = 5;
    private String[] indexOptions;
    /**
     * Created only when the storage mode is 5 and a storage object is present. While it is
     * non-null, the root and every resolved table file that is a LocalZipFile are wrapped in a
     * BlockFileAccess over it.
     */
    private BlockFile blockFile = null;

    private String getDefaultExtension() {
        return defaultExtension;
    }

    @Override
    protected String[] getExtensions(){
        return DBC_EXTENSIONS;
    }

    /**
     * Properties are applied first. initDataDictionary runs before the root is wrapped in a
     * BlockFileAccess. The query cache is created before loadMemoryFile, which registers each
     * value in it. With null properties the whole first block is skipped, so lockType stays unset,
     * no block file is opened and every field keeps its default.
     */
    public DbfConnection(ConnectionInfo p, Properties properties,ConnectionOptions options)
    throws SQLException{
        super(p,properties,options);
        p.dbfMode=true;
        indexOptions = DBFIndex.loadExtensions(properties);
        {
            // Each flag below changes only for an explicit value: "true" sets bit 2, 8 or 0x10,
            // and "false" for emptyStringAsNull clears bit 0x20. Any other text leaves p.flags as
            // it was.
            if (properties!= null){
                String value = properties.getProperty("ODBCTrimBehavior");
                if (value != null && value.equalsIgnoreCase("true"))
                    p.flags |= 2;
                value = properties.getProperty("caseInsensitive");
                if (value != null && value.equalsIgnoreCase("true"))
                    p.flags |= 8;
                value = properties.getProperty("emptyDecimalAsZero");
                if (value != null && value.equalsIgnoreCase("true"))
                    p.flags |= 0x10;
                value = properties.getProperty("emptyStringAsNull");
                if (value != null && value.equalsIgnoreCase("false"))
                    if((p.flags & 0x20) != 0)
                        p.flags ^= 0x20;
                value = properties.getProperty("lockType");
                // This runs even when the property is absent, so typeNameToCode can receive null,
                // and its result always replaces p.lockType.
                p.lockType = DbfTable.typeNameToCode(value);
                boolean deletedVisible = PropertyUtil.getBooleanWithAlias(properties,"deletesAreVisible","DeletesAreVisible",false);
                setDeletesAreVisible(deletedVisible);


                value = properties.getProperty("DefaultExtension");
                // A present value replaces the extension. An empty string or the text "null" sets
                // it to null rather than keeping "dbf".
                if (value != null){
                    if (value.length() == 0 || value.equals("null"))
                        value =  null;
                    defaultExtension = value;
                }
                otherExtensions=PropertyUtil.getBoolean(properties,"OtherExtensions",false);
                // The second key is read only when the first is absent. Example: "30" parses as
                // hexadecimal 0x30 (48), while "DB2K" in any letter case gives 0x04 and turns on
                // useDb2kVersion.
                value = properties.getProperty("versionNumber");
                if (value == null)
                    value = properties.getProperty("Version Number");
                if (value != null){
                    if (value.length() == 4 && "DB2K".equalsIgnoreCase(value)){
                        versionNumber = (byte)0x04;
                        useDb2kVersion = true;
                    }else
                        versionNumber = Short.parseShort(value,16);
                }
                value = properties.getProperty("blockSize");
                if (value == null)
                    value = properties.getProperty("BLOCKSIZE");
                // The value is decimal. Values up to 32 count 512-byte units ("8" gives 4096),
                // larger values are byte counts kept as given ("64" stays 64, "512" stays 512).
                if (value != null){
                    blockSize = Short.parseShort(value,10);
                    if (blockSize <= 0x20)
                        blockSize *= 512;
                }
                value = PropertyUtil.getPropertyWithAlias(properties,"missingMemoFile","MissingMemoFile");
                // Only "ignore" (mode 1) and "repair" (mode 2) are recognised, ignoring case; any
                // other text leaves missingMemoFileMode as it was.
                if (value != null){
                    if (value.equalsIgnoreCase("ignore"))
                        getConnectionInfo().missingMemoFileMode = 1;
                    else if (value.equalsIgnoreCase("repair"))
                        getConnectionInfo().missingMemoFileMode = 2;
                }
                loadIndices = ConnectionInfo.readBoolean(properties,"loadIndices",true);
                value = properties.getProperty("COMPACTEDINDEX");
                if (value != null && value.equalsIgnoreCase("false"))
                    compactedIndex=false;
                value = properties.getProperty("Default Index Suffix");
                // The raw suffix is stored whatever it is, and the type code is chosen from it
                // ignoring case. An empty suffix selects code 5, the code also used for an empty
                // incremental index, and unknown text falls to code 6.
                if (value != null){
                    defaultIndexSuffix = value;
                    if (value.length() == 0)
                        defaultIndexType = 5;
                    else if (value.equalsIgnoreCase("IDX"))
                        defaultIndexType = 4;
                    else if (value.equalsIgnoreCase("CDX"))
                        defaultIndexType = 0;
                    else if (value.equalsIgnoreCase("MDX"))
                        defaultIndexType = 1;
                    else if (value.equalsIgnoreCase("NDX"))
                        defaultIndexType = 3;
                    else if (value.equalsIgnoreCase("NTX"))
                        defaultIndexType = 2;
                    else
                        defaultIndexType = 6;// user-defined index
                }
                value = properties.getProperty("Incremental Index");
                // Unlike the default suffix, an unknown value here maps to 5 like an empty one,
                // and no suffix text is kept.
                if (value != null ){
                    if (value.length() == 0)
                        incrementalIndexType = 5;
                    else if (value.equalsIgnoreCase("NTX"))
                        incrementalIndexType = 2;
                    else if (value.equalsIgnoreCase("IDX"))
                        incrementalIndexType = 4;
                    else if (value.equalsIgnoreCase("CDX"))
                        incrementalIndexType = 0;
                    else if (value.equalsIgnoreCase("MDX"))
                        incrementalIndexType = 1;
                    else if (value.equalsIgnoreCase("NDX"))
                        incrementalIndexType = 3;
                    else
                        incrementalIndexType = 5;
                }
                // An IOException from opening the block file is rethrown as an SQLException with
                // that exception as its cause.
                if (p.storageMode == 5 && p.storage != null)
                    try {
                        blockFile = new BlockFile(p.storage,p.storageEntry);
                    } catch (IOException e) {
                        throw SQLState.SQLException(null,e, 32768);
                    }

            }
        }

        initDataDictionary(p,DBC_EXTENSIONS); // init the data dictionary
        
        // The root is wrapped only when it is a LocalZipFile; any other root keeps direct access
        // even when a block file exists.
        if (blockFile != null)
            if (p.root instanceof LocalZipFile)
                p.root = new BlockFileAccess((LocalZipFile)p.root,blockFile);
        queryCache = new QueryCache(this);
        {
            if (properties!= null){
                String value = properties.getProperty("memoryFile");
                // An empty memoryFile value is ignored. The name is first tried as a child of the
                // root and then resolved through AccessFactory; if neither gives an existing file,
                // the constructor fails.
                if (value != null && value.length()>0){
                    VirtualFile root = getConnectionInfo().root;
                    VirtualFile f = root.getChild(value);
                    if (!f.isFile())
                        f = AccessFactory.resolveAccess(value,p);
                    if (!f.isFile()){
                        throw SQLState.SQLException("memory file "+ f +" doesn't exist.", 217353);
                    }else
                        loadMemoryFile(this,f);
                }
            }
        }
    }

    /**
     * Checks isClosed before taking the lock, then closes the superclass state and the block file
     * while holding the connection monitor. An IOException from closing the block file is not
     * passed on. The field is set to null either way, so findTableFile stops wrapping results in
     * BlockFileAccess.
     */
    @Override
    public void close()
    throws SQLException {
        if (isClosed())
            return;
        synchronized (this) {
            super.close();
            if (blockFile != null){
                try {
                    blockFile.close();
                } catch (IOException e) {
                }
                blockFile = null;
            }
        }
    }

    @Override
    protected String getVersionString() {
        return "Version "+majorVersion()+"."+minorVersion()+" For Evaluation Purpose";
    }

    /**
     * Adds rows through collectMetaData with code 31 for each table file under parent whose name
     * matches the table pattern. Each table is named by the file's base name, so "orders.dbf" is
     * given as "orders". The type argument goes through as the last argument of collectMetaData.
     */
    private static void appendEntries(DbfConnection conn,ObjectList array,VirtualFile parent,String cat,
            String schem,String name,String type,
            int dialect,
            ConnectionInfo options)
    throws SQLException {

        ObjectList files = listFiles(conn, parent, name);
        String tableName;
        for (int n=0;n<files.size();n++) {
            VirtualFile p = (VirtualFile)files.get(n);
            tableName = p.getBaseName();
            ExecutionContext.collectMetaData(31,array,conn,p,cat,schem,tableName, type);
        }
    }

    /**
     * Except under dialect 4096, serializable, repeatable read and read committed are all lowered
     * to read uncommitted before the superclass stores the level; read uncommitted and none pass
     * through unchanged.
     */
    @Override
    protected void setIsolation(int isolation) throws SQLException {
        if(getDialect() != 4096 && (isolation==TRANSACTION_SERIALIZABLE || isolation==TRANSACTION_REPEATABLE_READ || isolation == TRANSACTION_READ_COMMITTED) )
            isolation=TRANSACTION_READ_UNCOMMITTED;
        super.setIsolation(isolation);
    }

    /**
     * Builds column rows in two passes. When the schema pattern matches the empty name, tables
     * straight under the catalog root and the data dictionary's entries are added with a null
     * schema. Then, for a non-empty schema pattern, each folder or container found by
     * collectMatchingFiles is listed with its relative path as the schema.
     */
    private static final ObjectList collectColumns(DbfConnection conn,
            String cat,
            String schm,
            String pattern,
            String colpattern,
            int dia
            ,ConnectionInfo options) throws SQLException {

        VirtualFile root = conn.getSchemaFile(cat,null);
        ObjectList l = new ObjectList(40);

        if(matchesPattern("",schm))
        {
            appendEntries(conn,l,root,cat,null,pattern,colpattern,dia,options);
            conn.collectDictionaryMetaData(31,l,cat,null, pattern,colpattern);
        }

        if (schm != null && schm.length()>0){
            ObjectList files = new ObjectList(10);
            ObjectList relatives = new ObjectList(10);
            collectMatchingFiles(conn, files, relatives, null,
                    root,schm,options.lockType,options.encoding);
            for(int n=0;n<files.size();n++){
                VirtualFile p = (VirtualFile) files.get(n);
                appendEntries(conn,l,p,cat,(String)relatives.get(n),pattern,colpattern,dia,options);
            }
        }

        return l;
    }

    /**
     * Each row follows the ten-column layout of JDBC getTables. The file's base name fills both
     * TABLE_NAME and the REMARKS slot, and the type-catalog, self-reference and generation slots
     * stay null.
     */
    private static void appendTableRows(DbfConnection conn,
            ObjectList buffer,VirtualFile entry,
            String cat,
            String schem,
            String name,
            String type,
            String remarks)
            throws SQLException {
        String tableName;
        ObjectList elements = listFiles(conn, entry, name);
        for (int n=0;n<elements.size();n++) {
            VirtualFile p = (VirtualFile)elements.get(n);
            tableName = p.getBaseName();
            Object[] row = new Object[10];
            row[0] = cat;
            row[1] = schem;
            row[2] = tableName;
            row[3] = type;
            row[4] = tableName;
            row[5]= null;
            row[6]= null;
            row[7]= null;
            row[8]= null;
            row[9]= null;
            buffer.add(row);
        }
    }

    /**
     * Returns the files under entry whose full names, extension included, match the name pattern.
     * The pattern is made to end in the default extension: null or empty becomes "%." plus the
     * extension, "cust" becomes "cust.dbf", and "cust.DBF" stays as it is because the check
     * ignores case. For a container file, the names come from its table query and are looked up
     * beside it in its parent folder.
     */
    private static ObjectList listFiles(DbfConnection conn,
            VirtualFile entry,
            String name) throws SQLException {
        ObjectList names = new ObjectList();
        if (entry != null){
            String[] table_names = listTableNames(conn, entry);
            // A null list, which listTableNames returns on any failure, leaves the result empty
            // instead of raising an error.
            if(table_names != null){
                if (!entry.isDirectory())
                    entry = entry.getParentFile();
                if (name == null || name.length()==0)
                    name = "%." + conn.getDefaultExtension();
                else {
                    String check='.'+conn.getDefaultExtension();
                    if(!name.toLowerCase().endsWith(check.toLowerCase()))
                        name+=check;
                }
                for (int i = 0; i < table_names.length; i++) {
                    VirtualFile p = entry.getChild(table_names[i]);
                    if(p.isFile()&& matchesPattern(p.getName(),name))
                        names.add(p);
                }
            }
        }
        return names;
    }

    /**
     * Treats the table argument as a literal file name, not a pattern. It is looked up in the
     * schema's folder, or in the parent folder when the schema resolves to a container file. The
     * file returned may not exist, so callers such as getPrimaryKeys check isFile.
     */
    private static VirtualFile locateTable(DbfConnection conn,
            String cat,String schm,String pattern)
    throws SQLException {
        VirtualFile p = conn.getSchemaFile(cat,schm);
        if(!p.isDirectory())
            p = p.getParentFile();
        VirtualFile table = p.getChildFile(pattern,conn.getDefaultExtension());
        return table;
    }

    /**
     * Walks parent recursively and adds each match to descendants, with its slash-joined relative
     * name at the same index in relatives. Folder names are lowercased, and every folder is walked
     * whether or not it matches. A file counts only when isDbcTable accepts it, and it enters
     * without its extension. Example: root/Sales/eu.dbc yields "sales" for the folder and
     * "sales/eu" for the container, each kept only if it matches.
     */
    private static final void collectMatchingFiles(
            DbfConnection conn,
            ObjectList descendants,ObjectList relatives,
            String path,
            VirtualFile parent,
            String pattern,
            int dialect,String enc)
    throws SQLException {

        String[] names = listEntryNames(parent);
        // A parent that cannot be listed adds nothing and ends this branch of the walk.
        if (names == null)
            return;
        for (int i = 0; i < names.length; i++) {
            VirtualFile child = parent.getChild(names[i]);
            if (child.isDirectory()) {
                String entryName = child.getName().toLowerCase();
                if (path != null)
                    entryName = path + '/' + entryName;
                if(matchesPattern(entryName,pattern)){
                    descendants.add(child);
                    relatives.add(entryName);
                }
                collectMatchingFiles(conn,descendants, relatives,entryName, child,pattern,dialect,enc);
            } else if (child.isFile() && isDbcTable(conn, child,dialect)) {
                String tableName = child.getBaseName();
                if (path != null)
                    tableName = path + '/' + tableName;
                if(matchesPattern(tableName,pattern)){
                    descendants.add(child);
                    relatives.add(tableName);
                }
            }
        }
    }

    /**
     * File tables are included when types is null or contains "TABLE", and views come only from
     * the data dictionary (code 71) when types is null or contains "VIEW". Tables straight under
     * the catalog root get a null schema; tables in matching folders or containers carry the
     * relative path as their schema.
     */
    private static final ObjectList listTablesAndViews(DbfConnection conn,
            String cat,
            String schm,
            String pattern,
            String[] types,
            String remarks)
    throws SQLException {

        ObjectList array = new ObjectList(40);
        if(types == null || (ArrayUtil.indexOf((Object[])types,(Object)"TABLE") >= 0)){
            VirtualFile root = conn.getSchemaFile(cat,null);
            if(matchesPattern("",schm))
            {
                appendTableRows(conn,array,root,cat,null,pattern,"TABLE",remarks);
            }

            if (schm != null && schm.length()>0){
                ObjectList files = new ObjectList(10);
                ObjectList relatives = new ObjectList(10);
                collectMatchingFiles(conn, files, relatives, null,
                        root,schm,conn.getDialect(),remarks);
                for(int n=0;n<files.size();n++){
                    VirtualFile p = (VirtualFile) files.get(n);
                    String s = (String)relatives.get(n);
                    appendTableRows(conn,array,p,cat,s,pattern,"TABLE",remarks);
                }
            }
        }
        
        if (types == null || (ArrayUtil.indexOf((Object[])types,(Object)"VIEW") >= 0))
            conn.collectDictionaryObjects(71, array, cat, null, pattern, null, remarks);

        return array;
    }

    /**
     * Sorts on fields 3, 1 and 2, which in the rows built by appendTableRows are the table type,
     * schema and table name.
     */
    @Override
    protected ObjectList getTables(
            String cat,
            String schm,
            String pattern,
            String[] types,
            String remarks)
    throws SQLException {
        cat = normalize(cat);
        schm = normalize(schm);
        pattern =  normalize(pattern);
        int[] fields =new int[]{3, 1, 2};
        return sortResult(listTablesAndViews(this, cat,
                schm,pattern,types,remarks ),fields,getComparator());

    }

    /**
     * The catalog, schema and table pattern are normalized, while the column pattern is passed on
     * unchanged; rows are sorted on fields 1, 2 and 16.
     */
    @Override
    protected ObjectList getColumns(
            String cat,
            String schm,
            String pattern,
            String colPattern)
    throws SQLException {
        cat = normalize(cat);
        schm = normalize(schm);
        pattern =  normalize(pattern);
        int[] fields =new int[]{1, 2, 16};
        return sortResult(collectColumns(this, cat, schm,
                pattern,colPattern,getDialect(),getConnectionInfo() ),fields,getComparator());
    }

    /**
     * Key rows come from two places. One is the table file, when the literal name resolves to an
     * existing file. The other is the data dictionary, used only when the schema pattern matches
     * the empty name. Both go into one list sorted on fields 2 and 6.
     */
    @Override
    protected ObjectList getPrimaryKeys(
            String cat,
            String schm,
            String pattern,
            String opt)
    throws SQLException {
        cat = normalize(cat);
        schm = normalize(schm);
        pattern = normalize(pattern);
        ObjectList l = new ObjectList(40);

        VirtualFile p = locateTable(this,cat, schm, pattern);
        if (p.isFile())
            ExecutionContext.collectMetaData(32,l,this,p,cat,schm,p.getBaseName(), opt);


        if(matchesPattern("",schm))
        {
            collectDictionaryMetaData(32,l,cat,schm, pattern,opt);
        }
        int []fields = new int[]{2, 6};
        l.sort(fields,getComparator());
        return l;
    }

    /**
     * Builds seventeen rows in the 18-column layout of JDBC getTypeInfo, and every type is
     * reported as nullable (1). SEARCHABLE is 3 (typeSearchable) for the character, memo and short
     * binary types, 2 (typePredBasic) for the logical, numeric, date and time types, and 0
     * (typePredNone) for the large object types.
     */
    @Override
    protected ObjectList getTypeInfo()
    throws SQLException {
        // The capacity of 14 is only a starting size; seventeen rows are added.
        ObjectList l = new ObjectList(14);
        Object[] e;
        e = new Object[18];
        l.add(e);
        e[0]= "BIT";
        e[1]= new Short((short)Types.BIT);
        e[2]= ValueChecker.toInteger(1);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Logical ('L')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)0);
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "BOOLEAN";
        e[1]= new Short((short)Types.BOOLEAN);
        e[2]= ValueChecker.toInteger(1);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Logical ('L')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)0);
        e[15]= null;
        e[16]= null;
        e[17]= null;


        e = new Object[18];
        l.add(e);
        e[0]= "BLOB";
        e[1]= new Short((short)Types.BLOB);
        e[2]= ValueChecker.toInteger(Integer.MAX_VALUE);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)0); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "General ('G')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;


        e = new Object[18];
        l.add(e);
        e[0]= "JAVA_OBJECT";
        e[1]= new Short((short)Types.JAVA_OBJECT);
        e[2]= ValueChecker.toInteger(Integer.MAX_VALUE);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)0); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "General ('G')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;


        e = new Object[18];
        l.add(e);
        e[0]= "CLOB";
        e[1]= new Short((short)Types.CLOB);
        e[2]= ValueChecker.toInteger(Integer.MAX_VALUE);
        e[3]= "'";
        e[4]= "'";
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)3);
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Memo ('M')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;

        // CHAR and VARCHAR both report a precision of 254 and take "max length" as their create
        // parameter, and both describe the same 'C' column.
        int maxwidth = 254;

        e = new Object[18];
        l.add(e);
        e[0]= "CHAR";
        e[1]= new Short((short)Types.CHAR);
        e[2]= ValueChecker.toInteger(maxwidth);
        e[3]= "'";
        e[4]= "'";
        e[5]= "max length";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)3); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Character column with width n ('C')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;



        e = new Object[18];
        l.add(e);
        e[0]= "VARCHAR";
        e[1]= new Short((short)Types.VARCHAR);
        e[2]= ValueChecker.toInteger(maxwidth);
        e[3]= "'";
        e[4]= "'";
        e[5]= "max length";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)3); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Character column with width n ('C')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;

        // NUMERIC and DECIMAL report precision 18 and a scale range of 0 to 18, while FLOAT is
        // reported with the DOUBLE type code and 15 digits.
        int numWidth = 18;

        e = new Object[18];
        l.add(e);
        e[0]= "FLOAT";
        e[1]= new Short((short)Types.DOUBLE);
        e[2]= ValueChecker.toInteger(15);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= Boolean.FALSE;
        e[10]= Boolean.FALSE;
        e[11]= Boolean.FALSE;
        e[12]= "Double ('B')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "NUMERIC";
        e[1]= new Short((short)Types.NUMERIC);
        e[2]= ValueChecker.toInteger(numWidth);
        e[3]= null;
        e[4]= null;
        e[5]= "precision,scale";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= Boolean.FALSE;
        e[10]= Boolean.FALSE;
        e[11]= Boolean.FALSE;
        e[12]= "Numeric column of width n with d decimal places ('N')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)numWidth);
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "DECIMAL";
        e[1]= new Short((short)Types.DECIMAL);
        e[2]= ValueChecker.toInteger(numWidth);
        e[3]= null;
        e[4]= null;
        e[5]= "precision,scale";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= Boolean.FALSE;
        e[10]= Boolean.FALSE;
        e[11]= Boolean.FALSE;
        e[12]= "Floating numeric column of  width n with d decimal places ('F')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)numWidth);
        e[15]= null;
        e[16]= null;
        e[17]= null;



        e = new Object[18];
        l.add(e);
        e[0]= "OTHER (Currency)";
        // The currency row uses the numeric code 1112 as its DATA_TYPE. It is the only row with
        // FIXED_PREC_SCALE true, and its scale is fixed at 4 by both minimum and maximum.
        e[1]= new Short((short)1112);
        e[2]= ValueChecker.toInteger(15);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= Boolean.FALSE;
        e[10]= Boolean.TRUE;
        e[11]= Boolean.FALSE;
        e[12]= "Currency ('Y')";
        e[13]= new Short((short)4);
        e[14]= new Short((short)4);
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "INTEGER";
        e[1]= new Short((short)Types.INTEGER);
        e[2]= ValueChecker.toInteger(10);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= Boolean.FALSE;
        e[10]= Boolean.FALSE;
        e[11]= Boolean.FALSE;
        e[12]= "Integer ('I')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)0);
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "DATE";
        e[1]= new Short((short)Types.DATE);
        // The precision of 10 is written as 8 + 2. Dates and timestamps both use '{' and '}' as
        // literal prefix and suffix.
        e[2]= ValueChecker.toInteger( 8 + 2);
        e[3]= "{";
        e[4]= "}";
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Date ('D')";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;
        e = new Object[18];
        l.add(e);
        e[0]= "TIMESTAMP";
        e[1]= new Short((short)Types.TIMESTAMP);
        e[2]= ValueChecker.toInteger(19);
        e[3]= "{";
        e[4]= "}";
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.FALSE;
        e[8]= new Short((short)2); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "DateTime ('T')";
        e[13]= new Short((short)0);
        e[14]= new Short((short)0);
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "LONGVARBINARY";
        e[1]= new Short((short)Types.LONGVARBINARY);
        e[2]= ValueChecker.toInteger(Integer.MAX_VALUE);
        e[3]= null;
        e[4]= null;
        e[5]= null;
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)0); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Binary Large Object";
        e[13]= null; // minimum scale
        e[14]= null; // maximum scale
        e[15]= null;
        e[16]= null;
        e[17]= null;

        e = new Object[18];
        l.add(e);
        e[0]= "VARBINARY";
        e[1]= new Short((short)Types.VARBINARY);
        e[2]= ValueChecker.toInteger(254);
        e[3]= "'";
        e[4]= "'";
        e[5]= "prefer length";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)3); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Binary column of width n";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;


        e = new Object[18];
        l.add(e);
        e[0]= "BINARY";
        e[1]= new Short((short)Types.BINARY);
        e[2]= ValueChecker.toInteger(254);
        e[3]= "'";
        e[4]= "'";
        e[5]= "prefer length";
        e[6]= ValueChecker.toInteger(1);
        e[7]= Boolean.TRUE;
        e[8]= new Short((short)3); //searchable
        e[9]= null;
        e[10]= Boolean.FALSE;
        e[11]= null;
        e[12]= "Binary column of width n";
        e[13]= null;
        e[14]= null;
        e[15]= null;
        e[16]= null;
        e[17]= null;

        return l;
    }

    /**
     * Index rows are read with code 51 from the table file that locateTable finds, passing
     * isUnique on. The catalog, schema and table fields are overwritten with the normalized
     * arguments. Sorting on fields 3, 6, 5 and 7 follows the JDBC getIndexInfo order: NON_UNIQUE,
     * TYPE, INDEX_NAME, ORDINAL_POSITION.
     */
    @Override
    protected ObjectList getIndexInfo(
            String cat,
            String schm,
            String tname,
            boolean isUnique,
            boolean isApproximate
    )throws SQLException {
        cat = normalize(cat);
        schm = normalize(schm);
        tname = normalize(tname);
        ObjectList l;
        l = ExecutionContext.collectIndexMetaData(51, isUnique, this, locateTable(this, cat,
                schm, tname ),cat,schm,tname);

        for (int i = 0; i < l.size(); i++) {
            Object[] entry = (Object[])l.get(i);
            entry[0] = cat;
            entry[1] = schm;
            entry[2] = tname;
        }

        int[] fields = new int[]{3, 6, 5, 7};
        l.sort(fields,getComparator());
        return l;
    }

    /**
     * Procedures are not reported: this override ignores its arguments and returns an empty list,
     * as do the overrides for imported, exported and cross-referenced keys, super tables and
     * user-defined types.
     */
    @Override
    protected ObjectList getProcedures(String arg0, String arg1, String arg2) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * Builds rows in the JDBC getBestRowIdentifier layout. With no key columns it falls back to
     * the one row from getRowIdentifier, if there is one. With one or two key columns each becomes
     * a row, and with three or more only a "_rowid_" column is used. "_rowid_" gets scope 0
     * (bestRowTemporary) and is marked as a pseudo column (2); any other column gets scope 1
     * (bestRowTransaction) and not pseudo (1).
     */
    @Override
    protected ObjectList getBestRowIdentifier(
            String cat, String scope, String table, int keytype, boolean nullable) throws SQLException {
        ObjectList pm = getPrimaryKeysRaw(cat, scope, table);
        ObjectList ol = new ObjectList();
        if (pm.size() == 0){
            Object[] row = getRowIdentifier(cat,scope,table);
            if (row != null)
                ol.add(row);
        }else{
            for (int i = 0; i < pm.size(); i++) {
                Object[] row = (Object[])pm.get(i);
                if (pm.size()<=2 || "_rowid_".equals(row[3])){

                    Object[] e = new Object[8];
                    e[1] = row[3];
                    if ("_rowid_".equals(e[1])){
                        e[0] = new Short((short)0);
                        e[7] = new Short((short)2);
                    }else{
                        e[0] = new Short((short)1);
                        e[7] = new Short((short)1);
                    }
                    // The column name serves as the column pattern. DATA_TYPE through
                    // DECIMAL_DIGITS are copied from getColumns fields 4 to 8, and the key column
                    // is dropped unless exactly one column matches.
                    ObjectList l = getColumns(
                            cat, scope, table, (String) e[1]);
                    if (l.size()==1){
                        Object[] col = (Object[]) l.get(0);
                        e[2] = col[4];
                        e[3] = col[5];
                        e[4] = col[6];
                        e[5] = col[7];
                        e[6] = col[8];
                        ol.add(e);
                    }
                }
            }
        }
        return ol;
    }

    @Override
    protected ObjectList getImportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * Unlike getPrimaryKeys, it reads only the table file, with code 52 and unique set, and skips
     * the data dictionary. The first three fields are replaced by the normalized names, and rows
     * are sorted on field 3 alone.
     */
    @Override
    protected ObjectList getPrimaryKeysRaw(
            String cat, String schm, String table) throws SQLException {
        cat = normalize(cat);
        schm = normalize(schm);
        table = normalize(table);

        ObjectList l;
        l = ExecutionContext.collectIndexMetaData(52, true, this, locateTable(this,cat,
                schm,table ),cat,schm,table);

        for (int i = 0; i < l.size(); i++) {
            Object[] entry = (Object[])l.get(i);
            entry[0] = cat;
            entry[1] = schm;
            entry[2] = table;
        }

        int[] fields = new int[]{3};
        l.sort(fields,getComparator());
        return l;
    }


    @Override
    protected ObjectList getExportedKeys(String arg0, String arg1, String arg2) throws SQLException {
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getSuperTables(String arg0, String arg1, String arg2) throws SQLException {
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getUDTs(String arg0, String arg1, String arg2, int[] arg3) throws SQLException {
        return new ObjectList(0);
    }

    @Override
    protected ObjectList getCrossReference(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * For a folder, returns its entry names. For a container file, queries the container as a
     * table for rows with ObjectType 'Table' that are not deleted. Each row becomes the name of an
     * existing file beside the container, built from OBJECTNAME plus the default extension or else
     * the trimmed PROPERTY value plus it. Any exception gives null rather than failing the
     * metadata call.
     */
    private static String[] listTableNames(DbfConnection conn, VirtualFile entry) throws SQLException {
        if (entry == null)
            return null;

        if (entry.isDirectory())
            return listEntryNames(entry);

        Statement statement=null;
        ResultSet rs = null;
        try{
            String tableName = entry.getPath();
            String extendedName;
            // Example: the path data/sales.dbc becomes "data/sales.dbc" in double quotes, while a
            // path that already holds a double quote is wrapped in [ and ] instead.
            if (tableName.indexOf('"')<0) // double quote was not found
                extendedName = "\"" + tableName +'"';
            else
                extendedName =  "[" + tableName +']';
            statement = conn.createStatement();
            // The catalog is cleared and otherExtensions is switched on for this one query, which
            // names a file by the container's own extension. Both are restored in finally. Holding
            // the connection lock keeps other code that locks the connection from running while
            // the temporary settings are in place.
            synchronized(conn){
                boolean otherExtension = conn.otherExtensions;
                String oldCatalog=conn.getCatalog();
                try{
                    if (oldCatalog != null)
                        conn.setCatalog(null);
                    if (!otherExtension)
                        conn.otherExtensions = true;
                    rs = statement.executeQuery(
                    "SELECT OBJECTNAME,PROPERTY FROM " +extendedName +
                    " where ObjectType='Table' and deleted()=false");
                }finally{
                    if (oldCatalog != null)
                        conn.setCatalog(oldCatalog);
                    if (!otherExtension)
                        conn.otherExtensions = false;
                }
            }
            ObjectList foundNames = new ObjectList();
            while (rs.next()) {
                VirtualFile k = entry.getSibling(rs.getString(1),conn.getDefaultExtension());
                // A row whose OBJECTNAME has no file falls back to the PROPERTY column; when
                // neither file exists the row is skipped.
                if (!k.isFile()){
                    k = entry.getSibling(rs.getString(2).trim(),conn.getDefaultExtension());
                    if (!k.isFile())
                        continue;
                }
                foundNames.add(k.getName());
            }
            String[] names = new String[foundNames.size()];
            foundNames.copyInto(names);
            return names;
        } catch (Exception ex) {
            return null;
        }finally{
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            if(statement!=null)
                try{
                    statement.close();
                }catch(Exception ignore){
                }
        }
    }

    /*
     * a name parsed as schema plus the default extension is joined back into one table name
     */
    @Override
    protected VirtualFile resolveTable(com.valsalia.sql.common.ColumnName name) throws SQLException {

        // Example: "orders.dbf" parsed as schema "orders" and table "dbf" becomes table
        // "orders.dbf" with no schema; the match on the extension ignores case.
        if (name.getSchemaName() != null && name.getTableName().equalsIgnoreCase(getDefaultExtension())){
            name.setTableName(name.getSchemaName() + '.' + name.getTableName());
            name.setSchemaName(null);
        }

        VirtualFile nameFile = resolveTableFile(name);
        // For a missing file inside a container, DbfCatalogTable.findAlternateName is asked for
        // another name. That name is used only if its file exists; otherwise the missing-table
        // error is raised.
        if(!nameFile.exists()){
            if (nameFile.getContainer() != null){
                String alternateName = DbfCatalogTable.findAlternateName(nameFile.getContainer(),nameFile.getBaseName(),getDialect(),getConnectionInfo());
                if (alternateName != null){
                    VirtualFile alternateFile = nameFile.withName(alternateName);
                    if (alternateFile.exists())
                        return alternateFile;
                }
            }
            throw SQLState.SQLException("Table " + nameFile + " doesn't exist.", 212992);
        }
        return nameFile;
    }

    /**
     * The node and cursor factories both build a DbfCatalogTable with the connection's index
     * settings, and load indexes only for autocommit work while loadIndices is true.
     */
    @Override
    protected QueryNode createNode(TransactionContext grammar, VirtualFile file,
            com.valsalia.sql.common.ColumnName fqtn, int isolation, int accessLevel,boolean isAutoCommit)
    throws SQLException{
        return new DbfCatalogTable(grammar,file,fqtn,isolation,getDialect(),getConnectionInfo(),accessLevel,indexOptions,incrementalIndexType,isAutoCommit && loadIndices);
    }

    @Override
    protected AbstractResultCursor createCursor(AbstractCursor node, String newName,
            int numberOfLogicalViews, int accessLevel,boolean isAutoCommit)
    throws SQLException{
        return new DbfCatalogTable((TableCursor)node,newName,numberOfLogicalViews,getDialect(),getConnectionInfo(),accessLevel,indexOptions,incrementalIndexType,isAutoCommit && loadIndices);
    }

    private VirtualFile resolveTableFile(com.valsalia.sql.common.ColumnName name)
    throws SQLException {
        return findTableFile(this,getConnectionInfo().root,name,getDefaultExtension(),otherExtensions, getDialect());
    }

    /**
     * Starts from the generic lookup. If that gives no existing file and its parent is not a
     * folder, the parent is treated as a possible container. A parent that is neither a file nor
     * has the dbc extension is swapped for its sibling with that extension. When a dbc file turns
     * up, the table is looked up beside it under the default extension and linked to it with
     * setDatabase. Example: sales/orders, with no sales folder but a sales.dbc, resolves to
     * orders.dbf next to sales.dbc.
     */
    private static final VirtualFile findTableFile(
            DbfConnection conn,
            VirtualFile parent,
            com.valsalia.sql.common.ColumnName fqtn,
            String defaultExt, 
            boolean otherExtensions, 
            int dialect
    ) throws SQLException {
        VirtualFile nameFile = ExecutionContext.lookupTableFile(conn,parent,fqtn,defaultExt,otherExtensions);
        if (!nameFile.isFile()){
            VirtualFile dbcFile = nameFile.getParentFile();
            if (dbcFile != null && !dbcFile.isDirectory()){
                if (!dbcFile.isFile() && !"dbc".equalsIgnoreCase(dbcFile.getExtension())){
                    dbcFile = dbcFile.getSibling(dbcFile.getBaseName(),"dbc");
                }
                if (dbcFile.isFile() && "dbc".equalsIgnoreCase(dbcFile.getExtension())){
                    String tableName = nameFile.getBaseName();
                    nameFile = dbcFile.getSibling(tableName,defaultExt);
                    nameFile.setDatabase(dbcFile);
                }
            }
        }

        // Applies whether or not the file exists, and wraps only LocalZipFile results.
        if (conn.blockFile != null)
            if (nameFile instanceof LocalZipFile)
                nameFile = new BlockFileAccess((LocalZipFile)nameFile,conn.blockFile);

        return nameFile;
    }

    /**
     * With otherExtensions on, a schema that is not a folder under the root is folded into the
     * file name: schema "a" and table "b" become table "a.b" with no schema. The ColumnName passed
     * in is changed in place.
     */
    @Override
    protected int createTableFromStream(boolean ifNotExists, com.valsalia.sql.common.ColumnName fqtnOuter, InputStream inputStream)
    throws SQLException {
        if (otherExtensions && fqtnOuter.getSchemaName() != null){
            VirtualFile root = getConnectionInfo().root;
            VirtualFile f = root.getChild(fqtnOuter.getSchemaName());
            if (!f.isDirectory()){
                fqtnOuter.setTableName(fqtnOuter.getSchemaName()+ '.' + fqtnOuter.getTableName());
                fqtnOuter.setSchemaName(null);
            }
        }
        return DbfTable.createTableFromStream(ifNotExists,resolveTableFile(fqtnOuter),inputStream,getDialect(),getConnectionInfo());
    }

    /**
     * Creates the file first and adds indexes only afterwards. When DbfTable.createTable reports
     * more than zero, the constraints are turned into an index statement and run on a new
     * Statement, and its update count is added to the result. A count of zero builds no index
     * statement.
     */
    @Override
    protected int createTable(boolean ifNotExists, ColumnName fqtnOuter, ObjectList fields, ObjectList constraints[])
    throws SQLException {
        if (otherExtensions && fqtnOuter.getSchemaName() != null){
            VirtualFile root = getConnectionInfo().root;
            VirtualFile f = root.getChild(fqtnOuter.getSchemaName());
            if (!f.isDirectory()){
                fqtnOuter.setTableName(fqtnOuter.getSchemaName()+ '.' + fqtnOuter.getTableName());
                fqtnOuter.setSchemaName(null);
            }
        }

        // The code page is derived from the connection encoding; version, block size and the DB2K
        // flag come from the constructor.
        int tableFileCount = DbfTable.createTable(ifNotExists,resolveTableFile(fqtnOuter),fields,versionNumber,blockSize,DbfTable.toCodePage(connectionInfo.encoding),useDb2kVersion,
                getDialect(),getConnectionInfo());
        if (tableFileCount > 0){
            String sql = ConstraintDefinition.buildCreateIndexSql(fqtnOuter,constraints);
            if (sql != null){
                // The statement is closed in finally even when the index update fails, and the
                // failure still reaches the caller.
                Statement ls = createStatement();
                try{
                    tableFileCount += ls.executeUpdate(sql);
                }finally{
                    ls.close();
                }
            }
        }
        return tableFileCount;
    }

    /**
     * This and the truncate, pack and drop-index calls resolve the name with resolveTableFile,
     * which, unlike resolveTable, neither checks that the file exists nor tries alternate names.
     * Each passes the index options and incremental index type along.
     */
    @Override
    protected int dropTable(boolean ifExists, com.valsalia.sql.common.ColumnName fqtnOuter) throws SQLException {
        return DbfCatalogTable.dropTable(ifExists,resolveTableFile(fqtnOuter),indexOptions,incrementalIndexType,getDialect(),getConnectionInfo());
    }

    @Override
    protected int truncateTable(boolean ifExists, ColumnName fqtnOuter) throws SQLException {
        return DbfTable.truncateTable(ifExists,resolveTableFile(fqtnOuter),indexOptions,incrementalIndexType,getDialect(),getConnectionInfo());
    }

    @Override
    protected int packTable(boolean ifExist, ColumnName fqstn)
    throws SQLException {
        return DbfTable.packTableFile(ifExist,resolveTableFile(fqstn),indexOptions,incrementalIndexType,getDialect(),getConnectionInfo());
    }

    /**
     * After the file is changed, any constraints held in the grammar under key 194 are split and
     * turned into an index statement, run as in createTable, and its update count is added.
     */
    @Override
    protected int alterTable(ColumnName fqtnOuter, QueryBlock grammar)throws SQLException {
        int tableFileCount = DbfCatalogTable.alterTable(resolveTableFile(fqtnOuter),indexOptions,incrementalIndexType,grammar,blockSize,getDialect(),getConnectionInfo());
        ObjectList ol = (ObjectList) grammar.getValue(194);
        if (ol != null){
            ObjectList l[] = ConstraintDefinition.splitConstraints(null, ol);
            String sql = ConstraintDefinition.buildCreateIndexSql(fqtnOuter,l);
            if(sql != null){
                Statement ls = createStatement();
                try{
                    tableFileCount += ls.executeUpdate(sql);
                }finally{
                    ls.close();
                }
            }
        }
        return tableFileCount;
    }

    /**
     * Opens the table through openTable so that its current indexes are at hand. It then passes
     * them, together with the index defaults from the constructor, to DBFIndex.createIndex. The
     * table is released in finally whether creation succeeds or not.
     */
    @Override
    protected int createIndex(boolean ifNotExists, com.valsalia.sql.common.ColumnName fqtnOuter,
            String indexName , boolean descend,TagSpec[] tagArray)
    throws SQLException {
        AbstractRowSet table = null;
        try{
            table=openTable(3 ,fqtnOuter,3,0,false);
            return DBFIndex.createIndex(ifNotExists,((DbfCatalogTable)table).getIndexes(),
                    table.getTableFile(),compactedIndex, defaultIndexType,defaultIndexSuffix,indexOptions,incrementalIndexType,
                    indexName,descend,tagArray,getDialect(),getConnectionInfo());
        }finally{
            JoinOrderOptimizer.release(table,-1);
        }
    }

    @Override
    protected int dropIndex(boolean ifExists, ColumnName fqtnOuter, String indexName,ObjectList optionalColumns)
    throws SQLException {
        return DbfTable.dropIndexFile(resolveTableFile(fqtnOuter), ifExists, indexName,optionalColumns,indexOptions,incrementalIndexType,getDialect(),getConnectionInfo());
    }

    /**
     * Opens the table, rebuilds its indexes with DBFIndex.reindex and returns the count that call
     * reports. An SQLException from opening or rebuilding is replaced by one saying the reindex
     * failed, with the original chained through setNextException. The table is released in
     * finally.
     */
    @Override
    protected int reindex(ColumnName fqtnOuter,ObjectList optionalColumns)
    throws SQLException {
        int updates = 0;
        AbstractRowSet table = null;
        try{
            table = openTable(144,
                    fqtnOuter, 3,0,false);
            updates = DBFIndex.reindex(((DbfCatalogTable)table).getIndexes(),table.getTableFile(),optionalColumns,indexOptions,incrementalIndexType,
                    3,getDialect(),getConnectionInfo());
        }catch(SQLException ex){
            SQLException exception=SQLState.SQLException("Failed to reindex file for " + ex.getMessage(), 393216);
            exception.setNextException(ex);
            throw exception;
        }finally{
            JoinOrderOptimizer.release(table,-1);
        }
        return updates;
    }

    /**
     * Accepts a file whose extension is dbc, ignoring case. Also accepts a name that is not an
     * existing file when a readable sibling of that name with the dbc extension exists. Folders
     * and other existing files are rejected.
     */
    private static final boolean isDbcTable(DbfConnection conn, VirtualFile p,int dia) throws SQLException {
        if (!p.isDirectory()){
            if (!p.isFile()){
                VirtualFile f = p.getSibling(p.getName(),"dbc");
                return f.canRead();
            }else if ("dbc".equalsIgnoreCase(p.getExtension()))
                return true;
        }
        return false;
    }

    /**
     * Checks that the byte at offset + count - 1 can be read by probing that single byte instead
     * of reading the range. A zero count always passes. A last position beyond Integer.MAX_VALUE
     * fails, as a memory file is read at int offsets. Example: offset 100 and count 64 probe byte
     * 163.
     */
    private static boolean hasBytes(AbstractFileAccess access, int offset, long count) throws SQLException {
        if (count == 0)
            return true;
        long last = offset + count - 1;
        if (last > Integer.MAX_VALUE)
            return false;
        byte[] probe = new byte[1];
        return access.readAt(last, probe, 0, 1) == 1;
    }

    /**
     * Reads a run of entries, each a 32-byte header followed by its value, until only the end
     * marker is left. The header holds the name in bytes 0 to 10, cut at the first zero byte and
     * decoded with the connection encoding, and a type letter in byte 11 with its top bit ignored.
     * Each value is registered in the query cache under its name, except array elements, which
     * fill the latest open array. The file is closed in finally, on error as well.
     */
    private static final void loadMemoryFile(DbfConnection conn, VirtualFile f) throws SQLException {
        AbstractFileAccess console = null;
        try{
            ConnectionInfo options = conn.getConnectionInfo();
            console = AccessFactory.open(f,6,4096,options);
            byte[] bytes = new byte[32];
            // Value buffer shared by all entries; it is replaced by a larger one when an entry
            // needs more, for example 4001 bytes for 'S'.
            byte[] valuables = new byte[64];

            ObjectStack pendingArrays = new ObjectStack(); // of Object[] { Integer remaining , Object[] array }
            // Position of the next header; after each entry it moves to the header start plus 32
            // plus the value length.
            int offset = 0;

            while (true){
                int c = console.readAt(offset, bytes);
                // A short read that is not the lone end marker means a cut-off header.
                if (c < bytes.length){
                    // a single 0x1A byte marks the end of the file
                    if (c == 1 && bytes[0] == 0x1a)
                        return;
                    throw SQLState.SQLException("An invalid memory file",139264);
                }
                int valueOffset = offset + bytes.length;
                String name = StringUtil.decode(ArrayUtil.copyUntil(bytes,0,11,(byte)0),options.encoding);
                int sqlType = 0;
                int len = 0;
                Object data = null;

                // Picks the SQL type and value length. 'C' reads its length from two bytes at 16
                // and 'H' from two bytes at 12, while 'S' always takes 4001, 'N' and 'D' 8, 'L' 1
                // and 'A' 4 for the element count. Example: a 'C' header at offset 0 with length
                // 10 has its value at bytes 32 to 41, and the next header starts at 42.
                switch(bytes[11] & 0x7F){
                case 'C': sqlType=Types.VARCHAR;len = ByteUtil.readInt(bytes,16,2);
                break;
                case 'S': sqlType=1114;len = 4001;
                break;
                case 'H': sqlType=1114;len = ByteUtil.readInt(bytes,12,2);
                break;
                case 'N': sqlType=Types.DOUBLE;len = 8;
                break;
                case 'L': sqlType=Types.BOOLEAN;len = 1;
                break;
                case 'D': sqlType=Types.DATE;len = 8;
                break;
                case 'A': sqlType=Types.ARRAY;len = 4;
                break;
                default:
                    throw SQLState.SQLException("An unknown data type in memory file",40960);
                }
                if (valuables.length < len)
                    valuables = new byte[len];
                // The whole value must be present; a shorter read rejects the file.
                if (console.readAt(valueOffset,valuables,0,len) < len)
                    throw SQLState.SQLException("An invalid memory file",139264);
                offset = valueOffset + len;
                switch(sqlType){
                // The eight value bytes are read as a long by ByteUtil.toLong and then turned into
                // a double by ValueChecker.doubleFromBits.
                case Types.DOUBLE: data = ValueChecker.doubleFromBits(ByteUtil.toLong(valuables,0,8));
                break;
                case Types.VARCHAR: data = StringUtil.decode(ArrayUtil.copyUntil(valuables,0,len,(byte)0),options.encoding);
                break;
                // Only the first value byte decides: zero gives false, anything else true.
                case Types.BOOLEAN: data = (valuables[0]==0?Boolean.FALSE:Boolean.TRUE);
                break;
                // A date is stored as a double. Values of 1.0e100 or more leave data null, and
                // smaller ones are cut to a long before NumberUtil.toDate.
                case Types.DATE: {
                    double value = Double.longBitsToDouble( ByteUtil.toLong(valuables,0,8));
                    if (value < 1.0e100)
                        data = NumberUtil.toDate((long)value);
                    break;
                }
                // Both 'S' and 'H' values are copied out of the shared buffer, which the next
                // entry overwrites.
                case 1114: data = ArrayUtil.copyOfRange(valuables,0,len);
                break;
                case Types.ARRAY: {
                    // Example: a count of 3 read at offset 100 needs byte 100 + 3 * 32 - 1 = 195
                    // to exist, and a negative count fails at once.
                    int arrayLen = ByteUtil.readInt(valuables,0,4);
                    // every element needs at least one entry header after this one
                    if (arrayLen < 0 || !hasBytes(console, offset, (long)arrayLen * bytes.length))
                        throw SQLState.SQLException("An invalid memory file",139264);
                    data = new Object[arrayLen];
                    // The array is pushed with its remaining count. Because the fill step below
                    // skips array headers, the still-empty array is also registered in the cache
                    // under the header's name, and later entries fill that same object.
                    pendingArrays.push(new Object[]{new Integer(arrayLen),data});
                    break;
                }
                default:
                    break;
                }

                // elements following an array header fill that array
                if (pendingArrays.depth() > 0 && sqlType != Types.ARRAY){
                    // Elements fill from index 0: with length 3 the slots go 0, 1, then 2, and
                    // when none remain the array is popped. An element's own name is never
                    // registered.
                    Object[] pending = (Object[]) pendingArrays.peek(0);
                    Integer leftI = (Integer) pending[0];
                    int left = leftI.intValue();
                    Object[] dArray = (Object[]) pending[1];
                    dArray[dArray.length - left] = data;
                    if (--left == 0){
                        pendingArrays.pop();
                        continue;
                    }else{
                        pending[0] = new Integer(left);
                        continue;
                    }
                }
                // Reached only by values outside an array and by array headers.
                conn.queryCache.register(new CachedQuery(name,sqlType,data));
            }
        }finally{
            if (console != null)
                console.close();
        }
    }
}
