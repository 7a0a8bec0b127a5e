/*
 * Adapts the generic file database to Paradox table files kept in a catalog folder and its sub
 * folders. The constructor turns connection properties into a file version, a block size, a
 * missing-memo mode on the shared TableContext and, when NETDIR is given, a shared network lock
 * manager. Metadata methods scan the catalog folder, and every matching sub folder when a
 * non-empty schema pattern is given, then turn each matching table file into a result row and sort
 * the rows with the database collator. Table creation, import, alteration, indexing and
 * maintenance resolve the table file and pass it to ParadoxTable, ParadoxTableFile or IndexBuilder
 * with this database's buffer size and table context. Isolation levels above read uncommitted are
 * lowered before they reach the base class.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.TableContext;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.PropertyUtil;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.FileDatabase;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.ConstraintSql;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.TableStorage;
import com.valsalia.sql.common.ColumnResolver;
import com.valsalia.sql.common.ConnectionId;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Paradox Database
 */
public final class ParadoxDatabase extends FileDatabase
{
	/** table file extension */
	protected String getFileExtension()
	{
		// Returns the instance field, which nothing in this class reassigns, so it stays "db";
		// every table-name pattern and file lookup below appends it.
		return fileExtension;
	}

	/** default file extension */
	private static final String defaultExtension = "db";
	/** table file extension */
	private String fileExtension = defaultExtension;
	/** table file version, set from the versionNumber property */
	private byte fileVersion = 0x0c;

	/**
	 * Stays 0 unless the blockSize property gives at least 1024; passed on when tables are
	 * created, altered or indexed.
	 */
	private int blockSize = 0;
	/**
	 * Set only when the context's access mode is negative and a NETDIR property is present;
	 * applyNetDirectory reads it from the connection's database.
	 */
	private NetLockManager netDirectory = null;

	/** constructor */
	public ParadoxDatabase(TableContext pool, Properties info, ConnectionId connId) throws SQLException
	{
		// The base constructor runs first, so getTableContext used below already returns the
		// shared context; zero-byte files are flagged for dropping on that context.
		super(pool, info, connId);
		pool.dropZeroByteFiles = true;
		if (info != null)
		{
			String s = info.getProperty("versionNumber");
			if (s != null)
			{
				// The version is scaled by ten and compared against ascending thresholds, so the
				// first matching branch wins: "4.5" gives 45, which fails the 35 and 40 tests and
				// takes the 0x09 branch, while "7" gives 70 and falls through to 0x0c. Text that
				// is not a number throws NumberFormatException out of the constructor.
				float vn = Float.parseFloat(s) * 10;
				if (vn < 35)
				{
					fileVersion = 0x03;
				}
				else if (vn < 40)
				{
					fileVersion = 0x04;
				}
				else if (vn < 50)
				{
					fileVersion = 0x09;
				}
				else if (vn < 70)
				{
					fileVersion = 0x0b;
				}
				else
				{
					fileVersion = 0x0c;
				}
			}
			// block size, rounded down to a multiple of 1024
			String blockSizeProp = info.getProperty("blockSize");
			if (blockSizeProp != null)
			{
				// Integer division rounds down to a multiple of 1024: 3000 gives 2048, while 1000
				// gives 0 and a negative value stays negative, so neither passes the check below
				// and the field keeps 0. Non-numeric text throws NumberFormatException.
				int size = Integer.parseInt(blockSizeProp, 10);
				int blockSize = (size / 1024) * 1024;
				if (blockSize > 0)
				{
					this.blockSize = blockSize;
				}
			}
			// if missing memo file
			String value = PropertyUtil.getProperty(info, "missingMemoFile", "MissingMemoFile");
			if (value != null)
			{
				if (value.equalsIgnoreCase("ignore"))
				{
					// The mode is stored as a code on the shared TableContext, 1 for ignore and 2
					// for repair, where table code reads it.
					this.getTableContext().missingMemoMode = 1;
				}
				else if (value.equalsIgnoreCase("repair"))
				{
					this.getTableContext().missingMemoMode = 2;
				}
			}
		}
		// Runs only after the version, block size and memo mode have been applied, so those
		// settings are already in place.
		initialize(pool);
		// init RecordBuffer
		recordBuffer = new RecordBuffer(this);
		// NETDIR is honoured only when the context's access mode is negative; otherwise
		// netDirectory stays null and applyNetDirectory does nothing.
		if (info != null && pool.accessMode < 0)
		{
			String dir = info.getProperty("NETDIR");
			if (dir != null)
			{
				// A relative NETDIR path is resolved against the table context before the shared
				// lock manager for that folder is looked up.
				dir = FileUtil.resolvePath(dir, pool);
				netDirectory = NetLockManager.getShared(pool, new DbFile(dir));
			}
		}
	}

	@Override
	protected String getDriverName()
	{
		return ParadoxDriver.getDriverName();
	}

