/*
 * Keeps the index files attached to a table in step with its records, and creates, rebuilds, drops
 * and lists those files. The constructor opens each index file through buffered storage and picks
 * its format from the file extension. It builds one or more index objects per file and registers
 * each with the table. When given a shared expression map, it also records each index's key text
 * and its leading VARCHAR prefixes. Static helpers choose file names and formats and write empty
 * fixed-layout headers for each format; the table then fills the contents. Record insert, delete
 * and update walk allIndexes under one lock per storage, and every key or filter is evaluated on
 * the shared lockObject row while holding that object's monitor.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.CalendarUtil;
import com.valsalia.bytes.StringUtil;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;

import com.valsalia.global.SQLState;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.StreamValueIO;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.QueryResultSet;
import com.valsalia.sql.Row;
import com.valsalia.sql.RowStore;
import com.valsalia.sql.TableRowAccessor;
import com.valsalia.sql.common.QualifiedName;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

/**
 * Instances come only from the protected constructor, which open calls once it has found index
 * files. Each instance owns the storages in files until close releases them.
 */
public class DBFIndex {

    /**
     * Values 0 to 4 follow the order of DEFAULT_EXTENSIONS, so indexTypeOf can return an array
     * position as a type. AUTO is returned for a null extension and UNKNOWN when nothing matches.
     */
    protected static final int TYPE_CDX = 0;
    protected static final int TYPE_MDX = 1;
    protected static final int TYPE_NTX = 2;
    protected static final int TYPE_NDX = 3;
    protected static final int TYPE_IDX = 4;
    protected static final int TYPE_AUTO = 5;
    protected static final int TYPE_UNKNOWN = 6;

    /**
     * getDefaultExtensions copies this array before applying overrides, so the shared default is
     * not written through that method.
     */
    protected static final String[] DEFAULT_EXTENSIONS = new String[]{"CDX",
	    "MDX", "NTX", "NDX", "IDX"};

    /**
     * getCgpFile resolves this member name next to a table file; the index-file list goes there
     * through DbfCursor.writeIndexList.
     */
    private static final String DEFAULT_CGP_NAME = "CGP";

    /**
     * files, indexFiles and indexes are parallel arrays addressed by index-file position.
     * indexes[i] holds every index object built from files[i], and close nulls all three.
     */
    protected AbstractStorage[] files = null;
    protected VirtualFile[] indexFiles = null;
    protected transient DbfIndexBase[][] indexes = null;

    /**
     * Shared row accessor for every key and filter evaluation. Callers set its row and evaluate
     * while synchronized on it, so two threads cannot mix rows between setRow and evaluate.
     */
    protected TableRowAccessor lockObject = null;

    /**
     * Every index object from every file; insertRecord, deleteRecord and updateRecord maintain
     * exactly this list.
     */
    private ObjectArrayList allIndexes = new ObjectArrayList(20);

    /**
     * Holds only the entries of allIndexes whose position is 3; checkDuplicateKeys walks this list
     * alone.
     */
    private ObjectArrayList uniqueIndexes = new ObjectArrayList(2);

    /**
     * Holds the enlarge factor given to the constructor, reused as the cache-size argument
     * whenever an index is opened for locking.
     */
    private int cacheSize;

    /**
     * Registers existing index files named on a command line. Entries from paths[2] onward are
     * resolved as siblings of the table file; missing ones are reported on standard output and
     * skipped. The list is written to the table's CGP member only when at least one file was
     * found. Example: paths {"dbffiles","test1","fff1.idx","sss.cdx"} with only fff1.idx present
     * writes a list holding just that file.
     */
    protected static void addExistingIndexes(VirtualFile dbfFile,
	    String[] paths) throws SQLException {
	int blockSize = 4096;
	ObjectArrayList indexFiles = new ObjectArrayList(10);
	int count = 0;
	// Starts at 2 because main passes its whole argument array, whose first two entries are the
	// directory and the table name.
	for (int s = 2; s < paths.length; s++) {
	    VirtualFile f = dbfFile.getSibling(paths[s]);
	    if (f.isPlainFile()) {
		indexFiles.add(f);
		count++;
	    } else {
		System.out.println("A warning: " + f + " doesn't exist.");
	    }
	}
	if (count > 0) {
	    DbfCursor.writeIndexList(indexFiles, DBFIndex.getCgpFile(dbfFile),
		    blockSize, null);
	}
    }

    /**
     * Three or more arguments resolve the table's DBF file from the directory and table name and
     * register the remaining names as its index files. Fewer arguments print usage. Any exception
     * is printed instead of propagated.
     */
    public static void main(String args[]) {
	try {
	    int blockSize = 4096;
	    int cacheCount = 500;
	    // The switch matches by value, so lengths 0 to 2 reach the usage branch and every other
	    // length reaches the default branch, even though default is listed first.
	    switch (args.length) {
	    default:
		VirtualFile dbfFile = new DiskFile(new File(args[0]))
			.getChild(args[1], "DBF");
		// Stops before any index list is written when the table file is absent or is not a plain
		// file.
		if (!dbfFile.isPlainFile()) {
		    throw SQLState.SQLException(dbfFile
			    + " doesn't exist or isn't a file.", 212992);
		}
		addExistingIndexes(dbfFile, args);
		return;

	    case 0: // fall through

	    case 1: // fall through

	    case 2: // fall through

		System.out.println("Use it to supply existent index files");
		System.out
			.println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
		System.out
		.println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
		return;
	    }

	} catch (Exception e) {
	    System.out.println(e.toString());
	}
    }

    /**
     * A null props returns the shared default array itself. Otherwise each format's slot in a copy
     * is replaced by its Default...Extension property when set. The TYPE_ order is kept, so
     * callers can still index the result with the constants.
     */
    protected static String[] getDefaultExtensions(Properties props) {
	if (props == null) {
	    return DBFIndex.DEFAULT_EXTENSIONS;
	}
	String result[] = new String[DBFIndex.DEFAULT_EXTENSIONS.length];
	System.arraycopy(DBFIndex.DEFAULT_EXTENSIONS, 0, result, 0,
		DBFIndex.DEFAULT_EXTENSIONS.length);
	String value = props.getProperty("DefaultCDXExtension");
	if (value != null) {
	    result[0] = value;
	}
	value = props.getProperty("DefaultMDXExtension");
	if (value != null) {
	    result[1] = value;
	}
	value = props.getProperty("DefaultNTXExtension");
	if (value != null) {
	    result[2] = value;
	}
	value = props.getProperty("DefaultNDXExtension");
	if (value != null) {
	    result[3] = value;
	}
	value = props.getProperty("DefaultIDXExtension");
	if (value != null) {
	    result[4] = value;
	}
	return result;
    }

    /**
     * Tries baseFile's member under each extension and returns the first that is a plain file, or
     * null when none is. The scan runs front to back when first is true and back to front
     * otherwise. Example: exts {"CDX","MDX"} with both files present gives the CDX file for true
     * and the MDX file for false.
     */
    protected final static VirtualFile findIndexFile(VirtualFile baseFile,
	    boolean first, String[] exts, int startType) throws SQLException {
	VirtualFile indexFile = null;
	if (first) {
	    for (int i = 0; i < exts.length; i++) {
		indexFile = baseFile.getMember(exts[i]);
		if (indexFile.isPlainFile()) {
		    return indexFile;
		}
	    }
	} else {
	    for (int i = (exts.length - 1); i >= 0; i--) {
		indexFile = baseFile.getMember(exts[i]);
		if (indexFile.isPlainFile()) {
		    return indexFile;
		}
	    }
	}
	return null;
    }

    protected static VirtualFile getCgpFile(VirtualFile baseFile)
	    throws SQLException {
	return baseFile.getMember(DEFAULT_CGP_NAME);
    }

    /**
     * Builds metadata rows from every loaded index. descriptorField 3 yields indexInfoRow rows for
     * every index whose position is not 3. Field 4 yields six-slot rows only for position 3, with
     * the key expression text in slot 3 and the name in slot 5. Any other field throws. With
     * uniqueOnly, only positions 2 and 3 are examined, so field 3 then lists position 2 alone.
     */
    protected ObjectArrayList getIndexInfo(int descriptorField,
	    boolean uniqueOnly) throws SQLException {
	// Initial capacity assumes about four index objects per file; the list grows if there are
	// more.
	ObjectArrayList cols = new ObjectArrayList(this.indexes.length * 4);
	for (int i = 0; i < this.indexes.length; i++) {
	    for (int s = 0; s < this.indexes[i].length; s++) {
		if ((!uniqueOnly) || (this.indexes[i][s].position == 2)
			|| (this.indexes[i][s].position == 3)) {
		    switch (descriptorField) {
		    case 3:
			// index information rows
			if (this.indexes[i][s].position != 3) {
			    cols.add(DBFIndex.indexInfoRow(this.indexes[i][s]));
			}
			break;

		    case 4:
			// primary key rows
			if (this.indexes[i][s].position == 3) {
			    Object[] row = new Object[6];
			    row[3] = this.indexes[i][s].columnInfo
				    .toString();
			    row[5] = this.indexes[i][s]
				    .getIndexName(null);
			    cols.add(row);
			}
			break;

		    default:
			throw SQLState
			.SQLException(
				"Internal Error in getIndexInfo: "
					+ descriptorField, 393216);
		    }
		}
	    }
	}
	return cols;
    }

    /**
     * Fills a 13-slot row and leaves the other slots null. Slot 3 is true only when position is
     * neither 2 nor 3. Slot 4 holds the storage text, slot 5 the name and slot 6 the constant 3.
     * Slot 7 holds the key length, slot 8 the key expression text, slot 9 "D" or "A" from
     * descending, and slot 12 the expression field.
     */
    private final static Object[] indexInfoRow(DbfIndexBase idxTab)
	    throws SQLException {
	Object[] row = new Object[13];
	row[3] = ExprOperators
		.boxBoolean(((idxTab.position != 2) && (idxTab.position != 3)));
	row[4] = idxTab.getFile().toString();
	row[5] = idxTab.getIndexName(null);
	row[6] = new Short((short) 3);
	row[7] = new Short((short) idxTab.keyLength);
	row[8] = idxTab.columnInfo.toString();
	row[9] = idxTab.descending ? "D" : "A";
	row[12] = idxTab.expression;
	return row;
    }

