/*
 * Exposes folders of delimited text files as a JDBC connection: each file whose extension matches
 * the binary or CSV extension is a table, nested folders act as catalogs and schemas, and the
 * metadata methods build their answers by walking the file tree under the connection's source
 * folder. The constructor reads separator, quote, header and comment settings into the shared
 * csvOptions, then may run schema scripts through this same connection. Table names are turned
 * into files by resolveTable and chooseTableFile, and every open, create, drop, truncate and pack
 * picks CSV options or null by the chosen file's extension. Write operations hand off to Table,
 * TextTable and TextIndexSet.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ParamMap;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteBuffer;
import com.valsalia.global.EscapeUtil;
import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.AbstractTableStatement;
import com.valsalia.sql.BaseRow;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FileNameUtil;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.RowUpdater;
import com.valsalia.sql.SqlConnection;
import com.valsalia.sql.StatementUtils;
import com.valsalia.sql.TableHandle;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.ResultHandler;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.StorageFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connection whose tables are files with either of two configurable extensions, held in
 * fileExtension and csvFileExtension; the metadata lookups below try the first before the second.
 */
final public class CsvFileDriver extends SqlConnection
{

	protected final static String BINARY_FORMAT = "BIN";
	protected final static String LOB_FORMAT = "LOB";
	protected final static String CSV_FORMAT = "CSV";
	protected final static String CSL_FORMAT = "CSL";
	protected final static String VLL_FORMAT = "VLL";

	/**
	 * Both extensions start as the constants above and are replaced only by non-null property
	 * values other than "."; the listing code compares them against upper-cased names.
	 */
	private String fileExtension = BINARY_FORMAT;
	private String csvFileExtension = CSV_FORMAT;

	private String getFileExtension()
	{
		return fileExtension;
	}

	private String getCsvFileExtension()
	{
		return csvFileExtension;
	}

	/**
	 * The folder a catalog or schema names under root; root itself when the name is null (none
	 * given, or "." or "" after normalizeName).
	 */
	private static FilePath resolveFolder(FilePath root, String name) throws SQLException
	{
		return name == null ? root : root.resolve(name);
	}

	/**
	 * Splits one setting into a header-line count or comment text; charsetId and charsetName are
	 * reset first, so a null comment leaves both empty. Example: "3" gives charsetId 3 and
	 * charsetName of three CRLF pairs, while "# a\r\nb\n" gives charsetId 2 and keeps the text,
	 * since CR followed by LF counts once.
	 */
	private static final void setComment(CharsetInfo options, String comment)
	{
		options.charsetId = 0;
		options.charsetName = null;
		if (comment != null)
		{
			// The value is unescaped before use, so escape sequences written in the property or
			// column value become real characters, line breaks included.
			String str2 = Charsets.toStringValue(EscapeUtil.unescape(comment.toCharArray()));
			try
			{
				int headLines = Integer.parseInt(str2);
				// Only counts from 1 to 2999 take the line-count branch; "0" or "5000" fall
				// through and are counted as text, and with no line breaks they leave charsetId 0
				// and charsetName null.
				if (headLines > 0 && headLines < 3000)
				{
					options.charsetId = headLines;
					options.charsetName = "";
					for (int li = 0; li < headLines; li++)
					{
						options.charsetName += "\r\n";
					}
					return;
				}
			}
			catch (NumberFormatException nfe)
			{
				// not a line count, the value is taken as comment text
			}
			// getBytes uses the platform charset, which is enough here because only the CR and LF
			// bytes are counted.
			byte[] names = str2.getBytes();
			for (int i = 0; i < names.length; i++)
			{
				if (names[i] == '\n')
					options.charsetId++;
				else if (names[i] == '\r')
				{
					options.charsetId++;
					if ((i + 1 < names.length) && (names[i + 1] == '\n'))
						i++;
				}
			}
			// Text without any line break is dropped, leaving charsetName null.
			if (options.charsetId > 0)
				options.charsetName = str2;
		}
	}

	/**
	 * Connection-wide CSV defaults; getCsvOptions returns this same object, so a caller that
	 * changes its fields changes the defaults for every later table on this connection.
	 */
	private CharsetInfo csvOptions = new CharsetInfo((byte) ',', CharsetInfo.quoteByte, null, 0, false, true, false, '\n', false, false);

	protected CharsetInfo getCsvOptions()
	{
		return csvOptions;
	}

	/**
	 * Receives drop requests for table names that FileNameUtil.isDelegateName accepts, in place of
	 * a file drop.
	 */
	protected FileNameUtil delegate = new FileNameUtil();

