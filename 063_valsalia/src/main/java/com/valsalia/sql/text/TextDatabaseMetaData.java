/*
 * Serves a connection over a directory tree of text tables. Catalogs and schemas are
 * subdirectories of the configured root, and tables are plain files that carry either the table
 * extension or the CSV extension. The constructor reads connection properties into the two
 * extensions and a shared CsvFormat, creates the Database session, and then runs any schema file
 * through ordinary statements. Metadata queries walk the tree with collectFilePaths and the
 * extension pattern builders, and return ObjectArrayList rows of Object arrays. DDL methods
 * resolve a TableName to a file through findExistingTableFile and hand it to TextTable or
 * TextIndex, with the CSV format when the file has the CSV extension.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.NumberCodec;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.sql.Database;
import com.valsalia.sql.AbstractTableStatement;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.InternalConnection;
import com.valsalia.sql.BaseRowSet;
import com.valsalia.sql.TableBackend;
import com.valsalia.sql.TableCatalog;
import com.valsalia.sql.IndexSpec;
import com.valsalia.sql.TableScanStep;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Holds per-connection state in the two extension fields, csvFormat and fileIndex; the extension
 * fields are assigned only during construction, before the session is created, and every later
 * lookup reads them.
 */
public final class TextDatabaseMetaData extends InternalConnection
{
    /**
     ** file name extensions used to identify table files and csv files
     **/
    private String fileExtension = "BIN";
    /**
     * Replaced by the csvfileExtension property, and later by an extension supplied through
     * openDatabaseFile while it still refers to this initial literal; it is appended to name
     * patterns and compared ignoring case against file extensions to decide when the CSV format is
     * used.
     */
    private String csvFileExtension = "CSV" ;

    /**
     ** serialization settings for CSV tables
     **/
    private CsvFormat csvFormat = new CsvFormat(
       (byte) 44, CsvFormat.QUOTE_BYTE,
       null, 0, false, true, false, 10
    );

    /**
     * The tables named by a wildcard pattern; dropTable drops such a name from here.
     */
    protected TableCatalog fileIndex = new TableCatalog();

    /** 
     ** returns the file name extension used to identify table files
     **
     ** @return	the file name extension
     **
     **/
    private String getFileExtension() { return this.fileExtension; }
    
    private String getCsvFileExtension() { return csvFileExtension; }

    /**
     ** parses CSV comment lines
     ** @param	csvFormat	the CsvFormat object to modify
     ** @param commentLines given comment lines, or a count of them, for the CSV file
     **
     **/
    private static final void parseCommentLines(CsvFormat csvFormat, String commentLines)
    {
	// Both outputs are reset first, so a null argument leaves the format with no header lines and
	// no comment prefix. A decoded number from 1 to 2999 becomes that many header lines, with the
	// prefix built as one CR LF per line; for example a decoded "3" gives headerLines 3 and a
	// prefix of three CR LF pairs. Any other text, including "0" or "5000", is instead treated as
	// literal comment text whose line breaks are counted.
	csvFormat.headerLines = 0;
	csvFormat.commentPrefix = null;
	if(commentLines != null) {
	    // The raw property text goes through NumberCodec.decode and ObjectUtils.toText before
	    // either interpretation, so both the number and the literal lines are read from the
	    // decoded form.
	    commentLines = ObjectUtils.toText(NumberCodec.decode(commentLines.toCharArray()));
	    boolean numHeaders = false;
	    try {
		// parseInt throws for any non-numeric text; the empty catch turns that into the
		// literal-text path below instead of failing the caller.
		int i = Integer.parseInt(commentLines);
		if(i > 0 && i < 3000){
		    numHeaders = true;
		    csvFormat.headerLines = i;
		    csvFormat.commentPrefix = "";
		    for(int ii = 0; ii < i; ii++)
			csvFormat.commentPrefix = csvFormat.commentPrefix + "\r\n";
		}
	    } catch (NumberFormatException nfe) {
	    }
	    
	     if(!numHeaders) {
		 // getBytes uses the platform default charset; only the CR and LF bytes matter for
		 // counting. Tracing "a\r\nb\nc": the CR at index 1 counts and skips the LF after it, the
		 // lone LF counts too, so headerLines is 2 and the prefix is the whole text.
		 byte[] bytes = commentLines.getBytes();
		 
		 // count the line breaks; CR LF counts once
		 for(int ii = 0; ii < bytes.length; ii++) {
		     if(bytes[ii] == '\n') {
			 csvFormat.headerLines++;
		     } else if(bytes[ii] == '\r') {
			 csvFormat.headerLines++;
			 if(ii + 1 < bytes.length && bytes[ii + 1] == '\n') {
			     ii++;
			 }
		     }
		 }
		 // Text without any line break keeps headerLines at 0 and leaves the prefix null, the same
		 // result as no comment at all.
		 if(csvFormat.headerLines > 0)
		     csvFormat.commentPrefix = commentLines;
	     }
	}
    }

    /** returns CSV serialization and formatting parameters in a CsvFormat-object.
     ** @return the CsvFormat object
     **
     **/
    protected CsvFormat getCsvFormat() { return csvFormat; }

    /**
     ** create a new DatabaseMetaData object
     **
     ** @param driver	the associated driver configuration
     ** @param connURL the JDBC connect properties
     ** @param globalInfo the global info
     **/
    public TextDatabaseMetaData(OpenOptions driver, Properties connURL, ConnectionContext globalInfo)
      throws SQLException
    {
        super(driver, connURL, globalInfo);
        // Marks the passed OpenOptions object itself, so every holder of that object sees text
        // mode.
        driver.textMode = true;
        
        // Without connection properties every extension and CSV setting keeps its field default
        // and no schema file is run; openDatabaseFile is still called below.
        if(connURL != null) {
            String val;
            // A value of "." keeps the default; any other value, an empty string included,
            // replaces it exactly as given, and later code prefixes it with a dot when building
            // names.
            if((val = connURL.getProperty("fileExtension")) != null && 
              !val.equalsIgnoreCase(".")) {
                fileExtension = val;
            }
            if ((val = connURL.getProperty("csvfileExtension")) != null && 
              !val.equalsIgnoreCase(".")) {
                csvFileExtension = val;
            }
            
            // fetch the CSV delimiter and quoter definitions
            if ((val = connURL.getProperty("_CSV_Separator")) != null && val.length() > 0) {
                // Only the first character of the decoded value is kept and cast to a byte, so a
                // character above 255 keeps just its low eight bits.
                String result = ObjectUtils.toText(NumberCodec.decode(val.toCharArray()));
                csvFormat.delimiter = (byte)(result.charAt(0));
            }
            // Three cases: a non-empty quoter sets the quote byte from the first decoded
            // character, an empty one turns quoting off with null, and an absent one keeps the
            // default quote only while the delimiter is still a comma. For example a separator
            // that decodes to ';' with no quoter property leaves no quote character.
            if ((val = connURL.getProperty("_CSV_Quoter")) != null) {
                if (val.length() > 0) {
                    String result = ObjectUtils.toText(NumberCodec.decode(val.toCharArray()));
                    csvFormat.quoteChar = new Byte((byte)(result.charAt(0)));
                } else {
                    csvFormat.quoteChar = null;
                }
            } else {
                if (csvFormat.delimiter != ',')
                    csvFormat.quoteChar = null;
            }
            
            // format options with defaults
            csvFormat.trimSpaces = OpenOptions.getBoolean(connURL, "_CSV_Header", false);
            // _CSV_Header sets trimSpaces, and _CSV_Comment goes through parseCommentLines, which
            // resets headerLines and commentPrefix even when the property is absent.
            String commentLines = connURL.getProperty("_CSV_Comment");
            parseCommentLines(csvFormat, commentLines);
            
            // soloMode defaults to true and feeds the quoted flag, readOnlyMode defaults to false
            // and feeds skipBlankLines; the text of both is parsed by OpenOptions.getBoolean.
            csvFormat.quoted = OpenOptions.getBoolean(connURL, "soloMode", true);
            csvFormat.skipBlankLines = OpenOptions.getBoolean(connURL, "readOnlyMode", false);
            
            // number of rows to be scanned while checking for column types of CSV files                
            if((val = connURL.getProperty("maxScanRows")) != null) {
                 // A non-numeric maxScanRows makes parseInt throw NumberFormatException out of the
                 // constructor; a negative number is ignored and zero is accepted.
                 int i = Integer.parseInt(val);
                 if(i >= 0)
                     csvFormat.maxLength = i;
            }
        }

        // an extension supplied by the database file replaces the default csv extension
        Object[] extArray = new Object[1];
        // openDatabaseFile runs after all properties are applied and before the session exists;
        // the one-slot array is its out parameter, and slot 0 is read as a String extension.
        openDatabaseFile(driver, extArray);
        // The supplied extension is taken only while csvFileExtension still refers to its initial
        // literal, so a value already replaced by the csvfileExtension property stays in force.
        if(extArray[0] != null && csvFileExtension == "CSV") {
            csvFileExtension = (String) extArray[0];
        }

        // now we have all extensions set, set the session
        this.session = new Database(this);

        // look if we have a schema file to supply the database layout with
        if(connURL != null) {
            // Schema statements run only after the session is built, using the connection's own
            // statements; a schemaFile runs before an odbcSchemaFile when both are given, and any
            // failure propagates out of the constructor.
            String schemaFile = connURL.getProperty("schemaFile");
            if(schemaFile != null && schemaFile.length() > 0) {
                executeSchemaFile(schemaFile);
            }
            
            String odbcSchemaFile = connURL.getProperty("odbcSchemaFile");
            if(odbcSchemaFile != null && odbcSchemaFile.length() > 0) {
                // The path resolves against the configured root directory; a missing or non-plain
                // file fails with the same SQLState code as a missing schemaFile.
                AbstractFile file = getConfig().rootDir.resolve(odbcSchemaFile);
                if(!file.isPlainFile()) {
                    throw SQLState.SQLException("odbc schema file " + file +
                    " doesn't exist.", 258048);
                } else {
                    // SchemaIni.buildSchemaString turns the file into SQL text using the driver
                    // charset, and the whole text runs as one executeUpdate.
                    String sql = SchemaIni.buildSchemaString(file, driver.charset);
                    executeSql(sql);
                }
            }
        }
    }