    /**
     * Closes on collection so storages still open are released. A second close finds files null
     * and does nothing.
     */
    protected void finalize() throws SQLException {
	this.close();
    }

    /**
     * Drops the index objects first, then closes and nulls each storage. Slots still null, as
     * after a construction that failed part way, are skipped, which lets the constructor call this
     * on failure.
     */
    protected synchronized void close() throws SQLException {
	this.indexes = null;
	if (this.files != null) {
	    for (int s = 0; s < this.files.length; s++) {
		if (this.files[s] != null) {
		    this.files[s].close();
		    this.files[s] = null;
		}
	    }
	    this.files = null;
	    this.indexFiles = null;
	}
    }

    /**
     * Fixed key width in bytes by SQL type: 1 for BIT, 4 for the small integer types, and 8 for
     * BIGINT, type 1112 and the numeric, date and time types. Character and binary types give 0,
     * so createIndex falls back to the expression's value size; any other type throws.
     */
    private final static int keyLength(int sqlType, int indexType) throws SQLException {
	switch (sqlType) {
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

	default:
	    throw SQLState
	    .SQLException("Failed to get key length for data type: "
		    + sqlType + ".", 139264);
	}
    }

    /**
     * Moves every index storage to the same record number; the instance must still be open, since
     * the loop reads indexFiles and files.
     */
    protected synchronized void seekRecord(int recno) throws SQLException {
	for (int s = 0; s < this.indexFiles.length; s++) {
	    this.files[s].seek(recno);
	}
    }

    /**
     * A case-insensitive match returns its position in exts, searched from the end, so with
     * duplicate extensions the later slot wins. "DCX" maps to CDX. Example: "ntx" against the
     * defaults returns 2, TYPE_NTX; "xyz" returns TYPE_UNKNOWN.
     */
    private final static int indexTypeOf(String ext, String[] exts) {
	if (ext == null) {
	    return TYPE_AUTO;
	}
	for (int s = (exts.length - 1); s >= 0; s--) {
	    if (exts[s].equalsIgnoreCase(ext)) {
		return s;
	    }
	}
	if ("DCX".equalsIgnoreCase(ext)) {
	    return TYPE_CDX; // customized CDX ext.
	}
	return TYPE_UNKNOWN; // unknown ext.
    }

    /**
     * The per-file arrays are allocated before loading so that close can reach whatever was
     * opened. On an SQLException the opened storages are closed and the same exception is
     * rethrown, so a failed construction leaves no storage open.
     */
    protected DBFIndex(DbfTableFile dbfTable, ObjectArrayList indexDefs,
	    StreamValueIO dynamicExpressions, VirtualFile[] indexFiles,
	    String[] extensions, int permission, int defEnlargefactor,
	    CacheConfig metaConfig) throws SQLException {
	this.cacheSize = defEnlargefactor;
	this.lockObject = new TableRowAccessor(dbfTable);
	this.indexFiles = indexFiles;
	this.files = new AbstractStorage[indexFiles.length];
	this.indexes = new DbfIndexBase[indexFiles.length][];
	try {
	    this.loadIndexes(dbfTable, indexDefs, dynamicExpressions,
		    extensions, permission, defEnlargefactor, metaConfig);
	} catch (SQLException e) {
	    this.close();
	    throw e;
	}
    }

    /**
     * Runs in two phases. The first opens each file, builds its index objects, registers each with
     * the table and adds it to allIndexes, and to uniqueIndexes for position 3. With an expression
     * map, it also maps each index's key text, joined by " AND " to its filter, to that index's
     * position in indexDefs. The second phase gives each leading VARCHAR prefix of a concatenated
     * VARCHAR key its own NodeCursor entry.
     */
    private void loadIndexes(DbfTableFile dbfTable, ObjectArrayList indexDefs,
	    StreamValueIO dynamicExpressions, String[] extensions,
	    int permission, int defEnlargefactor, CacheConfig metaConfig)
    throws SQLException {
	for (int i = 0; i < this.indexFiles.length; i++) {
	    int type = DBFIndex.indexTypeOf(this.indexFiles[i].getExtension(),
		    extensions);
	    this.files[i] = StorageFactory.openBuffered(this.indexFiles[i],
		    permission, defEnlargefactor, metaConfig, 2048);
	    // createIndexes receives the whole storages array with position i and builds the index
	    // objects for file i only.
	    this.indexes[i] = createIndexes(type, dbfTable, this.files, i);
	    for (int s = 0; s < this.indexes[i].length; s++) {
		dbfTable
		.createIndex(this.lockObject, this.indexFiles[i]
		                                                     .toString(), this.indexes[i][s],
		                                                     this.indexes[i][s].columnInfo,
		                                                     this.indexes[i][s].tag);
		this.allIndexes.add(this.indexes[i][s]);
		// Only position-3 entries also take part in checkDuplicateKeys.
		if (this.indexes[i][s].position == 3) {
		    this.uniqueIndexes.add(this.indexes[i][s]);
		}
		// The value stored is indexDefs.size() taken just before the add below, so it equals the
		// position of the appended entry and the map and list stay aligned. Callers passing a map
		// must also pass a list.
		if (dynamicExpressions != null) {
		    StringBuffer buf = ExprOperators.appendValue(
			    new StringBuffer(),
			    this.indexes[i][s].columnInfo);
		    if (this.indexes[i][s].tag != null) {
			buf.append(" AND ");
			ExprOperators.appendValue(buf,
				this.indexes[i][s].tag);
		    }
		    // Handles the NOT DELETED() conjunct whether it trails or leads the text; the indexOf
		    // check skips both replaceAll passes when it is absent.
		    if (buf.toString().indexOf("NOT DELETED()") >= 0) {
			char[] nbuf = StringUtil.replaceAll(buf.toString().toCharArray(),
				" AND NOT DELETED()".toCharArray(), null);
			nbuf = StringUtil.replaceAll(nbuf,
				"NOT DELETED() AND ".toCharArray(), null);
			buf = new StringBuffer().append(nbuf);
		    }
		    dynamicExpressions.put(buf.toString(), indexDefs.size());
		    indexDefs.add(this.indexes[i][s]);
		}
	    }
	}
	// Without a definitions list there is nothing to derive prefixes from, so the second phase is
	// skipped.
	if (indexDefs == null) {
	    return;
	}
	// size is fixed before the loop, so NodeCursor entries appended inside it are not scanned
	// again.
	int size = indexDefs.size();
	for (int idx = 0; idx < size; idx++) {
	    DbfIndexBase indexTab = (DbfIndexBase) indexDefs.get(idx);
	    // flushChanges is compared with a SQL type here; only indexes whose value is VARCHAR
	    // qualify.
	    if (indexTab.flushChanges() != Types.VARCHAR) {
		continue;
	    }
	    if (!(indexTab.columnInfo instanceof BinaryExpr)) {
		continue;
	    }
	    BinaryExpr expr = (BinaryExpr) indexTab.columnInfo;
	    if (expr.operator != 17) {
		continue;
	    }
	    // register each leading VARCHAR prefix of the concatenation as its own expression
	    ObjectArrayList ops = new ObjectArrayList();
	    // collectOperands lists operands innermost first and can end with expr itself, which phase
	    // one has already registered, so that last item is dropped. Example: for (A + B) + C the
	    // list is [A, A + B, (A + B) + C], trimmed to [A, A + B].
	    DBFIndex.collectOperands(ops, expr);
	    if (ops.size() > 0) {
		if (ops.get(ops.size() - 1) == expr) {
		    ops.removeAt(ops.size() - 1);
		}
	    }
	    // Stops at the first operand that is neither a VARCHAR column nor a concatenation ending
	    // in one, so only unbroken leading prefixes are registered. Each new prefix maps to a
	    // NodeCursor over the same index, sized by the prefix's value size.
	    for (int ordinal = 0; ordinal < ops.size(); ordinal++) {
		Object obj = ops.get(ordinal);
		if (obj instanceof ColumnRef) {
		    if (((ColumnRef) obj).getType() == Types.VARCHAR) {
			StringBuffer buf = ExprOperators.appendValue(
				new StringBuffer(), obj);
			// A prefix text already in the map is not added again, so two indexes sharing a prefix
			// produce one entry.
			if (dynamicExpressions.indexOf(buf.toString()) < 0) {
			    dynamicExpressions.put(buf.toString(),
				    indexDefs.size());
			    indexDefs.add(new NodeCursor(indexTab,
				    ExprOperators.valueSize(obj, 1)));
			}
		    } else {
			break;
		    }
		} else if (obj instanceof BinaryExpr) {
		    BinaryExpr oe = (BinaryExpr) obj;
		    if ((oe.right instanceof ColumnRef)
			    && (((ColumnRef) oe.right).getType() == Types.VARCHAR)) {
			StringBuffer buf = ExprOperators.appendValue(
				new StringBuffer(), obj);
			if (dynamicExpressions.indexOf(buf.toString()) < 0) {
			    dynamicExpressions.put(buf.toString(),
				    indexDefs.size());
			    indexDefs.add(new NodeCursor(indexTab,
				    ExprOperators.valueSize(obj, 1)));
			}
		    } else {
			break;
		    }
		} else {
		    break;
		}
	    }
	}
    }