	/**
	 * Reads the text settings before connectCatalogWith runs, and runs the schema scripts last,
	 * after session is set, because they execute statements through this connection.
	 */
	public CsvFileDriver(DriverConfig config, Properties props, ResultHandler rb) throws SQLException
	{
		super(config, props, rb);
		config.flagE = true;
		if (props != null)
		{
			// An extension of "." is ignored, so it cannot clear the default.
			String ext = props.getProperty("fileExtension");
			if (ext != null && !ext.equalsIgnoreCase("."))
			{
				this.fileExtension = ext;
			}

			ext = props.getProperty("csvfileExtension");
			if (ext != null && !ext.equalsIgnoreCase("."))
			{
				this.csvFileExtension = ext;
			}
			// Only the first character of the unescaped value is kept, cast to a byte; a character
			// above 255 is cut to its low byte.
			String val = props.getProperty("_CSV_Separator");
			if (val != null && val.length() > 0)
			{
				val = Charsets.toStringValue(EscapeUtil.unescape(val.toCharArray()));
				csvOptions.separator = (byte) val.charAt(0);
			}

			// An empty _CSV_Quoter turns quoting off. With no _CSV_Quoter at all, quoting stays on
			// only when the separator is a comma or a semicolon; for example a tab separator alone
			// leaves quote null.
			val = props.getProperty("_CSV_Quoter");
			if (val != null)
			{
				if (val.length() > 0)
				{
					val = Charsets.toStringValue(EscapeUtil.unescape(val.toCharArray()));
					csvOptions.quote = new Byte((byte) val.charAt(0));
				}
				else
					csvOptions.quote = null;
			}
			else if (csvOptions.separator != ',' && csvOptions.separator != ';')
			{
				csvOptions.quote = null;
			}

			csvOptions.hasHeader = DriverConfig.getBoolean(props, "_CSV_Header", false);

			setComment(csvOptions, props.getProperty("_CSV_Comment"));

			csvOptions.trimValues = DriverConfig.getBoolean(props, "soloMode", true);
			csvOptions.nullAsEmpty = DriverConfig.getBoolean(props, "readOnlyMode", false);

			// A non-numeric maxScanRows makes Integer.parseInt throw NumberFormatException out of
			// the constructor.
			val = props.getProperty("maxScanRows");
			if (val != null)
			{
				csvOptions.bomLength = Integer.parseInt(val);
			}

			csvOptions.quoted = DriverConfig.getBoolean(props, "ignoreDirtyData", false);
			csvOptions.skipEmpty = DriverConfig.getBoolean(props, "ignoreDirtyXML", false);

		}
		// One-slot array that connectCatalogWith can fill with an extension.
		Object extension[] = new Object[1];
		connectCatalogWith(config, extension);

		// The reference comparison is true only while csvFileExtension still holds the CSV_FORMAT
		// constant, so a value set through csvfileExtension normally keeps priority over the one
		// from the catalog.
		if (extension[0] != null && (csvFileExtension == CSV_FORMAT))
			csvFileExtension = (String) extension[0];

		// Assigned before the schema scripts below run their statements.
		session = new com.valsalia.sql.RowUpdater(this);
		
		if( props != null ){
			// A schemaFile holds statements and is executed line by line joined, while an
			// odbcSchemaFile is first turned into statements by TextSchemaReader using the
			// configured encoding.
			String schema = props.getProperty("schemaFile");
			if( schema != null && schema.length() > 0 ){
				loadSchemaFile(schema);
			}
			schema = props.getProperty("odbcSchemaFile");
			if( schema != null && schema.length() > 0 ){
				// A relative name is tried against the data source first, then through
				// openCatalogFile. A file found by neither fails the connection.
				FilePath f = getConnInfo().source.resolve(schema);
				if( !f.isPlainFile() ){
					f = openCatalogFile(schema);
				}
				if( !f.isPlainFile() ){
					throw SQLState.SQLException("odbc schema file " + f + " doesn't exist.", 258048);
				}
				schema = com.valsalia.sql.text.TextSchemaReader.buildSchema(f, config.encoding);
				// An empty result from buildSchema runs nothing.
				if( schema.length() > 0 ){
					executeScript(schema);
				}
			}
		}
	}

	/**
	 * Unlike loadSchemaFile, this resolves only through openCatalogFile and passes no charset.
	 */
	static protected String readText(String schemaFile) throws SQLException
	{
		FilePath f = openCatalogFile(schemaFile);
		return com.valsalia.sql.text.TextSchemaReader.buildSchema(f, null);
	}

	/**
	 * Resolves the file against the source folder, then through openCatalogFile, and fails with an
	 * SQLException when neither gives a plain file. Lines are decoded in the connection encoding,
	 * empty lines are dropped, and the rest are joined with CRLF and run as one update through
	 * executeScript.
	 */
	private void loadSchemaFile(String fullName) throws SQLException
	{
		FilePath f = getConnInfo().source.resolve(fullName);
		if( !f.isPlainFile() ){
			f = openCatalogFile(fullName);
		}
		if( !f.isPlainFile() ){
			throw SQLState.SQLException("Schema file " + f + " doesn't exist.", 258048);
		}
		AbstractStorage sf = StorageFactory.openStorage(f, 6, getTransactionFlags(), getConnInfo());
		int off = 0;
		ByteBuffer bb = new com.valsalia.global.ByteBuffer(100);
		// Capacity is only a hint taken from the file length; the cast to int is for the
		// StringBuffer constructor.
		StringBuffer sbb = new StringBuffer((int) sf.getLength());

		int thisLen;
		// readLineInto returns the bytes consumed, so off advances line by line, and a result of
		// zero or less ends the loop.
		while ((thisLen = sf.readLineInto(off, bb)) > 0)
		{
			off += thisLen;
			String s = bb.getString(getConnInfo().encoding);
			// The buffer is cleared after each decode, so every line is read into an empty buffer.
			bb.clear();
			if (s == null || s.length() == 0)
			{
				continue;
			}
			sbb.append(s);
			sbb.append('\r');
			sbb.append('\n');
		}
		sf.close();
		String old = null;

		// A file that has only empty lines executes nothing.
		if (sbb.length() > 0)
		{
			executeScript(sbb.toString());
		}
	}

	/**
	 * Runs a whole script as one executeUpdate with escape processing on; the statement is closed
	 * in finally, so it is released even when the script fails.
	 */
	private void executeScript(String s) throws SQLException
	{
		Statement sm = createStatement();
		try
		{
			sm.setEscapeProcessing(true);
			sm.executeUpdate(s);
		}
		finally
		{
			sm.close();
		}
	}

	protected String getDriverSuffix()
	{
		return TextDriver.getTrialVersion();
	}

	// TABLES / COLUMNS

	private static final void collectTables(CsvFileDriver driver, ObjectList list, FilePath folder, String catalog, String schema, String table, String schemaPattern, int isolation, DriverConfig config) throws SQLException
	{
		// Adds one fillTableInfo entry for each matching file in folder; a folder that
		// getChildNames rejects adds nothing. The column pattern is passed in the slot named
		// schemaPattern and reaches fillTableInfo.
		String[] names = getChildNames(driver, folder);
		if (names == null)
			return;

		String dbfPattern = table;
		String csvPattern = table;

		// With the defaults, an empty table gives "%.BIN" and "%.CSV"; "orders" gives "orders.BIN"
		// and "orders.CSV"; "orders.CSV" keeps itself as the CSV pattern and gives
		// "orders.CSV.BIN" for the other. The endsWith test upper-cases only the table name.
		if (table == null || table.length() == 0)
		{
			dbfPattern = "%." + driver.getFileExtension();
			csvPattern = "%." + driver.getCsvFileExtension();
		}
		else if (table.toUpperCase().endsWith("." + driver.getCsvFileExtension()))
		{
			dbfPattern = table + "." + driver.getFileExtension();
		}
		else if (table.toUpperCase().endsWith("." + driver.getFileExtension()))
		{
			csvPattern = table + "." + driver.getCsvFileExtension();
		}
		else
		{
			dbfPattern = table + "." + driver.getFileExtension();
			csvPattern = table + "." + driver.getCsvFileExtension();
		}

		for (int i = 0; i < names.length; i++)
		{
			FilePath f = folder.resolve(names[i]);
			if (f.isPlainFile())
			{
				// A file is kept when it matches either pattern; anything that is not a plain file
				// is skipped.
				if (!matchesPattern(f.getName(), dbfPattern) && !matchesPattern(f.getName(), csvPattern))
					f = null;
				if (f != null)
				{
					SqlConnection.fillTableInfo(1, list, driver, f, catalog, schema, f.getParent(), schemaPattern);
				}
			}
		}
	}

