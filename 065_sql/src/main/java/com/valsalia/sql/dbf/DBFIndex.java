/*
 * Opens the index files that belong to a DBF table, reads their tags, binds each tag's key and
 * filter expressions to one shared record buffer, and keeps every tag in step as records are
 * inserted, deleted or updated. openIndexes builds an instance over the files DbfTable reports for
 * the table. insertRecord, deleteRecord, updateRecord and verifyUniqueKeys then lock the affected
 * files, load the record into recordBuffer, evaluate each tag's filter and key, and add, remove or
 * look up that key. The static writers lay out empty headers and nodes for several on-disk
 * layouts, chosen by file extension. createIndex, dropIndex and reindexTable use them to add,
 * delete or rewrite whole index files, then have the parent table reopen its indexes; main
 * registers existing index files in a table's default index list.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.BinaryExpression;
import com.valsalia.expression.ColumnExpression;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.file.Context;
import com.valsalia.file.DataFile;
import com.valsalia.file.DirectoryPath;
import com.valsalia.file.FileFactory;
import com.valsalia.file.FileLock;
import com.valsalia.file.TablePath;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.IntWriter;
import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.ConstraintHandler;
import com.valsalia.sql.DuplicateKeyHandler;
import com.valsalia.sql.ExpressionAnalyzer;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.common.KeyInfo;
import com.valsalia.util.CharArrays;
import com.valsalia.util.DateParts;
import com.valsalia.util.IntBytes;
import com.valsalia.util.NumberText;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

/**
 * Instance state is built once in the constructor and released by close. The insert, delete and
 * update paths are synchronized on the instance, and every expression evaluation also synchronizes
 * on recordBuffer, because all bound expressions read the record currently loaded there.
 */
public class DBFIndex {
    /**
     * The first five codes double as positions in INDEX_EXTENSIONS and in the arrays returned by
     * getDefaultExtensions, so CDX_TYPE through IDX_TYPE must stay 0 to 4 in this order. NONE_TYPE
     * stands for a missing extension and UNKNOWN_TYPE for an extension that matches none of the
     * configured ones.
     */
    protected static final int CDX_TYPE = 0, MDX_TYPE = 1, NTX_TYPE = 2, NDX_TYPE = 3,
            IDX_TYPE = 4, NONE_TYPE = 5, UNKNOWN_TYPE = 6;
    /**
     * Default extensions, listed in type-code order. getDefaultExtensions returns this very array
     * when no properties are given, so callers must not write into what they receive.
     */
    protected static final String INDEX_EXTENSIONS[] = {
        "CDX", "MDX", "NTX", "NDX", "IDX"
    };
    /**
     * Extension of the list file that names a table's extra index files; getDefaultIndexFile puts
     * it on the table path.
     */
    private static final String DEFAULT_INDEX_NAME = "CGP";
    /**
     * Parallel to indexes: indexFiles[i] is the open file for indexes[i]. close nulls both arrays
     * together.
     */
    protected DataFile[] indexFiles = null;
    protected TablePath[] indexes = null;
    /**
     * indexEntries[i] holds the tags read from indexFiles[i]. A compound file yields several tags;
     * the single-tag readers in createEntries yield exactly one.
     */
    protected transient IndexTag[][] indexEntries = null;
    /**
     * Every tag's key and filter are bound to this buffer in initIndexes, so loading a record and
     * evaluating against it must happen under one lock on it, or another thread's load could
     * change the values in between.
     */
    protected RecordBuffer recordBuffer = null;
    /**
     * allEntries flattens the tags of all files in open order, and the insert, delete and update
     * paths walk it in that order. uniqueEntries keeps only the tags whose type is 3, and
     * verifyUniqueKeys checks only those.
     */
    private ObjectList allEntries = new ObjectList(20), uniqueEntries = new ObjectList(2);
    /**
     * Access mode given to the constructor; it is passed to openIndex whenever a tag's file is
     * locked.
     */
    private int openMode;

    /**
     * Command-line helper. Arguments from position 2 onward name index files that sit beside the
     * DBF file. Those that exist are written into the default index list; a missing one only
     * prints a warning. For example, with arguments "dbffiles test1 a.idx b.cdx" and b.cdx absent,
     * only a.idx is listed.
     */
    protected static void rebuildNamedIndexes(TablePath p_dbffile, String args[]) throws SQLException {
        // Passed as the third argument of writeIndexList.
        int blockSize = 4096;
        ObjectList indexFiles = new ObjectList(10);
        // ix counts the files found and always equals indexFiles.size(); when it stays zero,
        // writeIndexList is never called and the list file is left as it was.
        int ix = 0;
        for (int i = 2; i < args.length; i++) {
            TablePath indexFile = p_dbffile.sibling(args[i]);
            if (indexFile.isFile()) {
                indexFiles.add(indexFile);
                ix++;
            } else {
                System.out.println("A warning: " + indexFile + " doesn't exist.");
            }
        }
        if (ix > 0) {
            DbfTable.writeIndexList(indexFiles, getDefaultIndexFile(p_dbffile), blockSize, null);
        }
    }

    /**
     * Needs at least three arguments: a directory, a table name and one or more index file names.
     * Any exception is printed and swallowed, so the process ends normally even when registration
     * failed.
     */
    public static void main(String args[]) {
        try {
            int blockSize = 4096;
            int blockk = 500;

            switch (args.length) {
                case 0:
                case 1:
                case 2:
                    System.out.println("Use it to supply existent index files");
                    System.out.println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
                    System.out.println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
                    break;
                default:
                    // The table file is resolved from directory args[0] and name args[1] with the
                    // extension DBF; it must exist before any index file is looked at.
                    TablePath p_dbffile = new DirectoryPath(new File(args[0]))
                            .resolve(args[1], "DBF");
                    if (!p_dbffile.isFile()) {
                        throw SQLState.SQLException(p_dbffile + " doesn't exist or isn't a file.",
                                212992);
                    }
                    rebuildNamedIndexes(p_dbffile, args);
                    break;
            }
        } catch (Exception se) {
            System.out.println(se.toString());
        }
    }

    /**
     * With no properties, the shared INDEX_EXTENSIONS array is returned as is. Otherwise each
     * position of a fresh copy may be replaced by its Default...Extension property. For example,
     * DefaultCDXExtension=DCX gives {"DCX","MDX","NTX","NDX","IDX"}, and every position stays
     * aligned with its type code.
     */
    protected static String[] getDefaultExtensions(Properties connprop) {
        if (connprop == null) {
            return INDEX_EXTENSIONS;
        }

        String extensions[] = new String[INDEX_EXTENSIONS.length];

        // Copying first keeps overrides for one connection from leaking into the static array that
        // every caller shares.
        System.arraycopy(INDEX_EXTENSIONS, 0, extensions, 0, INDEX_EXTENSIONS.length);
        String str = connprop.getProperty("DefaultCDXExtension");
        if (str != null) {
            extensions[CDX_TYPE] = str;
        }
        str = connprop.getProperty("DefaultMDXExtension");
        if (str != null) {
            extensions[MDX_TYPE] = str;
        }
        str = connprop.getProperty("DefaultNTXExtension");
        if (str != null) {
            extensions[NTX_TYPE] = str;
        }
        str = connprop.getProperty("DefaultNDXExtension");
        if (str != null) {
            extensions[NDX_TYPE] = str;
        }
        str = connprop.getProperty("DefaultIDXExtension");
        if (str != null) {
            extensions[IDX_TYPE] = str;
        }
        return extensions;
    }

    /**
     * Tries each extension on the table path and returns the first one that names an existing
     * file, or null when none does. The flag sets the search direction: when it is true the scan
     * runs from CDX forward, otherwise from IDX backward. So with t.CDX and t.IDX both present,
     * true returns t.CDX and false returns t.IDX.
     */
    protected static final TablePath findIndexFile(TablePath tFile,
            boolean p_isupperCase, String[] indexExtensions, int current_index_type) throws SQLException {
        TablePath indexFile = null;

        if (p_isupperCase) {
            for (int i = 0; i < indexExtensions.length; i++) {
                indexFile = tFile.withExtension(indexExtensions[i]);
                if (indexFile.isFile()) {
                    return indexFile;
                }
            }
        } else {
            for (int i = indexExtensions.length - 1; i >= 0; i--) {
                indexFile = tFile.withExtension(indexExtensions[i]);
                if (indexFile.isFile()) {
                    return indexFile;
                }
            }
        }
        return null;
    }

    /**
     * Swaps the table path's extension for DEFAULT_INDEX_NAME to locate the list file that
     * writeIndexList maintains.
     */
    protected static TablePath getDefaultIndexFile(TablePath p_dbfname) throws SQLException {
        return p_dbfname.withExtension(DEFAULT_INDEX_NAME);
    }

    /**
     * Builds metadata rows from the open tags. Kind 3 yields a full getIndexInfoRow for each tag
     * whose type is not 3. Kind 4 yields a short row for each type-3 tag. Any other kind throws.
     * When indexFile is true, only tags of type 2 or 3 are examined at all. The method needs
     * indexEntries, so it fails after close.
     */
    protected ObjectList getIndexInfo(int kind, boolean indexFile) throws SQLException {
        ObjectList ret = new ObjectList(indexEntries.length * 4);

        for (int j = 0; j < indexEntries.length; j++) {
            for (int i = 0; i < indexEntries[j].length; i++) {
                if (indexFile && indexEntries[j][i].type != 2
                        && indexEntries[j][i].type != 3) {
                    continue;
                }
                switch (kind) {
                    case 3:
                        if (indexEntries[j][i].type != 3) {
                            ret.add(getIndexInfoRow(indexEntries[j][i]));
                        }
                        break;
                    case 4:
                        if (indexEntries[j][i].type == 3) {
                            // Short row: only column 3 (the key expression text) and column 5 (the
                            // tag name) are filled; the rest stay null.
                            Object row[] = new Object[6];

                            row[3] = (indexEntries[j][i].expression).toString();
                            row[5] = indexEntries[j][i].getName(null);
                            ret.add(row);
                        }
                        break;
                    default:
                        throw SQLState.SQLException(
                                "Internal Error in getIndexInfo: " + kind,
                                393216);
                }
            }
        }
        return ret;
    }