    /**
     * Reads the file line by line, drops empty lines, joins the remaining lines with CR LF and
     * passes the result to executeSql as a single update.
     */
    private void executeSchemaFile(String schemaFile) throws SQLException
    {
        AbstractFile file = getConfig().rootDir.resolve(schemaFile);
        if(!file.isPlainFile()) {
            throw SQLState.SQLException("Schema file " + file +
               " doesn't exist.", 258048);
        } else {
            // Opened with the connection's row limit and config, and closed in the finally below
            // even when a read or decode throws.
            LargeObjectAccess af = FileAccessFactory.open(file, 6, getMaxRowsInternal(), getConfig());
            
            int offset = 0;
            int bytesRead;
            
            ByteArrayBuilder buf = new ByteArrayBuilder(100);
            // The buffer is presized to the file length cast to int, which only sets its initial
            // capacity; appends beyond it still grow the buffer.
            StringBuffer sb = new StringBuffer((int)af.length());
            try {
            // copyLines fills buf starting at the byte offset and returns how many bytes it
            // consumed; the loop advances by that count and stops at the first result of zero or
            // less.
            while((bytesRead = af.copyLines(offset, buf)) > 0) {
                offset += bytesRead;
                // Each chunk is decoded with the config charset and buf is reset before the next
                // call, so chunks never accumulate across iterations.
                String str = buf.decode(this.getConfig().charset);
                buf.reset();
                if(str != null && str.length() != 0) {
                    sb.append(str);
                    sb.append('\r');
                    sb.append('\n');
                }
            } // reading
            } finally {
                af.close();
            }
            buf = null;
            af = null;
            // Runs after the file is closed; an empty or all-blank file still calls executeSql,
            // with an empty string.
            executeSql(sb.toString());
        }
    }
    
    /**
     * Creates a fresh statement for each call with escape processing on, runs the text as one
     * executeUpdate, discards the update count, and closes the statement in finally whether or not
     * the update throws.
     */
    private void executeSql(String sql) throws SQLException
    {
        Statement stmt = this.createStatement();
        try {
            stmt.setEscapeProcessing(true);
            stmt.executeUpdate(sql);
        } finally {
            stmt.close();
        }
    }

    /**
     ** get the driver short name and version
     ** @return the driver short name and version
     **/
    protected String getDriverVersion() { return TextDriver.getVersionString(); }

    /**
     * Adds column description rows for each plain file directly inside entry whose full name
     * matches one of two extension patterns; subdirectories are not descended here. Each matching
     * file goes to addTableColumns with mode 1, the catalog and schema labels from the caller, and
     * its getParentName value as the table name.
     */
    private static final void collectTableFiles(TextDatabaseMetaData qms,
                                                ObjectArrayList tables,
                                                AbstractFile entry,
                                                String catalogName,
                                                String schema,
                                                String tableNamePattern,
                                                String columnNamePattern,
                                                int mode,
                                                OpenOptions driver)
        throws SQLException
    {
        // getChildNames returns null for a null or non-directory entry, and list itself may return
        // null; in either case nothing is added.
        String[] fileNames = getChildNames(qms, entry);
        if (fileNames == null)
            return;
        // Both patterns start as the given pattern and are rewritten below, and a match on either
        // pattern selects the file.
        String csvTargetNamePattern = tableNamePattern;
        String tsvTargetNamePattern = tableNamePattern;
        // first check for no valid patterns
        if (tableNamePattern == null || tableNamePattern.length() == 0) {
            // any table name allowed
            csvTargetNamePattern = "%." + qms.getFileExtension();
            tsvTargetNamePattern = "%." + qms.getCsvFileExtension();
        } else {
            // extension already given in pattern?
            String upperTargetPattern = tableNamePattern.toUpperCase();
            // Worked cases with extensions BIN and CSV: null or empty gives "%.BIN" and "%.CSV";
            // "orders" gives "orders.BIN" and "orders.CSV"; "orders.csv" upper-cases to end in
            // ".CSV", so one pattern becomes "orders.csv.BIN" while the other stays "orders.csv".
            // Only the pattern is upper-cased; the extensions are compared as stored.
            if (upperTargetPattern.endsWith(
              "." + qms.getCsvFileExtension())) {
                csvTargetNamePattern = tableNamePattern + "." +
                  qms.getFileExtension();
            } else {
                // A pattern already ending in the table extension keeps it in csvTargetNamePattern
                // and gets the CSV extension appended in the other pattern, mirroring the branch
                // above.
                if (upperTargetPattern.endsWith(
                  "." + qms.getFileExtension())) {
                    tsvTargetNamePattern = tableNamePattern + "." +
                      qms.getCsvFileExtension();
                } else {
                    // no extension in tableNamePattern - add both
                    csvTargetNamePattern = tableNamePattern +
                      "." + qms.getFileExtension();
                    tsvTargetNamePattern = tableNamePattern +
                      "." + qms.getCsvFileExtension();
                }
            }
        }

        // Files are visited in the order entry.list returns them; getColumns reorders the
        // collected rows afterwards with markMatches.
        for (int i = 0; i < fileNames.length; i++) {
            AbstractFile theTable = entry.resolve(fileNames[i]);
            if(theTable.isPlainFile()) {
                // matchesPattern is applied to the full file name, extension included, which is
                // why every pattern built above ends in an extension.
                if (!matchesPattern(theTable.getFullName(),
                  csvTargetNamePattern) &&
                  !matchesPattern(theTable.getFullName(),
                  tsvTargetNamePattern))
                    theTable = null;
                if(theTable != null)
                    InternalConnection.addTableColumns(1,
                      tables, qms, theTable, catalogName,
                      schema, theTable.getParentName(),
                      columnNamePattern);
            }
        }
    }