	/**
	 * Returns an empty list when the catalog folder fails isArchive. Tables directly in that
	 * folder are added when an empty schema name matches schemaPattern; a non-empty pattern then
	 * also adds tables from every nested folder whose path name matches.
	 */
	private static final ObjectList listColumns(CsvFileDriver driver, FilePath rootFolder, String catalog, String schemaPattern, String tablePattern, String colPattern, int isolation, DriverConfig config, String qualifier) throws SQLException
	{
		FilePath folder = resolveFolder(rootFolder, catalog);
		if (!folder.isArchive())
			return new ObjectList(0);
		ObjectList list = new ObjectList(40);

		if (matchesPattern("", schemaPattern))
			collectTables(driver, list, folder, catalog, null, tablePattern, colPattern, isolation, config);

		if (schemaPattern != null && schemaPattern.length() > 0)
		{
			ObjectList folders = new ObjectList(10);
			ObjectList names = new ObjectList(10);
			// folders and names are filled in step, so index i of one belongs to index i of the
			// other.
			collectTableNames(folders, names, null, folder, schemaPattern, qualifier);
			for (int i = 0; i < folders.size(); i++)
			{
				collectTables(driver, list, (FilePath) folders.get(i), catalog, (String) names.get(i), tablePattern, colPattern, isolation, config);
			}
		}
		return list;
	}

	/**
	 * Appends one ten-entry row per matching file: catalog, schema, table, type, the table name
	 * again, then five nulls. The extension patterns are built the same way as in collectTables.
	 */
	private static final void addTableRows(CsvFileDriver driver, ObjectList list, FilePath folder, String catalog, String schema, String pattern, String type, String tableQualifier) throws SQLException
	{
		String[] names = getChildNames(driver, folder);
		if (names == null)
			return;
		// Uses the folder from getDirectory when the given path fails isArchive.
		if (!folder.isArchive())
			folder = folder.getDirectory();
		String dbfPattern = pattern;
		String csvPattern = pattern;

		if (pattern == null || pattern.length() == 0)
		{
			dbfPattern = "%." + driver.getFileExtension();
			csvPattern = "%." + driver.getCsvFileExtension();
		}
		else if (pattern.toUpperCase().endsWith("." + driver.getCsvFileExtension()))
		{
			dbfPattern = pattern + "." + driver.getFileExtension();
		}
		else if (pattern.toUpperCase().endsWith("." + driver.getFileExtension()))
		{
			csvPattern = pattern + "." + driver.getCsvFileExtension();
		}
		else
		{
			dbfPattern = pattern + "." + driver.getFileExtension();
			csvPattern = pattern + "." + driver.getCsvFileExtension();
		}

		ObjectList tables = new ObjectList();
		for (int i = 0; i < names.length; i++)
		{
			FilePath f = folder.resolve(names[i]);
			if (f.isPlainFile())
			{
				if (!matchesPattern(f.getName(), dbfPattern) && !matchesPattern(f.getName(), csvPattern))
					f = null;
				if (f != null)
				{
					String table = f.getParent();
					// the same table name with another extension is listed under its full file name
					if (tables.contains(table))
					{
						if (f.getExtension() != null)
						{
							table = f.getName();
						}
					}
					tables.add((Object) table);
					Object[] row =
					{ catalog, schema, table, type, table, null, null, null, null, null };
					list.add((Object) row);
				}
			}
			else if (f.isArchive())
			{
			}
		}
	}