    // Row layout follows the columns of DatabaseMetaData.getIndexInfo (0-based).
    private static final Object[] getIndexInfoRow(IndexTag index)
            throws SQLException {
        // Thirteen slots, one per getIndexInfo column. Catalog, schema and table name (0 to 2) and
        // columns 10 and 11 are left null by this method.
        Object row[] = new Object[13];

        // NON_UNIQUE is false only for tag types 2 and 3, the two types that get unique bits in
        // the headers or are collected into uniqueEntries.
        row[3] = ExpressionUtil.toBoolean(index.type != 2
                && index.type != 3);
        row[4] = index.getFile().toString();
        row[5] = index.getName(null);
        // 3 is DatabaseMetaData.tableIndexOther.
        row[6] = new Short((short) 3);
        // The tag's bitFlags, narrowed to a short, fill column 7.
        row[7] = new Short((short) index.bitFlags);
        row[8] = (index.expression).toString();
        // ASC_OR_DESC uses the JDBC letters: "D" for a descending tag, "A" otherwise.
        row[9] = index.descending ? "D" : "A";
        row[12] = index.filterText;
        return row;
    }

    /**
     * Lets open index files be closed when the instance is collected without an explicit close.
     * Because close nulls its arrays, a second call finds nothing left to do.
     */
    protected void finalize() throws SQLException {
        close();
    }

    /**
     * Drops the tag arrays and closes each open file. Null slots are skipped, and that is what
     * lets the constructor call close after initIndexes has opened only some of the files.
     * allEntries and uniqueEntries are not cleared.
     */
    protected synchronized void close() throws SQLException {
        indexEntries = null;
        if (indexFiles != null) {
            for (int k = 0; k < indexFiles.length; k++) {
                if (indexFiles[k] != null) {
                    indexFiles[k].close();
                    indexFiles[k] = null;
                }
            }
            indexFiles = null;
            indexes = null;
        }
    }

    /**
     * Fixed key width per JDBC type: 1 for BIT, 4 for the small integer types, and 8 for BIGINT,
     * the non-standard code 1112, decimal, floating and date/time types. Character and binary
     * types return 0, which tells createIndex to take the width from the expression. Any other
     * type throws.
     */
    private static final int getKeyLength(int p_datatype, int p_bytelen)
            throws SQLException {
        switch (p_datatype) {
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
                // Zero means "no fixed width"; createIndex then falls back to
                // ExpressionUtil.getLength.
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
                throw SQLState.SQLException("Failed to get key length for data type: "
                        + p_datatype + ".", 139264);
        }
    }

    /**
     * Forwards one position to every open file. The loop is bounded by indexes.length, so calling
     * this after close fails.
     */
    protected synchronized void setPosition(int n) throws SQLException {
        for (int i = 0; i < indexes.length; i++) {
            indexFiles[i].setPosition(n);
        }
    }

    /**
     * Matches an extension, ignoring case, against the configured extensions, scanning from the
     * last. If two configured extensions are equal, the higher code wins. "DCX" counts as CDX only
     * when no configured extension matches it. With the defaults, "idx" gives 4, "DCX" gives 0,
     * "TXT" gives UNKNOWN_TYPE and null gives NONE_TYPE.
     */
    private static final int getIndexType(String str, String[] indexExtensions) {
        if (str == null) {
            return NONE_TYPE;
        }
        for (int index = indexExtensions.length - 1; index >= 0; index--) {
            if (indexExtensions[index].equalsIgnoreCase(str)) {
                return index;
            }
        }
        if ("DCX".equalsIgnoreCase(str)) {
            return CDX_TYPE;
        }
        return UNKNOWN_TYPE;
    }

    /**
     * Allocates one file slot and one tag array per path, then opens them all. recordBuffer is
     * created first because initIndexes binds every expression to it. If anything fails, the files
     * opened so far are closed before the exception is rethrown.
     */
    protected DBFIndex(DbfTableFile parent, ObjectList entries,
            NameIndex table, TablePath indexes[], String[] indexExtensions,
            int p_aliasmode, int p_accessmode, Context context) throws SQLException {
        this.openMode = p_accessmode;
        this.recordBuffer = new RecordBuffer(parent);
        this.indexes = indexes;
        this.indexFiles = new DataFile[indexes.length];
        this.indexEntries = new IndexTag[indexes.length][];
        try {
            initIndexes(parent, entries, table, indexExtensions, p_aliasmode, p_accessmode, context);

        } catch (SQLException se) {
            // clean resources allocated in initIndexes
            this.close();
            throw se; // re-throw
        }
    }