    /**
     ** collects the column descriptions of all table-files matching a given
     ** name-search-pattern inside a given catalog inside matching schemas.
     **
     ** @param	cat	the catalog to search for tables
     ** @param	schemaPattern	the schema-name pattern to match
     ** @param	tableNamePattern	the table name pattern to match.
     ** @param	columnNamePattern	the column name pattern to match.
     ** 
     ** @return	an ObjectArrayList with MetaData elements.
     **/
    private static final ObjectArrayList findTables(TextDatabaseMetaData qms,
                                                    AbstractFile entry,
                                                    String cat, String schemaPattern,
                                                    String tableNamePattern,
                                                    String columnNamePattern, int mode,
                                                    OpenOptions driver,
                                                    String charset)
      throws SQLException
    {
        // resolveChild picks the catalog directory under the given root; a catalog that does not
        // resolve to a directory yields an empty list, not an error.
        entry = resolveChild(entry, cat);
        if (!entry.isContainer())
            return new ObjectArrayList(0);

        // Files directly in the catalog are taken only when the empty string matches
        // schemaPattern, and they are reported with a null schema; their rows come first, followed
        // by rows from each matching subdirectory in the order collectFilePaths found them.
        ObjectArrayList tables = new ObjectArrayList(40);

        // files directly inside the catalog directory
        if (matchesPattern("", schemaPattern))
            collectTableFiles(qms, tables, entry, cat, null, tableNamePattern, columnNamePattern, mode, driver);

        // now iterate over subdirs ... if path is matching
        if (schemaPattern != null && schemaPattern.length() > 0) {
            // Filled in step: paths.get(i) is the schema label of dirs.get(i).
            ObjectArrayList dirs = new ObjectArrayList(10);
            ObjectArrayList paths = new ObjectArrayList(10);

            // get all subdirs matching the pattern
            collectFilePaths(dirs, paths, null, entry, schemaPattern,
                             charset);

            // now all subdirs are inside 'dirs' and their labels are inside 'paths'
            for(int i = 0; i < dirs.size(); i++)
                collectTableFiles(qms, tables, (AbstractFile) dirs.get(i), cat,
                                  (String) paths.get(i), tableNamePattern, columnNamePattern,
                                  mode, driver);
        } // one or more subdirs

        return tables;
    }

    /**
     ** add all table-files matching a given name to a result list
     **
     ** @param	catalog	the catalog of the tables
     ** @param	schema	the schema of the tables
     ** @param	tableNamePattern	the table name pattern to match.
     ** @param	tableTypes				the table type to report.
     **/
    private static final void addTableRows (TextDatabaseMetaData qms,
                                            ObjectArrayList data,
                                            AbstractFile entry,
                                            String catalog,
                                            String schema,
                                            String tableNamePattern, 
                                            String tableTypes,
                                            String label)
      throws SQLException
    {
        // Adds one ten-slot table row per matching plain file in entry, using the same pattern
        // pairing as collectTableFiles; slots 0 to 4 hold catalog, schema, table name, table type
        // and the table name again.
        String[] fileNames = getChildNames(qms, entry);
        if (fileNames == null)
            return;
        // we need the parent dir for table lookups
        if (!entry.isContainer())
            entry = entry.getParent();
        String csvTargetNamePattern = tableNamePattern;
        String tsvTargetNamePattern = tableNamePattern;
        // first check for no valid patterns
        if(tableNamePattern == null || tableNamePattern.length() == 0) {
            // any table name allowed
            csvTargetNamePattern = "%." + qms.getFileExtension();
            tsvTargetNamePattern = "%." + qms.getCsvFileExtension();
        } else {
            // extension already given in pattern?
            String upperTargetPattern = tableNamePattern.toUpperCase();
            if(upperTargetPattern.endsWith("." + qms.getCsvFileExtension()))
                csvTargetNamePattern = tableNamePattern + "." + qms.getFileExtension();
            else if(upperTargetPattern.endsWith("." + qms.getFileExtension()))
                tsvTargetNamePattern = tableNamePattern + "." + qms.getCsvFileExtension();
            else {
                // no extension in tableNamePattern - add both
                csvTargetNamePattern = tableNamePattern + "." + qms.getFileExtension();
                tsvTargetNamePattern = tableNamePattern + "." + qms.getCsvFileExtension();
            }
        } // tableNamePattern given?

        // Names already reported from this one directory, so equal names in different schemas are
        // each reported as they are.
        ObjectArrayList tableNames = new ObjectArrayList();

        for(int i = 0; i < fileNames.length; i++) {
            AbstractFile theTable = entry.resolve(fileNames[i]);
            if (theTable.isPlainFile()) {
                if(!matchesPattern(theTable.getFullName(),
                    csvTargetNamePattern) && 
                    !matchesPattern(theTable.getFullName(), tsvTargetNamePattern))
                    theTable = null;

                if(theTable != null) {
                    // Tracing two files whose getParentName values are both orders: the first row
                    // uses orders; the second finds orders already listed and, because it has an
                    // extension, is reported by its full name such as orders.CSV. That full name
                    // is recorded too.
                    String tableName = theTable.getParentName();
                    // tables with same name but different extensions keep their full file name
                    if(tableNames.contains(tableName) && theTable.getExtension() != null) {
                        tableName = theTable.getFullName();
                    }
                    tableNames.add(tableName);
                    // Slots 5 to 9 stay null for every row built here.
                    Object[] oa = new Object[10];
                    oa[0] = catalog;
                    oa[1] = schema;
                    oa[2] = tableName;
                    oa[3] = tableTypes;
                    oa[4] = tableName;
                    oa[5] = null;
                    oa[6] = null;
                    oa[7] = null;
                    oa[8] = null;
                    oa[9] = null;
                    data.add((Object) oa);
                }
            } else if(theTable.isContainer()) {
                // subdirectories are skipped
            }
        } // all files in dir
    }

    /**
     ** collect all subdirectories matching a given pattern in a given tree.
     **
     ** @param	files	the list to add the matching directories to
     ** @param	paths	the list to add the matching directory paths to
     ** @param	parent		the path of the parent directory, or null at the top level
     ** @param	entry		the containing sub-tree
     ** @param	label		the wanted name-pattern for the subdirs
     ** @param	charset		the character encoding to assume.
     **
     **/
    private static final void collectFilePaths(ObjectArrayList files, ObjectArrayList paths,
                                               String parent,
                                               AbstractFile entry, String label,
                                               String charset)
      throws SQLException
    {
        // Recursive walk in which a null listing ends this branch quietly. Labels are upper-cased
        // and joined to the parent label with '/', so a directory sales holding eu is visited as
        // SALES and then SALES/EU. Each matching directory is added to files, and its label goes
        // to paths at the same index.
        String[] fileNames = entry.list();
        if(fileNames == null)
            return;
        for(int i = 0; i < fileNames.length; i++) {
            AbstractFile theEntry = entry.resolve(fileNames[i]);
            if (theEntry.isContainer()) {
                // Only the directory's own name is upper-cased here; the parent label already came
                // out upper-case from the level above, so a label never mixes case.
                String tableName = theEntry.getFullName(). toUpperCase();
                if (parent != null)
                    tableName = parent + '/' + tableName;
                if (matchesPattern(tableName, label)) {
                    files.add(theEntry);
                    paths.add(tableName);
                }
                // The recursion happens whether or not this directory matched, so a nested
                // directory can match even when its parent's label did not; depth is bounded only
                // by the tree itself.
                collectFilePaths(files, paths, tableName, theEntry, label, charset);
            } // dir?
        } // all entries
    }