    /**
     * Builds the index objects of one file by type. CDX and IDX use DBFExtendedTable.openTables
     * and MDX uses NtxIndexTag.createChildren. NDX yields one DBFTable and NTX one NtxIndexFile.
     * AUTO and UNKNOWN return null. Every object gets the table's charset name and code page.
     */
    private static DbfIndexBase[] createIndexes(int indexType,
	    DbfTableFile dbfTable, AbstractStorage[] indexStorages, int fileIndex)
    throws SQLException {
	DbfIndexBase[] indexes = null;
	if ((indexType == TYPE_CDX) || (indexType == TYPE_IDX)) {
	    indexes = DBFExtendedTable.openTables(indexStorages, fileIndex,
		    dbfTable.getCharsetName(), dbfTable.codePageId);
	} else if (indexType == TYPE_MDX) {
	    indexes = NtxIndexTag.createChildren(indexStorages, fileIndex,
		    dbfTable.getCharsetName(), dbfTable.codePageId);
	} else if (indexType == TYPE_NDX) {
	    indexes = new DbfIndexBase[1];
	    indexes[0] = new DBFTable(indexStorages, fileIndex, dbfTable
		    .getCharsetName(), dbfTable.codePageId);
	} else if (indexType == TYPE_NTX) {
	    indexes = new DbfIndexBase[1];
	    indexes[0] = new NtxIndexFile(indexStorages, fileIndex, dbfTable
		    .getCharsetName(), dbfTable.codePageId);
	}
	return indexes;
    }

    /**
     * Walks the left spine of operator-17 nodes. It adds the leftmost column, then each enclosing
     * node whose left operand was the last item added. Example: (A + B) + C gives [A, A + B, (A +
     * B) + C]. A spine whose leftmost operand is not a ColumnRef adds nothing.
     */
    private static void collectOperands(ObjectArrayList exprs, BinaryExpr expr) {
	if (expr.operator != 17) {
	    return;
	}
	if (expr.left instanceof BinaryExpr) {
	    // (("DEL"+NAME) + NAME)
	    DBFIndex.collectOperands(exprs, (BinaryExpr) expr.left);
	} else if (expr.left instanceof ColumnRef) {
	    exprs.add(expr.left);
	}
	// Appends this node only when its left operand is the last item added, so the chain breaks as
	// soon as a level is skipped.
	if (exprs.size() > 0) {
	    if (exprs.get(exprs.size() - 1) == expr.left) {
		exprs.add(expr);
	    }
	}
    }

    /**
     * Gathers the table's index files through DbfCursor.collectIndexes and returns null when there
     * are none; otherwise it builds a DBFIndex over them.
     */
    protected final static DBFIndex open(DbfTableFile dtable,
	    ObjectArrayList indexDefs, StreamValueIO dynamicExpressions,
	    boolean tableExists, String[] extensions, short indexTagFlag,
	    int permission, int defEnlargefactor, CacheConfig metaConfig)
    throws SQLException {
	ObjectArrayList indexFiles = new ObjectArrayList();
	DbfCursor.collectIndexes(indexFiles, dtable, extensions, indexTagFlag,
		defEnlargefactor, metaConfig, false);
	if (indexFiles.size() == 0) {
	    return null;
	}
	VirtualFile[] files = new VirtualFile[indexFiles.size()];
	indexFiles.copyInto(files);
	return new DBFIndex(dtable, indexDefs, dynamicExpressions, files,
		extensions, permission, defEnlargefactor, metaConfig);
    }

    /**
     * Writes a 512-byte header followed by a 512-byte first page at offset 0. The header holds 512
     * at 0, -1 at 4, 1024 at 8 and extraInfo at 12. It also holds a flag byte at 14, 1 at 15, the
     * index name from 16, and the expression from 236 when a filter exists.
     */
    private final static void writeCdxHeader(AbstractStorage idx,
	    boolean productionIndex, IndexDefinition idxDef, int sourceFileCnt,
	    String charset) throws SQLException {
	byte[] cbuf = new byte[512];
	BinaryCodec.writeIntLE(512, cbuf, 0, 4);
	BinaryCodec.writeIntLE(-1, cbuf, 4, 4);
	BinaryCodec.writeIntLE(1024, cbuf, 8, 4);
	BinaryCodec.writeIntLE(idxDef.extraInfo, cbuf, 12, 2);

	// Production files and position 2 get flag bit 1. Position 3 gets bit 4 only when neither of
	// those holds.
	if (!(productionIndex || (idxDef.position == 2))) {
	    if (idxDef.position == 3) {
		cbuf[14] |= 4; // primary
	    }
	} else {
	    cbuf[14] |= 1; // unique
	}
	if (idxDef.tag != null) {
	    cbuf[14] |= 8;
	}
	cbuf[15] = 1;
	byte[] src = StringCodec.encode(idxDef.indexName, charset);
	// The 220-byte limit keeps the name within bytes 16 to 235, ending where the expression starts
	// at 236.
	if (src.length > 220) {
	    throw SQLState.SQLException("the length of "
		    + idxDef.indexName
		    + " expression is over 220 bytes limitation.", 139264);
	}
	ArrayUtil.copyTo(src, cbuf, 16);
	if (idxDef.tag != null) {
	    src = StringCodec.encode(idxDef.expression, charset);
	    if (src.length > 220) {
		throw SQLState.SQLException("the length of "
			+ idxDef.expression
			+ " expression is over 220 bytes limitation.", 139264);
	    }
	    ArrayUtil.copyTo(src, cbuf, 236);
	}
	byte[] buf = new byte[512];
	// The second 512-byte block is an empty first page prepared by IndexPage.writePageHeader and
	// written together with the header.
	IndexPage.writePageHeader(buf, 3, 0, -1, -1);
	idx.writePairAt(0L, cbuf, buf);
    }

    /**
     * Writes a multi-tag file from scratch. The first 512-byte block holds version byte 2, date
     * bytes, the first 8 encoded bytes of index0, block length and block size, the production
     * flag, tag count and code page. Tag entries of 32 bytes follow, and each tag's header and key
     * area is written through writeMdxTag. Zeroed blocks pad the file before the first tag header.
     */
    private final static void writeCdxFile(boolean productionIndex,
	    AbstractStorage idx, String index0, boolean hasPrimaryIndex,
	    IndexDefinition[] indexDefs, short codePageId, String charset)
    throws SQLException {

	byte[] cbuf = new byte[512];
	cbuf[0] = 2;
	java.util.Date today = new java.util.Date(DateUtil.currentMillis());
	// The year is stored as its last two digits plus 100; for example, a year ending in 07 is
	// stored as 107. Month and day are stored unchanged.
	BinaryCodec.writeIntLE(CalendarUtil.getYear(today) % 100 + 100, cbuf, 1, 1);
	BinaryCodec.writeIntLE(CalendarUtil.getMonth(today), cbuf, 2, 1);
	BinaryCodec.writeIntLE(CalendarUtil.getDay(today), cbuf, 3, 1);
	ArrayUtil.copyFixed(StringCodec.encode(index0, charset), cbuf, 4, 8);
	int blockLen = 512;
	BinaryCodec.writeIntLE(blockLen, cbuf, 20, 2);
	int blockCount = indexDefs.length;
	int headerSize = 32;
	int keySize = 2;
	// blockLen * keySize, here 512 * 2 = 1024, is stored as the block size at offset 22.
	BinaryCodec.writeIntLE(blockLen * keySize, cbuf, 22, 2);
	cbuf[24] = productionIndex ? (byte) 1 : 0;
	cbuf[25] = 48;
	BinaryCodec.writeIntLE(headerSize, cbuf, 26, 2);
	BinaryCodec.writeIntLE(blockCount, cbuf, 28, 2);
	// Byte 30 holds the tag count plus one and byte 31 the low byte of the code page.
	cbuf[30] = (byte) (blockCount + 1);
	cbuf[31] = (byte) codePageId;
	// Example: 3 tags store 4 + 3 * (2 + 2) = 16 at offset 32.
	BinaryCodec.writeIntLE(4 + blockCount * (2 + keySize), cbuf, 32, 4);
	// Copies the creation date bytes into 44 to 46 as well.
	cbuf[44] = cbuf[1]; // YY
	cbuf[45] = cbuf[2]; // MM
	cbuf[46] = cbuf[3]; // DD
	int offset = 0;
	idx.writeAt(offset, cbuf);
	// The same buffer is cleared and reused for the tag-entry blocks that follow the file header.
	ArrayUtil.clear(cbuf);
	cbuf[17] = 1;

	// The first tag block begins its entries 32 bytes in, so it holds 15 entries of 32 bytes (32 +
	// 15 * 32 = 512) before it is flushed; later blocks hold 16.
	int bufOffset = 32;

	// Both offsets count 512-byte blocks. Tag headers start at block 4 and take two blocks each,
	// and key roots follow all headers at 4 + 2n, advancing by keySize per tag. Example with 3
	// tags: headers at blocks 4, 6 and 8, roots at 10, 12 and 14.
	int tagHeaderOffset = 4;
	int keyRootOffset = tagHeaderOffset + indexDefs.length * 2;
	for (int tag = 0; tag < indexDefs.length; tag++) {
	    // A full tag block is written at the next 512-byte offset and the buffer restarts at 0.
	    if (bufOffset >= cbuf.length) {
		offset += cbuf.length;
		idx.writeAt(offset, cbuf);
		ArrayUtil.clear(cbuf);
		bufOffset = 0;
	    }
	    BinaryCodec.writeIntLE(tagHeaderOffset, cbuf, bufOffset, 4);
	    byte[] nameBytes = ValueConverter.toBytes(indexDefs[tag]
	                                                        .getIndexName(charset), charset);
	    ArrayUtil.copyFixed(nameBytes, cbuf, bufOffset + 4, 11);
	    int sqlType = ExprOperators.sqlTypeOf(indexDefs[tag].columnInfo);
	    // A key that is a plain ColumnRef over a DbfIndexField sets 0x10 at entry byte 15.
	    if ((indexDefs[tag].columnInfo instanceof ColumnRef)
		    && (((ColumnRef) indexDefs[tag].columnInfo).getValue() instanceof DbfIndexField)) {
		cbuf[bufOffset + 15] = 0x10;
	    }
	    cbuf[bufOffset + 19] = 2;
	    // Types outside the switch keep 'C' with width 10. Numeric types become 'N' with width 12,
	    // character types 'C' with their extraInfo, and date and time types 'D' with width 8.
	    int fieldType = 'C';
	    int fieldSize = 10;
	    switch (sqlType) {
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
		fieldType = 'N';
		fieldSize = 12;
		break;

	    case Types.LONGVARBINARY:
	    case Types.VARBINARY:
	    case Types.BINARY:
	    case Types.LONGVARCHAR:
	    case Types.CHAR:
	    case Types.VARCHAR:
		fieldType = 'C';
		fieldSize = indexDefs[tag].extraInfo;
		break;

	    case Types.DATE:
	    case Types.TIME:
	    case Types.TIMESTAMP:
		fieldType = 'D';
		fieldSize = 8;
		break;

	    default:
		break;
	    }
	    cbuf[bufOffset + 20] = (byte) fieldType;
	    bufOffset += 32;
	    DBFIndex.writeMdxTag(idx, tagHeaderOffset, keyRootOffset, keySize,
		    blockLen, hasPrimaryIndex, indexDefs, tag,
		    (byte) fieldType, fieldSize, codePageId, charset);
	    tagHeaderOffset += 2;
	    keyRootOffset += keySize;
	}
	// Writes the last, possibly partial, tag block.
	offset += cbuf.length;
	idx.writeAt(offset, cbuf);
	ArrayUtil.clear(cbuf);
	// Pads with zeroed blocks until the offset passes 1024. With one tag block the offset is 512
	// here, so blocks at 1024 and 1536 are written, filling the gap before the first tag header at
	// block 4 (byte 2048).
	while (offset <= 1024) {
	    offset += 512;
	    idx.writeAt(offset, cbuf);
	}
    }