    /**
     * For each path, opens the file through the cache, reads its tags by extension type, binds
     * their expressions to recordBuffer, and records them in allEntries and uniqueEntries. When a
     * name table is given, each tag is also registered in entries under its expression text. A
     * second pass then adds FilterEntry items for the leading character-column parts of certain
     * compound expressions.
     */
    private void initIndexes(DbfTableFile parent, ObjectList entries,
            NameIndex table, String[] indexExtensions, int p_aliasmode,
            int p_accessmode, Context context) throws SQLException {
        for (int i = 0; i < indexes.length; i++) {
            // The file's extension, not its contents, decides which reader createEntries uses.
            int type = getIndexType(indexes[i].getExtension(), indexExtensions);
            indexFiles[i] = FileFactory.openCached(indexes[i], p_aliasmode,
                    p_accessmode, context, 2048);

            // createEntries receives the whole file array plus the slot number, and reads from
            // indexFiles[i], which was just opened.
            indexEntries[i] = createEntries(type, parent, indexFiles, i);
            for (int j = 0; j < indexEntries[i].length; j++) {
                // Binding makes the key and filter expressions read their columns from
                // recordBuffer; the file path string goes along with each tag.
                parent.bindExpressions(recordBuffer, indexes[i].toString(),
                        indexEntries[i][j], indexEntries[i][j].expression,
                        indexEntries[i][j].filter);
                allEntries.add(indexEntries[i][j]);
                if (indexEntries[i][j].type == 3) {
                    uniqueEntries.add(indexEntries[i][j]);
                }
                if (table != null) {
                    // Registration key: the expression text, followed by " AND " and the filter
                    // text when the tag has a filter.
                    StringBuffer cmd = ExpressionUtil.appendExpression(new StringBuffer(), indexEntries[i][j].expression);
                    if (indexEntries[i][j].filter != null) {
                        cmd.append(" AND ");
                        ExpressionUtil.appendExpression(cmd,
                                indexEntries[i][j].filter);
                    }
                    // Removes both " AND NOT DELETED()" and "NOT DELETED() AND ", so a tag
                    // filtered only on NOT DELETED() registers under the bare expression. For
                    // example, "NAME AND NOT DELETED()" becomes "NAME". A filter consisting only
                    // of NOT DELETED() with no AND beside it stays in the text.
                    if (cmd.toString().indexOf("NOT DELETED()") >= 0) {
                        char chars[] = CharArrays.replace(
                                CharArrays.replace(cmd.toString().toCharArray(),
                                        " AND NOT DELETED()".toCharArray(), null),
                                "NOT DELETED() AND ".toCharArray(), null);

                        cmd = new StringBuffer().append(chars);
                    }
                    // The value stored is entries.size() read before the add, which equals the
                    // position the tag then takes in entries.
                    table.put(cmd.toString(), entries.size());
                    entries.add(indexEntries[i][j]);
                }
            }
        }
        // set up filter entries
        if (entries != null) {
            // The size is captured before the loop, so FilterEntry items appended below are never
            // examined themselves.
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                IndexTag ie = (IndexTag) entries.get(i);

                // Only tags whose countNodes() returns the value of Types.VARCHAR and whose key is
                // a BinaryExpression are split into sub-keys.
                if (ie.countNodes() == Types.VARCHAR && ie.expression instanceof BinaryExpression) {
                    // examine every sub-expression of ie
                    BinaryExpression expr = (BinaryExpression) ie.expression;
                    // Operator code 17 is the only operator collectOperands follows, so other
                    // top-level operators add no filter entries.
                    if (expr.operator == 17) {
                        ObjectList operands = new ObjectList();
                        collectOperands(operands, expr);
                        // When the chain ends in a column, collectOperands appends the whole
                        // expression last. Removing it leaves only the proper sub-parts, so the
                        // full key is not registered a second time.
                        if (operands.size() > 0 && operands.get(operands.size() - 1) == expr) {
                            operands.remove(operands.size() - 1);
                        }
                        for (int j = 0; j < operands.size(); j++) {
                            Object operand = operands.get(j);

                            // stop at the first operand that isn't a character column comparison
                            if (operand instanceof ColumnExpression) {
                                if (((ColumnExpression) operand).getDataType() != Types.VARCHAR) {
                                    break;
                                }
                            } else {
                                if (!(operand instanceof BinaryExpression)) {
                                    break;
                                }
                                BinaryExpression subExpr = (BinaryExpression) operand;
                                if (!(subExpr.left instanceof ColumnExpression)
                                        || ((ColumnExpression) subExpr.left).getDataType() != Types.VARCHAR) {
                                    break;
                                }
                            }
                            // Each accepted operand is registered once under its own text. The
                            // table.indexOf check skips texts already present, and the FilterEntry
                            // carries the parent tag plus the operand's length.
                            String exprstr = ExpressionUtil.appendExpression(new StringBuffer(), operand).toString();

                            if (table.indexOf(exprstr) < 0) {
                                table.put(exprstr, entries.size());
                                entries.add(new FilterEntry(ie,
                                        ExpressionUtil.getLength(operand, 1)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the tag reader by type code. CDX and IDX use DBFTable.openTables, MDX uses
     * DbfLinkedIndex.openIndexes, NDX gets a single DBFMemoFile, and NTX gets a single IndexTable.
     * For NONE_TYPE, UNKNOWN_TYPE or any other code, the result is null.
     */
    private static IndexTag[] createEntries(int type,
            DbfTableFile parent, DataFile[] indexFiles, int index)
            throws SQLException {
        IndexTag[] entries = null;

        if (type == CDX_TYPE || type == IDX_TYPE) {
            entries = DBFTable.openTables(indexFiles, index, parent.getCharset(),
                    parent.flags);
        } else if (type == MDX_TYPE) {
            entries = DbfLinkedIndex.openIndexes(indexFiles, index,
                    parent.getCharset(), parent.flags);
        } else if (type == NDX_TYPE) {
            entries = new IndexTag[]{
                new DBFMemoFile(indexFiles, index, parent.getCharset(),
                parent.flags)
            };
        } else if (type == NTX_TYPE) {
            entries = new IndexTag[]{
                new IndexTable(indexFiles,
                index, parent.getCharset(), parent.flags)
            };
        }
        return entries;
    }

    /**
     * Follows a right-leaning chain of operator-17 nodes and never looks at left children. If the
     * deepest right child is a column, it is added; then, on the way back up, each node whose
     * right child is the last item added is appended too. For X = A op (B op C), with C a column,
     * the list becomes [C, (B op C), X]. A chain ending in anything else adds nothing.
     */
    private static void collectOperands(ObjectList operands, BinaryExpression expr) {
        if (expr.operator == 17) {
            if (expr.right instanceof BinaryExpression) {
                collectOperands(operands, (BinaryExpression) expr.right);
            } else if (expr.right instanceof ColumnExpression) {
                operands.add(expr.right);
            }
            if (operands.size() > 0
                    && operands.get(operands.size() - 1) == expr.right) {
                operands.add(expr);
            }
        }
    }

    /**
     * Asks DbfTable for the table's index files and returns null when there are none, so callers
     * must handle a table without indexes. The files keep the order they were collected in, and
     * that order becomes the tag order in allEntries.
     */
    protected static final DBFIndex openIndexes(DbfTableFile parent,
            ObjectList entries, NameIndex table, boolean tolower, String[] indexExtensions,
            short bitFlags, int p_aliasmode, int p_accessmode, Context context) throws SQLException {
        ObjectList indexFiles = new ObjectList();

        DbfTable.collectIndexFiles(indexFiles, parent, indexExtensions,
                bitFlags, p_accessmode, context, false);
        if (indexFiles.size() == 0) {
            return null;
        }

        TablePath indexes[] = new TablePath[indexFiles.size()];

        indexFiles.toArray(indexes);
        return new DBFIndex(parent, entries, table, indexes,
                indexExtensions, p_aliasmode, p_accessmode, context);
    }
    // ------------------------------- Write new indexes for a table ---------------------------

    private static final void writeCdxHeader(DataFile indexFile,
            boolean purpose, IndexDefinition def, int accessmode, String encoding)
            throws SQLException {
        // Builds a 512-byte header. Offset 0 holds 512, offset 4 holds -1, offset 8 holds 1024,
        // offset 12 holds the 2-byte key length, offset 14 holds flag bits and offset 15 holds 1.
        // The expression text starts at 16 and the filter text at 236. An empty 512-byte node
        // follows the header.
        byte header[] = new byte[512];

        IntBytes.put(512, header, 0, 4);
        IntBytes.put(-1, header, 4, 4);
        IntBytes.put(1024, header, 8, 4);
        IntBytes.put(def.keyLength, header, 12, 2);
        // Bit 1 is set for purpose or a type-2 definition, otherwise bit 4 for type 3; bit 8 marks
        // a filtered tag.
        if (purpose || def.type == 2) {
            header[14] |= 1;
        } else if (def.type == 3) {
            header[14] |= 4;
        }
        if (def.filter != null) {
            header[14] |= 8;
        }
        header[15] = 1;
        byte bytes[] = StringCodec.encode(def.expressionText, encoding);

        // The 220-byte cap keeps the expression within offsets 16 to 235, so it can never run into
        // the filter text at 236. The filter's own 220-byte cap ends it at 455, inside the block.
        if (bytes.length > 220) {
            throw SQLState.SQLException("the length of " + def.expressionText
                    + " expression is over 220 bytes limitation.",
                    139264);
        }
        ByteUtil.put(bytes, header, 16);
        if (def.filter != null) {
            byte filterBytes[] = StringCodec.encode(def.filterText, encoding);
            if (filterBytes.length > 220) {
                throw SQLState.SQLException("the length of " + def.filterText
                        + " expression is over 220 bytes limitation.",
                        139264);
            }
            ByteUtil.put(filterBytes, header, 236);
        }

        byte endBlock[] = new byte[512];
        // The end node gets its links from writeLinks, and one writeBlocks call puts header and
        // node together at offset 0.
        CdxKeyComparator.writeLinks(endBlock, 3, 0,
                -1, -1);

        indexFile.writeBlocks(0L, header, endBlock);
    }

    private static final void writeCdxFile(boolean p_usepurpose_name,
            DataFile indexFile,
            String p_table_name, boolean p_primary, IndexDefinition p_definitions[],
            short p_bitflags, String p_codecode)
            throws SQLException {
        // Writes a 512-byte general header at offset 0. One 32-byte descriptor per tag then
        // follows from offset 32 of a second buffer, which is written out when it fills and once
        // more after the loop. For each definition, writeMdxTag also lays down the tag's own
        // blocks. Empty buffers are then written as padding.
        byte generalHeader[] = new byte[512];

        generalHeader[0] = 0x02;
        Date currentTime = new Date(Clock.currentTimeMillis());

        // Byte 1 holds the two-digit year plus 100, byte 2 the month and byte 3 the day; bytes 44
        // to 46 later repeat them.
        IntWriter.write(DateParts.getYear(currentTime) % 100 + 100,
                generalHeader, 1, 1);
        IntWriter.write(DateParts.getMonth(currentTime),
                generalHeader, 2, 1);
        IntWriter.write(DateParts.getDay(currentTime),
                generalHeader, 3, 1);
        ByteUtil.putLimited(StringCodec.encode(p_table_name, p_codecode),
                generalHeader, 4, 8);
        int pageBlockSize = 512;

        IntWriter.write(pageBlockSize, generalHeader, 20, 2);
        int tagNum = p_definitions.length;
        int tagOffsetLength = 32;
        int tagCodeLength = 2;

        // 512 × 2 = 1024 goes at offset 22. Each tag takes tagCodeLength blocks of pageBlockSize
        // bytes for its header area and as many again for its second area.
        IntBytes.put(pageBlockSize * tagCodeLength, generalHeader, 22, 2);
        generalHeader[24] = p_usepurpose_name ? (byte) 1 : (byte) 0;
        generalHeader[25] = 48;
        IntBytes.put(tagOffsetLength, generalHeader, 26, 2);
        IntBytes.put(tagNum, generalHeader, 28, 2);
        generalHeader[30] = (byte) (tagNum + 1);
        generalHeader[31] = (byte) p_bitflags;
        // Offset 32 gets the first block number past all tags: 4 + n × (2 + 2). For three tags
        // that is 16, because tag blocks sit at 4, 6 and 8 and second blocks at 10, 12 and 14.
        IntBytes.put(4 + tagNum * (2 + tagCodeLength), generalHeader, 32, 4);

        generalHeader[44] = generalHeader[1];
        generalHeader[45] = generalHeader[2];
        generalHeader[46] = generalHeader[3];
        int fileOffset = 0;

        indexFile.write(fileOffset, generalHeader);
        ByteUtil.clear(generalHeader);
        // The second buffer holds descriptors. It is cleared, byte 17 is set to 1, and slot
        // filling starts at offset 32.
        generalHeader[17] = 1;
        int offset = 32;

        int tagOffset = 4;
        // tagOffset and adOffset are block numbers, not byte offsets. Tag blocks start at 4 and
        // step by 2; second blocks start right after all tag blocks and step by tagCodeLength.
        // writeMdxTag multiplies both by the block size.
        int adOffset = tagOffset + p_definitions.length * 2;

        for (int i = 0; i < p_definitions.length; i++) {
            // The first 15 descriptors fill offsets 32 to 511. A 16th flushes the full buffer to
            // offset 512 and continues at offset 0 of a cleared buffer, which the write after the
            // loop puts at 1024.
            if (offset >= generalHeader.length) {
                fileOffset += generalHeader.length;
                indexFile.write(fileOffset, generalHeader);
                ByteUtil.clear(generalHeader);
                offset = 0;
            }
            IntBytes.put(tagOffset, generalHeader, offset, 4);
            // Descriptor layout: 4-byte tag block number, then the name cut to 11 bytes at +4.
            // Byte +15 is 0x10 when the key is a plain DbfField column, +19 is 2 and +20 is the
            // field type letter.
            ByteUtil.putLimited(ValueUtil.getBytes(p_definitions[i].getName(p_codecode), p_codecode),
                    generalHeader, offset + 4, 11);
            int datatype = ExpressionUtil.getDataType(p_definitions[i].expression);

            if ((p_definitions[i].expression instanceof ColumnExpression)
                    && (((ColumnExpression) p_definitions[i].expression).getField() instanceof DbfField)) {
                generalHeader[offset + 15] = 0x10;
            }
            generalHeader[offset + 19] = 2;

            int fieldtype = 'C';
            int keylength = 10;

            // Numeric types give 'N' with 12-byte keys, character and binary types give 'C' with
            // the definition's key length, and date/time types give 'D' with 8. Any other type
            // keeps 'C' with 10. writeMdxTag caps whatever length it receives at 100.
            switch (datatype) {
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
                    fieldtype = 'N';
                    keylength = 12;
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    fieldtype = 'C';
                    keylength = p_definitions[i].keyLength;
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    fieldtype = 'D';
                    keylength = 8;
                    break;
                default:
                    break;
            }
            generalHeader[offset + 20] = (byte) fieldtype;
            offset += 32;
            writeMdxTag(indexFile, tagOffset, adOffset, tagCodeLength,
                    pageBlockSize, p_primary, p_definitions, i, (byte) fieldtype,
                    keylength, p_bitflags, p_codecode);

            tagOffset += 2;
            adOffset += tagCodeLength;
        }
        // The last descriptor buffer is written right after the last position used; for up to 15
        // tags that is offset 512.
        int first_index_block_offset =
                fileOffset + generalHeader.length;

        indexFile.write(first_index_block_offset, generalHeader);
        ByteUtil.clear(generalHeader);

        // Pads with zeroed 512-byte buffers until the last write lies past 1024. Starting from
        // 512, it writes at 1024 and 1536, so zeros reach offset 2047.
        while (first_index_block_offset <= 1024) {
            first_index_block_offset += 512;
            indexFile.write(first_index_block_offset, generalHeader);
        }
    }

    private static final void writeNdxHeader(DataFile dataFile,
            int blockSize, boolean p_primary,
            IndexDefinition p_definition, byte p_blocktype, int p_key_length,
            String codecode) throws SQLException {
        // The header takes a full block of blockSize bytes, and a zeroed second block is written
        // right after it.
        byte generalHeader[] = new byte[blockSize];

        IntBytes.put(1, generalHeader, 0, 4);
        IntBytes.put(2, generalHeader, 4, 4);
        IntBytes.put(1, generalHeader, 8, 4);
        // Keys are capped at 100 bytes before anything is stored, so the stored length and the
        // slot size both use the capped value.
        if (p_key_length > 100) {
            p_key_length = 100;
        }
        IntBytes.put(p_key_length, generalHeader, 12, 2);
        // The slot size is the key length rounded up to a multiple of 4, plus 8 for pointers. A
        // 10-byte key gives 12 + 8 = 20, and with 512-byte blocks (512 − 4) / 20 = 25 keys fit per
        // block at offset 14.
        int keylength = (p_key_length / 4) * 4;

        if (keylength != p_key_length) {
            keylength += 4;
        }
        keylength += 8; // pointers with the leaf blocks
        IntBytes.put((blockSize - 4) / keylength,
                generalHeader, 14, 2);
        generalHeader[16] |= p_blocktype;
        IntBytes.put(keylength, generalHeader, 18, 4);
        // Primary keys and type-2 definitions set 0x40 at offset 23; a type-3 definition is
        // rejected, so NDX files never hold that type.
        if (p_primary || p_definition.type == 2) {
            generalHeader[23] = 0x40;// unique
        } else if (p_definition.type == 3) {
            throw SQLState.SQLException(
                    "NDX index files can't support PRIMARY KEY",
                    270337);
        }
        byte bytes[] = StringCodec.encode(p_definition.expressionText, codecode);

        // Expression text starts at 24; the 488-byte cap ends it exactly at byte 511 of a 512-byte
        // block.
        if (bytes.length > 488) {
            throw SQLState.SQLException(
                    "the length of " + p_definition.expressionText
                    + " expression is over 488 bytes limitation.",
                    139264);
        }
        ByteUtil.put(bytes, generalHeader, 24);
        dataFile.write(0L, generalHeader);
        ByteUtil.clear(generalHeader);
        dataFile.write(blockSize, generalHeader);
    }

    private static final void writeMdxTag(DataFile mdxdata,
            int baseTagBlockOffset, int base_tagblock_offset,
            int tagCodeLength, int indexBlockSize,
            boolean p_primary, IndexDefinition p_definitions[], int definition_index,
            byte fieldtype, int keylength, short mdxflag,
            String p_codecode)
            throws SQLException {
        IndexDefinition definition = p_definitions[definition_index];
        // Buffer spanning tagCodeLength blocks of indexBlockSize bytes. It is written at
        // baseTagBlockOffset × indexBlockSize, and an all-zero area of the same size goes at
        // base_tagblock_offset × indexBlockSize.
        byte memblock[] = new byte[indexBlockSize * 2];

        // Offsets 0, 248 and 252 all hold the second block's number, linking the tag header to its
        // still-empty second area.
        IntBytes.put(base_tagblock_offset, memblock, 0, 4);
        IntBytes.put(2, memblock, 4, 4);
        memblock[8] |= 0x10;
        // Byte 8 starts at 0x10, with 0x40 added for a primary or type-2 key and 0x08 for a
        // descending one; type 3 is rejected before any write.
        if (p_primary || definition.type == 2) {
            memblock[8] |= 0x40;// unique
        } else if (definition.type == 3) {
            throw SQLState.SQLException(
                    "MDX index files can't support PRIMARY KEY",
                    270337);
        }
        if (definition.descending) {
            memblock[8] |= 0x08;// descending
        }
        // Byte 9 holds the field type letter from writeCdxFile, and byte 11 holds the low byte of
        // the flags.
        memblock[9] |= fieldtype;
        memblock[11] = (byte) mdxflag;
        if (keylength > 100) {
            keylength = 100;
        }
        IntBytes.put(keylength, memblock, 12, 2);
        // The slot size is the key length rounded up to a multiple of 4, plus 4 for the address. A
        // 10-byte key gives 16, so (1024 − 12) / 16 = 63 keys per node, stored at offset 14.
        int keysize = (keylength / 4) * 4;

        if (keysize != keylength) {
            keysize += 4;
        }
        keysize += 4; // address size
        IntBytes.put(
                (indexBlockSize * tagCodeLength - 8 - 4)
                / keysize, memblock, 14, 2);
        IntBytes.put(keysize, memblock, 18, 2);
        memblock[20] = 4;
        if (p_primary || definition.type == 2) {
            memblock[23] |= 0x40;// unique
        } else if (definition.type == 3) {
            throw SQLState.SQLException(
                    "MDX and NDX index files can't support PRIMARY KEY",
                    270337);
        }
        byte bytes[] = StringCodec.encode(definition.expressionText, p_codecode);

        // Expression text occupies offsets 24 to 243 at most. When a filter is present, byte 245
        // is set and the filter text goes at 762; its 262-byte cap ends it exactly at the buffer's
        // last byte.
        if (bytes.length > 220) {
            throw SQLState.SQLException(
                    "the length of " + definition.expressionText
                    + " expression is over 220 bytes limitation.",
                    139264);
        }
        ByteUtil.put(bytes, memblock, 24);
        if (definition.filter != null) {
            byte filterBytes[] = StringCodec.encode(definition.filterText, p_codecode);
            if (filterBytes.length > 262) {
                throw SQLState.SQLException(
                        "the length of " + definition.expressionText
                        + " for " + definition.filterText
                        + " expression is over 262 bytes limitation.",
                        139264);
            }
            memblock[245] = 1;// unedited filter
            ByteUtil.put(filterBytes, memblock, 762);
        }
        memblock[246] = 1;
        memblock[480] = 1;
        IntBytes.put(base_tagblock_offset, memblock, 248, 4);
        IntBytes.put(base_tagblock_offset, memblock, 252, 4);
        Date currentTime = new Date(Clock.currentTimeMillis());

        // Offsets 257 to 259 hold the creation date in the same two-digit-year-plus-100 form as
        // the general header.
        IntWriter.write(DateParts.getYear(currentTime) % 100 + 100,
                memblock, 257, 1);
        IntWriter.write(DateParts.getMonth(currentTime),
                memblock, 258, 1);
        IntWriter.write(DateParts.getDay(currentTime),
                memblock, 259, 1);
        mdxdata.write(baseTagBlockOffset * indexBlockSize, memblock);
        // Both branches yield an all-zero buffer of indexBlockSize × tagCodeLength bytes for the
        // tag's second area.
        if (tagCodeLength == 2) {
            ByteUtil.clear(memblock);
        } else {
            memblock = new byte[indexBlockSize * tagCodeLength];
        }
        mdxdata.write(base_tagblock_offset * indexBlockSize, memblock);
    }

    private static final void writeNtxHeader(DataFile dataFile,
            String table_name, boolean p_primary, IndexDefinition definition,
            int defaultkeylength, String codecode)
            throws SQLException {
        // One 1024-byte header, followed by a first 1024-byte page whose entry offsets are set by
        // NtxNode.initEntryOffsets. Offset 4 records 1024, the position where that page is
        // written.
        byte generalHeader[] = new byte[1024];

        generalHeader[0] = 0x06;
        generalHeader[2] = 1;
        IntBytes.put(1024, generalHeader, 4, 4);
        // Offset 12 holds the entry size (key plus 8 bytes of pointers), offset 14 the key length
        // and offset 16 the value passed as defaultkeylength; createIndex passes the decimals it
        // found.
        IntBytes.put(definition.keyLength + 8, generalHeader, 12, 2);
        IntBytes.put(definition.keyLength, generalHeader, 14, 2);
        IntBytes.put(defaultkeylength, generalHeader, 16, 2);
        // Subtraction binds tighter than the shift, so this is (1022 / (keyLength + 10) − 1) >> 1.
        // A 10-byte key gives (51 − 1) >> 1 = 25 keys per page. Keys of 195 bytes or more give
        // fewer than 2 and are rejected.
        int keyq = 1022 / (2 + definition.keyLength + 8) - 1 >> 1;
        if (keyq < 2) {
            throw SQLState.SQLException(
                    "Key length " + definition.keyLength + "is too long",
                    270337);
        }
        // Twice the key count is stored at offset 18 and is also passed to initEntryOffsets for
        // the first page.
        int itemOffsetOff = keyq << 1;

        IntBytes.put(itemOffsetOff, generalHeader, 18, 2);
        IntBytes.put(keyq, generalHeader, 20, 2);
        byte bytes[] = StringCodec.encode(definition.expressionText, codecode);

        // Expression text from 22 fits in 256 bytes, ending just before the unique flag at 278.
        // Byte 280 marks descending, a filter of up to 256 bytes goes at 282, and up to 12 name
        // bytes go at 538, so the fields never overlap.
        if (bytes.length > 256) {
            throw SQLState.SQLException(
                    "the length of " + definition.expressionText
                    + " expression is over 256 bytes limitation.",
                    139264);
        }
        ByteUtil.put(bytes, generalHeader, 22);
        if (p_primary || definition.type == 2) {
            generalHeader[278] = 1;// unique
        } else if (definition.type == 3) {
            throw SQLState.SQLException(
                    "NTX index files can't support PRIMARY KEY",
                    270337);
        }
        if (definition.descending) {
            generalHeader[280] = 1; // descending
        }
        if (definition.filter != null) {
            byte filterBytes[] = StringCodec.encode(definition.filterText, codecode);
            if (filterBytes.length > 256) {
                throw SQLState.SQLException("the length of " + definition.filterText
                        + " expression is over 256 bytes limitation.",
                        139264);
            }
            ByteUtil.put(filterBytes, generalHeader, 282);
        }
        ByteUtil.putLimited(ValueUtil.getBytes(definition.getName(codecode), codecode),
                generalHeader, 538, 12);
        dataFile.write(0L, generalHeader);
        ByteUtil.clear(generalHeader);
        byte firstPage[] = new byte[1024];
        NtxNode.initEntryOffsets(firstPage,
                itemOffsetOff, 8 + definition.keyLength);
        dataFile.write(generalHeader.length, firstPage);
    }

    private static final void writeMdxFile(TablePath indexFilePath,
            DataFile indexFile,
            boolean p_primary, IndexDefinition p_definitions[],
            String p_codecode, short p_mdxflag)
            throws SQLException {
        // Dummy definition with 10-byte keys, used to lay down the root page at 0. That page lists
        // every tag by name and points at its page.
        IndexDefinition definition = new IndexDefinition();

        definition.keyLength = 10;
        DBFTable tree = null;

        writeIndexPage(0, indexFile, p_primary, definition, true,
                1024, p_codecode);
        // Opens the freshly written root as a DBFTable so tag names can be entered through its
        // rootNode.
        tree = new DBFTable(new DataFile[]{indexFile}, 0, 0, null, null, 0, p_codecode, p_mdxflag);

        byte[] key = new byte[definition.keyLength];
        byte[][] rootkey = new byte[2][];

        // One key array is refilled for each tag and is referenced by both slots of rootkey.
        rootkey[0] = key;
        rootkey[1] = key;
        for (int i = 0; i < p_definitions.length; i++) {
            byte bytes[] = ValueUtil.getBytes(p_definitions[i].getName(p_codecode),
                    p_codecode);
            int count = (bytes.length <= definition.keyLength)
                    ? bytes.length : definition.keyLength;

            int j = 0;
            // Copies the tag name's bytes into the key, cut to 10 bytes and zero-padded, so a
            // shorter name leaves no bytes from a previous tag behind.
            for (j = 0; j < count; j++) {
                key[j] = bytes[j];
            }
            for (; j < definition.keyLength; j++) {
                key[j] = 0;
            }
            // Tag pages sit at 1536, 3072, 4608 and so on. Each is a 1024-byte page plus the
            // 512-byte node that writeIndexPage writes after it, so neighbouring tags never
            // overlap, and the root occupies 0 to 1535.
            int first_index_block_offset = 1536 * (i + 1);
            writeIndexPage(first_index_block_offset, indexFile, p_primary, p_definitions[i],
                    false, first_index_block_offset + 1024, p_codecode);
            tree.rootNode.removeKey(rootkey, first_index_block_offset);
        }
        // Flushes the root node's buffered changes after all tag keys have been entered.
        tree.rootNode.flushPending();
    }

    /**
     * Size of the page buffer writeIndexPage fills; a 512-byte node is written right after it.
     */
    private static final int INDEX_BLOCK_SIZE = 1024;
    /**
     * Offset of up to 7 bytes of code-page text in a non-root page.
     */
    private static final int KEY_EXPRESS_CODE_OFFSET = 494;
    /**
     * Offset of the attribute byte whose bit 0x01 marks a descending tag.
     */
    private static final int ATTRIBUTE_APPENDIX_OFFSET = 502;

    private static final void writeIndexPage(int blockOffset,
            DataFile dataFile, boolean p_primary,
            IndexDefinition definition, boolean is_root,
            int next_block_offset, String codecode)
            throws SQLException {
        // Offsets 0 to 13 hold the next page offset, two zero words and the key length. Byte 14
        // holds node flags and byte 15 a signature. Root pages set bytes 504, 506 and 510 to 1;
        // other pages store lengths there and put the expression and filter texts from offset 512.
        byte p_memblock[] = new byte[INDEX_BLOCK_SIZE];

        IntBytes.put(next_block_offset, p_memblock, 0, 4);
        IntBytes.put(0, p_memblock, 4, 4);
        IntBytes.put(0, p_memblock, 8, 4);
        IntBytes.put(definition.keyLength, p_memblock, 12, 2);
        if (is_root) {
            // leaf node && root node.
            p_memblock[14] = (byte) 0xe0;
            p_memblock[15] = 1;// signature
            p_memblock[504] = 1;
            p_memblock[506] = 1;
            p_memblock[510] = 1;
        } else {
            p_memblock[14] = 0x20;

            // Bit 0x40 is set for any page not at offset 0, in addition to the base 0x20.
            if (blockOffset != 0) {
                p_memblock[14] |= 0x40;
            }
            if (p_primary || definition.type == 2) {
                p_memblock[14] |= 0x01;// unique
            } else if (definition.type == 3) {
                p_memblock[14] |= 0x04;// unique
            }
            if (definition.filter != null) {
                p_memblock[14] |= 0x08;// filter
            }
            p_memblock[15] = 2;// signature
            if (definition.type == 4) {
                p_memblock[15] = 5;// signature
            }
            // When the definition is a DBFTable, its codePage number is written as text; any other
            // definition writes the text for 0.
            ByteUtil.putLimited(
                    NumberText.toBytes(definition instanceof DBFTable ? ((DBFTable) definition).codePage : (short) 0),
                    p_memblock, KEY_EXPRESS_CODE_OFFSET, 7);
            if (definition.descending) {
                p_memblock[ATTRIBUTE_APPENDIX_OFFSET] |= 0x01;// descending
            }
            byte bytes[] = StringCodec.encode(definition.expressionText, codecode);

            if (bytes.length > 511) {
                throw SQLState.SQLException(
                        "the length of " + definition.expressionText
                        + " expression is over 511 bytes limitation.",
                        139264);
            }
            // Stored lengths include one terminating byte. A 20-byte expression stores 21 at 504
            // and 510, and the filter then starts at 533 with at most 490 bytes, so it ends by
            // byte 1022.
            int exprLen = bytes.length + 1;

            IntBytes.put(exprLen, p_memblock, 510, 2);
            IntBytes.put(exprLen, p_memblock, 504, 2);
            ByteUtil.put(bytes, p_memblock, 512);
            if (definition.filter != null) {
                byte filterBytes[] = StringCodec.encode(definition.filterText, codecode);
                if (filterBytes.length > 511 - exprLen) {
                    throw SQLState.SQLException(
                            "the length of " + definition.expressionText
                            + " for " + definition.filterText
                            + " expression is over 510 bytes limitation.",
                            139264);
                }
                ByteUtil.put(filterBytes, p_memblock, 512 + exprLen);
                // Offset 506 holds the filter length plus one, or 1 when there is no filter.
                IntBytes.put(filterBytes.length + 1, p_memblock, 506, 2);
            } else {
                IntBytes.put(1, p_memblock, 506, 2);
            }
        }
        byte endBlock[] = new byte[512];

        // A type-4 definition gets its end node from DbfIndexNode.encodeEntry. Every other
        // definition gets a CdxKeyComparator header, whose bit width comes from the key length.
        if (definition.type == 4) {
            DbfIndexNode.encodeEntry(endBlock, 3, null,
                    0, -1, -1);
        } else {
            CdxKeyComparator.initHeader(endBlock, 3, 0, 488, -1,
                    -1, CdxKeyComparator.bitWidth(definition.keyLength), 3);
        }
        dataFile.writeBlocks(blockOffset, p_memblock, endBlock);
    }

    /**
     * Rebuilds every index file of the table when indexList is null, otherwise only the named
     * files. With no index files, a full rebuild returns 0, but a named rebuild throws. Every name
     * is checked before any lock is taken or any file changed. Returns the number of files
     * rebuilt.
     */
    protected static final int reindexTable(DbfTableFile parent,
            String table_name, ObjectList indexList, String[] indexExtensions, short p_flags,
            int p_aliasmode, int p_accessmode, Context context) throws SQLException {
        DBFIndex indexTable = parent.getIndex(
                indexExtensions, p_flags, context);

        if (indexTable == null || indexTable.indexes.length == 0) {
            if (indexList == null) {
                return 0;
            }
            throw SQLState.SQLException("Failed to reindex "
                    + table_name + " because it hasn't any index files.",
                    393216);
        }
        int indexid[] = null;
        TablePath all_indexes[] = null;

        if (indexList == null) {
            indexid = new int[indexTable.indexes.length];
            all_indexes = new TablePath[indexid.length];
            for (int i = 0; i < indexid.length; i++) {
                indexid[i] = i;
                all_indexes[i] = indexTable.indexes[i];
            }
        } else {
            indexid = new int[indexList.size()];
            all_indexes = new TablePath[indexid.length];
            for (int i = 0; i < indexList.size(); i++) {
                int n = 0;

                for (n = 0; n < indexTable.indexes.length; n++) {
                    // A name matches when it resolves, as a sibling, to the same path as
                    // indexes[n]. For indexes [t.cdx, a.ndx] and indexList ["a.ndx"], indexid
                    // becomes [1].
                    if (indexTable.indexes[n].equals(
                            indexTable.indexes[n]
                            .sibling((String) indexList.get(i)))) {
                        indexid[i] = n;
                        all_indexes[i] = indexTable.indexes[n];
                        break;
                    }
                }
                if (n >= indexTable.indexes.length) {
                    throw SQLState.SQLException(
                            "Failed to reindex " + indexList.get(i)
                            + " because it isn't an index file of " + table_name
                            + ".", 393216);
                }
            }
        }

        // Moves the table's lock from p_aliasmode to mode 1 for the rewrite; the finally block
        // switches back even when rebuilding or reopening fails.
        parent.switchLock(p_aliasmode, 1);
        try {
            parent.setState(1);
            indexTable.rebuildIndexes(table_name, indexid,
                    p_accessmode, parent.getCharset(), parent.flags);
            // Reopening only the rebuilt paths makes the parent read their new headers in place of
            // the tags read before the rewrite.
            parent.reopenIndexes(all_indexes, indexExtensions, p_flags,
                    p_accessmode, context);
        } finally {
            parent.switchLock(1, p_aliasmode);
        }
        return indexid.length;
    }

    /**
     * For each selected file, truncates it to zero length and writes an empty structure chosen by
     * the class of its first tag, reusing the old tags as definitions. Files with no tags are
     * skipped. Only headers and empty nodes are written here.
     */
    protected final void rebuildIndexes(String tableName,
            int[] p_indexid, int itemlength, String codecode, short flags)
            throws SQLException {
        for (int h = 0; h < p_indexid.length; h++) {
            int i = p_indexid[h];

            if (indexEntries[i].length <= 0) {
                continue;
            }
            if (indexEntries[i][0] instanceof IndexTable) {
                indexFiles[i].setLength(0L);
                writeNtxHeader(indexFiles[i], tableName,
                        false, indexEntries[i][0],
                        ((IndexTable) indexEntries[i][0]).keyWidth, codecode);
            } else if (indexEntries[i][0] instanceof DbfLinkedIndex) {
                indexFiles[i].setLength(0L);
                // Marked structural when the file's base name equals the table name, and all tags
                // of the file are rewritten in one call.
                writeCdxFile(indexes[i].getBaseName().equalsIgnoreCase(tableName), indexFiles[i], tableName,
                        false, indexEntries[i], flags, codecode);
            } else if (indexEntries[i][0] instanceof DBFMemoFile) {
                indexFiles[i].setLength(0L);
                int blocktype = 0;
                int keylength = indexEntries[i][0].keyLength;

                // countNodes() is read as a JDBC type code here. Numeric and date/time types get
                // block type 1 with 8-byte keys; any other code keeps the tag's key length.
                switch (indexEntries[i][0].countNodes()) {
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
                        blocktype = 1;
                        keylength = 8;
                        break;
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        blocktype = 1;
                        keylength = 8;
                        break;
                    default:
                        break;
                }

                writeNdxHeader(indexFiles[i], ((DBFMemoFile) indexEntries[i][0]).blockSize, false,
                        indexEntries[i][0],
                        (byte) blocktype, keylength, codecode);
            } else if (indexEntries[i][0] instanceof DBFTable) {
                indexFiles[i].setLength(0L);
                // A DBFTable tag with a name is rewritten as a multi-tag file. Without a name, a
                // single page is written at the tag's pageNumber, with pointerWidth as the
                // next-page offset.
                if (indexEntries[i][0].getName(codecode)
                        != null) {
                    writeMdxFile(indexes[i], indexFiles[i], false,
                            indexEntries[i], codecode, flags);
                } else {
                    writeIndexPage(indexEntries[i][0].pageNumber, indexFiles[i], false,
                            indexEntries[i][0], false, indexEntries[i][0].pointerWidth, codecode);
                }
            } else if (indexEntries[i][0] instanceof DBFNonIndexedTable) {
                indexFiles[i].setLength(0L);
                writeCdxHeader(indexFiles[i], false, indexEntries[i][0],
                        itemlength, codecode);
            }
        }
    }

    private static final IndexDefinition[] mergeIndexDefs(int p_indextype,
            boolean overwriteCol,
            DbfTableFile parent, int type, TablePath p_indexpath,
            IndexDefinition[] p_indexdefs, int p_accessmode,
            Context context) throws SQLException {
        // Reads the tags already in an existing file and merges definitions into them by name,
        // ignoring case. In mode 3, a clash throws, unless overwriteCol is set, in which case that
        // definition is skipped. A new name is appended once the scan reaches the last existing
        // tag. In mode 4, a matching tag is dropped. Returns the merged array when the count
        // changed, otherwise null.
        DataFile indexFiles[] = new DataFile[1];

        indexFiles[0] = FileFactory.open(p_indexpath, 1,
                p_accessmode, context);
        try {
            IndexTag entries[] = createEntries(type, parent, indexFiles, 0);
            // If the type has no reader, the definitions are returned unchanged.
            if (entries == null) {
                return p_indexdefs;
            }
            ObjectList indexarray = new ObjectList();

            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) {
                    IndexDefinition index = new IndexDefinition();

                    index.copyFrom(entries[i]);
                    indexarray.add(index);
                }
            }

            for (int i = 0; i < p_indexdefs.length; i++) {
                for (int n = 0; n < indexarray.size(); n++) {
                    IndexDefinition currentAd = (IndexDefinition) indexarray.get(n);
                    if (p_indexdefs[i].getName(context.charset)
                            .equalsIgnoreCase(currentAd.getName(context.charset))) {
                        // Example: the file has [A, B] and C is added. C is compared with A, then
                        // with B; since B is last, C is appended, giving three tags. The size
                        // differs from 2, so the array is returned. Adding "a" with overwriteCol
                        // keeps the size, so the result is null.
                        if (p_indextype == 3) {
                            if (overwriteCol) {
                                break;
                            }
                            throw SQLState.SQLException("Failed to add index "
                                    + p_indexdefs[i].getName(context.charset) + " into "
                                    + p_indexpath + " because it exists.",
                                    274193);
                        }
                        if (p_indextype == 4) {
                            indexarray.remove(n);
                            break;
                        }
                    } else if (p_indextype == 3 && n + 1 == indexarray.size()) {
                        indexarray.add(p_indexdefs[i]);
                        break;
                    }
                }
            }
            if (indexarray.size() != entries.length) {
                IndexDefinition indexes[] = new IndexDefinition[indexarray.size()];

                indexarray.toArray(indexes);
                return indexes;
            } else {
                return null;
            }
        } finally {
            // The file opened for reading is closed on every path, including the early return and
            // any throw.
            indexFiles[0].close();
            indexFiles[0] = null;
        }
    }

    protected static final int createIndex(boolean ifNotExists, DbfTableFile parent,
            String tableName, boolean compound, int indexType, String extension,
            String[] indexExtensions, short flags, String indexFileName, boolean primary,
            IndexDefinition[] definitions, int accessMode, Context context) throws SQLException {
        // Resolves the index file name and type. A single definition with no file name uses its
        // own name. If that name lacks a three-letter extension, the type decides the rest. For
        // example, "ORD1" with type CDX becomes "ORD1.IDX" with type IDX. Several definitions go
        // to table.MDX for MDX, otherwise to table.CDX with type CDX.
        if (indexFileName == null) {
            if (definitions.length == 1) {
                indexFileName = definitions[0].getName(context.charset);
                if (indexFileName.length() < 5 || indexFileName.charAt(indexFileName.length() - 4) != '.') {
                    if (indexType == NONE_TYPE) {
                        indexType = UNKNOWN_TYPE;
                    } else if (indexType == MDX_TYPE) {
                        indexFileName = tableName + "." + indexExtensions[1];
                    } else if (indexType == NTX_TYPE) {
                        indexFileName = tableName + "." + indexExtensions[2];
                    } else if (indexType == UNKNOWN_TYPE) {
                        indexFileName = indexFileName + extension;
                    } else {
                        indexFileName = indexFileName + "." + indexExtensions[4];
                        indexType = IDX_TYPE;
                    }
                }
            } else if (indexType == MDX_TYPE) {
                indexFileName = tableName + "." + indexExtensions[1];
            } else {
                indexFileName = tableName + "." + indexExtensions[0];
                indexType = CDX_TYPE;
            }
        } else {
            int dot = indexFileName.lastIndexOf('.');
            // A given file name with a three-letter extension that getIndexType recognises
            // overrides the requested type; "x.ntx" requested as CDX is written as NTX.
            if (dot == indexFileName.length() - 4 && indexFileName.length() >= 5) {
                int fileType = getIndexType(indexFileName.substring(dot + 1), indexExtensions);
                if (fileType != indexType && fileType != UNKNOWN_TYPE && fileType != NONE_TYPE) {
                    indexType = fileType;
                }
            } else if (indexType == NONE_TYPE) {
                indexType = UNKNOWN_TYPE;
            } else if (indexType == MDX_TYPE) {
                indexFileName = tableName + "." + indexExtensions[1];
            } else if (indexType == NTX_TYPE) {
                indexFileName = tableName + "." + indexExtensions[2];
            } else if (indexType == UNKNOWN_TYPE) {
                indexFileName = indexFileName + extension;
            } else if (definitions.length == 1) {
                indexFileName = indexFileName + "." + indexExtensions[4];
                indexType = IDX_TYPE;
            } else {
                indexFileName = indexFileName + "." + indexExtensions[0];
                indexType = CDX_TYPE;
            }
        }
        TablePath indexPath = parent.getTablePath().sibling(indexFileName);
        // Only compound files can take more tags. An existing file of any other type yields 0
        // under IF NOT EXISTS and an error otherwise. An existing compound file is merged, and the
        // file is then rewritten with the full merged set.
        if (indexPath.exists()) {
            // only compound index files can take more tags
            if (indexType != CDX_TYPE && indexType != MDX_TYPE) {
                if (ifNotExists) {
                    return 0;
                }
                throw SQLState.SQLException("Failed to create index " + indexPath
                        + " because it exists.", 274193);
            }
            definitions = mergeIndexDefs(3, ifNotExists, parent, indexType, indexPath,
                    definitions, accessMode, context);
            if (definitions == null) {
                return 0;
            }
        }
        // A type still unknown is taken from the final path's extension, and NDX found this way is
        // written as MDX.
        if (indexType == UNKNOWN_TYPE) {
            indexType = getIndexType(indexPath.getExtension(), indexExtensions);
            if (indexType == NDX_TYPE) {
                indexType = MDX_TYPE;
            }
        }
        int decimals = 0;
        // Only definitions without a key length are measured, by binding their expressions without
        // a buffer and mapping the data type. INTEGER gives 4, while a character expression gives
        // 0 and then takes ExpressionUtil.getLength. Any key over 100 bytes aborts before the file
        // is touched.
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i].keyLength == 0) {
                parent.bindExpressions(null, indexFileName, null, definitions[i].expression,
                        definitions[i].filter);
                int datatype = ExpressionUtil.getDataType(definitions[i].expression);
                definitions[i].keyLength = getKeyLength(datatype, indexType);
                if (indexType == NTX_TYPE) {
                    // For NTX, when the analyzer reports type 2, its length replaces the key
                    // length and its decimals are kept for writeNtxHeader; only the value from the
                    // last such definition survives.
                    KeyInfo keyInfo = ExpressionAnalyzer.analyze(definitions[i].expression, context.charset);
                    if (keyInfo.getType() == 2) {
                        definitions[i].keyLength = keyInfo.getLength();
                        decimals = keyInfo.getDecimals();
                    }
                }
                if (definitions[i].keyLength == 0) {
                    definitions[i].keyLength = ExpressionUtil.getLength(definitions[i].expression, 1);
                }
            }
            if (definitions[i].keyLength > 100) {
                throw SQLState.SQLException("Failed to create index " + indexPath
                        + " because the length of " + definitions[i].expression + " expression is "
                        + definitions[i].keyLength + " and beyond 100 bytes limitation.", 139264);
            }
        }
        // The path is reset, opened and truncated, so any earlier content, including tags merged
        // above, is rewritten from the definitions.
        FileFactory.reset(indexPath, null, accessMode, context);
        DataFile indexFile = FileFactory.open(indexPath, 1, accessMode, context);
        indexFile.setLength(0L);
        // A compound file named after its table, such as ORDERS.CDX for ORDERS, is structural, and
        // the parent is told so after writing.
        boolean structural = (indexType == CDX_TYPE || indexType == MDX_TYPE)
                && indexPath.getBaseName().equalsIgnoreCase(tableName);
        try {
        // NTX writes one NTX header, MDX goes through writeCdxFile, and NDX writes a 512-byte
        // header. A single non-CDX definition gets writeCdxHeader or a single page, depending on
        // compound. Every other case, CDX included, goes through writeMdxFile.
        if (indexType == NTX_TYPE) {
            writeNtxHeader(indexFile, tableName, primary, definitions[0], decimals, context.charset);
        } else if (indexType == MDX_TYPE) {
            writeCdxFile(structural, indexFile, tableName, primary, definitions, parent.flags,
                    context.charset);
        } else if (indexType == NDX_TYPE) {
            int datatype = ExpressionUtil.getDataType(definitions[0].expression);
            int blocktype = 0;
            int keylength = 10;
            switch (datatype) {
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
                    blocktype = 1;
                    keylength = 8;
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    keylength = definitions[0].keyLength;
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    blocktype = 1;
                    keylength = 8;
                    break;
                default:
                    break;
            }
            writeNdxHeader(indexFile, 512, primary, definitions[0], (byte) blocktype, keylength,
                    context.charset);
        } else if (indexType != CDX_TYPE && definitions.length <= 1) {
            // Inside this branch indexType is never CDX_TYPE, so the compound flag alone decides
            // between a bare header and a single page.
            if (indexType != CDX_TYPE && !compound) {
                writeCdxHeader(indexFile, primary, definitions[0], accessMode, context.charset);
            } else {
                writeIndexPage(0, indexFile, primary, definitions[0], false, 1024, context.charset);
            }
        } else {
            writeMdxFile(indexPath, indexFile, primary, definitions, parent.getCharset(), parent.flags);
        }
        } finally {
            indexFile.close();
        }
        int created = 1;
        if (structural) {
            parent.setStructuralIndex(true);
        }
        ObjectList newFiles = new ObjectList(10);
        newFiles.add(indexPath);
        // The new path is added to the table's default index list; the result is 1 plus what
        // writeIndexList returns.
        int total = created + DbfTable.writeIndexList(newFiles, getDefaultIndexFile(parent.getTablePath()),
                accessMode, null);
        TablePath opened[] = new TablePath[1];
        opened[0] = indexPath;
        // A reopen failure is wrapped, with the original chained as its next exception. The new
        // file and its list entry stay on disk.
        try {
            parent.reopenIndexes(opened, indexExtensions, flags, accessMode, context);
            return total;
        } catch (SQLException se) {
            SQLException failure = SQLState.SQLException("Failed to create index " + indexPath
                    + " because " + se.getMessage(), 393216);
            failure.setNextException(se);
            throw failure;
        }
    }

    protected static final int dropIndex(boolean ifExists, DbfTableFile parent, String tableName,
            String indexFileName, ObjectList indexNames, String[] indexExtensions, short flags,
            int accessMode, Context context) throws SQLException {
        // With no file name and no tag names, every index file of the table is collected for
        // deletion. One tag name maps to name.IDX and several map to table.CDX. A file name
        // without a three-letter extension gets .IDX when exactly one tag name is given, otherwise
        // .CDX. These extensions are literal, not the configured ones.
        ObjectList dropped = new ObjectList(5);
        if (indexFileName == null) {
            if (indexNames == null) {
                DbfTable.collectIndexFiles(dropped, parent, indexExtensions, flags, accessMode,
                        context, true);
            } else if (indexNames.size() == 1) {
                indexFileName = (String) indexNames.get(0) + ".IDX";
                indexNames = null;
            } else {
                indexFileName = tableName + ".CDX";
            }
        } else if (indexFileName.length() < 5 || indexFileName.charAt(indexFileName.length() - 4) != '.') {
            if (indexNames != null && indexNames.size() == 1) {
                indexFileName = indexFileName + ".IDX";
            } else {
                indexFileName = indexFileName + ".CDX";
            }
        }
        if (indexFileName != null) {
            TablePath indexPath = parent.getTablePath().sibling(indexFileName);
            if (!indexPath.exists()) {
                if (ifExists) {
                    return 0;
                }
                throw SQLState.SQLException("Failed to drop index from " + indexPath
                        + " because it doesn't exist.", 393216);
            }
            // Tag names left set at this point mean removing single tags from a compound file,
            // which is refused. Several names therefore always end here, or in the missing-file
            // case.
            if (indexNames != null) {
                throw SQLState.SQLException("Now DBF can't remove one index name from a compound index file",
                        393216);
            }
            dropped.add(indexPath);
        }
        for (int i = 0; i < dropped.size(); i++) {
            ((TablePath) dropped.get(i)).delete();
        }
        // The structural flag is cleared once table.CDX is no longer a file; the returned count is
        // the number of paths passed to delete.
        if (parent.hasStructuralIndex() && !parent.getTablePath().sibling(tableName, "CDX").isFile()) {
            parent.setStructuralIndex(false);
        }
        return dropped.size();
    }
    // ------------------------------ Index dealt with more than one operations ------------------------

    private FileLock[] acquireLocks(final ObjectList entries,
            final int accessForWriting)
            throws SQLException {
        // One slot per tag. A tag whose file was already locked by an earlier tag gets a null
        // slot, so each file is locked once. If a lock fails, the locks taken so far are released
        // before the exception is rethrown.
        FileLock locks[] = new FileLock[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            DataFile indexFile = ((IndexTag) entries.get(i)).getFile();

            // entries sharing one file share one lock
            int j = 0;
            for (; j < i; j++) {
                if (locks[j] != null && indexFile == ((IndexTag) entries.get(j)).getFile()) {
                    break;
                }
            }
            if (j == i) {
                try {
                    locks[i] = ((IndexTag) entries.get(i)).openIndex(
                            openMode, false, accessForWriting);
                } catch (SQLException se) {
                    FileLock.releaseAll(locks);
                    throw se;
                }
            }
        }
        return locks;
    }
    // ------------------------------ Index dealt with one record. ------------------------

    protected void insertRecord(final int recno, byte[] p_records, int pos,
            final int accessForWriting, String p_codecode) throws SQLException {
        // Adds record recno, whose bytes start at pos in p_records, to every tag.
        insertEntries(allEntries, recno, p_records, pos, accessForWriting, p_codecode);
    }

    /**
     * Adds the key to each tag in order. If tag i fails, keys are removed again from tags 0 to
     * i−1. Each undo failure is chained after the original, which is what gets rethrown. A
     * filtered-out record is skipped the same way by both addKey and removeKey, so the undo stays
     * symmetric. Locks are always released.
     */
    private synchronized void insertEntries(final ObjectList entries, final int recno,
            byte[] p_records, int pos, final int accessForWriting, String p_codecode)
            throws SQLException {
        FileLock locks[] = acquireLocks(entries, accessForWriting);
        SQLException se = null;
        int i = 0;

        try {
            for (i = 0; i < entries.size(); i++) {
                IndexTag index = (IndexTag) entries.get(i);
                addKey(index, recno, p_records, pos, p_codecode);
            }
        } catch (SQLException exp) {
            se = exp;
            for (int j = 0; j < i; j++) {
                IndexTag index = (IndexTag) entries.get(j);
                try {
                    removeKey(index, recno, p_records, pos,
                            p_codecode);
                } catch (SQLException exc) {
                    se.setNextException(exc);
                    se = exc;
                }
            }
            throw exp;
        } finally {
            FileLock.releaseAll(locks);
        }
    }

    protected void deleteRecord(final int recno,
            byte[] p_records, int pos, final int accessForWriting, String p_codecode)
            throws SQLException {
        // Removes record recno's keys from every tag.
        deleteEntries(allEntries, recno, p_records, pos, accessForWriting, p_codecode);
    }

    /**
     * Mirror of insertEntries: keys are removed in tag order, and if one removal fails, the keys
     * already removed are added back before the original exception is rethrown.
     */
    private synchronized void deleteEntries(final ObjectList entries, final int recno,
            byte[] p_records, int pos, final int accessForWriting, String p_codecode)
            throws SQLException {
        FileLock locks[] = acquireLocks(entries, accessForWriting);
        SQLException se = null;
        int i = 0;

        try {
            for (i = 0; i < entries.size(); i++) {
                IndexTag index = (IndexTag) entries.get(i);
                removeKey(index, recno, p_records, pos, p_codecode);
            }
        } catch (SQLException exp) {
            se = exp;
            for (int j = 0; j < i; j++) {
                IndexTag index = (IndexTag) entries.get(j);
                try {
                    addKey(index, recno, p_records, pos, p_codecode);
                } catch (SQLException exc) {
                    se.setNextException(exc);
                    se = exc;
                }
            }
            throw exp;
        } finally {
            FileLock.releaseAll(locks);
        }
    }

    /**
     * Loads the record into the shared buffer and evaluates the filter and key inside one lock, so
     * another thread cannot load a different record in between. A record the filter excludes
     * returns false without touching the index; otherwise the computed key goes to searchBelow for
     * this record number.
     */
    protected boolean removeKey(IndexTag index,
            int recno, byte[] p_record, int pos, String p_codecode)
            throws SQLException {
        Object filterobj = index.filter;
        Object valobject;

        synchronized (recordBuffer) {
            recordBuffer.load(recno, p_record, pos);
            if (filterobj != null
                    && !ExpressionUtil.isTrue(filterobj, 1,
                    p_codecode)) {
                return false;
            }
            valobject = ExpressionUtil.evaluate(
                    index.expression, 1, p_codecode);
        }
        return index.searchBelow(valobject, recno, p_codecode);
    }

    /**
     * Same evaluation as removeKey, but the key is passed to searchAbove. Returns false without
     * touching the index when the filter excludes the record.
     */
    private boolean addKey(IndexTag index,
            final int recno, byte[] p_record, int pos, String p_codecode)
            throws SQLException {
        Object filterobj = index.filter;
        Object compareValobject = null;
        synchronized (recordBuffer) {
            recordBuffer.load(recno, p_record, pos);
            if (filterobj != null
                    && !ExpressionUtil.isTrue(filterobj, 1,
                    p_codecode)) {
                return false;
            }
            compareValobject = ExpressionUtil.evaluate(
                    index.expression, 1, p_codecode);
        }
        return index.searchAbove(compareValobject, recno, p_codecode);
    }

    protected void updateRecord(final int recno, byte[] p_records, int pos,
            byte[] old_rec, int old_pos, final int accessForWriting, String p_codecode)
            throws SQLException {
        // Applies the change from old_rec at old_pos to p_records at pos for every tag.
        updateEntries(allEntries, recno, p_records, pos,
                old_rec, old_pos, accessForWriting, p_codecode);
    }

    /**
     * Updates tags in order under the shared locks. Tags handled before a failing one keep their
     * new keys; the exception propagates once the locks are released.
     */
    protected synchronized void updateEntries(final ObjectList entries, final int recno,
            byte[] p_records, int pos, byte[] old_rec, int old_pos,
            final int accessForWriting, String p_codecode) throws SQLException {
        FileLock locks[] = acquireLocks(entries, accessForWriting);

        try {
            for (int i = 0; i < entries.size(); i++) {
                IndexTag index = (IndexTag) entries.get(i);

                updateEntry(index, recno, p_records, pos, old_rec, old_pos,
                        p_codecode);
            }
        } finally {
            FileLock.releaseAll(locks);
        }
    }

    /**
     * Adds the key from the new bytes first, then removes the key from the old bytes. Any failure
     * in either step is reported as a corrupted-index error, with the cause as its next exception.
     */
    private void updateEntry(IndexTag index,
            final int recno, byte[] p_records, int pos, byte[] old_rec,
            int old_pos, String p_codecode) throws SQLException {
        try {
            addKey(index, recno, p_records, pos, p_codecode);
            removeKey(index, recno, old_rec,
                    old_pos, p_codecode);
            return;
        } catch (SQLException exp) {
            SQLException se = SQLState.SQLException("Failed to update Record "
                    + recno + " because of corrupted index file."
                    + " For more information, please use SQLException.getNextException().",
                    143360);
            se.setNextException(exp);
            throw se;
        }
    }

    protected void verifyUniqueKeys(ConstraintHandler constraintFailure,
            int recno, byte[] oldRec, byte[] newRec, final int accessForWriting,
            String p_codecode) throws SQLException {
        // Checks every tag in uniqueEntries; a null oldRec skips the comparison with the old key.
        for (int i = 0; i < uniqueEntries.size(); i++) {
            IndexTag index = (IndexTag) uniqueEntries.get(i);

            verifyUniqueKey(constraintFailure, index, recno, oldRec, newRec, accessForWriting,
                    p_codecode);
        }
    }

    /**
     * Locks the tag's file and loads newRec at offset 0. If the filter excludes the new record, or
     * an update keeps the same key, nothing is checked. Otherwise the key is looked up, and the
     * error names the record that already holds it. For example, recno 12 whose key matches record
     * 7 throws; a match on record 12 itself passes.
     */
    private void verifyUniqueKey(ConstraintHandler constraintFailure,
            IndexTag index, int recno, byte[] oldRec, byte[] newRec,
            final int accessForWriting, String p_codecode) throws SQLException {
        FileLock lock = index.openIndex(openMode, false, accessForWriting);

        try {
            Object valobject;
            synchronized (recordBuffer) {
                recordBuffer.load(recno, newRec, 0);
                if (index.filter != null
                        && !ExpressionUtil.isTrue(
                        index.filter, 1, p_codecode)) {
                    return; // rec is filtered out
                }
                valobject = ExpressionUtil.evaluate(
                        index.expression, 1, p_codecode);
            }
            if (oldRec != null) {
                // skip the check when the old record had the same key in this index
                synchronized (recordBuffer) {
                    recordBuffer.load(recno, oldRec, 0);
                    if ((index.filter == null
                            || ExpressionUtil.isTrue(index.filter, 1, p_codecode))
                            && ValueUtil.valuesEqual(valobject,
                            ExpressionUtil.evaluate(index.expression, 1, p_codecode))) {
                        return; // the old value is the same as the new one.
                    }
                }
            }
            // Builds the key pair in the tag's own key length; rec[0] is later handed to the
            // duplicate handler.
            byte rec[][] = index.computeKeyPair(index.keyLength, valobject,
                    p_codecode);

            int dup = 0;

            // DBFTable tags search through a CdxKeyComparator root; all others through an
            // IdxNode root.
            if (index instanceof DBFTable) {
                dup = ((CdxKeyComparator) index.refreshRoot()).lookupRecord(rec);
            } else {
                dup = ((IdxNode) index.refreshRoot()).search(rec);
            }

            // A DuplicateKeyHandler may replace the found record number, for example to let the
            // statement resolve the conflict itself.
            if (constraintFailure instanceof DuplicateKeyHandler) {
                dup = ((DuplicateKeyHandler) constraintFailure).resolve(dup, rec[0],
                        recordBuffer,
                        index, 1, p_codecode);
            }
            // 0 is treated as "no record found", and a match on recno itself counts as no
            // conflict.
            if (dup != 0 && dup != recno) {
                throw SQLState.SQLException(
                        "Failed to insert a duplicate key for conflict with record "
                        + dup,
                        143360);
            }
        } finally {
            // The lock taken at the start is released on every path, including the early returns
            // for filtered or unchanged keys.
            FileLock.release(lock);
        }
    }
}