    /**
     * Builds table rows instead of column rows, but walks the tree the same way findTables does:
     * catalog-level files when the empty string matches schemaPattern, then each subdirectory
     * label found by collectFilePaths. Every row carries the type string TABLE.
     */
    private static final ObjectArrayList findTablesOfType(TextDatabaseMetaData qms,
                                                          AbstractFile entry,
                                                          String cat, String schemaPattern,
                                                          String tableNamePattern,
                                                          String[] types,
                                                          String charset)
      throws SQLException
    {
        entry = resolveChild(entry, cat);
        if (!entry.isContainer())
            return new ObjectArrayList(0);

        ObjectArrayList tables = new ObjectArrayList(40);

        // files directly inside the catalog directory
        if(matchesPattern("", schemaPattern))
            addTableRows(qms, tables, entry, cat, null, tableNamePattern,
                             "TABLE", charset);

        // now iterate over subdirs ... if path is matching
        if(schemaPattern != null && schemaPattern.length() > 0) {
            ObjectArrayList dirs = new ObjectArrayList(10);
            ObjectArrayList paths = new ObjectArrayList(10);

            // get all subdirs matching the pattern
            collectFilePaths(dirs, paths, null, entry, schemaPattern, charset);

            // now all subdirs are inside 'dirs' and their labels are inside 'paths'
            for(int i=0; i < dirs.size(); i++) {
                // The upper-cased label from collectFilePaths becomes the schema column, so
                // schemas are reported in upper case whatever the directory's spelling.
                String theSchema = (String)paths.get(i);
                addTableRows(qms, tables, (AbstractFile)dirs.get(i), cat,
                                  theSchema, tableNamePattern,
                                  "TABLE", charset);
            }
        }
        return tables;
    }

    /**
     ** get the tables matching the catalog, schema pattern and table name pattern.
     **
     ** @return <code>ObjectArrayList</code> with one row per table
     */
    protected ObjectArrayList getTables(String catalog, String schemaPattern,
                                        String tableNamePattern, String[] types,
                                        String charset) 
      throws SQLException
    {
        // All three names pass through normalizeName before use, and the search always starts at
        // the configured root directory.
        catalog = normalizeName(catalog);
        schemaPattern = normalizeName(schemaPattern);
        tableNamePattern = normalizeName(tableNamePattern);
        // The markMatches keys name row slots as addTableRows fills them: 3 is the table type, 1
        // the schema, 2 the table name.
        ObjectArrayList result = findTablesOfType(this,
                                                  this.getConfig().rootDir,
                                                  catalog, schemaPattern,
                                                  tableNamePattern, types, charset);
        // sort result
        result.markMatches(new int[] {3, 1, 2}, getCharset());
        
        return result;
    }
    
    /**
     ** get the column descriptions matching the catalog, schema, table and
     ** column name patterns.
     **
     ** @return ObjectArrayList each row is a column description
     */
    protected ObjectArrayList getColumns(String catalog, String schemaPattern,
                                         String tableNamePattern,
                                         String columnNamePattern)
      throws SQLException
    {
        // Column names are not normalized; columnNamePattern reaches addTableColumns as given, and
        // the row limit, config and charset are passed along to findTables.
        catalog = normalizeName(catalog);
        schemaPattern = normalizeName(schemaPattern);
        tableNamePattern = normalizeName(tableNamePattern);
        
        ObjectArrayList result = findTables(this, this.getConfig().rootDir, catalog, schemaPattern,
                                            tableNamePattern, columnNamePattern, getMaxRowsInternal(),
                                            getConfig(), getCharset());
        // sort result
        result.markMatches(new int[] {1, 2, 16}, getCharset());
        
        return result;
    }
    
    /**
     ** get the meta data rows of the columns of one table matching a column
     ** name pattern.
     */
    protected ObjectArrayList getColumnPrivileges(String cat, String schema,
                                             String table, String columnNamePattern)
      throws SQLException
    {
        // The rows come from addTableColumns with mode 2 for one named table; table is used as an
        // exact name, not a pattern, because it is joined with an extension to form a file name.
        cat = normalizeName(cat);
        schema = normalizeName(schema);
        table = normalizeName(table);

        // Catalog and schema are resolved one level each under the root; if either step does not
        // land on a directory, the result is empty.
        AbstractFile base =
          resolveChild(resolveChild(getConfig().rootDir, cat), schema);
        if(!base.isContainer())
            return new ObjectArrayList(0);            

        // look for the table file with either extension
        AbstractFile theTableDir = base.resolve(table +
          "." + getFileExtension());
        // The table-extension file wins when both exist; the CSV file is tried only when the first
        // is not a plain file, and finding neither gives an empty list.
        if (!theTableDir.isPlainFile()) {
            theTableDir = base.resolve(table +
              "." + getCsvFileExtension());
            if (!theTableDir.isPlainFile()) {
                return new ObjectArrayList(0);
            }
        }
        
        ObjectArrayList keys = new ObjectArrayList(40);
        // The getParentName value of the found file is passed as the table name, so the reported
        // name comes from the file rather than from how the argument was spelled.
        InternalConnection.addTableColumns(2, keys,
          this, theTableDir, cat, schema, theTableDir.getParentName(), columnNamePattern);
      
      // sort result
      keys.markMatches(new int[] {2, 6}, getCharset());

      return keys;
    }

    /**
     ** get the catalog names available in this database.
     **
     ** @return ObjectArrayList each row has a single String column that is a
     ** catalog name
     */
    protected ObjectArrayList getCatalogs() throws SQLException
    {
        // Every directory below the root, at any depth, becomes a one-slot row holding its
        // slash-joined path in the directory's own case; unlike getSchemas, nothing is
        // upper-cased.
        ObjectArrayList al = new ObjectArrayList(20);
        addDirectoryNames(al, this.getConfig().rootDir, null);
        al.markMatches(new int[] {0}, getCharset());
        // the quoted root directory comes first
        Object[] catalogDesc = new Object[1];
        // The quoted dot row is inserted at index 0 after markMatches has run, so it stays first
        // in the returned list whatever the other names are.
        catalogDesc[0] = "\".\"";
        al.insert(0, catalogDesc);
        return al;
    }

    /**
     ** get the schema names: the subdirectories of the root directory, labelled
     ** as getTables reads them (TABLE_SCHEM, TABLE_CATALOG).
     */
    protected ObjectArrayList getSchemas() throws SQLException
    {
        // Schema rows come from collectFilePaths with a null name pattern, so their labels are the
        // upper-cased slash-joined directory paths, the same form getTables writes into its schema
        // column; each row's second slot is always null.
        ObjectArrayList dirs = new ObjectArrayList(10);
        ObjectArrayList paths = new ObjectArrayList(10);
        collectFilePaths(dirs, paths, null, this.getConfig().rootDir, null, getCharset());
        ObjectArrayList al = new ObjectArrayList(paths.size());
        for (int i = 0; i < paths.size(); i++)
            al.add((Object) new Object[] {paths.get(i), null});
        al.markMatches(new int[] {0}, getCharset());
        return al;
    }

    /**
     * Depth-first: a directory's row is added before the rows of its subdirectories, and pathname
     * carries the parent's slash-joined path, null at the top level.
     */
    private void addDirectoryNames(ObjectArrayList al, AbstractFile entry,
                                   String pathname) throws SQLException
    {
        if(entry == null)
            return;
        
        String[] fileNames = entry.list();
        if(fileNames != null) {
            for(int i = 0; i < fileNames.length; i++) {
                AbstractFile dir = entry.resolve(fileNames[i]);
                if(dir.isContainer()) {
                    String path = dir.getFullName();
                    if(pathname != null)
                        path = pathname + '/' + path;
                    Object[] desc = new Object[1];
                    desc[0] = path;
                    al.add((Object) desc);
                    addDirectoryNames(al, dir, path);
                }
            }
        }
    }