    /**
     * Writes a header of headerLength bytes, then a zeroed block of the same length right after
     * it. The header holds 1, 2 and 1 at offsets 0, 4 and 8, the capped key width at 12, keys per
     * node at 14, the key type OR'd into 16 and the item length at 18. The index name starts at
     * 24.
     */
    private final static void writeNdxHeader(AbstractStorage idx,
	    int headerLength, boolean productionIndex, IndexDefinition idxDef,
	    byte keyType, int keyWidth, String charset) throws SQLException {
	byte[] cbuf = new byte[headerLength];
	BinaryCodec.writeIntLE(1, cbuf, 0, 4);
	BinaryCodec.writeIntLE(2, cbuf, 4, 4);
	BinaryCodec.writeIntLE(1, cbuf, 8, 4);
	if (keyWidth > 100) {
	    keyWidth = 100;
	}
	BinaryCodec.writeIntLE(keyWidth, cbuf, 12, 2);
	// key item length: key aligned to 4 bytes plus 8 bytes of pointers
	int itemLength = ((keyWidth / 4) * 4);
	if (itemLength != keyWidth) {
	    itemLength += 4;
	}
	itemLength += 8;
	// Example: keyWidth 10 rounds up to 12, plus 8 gives 20; with a 512-byte header, (512 - 4) /
	// 20 = 25 keys per node.
	BinaryCodec.writeIntLE((headerLength - 4) / itemLength, cbuf, 14, 2);
	cbuf[16] |= keyType;
	BinaryCodec.writeIntLE(itemLength, cbuf, 18, 4);

	// Production files and position 2 set 64 at byte 23; position 3 is rejected for this format.
	if (productionIndex || (idxDef.position == 2)) {
	    cbuf[23] = 64;
	} else if (idxDef.position == 3) {
	    throw SQLState.SQLException(
		    "NDX index files can't support PRIMARY KEY", 270337);
	}
	byte[] src = StringCodec.encode(idxDef.indexName, charset);
	// 24 + 488 = 512, so the name fits a 512-byte header as used by createIndex.
	if (src.length > 488) {
	    throw SQLState.SQLException("the length of "
		    + idxDef.indexName
		    + " expression is over 488 bytes limitation.", 139264);
	}
	ArrayUtil.copyTo(src, cbuf, 24);
	idx.writeAt(0L, cbuf);
	ArrayUtil.clear(cbuf);
	idx.writeAt(headerLength, cbuf);
    }

    /**
     * Writes a two-block tag header at headerOffset * blockLen and an empty key area at
     * keyRootOffset * blockLen. Example: block 4 with 512-byte blocks is written at byte 2048. The
     * root pointer is stored at 0, 248 and 252.
     */
    private final static void writeMdxTag(AbstractStorage irw, int headerOffset,
	    int keyRootOffset, int keySize, int blockLen,
	    boolean hasPrimaryIndex, IndexDefinition[] indexDefs, int index,
	    byte keyType, int keyLength, short codePageId, String charset)
    throws SQLException {
	IndexDefinition defs = indexDefs[index];
	// Two blocks, 1024 bytes with the 512-byte blocks passed by writeCdxFile.
	byte[] cbuf = new byte[blockLen * 2];
	BinaryCodec.writeIntLE(keyRootOffset, cbuf, 0, 4);
	BinaryCodec.writeIntLE(2, cbuf, 4, 4);
	// Flag 0x10 is always set. hasPrimaryIndex or position 2 adds 0x40, descending adds 0x08, and
	// position 3 throws.
	cbuf[8] |= 0x10;
	if (hasPrimaryIndex
		|| (defs.position == 2)) {
	    cbuf[8] |= 0x40;
	} else if (defs.position == 3) {
	    throw SQLState.SQLException(
		    "MDX index files can't support PRIMARY KEY", 270337);
	}
	if (defs.descending) {
	    cbuf[8] |= 0x08;
	}
	cbuf[9] |= keyType;
	cbuf[11] = (byte) codePageId;
	if (keyLength > 100) {
	    keyLength = 100;
	}
	BinaryCodec.writeIntLE(keyLength, cbuf, 12, 2);
	// Example: keyLength 12 stays 12, plus 4 gives 16 per item; (512 * 2 - 8 - 4) / 16 = 63 items
	// per node.
	int itemLength = ((keyLength / 4) * 4);
	if (itemLength != keyLength) {
	    itemLength += 4;
	}
	itemLength += 4; // child pointer

	BinaryCodec.writeIntLE(((blockLen * keySize) - 8 - 4) / itemLength, cbuf, 14, 2);
	BinaryCodec.writeIntLE(itemLength, cbuf, 18, 2);
	byte[] src;
	cbuf[20] = 4;

	if (hasPrimaryIndex
		|| (defs.position == 2)) {
	    cbuf[23] |= 0x40;
	} else if (defs.position == 3) {
	    throw SQLState.SQLException(
		    "MDX and NDX index files can't support PRIMARY KEY",
		    270337);
	}
	// 24 + 220 = 244, so the name ends before the flag byte at 245.
	src = StringCodec.encode(defs.indexName, charset);
	if (src.length > 220) {
	    throw SQLState.SQLException("the length of "
		    + defs.indexName
		    + " expression is over 220 bytes limitation.", 139264);
	}
	ArrayUtil.copyTo(src, cbuf, 24);
	// A filtered tag sets byte 245 and stores its expression from 762. The 262-byte limit makes it
	// end exactly at the 1024-byte buffer's end.
	if (defs.tag != null) {
	    src = StringCodec.encode(defs.expression, charset);
	    if (src.length > 262) {
		throw SQLState.SQLException("the length of "
			+ defs.indexName + " for " + defs.expression
			+ " expression is over 262 bytes limitation.", 139264);
	    }
	    cbuf[245] = 1;
	    ArrayUtil.copyTo(src, cbuf, 762);
	}
	cbuf[246] = 1;
	cbuf[480] = 1;
	BinaryCodec.writeIntLE(keyRootOffset, cbuf, 248, 4);
	BinaryCodec.writeIntLE(keyRootOffset, cbuf, 252, 4);
	java.util.Date today = new java.util.Date(DateUtil.currentMillis());
	// Same date encoding as the file header: last two digits of the year plus 100, then month and
	// day.
	BinaryCodec.writeIntLE(CalendarUtil.getYear(today) % 100 + 100, cbuf, 257, 1);
	BinaryCodec.writeIntLE(CalendarUtil.getMonth(today), cbuf, 258, 1);
	BinaryCodec.writeIntLE(CalendarUtil.getDay(today), cbuf, 259, 1);
	irw.writeAt(headerOffset * blockLen, cbuf);

	// With keySize 2 the header buffer already has the key area's size, so it is only cleared;
	// other sizes get a new zeroed buffer of blockLen * keySize.
	if (keySize == 2) {
	    ArrayUtil.clear(cbuf);
	} else {
	    cbuf = new byte[blockLen * keySize];
	}
	irw.writeAt(keyRootOffset * blockLen, cbuf);
    }