	// -------------------------------------------------------------------
	// for Meta
	// -------------------------------------------------------------------
	// add the table files of a folder that match the table name pattern
	private static final void addMatchingTables(ParadoxDatabase database,
			ObjectVector tables,
			DbFile parent, // parent folder
			String catalog, // catalog
			String schema, // schema
			String tableSpec, // table name
			String tableTypes, // table type
			int bufSize, // buffer size
			TableContext rt) throws SQLException
	{
		// Turns the table pattern into a file-name pattern: null or empty becomes "%.db", "ORDERS"
		// becomes "ORDERS.db", and "orders.DB" is kept because the test lower-cases the pattern
		// first.
		if (tableSpec == null || tableSpec.length() == 0)
		{
			tableSpec = "%." + database.getFileExtension();
		}
		else
		{
			if (!tableSpec.toLowerCase().endsWith("." + database.getFileExtension()))
			{
				tableSpec += "." + database.getFileExtension();
			}
		}
		// A null listing means the folder could not be read, so nothing is added.
		String[] fileNames = listFiles(parent);
		if (fileNames == null)
		{
			return;// folder not exists
		}
		for (int i = 0; i < fileNames.length; i++)
		{
			DbFile f = parent.getChild(fileNames[i]);
			// legal file
			if (!f.isFile())
			{
				continue;
			}
			// legal mask
			if (!FileDatabase.matchesPattern(f.getName(), tableSpec))
			{
				continue;
			}
			// Each file is added as entry kind 1, the same code findTables passes to
			// addAliasEntries, with the table name taken from the file rather than the pattern.
			FileDatabase.addTableEntry(1, tables, database, f, catalog, schema, f.getTableName(), tableTypes);
		}// end of for
	}// end of addMatchingTables

	// find all tables, including those of matching sub folders
	private static final ObjectVector findTables(ParadoxDatabase db,
			String catalog, // catalog
			String schemaPattern, // schema
			String tableNamePattern, String tableTypes, // table type
			int bufSize, // buffer size
			TableContext rt) throws SQLException
	{
		// The catalog root is the start point; when it is not a folder the result is an empty
		// vector rather than an error.
		DbFile dir = db.getDirectory(catalog, null);
		if (!dir.isDirectory())
		{
			return new ObjectVector(0);
		}
		ObjectVector tables = new ObjectVector(40);
		// add this tables
		if (FileDatabase.matchesPattern("", schemaPattern))
		{
			addMatchingTables(db, tables, dir, // folder to scan
					catalog, null, // catalog, schema
					tableNamePattern, // table name
					tableTypes, bufSize, rt);
			// add alias
			db.addAliasEntries(1, tables, catalog, null, tableNamePattern, tableTypes);
		}
		// add tables of sub folders
		if (schemaPattern != null && schemaPattern.length() > 0)
		{
			ObjectVector tnTables = new ObjectVector(10);
			ObjectVector dirs = new ObjectVector(10);
			// Fills two parallel vectors: the folder file and its schema name always sit at the
			// same index, which the loop below relies on.
			collectSubTables(db, tnTables, dirs,
					null, dir, // folderToScan
					schemaPattern, // select pattern
					rt.bufferSize, rt.tableProperty);
			// loop dirs
			for (int i = 0, len = tnTables.size(); i < len; i++)
			{
				// Each matching sub folder's tables are added with that folder's upper-case path
				// as their schema.
				addMatchingTables(db, tables,
						(DbFile) tnTables.get(i), // parent
						catalog, (String) dirs.get(i), // catalog, schema
						tableNamePattern, // table name
						tableTypes, bufSize, rt);
			}// end of for
		}
		return tables;
	}// end of findTables

	// add one entry per matching table file
	private static final void addEntries(ParadoxDatabase db,
			ObjectVector entries,
			DbFile parent, // parent
			String catalog, // catalog
			String schema, // schema
			String tableNamePattern, // table mask
			String tableType, String property)
			throws SQLException
	{
		// Matching table files of one folder; each becomes one row.
		ObjectVector vector = listTableFiles(db, parent, tableNamePattern);
		for (int i = 0, len = vector.size(); i < len; i++)
		{
			String fileName = ((DbFile) vector.get(i)).getTableName();
			// Rows have ten slots, only the first five are filled and the rest stay null; the
			// table name is repeated as the remarks column.
			Object entry[] = new Object[10];
			entry[0] = catalog;// table catalog (may be null)
			entry[1] = schema;// table schema (may be null)
			entry[2] = fileName;// table name
			entry[3] = tableType;// table type
			entry[4] = fileName;// explanatory comment on the table
			entries.add(entry);
		}// end of for
	}// end of addEntries

	/** table files of a folder that match the name pattern */
	private static ObjectVector listTableFiles(ParadoxDatabase db, DbFile dir, String schemaPattern) throws SQLException
	{
		ObjectVector v = new ObjectVector();
		String list[] = listFiles(dir);
		// An unreadable folder yields an empty vector.
		if (list == null)
		{
			return v;
		}
		if (!dir.isDirectory())
		{
			dir = dir.getParent();
		}
		// Same normalization as in addMatchingTables, so a bare name or an empty pattern matches
		// only files with the table extension.
		if (schemaPattern == null || schemaPattern.length() == 0)
		{
			schemaPattern = "%." + db.getFileExtension();
		}
		else
		{
			if (!schemaPattern.toLowerCase().endsWith("." + db.getFileExtension()))
			{
				schemaPattern += "." + db.getFileExtension();
			}
		}
		for (int i = 0; i < list.length; i++)
		{
			DbFile temp = dir.getChild(list[i]);
			if (!temp.isFile())
			{
				continue;// folder not allowed
			}
			if (!FileDatabase.matchesPattern(temp.getName(), schemaPattern))
			{
				continue;
			}
			v.add(temp);
		}// end of for
		return v;
	}// end of bb

