/*
 * Manages the index files attached to one DBF table: it opens them, keeps their keys in step with
 * record inserts, deletes and updates, and checks primary keys for duplicates. The static side
 * chooses index file names and types, writes empty headers for new or rebuilt files, and creates,
 * reindexes and drops files. Opening runs open, then the constructor, then buildIndexes, which
 * builds key objects through createKeys and binds every key and filter expression to the shared
 * recordBuffer. The arrays files, indexes and keys are parallel, one slot per index file. allKeys
 * and primaryKeys drive the locking and per-record key methods. Every evaluation of a bound
 * expression first loads a record into recordBuffer while holding that buffer's monitor.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalZipFile;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.c.DateParts;
import com.valsalia.c.CollationName;
import com.valsalia.e.IdentifierExpr;
import com.valsalia.e.OperatorExpr;
import com.valsalia.e.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectIntMap;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.BaseIndex;
import com.valsalia.sql.DuplicateKeyHandler;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RowContext;
import com.valsalia.sql.ColumnDescriptor;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.SqlTypes;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

/**
 * Index operations for DBF tables.
 * Key kinds: 2 is a unique key, 3 is a primary key.
 */
public class DBFIndex extends BaseIndex {

    /**
     * Type codes double as positions in DEFAULT_EXTENSIONS and in the array loadExtensions
     * returns, so CDX_TYPE through IDX_TYPE must stay 0 to 4 in the same order as the extension
     * names. AUTO_TYPE and UNKNOWN_TYPE lie past the end of that array, and addIndexFile checks
     * for them before it indexes extensions.
     */
    protected static final int CDX_TYPE = 0;
    protected static final int MDX_TYPE = 1;
    protected static final int NTX_TYPE = 2;
    protected static final int NDX_TYPE = 3;
    protected static final int IDX_TYPE = 4;
    protected static final int AUTO_TYPE = 5;
    protected static final int UNKNOWN_TYPE = 6;    
    /**
     * Extension names in type-code order; indexTypeOf returns the position of a match, so that
     * position is the type code.
     */
    protected static final String[] DEFAULT_EXTENSIONS = new String[]{"CDX", "MDX", "NTX", "NDX", "IDX"};
    /**
     * Child name resolved by findPrimaryIndex and handed to BaseIndex.rebuildFiles and
     * BaseIndex.removeIndexFile as the table-wide index.
     */
    private static final String GLOBAL_INDEX_NAME = "CGP";

    /**
     * files[i], indexes[i] and keys[i] all describe the index file at position i; the constructor
     * sizes all three from indexes.length and close sets them to null.
     */
    protected AbstractFileAccess[] files;
    protected VirtualFile[] indexes;
    protected transient DbfIndexBase[][] keys;
    /**
     * Key and filter expressions are bound to this buffer in buildIndexes, so ValueConverter reads
     * whatever record was last loaded into it; each load and evaluation is done while synchronized
     * on it.
     */
    protected RecordBuffer recordBuffer;
    /**
     * Every key object of every open file, in file order then key order; lockKeys, applyKeyChange,
     * removeFromKeys and changeKeys all walk this list.
     */
    private ObjectList allKeys;
    /**
     * Subset of allKeys whose keyType is 3; checkUniqueKeys walks only these.
     */
    private ObjectList primaryKeys;
    /**
     * Set from the constructor's keyLength argument and passed as the first argument of every
     * lockIndex call.
     */
    private int lockMode;
    /**
     * Gets one FieldEntry per key that has a filter (expression2), and only while a keyExpressions
     * map is supplied to buildIndexes.
     */
    protected ObjectList duplicateKeys = new ObjectList(); //FieldEntry items

	/**
	 * Command-line helper: the entries of indexNames from position 2 onward are index file names
	 * resolved under owner. Missing files are reported on standard output and skipped. The files
	 * found are passed to BaseIndex.rebuildFiles together with the table-wide index child.
	 */
	protected static void addExistingIndexes(VirtualFile owner, String[] indexNames) throws SQLException {
        int keyLength = 4096;
        ObjectList indexFiles = new ObjectList(10);
		int indexFileCount = 0;
        // Positions 0 and 1 hold the table directory and the table name (see main), not index
        // names.
        for (int i = 2; i < indexNames.length; i++) {

            VirtualFile perhapsIndex = owner.resolveChild(indexNames[i]);
            if (perhapsIndex.isFile()) {
                indexFiles.add(perhapsIndex);
				indexFileCount++;
            } else {
                System.out.println("A warning: " + perhapsIndex + " doesn't exist.");
            }
        }
		// rebuildFiles is skipped entirely when none of the named files exists.
		if(indexFileCount>0) BaseIndex.rebuildFiles(indexFiles, findPrimaryIndex(owner), keyLength, null);
	}