    /**
     * Writes a 1024-byte header, then a 1024-byte first node prepared by IndexNode2.copyPointers.
     * The header holds item length extraInfo + 8, key length extraInfo, decimal position and the
     * node order. The index name starts at 22 and the filter expression at 282; a 12-byte name
     * copy sits at 538.
     */
    private final static void writeNtxHeader(AbstractStorage idx, String alias,
	    boolean hasPrimaryIndex, IndexDefinition idxDef, int decPosition,
	    String charset) throws SQLException {
	byte[] cbuf = new byte[1024];
	cbuf[0] = 6;
	cbuf[2] = 1;
	BinaryCodec.writeIntLE(1024, cbuf, 4, 4);

	BinaryCodec.writeIntLE(idxDef.extraInfo + 8, cbuf, 12, 2); // Key item length
	BinaryCodec.writeIntLE(idxDef.extraInfo, cbuf, 14, 2); // Key length
	BinaryCodec.writeIntLE(decPosition, cbuf, 16, 2); // Decimal position

	// Shift binds looser than subtraction, so this is (1022 / (extraInfo + 10) - 1) >> 1. Example:
	// extraInfo 10 gives 1022 / 20 = 51, then 50 >> 1 = 25, so the order is 50. Keys too long to
	// leave a half order of 2 throw.
	int halfOrder = 1022 / (2 + idxDef.extraInfo + 8) - 1 >> 1;
	if (halfOrder < 2) {
	    throw SQLState.SQLException("Key length " + idxDef.extraInfo
		    + "is too long", 270337);
	}
	int iorder = halfOrder << 1;

	BinaryCodec.writeIntLE(iorder, cbuf, 18, 2);
	BinaryCodec.writeIntLE(halfOrder, cbuf, 20, 2);

	// 22 + 256 = 278, so the name ends where the flag byte at 278 begins.
	byte[] src = StringCodec.encode(idxDef.indexName, charset);
	if (src.length > 256) {
	    throw SQLState.SQLException("the length of "
		    + idxDef.indexName
		    + " expression is over 256 bytes limitation.", 139264);
	}
	ArrayUtil.copyTo(src, cbuf, 22);

	if (hasPrimaryIndex
		|| (idxDef.position == 2)) {
	    cbuf[278] = 1;
	} else if (idxDef.position == 3) {
	    throw SQLState.SQLException(
		    "NTX index files can't support PRIMARY KEY", 270337);
	}
	if (idxDef.descending) {
	    cbuf[280] = 1;
	}
	// 282 + 256 = 538, so the expression ends where the 12-byte name copy begins.
	if (idxDef.tag != null) {
	    src = StringCodec.encode(idxDef.expression, charset);
	    if (src.length > 256) {
		throw SQLState.SQLException("the length of "
			+ idxDef.expression
			+ " expression is over 256 bytes limitation.", 139264);
	    }
	    ArrayUtil.copyTo(src, cbuf, 282);
	}
	ArrayUtil.copyFixed(ValueConverter.toBytes(idxDef.getIndexName(charset),
		charset), cbuf, 538, 12);

	idx.writeAt(0L, cbuf);
	ArrayUtil.clear(cbuf);
	byte[] nbuf = new byte[1024];
	// The first node is built in a fresh buffer from the order and the item length extraInfo + 8.
	IndexNode2.copyPointers(nbuf, iorder, 8 + idxDef.extraInfo);
	idx.writeAt(cbuf.length, nbuf);
    }

    /**
     * Writes a B-tree header with 10-byte keys at offset 0. For each definition it writes a tag
     * header at 1536 * (i + 1) and inserts the tag name, truncated or zero-padded to 10 bytes,
     * into the root with that offset. The root is flushed once at the end. Example: two tags get
     * headers at 1536 and 3072.
     */
    private final static void writeCompoundIndex(VirtualFile cgp,
	    AbstractStorage storage, boolean productionIndex,
	    IndexDefinition[] indexDefs, String charset, short codePageId)
    throws SQLException {
	IndexDefinition idxDef = new IndexDefinition();
	idxDef.extraInfo = 10;
	writeIndexHeader(0, storage, productionIndex, idxDef, true,
		1024, charset);
	DBFExtendedTable indexFile = new DBFExtendedTable(
		new AbstractStorage[]{storage}, 0, 0, null, null, 0, charset,
		codePageId);
	byte[] key = new byte[idxDef.extraInfo];
	// Both key slots share one buffer, refilled in place for each tag before its insert.
	byte[][] keys = new byte[2][];
	keys[0] = key;
	keys[1] = key;
	for (int i = 0; i < indexDefs.length; i++) {
	    byte[] name = ValueConverter.toBytes(indexDefs[i]
	                                                   .getIndexName(charset), charset);
	    int count = (name.length <= idxDef.extraInfo) ? name.length
		    : idxDef.extraInfo;
	    for (int s = 0; s < count; s++) {
		key[s] = name[s];
	    }
	    for (int s = count; s < idxDef.extraInfo; s++) {
		key[s] = 0;
	    }
	    // Each writeIndexHeader call writes 1024 header bytes plus a 512-byte page, so tags sit
	    // 1536 bytes apart. The keyCount argument nodeOffset + 1024 is where that tag's page
	    // begins.
	    int nodeOffset = 1536 * (i + 1);
	    writeIndexHeader(nodeOffset, storage, productionIndex, indexDefs[i],
		    false, nodeOffset + 1024, charset);
	    indexFile.rootNode.insert(keys, nodeOffset);
	}
	indexFile.rootNode.flush();
    }

    /**
     * Writes a 1024-byte header and a 512-byte page at headerOffset through one writePairAt, with
     * keyCount at offset 0 and extraInfo at 12. The B-tree form sets fixed bytes only. The tag
     * form sets flags in byte 14, the kind in byte 15, code page bytes at 494, the descending bit
     * at 502, and the name and filter lengths and texts.
     */
    private final static void writeIndexHeader(int headerOffset,
	    AbstractStorage storage, boolean hasPrimaryIndex, IndexDefinition idxDef,
	    boolean isBTree, int keyCount, String charset) throws SQLException {
	byte[] buf = new byte[1024];
	BinaryCodec.writeIntLE(keyCount, buf, 0, 4);
	BinaryCodec.writeIntLE(0, buf, 4, 4);
	BinaryCodec.writeIntLE(0, buf, 8, 4);
	BinaryCodec.writeIntLE(idxDef.extraInfo, buf, 12, 2);
	// In the tag form, flag 32 is always set, 0x40 when the header is not at offset 0, 1 for
	// hasPrimaryIndex or position 2, 4 otherwise for position 3, and 8 when filtered; byte 15 is 5
	// for position 4 and 2 otherwise.
	if (isBTree) {
	    buf[14] = -32;
	    buf[15] = 1;
	    buf[504] = 1;
	    buf[506] = 1;
	    buf[510] = 1;
	} else {
	    buf[14] = 32;
	    if (headerOffset != 0) {
		buf[14] |= 0x40;
	    }
	    if (hasPrimaryIndex
		    || (idxDef.position == 2)) {
		buf[14] |= 1;
	    } else if (idxDef.position == 3) {
		buf[14] |= 4;
	    }
	    if (idxDef.tag != null) {
		buf[14] |= 8;
	    }
	    buf[15] = 2;
	    if (idxDef.position == 4) {
		buf[15] = 5;
	    }
	    // Only a DBFExtendedTable definition carries a code page; any other writes 0.
	    ArrayUtil.copyFixed(BinaryCodec.shortToBytes(idxDef instanceof DBFExtendedTable
		    ? ((DBFExtendedTable) idxDef).codePageId : (short) 0), buf, 494, 7);
	    if (idxDef.descending) {
		buf[502] |= 1;
	    }
	    // Index Expression Length:
	    byte[] src = StringCodec.encode(idxDef.indexName, charset);
	    if (src.length > 511) {
		throw SQLState.SQLException("the length of "
			+ idxDef.indexName
			+ " expression is over 511 bytes limitation.",
			139264);
	    }
	    // The length counts one extra byte after the text. Example: a 20-byte name stores 21 at
	    // 504 and 510, sits at 512, and a filter would start at 533.
	    int exprLength = src.length + 1;
	    BinaryCodec.writeIntLE(exprLength, buf, 510, 2);
	    BinaryCodec.writeIntLE(exprLength, buf, 504, 2);
	    ArrayUtil.copyTo(src, buf, 512);
	    if (idxDef.tag != null) {
		src = StringCodec.encode(idxDef.expression, charset);
		// The filter may use at most 511 - exprLength bytes, so name and filter together end by
		// byte 1023 of the 1024-byte buffer.
		if (src.length > 511 - exprLength) {
		    throw SQLState.SQLException("the length of "
			    + idxDef.indexName + " for " + idxDef.expression
			    + " expression is over 510 bytes limitation.", 139264);
		}
		ArrayUtil.copyTo(src, buf, 512 + exprLength);
		BinaryCodec.writeIntLE(src.length + 1, buf, 506, 2);
	    } else {
		BinaryCodec.writeIntLE(1, buf, 506, 2);
	    }
	}
	byte[] ebuf = new byte[512];
	// Position 4 gets its page header from DbfIndexPage; others get IndexPage.initHeader sized by
	// the bit length of extraInfo.
	if (idxDef.position == 4) {
	    DbfIndexPage.writeNodeHeader(ebuf, 3, null,
		    0, -1, -1);
	} else {
	    IndexPage
	    .initHeader(
		    ebuf,
		    3,
		    0,
		    488,
		    -1,
		    -1,
		    IndexPage
		    .bitLength(idxDef.extraInfo),
		    3
		    );
	}
	storage.writePairAt(headerOffset, buf, ebuf);
    }

    /**
     * Opens the table's indexes and selects the files to rebuild: all of them when expressions is
     * null, otherwise each named file. Their headers are rewritten empty through rebuildIndexes,
     * then the table refills them through updateIndexFiles. Returns the number of files rebuilt.
     * With no index files, rebuilding all returns 0 but naming files throws.
     */
    protected static final int reindex(DbfTableFile dtable, String indexTags,
	    ObjectArrayList expressions, String[] extensions, short indexTagFlag,
	    int lockMode, int permission, CacheConfig metaConfig)
    throws SQLException {
	DBFIndex indexes = dtable.openIndex(extensions, indexTagFlag, metaConfig);
	if ((indexes == null) || (indexes.indexFiles.length == 0)) {
	    if (expressions == null) {
		return 0;
	    }
	    throw SQLState
	    .SQLException(
		    "Failed to reindex " + indexTags
		    + " because it hasn't any index files.",
		    393216);
	}
	int[] occurs;
	VirtualFile[] indexFiles;
	if (expressions == null) {
	    occurs = new int[indexes.indexFiles.length];
	    indexFiles = new VirtualFile[occurs.length];
	    for (int i = 0; i < occurs.length; i++) {
		occurs[i] = i;
		indexFiles[i] = indexes.indexFiles[i];
	    }
	} else {
	    occurs = new int[expressions.size()];
	    indexFiles = new VirtualFile[occurs.length];
	    for (int i = 0; i < expressions.size(); i++) {
		int s;
		for (s = 0; s < indexes.indexFiles.length; s++) {
		    // Each name is resolved as a sibling of the candidate file and compared as a file, not
		    // as text. An unmatched name throws before any file is truncated.
		    if (indexes.indexFiles[s].equals(indexes.indexFiles[s]
		                                                        .getSibling((String) expressions.get(i)))) {
			occurs[i] = s;
			indexFiles[i] = indexes.indexFiles[s];
			break;
		    }
		}
		if (s >= indexes.indexFiles.length) {
		    throw SQLState.SQLException("Failed to reindex "
			    + expressions.get(i)
			    + " because it isn't an index file of "
			    + indexTags + ".", 393216);
		}
	    }
	}
	// These lock calls come before any truncation and are mirrored by the acquireTimed with
	// swapped arguments after the refill, so both the rebuild and the refill run between them.
	dtable.acquireTimed(lockMode, 1);
	dtable.unlock(1);
	indexes.rebuildIndexes(indexTags, occurs, permission, dtable
		.getCharsetName(), dtable.codePageId);
	dtable.updateIndexFiles(indexFiles, extensions, indexTagFlag, permission,
		metaConfig);
	dtable.acquireTimed(1, lockMode);
	return occurs.length;
    }