	// get all sub folders matching the schema pattern, recursively
	private static final void collectSubTables(ParadoxDatabase db,
			ObjectVector tables, // folder file
			ObjectVector dirs, // folder name
			String parent, // parent
			DbFile dir, // folder
			String schemaPattern, // schema
			int bufSize, // buffer size
			String property)// property
			throws SQLException
	{
		// A null listing ends this branch of the walk without error.
		String list[] = listEntries(dir);
		if (list == null)
		{
			return;// folder not exists
		}
		for (int i = 0; i < list.length; i++)
		{
			DbFile temp = dir.getChild(list[i]);
			if (!temp.isDirectory())
			{
				continue;
			}
			// Schema names are the upper-cased folder names joined with '/' from the scan root:
			// folder "sales" with child "q1" gives "SALES" and "SALES/Q1", and each is matched
			// against the pattern on its own.
			String dirName = temp.getName().toUpperCase();
			if (parent != null)
			{
				dirName = new StringBuffer(parent).append('/').append(dirName).toString();
			}
			if (FileDatabase.matchesPattern(dirName, schemaPattern))
			{
				tables.add(temp);// folder file
				dirs.add(dirName);// folder name
			}
			// Recursion goes on whether or not the folder matched, so the pattern "SALES/%" still
			// finds "SALES/Q1" although "SALES" itself does not match it.
			collectSubTables(db, tables, dirs, dirName, // parent
					temp, // folder
					schemaPattern, // schema
					bufSize, property);
		}// end of for
	}

	// list tables and views
	private static final ObjectVector listTablesAndViews(ParadoxDatabase db,
			String catalog, // catalog
			String schemaPattern, // schema
			String tableNamePattern, // table name
			String tableNames[], // table type
			String property)// property
			throws SQLException
	{
		ObjectVector tables = new ObjectVector(40);
		// add tables
		if (tableNames == null || ArrayUtil.indexOf((Object[]) tableNames, "TABLE") >= 0)
		{
			DbFile dir = db.getDirectory(catalog, null);
			if (dir.isDirectory())
			{
				if (FileDatabase.matchesPattern("", schemaPattern))
				{
					addEntries(db, tables, dir, catalog, null, tableNamePattern, "TABLE", property);
				}
				if (schemaPattern != null && schemaPattern.length() > 0)
				{// add schemas
					ObjectVector dirs = new ObjectVector(10);
					ObjectVector tnDirs = new ObjectVector(10);
					// Note the argument order: dirs receives folder files and tnDirs the schema
					// names, index for index.
					collectSubTables(db, dirs, tnDirs, null, dir, schemaPattern, db.getBufferSize(), property);
					for (int i = 0, len = dirs.size(); i < len; i++)
					{
						String schema = (String) tnDirs.get(i);// schema name
						addEntries(db, tables, (DbFile) dirs.get(i), catalog, schema, tableNamePattern, "TABLE",
								property);
					}// end of for
				}
			}
		}
		// add views
		if (tableNames == null || ArrayUtil.indexOf((Object[]) tableNames, "VIEW") >= 0)
		{
			// Views are added through the base class as entry kind 8 with a null schema, whatever
			// schema pattern was asked for.
			db.addViewEntries(8, tables, catalog, null, tableNamePattern, null, property);
		}
		return tables;
	}

	/** tables */
	@Override
	protected ObjectVector getTables(String catalog, // catalog
			String schema, // schema
			String table, // table name mask
			String types[], // table type list
			String property)// property
			throws SQLException
	{
		// All three arguments go through normalizePattern before any matching.
		String pCatalog = normalizePattern(catalog);
		String pSchema = normalizePattern(schema);
		String pTable = normalizePattern(table);
		// -------------------------------------------------------------------
		// stage 1
		// -------------------------------------------------------------------
		Object entries = listTablesAndViews(this, pCatalog, pSchema, pTable,
				types, property);
		// -------------------------------------------------------------------
		// stage 2
		// -------------------------------------------------------------------
		// sort by TABLE_TYPE, TABLE_SCHEM, TABLE_NAME (zero-based column indexes)
		int orders[] =
		{ 3, 1, 2 };
		// Rows are sorted by table type, then schema, then table name, comparing with the database
		// collator.
		entries = sortEntries((ObjectVector) entries, orders, getCollator());
		return (ObjectVector) entries;
	}

	@Override
	protected ObjectVector getIndexInfo(String catalog, // catalog
			String schema, // schema
			String table, // table name
			String property)// property
			throws SQLException
	{
		String pCatalog = normalizePattern(catalog);
		String pSchema = normalizePattern(schema);
		String pTable = normalizePattern(table);
		// -------------------------------------------------------------------
		// stage 1
		// -------------------------------------------------------------------
		Object entries = findTables(this, pCatalog, pSchema, pTable, property, getBufferSize(), getTableContext());
		// -------------------------------------------------------------------
		// stage 2
		// -------------------------------------------------------------------
		// sort by zero-based columns 1, 2 and 16
		int orders[] =
		{ 1, 2, 16 };
		// Rows are ordered by columns 1, 2 and 16 with the collator.
		entries = sortEntries((ObjectVector) entries, orders, getCollator());
		return (ObjectVector) entries;
	}

