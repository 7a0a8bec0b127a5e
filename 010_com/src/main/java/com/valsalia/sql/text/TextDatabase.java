/*
 * Opens a connection over a folder of table files, each either delimited text (the csv extension)
 * or binary (the bin extension). The constructor copies StorageConfig properties into the two
 * extensions, bits of cfg.maxPages, cfg.pageSize and the shared csvOptions, then resolves the
 * database file and runs any schema scripts through this same connection after those settings are
 * set. Table lookups pick the csv or bin file by name suffix, driverType 6, which files exist or
 * what textHelper has cached, and hand TableViewLoader or TextTable the csv options for a csv file
 * or null for a binary one. Most table statements resolve the file this way before delegating;
 * index creation and reindexing instead open the table through openUpdatableTable.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SystemUtil;
import com.dorlafen.msg.MessageListener;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.RemoteEntry;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.VfsEntry;
import com.valsalia.sql.AbstractCursor;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.SqlType;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.AbstractTableAccess;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BlockTableAccess;
import com.valsalia.sql.ConnectionUtil;
import com.valsalia.sql.IndexableTable;
import com.valsalia.sql.Transaction;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Connection to a database of text and binary table files
 */
public final class TextDatabase extends AbstractConnection {
  /** binary extension */
  protected static final String binExtension = "bin";
  /** lob extension */
  protected static final String lobExtension = "lob";
  /** csv extension */
  protected static final String csvExtension = "csv";
  /** csl extension */
  protected static final String cslExtension = "csl";
  /** vll extension */
  protected static final String vllExtension = "vll";
  /** file extension */
  private String fileExtension = binExtension;
  /** csv file extension */
  private String csvFileExtension = csvExtension;
  /** csv options */
  private CursorOptions csvOptions = new CursorOptions(",", "\"", SystemUtil.getLineSeparator(), null, 0, false, true, false, -1, 1, false, false);
  /** text table helper */
  protected TableRegistry textHelper = new TableRegistry();

  /** Return the table file extensions */
  @Override
  protected String[] getSchemaFilter() { return new String[] {fileExtension, csvFileExtension}; }

  /** Return bin file extension */
  private String getFileExtension() { return fileExtension; }
  /** Return Csv file/table extension */
  private String getCsvFileExtension() { return csvFileExtension; }
  /** Parse setting of comment */
  private final static void parseComment(CursorOptions options, String comment, String dbEncoding)
    throws SQLException
  {
    // A null comment leaves the options unchanged. convertComment returns the converted comment
    // and fills eolIndex[0] through the one-element array used as an out-parameter. It reads
    // options.eol, so the EOL must be set before this runs, as the constructor does by handling
    // _CSV_EOL first.
    if (comment != null) {
      int[] eolIndex = new int[1];
      options.comment = ConnectionUtil.convertComment(eolIndex, options.eol, comment, dbEncoding);
      options.commentIndex = eolIndex[0];
    }
  }
  /** Return csv file options */
  protected CursorOptions getCsvOptions() { return csvOptions; }