    /**
     * For each chosen position, truncates the file and rewrites an empty header chosen by the
     * class of its first index object, reusing that object's definition. Files with no index
     * objects are skipped, and the first matching instanceof branch decides the writer.
     */
    protected final void rebuildIndexes(String indexTags, int[] occurs,
	    int permission, String charset, short codePageId) throws SQLException {
	for (int i = 0; i < occurs.length; i++) {
	    int s = occurs[i];
	    if (this.indexes[s].length > 0) {
		if (this.indexes[s][0] instanceof NtxIndexFile) {
		    this.files[s].truncateAt(0L);
		    DBFIndex.writeNtxHeader(this.files[s], indexTags, false,
			    this.indexes[s][0],
			    ((NtxIndexFile) this.indexes[s][0]).keyLength2,
			    charset);
		} else if (this.indexes[s][0] instanceof NtxIndexTag) {
		    this.files[s].truncateAt(0L);
		    // The file counts as production when its base name equals indexTags, case ignored.
		    DBFIndex.writeCdxFile(this.indexFiles[s]
		                                                .getBaseName().equalsIgnoreCase(indexTags),
		                                                this.files[s], indexTags, false, this.indexes[s], codePageId,
		                                                charset);
		} else if (this.indexes[s][0] instanceof DBFTable) {
		    this.files[s].truncateAt(0L);
		    // Numeric and date types are rebuilt as 8-byte keys of type 1; other types keep
		    // extraInfo as the width and type 0.
		    byte keyType = 0;
		    int keyWidth = this.indexes[s][0].extraInfo;
		    switch (this.indexes[s][0].flushChanges()) {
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
			keyWidth = 8;
			keyType = 1;
			break;

		    case Types.DATE:
		    case Types.TIME:
		    case Types.TIMESTAMP:
			keyWidth = 8;
			keyType = 1;
			break;

		    default:
			break;
		    }
		    DBFIndex.writeNdxHeader(this.files[s],
			    ((DBFTable) this.indexes[s][0]).headerSize2,
			    false, this.indexes[s][0], keyType, keyWidth, charset);
		} else if (this.indexes[s][0] instanceof DBFExtendedTable) {
		    this.files[s].truncateAt(0L);
		    // A first object that has a name is rewritten as a whole compound file. Otherwise a
		    // single header is written at its own headerSize with its own keyCount.
		    if (this.indexes[s][0].getIndexName(charset) != null) {
			writeCompoundIndex(this.indexFiles[s], this.files[s],
				false, this.indexes[s], charset, codePageId);
		    } else {
			DBFIndex.writeIndexHeader(
				this.indexes[s][0].headerSize, this.files[s], false,
				this.indexes[s][0], false, this.indexes[s][0].keyCount,
				charset);
		    }
		} else if (this.indexes[s][0] instanceof IdxIndex) {
		    this.files[s].truncateAt(0L);
		    DBFIndex.writeCdxHeader(this.files[s], false,
			    this.indexes[s][0], permission, charset);
		}
	    }
	}
    }

    /**
     * Opens an existing compound file and turns each of its tags into a definition carrying only
     * its name. With dropOrAdd 3, names not yet present are appended and an existing one throws
     * unless ignoreDuplicates is set; with 4, matches are removed. The merged array is returned,
     * or null when the count did not change. The storage is closed in every case.
     */
    private static final IndexDefinition[] collectNewIndexes(int dropOrAdd,
	    boolean ignoreDuplicates, DbfTableFile dtable, int indexType,
	    VirtualFile indexFilePath, IndexDefinition[] indexDefs,
	    int permission, CacheConfig metaConfig) throws SQLException {
	AbstractStorage[] indexStorages = new AbstractStorage[1];
	indexStorages[0] = StorageFactory.open(indexFilePath,
		1, permission,
		metaConfig);
	try {
	    DbfIndexBase[] indexes = DBFIndex.createIndexes(indexType, dtable,
		    indexStorages, 0);
	    if (indexes == null) {
		return indexDefs;
	    }
	    ObjectArrayList dynamicDefs = new ObjectArrayList();
	    for (int i = 0; i < indexes.length; i++) {
		if (indexes[i] != null) {
		    IndexDefinition def = new IndexDefinition();
		    def.setIndexName(indexes[i]);
		    dynamicDefs.add(def);
		}
	    }
	    // 3: add the given indexes, 4: remove them
	    for (int s = 0; s < indexDefs.length; s++) {
		// A definition is appended only after it has failed to match the last existing entry.
		// Appended ones join dynamicDefs, so a repeated name later in indexDefs is compared
		// against them too.
		for (int q = 0; q < dynamicDefs.size(); q++) {
		    IndexDefinition def = (IndexDefinition) dynamicDefs
		    .get(q);
		    if (!indexDefs[s].getIndexName(metaConfig.charSet)
			    .equalsIgnoreCase(def.getIndexName(metaConfig.charSet))) {
			if ((dropOrAdd == 3)
				&& ((q + 1) == dynamicDefs.size())) {
			    dynamicDefs.add(indexDefs[s]);
			    break;
			}
			continue;
		    }
		    if (dropOrAdd == 3) {
			if (ignoreDuplicates) {
			    break;
			}
			throw SQLState.SQLException("Failed to add index "
				+ indexDefs[s].getIndexName(metaConfig.charSet)
				+ " into " + indexFilePath
				+ " because it exists.", 274193);
		    } else if (dropOrAdd == 4) {
			dynamicDefs.removeAt(q);
			break;
		    }
		}
	    }
	    // Example: a file with tags A and B plus a new C gives 3 against 2 and returns [A, B, C].
	    // Adding only B with ignoreDuplicates keeps 2 and returns null, which createIndex turns
	    // into 0.
	    if (dynamicDefs.size() != indexes.length) {
		indexDefs = new IndexDefinition[dynamicDefs.size()];
		dynamicDefs.copyInto(indexDefs);
	    } else {
		return null;
	    }
	    return indexDefs;
	} finally {
	    indexStorages[0].close();
	    indexStorages[0] = null;
	}
    }