	/**
	 * Walks the folder tree depth first and collects every nested folder whose path name matches
	 * pattern. Names are upper-cased and joined with '/', so folder b inside a is tested as "A/B".
	 * The walk goes into each folder whether it matched or not, so a nested folder can match below
	 * a parent that did not.
	 */
	private static final void collectTableNames(ObjectList folderList, ObjectList nameList, String nameSoFar, FilePath folder, String pattern, String tableQualifier) throws SQLException
	{
		String[] names = folder.list();
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++)
		{
			FilePath f = folder.resolve(names[i]);
			if (f.isArchive())
			{
				String lowerName = f.getName().toUpperCase();
				if (nameSoFar != null)
					lowerName = nameSoFar + '/' + lowerName;
				if (matchesPattern(lowerName, pattern))
				{
					folderList.add(f);
					nameList.add((Object) lowerName);
				}
				collectTableNames(folderList, nameList, lowerName, f, pattern, tableQualifier);
			}
		}
	}

	/**
	 * A non-null types array without an exact "TABLE" entry returns no rows, since every table
	 * here is reported with that type.
	 */
	private static final ObjectList listTables(CsvFileDriver driver, FilePath rootFolder, String catalog, String schemaPattern, String tablePattern, String[] types, String tableQualifier) throws SQLException
	{
		if (types != null && ArrayUtils.indexOf((Object[]) types, (Object) "TABLE") < 0)
		{
			return new ObjectList(0);
		}
		FilePath folder = resolveFolder(rootFolder, catalog);
		if (!folder.isArchive())
			return new ObjectList(0);
		ObjectList list = new ObjectList(40);

		// Tables in the catalog folder itself get a null schema; those in nested folders get the
		// upper-cased path name from collectTableNames.
		if (matchesPattern("", schemaPattern))
			addTableRows(driver, list, folder, catalog, null, tablePattern, "TABLE", tableQualifier);

		if (schemaPattern != null && schemaPattern.length() > 0)
		{
			ObjectList folders = new ObjectList(10);
			ObjectList names = new ObjectList(10);
			collectTableNames(folders, names, null, folder, schemaPattern, tableQualifier);

			for (int i = 0; i < folders.size(); i++)
			{
				String schema = (String) names.get(i);
				addTableRows(driver, list, (FilePath) folders.get(i), catalog, schema, tablePattern, "TABLE", tableQualifier);
			}
		}
		return list;
	}

	/**
	 * Names are normalized first, so "." or "" count as no name and resolveFolder falls back to
	 * the source folder. Rows are sorted on entries 3, 1 and 2, which are type, schema and table.
	 */
	protected com.valsalia.global.ObjectList getTables(String catalog, String schemaPattern, String tablePattern, String[] types, String tableQualifier) throws java.sql.SQLException
	{
		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		tablePattern = normalizeName(tablePattern);
		ObjectList result = listTables(this, getConnInfo().source, catalog, schemaPattern, tablePattern, types, tableQualifier);
		result.sort(new int[]
		{ 3, 1, 2 }, getCatalogName());
		return result;
	}

	/**
	 * Rows from fillTableInfo are sorted on entries 1, 2 and 16.
	 */
	protected com.valsalia.global.ObjectList getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws java.sql.SQLException
	{
		catalog = normalizeName(catalog);
		schemaPattern = normalizeName(schemaPattern);
		tablePattern = normalizeName(tablePattern);
		ObjectList result = listColumns(this, getConnInfo().source, catalog, schemaPattern, tablePattern, columnPattern, getTransactionFlags(), getConnInfo(), (getCatalogName()));

		int[] indices = new int[]
				{ 1, 2, 16 };
		result.sort(indices, getCatalogName());
		return result;
	}

	// KEYS

	protected com.valsalia.global.ObjectList getColumnPrivileges(String catalog, String schema, String table, String columnPattern) throws java.sql.SQLException
	{
		// Looks for the table file with the binary extension first and then the CSV extension, and
		// returns no rows when the folder fails isArchive or neither file is a plain file. Rows
		// come from fillTableInfo with kind 2, filtered by the column pattern, and are sorted on
		// entries 2 and 6.
		catalog = normalizeName(catalog);
		schema = normalizeName(schema);
		table = normalizeName(table);
		FilePath folder = resolveFolder(getConnInfo().source, catalog);
		folder = resolveFolder(folder, schema);
		if (!folder.isArchive())
			return new ObjectList(0);
		FilePath f = folder.resolve(table + "." + getFileExtension());
		if (!f.isPlainFile())
		{
			f = folder.resolve(table + "." + getCsvFileExtension());
			if (!f.isPlainFile())
				return new ObjectList(0);
		}
		ObjectList result = new ObjectList(40);
		SqlConnection.fillTableInfo(2, result, this, f, catalog, schema, f.getParent(), columnPattern);

		result.sort(new int[]
				{ 2, 6 }, getCatalogName());
		return result;
	}

	/**
	 * Lists the names of every nested folder under the source as one-entry rows, sorted, with
	 * "\".\"" put in front after the sort so it always stays first.
	 */
	protected ObjectList getTypeInfoRows() throws java.sql.SQLException
	{
		ObjectList result = new ObjectList(20);
		addCatalogs(result, getConnInfo().source, null);
		result.sort(new int[]
		{ 0 }, getCatalogName());
		Object[] row = new Object[1];
		row[0] = "\".\"";
		result.insert(0, row);
		return result;
	}

	/**
	 * Recursive step of getTypeInfoRows: a folder is added before its children, and nested names
	 * carry their parent path, for example "a/b".
	 */
	private void addCatalogs(ObjectList result, FilePath current, String parentName) throws SQLException
	{
		if (current == null)
			return;
		String[] names = current.list();
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				FilePath f = current.resolve(names[i]);
				if (f.isArchive())
				{
					String s = f.getName();
					if (parentName != null)
						s = parentName + '/' + s;
					Object[] catalog =
					{ s };
					result.add((Object) catalog);
					addCatalogs(result, f, s);
				}
			}
		}
	}

	/**
	 * Returns eighteen fixed rows in the column order of JDBC getTypeInfo, from TYPE_NAME to
	 * NUM_PREC_RADIX, added in a set order with no sort. Each row is a new eighteen-entry array
	 * and i is reset before it, so every row fills positions 0 to 17.
	 */
	protected ObjectList getSchemaRows() throws java.sql.SQLException
	{
		ObjectList result = new ObjectList(14);
		int i = 0;
		Object[] row = new Object[18];

		row[i++] = "BIT";
		row[i++] = new Short((short) java.sql.Types.BIT);
		row[i++] = Charsets.valueOf(1);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(java.sql.DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Bit";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 0);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "BOOLEAN";
		row[i++] = new Short((short) java.sql.Types.BOOLEAN);
		row[i++] = Charsets.valueOf(1);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Boolean";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 0);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "BLOB";
		row[i++] = new Short((short) java.sql.Types.BLOB);
		row[i++] = Charsets.valueOf(Integer.MAX_VALUE);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typePredNone);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Binary Large Object";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "JAVA_OBJECT";
		row[i++] = new Short((short) java.sql.Types.JAVA_OBJECT);
		row[i++] = Charsets.valueOf(Integer.MAX_VALUE);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typePredNone);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Java Serializable Object";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "CLOB";
		row[i++] = new Short((short) java.sql.Types.CLOB);
		row[i++] = Charsets.valueOf(Integer.MAX_VALUE);
		row[i++] = "\'";
		row[i++] = "\'";
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typeSearchable);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Character Large Object";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "CHAR";
		row[i++] = new Short((short) java.sql.Types.CHAR);
		row[i++] = Charsets.valueOf(254);
		row[i++] = "\'";
		row[i++] = "\'";
		row[i++] = "max length";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typeSearchable);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Character column with fixed width n";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "VARCHAR";
		row[i++] = new Short((short) java.sql.Types.VARCHAR);
		row[i++] = Charsets.valueOf(254);
		row[i++] = "\'";
		row[i++] = "\'";
		row[i++] = "prefer length";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typeSearchable);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Character column of width n";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "REAL";
		// REAL and FLOAT both report java.sql.Types.DOUBLE with precision 15, so a lookup by type
		// code finds two rows.
		row[i++] = new Short((short) java.sql.Types.DOUBLE);
		row[i++] = Charsets.valueOf(15);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = "Real";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "FLOAT";
		row[i++] = new Short((short) java.sql.Types.DOUBLE);
		row[i++] = Charsets.valueOf(15);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = "Float";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "NUMERIC";
		row[i++] = new Short((short) java.sql.Types.NUMERIC);
		row[i++] = Charsets.valueOf(18);
		row[i++] = null;
		row[i++] = null;
		row[i++] = "precision,scale";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = "Numeric column of width n with d decimal places";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 18);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "DECIMAL";
		row[i++] = new Short((short) java.sql.Types.DECIMAL);
		row[i++] = Charsets.valueOf(18);
		row[i++] = null;
		row[i++] = null;
		row[i++] = "precision,scale";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = "Floating numeric column of  width n with d decimal places";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 18);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "INTEGER";
		row[i++] = new Short((short) java.sql.Types.INTEGER);
		row[i++] = Charsets.valueOf(10);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = Boolean.FALSE;
		row[i++] = "Integer";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 0);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "DATE";
		row[i++] = new Short((short) java.sql.Types.DATE);
		row[i++] = Charsets.valueOf(10);
		row[i++] = "{";
		row[i++] = "}";
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Date";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "TIME";
		row[i++] = new Short((short) java.sql.Types.TIME);
		row[i++] = Charsets.valueOf(10);
		row[i++] = "{";
		row[i++] = "}";
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Time";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "TIMESTAMP";
		row[i++] = new Short((short) java.sql.Types.TIMESTAMP);
		row[i++] = Charsets.valueOf(19);
		row[i++] = "{";
		row[i++] = "}";
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.FALSE;
		row[i++] = new Short((short) DatabaseMetaData.typePredBasic);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Timestamp";
		row[i++] = new Short((short) 0);
		row[i++] = new Short((short) 0);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "LONGVARBINARY";
		row[i++] = new Short((short) java.sql.Types.LONGVARBINARY);
		row[i++] = Charsets.valueOf(Integer.MAX_VALUE);
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typePredNone);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Binary Large Object";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "VARBINARY";
		row[i++] = new Short((short) java.sql.Types.VARBINARY);
		row[i++] = Charsets.valueOf(254);
		row[i++] = "\'";
		row[i++] = "\'";
		row[i++] = "prefer length";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typeSearchable);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Binary column of width n";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		row = new Object[18];

		row[i++] = "BINARY";
		row[i++] = new Short((short) java.sql.Types.BINARY);
		row[i++] = Charsets.valueOf(254);
		row[i++] = "\'";
		row[i++] = "\'";
		row[i++] = "prefer length";
		row[i++] = Charsets.valueOf(DatabaseMetaData.typeNullable);
		row[i++] = Boolean.TRUE;
		row[i++] = new Short((short) DatabaseMetaData.typeSearchable);
		row[i++] = null;
		row[i++] = Boolean.FALSE;
		row[i++] = null;
		row[i++] = "Binary column of width n";
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		row[i++] = null;
		result.add((Object) row);

		i = 0;

		return result;
	}

	/**
	 * Resolves catalog and schema folders, then uses the binary-extension file when it exists and
	 * otherwise the CSV file when that exists; when neither exists the binary path is passed on
	 * unchanged.
	 */
	protected com.valsalia.global.ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws java.sql.SQLException
	{
		catalog = normalizeName(catalog);
		schema = normalizeName(schema);
		table = normalizeName(table);
		FilePath folder = resolveFolder(getConnInfo().source, catalog);
		folder = resolveFolder(folder, schema);
		if (!folder.isArchive())
			return new ObjectList(0);

		FilePath f = folder.resolve(table, getFileExtension());
		if (!f.exists())
		{
			FilePath csvFile = folder.resolve(table, getCsvFileExtension());
			if (csvFile.exists())
				f = csvFile;
		}
		// The first three entries of each row are then overwritten with the normalized names, so
		// callers see the names as given rather than as getTableIndexInfo wrote them. Rows are
		// sorted on entries 3, 6, 5 and 7.
		ObjectList result = SqlConnection.getTableIndexInfo(3, false, this, f, catalog, schema, table);
		for (int i = 0; i < result.size(); i++)
		{
			Object[] row = (Object[]) result.get(i);

			row[0] = catalog;
			row[1] = schema;
			row[2] = table;
		}

		result.sort(new int[]
				{ 3, 6, 5, 7 }, getCatalogName());

		return result;
	}

	/**
	 * No per-table grants are kept, so the list is always empty.
	 */
	protected com.valsalia.global.ObjectList getTablePrivileges(String catalog, String schema, String table) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	/**
	 * Builds best-row-identifier rows from getPrimaryKeys. Without keys it falls back to
	 * getRowIdColumn, adding nothing when that returns null. With keys, a key column is kept when
	 * the key has at most two columns or the column is _rowid_; for example a three-column key
	 * without _rowid_ gives an empty list.
	 */
	protected ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws java.sql.SQLException
	{
		ObjectList primaryKeys = getPrimaryKeys(catalog, schema, table);
		ObjectList list = new ObjectList();

		if (primaryKeys.size() == 0)
		{
			Object[] row = getRowIdColumn(catalog, schema, table);
			if (row != null)
				list.add((Object) row);
		}
		else
		{
			for (int i1 = 0; i1 < primaryKeys.size(); i1++)
			{
				Object[] keyColumns = (Object[]) primaryKeys.get(i1);
				if (primaryKeys.size() <= 2 || "_rowid_".equals((keyColumns)[3]))
				{
					Object[] primaryKeyColumns = new Object[8];
					// Entry 3 of a primary-key row is the column name, used here as the column
					// pattern for getColumns.
					primaryKeyColumns[1] = keyColumns[3];
					if ("_rowid_".equals(primaryKeyColumns[1]))
					{
						primaryKeyColumns[0] = new Short((short) DatabaseMetaData.bestRowTemporary);
						primaryKeyColumns[7] = new Short((short) DatabaseMetaData.bestRowPseudo);
					}
					else
					{
						primaryKeyColumns[0] = new Short((short) DatabaseMetaData.bestRowTransaction);
						primaryKeyColumns[7] = new Short((short) DatabaseMetaData.bestRowNotPseudo);
					}
					ObjectList rows = getColumns(catalog, schema, table, (String) primaryKeyColumns[1]);
					// Only an exact single match is used; entries 4 to 8 of the column row become
					// entries 2 to 6 here.
					if (rows.size() == 1)
					{
						Object[] info = (Object[]) rows.get(0);
						primaryKeyColumns[2] = info[4];
						primaryKeyColumns[3] = info[5];
						primaryKeyColumns[4] = info[6];
						primaryKeyColumns[5] = info[7];
						primaryKeyColumns[6] = info[8];
						list.add((Object) primaryKeyColumns);
					}
				}
			}
		}
		return list;
	}

	protected ObjectList getVersionColumns(String catalog, String schema, String table) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	/**
	 * Finds the table file the same way as getIndexInfo, asks getTableIndexInfo for key rows with
	 * kind 4, writes the normalized catalog, schema and table names into entries 0 to 2, and sorts
	 * on entry 3.
	 */
	protected ObjectList getPrimaryKeys(String catalog, String schema, String t) throws java.sql.SQLException
	{
		catalog = normalizeName(catalog);
		schema = normalizeName(schema);
		t = normalizeName(t);
		FilePath folder = resolveFolder(getConnInfo().source, catalog);
		folder = resolveFolder(folder, schema);
		if (!folder.isArchive())
			return new ObjectList(0);
		FilePath f = folder.resolve(t, getFileExtension());
		if (!f.exists())
		{
			FilePath csvFile = folder.resolve(t, getCsvFileExtension());
			if (csvFile.exists())
				f = csvFile;
		}
		ObjectList result = SqlConnection.getTableIndexInfo(4, true, this, f, catalog, schema, t);
		for (int i = 0; i < result.size(); i++)
		{
			Object[] row = (Object[]) result.get(i);
			row[0] = catalog;
			row[1] = schema;
			row[2] = t;
		}
		result.sort(new int[]
		{ 3 }, getCatalogName());
		return result;
	}

	protected ObjectList getImportedKeys(String catalog, String schema, String table) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	/**
	 * Text files hold no stored procedures and no type hierarchy, so these lists are empty.
	 */
	protected ObjectList getProcedures(String catalog, String schema, String procedure) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	protected ObjectList getSuperTables(String catalog, String schema, String table) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	protected com.valsalia.global.ObjectList getExportedKeys(String catalog, String schema, String table) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	protected com.valsalia.global.ObjectList getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	protected com.valsalia.global.ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws java.sql.SQLException
	{
		return new ObjectList(0);
	}

	/**
	 * Returns null when folder is null or fails isArchive, and every caller treats null as no
	 * tables.
	 */
	private static final String[] getChildNames(CsvFileDriver driver, FilePath folder) throws SQLException
	{
		if (folder != null && folder.isArchive())
			return folder.list();
		return null;
	}

	protected int executeNode(BaseRow dataSet) throws SQLException
	{
		// Only text Table data sets are accepted; any other row set fails the cast.
		com.valsalia.sql.text.Table table = (com.valsalia.sql.text.Table) dataSet;
		// The value returned by loadRows is passed back unchanged.
		return table.loadRows(getConnInfo());
	}

	// ALTER TABLE

	protected int alterTable(QualifiedName qname, ParamMap spec) throws SQLException
	{
		// Every call throws; no table change is done here.
		throw SQLState.SQLException("HXTT Text (CSV) doesn't support ALTER TABLE statement now. If you need that function, please let us know.", 393216);
	}

	// TRANSLATING TABLES TO FILES

	protected FilePath openCatalog(QualifiedName qname) throws SQLException
	{
		// Resolves a table name to its file and fails with an SQLException when that file does not
		// exist.
		String ext = null;
		// a name like "table.csv" arrives as schema "table" and name "csv"; join it back
		if (qname.getSchema() != null && (qname.getName().equalsIgnoreCase(fileExtension) || qname.getName().equalsIgnoreCase(csvFileExtension)))
		{
			// The joined name is written back into qname, so the caller's name object is changed.
			// Example: schema "orders" and name "csv" become name "orders.csv" with no schema, and
			// ext "csv" matches the CSV extension, so the CSV file is resolved directly.
			ext = qname.getName();

			qname.setName(qname.getSchema() + "." + qname.getName());
			qname.setSchema(null);
		}

		FilePath tableFile = ext == null ? chooseTableFile(qname) : resolveTable(qname, ext.equalsIgnoreCase(csvFileExtension));
		if (!tableFile.exists())
			throw SQLState.SQLException("Table " + tableFile + " doesn't exist.", 212992);
		return tableFile;
	}

	/**
	 * Passes the shared CSV options when the file has the CSV extension, compared without case, or
	 * the connection mode is 6; every other file gets null.
	 */
	protected AbstractRowSet openTable(TransactionManager tm, FilePath f, QualifiedName tableName, int mode, int memMb, boolean common) throws SQLException
	{
		return Table.openTable(tm, f, (getCsvFileExtension().equalsIgnoreCase(f.getExtension())) || (getConnInfo().mode == 6) ? getCsvOptions() : null, this, tableName, mode, getTransactionFlags(), getConnInfo(), memMb, common);
	}

	/**
	 * rs must be a ResultCursor, or the cast throws ClassCastException.
	 */
	protected BaseRow openRowFromHandle(TableHandle rs, String origin, int originSize, int memMb, boolean common) throws SQLException
	{
		return new Table((ResultCursor) rs, origin, originSize, getTransactionFlags(), getConnInfo(), memMb, common);
	}

	/**
	 * csv picks the CSV extension, otherwise the binary one, for resolveTableFile.
	 */
	private FilePath resolveTable(QualifiedName qname, boolean csv) throws SQLException
	{
		return SqlConnection.resolveTableFile(this, getConnInfo().source, qname, csv ? getCsvFileExtension() : getFileExtension(), true);
	}

	/**
	 * Picks the CSV file first in mode 6 and the binary file first otherwise, then may switch to
	 * the other file. Example: outside mode 6, with orders.BIN missing, orders.CSV on disk and
	 * neither in the pool, the CSV path is returned.
	 */
	private FilePath chooseTableFile(QualifiedName qname) throws SQLException
	{
		FilePath tableFile = resolveTable(qname, getConnInfo().mode == 6);
		String key = AbstractTableStatement.buildCacheKeyPrefix(tableFile, getTransactionFlags());
		// take the other format when it is already open or only it exists on disk
		if (!TextTable.currentPool().contains(key))
		{
			FilePath otherFile = resolveTable(qname, (getConnInfo().mode != 6));
			String otherKey = AbstractTableStatement.buildCacheKeyPrefix(otherFile, getTransactionFlags());
			// A primary file already in the pool is kept even when it is missing on disk.
			if (TextTable.currentPool().contains(otherKey) || (otherFile.isPlainFile() && !tableFile.isPlainFile()))
			{
				tableFile = otherFile;
			}
		}
		return tableFile;
	}

	// WRITING OPERATIONS

	protected int insertRows(boolean sess, QualifiedName qname, ObjectList columns, int[][] keys) throws SQLException
	{
		// A schema that is not a folder under the source is taken as the first part of a dotted
		// file name and joined back into the name, as in openCatalog.
		if (qname.getSchema() != null && !getConnInfo().source.resolve(qname.getSchema()).isArchive())
		{
			qname.setName(qname.getSchema() + "." + qname.getName());
			qname.setSchema(null);
		}
		// Mode 4 starts with no text options, so a binary-extension file is created unless a _CSV_
		// column below supplies options.
		CharsetInfo options = getConnInfo().mode == 4 ? null : new CharsetInfo(csvOptions);
		boolean customQuote = false;

		// The column list is walked from the end so that removing entry i does not shift entries
		// not yet visited; _CSV_ columns are removed and never become table columns.
		for (int i = columns.size() - 1; i >= 0; i--)
		{
			ColumnInfo col = (ColumnInfo) columns.get(i);
			if ("_CSV_Separator".equalsIgnoreCase(col.columnName))
			{
				if (options == null)
					options = new CharsetInfo(csvOptions);
				if ((col.getValue() instanceof String) && ((String) col.getValue()).length() > 0)
				{
					options.separator = (byte) Charsets.toStringValue(EscapeUtil.unescape(((String) col.getValue()).toCharArray())).charAt(0);
					// Either order of _CSV_Separator and _CSV_Quoter ends with an explicit quoter
					// in force: when the separator is seen first it clears the quote and the
					// quoter then sets it, and when the quoter is seen first customQuote stops the
					// separator from clearing it.
					if (options.separator != ',' && options.separator != ';')
					{
						// an explicit quoter keeps its value
						if (!customQuote)
							options.quote = null;
					}
				}
				columns.remove(i);
			}
			else if ("_CSV_Quoter".equalsIgnoreCase(col.columnName))
			{
				if (options == null)
					options = new CharsetInfo(csvOptions);
				if (col.getValue() instanceof String)
				{
					if (((String) col.getValue()).length() > 0)
					{
						String val = Charsets.toStringValue(EscapeUtil.unescape(((String) col.getValue()).toCharArray()));
						options.quote = new Byte((byte) val.charAt(0));
					}
					else
						options.quote = null;
					customQuote = true;
				}
				columns.remove(i);
			}
			else if ("_CSV_Header".equalsIgnoreCase(col.columnName))
			{
				if (options == null)
					options = new CharsetInfo(csvOptions);
				// A non-Boolean header value is ignored, though the column is still removed.
				if (col.getValue() instanceof Boolean)
					options.hasHeader = (Boolean) col.getValue();
				columns.remove(i);
			}
			else if ("_CSV_Comment".equalsIgnoreCase(col.columnName))
			{
				if (options == null)
					options = new CharsetInfo(csvOptions);
				// An Integer is turned into text, so a value of 2 means two header lines in
				// setComment.
				if (col.getValue() instanceof String || col.getValue() instanceof Integer)
				{
					setComment(options, col.getValue().toString());
				}
				columns.remove(i);
			}
		}

		// Any options at all choose the CSV extension for the new file.
		FilePath f = resolveTable(qname, (options != null));

		int tmpI = Table.createTable(sess, f, options, columns, getTransactionFlags(), getConnInfo(), this);
		// Index DDL is built only when createTable reports a positive count; its update count is
		// then added to the result.
		if (tmpI > 0)
		{
			ObjectList primaryKeys = null;
			// keys[0] holds positions in columns for the primary key and keys[1] for unique
			// columns; the value from getTypeName of each is used as the index column name.
			if (keys != null && keys[0] != null)
			{
				primaryKeys = new ObjectList(keys[0].length);
				for (int i = 0; i < keys[0].length; i++)
					primaryKeys.add((Object) ((ColumnBase) columns.get(keys[0][i])).getTypeName());
			}
			ObjectList uniqueKeys = null;
			if (keys != null && keys[1] != null)
			{
				uniqueKeys = new ObjectList(keys[1].length);
				for (int i = 0; i < keys[1].length; i++)
					uniqueKeys.add((Object) ((ColumnBase) columns.get(keys[1][i])).getTypeName());
			}
			// Example: primary key a and b with unique c on table t, schema s and catalog c1 gives
			// CREATE INDEX "a_b","c" of "t" ON "c1/s"."t" ("a"+"b" PRIMARY KEY,"c" UNIQUE );.
			if (primaryKeys != null || uniqueKeys != null)
			{
				ObjectList indexColumns = new ObjectList();
				ObjectList indexed = new ObjectList();
				if (primaryKeys != null)
				{
					String name = "", indices = "";
					for (int i1 = 0; i1 < primaryKeys.size(); i1++)
					{
						if (i1 > 0)
						{
							name += "_";
							indices += "+";
						}
						name += primaryKeys.get(i1);
						indices += "\"" + primaryKeys.get(i1) + "\"";
					}
					indexColumns.add((Object) ('\"' + name + '\"'));
					indexed.add((Object) (indices + " PRIMARY KEY"));
				}
				if (uniqueKeys != null)
				{
					for (int i1 = 0; i1 < uniqueKeys.size(); i1++)
					{
						indexColumns.add((Object) ("\"" + uniqueKeys.get(i1) + "\""));
						indexed.add((Object) ("\"" + uniqueKeys.get(i1) + "\"" + " UNIQUE"));
					}
				}

				if (indexed.size() > 0)
				{
					StringBuffer ddl = new StringBuffer();
					ddl.append("CREATE INDEX ");
					for (int i1 = 0; i1 < indexColumns.size(); i1++)
					{
						if (i1 > 0)
							ddl.append(',');
						ddl.append((String) indexColumns.get(i1));
					}
					ddl.append(" of " + "\"" + qname.getName() + "\"");
					ddl.append(" ON ");
					String onClause = '\"' + qname.getName() + '\"';
					String catalog = qname.getSchema();
					if (qname.getCatalog() != null)
					{
						if (catalog == null)
							catalog = qname.getCatalog();
						else
							catalog = qname.getCatalog() + '/' + catalog;
					}
					if (catalog != null)
						onClause = "\"" + catalog + "\"." + onClause;
					ddl.append(onClause);
					ddl.append(" (");
					for (int i1 = 0; i1 < indexed.size(); i1++)
					{
						if (i1 > 0)
							ddl.append(',');
						ddl.append((String) indexed.get(i1));
					}
					ddl.append(" );");
					// The statement is closed in finally, even when the DDL fails.
					Statement statement = createStatement();
					try
					{
						tmpI += statement.executeUpdate(ddl.toString());
					}
					finally
					{
						statement.close();
					}
				}
			}
		}
		return tmpI;
	}

	/**
	 * Joins a non-folder schema into the table name as insertRows does; options are used only to
	 * pick the extension, CSV unless the mode is 4, and the stream goes to createTableFromStream.
	 */
	protected int updateBlob(boolean sess, QualifiedName qname, InputStream in) throws SQLException
	{
		if (qname.getSchema() != null && !getConnInfo().source.resolve(qname.getSchema()).isArchive())
		{
			qname.setName(qname.getSchema() + "." + qname.getName());
			qname.setSchema(null);
		}
		CharsetInfo options = getConnInfo().mode == 4 ? null : new CharsetInfo(csvOptions);
		return Table.createTableFromStream(sess, resolveTable(qname, options != null), in, getTransactionFlags(), getConnInfo(), this);
	}

	/**
	 * Names that FileNameUtil.isDelegateName accepts are dropped through delegate; other files go
	 * to Table.dropTable, with the shared CSV options only for CSV-extension files.
	 */
	protected int deleteRows(boolean sess, QualifiedName qname) throws SQLException
	{
		FilePath t = chooseTableFile(qname);
		if (FileNameUtil.isDelegateName(t.getName()))
			return delegate.drop(sess, t.getName());
		return Table.dropTable(sess, t, getCsvFileExtension().equalsIgnoreCase(t.getExtension()) ? getCsvOptions() : null, this, getTransactionFlags(), getConnInfo());
	}

	/**
	 * Runs Table.truncateTable on the chosen file, passing CSV options only for CSV-extension
	 * files.
	 */
	protected int getUpdateCount(boolean sess, QualifiedName qname) throws SQLException
	{
		FilePath t = chooseTableFile(qname);
		return Table.truncateTable(sess, t, getCsvFileExtension().equalsIgnoreCase(t.getExtension()) ? getCsvOptions() : null, this, getTransactionFlags(), getConnInfo(), getCatalogName());
	}

	/**
	 * closeTable runs in finally, including when getUpdatableTable throws and handle is still
	 * null; the opened handle must be a Table for the cast.
	 */
	protected int createIndex(boolean sess, QualifiedName table, String indexName, boolean enabled, IndexColumn[] cols) throws SQLException
	{
		BaseRow handle = null;
		try
		{
			handle = getUpdatableTable(3, table, 3, 0, false);
			return TextIndexSet.createIndex(sess, (Table) handle, indexName, enabled, cols, getTransactionFlags(), getConnInfo());
		}
		finally
		{
			StatementUtils.closeTable(handle, -1);
		}
	}

	/**
	 * Passes the chosen table file to TextTable.openIndexes with CSV options only for
	 * CSV-extension files.
	 */
	protected int createTable(boolean sess, QualifiedName qname, String path, ObjectList list) throws SQLException
	{
		FilePath srcFile = chooseTableFile(qname);
		return TextTable.openIndexes(srcFile, getCsvFileExtension().equalsIgnoreCase(srcFile.getExtension()) ? getCsvOptions() : null, this, sess, path, list, getTransactionFlags(), getConnInfo(), getCatalogName());
	}

	/**
	 * Any SQLException, from opening the table or from reindex, is rethrown as a new one with a
	 * prefixed message and the original chained as next exception.
	 */
	protected int updateRows(QualifiedName qname, ObjectList list) throws SQLException
	{
		BaseRow handle = null;
		try
		{
			handle = getUpdatableTable(134, qname, 3, 0, false);
			return TextIndexSet.reindex(((Table) handle).getTableEngine(), handle.getName(), list, 3, getTransactionFlags(), getConnInfo());
		}
		catch (SQLException e)
		{
			SQLException err = SQLState.SQLException("Failed to reindex file for " + e.getMessage(), 393216);
			err.setNextException(e);
			throw err;
		}
		finally
		{
			StatementUtils.closeTable(handle, -1);
		}
	}

	/**
	 * Runs Table.packTable on the chosen file, passing CSV options only for CSV-extension files.
	 */
	protected int getExecutableCount(boolean sess, QualifiedName qname) throws SQLException
	{
		FilePath t = chooseTableFile(qname);
		return Table.packTable(sess, t, getCsvFileExtension().equalsIgnoreCase(t.getExtension()) ? getCsvOptions() : null, this, getTransactionFlags(), getConnInfo(), getCatalogName());
	}

	// LIFE CYCLE

	protected void setIsolationLevel(int isolationLevel)
	{
		// READ_UNCOMMITTED is raised to READ_COMMITTED; every other level goes to the superclass
		// unchanged.
		if (isolationLevel == Connection.TRANSACTION_READ_UNCOMMITTED)
			isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
		super.setIsolationLevel(isolationLevel);
	}

}