	/** table file in the catalog and schema folder */
	private static DbFile openTable(ParadoxDatabase db, String catalog, String schema, String name)
			throws SQLException
	{
		// The file is built from the catalog/schema folder, the name and the extension and is
		// returned even when it does not exist; callers test it themselves.
		DbFile dir = db.getDirectory(catalog, schema);
		if (dir.isDirectory())
		{
		}
		return dir.getTableFile(name, db.getFileExtension());
	}

	// -------------------------------------------------------------------
	// getTablePrivileges
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getTablePrivileges(String catalog, // catalog
			String schema, // name pattern
			String table, // table
			String property) throws SQLException
	{
		String pCatalog = normalizePattern(catalog);
		String pSchema = normalizePattern(schema);
		String pTable = normalizePattern(table);
		// -------------------------------------------------------------------
		// stage 1
		// -------------------------------------------------------------------
		ObjectVector entries = new ObjectVector(40);
		// The table pattern is used as a plain name, so at most one table file is looked up here.
		DbFile table2 = openTable(this, pCatalog, pSchema, pTable);
		if (table2.isFile())
		{
			// Added as entry kind 2, and only when the file exists.
			FileDatabase.addTableEntry(2, entries, this, table2, pCatalog,
					pSchema, table2.getTableName(), // table name
					property);// property
		}
		// Aliases are included only when the empty string matches the schema pattern, as in
		// findTables.
		if (FileDatabase.matchesPattern("", pSchema))
		{
			addAliasEntries(2, entries, pCatalog, pSchema, pTable, property);
		}
		// -------------------------------------------------------------------
		// stage 2
		// -------------------------------------------------------------------
		// sort by TABLE_NAME, PRIVILEGE (zero-based column indexes)
		int orders2[] =
		{ 2, 5 };
		// Sorted by table name and then by privilege.
		entries.sort(orders2, getCollator());
		return entries;
	}