    /**
     * Picks the file name and format, then merges into an existing CDX or MDX file or refuses any
     * other existing file. It computes key widths, writes an empty header by format, records
     * production status and appends the file to the table's index list. Finally it has the table
     * build the contents. The result is 1 plus writeIndexList's return; a build failure is wrapped
     * with its cause chained.
     */
    protected static final int createIndex(boolean ignoreDuplicates,
	    DbfTableFile dtable, String tagName, boolean primaryIndex,
	    int indexType, String exp, String[] extensions, short indexTagFlag,
	    String indexName, boolean unique, IndexDefinition[] indexDefs,
	    int permission, CacheConfig metaConfig) throws SQLException {
	// Without an explicit name, a single definition lends its own name. Several definitions use
	// tagName with the MDX extension for MDX and the CDX extension otherwise, forcing CDX.
	if (indexName == null) {
	    if (indexDefs.length == 1) {
		indexName = indexDefs[0].getIndexName(metaConfig.charSet);
		// A name of at least 5 characters with '.' fourth from the end already carries an
		// extension and is kept. Example: "CUST.IDX" stays; "CUST" with a CDX request becomes
		// "CUST" plus the IDX extension, with the type set to IDX.
		if ((indexName.length() >= 5)
			&& (indexName.charAt(indexName.length() - 4) == '.')) {
		} else {
		    if (indexType == TYPE_AUTO) {
			indexType = TYPE_UNKNOWN;
		    } else if (indexType == TYPE_MDX) {
			indexName = tagName + "." + extensions[1];
		    } else if (indexType == TYPE_NTX) {
			indexName = tagName + "." + extensions[2];
		    } else if (indexType == TYPE_UNKNOWN) {
			// For UNKNOWN, exp is appended to the name directly, with no dot added.
			indexName = indexName + exp;
		    } else {
			indexName = indexName + "." + extensions[4];
			indexType = TYPE_IDX;
		    }
		}
	    } else {
		if (indexType == TYPE_MDX) {
		    indexName = tagName + "." + extensions[1];
		} else {
		    indexName = tagName + "." + extensions[0];
		    indexType = TYPE_CDX;
		}
	    }
	} else {
	    // An explicit three-character extension decides the format unless it resolves to UNKNOWN
	    // or AUTO. Example: "x.ntx" requested as CDX is created as NTX.
	    int idx = indexName.lastIndexOf('.');
	    if ((idx == (indexName.length() - 4)) && (indexName.length() >= 5)) {
		int detection = DBFIndex.indexTypeOf(indexName
			.substring(idx + 1), extensions);
		if ((detection == indexType)
			|| (detection == TYPE_UNKNOWN)
			|| (detection == TYPE_AUTO)) {
		} else {
		    indexType = detection;
		}
	    } else {
		if (indexType == TYPE_AUTO) {
		    indexType = TYPE_UNKNOWN;
		} else if (indexType == TYPE_MDX) {
		    indexName = tagName + "." + extensions[1];
		} else if (indexType == TYPE_NTX) {
		    indexName = tagName + "." + extensions[2];
		} else if (indexType == TYPE_UNKNOWN) {
		    indexName = indexName + exp;
		} else if (indexDefs.length == 1) {
		    indexName = indexName + "." + extensions[4];
		    indexType = TYPE_IDX;
		} else {
		    indexName = indexName + "." + extensions[0];
		    indexType = TYPE_CDX;
		}
	    }
	}
	VirtualFile indexFilePath = dtable.getVirtualFile().getSibling(indexName);
	if (indexFilePath.exists()) {
	    // Existing CDX or MDX files take the new tags through collectNewIndexes. Any other
	    // existing file returns 0 under ignoreDuplicates and throws otherwise.
	    if ((indexType == TYPE_CDX)
		    || (indexType == TYPE_MDX)) {
		// Append fields into existed compound index
		indexDefs = DBFIndex
		.collectNewIndexes(
			3,
			ignoreDuplicates,
			dtable,
			indexType,
			indexFilePath,
			indexDefs,
			permission,
			metaConfig);
		if (indexDefs == null) {
		    return 0;
		}
	    } else if (ignoreDuplicates) {
		return 0;
	    } else {
		throw SQLState.SQLException("Failed to create index "
			+ indexFilePath + " because it exists.", 274193);
	    }
	}
	// index file named without a known extension
	if (indexType == TYPE_UNKNOWN) {
	    // An unresolved format is taken from the final file's extension, and NDX is then written
	    // as MDX.
	    indexType = DBFIndex.indexTypeOf(indexFilePath.getExtension(),
		    extensions);
	    if (indexType == TYPE_NDX) {
		indexType = TYPE_MDX;
	    }
	}
	int decPosition = 0;
	// prepare fields to be indexed
	for (int i = 0; i < indexDefs.length; i++) {
	    // A definition with extraInfo 0 is first registered with the table without a row accessor,
	    // then sized from its SQL type. NTX numeric keys take their display size, and decPosition
	    // keeps the scale of the last one. A width still 0, as for character types, falls back to
	    // the expression's value size.
	    if (indexDefs[i].extraInfo == 0) {
		dtable.createIndex(null, indexName, null,
			indexDefs[i].columnInfo, indexDefs[i].tag);
		int sqlType = ExprOperators.sqlTypeOf(indexDefs[i].columnInfo);
		indexDefs[i].extraInfo = DBFIndex.keyLength(sqlType, indexType);
		if (indexType == TYPE_NTX) {
		    QualifiedName qc = Row
		    .toColumn(indexDefs[i].columnInfo,
			    metaConfig.charSet);
		    if (qc.getType() == Types.NUMERIC) {
			indexDefs[i].extraInfo = qc.getDefaultDisplaySize();
			decPosition = qc.getScale();
		    }
		}
		if (indexDefs[i].extraInfo == 0) {
		    indexDefs[i].extraInfo = ExprOperators.valueSize(
			    indexDefs[i].columnInfo, 1);
		}
	    }
	    // The 100-byte cap applies to every definition, including ones that arrived with extraInfo
	    // already set.
	    if (indexDefs[i].extraInfo > 100) {
		throw SQLState
		.SQLException("Failed to create index "
			+ indexFilePath
			+ " because the length of "
			+ indexDefs[i].columnInfo
			+ " expression is "
			+ indexDefs[i].extraInfo
			+ " and beyond 100 bytes limitation.",
			139264);
	    }
	}
	// create index pages
	StorageFactory.writeContents(indexFilePath, null, permission,
		metaConfig);
	// The file is created empty through writeContents, then opened and truncated below, so every
	// writer starts from byte 0.
	AbstractStorage nfile = StorageFactory.open(indexFilePath,
		1, permission,
		metaConfig);
	// Example: tag "ORDERS" with file ORDERS.CDX is a production index; the same tag with
	// SALES.CDX is not.
	boolean productionIndex = ((indexType == TYPE_CDX) || (indexType == TYPE_MDX))
	&& indexFilePath.getBaseName().equalsIgnoreCase(tagName);
	try {
	nfile.truncateAt(0L);
	// NTX and NDX files use only the first definition.
	if (indexType == TYPE_NTX) {
	    DBFIndex.writeNtxHeader(nfile, tagName, unique, indexDefs[0],
		    decPosition, metaConfig.charSet);
	} else if (indexType == TYPE_MDX) {
	    DBFIndex.writeCdxFile(productionIndex, nfile, tagName,
		    unique, indexDefs, dtable.codePageId,
		    metaConfig.charSet);
	} else if (indexType == TYPE_NDX) {
	    int sqlType = ExprOperators.sqlTypeOf(indexDefs[0].columnInfo);
	    int keyType = 0;
	    int keySize = 10;
	    switch (sqlType) {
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
		keyType = 1;
		keySize = 8;
		break;

	    case Types.LONGVARBINARY:
	    case Types.VARBINARY:
	    case Types.BINARY:
	    case Types.LONGVARCHAR:
	    case Types.CHAR:
	    case Types.VARCHAR:
		keySize = indexDefs[0].extraInfo;
		break;

	    case Types.DATE:
	    case Types.TIME:
	    case Types.TIMESTAMP:
		keyType = 1;
		keySize = 8;
		break;

	    default:
		break;
	    }
	    DBFIndex.writeNdxHeader(nfile, 512, unique, indexDefs[0],
		    (byte) keyType, keySize, metaConfig.charSet);
	} else if ((indexType == TYPE_CDX) || (indexDefs.length > 1)) {
	    // Any remaining type with more than one definition gets a compound file. A single
	    // definition gets writeIndexHeader when primaryIndex is set and writeCdxHeader otherwise.
	    DBFIndex.writeCompoundIndex(indexFilePath, nfile, unique,
		    indexDefs, dtable.getCharsetName(), dtable.codePageId);
	} else {
	    if ((indexType == TYPE_CDX) || primaryIndex) {
		DBFIndex.writeIndexHeader(0, nfile, unique,
			indexDefs[0], false, 1024,
			metaConfig.charSet);
	    } else {
		DBFIndex.writeCdxHeader(nfile, unique, indexDefs[0],
			permission, metaConfig.charSet);
	    }
	}
	} finally {
	    nfile.close();
	}
	// Counts the created file, then adds what writeIndexList returns for the CGP list update.
	int result = 1;
	if (productionIndex) {
	    dtable.setProductionIndex(true);
	}
	ObjectArrayList indexFiles = new ObjectArrayList(10);
	indexFiles.add(indexFilePath);
	result += DbfCursor.writeIndexList(indexFiles,
		DBFIndex.getCgpFile(dtable.getVirtualFile()), permission, null);
	// build the index contents of the new file
	try {
	    // The table fills the new file through updateIndexFiles; a failure there is rethrown as a
	    // new exception whose next exception is the cause.
	    VirtualFile[] createdIndexes = new VirtualFile[1];
	    createdIndexes[0] = indexFilePath;
	    dtable.updateIndexFiles(createdIndexes, extensions, indexTagFlag, permission,
		    metaConfig);
	    return result;
	} catch (SQLException cause) {
	    SQLException xp = SQLState
	    .SQLException("Failed to create index " + indexFilePath
		    + " because " + cause.getMessage(), 393216);
	    xp.setNextException(cause);
	    throw xp;
	}
    }

    /**
     * Deletes whole files and returns the count. With neither a name nor definitions, every index
     * file of the table is deleted, and one definition alone deletes its NAME.IDX. When other
     * definitions are given and the file exists, the call throws rather than removing one tag. The
     * production flag is cleared once tag.CDX is gone.
     */
    protected static final int dropIndex(boolean ifExist, DbfTableFile dtable,
	    String tagName, String indexName, ObjectArrayList indexDefs,
	    String[] extensions, short indexTagFlag, int permission, CacheConfig metaConfig)
    throws SQLException {
	ObjectArrayList droppedNames = new ObjectArrayList(5);
	// Naming examples: no name with one definition "ORD" becomes ORD.IDX, and the definitions are
	// cleared so the existence check below passes. Explicit "ORD.NDX" is kept as given. Explicit
	// "ORD" with several definitions becomes ORD.CDX.
	if (indexName == null) {
	    if (indexDefs == null) {
		DbfCursor.collectIndexes(droppedNames, dtable, extensions, indexTagFlag,
			permission, metaConfig, true);
	    } else if (indexDefs.size() == 1) {
		indexName = (String) indexDefs.get(0) + ".IDX";
		indexDefs = null;
	    } else {
		indexName = tagName + ".CDX";
	    }
	} else if ((indexName.length() >= 5)
		&& (indexName.charAt(indexName.length() - 4) == '.')) {
	} else {
	    if ((indexDefs != null) && (indexDefs.size() == 1)) {
		indexName = indexName + ".IDX";
	    } else {
		indexName = indexName + ".CDX";
	    }
	}
	if (indexName != null) {
	    VirtualFile indexFilePath = dtable.getVirtualFile().getSibling(
		    indexName);
	    // This check runs only when a single file name was resolved; collecting all index files
	    // skips it.
	    if (!indexFilePath.exists()) {
		if (ifExist) {
		    return 0;
		}
		throw SQLState.SQLException("Failed to drop index from "
			+ indexFilePath + " because it doesn't exist.",
			393216);
	    } else if (indexDefs != null) {
		throw SQLState
		.SQLException(
			"Now DBF can't remove one index name from a compound index file",
			393216);
	    }
	    droppedNames.add(indexFilePath);
	}
	// Files are deleted in collection order, and the count returned is the number of entries
	// gathered.
	for (int i = 0; (i < droppedNames.size()); i++) {
	    VirtualFile indexFile = (VirtualFile) droppedNames.get(i);
	    indexFile.delete();
	}
	// clear the production index flag once the table's CDX file is gone
	if (dtable.getProductionIndex()
		&& !dtable.getVirtualFile().getSibling(tagName,
		"CDX").isPlainFile()) {
	    dtable.setProductionIndex(false);
	}
	return droppedNames.size();
    }