  /**
   * Properties are read only when cfg.properties is non-null; otherwise the field defaults stay.
   * The order is fixed: options first, then resolveDatabaseFile, which may supply the csv
   * extension, then the schema scripts, which use csvOptions and this connection.
   */
  public TextDatabase(StorageConfig cfg, MessageListener msgListener)
    throws SQLException
  {
    super(cfg, msgListener);
    if (cfg.properties != null) {
      String s = cfg.getProperty("fileExtension");
      // A value of "." keeps the default bin extension; an empty value or the word null sets it to
      // null, and any other value replaces it.
      if (s != null && !s.equalsIgnoreCase(".")) {
        if (s.length() == 0 || s.equals("null"))
          s = null;
        fileExtension = s;
      }
      // Unlike the bin extension, the csv extension cannot be set to null here; "." keeps the
      // default.
      if (null != (s = cfg.getProperty("csvfileExtension")) && !s.equalsIgnoreCase("."))
        csvFileExtension = s;

      s = cfg.getProperty("emptyStringAsNull");
      // Only an explicit false changes anything, and the XOR runs only while bit 0x20 is set, so
      // it always clears that bit and never sets it.
      if (s != null && s.equalsIgnoreCase("false") && (cfg.maxPages & 0x20) != 0)
        cfg.maxPages ^= 0x20;

      // Either of the two property names is looked up; only true sets the bit of value 8, and
      // nothing here clears it.
      s = cfg.getProperty("caseInsensitive", "ODBCCaseInsensitiveBehavior");
      if (s != null && s.equalsIgnoreCase("true"))
        cfg.maxPages |= 8;

      // A missing or short lockType gives 4096 from parseLockType.
      cfg.pageSize = parseLockType(cfg.getProperty("lockType"));

      // support CSV options
      if (null != (s = cfg.getProperty("_CSV_Separator"))) {
        // An empty separator is ignored and the comma default stays.
        if (s.length() > 0) {
          s = ObjectUtil.bytesToString(ByteUtil.charsToBytes(s.toCharArray())); // each char is taken as one byte
          csvOptions.separator = s;
        }
      }
      if (null != (s = cfg.getProperty("_CSV_EOL"))) {
        if (s.length() > 0) {
          // The EOL value may hold escape sequences: it is unescaped with the connection encoding,
          // turned into bytes, then decoded with cfg.charset.
          byte[] b = ByteUtil.stringToBytes(ObjectUtil.unescapeString(s, getEncoding()));
          csvOptions.eol = ObjectUtil.decodeBytes(b, cfg.charset);
        }
      }
      // An empty value or the word null turns quoting off. When the property is absent and the
      // separator is one character other than comma or semicolon, such as a tab, the default quote
      // is dropped instead.
      if (null != (s = cfg.getProperty("_CSV_Quoter"))) {
        if (s.length() > 0 && !s.equals("null"))
          csvOptions.quoter = ObjectUtil.bytesToString(ByteUtil.charsToBytes(s.toCharArray())); // each char is taken as one byte
        else
          csvOptions.quoter = null;
      } else if (csvOptions.separator.length() == 1 && !",".equals(csvOptions.separator) && !";".equals(csvOptions.separator))
        csvOptions.quoter = null; // no quoter for other one-char separators
      csvOptions.header = cfg.getProperty("_CSV_Header", false);
      // Integer.parseInt throws NumberFormatException on non-numeric text; a number outside 1 to
      // 4096 is ignored and the existing count stays.
      if (null != (s = cfg.getProperty("_CSV_ColumnCount4EmptyFile"))) {
        int n = Integer.parseInt(s);
        if (n > 0 && n <= 4096)
          csvOptions.emptyFileColumnCount = n;
      }
      // Runs after _CSV_EOL has been applied, since parseComment reads csvOptions.eol.
      parseComment(csvOptions, cfg.getProperty("_CSV_Comment"), getEncoding());
      csvOptions.soloMode = cfg.getProperty("soloMode", true);
      csvOptions.readOnlyMode = cfg.getProperty("readOnlyMode", false);
      s = cfg.getProperty("maxScanRows");
      // maxScanRows is taken as given, with no range check.
      if (s != null)
        csvOptions.maxScanRows = Integer.parseInt(s);
      s = cfg.getProperty("maxScanRows4ColumnCount");
      if (s != null) {
        csvOptions.maxScanRows4ColumnCount = Integer.parseInt(s);
        // Values below -1024 are raised to -1024; for example -5000 becomes -1024, while -10 is
        // kept.
        if (csvOptions.maxScanRows4ColumnCount < -1024)
          csvOptions.maxScanRows4ColumnCount = -1024;
      }
      csvOptions.ignoreDirtyData = cfg.getProperty("ignoreDirtyData", false);
      csvOptions.ignoreDirtyXML = cfg.getProperty("ignoreDirtyXML", false);
    }

    Object[] ext = new Object[1];
    // resolveDatabaseFile reports an extension through ext[0]. It is adopted only when the field
    // still refers to the default constant, which the reference comparison checks, so a
    // csvfileExtension property set above is not overridden.
    resolveDatabaseFile(cfg, ext);
    if (ext[0] != null && csvFileExtension == csvExtension) // csv extension not set by property
      csvFileExtension = (String)ext[0];

    if (cfg.properties != null) {
      String s;
      // The schemaFile script runs before the odbcSchemaFile files, and each runs only if it
      // yields non-empty SQL.
      if (null != (s = cfg.getProperty("schemaFile")) && s.length() > 0) {
        loadSchemaFile(s);
      }
      if (null != (s = cfg.getProperty("odbcSchemaFile")) && s.length() > 0) {
        VfsEntry[] f;
        // With a wildcard, the part before the first '/' (or '\' when there is no '/') names the
        // directory to list, and the rest, from the separator on, becomes the pattern; with no
        // separator the base file system is listed and the whole value is the pattern.
        if (TableRegistry.hasWildcard(s)) {
          int i = s.indexOf('/');
          if (i < 0)
            i = s.indexOf('\\');
          VfsEntry file;
          if (i < 0)
            file = getConfig().fileSystem;
          else {
            file = getConfig().fileSystem.childNamed(s.substring(0, i));
            // A child that is neither remote nor a directory is reopened as a path through
            // StorageFactory; if that is still not a directory, error 258048 is raised.
            if (!(file instanceof RemoteEntry) && !file.isDirectoryLike())
              file = StorageFactory.openPath(s.substring(0, i), cfg);
            if (!file.isDirectoryLike())
              throw ErrorFactory.create("odbc schema file directory " + s + " doesn't exist.", 258048);
            s = s.substring(i);
          }
          String[] selectedFiles = file.list();
          ObjectArrayList files = new ObjectArrayList();
          // A null listing leaves the file array empty, so nothing is loaded and no error is
          // raised.
          if (selectedFiles != null) {
            for (i = 0; i < selectedFiles.length; ++i)
              if (TableRegistry.likeMatch(selectedFiles[i], s))
                files.add(selectedFiles[i]); // matched file
          }
          f = new VfsEntry[files.getSize()];
          for (i = 0; i < files.getSize(); ++i)
            f[i] = file.childNamed((String)files.getElement(i));
        } else {
          // Without a wildcard exactly one file is used, looked up under the base file system and
          // reopened as a path when the base is not remote and the child is not a file.
          VfsEntry file = getConfig().fileSystem.childNamed(s);
          if (!(getConfig().fileSystem instanceof RemoteEntry) && !file.isFileLike())
            file = StorageFactory.openPath(s, cfg);
          if (!file.isContainer())
            throw ErrorFactory.create("odbc schema file " + file + " doesn't exist.", 258048);
          f = new VfsEntry[] {file};
        }
        // Defaults to true and goes to SchemaFileParser.generateSql for each file, together with
        // the shared csvOptions and cfg.charset.
        boolean createMissingFile = cfg.getProperty("createMissingFile4odbcSchemaFile", true);
        // Files run in list order as separate scripts; a failure in one throws, and later files
        // are not loaded.
        for (int i = 0; i < f.length; ++i) { // load all
          String sql = SchemaFileParser.generateSql(f[i], getConfig().fileSystem, createMissingFile, csvOptions, cfg.charset);
          if (sql.length() > 0)
            executeSchemaSql(sql);
        }
      }
    }
  }
  /** Return internal parameter of lock type
   * @param lockType Name of lock type like "MultiJVM"
   * @return 8192 for "MultiJVM", else 4096 */
  protected final static int parseLockType(String lockType) {
    // Null and strings shorter than three characters give 4096 without any comparison; only
    // MultiJVM, in any letter case, gives 8192.
    return (lockType == null || lockType.length() < 3 ? 4096 : (lockType.equalsIgnoreCase("MultiJVM") ? 8192 : 4096));
  }