	// -------------------------------------------------------------------
	// getTypeInfo
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getTypeInfo() throws SQLException
	{
		// Each row has 18 slots laid out like the JDBC getTypeInfo columns: type name,
		// java.sql.Types code, precision, literal prefix and suffix, create params, nullable, case
		// sensitive, searchable, unsigned, fixed scale, auto increment, local name, minimum and
		// maximum scale. Slots left unset stay null.
		ObjectVector v = new ObjectVector(14);
		Object entries[];
		// BIT => -7
		entries = new Object[18];
		// The array is added before it is filled; the vector keeps the same array reference, so
		// the assignments that follow still show up in the result.
		v.add(entries);
		entries[0] = "BIT";
		entries[1] = new Short((short) -7);
		entries[2] = StringCodec.toInteger(1);
		// NULLABLE 1 means the type accepts nulls, and SEARCHABLE 2 means basic searching only,
		// without LIKE.
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[10] = Boolean.FALSE;
		entries[12] = "Bit";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 0);// max scale
		// BOOLEAN => 16
		entries = new Object[18];
		v.add(entries);
		entries[0] = "BOOLEAN";
		entries[1] = new Short((short) 16);
		entries[2] = StringCodec.toInteger(1);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[10] = Boolean.FALSE;
		entries[12] = "Boolean";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 0);// max scale
		// BLOB => 2004
		entries = new Object[18];
		v.add(entries);
		entries[0] = "BLOB";
		entries[1] = new Short((short) 2004);
		entries[2] = StringCodec.toInteger(Integer.MAX_VALUE);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		// SEARCHABLE 0: large binary values cannot appear in WHERE clauses.
		entries[8] = new Short((short) 0);
		entries[10] = Boolean.FALSE;
		entries[12] = "Blob";
		// JAVA_OBJECT => 2000
		entries = new Object[18];
		v.add(entries);
		entries[0] = "JAVA_OBJECT";
		entries[1] = new Short((short) 2000);
		entries[2] = StringCodec.toInteger(Integer.MAX_VALUE);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 0);
		entries[10] = Boolean.FALSE;
		entries[12] = "JAVA_OBJECT";
		// CLOB => 2005
		entries = new Object[18];
		v.add(entries);
		entries[0] = "CLOB";
		entries[1] = new Short((short) 2005);
		entries[2] = StringCodec.toInteger(Integer.MAX_VALUE);
		entries[3] = "'";
		entries[4] = "'";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		// SEARCHABLE 3: character data supports all comparisons, including LIKE.
		entries[8] = new Short((short) 3);
		entries[10] = Boolean.FALSE;
		entries[12] = "Clob";
		// CHAR => 1
		entries = new Object[18];
		v.add(entries);
		entries[0] = "CHAR";
		entries[1] = new Short((short) 1);
		entries[2] = StringCodec.toInteger(254);
		entries[3] = "'";
		entries[4] = "'";
		entries[5] = "max length";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 3);
		entries[10] = Boolean.FALSE;
		entries[12] = "Character column with width n";
		// VARCHAR => 12
		entries = new Object[18];
		v.add(entries);
		entries[0] = "VARCHAR";
		entries[1] = new Short((short) 12);
		entries[2] = StringCodec.toInteger(254);
		entries[3] = "'";
		entries[4] = "'";
		entries[5] = "max length";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 3);
		entries[10] = Boolean.FALSE;
		entries[12] = "Character column with width n";
		// DOUBLE => 8
		entries = new Object[18];
		v.add(entries);
		entries[0] = "FLOAT";
		entries[1] = new Short((short) 8);
		entries[2] = StringCodec.toInteger(15);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.FALSE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Double";
		// NUMERIC => 2
		entries = new Object[18];
		v.add(entries);
		entries[0] = "NUMERIC";
		entries[1] = new Short((short) 2);
		entries[2] = StringCodec.toInteger(18);
		entries[5] = "precision,scale";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.FALSE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Numeric column of width n with d decimal places";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 18);// max scale
		// DECIMAL => 3
		entries = new Object[18];
		v.add(entries);
		entries[0] = "DECIMAL";
		entries[1] = new Short((short) 3);
		entries[2] = StringCodec.toInteger(18);
		entries[5] = "precision,scale";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.FALSE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Floating numeric column of  width n with d decimal places";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 18);// max scale
		// CURRENCY => 1112
		entries = new Object[18];
		v.add(entries);
		entries[0] = "OTHER (Currency)";
		entries[1] = new Short((short) 1112);
		entries[2] = StringCodec.toInteger(15);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.TRUE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Currency";
		// Scale is fixed: minimum and maximum are both 4.
		entries[13] = new Short((short) 4);// min scale
		entries[14] = new Short((short) 4);// max scale
		// INTEGER => 4
		entries = new Object[18];
		v.add(entries);
		entries[0] = "INTEGER";
		entries[1] = new Short((short) 4);
		entries[2] = StringCodec.toInteger(10);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.FALSE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Integer";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 0);// max scale
		// DATE => 91
		entries = new Object[18];
		v.add(entries);
		entries[0] = "DATE";
		entries[1] = new Short((short) 91);
		entries[2] = StringCodec.toInteger(10);
		entries[3] = "{";
		entries[4] = "}";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[10] = Boolean.FALSE;
		entries[12] = "Date";
		// TIMESTAMP => 93
		entries = new Object[18];
		v.add(entries);
		entries[0] = "TIMESTAMP";
		entries[1] = new Short((short) 93);
		entries[2] = StringCodec.toInteger(19);
		entries[3] = "{";
		entries[4] = "}";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[10] = Boolean.FALSE;
		entries[12] = "Timestamp";
		entries[13] = new Short((short) 0);// min scale
		entries[14] = new Short((short) 0);// max scale
		// LONGVARBINARY => -4
		entries = new Object[18];
		v.add(entries);
		entries[0] = "LONGVARBINARY";
		entries[1] = new Short((short) -4);
		entries[2] = StringCodec.toInteger(Integer.MAX_VALUE);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 0);
		entries[10] = Boolean.FALSE;
		entries[12] = "Binary Large Object";
		// VARBINARY => -3
		entries = new Object[18];
		v.add(entries);
		entries[0] = "VARBINARY";
		entries[1] = new Short((short) -3);
		entries[2] = StringCodec.toInteger(254);
		entries[3] = "'";
		entries[4] = "'";
		entries[5] = "prefer length";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 3);
		entries[10] = Boolean.FALSE;
		entries[12] = "Binary column of width n";
		// BINARY => -2
		entries = new Object[18];
		v.add(entries);
		entries[0] = "BINARY";
		entries[1] = new Short((short) -2);
		entries[2] = StringCodec.toInteger(254);
		entries[3] = "'";
		entries[4] = "'";
		entries[5] = "prefer length";
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.TRUE;
		entries[8] = new Short((short) 3);
		entries[10] = Boolean.FALSE;
		entries[12] = "Binary column of width n";
		// GRAPHICS => 1113
		entries = new Object[18];
		v.add(entries);
		entries[0] = "OTHER (Graphics,n)";
		entries[1] = new Short((short) 1113);
		entries[2] = StringCodec.toInteger(15);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.TRUE;
		entries[11] = Boolean.FALSE;
		entries[12] = "Graphics";
		entries[13] = new Short((short) 4);// min scale
		entries[14] = new Short((short) 4);// max scale
		// OLE => 1114
		entries = new Object[18];
		v.add(entries);
		entries[0] = "OTHER (OLE,n)";
		entries[1] = new Short((short) 1114);
		entries[2] = StringCodec.toInteger(15);
		entries[6] = StringCodec.toInteger(1);
		entries[7] = Boolean.FALSE;
		entries[8] = new Short((short) 2);
		entries[9] = Boolean.FALSE;
		entries[10] = Boolean.TRUE;
		entries[11] = Boolean.FALSE;
		entries[12] = "OLE";
		entries[13] = new Short((short) 4);// min scale
		entries[14] = new Short((short) 4);// max scale
		return v;
	}

	// -------------------------------------------------------------------
	// getImportedKeys
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getImportedKeys(String mCatalog, // catalog
			String mSchema, // schema
			String mTable, // table name
			boolean nullable, // nullable
			boolean datamustLoad) throws SQLException
	{
		String pCatalog = normalizePattern(mCatalog);
		String pSchema = normalizePattern(mSchema);
		String pTable = normalizePattern(mTable);
		// -------------------------------------------------------------------
		// stage 1
		// -------------------------------------------------------------------
		DbFile table2 = openTable(this, pCatalog, pSchema, pTable);
		// Key rows come from the base class as kind 3; slots 0 to 2 of every row are then
		// overwritten with the normalized catalog, schema and table arguments.
		ObjectVector entries = FileDatabase.getKeyEntries(3, nullable,
				this, table2, pCatalog, pSchema, pTable);
		for (int i = 0; i < entries.size(); i++)
		{
			Object entry[] = (Object[]) entries.get(i);
			entry[0] = pCatalog;
			entry[1] = pSchema;
			entry[2] = pTable;
		}// end of for
		// -------------------------------------------------------------------
		// stage 2
		// -------------------------------------------------------------------
		// sort by zero-based columns 3, 6, 5 and 7
		int orders2[] =
		{ 3, 6, 5, 7 };
		// Ordered by columns 3, 6, 5 and 7 with the collator.
		entries.sort(orders2, getCollator());
		return entries;
	}

	// -------------------------------------------------------------------
	// getSuperTables
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getSuperTables(String mCatalog, // catalog
			String mSchema, // schema
			String mType) throws SQLException
	{
		// No super tables are reported: the result is an empty vector.
		ObjectVector vector = new ObjectVector(0);
		return vector;
	}

	// -------------------------------------------------------------------
	// getBestRowIdentifier
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getBestRowIdentifier(String mCatalog, // catalog
			String mSchema, // schema
			String mTable, // table name
			int scope, // best row identifier scope
			boolean nullable) throws SQLException
	{
		// The primary key decides the identifier; when it is empty the row-id entry from the base
		// class is used instead.
		ObjectVector usingIndex = getPrimaryKeys(mCatalog, mSchema, mTable);
		ObjectVector vector = new ObjectVector();
		if (usingIndex.size() == 0)
		{
			Object row[] = getRowIdEntry(mCatalog, // catalog
					mSchema, // schema
					mTable);// table
			// A null row-id entry leaves the result empty.
			if (row != null)
			{
				vector.add(row);
			}
		}
		else
		{
			// with more than two key columns only the _rowid_ column is used
			for (int i = 0; i < usingIndex.size(); i++)
			{
				Object mRow[] = (Object[]) usingIndex.get(i);
				// With more than two key rows only the _rowid_ row survives: keys A, B and _rowid_
				// give one row, while keys A and B give two.
				if ((usingIndex.size() > 2) && !"_rowid_".equals(mRow[3])) continue;
				Object row[] = new Object[8];
				row[1] = mRow[3];
				if ("_rowid_".equals(row[1]))
				{
					// Using JDBC codes, _rowid_ is reported with temporary scope 0 as pseudo
					// column 2, and a real key column with transaction scope 1 as not-pseudo 1.
					row[0] = new Short((short) 0);// scope
					row[7] = new Short((short) 2);// pseudo column
				}
				else
				{
					row[0] = new Short((short) 1);// scope
					row[7] = new Short((short) 1);// not pseudo column
				}
				// The column name goes in the property argument, and a column is dropped unless
				// exactly one row comes back.
				ObjectVector v2 = getIndexInfo(mCatalog, mSchema, mTable, (String) row[1]);
				if (v2.size() != 1)
				{
					continue;
				}
				Object mRow2[] = (Object[]) v2.get(0);
				row[2] = mRow2[4];// data type
				row[3] = mRow2[5];// type name
				row[4] = mRow2[6];// column size
				row[5] = mRow2[7];// buffer length
				row[6] = mRow2[8];// decimal digits
				vector.add(row);
			}// end of for
		}
		return vector;
	}

	// -------------------------------------------------------------------
	// getSuperTypes
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getSuperTypes(String mCatalog, // catalog
			String mSchema, // schema
			String mType) throws SQLException
	{
		// No super types are reported.
		ObjectVector entries = new ObjectVector(0);
		return entries;
	}

	// -------------------------------------------------------------------
	// getPrimaryKeys
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getPrimaryKeys(String mCatalog, // catalog
			String mSchema, // schema
			String mTable) throws SQLException
	{
		String pCatalog = normalizePattern(mCatalog);
		String pSchema = normalizePattern(mSchema);
		String pTable = normalizePattern(mTable);
		// -------------------------------------------------------------------
		// stage 1
		// -------------------------------------------------------------------
		DbFile table2 = openTable(this, pCatalog, pSchema, pTable);
		ObjectVector entries = FileDatabase.getKeyEntries(4, true, this, table2, pCatalog, pSchema, pTable);
		for (int i = 0; i < entries.size(); i++)
		{
			Object entry[] = (Object[]) entries.get(i);
			entry[0] = pCatalog;// TABLE_CAT
			entry[1] = pSchema;// TABLE_SCHEM
			entry[2] = pTable;// TABLE_NAME
		}// end of for
		// -------------------------------------------------------------------
		// stage 2
		// -------------------------------------------------------------------
		// sort by COLUMN_NAME (zero-based column index 3)
		int orders2[] =
		{ 3 };
		entries.sort(orders2, getCollator());
		return entries;
	}

	// -------------------------------------------------------------------
	// getProcedures
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getProcedures(String mCatalog, // catalog
			String mSchema, // schema
			String mType) throws SQLException
	{
		// No procedures are reported.
		ObjectVector entries = new ObjectVector(0);
		return entries;
	}

	// -------------------------------------------------------------------
	// getUDTs
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getUDTs(String mCatalog, // catalog
			String mSchema, // schema
			String mType) throws SQLException
	{
		// No user-defined types are reported.
		ObjectVector entries = new ObjectVector(0);
		return entries;
	}

	// -------------------------------------------------------------------
	// getVersionColumns
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getVersionColumns(String mCatalog, // catalog
			String mSchema, // schema
			String mType, String columnPattern, String property, String partition) throws SQLException
	{
		// No version columns are reported.
		ObjectVector entries = new ObjectVector(0);
		return entries;
	}

	// -------------------------------------------------------------------
	// getAttributes
	// -------------------------------------------------------------------
	@Override
	protected ObjectVector getAttributes(String mCatalog, // catalog
			String mSchema, // schema
			String mType, int[] columns) throws SQLException
	{
		// No attributes are reported.
		ObjectVector entries = new ObjectVector(0);
		return entries;
	}

	// -------------------------------------------------------------------
	// Overrides
	// -------------------------------------------------------------------
	@Override
	protected DbFile resolveTable(ColumnResolver tc) throws SQLException
	{
		// "name.db" parsed as qualifier "name" and table "db" is the file name itself
		if (tc.getQualifier() != null && tc.getName().equalsIgnoreCase(fileExtension))
		{
			// A case-insensitive match on the extension rejoins the parts: qualifier "orders" and
			// name "DB" become name "orders.DB" with no qualifier.
			tc.setName(tc.getQualifier() + "." + tc.getName());
			tc.setQualifier(null);
		}
		DbFile df = findTable(tc);
		// A table file that is missing raises an SQLException here, so callers never receive a
		// file that does not exist.
		if (!df.exists())
		{
			throw SQLState.SQLException("Table " + df + " doesn't exist.", 212992);
		}
		return df;
	}

	@Override
	protected TableCursor createCursor(RecordBuffer rb, // RecordBuffer
			DbFile dbf, // file
			ColumnResolver tc, // table
			int sensitivity,
			int lockMode,
			boolean createScratch) throws SQLException
	{
		// Each call builds a new ParadoxTable, taking this database's buffer size and table
		// context.
		return new ParadoxTable(rb, // RecordBuffer
				dbf, // file
				tc, // table
				sensitivity,
				getBufferSize(),
				getTableContext(),
				lockMode, createScratch);
	}

	@Override
	protected TableCursor createRowCursor(DatabaseConnection c2, String tableName, // table name
			int operation,
			int lockMode,
			boolean createScratch) throws SQLException
	{
		// The connection must also be a TableStorage, or the cast throws ClassCastException.
		return new ParadoxTable((TableStorage) c2, tableName, // table name
				operation,
				getBufferSize(),
				getTableContext(),
				lockMode, createScratch);
	}

	// -------------------------------------------------------------------
	// abstracts
	// -------------------------------------------------------------------
	private DbFile findTable(ColumnResolver tc) throws SQLException
	{
		// Name case handling follows the context's caseSensitive flag, and the table extension is
		// added during resolution.
		return FileDatabase.resolveFile(this, getTableContext().caseSensitive,
				tc,
				getFileExtension(), false);
	}

	@Override
	protected int writeRecords(boolean callerOwnTransaction, ColumnResolver resolver, // table to create
			ObjectVector data,
			ObjectVector[] indexdefs)
			throws SQLException
	{
		// The only call that uses fileVersion; the block size and buffer size also go to the new
		// table and its indexes.
		return ParadoxTableFile.createTableWithIndexes(callerOwnTransaction, findTable(resolver), data, indexdefs,
				fileVersion, blockSize, getBufferSize(), getTableContext());
	}

	@Override
	protected int importData(boolean callerOwnTransaction, // if caller own
															// transaction
			ColumnResolver resolver, // table to create
			InputStream in) throws SQLException
	{
		// Unlike writeRecords, import passes neither file version nor block size.
		return ParadoxTableFile.createTableFromStream(callerOwnTransaction, findTable(resolver), in, getBufferSize(),
				getTableContext());
	}

	@Override
	protected int applyUpdates(ColumnResolver tc, IntHashMap map) throws SQLException
	{
		DbFile file = findTable(tc);
		// The table is altered first; constraints are applied only afterwards, and their update
		// count is added to the total.
		int ret = ParadoxTable.alterTable(file, map, blockSize, getBufferSize(), getTableContext());
		// constraints are applied through an SQL statement
		ObjectVector constraints = (ObjectVector) map.get(192);
		if (constraints != null)
		{
			String sql = ConstraintSql.toAlterSql(tc, ConstraintSql.buildConstraints(null, constraints));
			// A null SQL string means there is nothing to apply, and no statement is created.
			if (sql != null)
			{
				Statement s = createStatement();
				try
				{
					ret += s.executeUpdate(sql);
				}
				finally
				{
					// The statement is closed even when executeUpdate throws.
					s.close();
				}
			}
		}
		return ret;
	}

	@Override
	protected int updateTable(boolean callerOwnTransaction, // if caller own
															// transaction
			ColumnResolver tc, String indexName, boolean unique, IndexDefinition[] defs) throws SQLException
	{
		TableCursor m = null;
		try
		{
			// The cursor is opened only to obtain the table file and its name for IndexBuilder,
			// which needs a ParadoxTable cursor.
			m = openCursor(3, // operation
					tc, // table name
					3,
					0,
					false);
			return IndexBuilder.createIndexes(callerOwnTransaction, ((ParadoxTable) m).getFile(),
					m.getTableName(),
					indexName, unique, defs, blockSize, getBufferSize(), getTableContext(), getCollator());
		}
		finally
		{
			// The cursor is closed whether index creation succeeds or throws.
			CursorUtil.close(m, -1);
		}
	}

	@Override
	protected int deleteRows(boolean callerOwnTransaction, ColumnResolver resolver, String fName, ObjectVector rows)
			throws SQLException
	{
		// Delegates to dropIndexFile with the resolved file, the name and rows given.
		return ParadoxTableFile.dropIndexFile(findTable(resolver), callerOwnTransaction, fName, rows, getBufferSize(),
				getTableContext());
	}

	@Override
	protected int reindexFile(ColumnResolver resolver, ObjectVector positions) throws SQLException
	{
		TableCursor m = null;
		try
		{
			m = openCursor(142, // operation
					resolver, // table name
					3,
					0,
					false);
			// The reopened cursor and the row positions are passed to updateRows with the collator
			// for key ordering.
			return ParadoxTable.updateRows((ParadoxTable) m, positions, // positions
					3, // operation
					getBufferSize(),
					getTableContext(), getCollator());
		}
		catch (SQLException ex)
		{
			// Any SQLException is wrapped in one with a reindex message, and the original is
			// chained with setNextException so callers can still reach it.
			SQLException ex2 = SQLState.SQLException("Failed to reindex file for " + ex.getMessage(), 393216);
			ex2.setNextException(ex);
			throw ex2;
		}// end catch ex
		finally
		{
			// Runs after the catch too, so the cursor is closed even when the wrapped exception is
			// thrown.
			CursorUtil.close(m, -1);
		}// end finally
	}

	@Override
	protected int repairTable(boolean callerOwnTransaction, // if caller own
															// transaction
			ColumnResolver resolver) throws SQLException
	{
		// Delegates to packTable with the resolved file.
		return ParadoxTableFile.packTable(callerOwnTransaction, findTable(resolver), getBufferSize(), getTableContext());
	}

	@Override
	protected int truncateTable(boolean callerOwnTransaction, ColumnResolver resolver) throws SQLException
	{
		// Delegates to ParadoxTable.truncateTable with the resolved file.
		return ParadoxTable.truncateTable(callerOwnTransaction, findTable(resolver), getBufferSize(),
				getTableContext());
	}

	@Override
	protected int compactTable(boolean callerOwnTransaction, ColumnResolver resolver) throws SQLException
	{
		// Delegates to ParadoxTable.dropTable with the resolved file.
		return ParadoxTable.dropTable(callerOwnTransaction, findTable(resolver), getBufferSize(), getTableContext());
	}

	// ---------------------------------------------------------
	// transaction operations
	// read committed, repeatable read and serializable fall back to read uncommitted
	@Override
	protected void setIsolationLevel(int isolationLevel)
	{
		// Read committed, repeatable read or serializable become read uncommitted before the base
		// class sees them; read uncommitted and none pass through unchanged.
		if (isolationLevel == Connection.TRANSACTION_READ_COMMITTED
				|| isolationLevel == Connection.TRANSACTION_REPEATABLE_READ
				|| isolationLevel == Connection.TRANSACTION_SERIALIZABLE)
		{
			isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
		}
		super.setIsolationLevel(isolationLevel);
	}

	// ---------------------------------------------------------
	// network locking
	protected static void applyNetDirectory(DatabaseConnection connection, ParadoxTableFile peer) throws SQLException
	{
		// A null connection does nothing; otherwise its database must be a ParadoxDatabase, or the
		// cast fails.
		if (connection != null)
		{
			ParadoxDatabase master = (ParadoxDatabase) connection.getDatabase();
			if (master.netDirectory != null)
			{
				TableContext pool = master.getTableContext();
				// A new block directory is built on each call from the shared lock manager and the
				// folder of the table's primary file, then the data file's base name is registered
				// with the table context.
				ParadoxBlockDirectory dir = new ParadoxBlockDirectory(master.netDirectory,
						peer.getPrimaryFile().table.getParent());
				dir.register(pool, peer.getDataFile().getBaseName());
			}
		}
	}

}