    /**
     * Returns one slot per index in indexes0. Only the first index on each storage calls
     * openIndex, and later indexes on that storage leave their slot null. Example: A and B on
     * storage F and C on G give [hA, null, hC]. If an open fails, handles already taken are
     * released before rethrowing.
     */
    private LockHandle[] acquireLocks(ObjectArrayList indexes0, int len)
    throws SQLException {
	LockHandle[] locks = new LockHandle[indexes0.size()];
	for (int n = 0; n < indexes0.size(); n++) {
	    AbstractStorage irw = ((DbfIndexBase) indexes0.get(n))
	    .getFile();
	    int i;
	    // only one lock per index file
	    for (i = 0; i < n; ++i) {
		if ((locks[i] == null)
			|| (irw != ((DbfIndexBase) indexes0.get(i))
				.getFile())) {
		    continue;
		}
		break;
	    }
	    if (i == n) {
		try {
		    locks[n] = ((DbfIndexBase) indexes0.get(n)).openIndex(
			    this.cacheSize, false, len);
		} catch (SQLException e) {
		    LockHandle.releaseAll(locks);
		    throw e;
		}
	    }
	}
	return locks;
    }

    protected void deleteRecord(int recno, byte[] values, int offs, int lockMode, 
    		String charset) throws SQLException {
	this.deleteAll(this.allIndexes, recno, values, offs, lockMode, charset);
    }

    /**
     * Removes the record's key from each index in order. If one fails, keys are reinserted into
     * the indexes already processed, and any reinsertion failures are chained behind the original
     * exception, which is then rethrown. Locks are released in every case.
     */
    private synchronized void deleteAll(ObjectArrayList indexes0, int recno,
	    byte[] values, int offs, int len, String charset) throws SQLException {
	LockHandle[] locks = this.acquireLocks(indexes0, len);
	int fails = 0;
	try {
	    for (fails = 0; fails < indexes0.size(); fails++) {
		this.removeKey((DbfIndexBase) indexes0.get(fails), recno, values, offs, charset);
	    }
	} catch (SQLException e) {
	    SQLException e2 = e;
	    // fails stops at the position of the failing index, so only positions 0 to fails - 1 are
	    // restored.
	    for (int i = 0; i < fails; i++) {
		try {
		    this.insertKey((DbfIndexBase) indexes0.get(i), recno, values, offs, charset);
		} catch (SQLException cause2) {
		    // Each new failure is linked after the previous one, so getNextException walks them in
		    // the order they happened.
		    e2.setNextException(cause2);
		    e2 = cause2;
		}
	    }
	    throw e;
	} finally {
	    LockHandle.releaseAll(locks);
	}
    }

    protected void insertRecord(int recno, byte[] values, int offs, int lockMode, 
    		String charset) throws SQLException {
	this.insertAll(this.allIndexes, recno, values, offs, lockMode, charset);
    }

    /**
     * Mirrors deleteAll: inserts into each index in order, and on failure removes the key again
     * from the ones that succeeded before rethrowing the original exception.
     */
    private synchronized void insertAll(ObjectArrayList indexes0, int recno,
	    byte[] values, int offs, int lockMode, String charset) throws SQLException {
	LockHandle[] locks = this.acquireLocks(indexes0, lockMode);
	int fails = 0;
	try {
	    for (; fails < indexes0.size(); fails++) {
		this.insertKey((DbfIndexBase) indexes0.get(fails), recno, values, offs, charset);
	    }
	} catch (SQLException e) {
	    SQLException cause = e;
	    for (int s = 0; s < fails; s++) {
		try {
		    this.removeKey((DbfIndexBase) indexes0.get(s), recno, values, offs, charset);
		} catch (SQLException cause2) {
		    cause.setNextException(cause2);
		    cause = cause2;
		}
	    }
	    throw e;
	} finally {
	    LockHandle.releaseAll(locks);
	}
    }

    /**
     * Returns false without touching the index when the filter rejects the row. Row setup, filter
     * and key evaluation share one lock on lockObject. The key is then added outside that lock,
     * under the caller's index lock.
     */
    protected boolean insertKey(DbfIndexBase index, int recno,
	    byte[] record, int offset, String charset) throws SQLException {
	Object filter = index.tag;
	Object key;
	synchronized (lockObject) {
	    lockObject.setRow(recno, record, offset);
	    if (filter != null) {
		if (!ExprOperators.evaluateBoolean(filter, 1, charset)) {
		    return false;
		}
	    }
	    key = ExprOperators.evaluate(index.columnInfo, 1, charset);
	}
	return index.addRecord(key, recno, charset);

    }

    /**
     * Same evaluation as insertKey; the key is located and removed through matchRecord, and a row
     * rejected by the filter returns false.
     */
    private boolean removeKey(DbfIndexBase index, int recno, byte[] record,
	    int offset, String charset) throws SQLException {
	Object filter = index.tag;
	Object key;
	synchronized (lockObject) {
	    lockObject.setRow(recno, record, offset);
	    if (filter != null) {
		if (!ExprOperators.evaluateBoolean(filter, 1, charset)) {
		    return false;
		}
	    }
	    key = ExprOperators.evaluate(index.columnInfo, 1, charset);
	}
	return index.matchRecord(key, recno, charset);

    }

    /**
     * Updates all indexes according to the changes of a modified record.
     * 
     * @param aRecordNumber
     *            record number
     * @param originalData
     *            original record data
     * @param originalOffset
     *            original record offset
     * @param newData
     *            new record data
     * @param newOffset
     *            new record offset
     * @param lockMode
     *            lock mode
     * @param charset
     *            charset name
     * @throws SQLException
     */
    protected void updateRecord(int aRecordNumber, byte[] originalData, int originalOffset, 
    		byte[] newData, int newOffset, int lockMode, String charset) throws SQLException {
	updateAll(allIndexes, aRecordNumber, originalData, originalOffset, newData, newOffset, lockMode, charset);
    }

    /**
     * Each index goes through updateKey in turn. A failure stops the loop and propagates after the
     * locks are released, and indexes already updated keep their new keys.
     */
    protected synchronized void updateAll(ObjectArrayList aIndexes, int aRecordNumber, byte[] originalData, 
    		int originalOffset, byte[] newData, int newOffset, int lockMode, String charset) throws SQLException {
	LockHandle[] locks = acquireLocks(aIndexes, lockMode);
	try {
	    for (int i = 0; i < aIndexes.size(); i++) {
		updateKey((DbfIndexBase) aIndexes.get(i), aRecordNumber, 
		    originalData, originalOffset, newData, newOffset, charset);
	    }
	} finally {
	    LockHandle.releaseAll(locks);
	}
    }

    /**
     * Removal uses the old record and insertion the new one. A filter that excludes the old row
     * makes removal return false, and insertion still runs, so rows entering or leaving a filter
     * are handled. Either failure is wrapped with its cause chained.
     */
    private void updateKey(DbfIndexBase index, int recno, byte[] oldRecord,
	    int oldOffset, byte[] newRecord, int newOffset, String charset) throws SQLException {
	try {
	    removeKey(index, recno, oldRecord, oldOffset, charset);
	    insertKey(index, recno, newRecord, newOffset, charset);
	} catch (SQLException cause) {
	    SQLException updateException = SQLState.SQLException(
		    "Failed to update Record " + recno
		    + " because of corrupted index file. "
		    + "For more information, please use "
		    + "SQLException.getNextException().", 143360);
	    updateException.setNextException(cause);
	    throw updateException;
	}
    }

    protected void checkDuplicateKeys(QueryResultSet rs, int recno, byte[] oldRecord,
	    byte[] newRecord, int lockMode, String charset) throws SQLException {
	// Each entry in uniqueIndexes gets its own check.
	for (int i = 0; i < uniqueIndexes.size(); i++) {
	    DbfIndexBase index = (DbfIndexBase) uniqueIndexes.get(i);
	    checkDuplicateKey(rs, index, recno, oldRecord, newRecord, lockMode, charset);
	}
    }

    /**
     * Under that index's lock, a row rejected by the filter passes. On update, an old row that
     * passes the filter with an equal key also passes. Otherwise the key is looked up in the
     * index, and result sets that are RowStore instances refine the hit through searchRecord. A
     * hit other than 0 or recno throws.
     */
    private void checkDuplicateKey(QueryResultSet qr, DbfIndexBase index, 
    		int recno, byte[] oldRecord, byte[] newRecord, int lockMode, String charset) throws SQLException {
	LockHandle lockhandle = index.openIndex(cacheSize, false, lockMode);
	try {
	    Object key;
	    synchronized (lockObject) {
		// Both records are read from offset 0, so callers must pass records that start at the
		// array's beginning.
		lockObject.setRow(recno, newRecord, 0);
		if (index.tag != null && !ExprOperators.evaluateBoolean(index.tag, 1, charset)) {
		    return;
		}
		key = ExprOperators.evaluate(index.columnInfo, 1, charset);
	    }
	    if (oldRecord != null) {
		synchronized (lockObject) {
		    lockObject.setRow(recno, oldRecord, 0);
		    // key unchanged by the update
		    if ((index.tag == null || ExprOperators.evaluateBoolean(index.tag, 1, charset))
			    && ValueConverter.valueEquals(key, ExprOperators.evaluate(index.columnInfo, 1, charset))) {
			return;
		    }
		}
	    }
	    byte[][] keys = index.computeIndexValues(index.extraInfo, key, charset);
	    int found;
	    // DBFExtendedTable roots are searched as IndexPage with findFirstMatch; every other
	    // index's root is cast to IdxIndexNode.
	    if (index instanceof DBFExtendedTable) {
		found = ((IndexPage) index.loadRoot()).findFirstMatch(keys);
	    } else {
		found = ((IdxIndexNode) index.loadRoot()).lookupRecord(keys);
	    }
	    if (qr instanceof RowStore) {
		found = ((RowStore) qr).searchRecord(found, keys[0], 
			lockObject, index, 1, charset);
	    }
	    // A result of 0 means no match, and recno means the match is the record being written, so
	    // only another record's number counts as a duplicate.
	    if (found != 0 && found != recno) {
		throw SQLState.SQLException(
			"Failed to insert a duplicate key" + " for conflict with record " + found, 143360);
	    }
	} finally {
	    LockHandle.release(lockhandle);
	}
    }

} // DBFIndex