  /** Get the DDL statement from file
   * @param filename File name to load the DDL statement from
   * @return DDL statement
   * @throws SQLException */
  protected static String generateDdl(String filename)
    throws SQLException
  {
    // The file is opened with an empty StorageConfig and parsed with its parent directory as base,
    // no csv options, no charset and no creation of missing files, so the result depends on no
    // connection.
    VfsEntry f = StorageFactory.openPath(filename, new StorageConfig(0, null, null, null));
    return SchemaFileParser.generateSql(f, f.getParent(), false, null, null);
  }
  /** Load schema file to create tables
   * @param fileName name of schema file
   * @throws SQLException */
  private void loadSchemaFile(String fileName)
    throws SQLException
  {
    // Looked up under the base file system first; a non-remote base whose child is not a file
    // falls back to StorageFactory.openPath, and an entry that is not a container ends with error
    // 258048.
    VfsEntry file = getConfig().fileSystem.childNamed(fileName);
    if (!(getConfig().fileSystem instanceof RemoteEntry) && !file.isFileLike())
      file = StorageFactory.openPath(fileName, getConfig());
    if (!file.isContainer())
      throw ErrorFactory.create("Schema file " + file + " doesn't exist.", 258048);
    // The whole file is read and run as one script, and only when it is non-empty.
    String sql = readFileText(file);
    if (sql.length() > 0)
      executeSchemaSql(sql);
  }
  /** Execute sql statements to create schema */
  private void executeSchemaSql(String sql)
    throws SQLException
  {
    // The statement is closed in finally, so a failing script still releases it and the exception
    // reaches the caller.
    Statement stmt = createStatement();
    try {
      stmt.setEscapeProcessing(true);
      stmt.executeUpdate(sql);
    } finally {
      stmt.close();
    }
  }
  @Override
  protected String getServerName() {
    // Built from getMajorVersion and getMinorVersion; for example 1 and 2 give "Version 1.2".
    return "Version " + getMajorVersion() + "." + getMinorVersion();
  }