    /**
     ** get the type descriptions of all column types supported.
     **
     ** @return ObjectArrayList each row is a SQL type description with 18 columns
     */
    protected ObjectArrayList getTypeInfo() throws SQLException
    {
        // Builds seventeen fixed rows, one per supported type; the capacity of 14 is only an
        // initial size. Each row has 18 slots in the order of the JDBC getTypeInfo result: name,
        // type code, precision, literal prefix and suffix, create parameters, nullability, case
        // sensitivity, searchability, unsigned, fixed scale, auto increment, local name, minimum
        // and maximum scale, then three slots left null here.
        ObjectArrayList al = new ObjectArrayList(14);

        Object[] xtypeInfo = new Object[18];
        // The row is added before its slots are filled; the list holds the array reference, so the
        // assignments below still show up in the list. Each later row assigns a new array to this
        // variable and leaves the earlier ones untouched.
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "BIT";
        // Slot 1 holds the java.sql.Types code as a Short, here -7 for BIT; slot 2 holds the
        // precision through ObjectUtils.valueOf.
        xtypeInfo[1] = new Short((short) -7);
        xtypeInfo[2] = ObjectUtils.valueOf(1);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Bit";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 0);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "BOOLEAN";
        xtypeInfo[1] = new Short((short) 16);
        xtypeInfo[2] = ObjectUtils.valueOf(1);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Boolean";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 0);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "BLOB";
        xtypeInfo[1] = new Short((short) 2004);
        // Large object types report Integer.MAX_VALUE as precision and 0 in the searchable slot,
        // while the character and binary types with quoted literals report 3 and most other types
        // report 2.
        xtypeInfo[2] = ObjectUtils.valueOf(Integer.MAX_VALUE);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 0);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Binary Large Object";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "JAVA_OBJECT";
        xtypeInfo[1] = new Short((short) 2000);
        xtypeInfo[2] = ObjectUtils.valueOf(Integer.MAX_VALUE);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 0);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Java Serializable Object";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "CLOB";
        xtypeInfo[1] = new Short((short) 2005);
        xtypeInfo[2] = ObjectUtils.valueOf(Integer.MAX_VALUE);
        // Types with text in slots 3 and 4 take delimited literals: CLOB, CHAR, VARCHAR, VARBINARY
        // and BINARY use a single quote, while DATE, TIME and TIMESTAMP use braces.
        xtypeInfo[3] = "'";
        xtypeInfo[4] = "'";
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 3);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Character Large Object";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "CHAR";
        xtypeInfo[1] = new Short((short) 1);
        // CHAR, VARCHAR, VARBINARY and BINARY all cap precision at 254, and slot 5 names the
        // create parameter that a DDL statement may give.
        xtypeInfo[2] = ObjectUtils.valueOf(254);
        xtypeInfo[3] = "'";
        xtypeInfo[4] = "'";
        xtypeInfo[5] = "max length";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 3);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Character column with fixed width n";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "VARCHAR";
        xtypeInfo[1] = new Short((short) 12);
        xtypeInfo[2] = ObjectUtils.valueOf(254);
        xtypeInfo[3] = "'";
        xtypeInfo[4] = "'";
        xtypeInfo[5] = "prefer length";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 3);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Character column of width n";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "FLOAT";
        xtypeInfo[1] = new Short((short) 8);
        xtypeInfo[2] = ObjectUtils.valueOf(15);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = Boolean.FALSE;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = Boolean.FALSE;
        xtypeInfo[12] = "Float";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "NUMERIC";
        xtypeInfo[1] = new Short((short) 2);
        // NUMERIC and DECIMAL share precision 18 and a scale range of 0 to 18 in slots 13 and 14,
        // and take precision,scale as create parameters.
        xtypeInfo[2] = ObjectUtils.valueOf(18);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = "precision,scale";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = Boolean.FALSE;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = Boolean.FALSE;
        xtypeInfo[12] = "Numeric column of width n with d decimal places";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 18);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "DECIMAL";
        xtypeInfo[1] = new Short((short) 3);
        xtypeInfo[2] = ObjectUtils.valueOf(18);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = "precision,scale";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = Boolean.FALSE;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = Boolean.FALSE;
        xtypeInfo[12] = "Floating numeric column of  width n with d decimal places";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 18);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "INTEGER";
        xtypeInfo[1] = new Short((short) 4);
        xtypeInfo[2] = ObjectUtils.valueOf(10);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = Boolean.FALSE;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = Boolean.FALSE;
        xtypeInfo[12] = "Integer";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 0);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "DATE";
        xtypeInfo[1] = new Short((short) 91);
        xtypeInfo[2] = ObjectUtils.valueOf(10);
        // DATE and TIME report precision 10 and TIMESTAMP reports 19; of the three, only TIMESTAMP
        // fills the scale slots, with 0 for both.
        xtypeInfo[3] = "{";
        xtypeInfo[4] = "}";
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Date";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "TIME";
        xtypeInfo[1] = new Short((short) 92);
        xtypeInfo[2] = ObjectUtils.valueOf(10);
        xtypeInfo[3] = "{";
        xtypeInfo[4] = "}";
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Time";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "TIMESTAMP";
        xtypeInfo[1] = new Short((short) 93);
        xtypeInfo[2] = ObjectUtils.valueOf(19);
        xtypeInfo[3] = "{";
        xtypeInfo[4] = "}";
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.FALSE;
        xtypeInfo[8] = new Short((short) 2);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Timestamp";
        xtypeInfo[13] = new Short((short) 0);
        xtypeInfo[14] = new Short((short) 0);
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "LONGVARBINARY";
        xtypeInfo[1] = new Short((short) -4);
        xtypeInfo[2] = ObjectUtils.valueOf(Integer.MAX_VALUE);
        xtypeInfo[3] = null;
        xtypeInfo[4] = null;
        xtypeInfo[5] = null;
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 0);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Binary Large Object";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "VARBINARY";
        xtypeInfo[1] = new Short((short) -3);
        xtypeInfo[2] = ObjectUtils.valueOf(254);
        xtypeInfo[3] = "'";
        xtypeInfo[4] = "'";
        xtypeInfo[5] = "prefer length";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 3);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Binary column of width n";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;

        xtypeInfo = new Object[18];
        al.add((Object) xtypeInfo);
        xtypeInfo[0] = "BINARY";
        xtypeInfo[1] = new Short((short) -2);
        xtypeInfo[2] = ObjectUtils.valueOf(254);
        xtypeInfo[3] = "'";
        xtypeInfo[4] = "'";
        xtypeInfo[5] = "prefer length";
        xtypeInfo[6] = ObjectUtils.valueOf(1);
        xtypeInfo[7] = Boolean.TRUE;
        xtypeInfo[8] = new Short((short) 3);
        xtypeInfo[9] = null;
        xtypeInfo[10] = Boolean.FALSE;
        xtypeInfo[11] = null;
        xtypeInfo[12] = "Binary column of width n";
        xtypeInfo[13] = null;
        xtypeInfo[14] = null;
        xtypeInfo[15] = null;
        xtypeInfo[16] = null;
        xtypeInfo[17] = null;
        // Rows come back in the order built here; unlike the other metadata methods, this one
        // makes no markMatches call.
        return al;
    }

    /**
     ** get the index descriptions of a table.
     */
    protected ObjectArrayList getIndexInfo(String catalog, String schema,
                                           String table, boolean unique,
                                           boolean approximate)
      throws SQLException
    {
        // Catalog, schema and table are normalized and later written into slots 0 to 2 of every
        // index row, so the result carries these normalized names whatever getTableIndexInfo put
        // there.
        catalog = normalizeName(catalog);
        schema = normalizeName(schema);
        table = normalizeName(table);

        // An unresolvable catalog or schema directory gives an empty list before any table file is
        // looked at.
        AbstractFile baseDir =
          resolveChild(resolveChild(getConfig().rootDir, catalog), schema);
        if(!baseDir.isContainer())
            return new ObjectArrayList(0);

        // prefer the table file, fall back to the csv file
        AbstractFile tableFile = baseDir.resolve(table, getFileExtension());
        // Unlike getColumnPrivileges, the fallback tests exists() and uses the two-argument
        // resolve; when neither file exists, the table-extension file is still passed on to
        // getTableIndexInfo.
        if (!tableFile.exists()) {
            AbstractFile csvFile = baseDir.resolve(table, getCsvFileExtension());
            if (csvFile.exists()) {
                tableFile = csvFile;
            }
        }

        // Mode 3 with false is passed here, while getPrimaryKeys passes mode 4 with true for the
        // same kind of file.
        ObjectArrayList indexes = InternalConnection.getTableIndexInfo(3, false, this, tableFile, catalog, schema, table);
        for(int i = 0; i < indexes.size(); i++) {
            Object[] row = (Object[]) indexes.get(i);
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
        }

        // sort result
        indexes.markMatches(new int[] {3, 6, 5, 7}, getCharset());
        return indexes;
    }

    /**
     ** get a description of a table's optimal set of columns that uniquely
     ** identifies a row.
     **
     ** @return ObjectArrayList each row is a column description
     */
    protected ObjectArrayList getBestRowIdentifier(String catalog, String schema,
                                                   String table, int scope,
                                                   boolean nullable) throws SQLException
    {
        // the passed scope is not used
        ObjectArrayList columns = getPrimaryKeys(catalog, schema, table);
        // Rows have eight slots: scope, column name, five values copied from the matching column
        // row, and the pseudo-column flag.
        ObjectArrayList bestRows = new ObjectArrayList();
        if(columns.size() == 0) {
            // no columns for this table found 
      		Object[] tinfo = getVersionColumns(catalog, schema, table);
            // With no key columns, the only row comes from getVersionColumns; a null result leaves the
            // list empty.
            if(tinfo != null)
                bestRows.add((Object) tinfo);
        } else {
            // With one or two key columns every key column is described; with more, only a column
            // named _rowid_ is. For example, keys ID and NAME give two rows, while keys A, B and C
            // give none, and getVersionColumns is not consulted in that case.
            for(int i = 0; i < columns.size(); i++) {
                Object[] column = (Object[]) columns.get(i);
                if(columns.size() <= 2 || "_rowid_".equals(column[3])) {
                    Object[] info = new Object[8];
                    
                    // Slot 3 of a primary-key row holds the column name, the same slot
                    // getPrimaryKeys sorts on.
                    info[1] = column[3];
                    
                    // the row id is a pseudo column
                    if ("_rowid_".equals(info[1])) {
                        // The row id gets scope 0 and pseudo flag 2; an ordinary key column gets 1
                        // in both slots.
                        info[0] = new Short((short)0);
                        info[7] = new Short((short)2);
                    } else {
                        info[0] = new Short((short)1);
                        info[7] = new Short((short)1);
                    }
                
                    // get types for column name
                    ObjectArrayList columnTypes = getColumns(catalog, schema, table, (String)info[1]);
                    // getColumns is called with the column name as its pattern, and the row is
                    // kept only when exactly one column matches, so no match or several matches
                    // drop it. Slots 2 to 6 take slots 4 to 8 of that column row.
                    if(columnTypes.size() == 1) {
                        Object[] colType = (Object[])columnTypes.get(0);
                        info[2] = colType[4];
                        info[3] = colType[5];
                        info[4] = colType[6];
                        info[5] = colType[7];
                        info[6] = colType[8];
                    
                        bestRows.add((Object) info);
                    }
                }
            } // all columns
        } // columns available
        return bestRows;
    }

    /**
     * Returns a fresh empty list, never null; getSuperTables, getTablePrivileges,
     * getCrossReference, getProcedures and getUDTs below answer the same way whatever their
     * arguments.
     */
    protected ObjectArrayList getSuperTypes(String catalog, String schemaPattern,
                                            String typeNamePattern)
      throws SQLException 
    {
        return new ObjectArrayList(0);
    }

    /**
     ** get the key column descriptions of a table.
     **
     ** @return ObjectArrayList of column entries
     */
    protected ObjectArrayList getPrimaryKeys(String catalog, String schema,
                                                  String table)
      throws SQLException
    {
        // Follows the same lookup as getIndexInfo: the catalog and schema directories are
        // resolved, and the table-extension file is preferred over the CSV file by existence.
        catalog = normalizeName(catalog);
        schema = normalizeName(schema);
        table = normalizeName(table);

        AbstractFile baseDir =
          resolveChild(resolveChild(getConfig().rootDir, catalog), schema);
        if(!baseDir.isContainer())
          return new ObjectArrayList(0);

        // prefer the table file, fall back to the csv file
        AbstractFile colFile = baseDir.resolve(table, getFileExtension());
        if (!colFile.exists()) {
            AbstractFile csvColFile = baseDir.resolve(table, getCsvFileExtension());
            if (csvColFile.exists()) {
                colFile = csvColFile;
            }
        }

        // Mode 4 with true is passed for key columns; slots 0 to 2 are then overwritten with the
        // normalized names, and the single sort key is slot 3, the column name.
        ObjectArrayList columns = InternalConnection.getTableIndexInfo(4, true, this, colFile, catalog, schema, table);
        for(int i = 0; i < columns.size(); i++) {
            Object[] row = (Object[]) columns.get(i);
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
        }

        // sort result
        columns.markMatches(new int[] {3}, getCharset());
        return columns;
    }


    protected ObjectArrayList getSuperTables(String catalog, String schemaPattern, 
                                             String tableNamePattern)
      throws SQLException
    {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList getTablePrivileges(String cat, String schema,
                                               String table)
      throws SQLException
    {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList getCrossReference(String primaryCat, String primarySchema,
                                                String primaryTable, String foreignCat, 
                                                String foreignSchema, String foreignTable)
    throws SQLException
    {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList getProcedures(String catalog, String schemaPattern, 
                                      String typeNamePattern)
    throws SQLException
    {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList getUDTs(String catalog, String schemaPattern, 
                                           String functionNamePattern, int[] types)
    throws SQLException
    {
        return new ObjectArrayList(0);
    }
    
    // *** static helper methods -----------------------------------------------------------
    private static final String[] getChildNames(TextDatabaseMetaData qms, AbstractFile entry)
      throws SQLException
    {
        // Returns null, not an empty array, for a null entry or one that is not a directory, so
        // callers test for null before looping.
        if(entry == null || !entry.isContainer())
            return null;
        return entry.list();
    }
    
    // --- table creation support ---------------------------------------------------------------

    /**
     ** drop the given table
     **
     ** @param	t	the table
     **/
    protected int checkTable(BaseRowSet t)
      throws SQLException 
    { 
        // Throws ClassCastException for any BaseRowSet that is not a TextTable.
        TextTable pp = (TextTable) t;
        // The return value is the result of readRecord with the connection's config, passed back
        // unchanged.
        return pp.readRecord(this.getConfig());
    }
    
    /**
     ** alter the structure of an existing table; not supported.
     **
     ** @exception	SQLException	always
     **
     **/
    protected int alterTable(TableName theTable, IntHashTable columns)
      throws SQLException 
    {
        // Always throws, before looking at theTable or columns, with the SQLState code shown; no
        // file is touched.
        throw SQLState.SQLException(
          "HXTT Text (CSV) doesn't support ALTER TABLE statement now. " + 
          "If you need that function, please let us know.",
          393216);
    }
    

    /**
     ** find the file of an existing table.
     **
     ** a table given as "name.extension" is looked up as file name with that extension.
     **
     ** @param	theTable	the table reference
     **
     ** @return	the table file
     **
     **/
    protected AbstractFile createCatalogEntry(TableName theTable)
      throws SQLException
    { 
        // Worked case: a reference parsed as schema orders and table csv, with CSV extension CSV,
        // finds no file at first. Because the table name equals an extension ignoring case, the
        // reference is rewritten in place to table orders with no schema and looked up with the
        // CSV extension. Callers that hold theTable see that rewritten name afterwards.
        AbstractFile tableFile = findExistingTableFile(theTable);
        if (!tableFile.isPlainFile()) {
            // Every failure path throws the same message and code, naming the file that was tried
            // last.
            if (theTable.getSchema() != null) {
                // if the table name is an extension, use the schema as table name
                if (theTable.getTableName().equalsIgnoreCase(fileExtension) ||
                  theTable.getTableName().equalsIgnoreCase(csvFileExtension)) {
                    String ext = theTable.getTableName();
                    // Order matters: the schema is copied into the table name before the next line
                    // clears it with setSchema(null).
                    theTable.setTableName(theTable.getSchema());
                    theTable.setSchema(null);
                    // The saved extension decides which of the two extensions is appended, so a
                    // name ending in either extension reaches its own file.
                    tableFile = findTableFile(theTable, ext.equalsIgnoreCase(csvFileExtension));
                    if (!tableFile.isPlainFile()) {
                        throw SQLState.SQLException("Table " + tableFile +
                          " doesn't exist.",
							212992);
                    }
                } else {
                    throw SQLState.SQLException("Table " + tableFile +
                      " doesn't exist.",
						212992);
                }
            } else {
                throw SQLState.SQLException("Table " + tableFile +
                  " doesn't exist.",
					212992);
            }
        }

        // Only a plain file gets this far; directories and missing paths end in one of the
        // exceptions above.
        return tableFile;
    }


    /**
     ** open a row set on a table file.
     **
     ** @param	connection	the database to associate the table with
     ** @param	file			the table file to open
     ** @param	stmt			the table reference
     **
     **/
    protected BaseRowSet createTableRowSet(Database connection, AbstractFile file,
                                    TableName stmt,
                                    int typeSafeCursor, int cc,
                                    boolean fetchDirection)
      throws SQLException
    {
        // The connection's own csvFormat instance is passed, and only when the file extension
        // equals the CSV extension ignoring case; any other file gets null. dropTable, dropCatalog
        // and alterCatalog use the same rule.
        return TextTable.open(connection, file, 
          getCsvFileExtension().equalsIgnoreCase(file.getExtension()) ?
            getCsvFormat() : null,
          this, stmt, typeSafeCursor, getMaxRowsInternal(), getConfig(), cc, fetchDirection);
    }


    protected TableScanStep createTableRowSetFrom(AbstractTableStatement stmtInfo,
                                              String tableName,
                                              int scrollSensitivity, int concurrency,
                                              boolean readCompatibility)
        throws SQLException
    {
        // stmtInfo must be a ResultTable or the cast throws ClassCastException; the connection's
        // row limit and config are supplied here, not by the caller.
        return new TextTable((ResultTable) stmtInfo,
          tableName, scrollSensitivity, getMaxRowsInternal(),
          getConfig(), concurrency, readCompatibility);
    }


    private AbstractFile findTableFile(TableName stmt, boolean asCsv)
      throws SQLException
    {
      // asCsv chooses which extension resolveTable appends, relative to the configured root; the
      // trailing true is passed through unchanged.
      return InternalConnection.resolveTable(this, getConfig().rootDir,
        stmt, asCsv ? getCsvFileExtension() : getFileExtension(), true);
    }
    
    /**
     * Decision table with files t.BIN and t.CSV: if the key for t.BIN is in the shared pool, t.BIN
     * is returned at once, even when it is not on disk. Otherwise t.CSV is returned when its key
     * is pooled, or when it exists as a plain file and t.BIN does not. When both exist and neither
     * is pooled, or when neither exists, t.BIN is returned, and callers then test isPlainFile.
     */
    private AbstractFile findExistingTableFile(TableName stmt)
      throws SQLException
    {
        // 1. look for name with the table file extension
        AbstractFile theFile = findTableFile(stmt, false);

        // 2. look if that object is in the shared pool
        String prefix = TableBackend.buildKeyPrefix(theFile, getMaxRowsInternal());
        // Both candidate files are checked in the pool using key prefixes built the same way, from
        // the file and getMaxRowsInternal.
        if (!TextTableHandle.getSharedPoolStatic().containsKey(prefix)) {
            // 3. look for name with the csv extension
            AbstractFile theCsvFile = findTableFile(stmt, true);

            // 4. use it if it is pooled, or if only it exists
            prefix = TableBackend.buildKeyPrefix(theCsvFile, getMaxRowsInternal());
            if (TextTableHandle.getSharedPoolStatic().containsKey(prefix) || 
              theCsvFile.isPlainFile() && !theFile.isPlainFile()) {
                theFile = theCsvFile;
            }
        }

        return theFile;
    }

    /**
     ** create the resources necessary to represent this table in the file system,
     ** then its primary key and unique indexes.
     **
     ** @exception        SQLException
     **/
    protected int createTable(boolean stmtPoolable,
                              TableName stmt,
                              ObjectArrayList columns,
                              int[][] indexColumns)
      throws SQLException
    {
        // set full table name here if the schema is no directory
        if (stmt.getSchema() != null &&
          !getConfig().rootDir.resolve(stmt.getSchema()).isContainer()) {
            // fold the schema into the table name and reset the schema
            stmt.setTableName(stmt.getSchema() + "." +
              stmt.getTableName());
            // Example: schema arch and table t, with no directory arch under the root, become
            // table arch.t with no schema. The check resolves the schema directly under the root,
            // without the catalog.
            stmt.setSchema(null);
        }

        // first remove all CSV-format related column entries from the columns
        int hadQuoter = 0;
        // locFormat starts null only when the config file type is 4; otherwise it is a copy of the
        // connection format, so the column-level CSV settings below never change the shared
        // csvFormat. If locFormat is still null at the end, findTableFile uses the table extension
        // and TextTable receives no format.
        CsvFormat locFormat = 
          getConfig().fileType == 4 ? null : new CsvFormat(
            this.csvFormat);

        // The loop runs backwards so that removeAt(i) shifts only entries already visited. Any
        // column named _CSV_Separator, _CSV_Quoter, _CSV_Header or _CSV_Comment, compared ignoring
        // case, is removed even when its default value has the wrong type.
        for(int i = columns.size() - 1; i >= 0; i--) {
            ColumnDesc cd = (ColumnDesc) columns.get(i);
            if ("_CSV_Separator".equalsIgnoreCase(cd.name)) {
                // found CSV delimiter spec. - create own Csv Format
                if (locFormat == null)
                    locFormat = new CsvFormat(this.csvFormat);
                
                if(cd.defaultValue instanceof String &&
                  ((String) cd.defaultValue).length() > 0) {
                    String tmp = ObjectUtils.toText(NumberCodec.decode(((String)cd.defaultValue).toCharArray()));
                    locFormat.delimiter = (byte)(tmp.charAt(0));
                    // hadQuoter keeps an explicit quoter from being cleared. Because the loop runs
                    // backwards, a quoter listed after the separator is seen first and sets
                    // hadQuoter; a quoter listed before the separator runs later and sets
                    // quoteChar again. Either way the explicit quoter wins over the non-comma
                    // rule.
                    if(locFormat.delimiter != ',' && hadQuoter == 0)
                        locFormat.quoteChar = null;
                }
                columns.removeAt(i);
            } 
            else if("_CSV_Quoter".equalsIgnoreCase(cd.name)) {
                // found CSV quoter spec. - create own Csv Format
                if (locFormat == null)
                    locFormat = new CsvFormat(this.csvFormat);

                // Only a String default counts: empty turns quoting off, otherwise the first
                // decoded character becomes the quote byte, and hadQuoter is set in both cases; a
                // non-String default is removed without effect.
                if (cd.defaultValue instanceof String) {
                    if(((String) cd.defaultValue).length() > 0) {
                        String tmp = ObjectUtils.toText(NumberCodec.decode(((String)cd.defaultValue).toCharArray()));
                        locFormat.quoteChar = new Byte((byte)(tmp.charAt(0)));
                    } else {
                        locFormat.quoteChar = null;
                    }
                    hadQuoter = 1;
                }
                columns.removeAt(i);
            }
            else if("_CSV_Header".equalsIgnoreCase(cd.name)) { // found Header spec.
        		if (locFormat == null)
        			locFormat = new CsvFormat(this.csvFormat);
				
        		// A Boolean default sets trimSpaces, as the _CSV_Header connection property does.
        		if(cd.defaultValue instanceof Boolean)
        			locFormat.trimSpaces = ((Boolean) cd.defaultValue).booleanValue();
        			
        		columns.removeAt(i);
            }
            else if("_CSV_Comment".equalsIgnoreCase(cd.name)) { // found comment spec.
        		if (locFormat == null)
        			locFormat = new CsvFormat(this.csvFormat);
				
        		// A String or Integer default is converted with toString and parsed exactly like
        		// the _CSV_Comment connection property, decoding included.
        		if(cd.defaultValue instanceof String || cd.defaultValue instanceof Integer) {
        			parseCommentLines(locFormat, cd.defaultValue.toString());
        		}
        			
        		columns.removeAt(i);
            }
        } // all columns eventually remove CSV type entries 

        // now we can call the table object to do the filesystem interaction
        int result = 
          TextTable.createTable(stmtPoolable,
            findTableFile(stmt, locFormat != null), locFormat,
            columns, getMaxRowsInternal(), getConfig(), this);

        // eventually create primary key and unique indexes
        ObjectArrayList pkCols = null;
        // indexColumns[0] lists primary key positions and indexColumns[1] lists unique positions;
        // both index into columns after the CSV pseudo columns have been removed, and each
        // position is turned into its column name.
        if(indexColumns != null && indexColumns[0] != null) {
            pkCols = new ObjectArrayList(indexColumns[0].length);
            for(int i = 0; i < indexColumns[0].length; i++) {
                pkCols.add(((ColumnDesc)columns.get(
                  indexColumns[0][i])).getName());
            }
        }
        ObjectArrayList uiCols = null;
        if(indexColumns != null && indexColumns[1] != null) {
            uiCols = new ObjectArrayList(indexColumns[1].length);
            for(int i = 0; i < indexColumns[1].length; i++) {
                uiCols.add(((ColumnDesc)columns.get(
                  indexColumns[1][i])).getName());
            }
        }
        // Worked example: primary key ID and NAME plus unique CODE on table t, with no schema or
        // catalog, produce CREATE INDEX "ID_NAME","CODE" of "t" ON "t" ("ID"+"NAME" PRIMARY
        // KEY,"CODE" UNIQUE ); as one statement.
        if (pkCols != null || uiCols != null) {
            // prepare create index statement
            ObjectArrayList pkNames = new ObjectArrayList();
            ObjectArrayList pkDefs = new ObjectArrayList();
            if(pkCols != null) {
                String pkName = "";
                String pkDef = "";
                for(int i = 0; i < pkCols.size(); i++) {
                    if(i > 0) {
                        pkName += "_";
                        pkDef += "+";
                    }
                    pkName += pkCols.get(i);
                    pkDef += "\"" + 
                      pkCols.get(i) +
                      "\"";
                }
                // The primary key index name joins the column names with underscores, while its
                // definition joins the quoted names with plus signs.
                pkNames.add("\"" +
                  pkName + "\"");
                pkDefs.add(pkDef + " PRIMARY KEY");
            }
            // Each unique column gets its own index, named after that column.
            if (uiCols != null) {
                for(int i = 0; i < uiCols.size(); i++) {
                    pkNames.add("\"" +
                      uiCols.get(i) +
                      "\"");
                    pkDefs.add("\"" +
                      uiCols.get(i) + 
                      "\"" + 
                      " UNIQUE");
                }
            }

            if (pkDefs.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("CREATE INDEX ");
                for(int i = 0; i < pkNames.size(); i++) {
                    if(i > 0) 
                        sb.append(',');
                    sb.append((String)pkNames.get(i));
                }
                sb.append(" of \"" +
                  stmt.getTableName() +
                  "\"");
                sb.append(" ON ");
                String tbName = "\"" + 
                  stmt.getTableName() +
                  "\"";
                String schema = stmt.getSchema();
                // The catalog is prefixed to the schema with a slash, or stands alone when there
                // is no schema; with catalog c and schema s the target becomes "c/s"."t".
                if(stmt.getCatalog() != null) {
                    if(schema == null)
                        schema = stmt.getCatalog();
                    else
                        schema = stmt.getCatalog() + 
                          '/' + schema;
                }
                if(schema != null)
                    tbName = "\"" +
                      schema + "\"." + tbName;
                sb.append(tbName);
                sb.append(" (");
                for(int i=0;i<pkDefs.size();i++) {
                    if(i > 0) 
                        sb.append(',');
                    sb.append((String)pkDefs.get(i));
                }
                sb.append(" );");
                Statement myStmt = createStatement();
                try {
                // The update count of the index statement is added to the count from
                // TextTable.createTable, and the statement is closed even when it throws.
                result += myStmt.executeUpdate(sb.toString());
                } finally {
                    myStmt.close();
                }
            }
        }
        return result;
    }

    /**
     ** drop the table referenced by the statement
     **
     ** @param	stmt		the table reference
     **
     **/
    protected int dropTable(boolean stmtPoolable, TableName stmt)
      throws SQLException
    {
        // A wildcard name is dropped from fileIndex instead of through TextTable.
        AbstractFile theFile = findExistingTableFile(stmt);
        
        // files handled by the file index are dropped there
        if(TableCatalog.hasWildcard(theFile.getFullName()))
            return fileIndex.dropTable(stmtPoolable, theFile.getFullName());

        return TextTable.dropTable(stmtPoolable, 
          theFile,
          getCsvFileExtension().equalsIgnoreCase(theFile.getExtension()) ? 
            getCsvFormat() : null,
          this, getMaxRowsInternal(), getConfig());
    }
    
    
    /**
     ** delete the data of a table given.
     **
     ** @param	stmt	table to delete records for
     **
     ** @return the count of affected rows
     **
     **/
    protected int dropCatalog(boolean stmtPoolable, TableName stmt) 
      throws SQLException
    {
  	  // Uses the same pooled-then-existing file choice as the other table operations, then passes
  	  // the file to TextTable.truncateTable with the format chosen by extension.
  	  AbstractFile theFile = findExistingTableFile(stmt);

      return TextTable.truncateTable(stmtPoolable,
        theFile,
        getCsvFileExtension().equalsIgnoreCase(theFile.getExtension()) ? 
          getCsvFormat() : null,
        this, getMaxRowsInternal(), getConfig(), this.getCharset());
    }


    /**
     ** change the indexes of a table
     **
     ** @param	indexTable		the table to work on
     **
     **/
    protected int createIndex(boolean stmtPoolable, 
                             BaseRowSet indexTable,
                             String tableLabel,
                             boolean deleteBackup,
                             IndexSpec[] indexSpecs)
      throws SQLException
    {
        // indexTable must be a TextTable, otherwise the cast throws ClassCastException.
        return TextIndex.createIndex(stmtPoolable, 
          (TextTable)indexTable,
          tableLabel, deleteBackup, indexSpecs,
          getMaxRowsInternal(), getConfig());
    }
    
    protected int defineIndex(boolean stmtPoolable,
    		TableName stmt,
    		String charset,
    		ObjectArrayList columns) 
      throws SQLException
    {
      AbstractFile theFile = findExistingTableFile(stmt);

      // The third argument is true exactly when the file extension equals the CSV extension
      // ignoring case, because getCsvFormat returns the csvFormat field, which the shown code sets
      // once and never nulls; both the charset parameter and getCharset are passed on.
      return TextIndex.dropIndex(stmtPoolable,
        theFile,
        (getCsvFileExtension().equalsIgnoreCase(theFile.getExtension()) ? 
          getCsvFormat() : null) != null,
        charset,
        columns, getMaxRowsInternal(), getConfig(), getCharset());
    }
    


    protected int rebuildIndexes(BaseRowSet alterTable,
                              ObjectArrayList columns,
                              int columnIdx)
      throws SQLException
    {
      // alterTable must be a TextTable; its open handle and its asString text go to
      // TextIndex.reindex together with the column list and the column index.
      return TextIndex.reindex(
        ((TextTable)alterTable).openHandle(),
        alterTable.asString(),
        columns,
        columnIdx,
        getMaxRowsInternal(), getConfig());
    }

    protected int alterCatalog(boolean stmtPoolable,
                              TableName stmt)
      throws SQLException
    {
        AbstractFile theFile = findExistingTableFile(stmt);
        
        // The file is chosen by findExistingTableFile and passed, with the format chosen by
        // extension, to TextTable.packTable.
        return TextTable.packTable(stmtPoolable,
        		theFile,
          getCsvFileExtension().equalsIgnoreCase(theFile.getExtension()) ? 
            getCsvFormat() : null,
          this, getMaxRowsInternal(), getConfig(), this.getCharset());
    }
    
} // class TextDatabaseMetaData