    /**
     * With fewer than three arguments only the usage text is printed. Otherwise the table path
     * args[0] is opened through LocalZipFile, args[1] is resolved with the "dbf" extension, and
     * the index names are registered. Every exception ends up printed, not rethrown, so the
     * process does not report failure through an exception.
     */
    public static void main(String args[]) {
        try {
            int keyLength = 4096;
            int lockFlag = 500;

            switch (args.length) {
                case 0:
                case 1:
                case 2: {
                    System.out.println("Use it to supply existent index files");
                    System.out.println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
                    System.out.println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
                    return;
                }
                default: {
                    ConnectionInfo ci = new ConnectionInfo(0, null, null, null);
                    VirtualFile owner = new LocalZipFile(new File(args[0]), ci).resolve(args[1], "dbf");
                    if (owner.isFile() == false) {
                        // Thrown here only to be caught and printed by the catch block below.
                        throw SQLState.SQLException(owner + " doesn't exist or isn't a file.", 212992);
                    }
                    addExistingIndexes(owner, args);
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * A null props returns the shared static DEFAULT_EXTENSIONS array itself, so callers must not
     * write into the result. Otherwise a copy is made and each entry whose Default...Extension
     * property is set is replaced. For example DefaultCDXExtension=DCX yields
     * {"DCX","MDX","NTX","NDX","IDX"}.
     */
    protected static String[] loadExtensions(
            Properties props) {
        if (props == null) {
            return DEFAULT_EXTENSIONS;
        }

        String[] exts = new String[DEFAULT_EXTENSIONS.length];
        System.arraycopy(DEFAULT_EXTENSIONS, 0, exts, 0, DEFAULT_EXTENSIONS.length);
        String defaultExt = props.getProperty("DefaultCDXExtension");
        if (defaultExt != null) {
            exts[CDX_TYPE] = defaultExt;
        }

        defaultExt = props.getProperty("DefaultMDXExtension");
        if (defaultExt != null) {
            exts[MDX_TYPE] = defaultExt;
        }

        defaultExt = props.getProperty("DefaultNTXExtension");
        if (defaultExt != null) {
            exts[NTX_TYPE] = defaultExt;
        }

        defaultExt = props.getProperty("DefaultNDXExtension");
        if (defaultExt != null) {
            exts[NDX_TYPE] = defaultExt;
        }

        defaultExt = props.getProperty("DefaultIDXExtension");
        if (defaultExt != null) {
            exts[IDX_TYPE] = defaultExt;
        }

        return exts;
    }

    /**
     * Returns the first child of owner, found through findChild, that is an existing file.
     * userImportant true scans the extensions from position 0 upward and false scans from the last
     * one down. With the default extensions and both a CDX and an IDX file present, true returns
     * the CDX file and false returns the IDX file. Returns null when none exists.
     */
    protected static final VirtualFile findIndex(VirtualFile owner, boolean userImportant,
            String[] extensions, int keyType) throws SQLException {
        VirtualFile suitableFile = null;

        if (userImportant == true) {//first extension first
            for (int i = 0; i < extensions.length; i++) {
                VirtualFile existent = owner.findChild(extensions[i]);
                if (existent.isFile()) {
                    return existent;
                }
            }
        } else {//last extension first
            for (int i = extensions.length - 1; i >= 0; i--) {
                VirtualFile existent = owner.findChild(extensions[i]);
                if (existent.isFile()) {
                    return existent;
                }
            }
        }

        return null;
    }
    
    /**
     * Resolves the child without checking that it exists; callers pass the result straight to
     * BaseIndex methods.
     */
    protected static VirtualFile findPrimaryIndex(VirtualFile owner) throws SQLException {
            return owner.findChild(GLOBAL_INDEX_NAME);
    }
    
    /**
     * colCount selects the row shape. 51 gives the 13-slot rows of describeKey for every key whose
     * keyType is not 3. 52 gives 6-slot rows holding the expression text in slot 3 and the name in
     * slot 5, for keyType 3 keys only. primaryKey true first narrows to keyType 2 or 3, so with 51
     * it yields only keyType 2 rows. Any other colCount throws, but only once some key passes the
     * filter; with no keys the list is simply empty.
     */
    protected ObjectList getIndexInfo(int colCount, boolean primaryKey) throws SQLException {
        ObjectList indexInfo = new ObjectList(keys.length * 4);
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                if (primaryKey == false || keys[i][j].keyType == 2 || keys[i][j].keyType == 3) {
                    switch (colCount) {
                        case 51:
                            if (keys[i][j].keyType != 3) {
                                indexInfo.add(describeKey(keys[i][j]));
                            }
                            break;
                        case 52:
                            if (keys[i][j].keyType == 3) {
                                Object[] row = new Object[6];
                                row[3] = keys[i][j].expression.toString();
                                row[5] = keys[i][j].getName(null);
                                indexInfo.add(row);
                            }
                            break;
                        default:
                            throw SQLState.SQLException("Internal Error in getIndexInfo: " + colCount, 393216);
                    }
                }
            }
        }
        return indexInfo;
    }

    /**
     * Only the slots set here are filled; the others stay null. Slot 3 is TRUE when the key is
     * neither keyType 2 nor 3. Slot 9 is "D" when the first descending flag is set, otherwise "A".
     * Slot 7 truncates dataOffset to a short.
     */
    private static final Object[] describeKey(DbfIndexBase key) throws SQLException {
        Object[] row = new Object[13];
        row[3] = key.keyType != 2
                && key.keyType != 3 ? Boolean.TRUE : Boolean.FALSE;
        row[4] = key.getFile().toString();
        row[5] = key.getName(null);
        row[6] = new Short((short) 3);
        row[7] = new Short((short) key.dataOffset);
        row[8] = key.expression.toString();
        row[9] = key.descending[0] ? "D" : "A";
        row[12] = key.expressionText2;
        return row;
    }

    /**
     * Closes all indexes
     */
    @Override
    public synchronized void close() throws SQLException {
        // keys is cleared first, then each non-null file is closed and its slot cleared. The
        // constructor calls this on a failed open, so files opened before the failure get closed.
        keys = null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    files[i].close();
                    files[i] = null;
                }
            }
            files = null;
            indexes = null;
        }
    }
    

    /**
     * Returns a fixed byte length per SQL type. 0 for character and binary types tells the caller
     * to size the key from the expression, which addIndexFile does with ValueConverter.sizeOf. The
     * type code 1112 is grouped with BIGINT.
     */
    private static final int keyLengthFor(int dataType, int targetIndexType) throws SQLException {
        switch (dataType) {
            case Types.BIT:
                return 1;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return 4;
            case Types.BIGINT:
            case 1112:
                return 8;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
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

            // Any type not listed, such as Types.CLOB, is rejected, so addIndexFile cannot create
            // a key over such a column.
            default:
                throw SQLState.SQLException("Failed to get key length for data type: " + dataType + ".", 139264);
        }
    }

    /**
     * Walks indexes.length but writes files[i], relying on the two arrays being parallel; it must
     * not be called after close, since both are then null.
     */
    protected synchronized void updateAllLocks(int accessMode) throws SQLException {
        for (int i = 0; i < indexes.length; i++) {
            files[i].setMode(accessMode);
        }
    }

    /**
     * A null extension means auto-detect. Otherwise names are compared case-insensitively from the
     * last entry down, so when two entries are equal the higher type code wins. For example "idx"
     * with the defaults gives 4. "DCX" maps to CDX_TYPE only when no configured name matched;
     * anything else is UNKNOWN_TYPE.
     */
    private static final int indexTypeOf(String name, String[] names) {
        if (name == null) {
            return AUTO_TYPE;
        }
        for (int i = names.length - 1; i >= 0; i--) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return ("DCX".equalsIgnoreCase(name) ? CDX_TYPE : UNKNOWN_TYPE);
    }

    /**
     * Builds fresh internal allKeys and primaryKeys lists. The allKeys parameter is a separate
     * caller-owned list that buildIndexes fills only when keyExpressions is non-null. On any
     * SQLException the partly opened files are closed before the exception is rethrown.
     */
    protected DBFIndex(DbfTable reader, ObjectList allKeys,
            ObjectIntMap keyExpressions, VirtualFile[] indexes, String[] extensions, int accessMode,
            int keyLength, ConnectionInfo ci) throws SQLException {

        this.allKeys = new ObjectList(20);
        primaryKeys = new ObjectList(2);

        lockMode = keyLength;
        recordBuffer = new RecordBuffer(reader);
        this.indexes = indexes;
        files = new AbstractFileAccess[indexes.length];
        // Second dimension left unset here; buildIndexes fills keys[i] after opening files[i].
        keys = new DbfIndexBase[indexes.length][];

        try {
            buildIndexes(reader, allKeys,
                    keyExpressions, extensions, accessMode, keyLength, ci);
        } catch (SQLException exc) {
            close();
            throw exc;
        }
    }

	/**
	 * For each index file: derive its type from the extension, open buffered access, build its
	 * keys, bind their expressions to recordBuffer and register them. The parameter allKeys
	 * shadows the field, so this.allKeys is the list used by updates, while the plain allKeys is
	 * the caller's list whose positions keyExpressions records.
	 */
	private void buildIndexes(DbfTable reader, ObjectList allKeys,
            ObjectIntMap keyExpressions, String[] extensions, int accessMode,
            int keyLength, ConnectionInfo ci) throws SQLException {
        // Drops FieldEntry items from any earlier call before new ones are added.
        duplicateKeys.clear();
        for (int i = 0; i < indexes.length; i++) {
            // The extensions array must be in type-code order, because the returned position
            // selects which key class createKeys builds.
            int indexType = indexTypeOf(indexes[i].getExtension(), extensions);

            // files[i] must be open before createKeys, which reads the whole files array at
            // position i.
            files[i] = AccessFactory.openBuffered(indexes[i], accessMode, keyLength, ci, 2048);

            keys[i] = createKeys(indexType, reader, files, i);

            for (int j = 0; j < keys[i].length; j++) {
                // Binds the key expression and its filter to recordBuffer, so later
                // ValueConverter.convert and matches calls evaluate against the record loaded
                // there.
                ExpressionBinder.bindAndRecord(recordBuffer, reader, indexes[i].toString(), this,keys[i][j],keys[i][j].expression,keys[i][j].expression2);
                // Only DbfColumn keys receive the caller's key length.
                if(keys[i][j] instanceof DbfColumn)
                	((DbfColumn)keys[i][j]).setKeyLength(keyLength);

                this.allKeys.add(keys[i][j]);
                // keyType 3 keys are also tracked for duplicate checks in checkUniqueKeys.
                if (keys[i][j].keyType == 3) {
                    primaryKeys.add(keys[i][j]);
                }
                // The caller's list and map are filled only when a map is given; the internal
                // lists above are filled regardless.
                if (keyExpressions != null) {
                    StringBuffer expr = ValueConverter.appendTo(new StringBuffer(), keys[i][j].expression);

                    if (keys[i][j].expression2 != null) {
                        StringBuffer expr2 = ValueConverter.appendTo(new StringBuffer(), keys[i][j].expression2);
                        // The FieldEntry records the caller-list position the key is about to take
                        // (the current size), plus both expressions and their rendered texts.
                        duplicateKeys.add(new FieldEntry(allKeys.size(), keys[i][j].expression, expr.toString(),
                                keys[i][j].expression2, expr2.toString()));

                        // The map key for a filtered index joins the two rendered texts with " AND
                        // ", so a lookup must render the filtered expression the same way to find
                        // it.
                        expr.append(" AND ");
                        expr.append(expr2);
                    }

                    // The value is the list size before the add on the next line, which is exactly
                    // the position the key lands at. With three entries already present, the key
                    // is stored at 3 and mapped to 3.
                    keyExpressions.put(expr.toString(), allKeys.size());
                    allKeys.add(keys[i][j]);
                }
            }
        }

        /*
         * Registers the leading sub-expressions of comma-joined VARCHAR keys
         * as additional key expressions.
         */
        if (allKeys != null) {
            // The count is taken before the loop, so KeyRef entries appended below are not
            // themselves scanned.
            int allKeysCount = allKeys.size();
            for (int i = 0; i < allKeysCount; i++) {
                DbfIndexBase index = (DbfIndexBase) allKeys.get(i);

                // Only keys whose getRecordCount value equals Types.VARCHAR and whose expression
                // is an OperatorExpr go on; rewriteIndexHeaders compares getRecordCount with SQL
                // type codes in the same way.
                if (!((index.getRecordCount() == Types.VARCHAR) && (index.expression instanceof OperatorExpr))) {
                    continue;
                }
                OperatorExpr expr = (OperatorExpr) index.expression;
                // Only operatorType 22 nodes qualify, and filtered keys are skipped, so every
                // prefix registered below belongs to an unfiltered key.
                if (expr.operatorType != 22 || index.expression2 != null) {
                    continue;
                }

                ObjectList chain = new ObjectList();
                // For a left-nested expression ((A op B) op C), all op being type 22, the chain
                // comes back as [A, (A op B), whole]; after the whole expression is dropped below,
                // A and (A op B) are the candidate prefixes.
                collectKeyChain(chain, expr);

                // The full expression is already mapped under its own text, so only strict
                // prefixes remain.
                if (chain.size() > 0 && chain.get(chain.size() - 1) == expr) {
                    chain.removeAt(chain.size() - 1);
                }
                // The scan stops at the first prefix that does not end in a VARCHAR identifier, so
                // no longer prefix of the same key is registered after a non-VARCHAR column.
                for (int j = 0; j < chain.size(); j++) {
                    Object keyExpr = chain.get(j);
                    if (keyExpr instanceof IdentifierExpr) {
                        if (((IdentifierExpr) keyExpr).getSqlType() !=
                                Types.VARCHAR) {
                            break;
                        }
                    } else if (keyExpr instanceof OperatorExpr) {
                        OperatorExpr expr2 = (OperatorExpr) keyExpr;
                        if ((!(expr2.right instanceof IdentifierExpr)) || ((IdentifierExpr) expr2.right).getSqlType() !=
                                Types.VARCHAR) {
                            break;
                        }
                    } else {
                        break;
                    }

                    StringBuffer exprBuf =
                            ValueConverter.appendTo(new StringBuffer(), keyExpr);
                    String tmpKey = exprBuf.toString();
                    // A non-negative result is taken as already mapped, so a prefix registered
                    // earlier, by this key or another, keeps its first mapping.
                    if (keyExpressions.get(tmpKey) >= 0) {
                        continue;
                    }

                    // The prefix maps to a new caller-list position holding a KeyRef over the full
                    // index, sized by ValueConverter.sizeOf of the prefix.
                    keyExpressions.put(tmpKey, allKeys.size());
                    allKeys.add(new KeyRef(index,
                            ValueConverter.sizeOf(keyExpr, 1)));
                }
            }
        }
    }

    /**
     * CDX and IDX files may yield several keys through DbfColumn.openColumns and MDX files several
     * through MdxTag.createAll; NDX and NTX files yield exactly one. AUTO_TYPE and UNKNOWN_TYPE
     * match no branch, so keys stays null. updateIndexList also calls this with a one-element
     * files array and position 0.
     */
    private static DbfIndexBase[] createKeys(int indexType,
            DbfTable reader, AbstractFileAccess[] files, int index) throws SQLException {

        DbfIndexBase[] keys = null;
        if (indexType == DBFIndex.CDX_TYPE || indexType == DBFIndex.IDX_TYPE) {
            keys = DbfColumn.openColumns(files, index, reader.getCharsetName(), reader.codePage);
        } else if (indexType == DBFIndex.MDX_TYPE) {
            keys = MdxTag.createAll(files, index, reader.getCharsetName(), reader.codePage);
        } else if (indexType == DBFIndex.NDX_TYPE) {
            keys = new DbfIndexBase[]{
                        new NumericIndex(files, index, reader.getCharsetName(), reader.codePage)
                    };
        } else if (indexType == DBFIndex.NTX_TYPE) {
            keys = new DbfIndexBase[]{
                        new IndexFile(files, index, reader.getCharsetName(), reader.codePage)
                    };

        }
        // Only when the table holds a table lock, and only in lock mode 1024, does each
        // DbfMemoColumn key take a region lock on its file; other modes take none.
        if (reader.tableLock != null) {
            for (int i = 0; i < keys.length; i++) {
                // Slots may be null and are skipped, as updateIndexList also expects.
                if (keys[i] != null && keys[i] instanceof DbfMemoColumn) {
                    switch (reader.getLockMode()) {
                        case 1024: {
                            try {
                                // The lock is kept in the key's own lock field, so it is held
                                // after this method returns.
                                keys[i].lock = files[index].lockRegion(null,
                                        reader.tableLock.getFile(), 1L, true, 0);
                            } catch (SQLException exc) {
                                throw SQLState.SQLException("Failed to lock " + files[index] + " since it has been locked by another process", 721152);
                            }
                        }
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Collects only along the left side: the leftmost identifier first, then each enclosing operatorType
     * 22 node. Any other left operand ends the chain.
     */
    private static void collectKeyChain(ObjectList chain, OperatorExpr key) {
        // Only type 22 nodes take part; any other node adds nothing.
        if (key.operatorType == 22) {
            if (key.left instanceof OperatorExpr) {
                collectKeyChain(chain, (OperatorExpr) key.left);
            } else if (key.left instanceof IdentifierExpr) {
                chain.add(key.left);
            }
            // A node is appended only when its left operand is the last element collected, that
            // is, when the chain below it was unbroken. If the left side contains a non-22
            // operator, nothing is added for this node or any node above it.
            if (chain.size() > 0 && chain.get(chain.size() - 1) == key.left) {
                chain.add(key);
            }
        }
    }

    /**
     * Opens the index files of a table.
     *
     * @param extensions  an array of extension names for index files, which controls order for looking for files
     *
     * @return all open indexes or null, if no index file is found
     *
     * @throws SQLException if it failes
     */
    protected static final DBFIndex open(DbfTable reader, ObjectList allKeys,
            ObjectIntMap keyExpressions, boolean userImportant,
            String[] extensions, short defaultCharset, int accessMode,
            int keyLength, ConnectionInfo ci) throws SQLException {
        // The final false argument is passed on to collectDependentFiles; dropIndex passes true to
        // the same call.
        ObjectList indexes = new ObjectList();
        IndexFileScanner.collectDependentFiles(indexes, reader, extensions, defaultCharset,
                keyLength, ci, false);
        
		// Returning null lets callers treat a table without index files as unindexed, without
		// constructing an object.
		if (indexes.size() == 0)
			return null;

        VirtualFile[] tmpIndexes = new VirtualFile[indexes.size()];
        indexes.toArray(tmpIndexes);

        return new DBFIndex(reader, allKeys, keyExpressions, tmpIndexes, extensions, accessMode, keyLength, ci);
    }

    /**
     * Writes a 512-byte header followed by a 512-byte page from IndexPage.writeHeaderFields at
     * offset 0, so the file starts with 1024 bytes. The key length stored at 12 comes from
     * key.keyLength; the keyLength parameter is not read.
     */
    private static final void writeNdxHeader(AbstractFileAccess raf,
            boolean unique, IndexDefinition key, int keyLength, String encoding) throws SQLException {
        byte[] mem = new byte[512];

        ByteWriter.putInt(512, mem, 0, 4);
        ByteWriter.putInt( -1, mem, 4, 4);
        ByteWriter.putInt(1024, mem, 8, 4);

        ByteWriter.putInt(key.keyLength, mem, 12, 2);

        // Flag byte 14: bit 1 for a unique request or keyType 2, else bit 4 for keyType 3, plus
        // bit 8 when a filter exists. A non-unique keyType 3 key with a filter gives 4|8 = 12.
        if (unique == true || key.keyType == 2) {
            mem[14] |= 1;
        } else if (key.keyType == 3) {
            mem[14] |= 4;
        }

        if (key.expression2 != null) {
            mem[14] |= 8;
        }
        mem[15] = 1;

        byte[] keyTemplate = TextCodec.encode(key.expressionText, encoding);

        // The expression sits at 16 and may take up to 220 bytes, ending by 236, where the filter
        // starts. The filter's own 220 limit ends it by 456, inside the 512-byte block.
        if (keyTemplate.length > 220) {
            throw SQLState.SQLException("the length of " + key.expressionText + " expression is over 220 bytes limitation.", 139264);
        }
        ArrayUtil.copyInto(keyTemplate, mem, 16);

        if (key.expression2 != null) {
            byte[] filter = TextCodec.encode(key.expressionText2, encoding);

            if (filter.length > 220) {
                throw SQLState.SQLException("the length of " + key.expressionText2 + " expression is over 220 bytes limitation.", 139264);
            }
            ArrayUtil.copyInto(filter, mem, 236);
        }
        byte[] data = new byte[512];
        IndexPage.writeHeaderFields(data, 0x03, 0, -1, -1);

        raf.writeTwoArraysAt(0L, mem, data);
    }

    /**
     * Writes the file header block at 0, then a directory block of 32-byte entries, one per key,
     * while each key's tag and root node are written through writeMdxTag. Tags start at block 4
     * and each takes 2 blocks, and root nodes follow all tags. With 3 keys the tags go to blocks
     * 4, 6 and 8 and the roots to blocks 10, 12 and 14, each 512 bytes long.
     */
    private static final void writeCdxHeader(boolean differentName,
            AbstractFileAccess raf, String tableName, boolean unique, IndexDefinition[] keys, short defaultCharset,
			boolean primary, String encoding) throws SQLException {
        byte[] mem = new byte[512];

        mem[0] = 0x02;
		Date sd = new Date(StringUtil.currentTime());
        // The date bytes hold the two-digit year plus 100, then month and day; they are copied
        // again to 44 through 46 below.
        ByteWriter.putByte(DateParts.getYear(sd) % 100 + 100, mem, 1, 1);
        ByteWriter.putByte(DateParts.getMonth(sd), mem, 2, 1);
        ByteWriter.putByte(DateParts.getDay(sd), mem, 3, 1);

        byte[] oldTableName = TextCodec.encode(tableName, encoding);
        // The encoded table name goes in from offset 4, through copyRange with a length argument
        // of 8.
        ArrayUtil.copyRange(oldTableName, mem, 4, 8);

        int interval = 512;
        ByteWriter.putByte(interval, mem, 20, 2);

        int keyCount = keys.length;
        int keyLength = 32;
        int nodeLength = 2;

        // Node length is interval times nodeLength, so 1024 bytes for the 512-byte interval used
        // here.
        ByteWriter.putInt(interval * nodeLength, mem, 22, 2); //index node length
        mem[24] = differentName ? (byte) 1 : (byte) 0;
        mem[25] = 0x30;
        ByteWriter.putInt(keyLength, mem, 26, 2); //key length
        ByteWriter.putInt(keyCount, mem, 28, 2);

        // Stored as a single byte, so the cast wraps once keyCount + 1 exceeds 255.
        mem[30] = (byte) (keyCount + 1);
        mem[31] = (byte) defaultCharset;

        // Four bytes plus four per key, for example 16 for three keys.
        ByteWriter.putInt(4 + keyCount * (2 + nodeLength), mem, 32, 4);

        mem[44] = mem[1];
        mem[45] = mem[2];
        mem[46] = mem[3];

        // The file header is written once; the same buffer is then cleared and reused for the
        // directory block.
        int offset = 0;
        raf.writeAt(offset, mem);

        ArrayUtil.clear(mem);
        mem[17] = 1;

        // Entries begin at 32 and each takes 32 bytes, so 15 fit in a block (32 to 511). The 16th
        // triggers the check below, which writes the full block one block further on and starts
        // the next block at entry offset 0.
        int entryOffset = 32;
        int previous = 4;
        int rootOffset = previous + keys.length * 2;

        for (int i = 0; i < keys.length; i++) {
            if (entryOffset >= mem.length) {
                offset += mem.length;
                raf.writeAt(offset, mem);
                ArrayUtil.clear(mem);
                entryOffset = 0;
            }

            // Each entry starts with the block number of its tag, which is also the nodePosition
            // passed to writeMdxTag.
            ByteWriter.putInt(previous, mem, entryOffset, 4);

            byte[] titlename = ValueChecker.toBytes(keys[i].getName(encoding), encoding);
			ArrayUtil.copyRange(titlename, mem, entryOffset + 4, 11);
        	int keyType = SqlTypes.typeOf(keys[i].expression);
        	BinaryColumnInfo co=null;
        	// A BinaryColumnInfo descriptor sets byte 15 of the entry, and its isBinary value
        	// later selects the '+' result type.
        	if(keys[i].expression instanceof IdentifierExpr 
        			&& ((IdentifierExpr)keys[i].expression).getDescriptor() instanceof BinaryColumnInfo)
        	{
        		co=(BinaryColumnInfo)((IdentifierExpr)keys[i].expression).getDescriptor();
        		mem[entryOffset + 15]=(byte)0x10;
        	}
            mem[entryOffset + 19] = (byte) 0x02;
            // Types matched by no case keep result type 'C' with a 10-byte key.
            int resultType = 'C';
            int keyLen = 10;
            switch (keyType) {
                case Types.TINYINT:
                case Types.INTEGER:
                case Types.SMALLINT:
					// Integer types get 'I' with a 4-byte key (or '+' when the binary descriptor
					// reports isBinary) only under the primary flag; without it they fall through
					// to 'N' with a 12-byte key.
					if (primary) {
						resultType = 'I';
						if (co!=null && co.isBinary()) {
							resultType = '+';
						}
						keyLen = 4;
						break;
					}
					// falls through
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case 1112:
                	resultType = 'N';
                	keyLen = 12;
                    break;
				case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                	resultType = 'C';
                	// Character and binary types use the key's own keyLength instead of a fixed
                	// size.
                	keyLen = keys[i].keyLength;
                    break;
                case Types.TIME:
                case Types.TIMESTAMP:
					// TIME and TIMESTAMP become '@' only with the primary flag and a binary
					// descriptor; otherwise they fall through to DATE handling, 'D' with 8 bytes.
					if (primary && co != null) {
						resultType = '@';
	                	keyLen = 8;
	                	break;
					}
					// falls through
                case Types.DATE:
                	resultType = 'D';
                	keyLen = 8;
                	break;
                default:
                    break;
            }
            mem[entryOffset + 20] = (byte) resultType;
            entryOffset += keyLength;

            // keyLen may exceed 100 for 'C' keys; writeMdxTag caps it at 100.
            writeMdxTag(raf, previous, rootOffset, nodeLength, interval, unique, keys, i, (byte) resultType,
            		keyLen, defaultCharset, encoding);
            previous += 2;
            rootOffset += nodeLength;
        }

        // After the last directory block, zero blocks are written until the offset passes 1024.
        // With at most 15 keys the directory lands at 512 and zero blocks at 1024 and 1536, before
        // the first tag at block 4 (byte 2048).
        int end = offset + mem.length;
        raf.writeAt(end, mem);
        ArrayUtil.clear(mem);
        while(end<=1024)
        {
	        end += 512;
	        raf.writeAt(end, mem);
        }
    }

	/**
	 * The buffer is rootOffset bytes long, and after the header is written at 0 the cleared buffer
	 * is written again at rootOffset as an empty root. addIndexFile passes 512, so the expression
	 * limit of 488 at offset 24 ends exactly at byte 512.
	 */
	private static final void writeNdxRoot(AbstractFileAccess raf, int rootOffset,
            boolean unique, IndexDefinition key, byte indexType, int keyLength, String encoding) throws SQLException {
        byte[] mem = new byte[rootOffset];
        ByteWriter.putInt(1, mem, 0, 4);
        ByteWriter.putInt(2, mem, 4, 4);
        ByteWriter.putInt(1, mem, 8, 4);

        // The stored key length is capped at 100 bytes.
        if (keyLength > 100) {
            keyLength = 100;
        }
        ByteWriter.putInt(keyLength, mem, 12, 2);

        // Node length is the key length rounded up to a multiple of 4, plus 8. A 10-byte key gives
        // 12 + 8 = 20, and with rootOffset 512 the count at 14 is 508 / 20 = 25.
        int nodeLength = (keyLength / 4) * 4;
        if (nodeLength != keyLength) {
            nodeLength += 4;
        }
        nodeLength += 8;
        ByteWriter.putInt((rootOffset - 4) / nodeLength, mem, 14, 2);

        mem[16] |= indexType;
        ByteWriter.putInt(nodeLength, mem, 18, 4);

        // Unique requests and keyType 2 set byte 23 to 64; keyType 3 is rejected, since this
        // layout has no primary flag.
        if (unique == true || key.keyType == 2) {
            mem[23] = 64;
        } else if (key.keyType == 3) {
            throw SQLState.SQLException("NDX index files can't support PRIMARY KEY", 270337);
        }

        byte[] keyTemplate = TextCodec.encode(key.expressionText, encoding);

        if (keyTemplate.length > 488) {
            throw SQLState.SQLException("the length of " + key.expressionText + " expression is over 488 bytes limitation.", 139264);
        }
        ArrayUtil.copyInto(keyTemplate, mem, 24);

        raf.writeAt( 0L, mem);
        ArrayUtil.clear(mem);
        raf.writeAt( rootOffset, mem);
    }

    /**
     * Builds a two-block tag (1024 bytes when keyBlockSize is 512) at block nodePosition and an
     * empty root node at block rootOffset; both positions count blocks, not bytes. Flag byte 8
     * gets 0x10 always, 0x40 for unique or keyType 2, and 8 for a descending key; keyType 3 is
     * rejected.
     */
    private static final void writeMdxTag(AbstractFileAccess raf, int nodePosition,
            int rootOffset, int blocksPerNode, int keyBlockSize,
            boolean unique, IndexDefinition[] keys, int position, byte indexType,
            int keyLength, short defaultCharset, String encoding) throws SQLException {
        IndexDefinition key = keys[position];
        byte[] mem = new byte[keyBlockSize * 2];

        ByteWriter.putInt(rootOffset, mem, 0, 4);
        ByteWriter.putInt(2, mem, 4, 4);
        mem[8] |= 0x10;
        if (unique == true || key.keyType == 2) {
            mem[8] |= 0x40;
        } else if (key.keyType == 3) {
            throw SQLState.SQLException("MDX index files can't support PRIMARY KEY", 270337);
        }
        if (key.descending[0]) {
            mem[8] |= 8;
        }
        mem[9] |= indexType;
        mem[11] = (byte) defaultCharset;

        // Key length is capped at 100 bytes before the entry sizes are derived.
        if (keyLength > 100) {
            keyLength = 100;
        }
        ByteWriter.putInt(keyLength, mem, 12, 2);

        // Entry length is the key length rounded up to 4, plus 4. A 12-byte 'N' key gives 16, and
        // with two 512-byte blocks the count at 14 is (1024 - 12) / 16 = 63; an 8-byte 'D' key
        // gives 12 and 84 entries.
        int entryLength = (keyLength / 4) * 4;
        if (entryLength != keyLength) {
            entryLength += 4;
        }
        entryLength += 4;
        ByteWriter.putInt((keyBlockSize * blocksPerNode - 8 - 4) / entryLength, mem, 14, 2);

        ByteWriter.putInt(entryLength, mem, 18, 2);

        mem[20] = (byte) 0x04;

        if (unique == true || key.keyType == 2) {
            mem[23] |= 0x40;
        } else if (key.keyType == 3) {
            throw SQLState.SQLException("MDX and NDX index files can't support PRIMARY KEY", 270337);
        }
        byte[] keyTemplate = TextCodec.encode(key.expressionText, encoding);

        if (keyTemplate.length > 220) {
            throw SQLState.SQLException("the length of " + key.expressionText + " expression is over 220 bytes limitation.", 139264);
        }
        ArrayUtil.copyInto(keyTemplate, mem, 24);

        // The filter text sits at 762 with a 262-byte limit, so it ends by byte 1024; byte 245
        // marks that a filter is present.
        if (key.expression2 != null) {
            byte[] filter = TextCodec.encode(key.expressionText2, encoding);

            if (filter.length > 262) {
                throw SQLState.SQLException("the length of " + key.expressionText + " for " + key.expressionText2 + " expression is over 262 bytes limitation.", 139264);
            }
            mem[245] = 0x01;
            ArrayUtil.copyInto(filter, mem, 762);
        }

        mem[246] = 0x01;
        mem[480] = 0x01;

        // The root block number is written at 0, 248 and 252.
        ByteWriter.putInt(rootOffset, mem, 248, 4);
        ByteWriter.putInt(rootOffset, mem, 252, 4);

        Date sd = new Date(StringUtil.currentTime());
        ByteWriter.putByte(DateParts.getYear(sd) % 100 + 100, mem, 257, 1);
        ByteWriter.putByte(DateParts.getMonth(sd), mem, 258, 1);
        ByteWriter.putByte(DateParts.getDay(sd), mem, 259, 1);

        // When blocksPerNode is 2 the cleared tag buffer already has the node size; any other
        // value needs a new zero buffer of keyBlockSize times blocksPerNode.
        raf.writeAt(nodePosition * keyBlockSize, mem);
        if (blocksPerNode == 2) {
            ArrayUtil.clear(mem);
        } else {
            mem = new byte[keyBlockSize * blocksPerNode];
        }
        raf.writeAt(rootOffset * keyBlockSize, mem);
    }

    /**
     * Writes a 1024-byte header and then a 1024-byte first page prepared by
     * NtxIndexNode.fillPointers. Stored sizes: key.keyLength + 8 at 12, key.keyLength at 14, and
     * the caller's keyLen at 16. keyLen is the NUMERIC scale from addIndexFile, or keyOffset from
     * rewriteIndexHeaders.
     */
    private static final void writeNtxHeader(AbstractFileAccess raf, String tableName,
            boolean unique, IndexDefinition key, int keyLen, String encoding) throws SQLException {
        byte[] mem = new byte[1024];
        mem[0] = 0x06;
        mem[2] = 1;

        ByteWriter.putInt(1024, mem, 4, 4);
        ByteWriter.putInt(key.keyLength + 8, mem, 12, 2); //key length

        ByteWriter.putInt(key.keyLength, mem, 14, 2);
        ByteWriter.putInt(keyLen, mem, 16, 2);

        // The shift binds after the subtraction: ((1022 / (keyLength + 10)) - 1) >> 1. A 10-byte
        // key gives (51 - 1) >> 1 = 25 per half and maxKeys 50. A 200-byte key gives (4 - 1) >> 1
        // = 1 and is rejected, so keys longer than 194 bytes fail.
        int countsPerPage = 1022 / (2 + key.keyLength + 8) - 1 >> 1;
        if (countsPerPage < 2) {
            throw SQLState.SQLException("Key length " + key.keyLength + "is too long", 270337);
        }
        int maxKeys = countsPerPage << 1;
        ByteWriter.putInt(maxKeys, mem, 18, 2);
        ByteWriter.putInt(countsPerPage, mem, 20, 2);

        byte[] keyTemplate = TextCodec.encode(key.expressionText, encoding);

        // The expression at 22 may take up to 256 bytes, ending by 278, where the unique flag
        // sits. The filter at 282 has the same limit and ends by 538, where the name starts.
        if (keyTemplate.length > 256) {
            throw SQLState.SQLException("the length of " + key.expressionText + " expression is over 256 bytes limitation.", 139264);
        }
        ArrayUtil.copyInto(keyTemplate, mem, 22);

        if (unique == true || key.keyType == 2) {
            mem[278] = 0x01;
        } else if (key.keyType == 3) {
            throw SQLState.SQLException("NTX index files can't support PRIMARY KEY", 270337);
        }
        if (key.descending[0]) {
            mem[280] = 0x01;
        }

        if (key.expression2 != null) {
            byte[] filter = TextCodec.encode(key.expressionText2, encoding);

            if (filter.length > 256) {
                throw SQLState.SQLException("the length of " + key.expressionText2 + " expression is over 256 bytes limitation.", 139264);
            }
            ArrayUtil.copyInto(filter, mem, 282);
        }
        byte[] titlename = ValueChecker.toBytes(key.getName(encoding), encoding);
        ArrayUtil.copyRange(titlename, mem, 538, 12);

        raf.writeAt( 0L, mem);
        ArrayUtil.clear(mem);
        byte[] page = new byte[1024];
        NtxIndexNode.fillPointers(page, maxKeys, 8 + key.keyLength);
        // mem is 1024 bytes long, so the first page goes directly after the header.
        raf.writeAt( mem.length, page);

    }

    /**
     * Writes a primary-style directory page at 0 for 10-byte tag names, then one 1536-byte area
     * per key starting at 1536. Each key name is encoded, truncated or zero-padded to 10 bytes,
     * and passed with its area offset to the directory cursor's lookup; pending work is flushed at
     * the end.
     */
    private static final void writeCdxTags(AbstractFileAccess raf, boolean unique, 
            IndexDefinition[] keys, String encoding, short defaultCharset) throws SQLException {
        IndexDefinition key = new IndexDefinition();
		key.keyLength = 10;
		writeKeyPage(0, raf, unique, key, true, 1024, encoding);
        DbfColumn descriptor = new DbfColumn(new AbstractFileAccess [] {raf}, 0, 0, null, null, 0, encoding, defaultCharset);
        // Both slots of dataArray point at this one buffer, which is overwritten for each key. A
        // 6-byte name such as CUSTNO fills 6 bytes and the last 4 become zero.
        byte[] data = new byte[key.keyLength];
        byte[][] dataArray = new byte[2][];
        dataArray[0] = data;
        dataArray[1] = data;
        for (int i = 0; i < keys.length; i ++){
        	byte[] rawKeyName = ValueChecker.toBytes(keys[i].getName(encoding), encoding);
    		int length = rawKeyName.length<=key.keyLength ? rawKeyName.length : key.keyLength;
    		for(int j=0;j<length;j++)data[j]=rawKeyName[j];
    		for(int j=length;j<key.keyLength;j++)data[j]=0;
        	// writeKeyPage puts a 1024-byte header plus a 512-byte node at each area, hence the
        	// 1536 stride. The node pointer offset + 1024 addresses that node; for key 0 the
        	// header sits at 1536 and its node at 2560.
        	int offset = 1536 * (i + 1);
			writeKeyPage(offset, raf, unique, keys[i], false, offset+1024, encoding);
        	descriptor.syncCursor().lookup(dataArray, offset);
        }
        descriptor.syncCursor().flushPending();
    }

    /**
     * Writes a 1024-byte header and a 512-byte node contiguously at datapageCount; pageSize is
     * stored as the node pointer, and callers pass the node's position. binary holds only for an
     * identifier whose descriptor is a BinaryColumnInfo with collation enabled. It adds 1 to the
     * stored key length when the key object is not a DbfColumn.
     */
    private static final void writeKeyPage(int datapageCount, AbstractFileAccess raf, boolean unique, IndexDefinition key, boolean primaryKey, int pageSize, String encoding)
         throws SQLException {

        byte[] mem = new byte[1024];

        boolean binary=key.expression!=null 
        && key.expression instanceof IdentifierExpr 
        && ((IdentifierExpr)key.expression).getDescriptor() instanceof BinaryColumnInfo
        && ((BinaryColumnInfo)((IdentifierExpr)key.expression).getDescriptor()).collation.enabled;
        ByteWriter.putInt(pageSize, mem, 0, 4); //node pointer
        ByteWriter.putInt(0, mem, 4, 4); // parent pointer
        ByteWriter.putInt(0, mem, 8, 4); // reserved
        if(binary && !(key instanceof DbfColumn))
        	ByteWriter.putInt(key.keyLength + (binary ? 1:0), mem, 12, 2);
        else
        	ByteWriter.putInt(key.keyLength, mem, 12, 2);
        // The primary-key form (the directory page of writeCdxTags) carries no expression; its
        // three length fields are just 1.
        if(primaryKey){
	        mem[14] = -32;
	        mem[15] = 0x01; 
	        
	        mem[504] = 1;
	        mem[506] = 1;
	        mem[510] = 1;
        }else{
            // Base flag 32, plus 0x40 for a page away from offset 0, 1 for unique or keyType 2
            // (else 4 for keyType 3), 2 for binary and 8 for a filter.
            mem[14] = 32;
            if(datapageCount!=0)mem[14]|=0x40;
	        if (unique == true || key.keyType == 2) 
	            mem[14] |= 1;
	        else if (key.keyType == 3) 
				mem[14] |= 4;
	        if(binary)mem[14] |= 0x02;
	        if(key.expression2 != null)mem[14] |= 8;
	        
	        mem[15] = 0x02;
	        if(key.keyType == 4){
	        	mem[15] = 0x05;
	        }
	        // Any flag beyond the base value adds the 7-byte collation name at 494. A plain key at
	        // offset 0 keeps 32 and gets none, while every tag written by writeCdxTags at 1536 and
	        // beyond has 0x40 and gets one.
	        if(mem[14] != 32){
	            ArrayUtil.copyRange(CollationName.encode((key instanceof DbfColumn)?((DbfColumn)key).valueType:(short)0), mem, 494, 7);
	        }
	        
	        if(key.descending[0])
	        	mem[502] |= 0x01;
	        byte rawExpression[] = TextCodec.encode(key.expressionText, encoding);

	        if (rawExpression.length > 511)
	        	throw SQLState.SQLException("the length of " + key.expressionText + " expression is over 511 bytes limitation.", 139264);

	        
	        // Stored lengths include one extra byte. A 20-byte expression stores 21 at 510 and
	        // 504, and its filter starts at 533 with at most 490 bytes, so both fit in the
	        // 1024-byte header.
	        final int EXTENDED_LENGTH = rawExpression.length + 1;    /* include flag */
	        ByteWriter.putInt(EXTENDED_LENGTH, mem, 510, 2);
	        ByteWriter.putInt(EXTENDED_LENGTH, mem, 504, 2);

	        ArrayUtil.copyInto(rawExpression, mem, 512);
	        
	        if (key.expression2 != null) {
	            byte[] filterTemplate = TextCodec.encode(key.expressionText2, encoding);
	            
	            if (filterTemplate.length > 511 - EXTENDED_LENGTH) 
	                throw SQLState.SQLException("the length of " + key.expressionText + " for " + key.expressionText2 + " expression is over 510 bytes limitation.", 139264);

	            ArrayUtil.copyInto(filterTemplate, mem, 512 + EXTENDED_LENGTH);

	            /* update extended for field size */
	            ByteWriter.putInt(filterTemplate.length + 1, mem, 506, 2);
	        } else {
	            /* update extended for field size */
	            ByteWriter.putInt(1, mem, 506, 2);
	        }
        }
        byte[] data = new byte[512];
        // kind 4 keys use the BitmapIndexNode node layout. All others get an IndexPage node with 488
        // free bytes.
        if(key.keyType == 4){
        	BitmapIndexNode.initHeader(data, 0x03, null, 0, -1, -1);
    		} else 
    		IndexPage.initLeafHeader(data, 0x03, 0, 488, -1, -1, IndexPage.bitLength(key.keyLength),3);

        raf.writeTwoArraysAt( datapageCount, mem, data);
    }

    /**
     * Reopens the table's index files through reader.createIndex. A null rebuildingFiles means
     * every file; otherwise only the named ones. Having no index file returns 0 in the all-files
     * case and throws when names were given. The files are rewritten with empty headers and
     * rebuilt by reindexTable, inside a switch of the index mode to 1 and back. The result is the
     * number of files processed.
     */
    protected static final int createIndex(DbfTable reader, String tableName, 
    		ObjectList rebuildingFiles, String[] extensions, short defaultCharset, int implicitIndexType,
    		int keyLength, ConnectionInfo ci) throws SQLException {
        DBFIndex indexFile = reader.createIndex(extensions, defaultCharset, ci);
		if(indexFile==null || indexFile.indexes.length == 0){//no index file
	    	if(rebuildingFiles==null)return 0;
			throw SQLState.SQLException("Failed to reindex "+tableName+" because it hasn't any index files.", 393216);
		}

		int[] rebuildedIndexPosition;
		VirtualFile[] rebuildedIndexes;
        if (rebuildingFiles == null) {//for all index files
        	rebuildedIndexPosition = new int[indexFile.indexes.length];
			rebuildedIndexes = new VirtualFile[rebuildedIndexPosition.length];
			for (int i = 0; i < rebuildedIndexPosition.length; i++) {
				rebuildedIndexPosition[i] = i;
				rebuildedIndexes[i] = indexFile.indexes[i];
			}
		} else {
			rebuildedIndexPosition = new int[rebuildingFiles.size()];
			rebuildedIndexes = new VirtualFile[rebuildedIndexPosition.length];
			for (int i = 0; i < rebuildingFiles.size(); i++) {
				int j;
	            for (j = 0; j < indexFile.indexes.length; j++) {
	                // A requested name matches file j when resolving it against that file yields a
	                // VirtualFile equal to the file itself; a name matching no open file throws
	                // below.
	                VirtualFile index = indexFile.indexes[j].resolveChild((String) rebuildingFiles.get(i));
					if (indexFile.indexes[j].equals(index)) {
						rebuildedIndexPosition[i] = j;
						rebuildedIndexes[i] = indexFile.indexes[j];
                        break;
                    }
                }

				if(j>=indexFile.indexes.length) throw SQLState.SQLException("Failed to reindex "+rebuildingFiles.get(i)+" because it isn't an index file of "+ tableName+".", 393216);
			}
		}

		// The mode is switched to 1 and the access mode upgraded before any header is truncated,
		// and restored to implicitIndexType after reindexing.
		reader.switchIndexMode(implicitIndexType, 1);
		reader.upgradeAccessMode(1);

        // The table's longHeader flag is what reaches rewriteIndexHeaders as primaryKey.
        indexFile.rewriteIndexHeaders(tableName, rebuildedIndexPosition, keyLength, reader.getCharsetName(), reader.codePage, reader.longHeader);
        
        reader.reindexTable(rebuildedIndexes, extensions, defaultCharset, keyLength, ci);

        reader.switchIndexMode(1, implicitIndexType);

		return rebuildedIndexPosition.length;
	}
				
	/**
	 * Truncates each chosen file to 0 and writes an empty header according to the class of its
	 * first key: IndexFile gives an NTX header, MdxTag the header written by writeCdxHeader,
	 * NumericIndex an NDX root, DbfColumn a single key page or a multi-tag directory,
	 * DbfMemoColumn writeNdxHeader. Files whose key array is empty are left as they are. unique is
	 * passed as false in every branch, so only the keys' own keyType sets unique flags.
	 */
	protected final void rewriteIndexHeaders(String tableName, int[] indexPosition,
			int keyLength, String encoding, short defaultCharset, 
			boolean primaryKey) throws SQLException {
			for (int m = 0; m < indexPosition.length; m++) {
				int i = indexPosition[m];
				if (keys[i].length > 0) {
					if (keys[i][0] instanceof IndexFile) {
					files[i].truncateAt(0L);
					writeNtxHeader(files[i], tableName, false, keys[i][0],
							((IndexFile) keys[i][0]).keyOffset, encoding);
					} else if (keys[i][0] instanceof MdxTag) {
						files[i].truncateAt(0L);
						// The flag handed to writeCdxHeader is true when the file name equals the
						// table name, ignoring case.
						writeCdxHeader(indexes[i].getName().equalsIgnoreCase(tableName) , 
								files[i], tableName, false, keys[i], defaultCharset, primaryKey, encoding);
					} else if (keys[i][0] instanceof NumericIndex) {
						files[i].truncateAt(0L);
						int indexType = 0x00;
						int len = keys[i][0].keyLength;
						// getRecordCount is compared with SQL type codes. Numeric and date-time
						// codes give type byte 1 and an 8-byte key; any other value keeps type
						// byte 0 and the key's own length.
						switch (keys[i][0].getRecordCount()) {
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
							indexType = 0x01;
							len = 8;
							break;
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							indexType = 0x01;
							len = 8;
							break;
						default:
							break;
						}

                        writeNdxRoot(files[i],
                        		((NumericIndex)keys[i][0]).rootOffset, false, keys[i][0], (byte) indexType,
								len, encoding);
					} else if (keys[i][0] instanceof DbfColumn ) {
						files[i].truncateAt(0L);
				        // A DbfColumn without a name is a single-key file, rewritten in place at
				        // its headerSize with its stored position as node pointer; named keys form
				        // a tag directory rebuilt through writeCdxTags.
				        if(keys[i][0].getName(encoding)==null)
				        	writeKeyPage(keys[i][0].headerSize, files[i], false, keys[i][0], false, keys[i][0].position, encoding);
				        else 
				        	writeCdxTags(files[i], false, keys[i], encoding, defaultCharset);
					} else if (keys[i][0] instanceof DbfMemoColumn) {
						files[i].truncateAt(0L);
						writeNdxHeader(files[i], false, keys[i][0], keyLength, encoding);
					}
				}
			}
	}

    /**
     * Reads the keys already in file (opened with mode 1) as IndexDefinition copies and merges the
     * requested keys by case-insensitive name. Command 3 adds each key whose name is absent, and
     * an existing name throws unless force is set. Command 4 removes the match. A changed count
     * returns the merged array and an unchanged count returns null. The file is closed in every
     * case.
     */
    private static final IndexDefinition[] updateIndexList(int indexCommand, boolean force,
    		DbfTable reader, int indexMode, VirtualFile file,
    		IndexDefinition[] keys, int keyLength, ConnectionInfo ci) throws SQLException {

    	AbstractFileAccess[] raf=new AbstractFileAccess[1];
    	raf[0]=AccessFactory.open(file, 1,keyLength, ci);
        
        try {
    		DbfIndexBase[] foundKeys = createKeys(indexMode, reader, raf, 0);
            // With no key objects the requested keys are returned unchanged, so addIndexFile goes
            // on to write them.
            if (foundKeys == null) {
                return keys;
            }

            ObjectList foundIndexes = new ObjectList();
            for (int i = 0; i < foundKeys.length; i++) {
                if (foundKeys[i] != null) {
                    IndexDefinition spec = new IndexDefinition();
                    spec.fillFrom(foundKeys[i]);
                    foundIndexes.add(spec);
                }
            }

            for (int i = 0; i < keys.length; i++) {
                for (int j = 0; j < foundIndexes.size(); j++) {
                    IndexDefinition foundKey = (IndexDefinition) foundIndexes.get(j);
                    if (!keys[i].getName(ci.encoding).equalsIgnoreCase(foundKey.getName(ci.encoding))) {
                        // A key is appended only after it has been compared with every found key.
                        // Appended keys take part in later comparisons, so two requested keys with
                        // the same name trip the duplicate case for the second.
                        if (indexCommand == 3 && j + 1 == foundIndexes.size()) {
                            foundIndexes.add(keys[i]);
                            break;
                        }
                        continue;
                    }
                    if (indexCommand == 3) {//add
                        if (force == true) {
                            break;
                        }
						throw SQLState.SQLException("Failed to add index "+keys[i].getName(ci.encoding)+" into " + file + " because it exists.", 274193);
                    }
                    if (indexCommand == 4) {//drop
                        foundIndexes.removeAt(j);
                        break;
                    }
                }
            }

            // Null slots from createKeys are not copied, so the comparison counts definitions
            // against raw key slots; null tells addIndexFile there is nothing to write, and it
            // returns 0.
            if (foundIndexes.size() != foundKeys.length) {
                keys = new IndexDefinition[foundIndexes.size()];

                foundIndexes.toArray(keys);

                return keys;
            }
            return null;
        } finally {
        	raf[0].close();
        	raf[0]=null;
        }
    }

    /**
     * Creates an index file or adds keys into an existent compound index file
     *
     * @return the count of processed index files, or 0 if nothing is created
     *
     * @throws SQLException if it fails
     *
     */
    protected static final int addIndexFile(boolean force, DbfTable reader,
            String tableName, boolean unique, int defaultIndexType, String bakExtension, String[] extensions, short defaultCharset,
            String indexName, boolean primaryKey, IndexDefinition[] indexKeys,
            int keyLength, ConnectionInfo ci) throws SQLException {
        // Without a name, a single key names the file after itself and several keys use the table
        // name. The rule used for an extension is a '.' fourth from the end in a name of at least
        // 5 characters. Examples with the default extensions: key CUSTNO and CDX_TYPE give
        // CUSTNO.CDX; AUTO_TYPE gives plain CUSTNO; UNKNOWN_TYPE appends bakExtension; any other
        // code falls back to IDX.
        if (indexName == null) {
            if (indexKeys.length == 1) {
                indexName = indexKeys[0].getName(ci.encoding);
                if (indexName.length() < 5 || indexName.charAt(indexName.length() - 4) != '.') {
                    switch (defaultIndexType) {
                        case CDX_TYPE:
                        case MDX_TYPE:
                        case NTX_TYPE:
                        case NDX_TYPE:
                        case IDX_TYPE:
                            break;
                        case AUTO_TYPE:
                            defaultIndexType = UNKNOWN_TYPE;
                            break;
                        case UNKNOWN_TYPE:
                            indexName += bakExtension;
                            break;
                        default:
                            defaultIndexType = IDX_TYPE;
                            break;
                    }
                    if (defaultIndexType != UNKNOWN_TYPE) {
                        indexName += "." + extensions[defaultIndexType];
                    }
                }
            } else {
                // Multi-key files use the MDX extension when that type was asked for; every other
                // type becomes CDX named after the table.
                if (defaultIndexType == MDX_TYPE) {
                    indexName = tableName + "." + extensions[1];
                } else {
                    defaultIndexType = CDX_TYPE;
                    indexName = tableName + "." + extensions[defaultIndexType];
                }
            }
        } else {//indexName !=null
            int dotPosition = indexName.lastIndexOf('.');
            // A given name without a three-letter extension gets one from the type. Codes not
            // listed become IDX and then fall into the NDX case, where more than one key switches
            // to CDX, so NDX holds a single key only. For example "orders" with NDX_TYPE and two
            // keys becomes orders.CDX.
            if (dotPosition != indexName.length() - 4 || indexName.length() < 5) {
                switch (defaultIndexType) {
                    case CDX_TYPE:
                    case MDX_TYPE:
                    case NTX_TYPE:
                    case IDX_TYPE:
                        break;
                    default:
                        defaultIndexType = IDX_TYPE;
                        // falls through
                    case NDX_TYPE:
                        if (indexKeys.length > 1) {
                            defaultIndexType = CDX_TYPE;
                        }
                        break;
                    case AUTO_TYPE:
                        defaultIndexType = UNKNOWN_TYPE;
                        break;
                    case UNKNOWN_TYPE:
                        indexName += bakExtension;
                        break;
                }
                if (defaultIndexType != UNKNOWN_TYPE) {
                    indexName += "." + extensions[defaultIndexType];
                }
            } else {
                // An existing extension overrides the requested type when it is a known one.
                // "orders.ntx" gives NTX_TYPE, while "orders.xyz" keeps the requested type and its
                // name.
                int foundType = indexTypeOf(indexName.substring(dotPosition + 1), extensions);
                if (foundType != defaultIndexType && foundType != UNKNOWN_TYPE && foundType != AUTO_TYPE) {
                    defaultIndexType = foundType;
                }
            }
        }

        VirtualFile destFile = reader.getDirectory().resolveChild(indexName);
        // An existing CDX or MDX file is merged with the new keys; any other existing file returns
        // 0 under force and throws otherwise.
        if (destFile.exists()) {
            if (defaultIndexType == CDX_TYPE || defaultIndexType == MDX_TYPE) {
                indexKeys = updateIndexList(3, force, reader, defaultIndexType, destFile, indexKeys, keyLength, ci);
                if (indexKeys == null) {
                    return 0;
                }
            } else {
                if (force == true) {
                    return 0;
                }
                throw SQLState.SQLException("Failed to create index "+destFile+" because it exists.", 274193);
            }
        }
        
        // An unresolved type is taken from the final file extension, with NDX promoted to MDX.
        if(defaultIndexType==UNKNOWN_TYPE){
        	defaultIndexType = indexTypeOf(destFile.getExtension(), extensions);
			if(defaultIndexType==NDX_TYPE) defaultIndexType=MDX_TYPE;
        }
        
		int auxProperties=0;
        for(int n=0; n<indexKeys.length; n++){
			// Only keys without a length are sized. They are prepared and bound with no record
			// buffer, then sized by keyLengthFor. For NTX, a NUMERIC key uses its precision as
			// length, and its scale ends up in auxProperties, so the last NUMERIC key's scale
			// wins. Character keys that still have 0 are sized with ValueConverter.sizeOf.
			if (indexKeys[n].keyLength == 0) {
				indexKeys[n].prepare();
				ExpressionBinder.bindAndRecord(null, reader, indexName, null, null, indexKeys[n].expression, indexKeys[n].expression2);
				int keyType = SqlTypes.typeOf(indexKeys[n].expression);
				indexKeys[n].keyLength = keyLengthFor(keyType, defaultIndexType);//calculate keyLength
				if(defaultIndexType==NTX_TYPE){
					if (keyType==Types.NUMERIC) {
						Column desc = ColumnDescriptor.describe(indexKeys[n].expression, ci.encoding);
						indexKeys[n].keyLength = desc.getPrecision();
						auxProperties=desc.getScale();
					}
				}
                if (indexKeys[n].keyLength == 0) {
                    indexKeys[n].keyLength = ValueConverter.sizeOf(indexKeys[n].expression, 1);
                }
			}
        
        	// Keys over 100 bytes are allowed only in CDX files and only up to 240 bytes: a
        	// 150-byte key throws for IDX but passes for CDX, and a 250-byte key throws for both.
        	if(indexKeys[n].keyLength > 100 ){
				if (defaultIndexType != CDX_TYPE)
					throw SQLState.SQLException("Failed to create index "+destFile+" because the length of " + indexKeys[n].expression + " expression is " + indexKeys[n].keyLength + " and beyond 100 bytes limitation.", 139264);
                if(indexKeys[n].keyLength > 240)
					throw SQLState.SQLException("Failed to create index "+destFile+" because the length of " + indexKeys[n].expression + " expression is " + indexKeys[n].keyLength + " and beyond 240 bytes limitation.", 139264);
            }
        }

        AccessFactory.writeInitialData(destFile, null,  keyLength, ci);
        AbstractFileAccess raf = AccessFactory.open(
        		destFile, 1,  keyLength, ci);
        boolean differentName;
        try {
        // Any earlier content is dropped so the header written next starts at offset 0.
        raf.truncateAt(0L);


        // Only CDX or MDX files whose name equals the table name set this flag; it decides below
        // between marking the table transactional and registering the file through rebuildFiles.
        differentName = (defaultIndexType==CDX_TYPE ||defaultIndexType==MDX_TYPE)
        	&& destFile.getName().equalsIgnoreCase(tableName);
        if (defaultIndexType == NTX_TYPE) {
			// primaryKey fills the writers' unique parameter in every branch; the unique parameter
			// only chooses between the two single-key writers below.
			writeNtxHeader(raf, tableName, primaryKey, indexKeys[0],
					auxProperties, ci.encoding);
		} else if (defaultIndexType == MDX_TYPE) {
			// The table's longHeader flag is passed as writeCdxHeader's primary argument.
			writeCdxHeader(differentName, raf, tableName, primaryKey, indexKeys,
					reader.codePage, reader.longHeader, ci.encoding);
		} else if (defaultIndexType == NDX_TYPE) {
            int dataType = SqlTypes.typeOf(indexKeys[0].expression);
            int datatype = 0x00;
            int keyLen = 10;
            // Numeric and date-time keys get type byte 1 with an 8-byte length; character and
            // binary keys keep their computed length; anything else keeps 0 and 10.
            switch (dataType) {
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
                datatype = 0x01;
                keyLen = 8;
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                keyLen = indexKeys[0].keyLength;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                datatype = 0x01;
                keyLen = 8;
                break;
            default:
                break;
            }

			writeNdxRoot(raf, 512, primaryKey, indexKeys[0], (byte) datatype,
					keyLen, ci.encoding);
		} else if (defaultIndexType != CDX_TYPE && indexKeys.length <= 1) {
            if (defaultIndexType != CDX_TYPE && !unique) {
                writeNdxHeader(raf, primaryKey, indexKeys[0], keyLength, ci.encoding);
            } else {
                writeKeyPage(0, raf, primaryKey, indexKeys[0], false, 1024, ci.encoding);
            }
        } else {
			// CDX files and multi-key files of the other types get the tag directory layout,
			// encoded with the table's charset name.
			writeCdxTags(raf, primaryKey, indexKeys, reader.getCharsetName(), reader.codePage);
        }
        } finally {
        raf.close();
        }
        
        // keyCount starts at 1 for the new file and adds whatever rebuildFiles returns when the
        // file is registered with the table-wide index.
        int keyCount = 1;
        if(differentName)
        	reader.setTransactional(true);
        else{
            ObjectList rebuildingIndexFiles = new ObjectList(10);
            rebuildingIndexFiles.add(destFile);
            keyCount+= BaseIndex.rebuildFiles(rebuildingIndexFiles, findPrimaryIndex(reader.getDirectory()), keyLength, null);
        }
        
        VirtualFile[] rebuildedIndexes = new VirtualFile[1];
		rebuildedIndexes[0] = destFile;
		try {
			reader.reindexTable(rebuildedIndexes, extensions, defaultCharset,
					keyLength, ci);
			return keyCount;
		} catch (SQLException sqlEx) {
			// The reindex error is wrapped with the file name and chained, so callers see both
			// messages.
			SQLException e = SQLState.SQLException("Failed to create index "+destFile+" because " + sqlEx.getMessage(), 393216);
			e.setNextException(sqlEx);
			throw e;
		}
	}

	/**
	 * Without a name or keys, every dependent index file found for the table is deleted. One key
	 * maps to KEY.IDX and several to TABLE.CDX. A name without an extension gets .CDX for several
	 * keys and .IDX otherwise. These fixed extensions ignore the configured extension array.
	 * Returns the number of files deleted.
	 */
	protected static final int dropIndex(boolean force, DbfTable reader,
			String tableName, String indexName, ObjectList indexKeys, String[] extensions,
			short defaultCharset, int keyLength, ConnectionInfo ci) throws SQLException {

		ObjectList deletedFiles = new ObjectList(5);
		String deletedName = indexName;
		if (deletedName == null) {
			if (indexKeys == null) {
				IndexFileScanner.collectDependentFiles(deletedFiles, reader, extensions,
						defaultCharset, keyLength, ci, true);
			} else if (indexKeys.size() == 1) {
				deletedName = ((String) indexKeys.get(0)) + ".IDX";
			} else {
				deletedName = tableName + ".CDX";
			}
		} else {
			if (deletedName.length() < 5 || deletedName.charAt(deletedName.length() - 4) != '.') {
				if (indexKeys != null && indexKeys.size() != 1) {
					deletedName = deletedName + ".CDX";
				} else {
					deletedName = deletedName + ".IDX";
				}
			}
		}

		if (deletedName != null) {
			VirtualFile destFile = reader.getDirectory().resolveChild(deletedName);
			if (destFile.exists() == false) {
				// A missing file returns 0 under force and throws otherwise.
				if (force == true) {
					return 0;
				}
				throw SQLState.SQLException("Failed to drop index from " + destFile + " because it doesn't exist.", 393216);
			}
			// Keys together with an explicit name, or several keys, are refused, so the TABLE.CDX
			// name chosen for several keys always ends here after the existence check; only one
			// key, or a name alone, proceeds.
			if (indexKeys != null && (indexName != null || indexKeys.size() != 1)) {
				throw SQLState.SQLException("Now DBF can't remove one index name from a compound index file", 393216);
			}
			deletedFiles.add(destFile);
			// Only the named file is unregistered from the table-wide index; files collected in
			// the no-name case are deleted without this call.
			BaseIndex.removeIndexFile(findPrimaryIndex(reader.getDirectory()), destFile, keyLength, ci.encoding);
		}
		for (int i = 0; i < deletedFiles.size(); i++) {
			((VirtualFile) deletedFiles.get(i)).delete();
		}

		// The table stops being transactional once no sibling "cdx" file with the table's name
		// remains.
		if (reader.isTransactional() && !reader.getDirectory().getSibling(tableName, "cdx").isFile()){
			reader.setTransactional(false);
		}
		return deletedFiles.size();
	}

    /*
     * Index locks: one lock for each distinct index file.
     */
    private RegionLock[] lockKeys(ObjectList toLocks, int tries) throws SQLException {
        // Keys sharing one AbstractFileAccess (compared by identity) share the lock taken for the
        // first of them, so later slots stay null. Keys A and B in one file and C in another give
        // [lockA, null, lockC]. If a lock fails, those already taken are released before the
        // exception is rethrown.
        RegionLock[] locks = new RegionLock[toLocks.size()];
        for (int i = 0; i < toLocks.size(); i++) {
            AbstractFileAccess file = ((DbfIndexBase) toLocks.get(i)).getFile();
            int j = 0;
            for (; j < i; j++) {
                if (locks[j] != null && file == ((DbfIndexBase) toLocks.get(j)).getFile()) {
                    break;
                }
            }
            if (j == i) {
                try {
                    locks[i] =
                            ((DbfIndexBase) toLocks.get(i)).lockIndex(lockMode,
                            false, tries);
                } catch (SQLException exc) {
                    RegionLock.releaseAll(locks);
                    throw exc;
                }
            }

        }
        return locks;
    }

    /**
     * Removes the keys of a record from all indexes; on failure the removed keys are added again.
     */
    protected void onRecordChange(int recordPosition, byte[] recordData,
            int recordOffset, int recordLength, int tries, String encoding)
            throws SQLException {
        // Works on the internal list of every key of this table.
        applyKeyChange(allKeys, recordPosition, recordData, recordOffset,
                recordLength, tries, encoding);
    }

    /**
     * Locks every index file, then passes the record to removeRecordKey for each key in order. A
     * failure at key i sends keys 0 to i-1 back through addRecordKey. Rollback errors are chained
     * one after another behind the original exception, which is the one thrown. Locks are released
     * after any rollback.
     */
    private synchronized void applyKeyChange(ObjectList allKeys,
            int recordPosition, byte[] recordData, int recordOffset,
            int recordLength, int tries, String encoding) throws SQLException {
        RegionLock[] locks = lockKeys(allKeys, tries);
        int i = 0;
        try {
            for (i = 0; i < allKeys.size(); i++) {
                // A false return (record excluded by the key's filter) is not treated as failure.
                removeRecordKey((DbfIndexBase) allKeys.get(i),
                        recordPosition, recordData, recordOffset, recordLength,
                        encoding);
            }
        } catch (SQLException exc) {
            SQLException e = exc;
            for (int j = 0; j < i; j++) {
                try {
                    addRecordKey((DbfIndexBase) allKeys.get(j),
                            recordPosition, recordData, recordOffset,
                            recordLength, encoding);
                } catch (SQLException otherExc) {
                    e.setNextException(otherExc); //chain exceptions
                    e = otherExc;
                }
            }
            throw exc;
        } finally {
            RegionLock.releaseAll(locks);
        }
    }

    /**
     * Adds the keys of a record into all indexes; on failure the added keys are removed again.
     */
    protected void onRecordDelete(int recordPosition, byte[] recordData,
            int recordOffset, int recordLength, int tries, String encoding)
            throws SQLException {
        // Works on the internal list of every key of this table.
        removeFromKeys(allKeys, recordPosition, recordData, recordOffset, recordLength, tries, encoding);
    }
    
    /**
     * Mirror of applyKeyChange: keys are added in order, and if key i fails, keys 0 to i-1 go back
     * through removeRecordKey with the same exception chaining and lock release.
     */
    private synchronized void removeFromKeys(ObjectList allKeys,
    		int recordPosition, byte[] recordData, int recordOffset,
            int recordLength, int tries, String encoding) throws SQLException {
        RegionLock[] locks = lockKeys(allKeys, tries);

        int i = 0;
        try {
            for (; i < allKeys.size(); i++) {
                addRecordKey(
                        (DbfIndexBase) allKeys.get(i), recordPosition, recordData,
                        recordOffset, recordLength, encoding);
            }
        } catch (SQLException exc) {
            SQLException e = exc;
            for (int j = 0; j < i; j++) {
                try {
                    removeRecordKey(
                            (DbfIndexBase) allKeys.get(j), recordPosition, recordData,
                            recordOffset, recordLength, encoding);
                } catch (SQLException otherExc) {
                    e.setNextException(otherExc); //chain exceptions
                    e = otherExc;
                }
            }
            throw exc;
        } finally {
            RegionLock.releaseAll(locks);
        }
    }


    /**
     * Adds the key of a record; returns false if the record doesn't match the key's filter
     */
    protected boolean addRecordKey(DbfIndexBase key,
            int recordPosition, byte[] recordData, int recordOffset,
            int recordLength, String encoding) throws SQLException {
        // The record is loaded and both filter and key evaluated while holding the recordBuffer
        // monitor, because the bound expressions read from that shared buffer. Only the computed
        // value is passed on to addToIndex, outside the monitor.
        Object keyExpress;
        Object filter = key.expression2;
        synchronized (recordBuffer) {
            recordBuffer.load(
                    recordPosition, recordData, recordOffset, recordLength);
            if (filter != null && !ValueConverter.matches(filter, 1, encoding)) {
                return false;
            }
            keyExpress = ValueConverter.convert(key.expression, 1, encoding);
        }
        return key.addToIndex(keyExpress, recordPosition, encoding);
    }

    /**
     * Same evaluation as addRecordKey; a record excluded by the filter returns false without
     * touching the index, and otherwise the result of findInIndex is returned.
     */
    private boolean removeRecordKey(DbfIndexBase key,
            int recordPosition, byte[] recordData, int recordOffset,
            int recordLength, String encoding) throws SQLException {
        Object keyExpressedAs;
        Object filter = key.expression2;
        synchronized (recordBuffer) {
            recordBuffer.load(recordPosition, recordData, recordOffset, recordLength);
            if (filter != null && !ValueConverter.matches(filter, 1, encoding)) {
                return false;
            }
            keyExpressedAs = ValueConverter.convert(key.expression, 1, encoding);
        }
        return key.findInIndex(keyExpressedAs, recordPosition, encoding);
    }

    /**
     * Works on the internal list of every key of this table.
     */
    protected void onRecordUpdate(int recordPosition,
            byte[] oldRecordData, int oldRecordOffset, int oldRecordLength,
            byte[] newRecordData, int newRecordOffset, int newRecordLength,
            int tries, String encoding) throws SQLException {
        changeKeys(allKeys, recordPosition, oldRecordData, oldRecordOffset, oldRecordLength, 
        		newRecordData, newRecordOffset, newRecordLength, tries, encoding);
    }

    /**
     * Locks every index file, then for each key evaluates the old record through removeRecordKey
     * and the new one through addRecordKey. Unlike the insert and delete paths, keys already
     * processed are not restored when a later key fails. Locks are released in every case.
     */
    protected synchronized void changeKeys(ObjectList allKeys,
            int recordPosition, byte[] oldRecordData, int oldRecordOffset, int oldRecordLength,  
            byte[] newRecordData, int newRecordOffset, int newRecordLength,  int tries,
            String encoding) throws SQLException {
        RegionLock[] locks = lockKeys(allKeys, tries);

        try {
            for (int i = 0; i < allKeys.size(); i++) {
                changeRecordKey((DbfIndexBase) allKeys.get(i), recordPosition, 
                		oldRecordData, oldRecordOffset, oldRecordLength, 
                		newRecordData, newRecordOffset, newRecordLength, encoding);
            }
        } finally {
            RegionLock.releaseAll(locks);
        }
    }

    /**
     * Any SQLException from either step is wrapped with the record position and chained, so a
     * failed removal stops the addition for this key.
     */
    private void changeRecordKey(DbfIndexBase key,
            int recordPosition, 
            byte[] oldRecordData, int oldRecordOffset, int oldRecordLength,  
            byte[] newRecordData, int newRecordOffset, int newRecordLength,
            String encoding) throws SQLException {
        try {
            removeRecordKey(key, recordPosition, oldRecordData, oldRecordOffset, oldRecordLength, encoding);
            addRecordKey(key, recordPosition, newRecordData, newRecordOffset, newRecordLength, encoding);
        } catch (SQLException exc) {
            SQLException e = SQLState.SQLException("Failed to update Record " + recordPosition + " because of corrupted index file:" + exc.getMessage(), 143360);
            e.setNextException(exc); //chain exceptions
            throw e;
        }
    }

    /**
     * Only keyType 3 keys from primaryKeys are checked, one after another, each under its own file
     * lock.
     */
    protected void checkUniqueKeys(RowContext context,
            int recordPosition, 
            byte[] oldRecordData, int oldRecordOffset, int oldRecordLength,
            byte[] newRecordData, int newRecordOffset, int newRecordLength, 
            int tries, int deleteMode, String encoding) throws SQLException {
        for (int i = 0; i < primaryKeys.size(); i++) {
            checkUniqueKey(context, (DbfIndexBase) primaryKeys.get(i),
                    recordPosition, 
                    oldRecordData, oldRecordOffset, oldRecordLength, 
                    newRecordData, newRecordOffset, newRecordLength, tries, deleteMode, encoding);
        }
    }
  
    /**
     * Locks the key's file, then evaluates the new record with deleteMode. A record outside the
     * key's filter cannot conflict and returns at once. The lookup position may be replaced by a
     * DuplicateKeyHandler context. A nonzero position other than the record's own throws: new
     * record 7 finding its key at record 3 fails with "conflict with record 3", while finding it
     * at 7 passes.
     */
    private void checkUniqueKey(RowContext context,
            DbfIndexBase key, int recordPosition, 
            byte[] oldRecordData, int oldRecordOffset, int oldRecordLength,
            byte[] newRecordData, int newRecordOffset, int newRecordLength,
            int tries, int deleteMode, String encoding) throws SQLException {
        RegionLock lock = key.lockIndex(lockMode, false, tries);
        try {
            Object newVal;
            synchronized (recordBuffer) {
                recordBuffer.load(recordPosition, newRecordData, newRecordOffset, newRecordLength);
                if (key.expression2 != null && !ValueConverter.matches(key.expression2, deleteMode, encoding)) {
                    return;
                }
                
                newVal = ValueConverter.convert(key.expression, deleteMode, encoding);
            }

            // Null old data means an insert, so there is no unchanged-key shortcut.
            if (oldRecordData != null) {
                synchronized (recordBuffer) {
                    recordBuffer.load(recordPosition, oldRecordData, oldRecordOffset, oldRecordLength);
                    // The check is skipped only when the old record passes the filter and yields
                    // an equal key; an old record outside the filter still goes on to the lookup.
                    if ((key.expression2 == null || ValueConverter.matches(key.expression2, deleteMode, encoding)) 
                    		&& ValueChecker.same(newVal, ValueConverter.convert(key.expression, deleteMode, encoding))) {
                        return; //key is unchanged
                    }
                }
            }
            int duplicatePosition;
            // keyValues[0] is what the DuplicateKeyHandler receives along with the evaluated value
            // and recordBuffer.
            byte[][] keyValues = key.computeIndexKeys(key.keyLength, newVal, encoding);
			
            // A lookup returns 0 when the key is absent. DbfColumn keys search an IndexPage; all
            // others search a BTreeNode (findRecordNo).
            if (key instanceof DbfColumn)
                duplicatePosition = ((IndexPage) key.syncCursor()).lookupRowId(
                        keyValues);
			else
				duplicatePosition = ((BTreeNode) key.syncCursor()).findRecordNo( keyValues);
            
            if (context instanceof DuplicateKeyHandler) {
                duplicatePosition = ((DuplicateKeyHandler) context).resolveDuplicate(
                		duplicatePosition, keyValues[0], newVal, recordBuffer, key, deleteMode, encoding);
            }
            
            if (duplicatePosition != 0 && duplicatePosition != recordPosition) {
                throw SQLState.SQLException("Failed to insert a duplicate key for conflict with record " + duplicatePosition, 143360);
            }
        } finally {
            // The lock is released on every path, including the early returns inside the try.
            RegionLock.release(lock);
        }
    }

}