  @Override
  protected ObjectArrayList getTypeInfo()
    throws SQLException
  {
    // each row follows the column layout of DatabaseMetaData.getTypeInfo
    ObjectArrayList list = new ObjectArrayList(14);
    // Each row is an array of 18 slots, and unset slots stay null. Index 0 is TYPE_NAME, 1
    // DATA_TYPE, 2 PRECISION, 3 and 4 the literal prefix and suffix, 5 CREATE_PARAMS, 6 NULLABLE,
    // 7 CASE_SENSITIVE, 8 SEARCHABLE, 9 UNSIGNED_ATTRIBUTE, 10 FIXED_PREC_SCALE, 11
    // AUTO_INCREMENT, 12 LOCAL_TYPE_NAME, and 13 and 14 the minimum and maximum scale.
    Object[] objs;

    (objs = new Object[18])[0] = "BIT";
    objs[1] = new Short((short)Types.BIT);
    objs[2] = ObjectUtil.toInteger(1);
    // NULLABLE 1 is DatabaseMetaData.typeNullable, and every row here sets it; SEARCHABLE 2 is
    // typePredBasic.
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[10] = Boolean.FALSE;
    objs[12] = "Bit";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)0);
    list.add(objs);

    (objs = new Object[18])[0] = "BOOLEAN";
    objs[1] = new Short((short)Types.BOOLEAN);
    objs[2] = ObjectUtil.toInteger(1);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[10] = Boolean.FALSE;
    objs[12] = "Boolean";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)0);
    list.add(objs);

    (objs = new Object[18])[0] = "BLOB";
    objs[1] = new Short((short)Types.BLOB);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    // SEARCHABLE 0 is typePredNone. The rows that carry it are BLOB, JAVA_OBJECT, LONGVARBINARY,
    // JSON, JSONB, ARRAY and XML.
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "Binary Large Object";
    list.add(objs);

    (objs = new Object[18])[0] = "JAVA_OBJECT";
    objs[1] = new Short((short)Types.JAVA_OBJECT);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "Java Serializable Object";
    list.add(objs);

    (objs = new Object[18])[0] = "CLOB";
    objs[1] = new Short((short)Types.CLOB);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[3] = "'";
    objs[4] = "'";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    // SEARCHABLE 3 is typeSearchable, which allows LIKE as well as basic comparisons; CLOB, CHAR,
    // VARCHAR, VARBINARY and BINARY carry it. The single quotes give clients the literal
    // delimiters.
    objs[8] = new Short((short)3);
    objs[10] = Boolean.FALSE;
    objs[12] = "Character Large Object";
    list.add(objs);

    (objs = new Object[18])[0] = "CHAR";
    objs[1] = new Short((short)Types.CHAR);
    objs[2] = ObjectUtil.toInteger(254);
    objs[3] = "'";
    objs[4] = "'";
    // CREATE_PARAMS names the parameter a CREATE statement takes for this type, and 254 is the
    // reported maximum width.
    objs[5] = "max length";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)3);
    objs[10] = Boolean.FALSE;
    objs[12] = "Character column with fixed width n";
    list.add(objs);

    (objs = new Object[18])[0] = "VARCHAR";
    objs[1] = new Short((short)Types.VARCHAR);
    objs[2] = ObjectUtil.toInteger(254);
    objs[3] = "'";
    objs[4] = "'";
    objs[5] = "prefer length";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)3);
    objs[10] = Boolean.FALSE;
    objs[12] = "Character column of width n";
    list.add(objs);

    (objs = new Object[18])[0] = "REAL";
    // REAL and FLOAT both report Types.DOUBLE with precision 15, so clients see one JDBC type
    // under two names.
    objs[1] = new Short((short)Types.DOUBLE);
    objs[2] = ObjectUtil.toInteger(15);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[9] = Boolean.FALSE;
    objs[10] = Boolean.FALSE;
    objs[11] = Boolean.FALSE;
    objs[12] = "Real";
    list.add(objs);

    (objs = new Object[18])[0] = "FLOAT";
    objs[1] = new Short((short)Types.DOUBLE);
    objs[2] = ObjectUtil.toInteger(15);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[9] = Boolean.FALSE;
    objs[10] = Boolean.FALSE;
    objs[11] = Boolean.FALSE;
    objs[12] = "Float";
    list.add(objs);

    (objs = new Object[18])[0] = "NUMERIC";
    objs[1] = new Short((short)Types.NUMERIC);
    objs[2] = ObjectUtil.toInteger(18);
    // NUMERIC and DECIMAL both report precision 18 and a scale range of 0 to 18.
    objs[5] = "precision,scale";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[9] = Boolean.FALSE;
    objs[10] = Boolean.FALSE;
    objs[11] = Boolean.FALSE;
    objs[12] = "Numeric column of width n with d decimal places";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)18);
    list.add(objs);

    (objs = new Object[18])[0] = "DECIMAL";
    objs[1] = new Short((short)Types.DECIMAL);
    objs[2] = ObjectUtil.toInteger(18);
    objs[5] = "precision,scale";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[9] = Boolean.FALSE;
    objs[10] = Boolean.FALSE;
    objs[11] = Boolean.FALSE;
    objs[12] = "Floating numeric column of  width n with d decimal places";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)18);
    list.add(objs);

    (objs = new Object[18])[0] = "INTEGER";
    objs[1] = new Short((short)Types.INTEGER);
    objs[2] = ObjectUtil.toInteger(10);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[9] = Boolean.FALSE;
    objs[10] = Boolean.FALSE;
    objs[11] = Boolean.FALSE;
    objs[12] = "Integer";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)0);
    list.add(objs);

    (objs = new Object[18])[0] = "DATE";
    objs[1] = new Short((short)Types.DATE);
    objs[2] = ObjectUtil.toInteger(10);
    // Date and time types use braces as literal prefix and suffix, matching the brace form of the
    // JDBC escape syntax.
    objs[3] = "{";
    objs[4] = "}";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[10] = Boolean.FALSE;
    objs[12] = "Date";
    list.add(objs);

    (objs = new Object[18])[0] = "TIME";
    objs[1] = new Short((short)Types.TIME);
    objs[2] = ObjectUtil.toInteger(10);
    objs[3] = "{";
    objs[4] = "}";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[10] = Boolean.FALSE;
    objs[12] = "Time";
    list.add(objs);

    (objs = new Object[18])[0] = "TIMESTAMP";
    objs[1] = new Short((short)Types.TIMESTAMP);
    objs[2] = ObjectUtil.toInteger(19);
    objs[3] = "{";
    objs[4] = "}";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.FALSE;
    objs[8] = new Short((short)2);
    objs[10] = Boolean.FALSE;
    objs[12] = "Timestamp";
    objs[13] = new Short((short)0);
    objs[14] = new Short((short)0);
    list.add(objs);

    (objs = new Object[18])[0] = "LONGVARBINARY";
    objs[1] = new Short((short)Types.LONGVARBINARY);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "Binary Large Object";
    list.add(objs);

    (objs = new Object[18])[0] = "VARBINARY";
    objs[1] = new Short((short)Types.VARBINARY);
    objs[2] = ObjectUtil.toInteger(254);
    objs[3] = "'";
    objs[4] = "'";
    objs[5] = "prefer length";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)3);
    objs[10] = Boolean.FALSE;
    objs[12] = "Binary column of width n";
    list.add(objs);

    (objs = new Object[18])[0] = "BINARY";
    objs[1] = new Short((short)Types.BINARY);
    objs[2] = ObjectUtil.toInteger(254);
    objs[3] = "'";
    objs[4] = "'";
    objs[5] = "prefer length";
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)3);
    objs[10] = Boolean.FALSE;
    objs[12] = "Binary column of width n";
    list.add(objs);

    (objs = new Object[18])[0] = "JSON";
    // JSON and JSONB carry the codes 1132 and 1133, set directly rather than taken from a
    // java.sql.Types constant.
    objs[1] = new Short((short)1132);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "Java Script Object Notation";
    list.add(objs);

    (objs = new Object[18])[0] = "JSONB";
    objs[1] = new Short((short)1133);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "Binary Java Script Object Notation";
    list.add(objs);

    (objs = new Object[18])[0] = "ARRAY";
    objs[1] = new Short((short)Types.ARRAY);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "ARRAY";
    list.add(objs);

    (objs = new Object[18])[0] = "XML";
    objs[1] = new Short((short)Types.SQLXML);
    objs[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
    objs[6] = ObjectUtil.toInteger(1);
    objs[7] = Boolean.TRUE;
    objs[8] = new Short((short)0);
    objs[10] = Boolean.FALSE;
    objs[12] = "XML";
    list.add(objs);

    // The list holds 22 rows, in the order added.
    return list;
  }

  @Override
  protected VfsEntry openTableFileFresh(StatementInfo stmtInfo) // tries the csv or the bin table file
    throws SQLException
  {
    // When a schema is given, the table name is kept as a candidate extension only if
    // restrictTypes, given the bin and csv extensions, leaves the schema null; otherwise ext stays
    // null.
    String ext = null;
    if (stmtInfo.getSchema() != null) {
      ext = stmtInfo.getTableName();
      stmtInfo.restrictTypes(getSchemaFilter());
      if (stmtInfo.getSchema() != null)
        ext = null;
    }
    // CSV when there is no extension and driverType is 6, or when the extension equals the csv
    // extension.
    boolean isCSV = ((ext == null && getConfig().driverType == 6) || (ext != null && ext.equalsIgnoreCase(csvFileExtension)));
    // If the first lookup is not a container and no extension was fixed, the other kind is tried,
    // so a bare name resolves to whichever of the csv or bin file exists. With a fixed extension,
    // or when both attempts fail, error 212992 names the last file tried.
    VfsEntry f = resolveTable(stmtInfo, isCSV);
    if (!f.isContainer()) {
      if (ext == null) {
        f = resolveTable(stmtInfo, !isCSV);
        if (f.isContainer())
          return f;
      }
      throw ErrorFactory.create("Table " + f + " doesn't exist.", 212992);
    }
    return f;
  }

  @Override
  protected AbstractTable openFileTable(Transaction dFile, VfsEntry fileKey, StatementInfo stmtInfo
    , int optMode, int pageSize, boolean returnInRow)
    throws SQLException
  {
    // CSV options go with a csv extension or with driverType 6; null opens the file as binary.
    return TableViewLoader.open(dFile, fileKey, csvFileExtension.equalsIgnoreCase(fileKey.getExtension()) || (getConfig().driverType == 6) ? getCsvOptions() : null, this, stmtInfo, optMode, getPageSize(), getConfig(), pageSize, returnInRow);
  }

  /**
   * Wraps an existing access object in a new TableViewLoader without any file lookup; an access
   * object that is not a BlockTableAccess fails the cast with ClassCastException.
   */
  @Override
  protected AbstractCursor openCursorTable(AbstractTableAccess tv, StatementInfo stmtInfo, int pageSize, int lengthLen, boolean addInRow)
    throws SQLException
  {
    return new TableViewLoader((BlockTableAccess)tv, stmtInfo, pageSize, getPageSize(), getConfig(), lengthLen, addInRow);
  }

  private VfsEntry resolveTable(StatementInfo stmtInfo, boolean isCSV)
    throws SQLException
  {
    // Only the text after the first dot counts, and only when it equals the csv or bin extension
    // ignoring case. For example data.CSV keeps CSV, while a.b.csv yields b.csv, which matches
    // neither, so the isCSV default is used. A dot at index 0 is not taken as an extension.
    String ext = null;
    int i = stmtInfo.getTableName().indexOf('.');
    if (i > 0) {
      ext = stmtInfo.getTableName().substring(i + 1);
      if (!ext.equalsIgnoreCase(getCsvFileExtension()) && !ext.equalsIgnoreCase(getFileExtension()))
        ext = null; // not a csv or bin extension
    }
    if (ext == null)
      ext = isCSV ? getCsvFileExtension() : getFileExtension();
    // Exactly one extension is offered to the shared resolver.
    return AbstractConnection.resolveTable(this, getConfig().fileSystem, stmtInfo, new String[] {ext}, true);
  }

  /** Find the table file, preferring a cached or existing one of the other extension */
  @Override
  protected VfsEntry openTableFile2(StatementInfo stmtInfo)
    throws SQLException
  {
    // The first candidate follows driverType: csv when it is 6, bin otherwise.
    VfsEntry f = resolveTable(stmtInfo, getConfig().driverType == 6);
    String key = BaseTable.prefixWithChar(f, getPageSize());
    // The other kind is considered only when the first is not cached in textHelper and is a
    // DiskFile. It replaces the first when it is cached, or when it exists as a file and the first
    // does not. Cache keys come from BaseTable.prefixWithChar with the page size.
    if (textHelper.getCached(key) == null && f instanceof DiskFile) {
      VfsEntry f2 = resolveTable(stmtInfo, getConfig().driverType != 6);
      key = BaseTable.prefixWithChar(f2, getPageSize());
      if (textHelper.getCached(key) != null || (f2.isFileLike() && !f.isFileLike()))
        f = f2;
    }
    return f;
  }

  /** open a table */
  @Override
  protected BaseTable openTableHandle(VfsEntry f, int pageSize)
    throws SQLException
  {
    // Here CSV options depend only on the file extension, not on driverType.
    return (TextTable)TextTable.openTable(getPageSize(), f, getCsvFileExtension().equalsIgnoreCase(f.getExtension()) ? getCsvOptions() : null, this, pageSize, getConfig());
  }

  /**
   * Returns the count from defineView plus any index SQL count; columns named after csv options
   * configure the file and never reach the table definition.
   */
  @Override
  protected int createTableFromColumns(boolean noRebuild, StatementInfo stmtInfo, ObjectArrayList columns, ObjectArrayList[] keys)
    throws SQLException
  {
    // If the schema is not a directory under the base file system, schema and table are joined
    // into one dotted name; for example schema orders and table csv become orders.csv, which
    // resolveTable then reads as a csv file.
    if (stmtInfo.getSchema() != null && !getConfig().fileSystem.childNamed(stmtInfo.getSchema()).isDirectoryLike()) {
      // schema is no directory, so it is part of the table name
      stmtInfo.setTableName(stmtInfo.getSchema() + "." + stmtInfo.getTableName());
      stmtInfo.setSchema(null);
    }
    // Options start from new CursorOptions(csvOptions), and the option columns below set fields on
    // that object, not on csvOptions. They are created unless driverType is 4 and the name lacks
    // the csv extension.
    CursorOptions opt = getConfig().driverType != 4 || stmtInfo.getTableName().toLowerCase().endsWith(("." + getCsvFileExtension()).toLowerCase()) ?
      new CursorOptions(csvOptions) : null; // for csv options
    boolean setQuoter = false;
    // csv option columns are taken out of the column list
    for (int i = columns.getSize() - 1; i >= 0; --i) {
      // Walking from the end means deleteIndex only shifts entries already visited, so no column
      // is skipped. Each option column creates the options if still null and is removed even when
      // its default has an unusable type. Duplicates are processed last to first, so the earliest
      // one in the list wins.
      SqlType col = (SqlType)columns.getElement(i);
      if ("_CSV_Separator".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // A String default is narrowed to one byte per char; a null default clears the separator,
        // which later makes the table binary; any other type leaves it unchanged.
        if (col.getDefaultValue() instanceof String) {
          String separator = (String)col.getDefaultValue();
          separator = ObjectUtil.bytesToString(ByteUtil.charsToBytes(separator.toCharArray()));
          opt.separator = separator;
        } else if (col.getDefaultValue() == null)
          opt.separator = null;
        columns.deleteIndex(i);
      } else if ("_CSV_EOL".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // Only a non-empty String changes the EOL; it is unescaped and decoded with the connection
        // encoding, whereas the constructor decodes with cfg.charset.
        if (col.getDefaultValue() instanceof String && ((String)col.getDefaultValue()).length() > 0)
          opt.eol = ObjectUtil.decodeBytes(ByteUtil.stringToBytes(ObjectUtil.unescapeString((String)col.getDefaultValue(), getEncoding())), getEncoding());
        columns.deleteIndex(i);
      } else if ("_CSV_Quoter".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // An empty String turns quoting off. Either way setQuoter records an explicit choice, so
        // the check after the loop keeps it. Non-String defaults are ignored and leave setQuoter
        // false.
        if (col.getDefaultValue() instanceof String) {
          String quoter = (String)col.getDefaultValue();
          if (quoter.length() > 0)
            quoter = ObjectUtil.bytesToString(ByteUtil.charsToBytes(quoter.toCharArray()));
          if (quoter.length() > 0)
            opt.quoter = quoter;
          else
            opt.quoter = null;
          setQuoter = true;
        }
        columns.deleteIndex(i);
      } else if ("_CSV_Header".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // Only a Boolean default is used.
        if (col.getDefaultValue() instanceof Boolean)
          opt.header = (Boolean)col.getDefaultValue();
        columns.deleteIndex(i);
      } else if ("_CSV_Comment".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // String and Integer defaults both go through toString, so a number is handled as its
        // decimal text.
        if (col.getDefaultValue() instanceof String || col.getDefaultValue() instanceof Integer)
          parseComment(opt, col.getDefaultValue().toString(), getEncoding());
        columns.deleteIndex(i);
      } else if ("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(col.getColumnName())) {
        if (opt == null)
          opt = new CursorOptions(csvOptions);
        // Only an Integer from 1 to 4096 is taken, the same range the constructor applies to the
        // property.
        if (col.getDefaultValue() instanceof Integer) {
          int count = (Integer)col.getDefaultValue();
          if (count > 0 && count <= 4096)
            opt.emptyFileColumnCount = count;
        }
        columns.deleteIndex(i);
      }
    }
    // Unless a column chose the quoter, it is cleared when the separator is null or not one
    // character, or when the connection-wide csvOptions.separator is neither comma nor semicolon.
    if (opt != null && opt.quoter != null && (opt.separator == null || opt.separator.length() != 1 || (!",".equals(csvOptions.separator) && !";".equals(csvOptions.separator))) && !setQuoter)
      opt.quoter = null;
    // A null or empty separator drops the options. opt being null then makes resolveTable pick the
    // bin file and gives defineView no csv options.
    if (opt != null && (opt.separator == null || opt.separator.length() == 0))
      opt = null;
    // Only a positive count from defineView goes on to build index SQL from keys, and that
    // statement's update count is added to the result.
    int count = TableViewLoader.defineView(noRebuild, false, resolveTable(stmtInfo, opt != null), opt, this, columns, getPageSize(), getConfig());
    if (count > 0) {
      String sql = IndexDefinition.buildIndexSql(stmtInfo, keys);
      if (sql != null) {
        // The statement is closed in finally even if the index SQL fails.
        Statement stmt = createStatement();
        try {
          count += stmt.executeUpdate(sql);
        } finally {
          stmt.close();
        }
      }
    }
    return count;
  }

  /** Import data into or overwrite from stream, and return the record count */
  @Override
  protected int createTableFromStream(boolean act, StatementInfo stmtInfo, InputStream in)
    throws SQLException
  {
    // Same schema folding and option choice as createTableFromColumns, but no option columns are
    // read. Here opt only decides whether resolveTable picks the csv or bin file; importStream
    // receives neither the options nor stmtInfo.
    if (stmtInfo.getSchema() != null && !getConfig().fileSystem.childNamed(stmtInfo.getSchema()).isDirectoryLike()) {
      // schema is no directory, so it is part of the table name
      stmtInfo.setTableName(stmtInfo.getSchema() + "." + stmtInfo.getTableName());
      stmtInfo.setSchema(null);
    }
    CursorOptions opt = getConfig().driverType != 4 || stmtInfo.getTableName().toLowerCase().endsWith(("." + getCsvFileExtension()).toLowerCase()) ?
      new CursorOptions(csvOptions) : null; // for csv options
    return TableViewLoader.importStream(act, resolveTable(stmtInfo, opt != null), this, in, getPageSize(), getConfig());
  }

  /** Delete a table
   * @param noRebuild Rebuild flag passed on
   * @param stmtInfo Statement information of delete statement
   * @return Result of the drop */
  @Override
  protected int dropTable(boolean noRebuild, StatementInfo stmtInfo)
    throws SQLException
  {
    // openTableFile2 picks the csv or bin file. A raw path that still holds wildcards is dropped
    // through textHelper; any other goes to the inherited drop.
    VfsEntry f = openTableFile2(stmtInfo);
    if (TableRegistry.hasWildcard(f.getRawPath())) {
      return textHelper.dropTable(noRebuild, f.getRawPath());
    }
    return super.dropTable(noRebuild, stmtInfo);
  }

  /** Truncate the text table
   * @return Result of the text table
   * @throws SQLException */
  @Override
  protected long countRows(boolean noRebuild, StatementInfo stmtInfo)
    throws SQLException
  {
    VfsEntry f = openTableFile(stmtInfo);
    // CSV options go with the csv extension only, and a bin file is passed null.
    return TextTable.truncateTable(noRebuild, f, getCsvFileExtension().equalsIgnoreCase(f.getExtension()) ? getCsvOptions() : null, this, getPageSize(), getConfig(), getEncoding());
  }

  /** Create an index on columns, returns 1 if created, else 0 */
  @Override
  protected int createIndex(boolean noRebuild, StatementInfo stmtInfo, String indexName, boolean primaryKey, ColumnInfo[] columns)
    throws SQLException
  {
    AbstractCursor tv = null;
    try {
      // The same lock type 3 is used both to open the table and to build the index; 5 is the open
      // mode passed through.
      int lockType = 3;
      tv = openUpdatableTable(5, stmtInfo, lockType, 0/* length */, false);
      // 1 when an index file was made; 0 when createTableFile returns null for a linked table or
      // one on RemoteEntry.
      return createTableFile(noRebuild, (TableViewLoader)tv, indexName, primaryKey, columns, lockType, getPageSize(), getConfig()) == null ? 0 : 1;
    } finally {
      // The cursor is released in finally, whether index creation succeeds or throws.
      ConnectionUtil.releaseCursor(tv, -1);
    }
  }

  /** create an index file with keys */
  private final static VfsEntry createTableFile(boolean noRebuild
    , TableViewLoader tv, String indexName, boolean primaryKey, ColumnInfo[] columns
    , int lockType, int pageSize, StorageConfig cfg)
    throws SQLException
  {
    // The session TextTable of the cursor decides whether an index file can be made.
    TextTable tt2 = tv.getSession();

    // Index files are made only for unlinked tables not kept in an RemoteEntry.
    if (!tt2.isLinked() && !(tt2.getVfsEntry() instanceof RemoteEntry)) {
      // With no name, a single column gives its index name plus .tnx unless a dot sits four
      // characters from the end; price becomes price.tnx, while id.idx is kept. Several columns
      // give the table name plus .tnx. A given name gets .tnx unless its last dot is four from the
      // end and it has at least five characters, so myidx becomes myidx.tnx and a.tnx is kept.
      if (indexName == null) {
        if (columns.length == 1) { // name the index after its column
          indexName = columns[0].getIndexName(cfg.charset);
          if (indexName.length() < 5 || indexName.charAt(indexName.length() - 4) != '.') // append extension when none is given
            indexName += ".tnx";
        } else
          indexName = tv.getTableName() + "." + "tnx";
      } else if (indexName.lastIndexOf('.') != indexName.length() - 4 || indexName.length() < 5)
        indexName += "." + "tnx";
      // The created index file is returned, and the caller counts any non-null result as one index
      // made.
      return IndexableTable.createIndex(101
        , noRebuild, tt2, tv.getTableName(), indexName, primaryKey, columns, lockType, pageSize, cfg);
    } else {
      return null;
    }
  }

  /** Create an index table
   * @param noRebuild Rebuild flag passed on
   * @param stmtInfo Description of parser
   * @param indexName Index table file name
   * @param columns Column list
   * @return Return affected rows, 0 for a csv table
   * @throws SQLException */
  @Override
  protected int executeTableStatement(boolean noRebuild, StatementInfo stmtInfo, String indexName, ObjectArrayList columns)
    throws SQLException
  {
    // A csv table returns 0 before any index work; other tables go to TextTable.dropIndex with no
    // csv options.
    VfsEntry f = openTableFile(stmtInfo);
    if (getCsvFileExtension().equalsIgnoreCase(f.getExtension()))
      return 0; // for the table is a csv table
    return TextTable.dropIndex(f, getCsvFileExtension().equalsIgnoreCase(f.getExtension()) ? getCsvOptions() : null, this, noRebuild, indexName, columns, getPageSize(), getConfig(), getEncoding());
  }

  /** Reindex the table for columns
   * @param stmtInfo SQL description
   * @param columns Columns
   * @return Result of reindex
   * @throws SQLException */
  @Override
  protected int reindex(StatementInfo stmtInfo, ObjectArrayList columns)
    throws SQLException
  {
    AbstractCursor tt = null;
    try {
      int lockType = 3;
      // Opens with mode 117 and lock type 3, then reindexes through the session TextTable of the
      // cursor, which must be a TableViewLoader.
      tt = openUpdatableTable(117, stmtInfo, lockType, 0/* length */, false);
      return ((TableViewLoader)tt).getSession().reindex(tt.getTableName(), columns, lockType, getConfig());
    } catch (SQLException e) {
      throw ErrorFactory.create("Failed to reindex file for " + e.getMessage(), e);
    } finally {
      ConnectionUtil.releaseCursor(tt, -1);
    }
  }

  /** Pack the table and return the result
   * @throws SQLException */
  @Override
  protected long countLongRows(boolean noRebuild, StatementInfo stmtInfo)
    throws SQLException
  {
    VfsEntry f = openTableFile(stmtInfo);
    // CSV options follow the file extension, as in countRows, and the result of packTable is
    // returned unchanged.
    return TableViewLoader.packTable(noRebuild, f, getCsvFileExtension().equalsIgnoreCase(f.getExtension()) ? getCsvOptions() : null, this, getPageSize(), getConfig(), getEncoding());
  }
}
