package com.valsalia.sql.text;

import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.ResultRows;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.NumberBytes;
import com.valsalia.sql.MetaData;
import com.valsalia.sql.RecordBase;
import com.valsalia.sql.TableAccess;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ColumnUpdate;
import com.valsalia.sql.DatabaseBase;
import com.valsalia.sql.RowSetRef;
import com.valsalia.sql.Session;
import com.valsalia.sql.TableHelper;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.DriverInfo;
import com.valsalia.sql.common.TableSpec;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.CursorMerger;
import com.valsalia.sql.SessionContext;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.util.Properties;

/**
 * <b>Comma Separated Value File Driver. </b>
 */
public final class CsvDatabase extends DatabaseBase {
  /**
   * Type tags. TYPE_BINARY is the default extension for non-CSV table files and TYPE_CSV the
   * default extension for CSV files.
   */
  protected static final String TYPE_BINARY = "BIN";
  protected static final String TYPE_LOB = "LOB";
  protected static final String TYPE_CSV = "CSV";
  protected static final String TYPE_CSL = "CSL";
  protected static final String TYPE_VLL = "VLL";

  /**
   * The constructor replaces this from the fileExtension property unless the value is exactly ".".
   */
  private String fileExtension = TYPE_BINARY;
  private String csvFileExtension = TYPE_CSV;
  private String dateFormat = null;
  private String timeFormat = null;
  private String timestampFormat = null;
  private String decimalFormat = null;
  private java.text.DecimalFormatSymbols decimalFormatSymbols = null;
  /**
   * Connection-wide CSV defaults. createTable and importData build a new CsvFormat from this one,
   * so per-table options from columns named _CSV_* never change it.
   */
  private CsvFormat csvSettings=new CsvFormat(CsvFormat.COMMA_BYTE,null ,SQLState.getEOL() , null,0, false,true,false,10,1,false,false);

  /**
   * Only dropTable uses this, for file names that TableHelper reports as system tables.
   */
  protected TableHelper helper = new TableHelper();

  private String getFileExtension() {
    return fileExtension;
  }

  private String getCsvFileExtension() {
    return csvFileExtension;
  }

  /**
   * @return Returns date format.
   */
  protected String getDateFormat() {
    return dateFormat;
  }

  /**
   * @return Returns time format.
   */
  protected String getTimeFormat() {
    return timeFormat;
  }

  /**
   * @return Returns timestamp format.
   */
  protected String getTimestampFormat() {
    return timestampFormat;
  }

  /**
   * @return Returns decimal format.
   */
  protected String getDecimalFormat() {
    return decimalFormat;
  }

  /**
   * @return Returns decimal format symbols.
   */
  protected java.text.DecimalFormatSymbols getDecimalFormatSymbols() {
    return decimalFormatSymbols;
  }
  /**
   * Sets the comment rule on the given settings. It always clears maxLength and commentPrefix
   * first, so a null comment leaves the settings with no comment prefix. It reads
   * csvSettings.delimiters, so the line delimiter must be set before this runs, and delimiters
   * must not be empty.
   */
  private final static void parseCsvComment(final CsvFormat csvSettings,
                                            String comment,
                                            String encoding) throws
      SQLException {
    csvSettings.maxLength=0;
    csvSettings.commentPrefix = null;
    if (comment == null) {
      return;
    }
    // The raw value is passed through NumberBytes and ValueConverter before use, as are the
    // separator, EOL and quoter properties.
    String s = ValueConverter.decode(NumberBytes.toBytes(comment.toCharArray()));
    try {
      // A plain number from 1 to 2999 counts comment lines. For example, "3" gives maxLength 3 and
      // a prefix of three decoded delimiter sequences. Zero, negative numbers, numbers of 3000 or
      // more and non-numeric text fall through to the text scan below.
      int comRows = Integer.parseInt(s);
      if (comRows > 0 && comRows < 3000) {
        csvSettings.maxLength=comRows;
        csvSettings.commentPrefix = "";
        for (int i = 0; i < comRows; i++) {
          csvSettings.commentPrefix +=
              ValueConverter.decode(csvSettings.delimiters, encoding);
        }
        return;
      }
    }
    catch (NumberFormatException ignore) {
    }
    // get maxLength for comment;
    byte[] b = s.getBytes();
    // Counts line breaks in the comment text. A lone last-delimiter byte counts once. A
    // first-delimiter byte counts once and absorbs an immediately following last-delimiter byte.
    // With delimiters {'\r','\n'}, "a\r\nb\n" counts 2.
    for (int i = 0; i < b.length; i++) {
      // The last byte is tested first. With a one-byte delimiter both tests name the same byte, so
      // each occurrence is counted once.
      if (b[i]==csvSettings.delimiters[csvSettings.delimiters.length-1]) {
        csvSettings.maxLength++;
      }
      else if (b[i]==csvSettings.delimiters[0]) {
        csvSettings.maxLength++;
        if(i+1 <b.length && b[i+1]==csvSettings.delimiters[csvSettings.delimiters.length-1]) i++;
      }
    }
    // Text without any delimiter leaves commentPrefix null, so it has no comment effect.
    if (csvSettings.maxLength>0) csvSettings.commentPrefix =  s;

  }
  /**
   * @return Returns a CsvFormat instance.
   */
  protected CsvFormat getCsvSettings() {
    return csvSettings;
  }
  /**
   * Construction method.
   *
   * @param openContext base elements for open a database.
   * @param props Properties object.
   * @param drvInfo Driver info about this database object.
   * @throws SQLException Database access error occurs.
   */
  public CsvDatabase(final OpenContext openContext, final Properties props,
                     final DriverInfo drvInfo) throws SQLException {

    // The base class is initialised before any property is read, because getEncoding() is used
    // below when _CSV_EOL and _CSV_Comment are parsed.
    super(openContext, props, drvInfo);
    openContext.enabled = true;
    if (props != null) {
      final String fileExtension = props.getProperty("fileExtension");
      // The value "." (case-insensitive compare) keeps the default extension.
      if ( (fileExtension != null) && !fileExtension.equalsIgnoreCase(".")) {
        this.fileExtension = fileExtension;
      }
      final String csvFileExtension = props.getProperty("csvfileExtension");
      if ( (csvFileExtension != null) && !csvFileExtension.equalsIgnoreCase(".")) {
        this.csvFileExtension = csvFileExtension;
      }

      final String dateFormat = props.getProperty("dateFormat");
      // Date, time and timestamp formats of one character are ignored, while decimalFormat accepts
      // any non-empty value.
      if ( (dateFormat != null) && (dateFormat.length() > 1)) {
        this.dateFormat = dateFormat;
      }

      final String timeFormat = props.getProperty("timeFormat");
      if ( (timeFormat != null) && (timeFormat.length() > 1)) {
        this.timeFormat = timeFormat;
      }

      final String timestampFormat = props.getProperty("timestampFormat");
      if ( (timestampFormat != null) && (timestampFormat.length() > 1)) {
        this.timestampFormat = timestampFormat;
      }

      final String decimalFormat = props.getProperty("decimalFormat");
      if ( (decimalFormat != null) && (decimalFormat.length() > 0)) {
        this.decimalFormat = decimalFormat;
      }

      final String decimalSeparator = props.getProperty("decimalSeparator");
      // Separators must be exactly one character. The symbols object is created once with the
      // default locale and shared by both settings, so setting only one separator keeps the
      // locale's value for the other.
      if ( (decimalSeparator != null) && (decimalSeparator.length() == 1)) {
        if (decimalFormatSymbols == null) {
          decimalFormatSymbols = new java.text.DecimalFormatSymbols();
        }
        decimalFormatSymbols.setDecimalSeparator(decimalSeparator.charAt(0));
      }
      final String groupingSeparator = props.getProperty("groupingSeparator");
      if ( (groupingSeparator != null) && (groupingSeparator.length() == 1)) {
        if (decimalFormatSymbols == null) {
          decimalFormatSymbols = new java.text.DecimalFormatSymbols();
        }
        decimalFormatSymbols.setGroupingSeparator(groupingSeparator.charAt(0));
      }
      String p = props.getProperty("_CSV_Separator");
      if ( (p != null) && (p.length()>0)) {
          String s = ValueConverter.decode(NumberBytes.toBytes(p.toCharArray()));
          // Only the first decoded character is used, cast to a byte, so characters above 255 keep
          // only their low byte.
          csvSettings.delimiterByte = new Byte((byte)(s.charAt(0)));
      }
      p = props.getProperty("_CSV_EOL");
      if ( (p != null) && (p.length() > 0)) {
        // The EOL is encoded in the connection encoding. Results of three or more bytes are
        // ignored and the default delimiters stay.
        byte[] b = ValueConverter.encode(ValueConverter.decode(NumberBytes.toBytes(
            p.toCharArray())), getEncoding());
        if(b.length<3) csvSettings.delimiters = b;
      }
      p = props.getProperty("_CSV_Quoter");
      // An absent property keeps the default quote byte, while an empty value explicitly turns
      // quoting off.
      if (p != null) {
        if (p.length() > 0) {
          String s = ValueConverter.decode(NumberBytes.toBytes(p.toCharArray()));
          csvSettings.quoteByte = new Byte( (byte) (s.charAt(0)));
        }
        else{
            csvSettings.quoteByte =null;
        }

      }
      csvSettings.hasHeader = OpenContext.getBooleanProperty(props, "_CSV_Header", false);
      p = props.getProperty("_CSV_ColumnCount4EmptyFile");
      if (p != null) {
        // Integer.parseInt throws NumberFormatException, not SQLException, for a non-numeric
        // value. Only 1 to 4096 is accepted.
        int size = Integer.parseInt(p);
        if (size > 0 && size <= 4096) {
	 csvSettings.bufferSize=size;
        }
      }
      // This must follow the _CSV_EOL handling, because the comment is measured against the
      // delimiters set there. It runs even when the property is absent, which clears any comment.
      parseCsvComment(csvSettings,props.getProperty("_CSV_Comment"),getEncoding());
      // These flags take their values from properties with other names. The defaults apply when a
      // property is missing.
      csvSettings.stuffed = OpenContext.getBooleanProperty(props, "soloMode", true);
      csvSettings.skipEmpty = OpenContext.getBooleanProperty(props, "readOnlyMode", false);

      p = props.getProperty("maxScanRows");
      if (p != null)
	csvSettings.scanRows = Integer.parseInt(p);
      p=props.getProperty("maxScanRows4ColumnCount");
      if(p!=null){
        // Clamped only from below: values under -1024 become -1024, and there is no upper limit.
        csvSettings.width=Integer.parseInt(p);
        if(csvSettings.width<-1024){
          csvSettings.width=-1024;
        }
      }
      csvSettings.trimmed = OpenContext.getBooleanProperty(props, "ignoreDirtyData", false);
      csvSettings.lastFlag = OpenContext.getBooleanProperty(props, "ignoreDirtyXML", false);


    }
    // readCsvExtension reports an extension through ref[0], or leaves it null.
    final Object[] ref=new Object[1];
    readCsvExtension(openContext,ref);
    // == compares references, so the reported extension applies only while the field still holds
    // the TYPE_CSV constant itself, that is when no csvfileExtension property replaced it.
    if(ref[0]!=null&&csvFileExtension==TYPE_CSV)this.csvFileExtension=(String)ref[0];
    // metaData is created before either schema script is executed below.
    this.metaData = new MetaData(this);
    if (props != null) {
      String schemaFile = props.getProperty("schemaFile");
      // A schemaFile value is taken relative to the root folder first. findFile is tried only when
      // that child doesn't exist, and a still-missing file is an error.
      if ( (schemaFile != null) && (schemaFile.length() > 0)) {
        loadSchemaFile(schemaFile);
      }

      String odbcSchemaFile = props.getProperty("odbcSchemaFile");
      if ( (odbcSchemaFile != null) && (odbcSchemaFile.length() > 0)) {
        final FileNode ref1 =
            getOpenContext().rootFile.getChild(odbcSchemaFile);
        FileNode odbcRef=ref1;
        if (!ref1.exists()) {
          odbcRef=findFile(odbcSchemaFile, openContext);
        }
        if (!odbcRef.exists())
          throw SQLState.SQLException("odbc schema file " +
                                      odbcRef + " doesn't exist.",
                                      258048);
        // The createMissingFile4odbcSchemaFile flag is passed to generateSchema along with the
        // root folder. An empty generated script executes nothing.
        boolean isCreateMissingFile =
            OpenContext.getBooleanProperty(props,
                                           "createMissingFile4odbcSchemaFile",
                                           false);

        String schema = SchemaIniParser.generateSchema(odbcRef,
            getOpenContext().rootFile, isCreateMissingFile, openContext.charset);
        if (schema.length() > 0)
          executeScript(schema);
      }
    }
  }

  /**
   * A static variant of schema loading. It resolves the file with a fresh OpenContext and
   * generates the schema relative to the file's own folder, never creating missing files.
   */
  protected static String loadSchemaText(String schemaFileName) throws SQLException{
    final FileNode ref1 = findFile(schemaFileName,new OpenContext(0,null,null,null));
    return SchemaIniParser.generateSchema(ref1, ref1.getParent(),false,null);
  }
  
  /**
   * Load SQL statements from a schema file and execute them.<br>
   * <br>
   *
   * @param schemaFileName Schema file's name with path. The name is relative
   * to this connection session's directory.
   * @throws SQLException
   */
  private void loadSchemaFile(final String schemaFileName) throws
      SQLException {
    // Resolves the file like odbcSchemaFile in the constructor: a child of the root first, then
    // findFile.
    final FileNode ref1 = getOpenContext().rootFile.getChild(schemaFileName);
    FileNode schemaRef=ref1;
    if (!ref1.exists()) {
      schemaRef=findFile(schemaFileName, getOpenContext());
    }
    if (!schemaRef.exists())
      throw SQLState.SQLException("Schema file " + schemaRef +
                                  " doesn't exist.",
                                  258048);
    AccessBase ab = StoreFactory.open(schemaRef, 6, getOpenFlags(),
                                               getOpenContext());
    StringBuffer sb;
    try {
    int offset = 0;
    LineBuffer tmpLine = new LineBuffer(100);
    // The buffer is presized to the file length, cast to int.
    sb = new StringBuffer( (int) ab.size());
    int len;
    // Reads line by line until readLine returns 0 or less. Empty lines are dropped, and each kept
    // line is terminated with CRLF so that lines stay apart when the whole text runs as one
    // script.
    while ( (len = ab.readLine(offset, tmpLine)) > 0) {
      offset += len;
      String sql = tmpLine.toText(getOpenContext().charset);
      tmpLine.clear();
      if ( (sql == null) || (sql.length() == 0)) {
        continue;
      }
      sb.append(sql);
      sb.append('\r');
      sb.append('\n');
    }
    }
    finally {
      ab.release();
    }
    ab = null;
    if (sb.length() > 0) {
      executeScript(sb.toString());
    }
  }
  /**
   * Execute a whole SQL script with escape processing enabled.<br>
   * <br>
   *
   * @param script Script text
   * @throws SQLException Throws and execution error occurs.
   */
  private void executeScript(final String script) throws SQLException {
    // The whole script runs as one executeUpdate call with escape processing on. The statement is
    // closed even when execution throws.
    final Statement stmt = createStatement();
    try {
      stmt.setEscapeProcessing(true);
      stmt.executeUpdate(script);
    }
    finally {
      stmt.close();
    }
  }
  /**
   * Returns the driver's name.<br>
   * <br>
   *
   * @return Driver name.
   */
  protected String getDriverName() {
    return TextDriver.getTrialVersionName();
  }

  /**
   * Collect all matched table files of a folder into ResultRows.<br>
   * <br>
   *
   * @param retbuf return ResultRows object which contains all found tables.
   * @param pref File-node for current folder. It can be OpenContext.rootFile.
   * @param tablePat A table name pattern.
   * @param type A table type.
   *
   * @throws SQLException User set a not-implemented feature on this database.
   */
  private final static void collectTables(final CsvDatabase db,
                                          final ResultRows retbuf,
                                          final FileNode pref,
                                          final String schema,
                                          final String catalog,
                                          final String tablePat,
                                          final String type,
                                          final int flags,
                                          final OpenContext openContext) throws
      SQLException {
    // A non-folder or missing node yields no names and adds nothing.
    String[] names = getChildNames(db, pref);
    if (names == null)
      return;
    String tabname = tablePat;
    String tabname2 = tablePat;
    // Each extension is appended to a non-empty pattern. With the defaults, "ORD%" becomes
    // "ORD%.BIN" and "ORD%.CSV". A pattern already ending in ".CSV" (upper-case compare) is kept
    // as the second pattern. An empty or null pattern matches every file with either extension.
    if (tablePat != null && tablePat.length() != 0 ) {
      if(tablePat.toUpperCase().endsWith("."+db.getCsvFileExtension())){
        tabname=tablePat+"."+db.getFileExtension();
      }else if(tablePat.toUpperCase().endsWith("."+db.getFileExtension())){
        tabname2=tablePat+"."+db.getCsvFileExtension();
      }else{
        tabname = tablePat + "." + db.getFileExtension();
        tabname2 = tablePat + "." + db.getCsvFileExtension();
      }
    }
    else {
      tabname = "%." + db.getFileExtension();
      tabname2 = "%." + db.getCsvFileExtension();
    }
    for (int i = 0; i < names.length; i++) {
      FileNode ref = pref.getChild(names[i]);
      if (!ref.exists()) {
        continue;
      }

      // A file is kept when its name matches either pattern. Entries that no longer exist were
      // already skipped.
      if (!matchesPattern(ref.getName(), tabname) && !matchesPattern(ref.getName(),
          tabname2)) {
        ref = null;
      }

      if (ref != null) {
        DatabaseBase.addRows(1, retbuf, db, ref,
                             schema, catalog, ref.getTableName(), type);
      }

    }

  }

  /**
   * Collect all matched tables' information of a folder and its matching
   * subfolders into ResultRows.<br>
   * <br>
   *
   * @param ref File-node for the root folder. It can be OpenContext.rootFile.
   * @param schema A folder name below the root folder.
   * @param catalog A subfolder name pattern.
   * @param tablePat A table name pattern.
   * @param type A table type.
   *
   * @throws SQLException User set a not-implemented feature on this database.
   * @return ResultRows which contains the found tables.
   */
  private final static ResultRows listIndexes(final CsvDatabase db,
                                              final FileNode ref,
                                              final String schema,
                                              final String catalog,
                                              final String tablePat,
                                              final String type,
                                              final int flags, final OpenContext openContext,String encoding) throws
      SQLException {
    // schema names a folder below the root. If it does not resolve to a folder, the result is
    // empty.
    FileNode pref = findTableFile(ref,schema);
    if (!pref.isDirectory())
      return new ResultRows(0);
    ResultRows retbuf = new ResultRows(40);
    // Tables directly in the folder are included only when the catalog pattern accepts an empty
    // name. Subfolders are searched only for a non-empty catalog pattern.
    if (matchesPattern("", catalog)) {
      collectTables(db, retbuf, pref, schema, null, tablePat, type,
                    flags, openContext);
    }
    if(catalog!= null && catalog.length()>0){
      ResultRows fileList = new ResultRows(10);
      ResultRows folderList = new ResultRows(10);
      // fileList and folderList are filled in step, so index i of one belongs to index i of the
      // other. The relative path becomes the catalog of each row.
      collectFolders(fileList,folderList, null, pref, catalog,encoding);
      for (int i = 0; i < fileList.size(); i++) {
        collectTables(db, retbuf, (FileNode) fileList.get(i),
                      schema, (String) folderList.get(i), tablePat, type, flags, openContext);
      }
    }
    return retbuf;
  }

  /**
   * Collect all matched tables' information into ResultRows with specified
   * table type. This method is used for DatabaseMetaData.getTables() method.
   * Each filed of ResultRows is an array with {String, String, String, String, String, String,
   * String, String, String, String}<br>
   * <br>
   *
   * @param retbuf return ResultRows object which contains all found tables.
   * @param ref File-node for current folder. It can be OpenContext.rootFile.
   * @param tablePat A table name pattern.
   * @param type A supported table type.
   * @throws SQLException User set a not-implemented feature on this database.
   */
  private final static void collectTableRows(final CsvDatabase db,
                                             final ResultRows retbuf,
                                             FileNode ref, final String schema,
                                             final String catalog,
                                             final String tablePat,
                                             final String type,String encoding) throws
      SQLException {
    // getChildNames returns null for anything but a folder, so past this check ref is a folder.
    String[] names = getChildNames(db, ref);
    if (names == null)
      return;
    final FileNode pref = ref.isDirectory() ? ref : ref.getParent();
    String tabname = tablePat;
    String tabname2 = tablePat;
    if (tablePat != null && tablePat.length() != 0 ) {
      if(tablePat.toUpperCase().endsWith("."+db.getCsvFileExtension())){
        tabname=tablePat+"."+db.getFileExtension();
      }else if(tablePat.toUpperCase().endsWith("."+db.getFileExtension())){
        tabname2=tablePat+"."+db.getCsvFileExtension();
      }else{
        tabname = tablePat + "." + db.getFileExtension();
        tabname2 = tablePat + "." + db.getCsvFileExtension();
      }
    }
    else {
      tabname = "%." + db.getFileExtension();
      tabname2 = "%." + db.getCsvFileExtension();
    }
    ResultRows tables=new ResultRows();
    // Entries that no longer exist produce no row.
    for (int i = 0; i < names.length; i++) {
      ref = pref.getChild(names[i]);
      if (!ref.exists()) {
        if (ref.isDirectory())
          continue;
      }
      else {
        if (!matchesPattern(ref.getName(), tabname) && !matchesPattern(ref.getName(), tabname2)) {
          ref = null;
        }
        if (ref != null) {
          String tablename = ref.getTableName();
          // When two files share a table name, for example the same base name under both
          // extensions, the later one is listed under its full file name so both stay distinct.
          if(tables.contains(tablename) && ref.getExtension()!=null){
            tablename = ref.getName(); // File name is table name
          }
          tables .add(tablename);
          // Row layout: slot 0 schema, 1 catalog, 2 and 4 table name, 3 type, the rest null.
          // getTables keeps slots 3, 1 and 2.
          Object[] lines = new Object[10];
          lines[0] = schema; // TABLE_SCHEM
          lines[1] = catalog; // TABLE_CAT
          lines[2] = tablename; // TABLE_NAME
          lines[3] = type; // TABLE_TYPE
          lines[4] = tablename;
          lines[5] = null;
          lines[6] = null;
          lines[7] = null;
          lines[8] = null;
          lines[9] = null;
          retbuf.add(lines);
        }
      }
    }
  }

  /**
   * Collect all folders below the current folder whose upper-case relative
   * path matches the pattern. Relative folder paths are joined with '/'.<br>
   * <br>
   *
   * @param retbuf return ResultRows object which contains the found folders.
   * @param names return ResultRows object which contains the relative paths.
   * @param pref File-node for current folder. It can be OpenContext.rootFile.
   */
  private final static void collectFolders(ResultRows retbuf,ResultRows names, String path,
                                           FileNode pref, String tablePat,String encoding) throws
      SQLException {
    // This is a depth-first walk. Names are upper-cased and joined with '/', for example "A/B".
    // The walk descends into every folder, including ones that don't match, so deeper matches are
    // still found. retbuf and names grow in step.
    String[] childs = pref.listChildNames();
    if (childs == null)
      return;
    for (int i = 0; i < childs.length; i++) {
      FileNode ref = pref.getChild(childs[i]);
      if (!ref.isDirectory())
        continue;
      String relativeName = ref.getName().toUpperCase();
      if (path != null) {
        relativeName = path + '/' + relativeName;
      }
      if (matchesPattern(relativeName,tablePat)) {
        retbuf.add(ref);
        names.add(relativeName);
      }
      collectFolders(retbuf,names, relativeName, ref, tablePat,encoding);
    }
  }

  /**
   * Collect all matched tables' information into ResultRows if the TABLE
   * type is requested.<br>
   * <br>
   *
   * @param fd File-node for the root folder. It can be OpenContext.rootFile.
   * @param schema A folder name below the root folder.
   * @param catalog A subfolder name pattern.
   * @param tablePat A table name pattern.
   * @param types Requested table types; null returns all types.
   * @throws SQLException User set a not-implemented feature on this database.
   */
  private final static ResultRows listTablesOfType(final CsvDatabase db,
                                                   final FileNode fd,
                                                   final String schema,
                                                   final String catalog,
                                                   final String tablePat,
                                                   final String[] types, String encoding) throws
      SQLException {
    // Only the TABLE type exists here. A types array that doesn't contain "TABLE" gets an empty
    // result, while null means all types.
    if (types != null &&
        ByteArrays.indexOf( (Object[]) types,
                           (Object) "TABLE") < 0) {
      return new ResultRows(0);
    }
    FileNode pref = findTableFile(fd,schema);
    if (!pref.isDirectory())
      return new ResultRows(0);

    final ResultRows retbuf = new ResultRows(40);

    if (matchesPattern("", catalog)) {
      collectTableRows(db, retbuf, pref, schema, null, tablePat,
                       "TABLE",encoding);
    }
    if(catalog!= null && catalog.length()>0){
      ResultRows fileList = new ResultRows(10);
      ResultRows folderList = new ResultRows(10);
      collectFolders(fileList, folderList, null, pref, catalog, encoding);
      for (int i = 0; i < fileList.size(); i++) {
        String subPath = (String) folderList.get(i);
        collectTableRows(db, retbuf, (FileNode) fileList.get(i),
                         schema, subPath, tablePat, "TABLE",encoding);

      }
    }
    return retbuf;
  }

  /**
   * Gets the tables available in this database, particularly those matching
   * the specified schema, catalog, and table types.<br>
   * <br>
   *
   * @param catalog A catalog name.
   * @param schemaPattern A schema name pattern.
   * @param tablePattern A table name pattern.
   * @param types Requested table types.
   * @param remarks Passed on to the table collection.
   * @throws SQLException User set a not-implemented feature on this database.
   */
  protected ResultRows getTables(final String catalog, final String schemaPattern,
                               final String tablePattern, final String[] types,
                               final String remarks) throws
      SQLException {
    // The JDBC catalog argument selects the folder below the root (the schema argument of the
    // helpers), and schemaPattern is matched against subfolder paths (their catalog argument).
    final String schema = normalizeName(catalog);
    final String catalog0 = normalizeName(schemaPattern);
    final String tablePat = normalizeName(tablePattern);

    final ResultRows retbuf = listTablesOfType(this,
        getOpenContext().rootFile, schema, catalog0, tablePat, types, remarks);
    retbuf.selectColumns(new int[]{3, 1, 2}, getEncoding());
    return retbuf;
  }

  /**
   * Retrieves a description of the given table's indices and statistics.<br>
   * <br>
   *
   * @param catalog A catalog name.
   * @param schemaPattern A schema name pattern.
   * @param tablePattern A table name pattern.
   * @param remarks A table type.
   * @throws SQLException User set a not-implemented feature on this database.
   */
  protected ResultRows getIndexInfo(final String catalog, final String schemaPattern,
                                  final String tablePattern, final String remarks) throws
      SQLException {
    // Uses the same argument mapping as getTables. The remarks value is passed on as the table
    // type.
    final String schema = normalizeName(catalog);
    final String catalog0 = normalizeName(schemaPattern);
    final String tablePat = normalizeName(tablePattern);
    final ResultRows retbuf = listIndexes(this, getOpenContext().rootFile, schema,
                                      catalog0, tablePat, remarks,
                                      getOpenFlags(), getOpenContext(), getEncoding());
    retbuf.selectColumns(new int[]{1, 2, 16}, getEncoding());
    return retbuf;
  }

  /**
   * Gets primary key information of a table.<br>
   * <br>
   *
   * @param catalog A catalog name.
   * @param schemaPattern A schema name.
   * @param tablePattern A table name.
   * @param remarks A table type.
   * @throws SQLException User set a not-implemented feature on this database.
   */
  protected ResultRows getPrimaryKeys(final String catalog, final String schemaPattern,
                                    final String tablePattern, final String remarks) throws
      SQLException {
    final String schema = normalizeName(catalog);
    final String schema0 = normalizeName(schemaPattern);
    final String tbl = normalizeName(tablePattern);
    // Resolves catalog and then schemaPattern as nested folders below the root.
    final FileNode pref = findTableFile(findTableFile(getOpenContext().rootFile, schema), schema0);
    if (!pref.isDirectory())
      return new ResultRows(0);

	// The binary extension is tried first and the CSV extension second. If neither file exists,
	// the result is empty.
	FileNode fd = pref.findFile(tbl, getFileExtension());
	if (!fd.exists()) {
	  fd = pref.findFile(tbl, getCsvFileExtension());
          if (!fd.exists()) return new ResultRows(0);
	}
	final ResultRows retbuf = new ResultRows(40);

    DatabaseBase.addRows(2, retbuf, this, fd,
                         schema, schema0, fd.getTableName(), remarks);
    retbuf.selectColumns(new int[]{2, 6}, getEncoding());
    return retbuf;
  }

  /**
   * Gets the schema names available in this database. Each folder below the
   * root folder is a schema.<br>
   * <br>
   *
   * @throws SQLException User set a not-implemented feature on this database.
   */
  protected ResultRows getSchemas() throws SQLException {
    final ResultRows retbuf = new ResultRows(20);
    collectSchemaNames(retbuf, getOpenContext().rootFile, null);
    retbuf.add(new Object[]{"\".\""}); // root directory
    retbuf.selectColumns(new int[]{0}, getEncoding());
    return retbuf;
  }

  /**
   * A depth-first walk that keeps the original case of folder names, joined with '/'.
   */
  private void collectSchemaNames(ResultRows retbuf, FileNode pref, String path) throws
      SQLException {
    if (pref == null)
      return;
    String[] childs = pref.listChildNames();
    if (childs != null) {
      for (int i = 0; i < childs.length; i++) {
        FileNode ref = pref.getChild(childs[i]);
        if (!ref.isDirectory())
          continue;
        String relativeName = ref.getName();
        if (path != null) {
          relativeName = path + '/' + relativeName;
        }
        retbuf.add(new Object[] {relativeName});
        collectSchemaNames(retbuf, ref, relativeName);
      }
    }
  }

  /**
   * Gets all the standard SQL types supported by this database.<br>
   *
   * @return Rows describing each supported type.
   */
  protected ResultRows getTypeInfo() throws SQLException {
    // Each row has 18 slots in DatabaseMetaData.getTypeInfo column order. A row is added to retbuf
    // before it is filled, which works because retbuf holds the same array.
    final ResultRows retbuf = new ResultRows(14);
    Object[] lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "BIT"; // TYPE_NAME
    lines[1] = new Short((short) Types.BIT); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(1); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Bit"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 0); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "BOOLEAN"; // TYPE_NAME
    lines[1] = new Short((short) Types.BOOLEAN); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(1); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Boolean"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 0); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "BLOB"; // TYPE_NAME
    lines[1] = new Short((short) Types.BLOB); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(Integer.MAX_VALUE); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredNone); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Binary Large Object"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "JAVA_OBJECT"; // TYPE_NAME
    lines[1] = new Short((short) Types.JAVA_OBJECT); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(Integer.MAX_VALUE); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredNone); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Java Serializable Object"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "CLOB"; // TYPE_NAME
    lines[1] = new Short((short) Types.CLOB); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(Integer.MAX_VALUE); // PRECISION
    lines[3] = "'"; // LITERAL_PREFIX
    lines[4] = "'"; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typeSearchable); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Character Large Object"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "CHAR"; // TYPE_NAME
    lines[1] = new Short((short) Types.CHAR); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(254); // PRECISION
    lines[3] = "'"; // LITERAL_PREFIX
    lines[4] = "'"; // LITERAL_SUFFIX
    lines[5] = "max length"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typeSearchable); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Character column with fixed width n"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "VARCHAR"; // TYPE_NAME
    lines[1] = new Short((short) Types.VARCHAR); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(254); // PRECISION
    lines[3] = "'"; // LITERAL_PREFIX
    lines[4] = "'"; // LITERAL_SUFFIX
    lines[5] = "prefer length"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typeSearchable); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Character column of width n"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "REAL"; // TYPE_NAME
    // REAL and FLOAT both report Types.DOUBLE with precision 15.
    lines[1] = new Short((short) Types.DOUBLE); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(15); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = Boolean.FALSE; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = Boolean.FALSE; // AUTO_INCREMENT
    lines[12] = "Real"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "FLOAT"; // TYPE_NAME
    lines[1] = new Short((short) Types.DOUBLE); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(15); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = Boolean.FALSE; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = Boolean.FALSE; // AUTO_INCREMENT
    lines[12] = "Float"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "NUMERIC"; // TYPE_NAME
    lines[1] = new Short((short) Types.NUMERIC); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(18); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = "precision,scale"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = Boolean.FALSE; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = Boolean.FALSE; // AUTO_INCREMENT
    lines[12] = "Numeric column of width n with d decimal places"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 18); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "DECIMAL"; // TYPE_NAME
    lines[1] = new Short((short) Types.DECIMAL); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(18); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = "precision,scale"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = Boolean.FALSE; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = Boolean.FALSE; // AUTO_INCREMENT
    lines[12] = "Floating numeric column of  width n with d decimal places"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 18); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "INTEGER"; // TYPE_NAME
    lines[1] = new Short((short) Types.INTEGER); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(10); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = Boolean.FALSE; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = Boolean.FALSE; // AUTO_INCREMENT
    lines[12] = "Integer"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 0); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "DATE"; // TYPE_NAME
    lines[1] = new Short((short) Types.DATE); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(10); // PRECISION
    lines[3] = "{"; // LITERAL_PREFIX
    lines[4] = "}"; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Date"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "TIME"; // TYPE_NAME
    lines[1] = new Short((short) Types.TIME); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(10); // PRECISION
    lines[3] = "{"; // LITERAL_PREFIX
    lines[4] = "}"; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Time"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "TIMESTAMP"; // TYPE_NAME
    lines[1] = new Short((short) Types.TIMESTAMP); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(19); // PRECISION
    lines[3] = "{"; // LITERAL_PREFIX
    lines[4] = "}"; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.FALSE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredBasic); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Timestamp"; // LOCAL_TYPE_NAME
    lines[13] = new Short( (short) 0); // MINIMUM_SCALE
    lines[14] = new Short( (short) 0); // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "LONGVARBINARY"; // TYPE_NAME
    lines[1] = new Short((short) Types.LONGVARBINARY); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(Integer.MAX_VALUE); // PRECISION
    lines[3] = null; // LITERAL_PREFIX
    lines[4] = null; // LITERAL_SUFFIX
    lines[5] = null; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typePredNone); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Binary Large Object"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "VARBINARY"; // TYPE_NAME
    lines[1] = new Short((short) Types.VARBINARY); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(254); // PRECISION
    lines[3] = "'"; // LITERAL_PREFIX
    lines[4] = "'"; // LITERAL_SUFFIX
    lines[5] = "prefer length"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typeSearchable); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Binary column of width n"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    lines = new Object[18];
    retbuf.add(lines);
    lines[0] = "BINARY"; // TYPE_NAME
    lines[1] = new Short((short) Types.BINARY); // DATA_TYPE
    lines[2] = ValueConverter.boxInt(254); // PRECISION
    lines[3] = "'"; // LITERAL_PREFIX
    lines[4] = "'"; // LITERAL_SUFFIX
    lines[5] = "prefer length"; // CREATE_PARAMS
    lines[6] = ValueConverter.boxInt(1); // NULLABLE
    lines[7] = Boolean.TRUE; // CASE_SENSITIVE
    lines[8] = new Short((short) DatabaseMetaData.typeSearchable); // SEARCHABLE
    lines[9] = null; // UNSIGNED_ATTRIBUTE
    lines[10] = Boolean.FALSE; // FIXED_PREC_SCALE
    lines[11] = null; // AUTO_INCREMENT
    lines[12] = "Binary column of width n"; // LOCAL_TYPE_NAME
    lines[13] = null; // MINIMUM_SCALE
    lines[14] = null; // MAXIMUM_SCALE
    lines[15] = null; // SQL_DATA_TYPE
    lines[16] = null; // SQL_DATETIME_SUB
    lines[17] = null; // NUM_PREC_RADIX

    return retbuf;
  }

  /**
   * Retrieves a description of a table's columns.<br> <br>
   *
   * @param catalog A catalog name.
   * @param schemaPattern A schema name.
   * @param tablePattern A table name.
   * @throws SQLException Database access error occurs.
   */
  protected ResultRows getColumns(final String catalog,
                                final String schemaPattern,
                                final String tablePattern,
                                final boolean displayVirtual,
                                final boolean displayHidden) throws
      SQLException {
    final String schema = normalizeName(catalog);
    final String schema0 = normalizeName(schemaPattern);
    final String tbl = normalizeName(tablePattern);
    // Resolves catalog and then schemaPattern as nested folders below the root, like
    // getPrimaryKeys.
    final FileNode pref = findTableFile(findTableFile(getOpenContext().rootFile, schema), schema0);
    if (!pref.isDirectory())
      return new ResultRows(0);

    // The binary file wins. The CSV file is used only when no binary file resolves, and otherwise
    // the unresolved binary node is passed on.
    FileNode fd = pref.findFile(tbl, getFileExtension());
    if(!fd.isResolved()){
      FileNode csvFd=pref.findFile(tbl, getCsvFileExtension());
      if(csvFd.isResolved())fd=csvFd;
    }
    final ResultRows retbuf = DatabaseBase.
      collectColumnRows(3, false, this, fd, schema, schema0, tbl);
    // The first three slots are overwritten with the names as the caller gave them, after
    // normalizeName, not the resolved ones.
    for (int i = 0; i < retbuf.size(); i++) {
      Object[] line = (Object[]) retbuf.get(i);
      line[0] = schema;
      line[1] = schema0;
      line[2]=tbl;
    }
    retbuf.selectColumns(new int[] {3,6,5,7}, getEncoding());
    return retbuf;
  }

  /**
   * Stored procedures are not supported; an empty result is returned.<br>
   *
   * @param catalog A catalog name.
   * @param schemaPattern A schema name pattern.
   * @param procedureNamePattern A procedure name pattern.
   */
  protected ResultRows getProcedures(final String catalog,
                                   final String schemaPattern,
                                   final String procedureNamePattern) throws
      SQLException {
    return new ResultRows(0);
  }

  protected ResultRows getStatistics(String catalog, String schema,
                                   String table, int unique,
                                   boolean approximate) throws SQLException {
    // Version columns drive the statistics. When there are none, a single row from getCaseInfo is
    // used if it is not null.
    ResultRows ps = getVersionColumns(catalog, schema, table);
    ResultRows tmpRow = new ResultRows();
    if (ps.size() == 0) {
      Object[] line = getCaseInfo(catalog, schema, table);
      if (line != null)
        tmpRow.add(line);
    }
    else {
      for (int i = 0; i < ps.size(); i++) {
        final Object[] x = (Object[]) ps.get(i);
        // With more than two version columns only "_rowid_" is reported. With one or two, every
        // column is processed.
        if (ps.size() > 2 && !"_rowid_".equals(x[3])) {
          continue;
        }
        Object[] line = new Object[8];
        line[1] = x[3];
        // _rowid_ gets 0 in slot 0 and 2 in slot 7, and any other column gets 1 and 1.
        if ("_rowid_".equals(line[1])) {
          line[0] = new Short( (short) 0);
          line[7] = new Short( (short) (2));
        }
        else {
          line[0] = new Short( (short) 1);
          line[7] = new Short( (short) (1));
        }

        ResultRows rs = getIndexInfo(catalog, schema, table, (String) line[1]);
        // A row is added only when the index lookup returns exactly one row. Its slots 4 to 8 fill
        // slots 2 to 6.
        if (rs.size() == 1) {
          Object[] x2 = (Object[]) rs.get(0);
          line[2] = x2[4];
          line[3] = x2[5];
          line[4] = x2[6];
          line[5] = x2[7];
          line[6] = x2[8];
          tmpRow.add(line);
        }
      }
    }
    return tmpRow;
  }

  protected ResultRows getSuperTables(final String catalog,
                                    final String schemaPattern,
                                    final String tableNamePattern) throws
      SQLException {
    return new ResultRows(0);
  }

  protected ResultRows getVersionColumns(String catalog, String schemaPattern,
                                       String tableNamePattern) throws
      SQLException {
    final String schema = normalizeName(catalog);
    final String schema0 = normalizeName(schemaPattern);
    final String tbl = normalizeName(tableNamePattern);
    final FileNode pref = findTableFile(findTableFile(getOpenContext().rootFile, schema), schema0);
    if (!pref.isDirectory())
      return new ResultRows(0);

    // Uses the same binary-first, CSV-second resolution as getColumns.
    FileNode fd = pref.findFile(tbl, getFileExtension());
    if (!fd.isResolved()) {
      FileNode csvFd = pref.findFile(tbl, getCsvFileExtension());
      if (csvFd.isResolved())
              fd = csvFd;
    }
    final ResultRows retbuf =
        DatabaseBase.
        collectColumnRows(4, true, this, fd, schema, schema0, tbl);
    for (int i = 0; i < retbuf.size(); i++) {
      Object[] line = (Object[]) retbuf.get(i);
      line[0] = schema;
      line[1] = schema0;
      line[2] = tbl;
    }
    retbuf.selectColumns(new int[] {3},getEncoding());
    return retbuf;
  }

  protected ResultRows getSuperTypes(final String catalog,
                                   final String schemaPattern,
                                   final String typeNamePattern) throws
      SQLException {
    return new ResultRows(0);
  }

  protected ResultRows getUDTs(final String catalog, final String schemaPattern,
                             final String typeNamePattern) throws
      SQLException {
    return new ResultRows(0);
  }

  protected ResultRows getAttributes(final String catalog,
                                   final String schemaPattern,
                                   final String typeNamePattern,
                                   final String attributeNamePattern,
                                   final String remarks,
                                   final String setting) throws SQLException {
    return new ResultRows(0);
  }

  protected ResultRows getCrossReference(final String parentCatalog,
                                       final String parentTableSchema,
                                       final String parentTable,
                                       final int[] mask) throws
      SQLException {
    return new ResultRows(0);
  }

  /**
   * Get all children's file name from the input file-node parameter. The input
   * file-node must be an existing folder, otherwise the children names will be
   * null.<br>
   * <br>
   *
   * @param pref Folder's file-node.
   * @return Children's file name array.
   */
  private final static String[] getChildNames(final CsvDatabase db,
                                              final FileNode pref) throws SQLException {
    // Returns null rather than an empty array for a null or non-folder node. Callers treat null as
    // "no tables".
    if (pref == null || !pref.isDirectory()) {
      return null;
    }
    return pref.listChildNames();
  }

  /**
   * ALTER TABLE is not supported by this database.<br>
   * <br>
   *
   * @throws SQLException Always thrown.
   */
  protected int alterTable(final TableSpec table, final AlterSpec alterSpec) throws
      SQLException {
    // Always throws, whatever the arguments.
    throw SQLState.SQLException(
        "HXTT Text (CSV) doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
        393216);
  }

  /**
   * Find a table through a restricted TableSpec. The return file-node have
   * existed.<br>
   * <br>
   *
   * @param table TableSpec specification info.
   * @return File-node of found table.
   * @throws SQLException Throw a access error is thrown if no table to be
   * accessed.
   */
  protected FileNode findTable(final TableSpec table) throws SQLException {
    String fileExt=null;
    // A name like "orders.csv" is parsed as schema "orders" and name "csv". When the name equals
    // either extension (case-insensitive), the two are joined back into the table name, the schema
    // is cleared and the file is resolved with that extension. This changes the TableSpec passed
    // in.
    if(table.getSchema()!=null && (table.getName().equalsIgnoreCase(fileExtension)||table.getName().equalsIgnoreCase(csvFileExtension))){
        fileExt=table.getName();
        table.setName(table.getSchema()+"."+table.getName());
        table.setSchema(null);
    }
    final FileNode refHead = fileExt==null?resolveTableFile(table):resolveFile(table,fileExt.equalsIgnoreCase(csvFileExtension));
    // The returned node is always available. Otherwise an SQLException is thrown.
    if (!refHead.isAvailable()) {
      throw SQLState.SQLException("Table " + refHead + " doesn't exist.",
                                  212992);
    }

    return refHead;

  }

  /**
   * Open a specific table. CSV settings are used for files with the CSV
   * extension or in CSV mode.<br>
   * <br>
   *
   * @param fd File node information from findTable() method.
   * @param openMode Open mode.
   * @return Opened table.
   * @throws SQLException Table can't be opened.
   */
  protected TableAccess openCursor(final SessionContext targetContext,
                               final FileNode fd,
                               final TableSpec statement, final int openMode,
                               final int flags, final boolean noTempTable) throws
      SQLException {
    // CSV settings are passed when the file has the CSV extension or the context mode is 6.
    // Otherwise null is passed.
    return TextTable.open(targetContext, fd,
      (!getCsvFileExtension().equalsIgnoreCase(fd.getExtension()) && getOpenContext().mode!=6)?null:getCsvSettings(),
                               this,
                               statement, openMode, getOpenFlags(), getOpenContext(), flags, noTempTable);
  }

  /**
   * Open a table by name for a connection.<br>
   * <br>
   *
   * @param conn Link object which must be a ConnectionHandle object.
   * @param name A table name.
   * @param openMode Open mode.
   * @return Opened table.
   * @throws SQLException Exception throws while the table can't be opened.
   */
  protected RecordBase openFileCursor(Session conn,String name, int openMode,
                                  int action, boolean noTempFile) throws SQLException {
    // conn must be a ConnectionHandle, or the cast throws ClassCastException.
    return new TextTable((ConnectionHandle)conn,name,openMode,getOpenFlags(),getOpenContext(),action, noTempFile);
  }

  /**
   * The connection handle of a table that a session opens at path, through which the table's
   * cursors read and change its records.
   */
  public static ConnectionHandle createConnectionHandle(SessionContext context, String path, TableSpec table,
                                                        int openType, OpenContext openContext) {
    return new TableConnection(context, openType, openContext);
  }

  /**
   * Resolve a table's file with the CSV or the binary file extension.<br>
   * <br>
   *
   * @param table Table specification.
   * @param csvMode true uses the CSV file extension.
   * @throws SQLException File-node or table name is not exist.
   * @return Resolved file-node.
   */
  private FileNode resolveFile(final TableSpec table, boolean csvMode) throws
      SQLException {
    return DatabaseBase.resolveTable(this, getOpenContext().rootFile,
      table, csvMode?getCsvFileExtension():getFileExtension(), true);
  }

  private FileNode resolveTableFile(final TableSpec table) throws
      SQLException {
    // Mode 6 tries the CSV extension first, and other modes try the binary extension first.
    FileNode ref=resolveFile(table,getOpenContext().mode==6);
    String name=TextTableStore.getTableKey(ref,getOpenFlags());
    // The other extension is tried only when the first candidate's name is not in the shared lock
    // set. It replaces the first when its own name is in that set or when it exists and the first
    // doesn't. For example, outside mode 6 with only "t.csv" present, "t.csv" is returned. When
    // both exist and neither is locked, the first candidate stays.
    if(!TextTableStore.tableCache().contains(name)){
      FileNode subRef=resolveFile(table,getOpenContext().mode!=6);
      String subName=TextTableStore.getTableKey(subRef,getOpenFlags());
      if(TextTableStore.tableCache().contains(subName) || (subRef.exists() && !ref.exists()))ref=subRef;
    }
    return ref;
  }

  /**
   * Create new table in this database. Columns named like _CSV_Separator,
   * _CSV_EOL, _CSV_Quoter, _CSV_Header, _CSV_Comment and
   * _CSV_ColumnCount4EmptyFile set CSV options and are removed from the
   * column list.<br>
   * <br>
   *
   * @param ifNotExists If the table is only created when it doesn't exist.
   * @param table TableSpec class instance.
   * @param columns Table's column definitions.
   * @param definePrimaryKey Column indexes of the primary key and of unique
   * columns, or <code>null</code>.
   * @throws SQLException If create file for write failed.
   * @return Return a new created table's row count.
   */
  protected int createTable(final boolean ifNotExists,
                            final TableSpec table,
                            final ResultRows columns,
                            final int[][] definePrimaryKey) throws SQLException {
    // A schema that is no folder becomes part of the table name
    if ( (table.getSchema() != null) && (!getOpenContext().rootFile.getChild(table.getSchema()).isDirectory())) {
      // A schema that is no folder becomes part of the table name. For example, schema "a" with
      // table "b" becomes table "a.b".
      table.setName(table.getSchema() + "." + table.getName());
      table.setSchema(null);
    }
    // Mode 4 starts without CSV settings. Any _CSV_* column below creates them, which then also
    // selects the CSV extension.
    CsvFormat settings=getOpenContext().mode==4?null:new CsvFormat(csvSettings);
    boolean flag=false;
    // The loop runs backwards so that columns.remove(i) never shifts an index still to be visited.
    // As a result, options are applied in reverse column order.
    for(int i=columns.size()-1;i>=0;i--){
      ColumnInfo column=(ColumnInfo)columns.get(i);
      if("_CSV_Separator".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if(column.getValue() instanceof String && ((String)(column.getValue())).length()>0){
          String s = ValueConverter.decode(NumberBytes.toBytes(((String)(column.getValue())).toCharArray()));
          settings.delimiterByte = new Byte((byte)(s.charAt(0)));
          // A separator other than bytes 44 and 59 turns quoting off. Because of the reverse
          // order, flag is set only by a _CSV_Quoter column placed after the separator column, and
          // that column keeps its quote setting.
          if(settings.delimiterByte.byteValue()!=44 &&settings.delimiterByte.byteValue()!=59 && !flag)settings.quoteByte=null;
        }else if(column.getValue()==null){
          // A null value clears the separator, while a non-string or empty value leaves it as it
          // was.
          settings.delimiterByte =null;
        }
        columns.remove(i);
      }else if("_CSV_EOL".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if(column.getValue() instanceof String && ((String)(column.getValue())).length()>0){
            byte[] b = ValueConverter.encode(ValueConverter.decode(NumberBytes.toBytes(((String)(column.getValue())).toCharArray())), getEncoding());
            // Accepted only when the encoded EOL is shorter than three bytes.
            if(b.length<3) settings.delimiters = b;
        }
        columns.remove(i);
      }else if("_CSV_Quoter".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if(column.getValue() instanceof String ){
            if(((String)(column.getValue())).length()>0){
                String s = ValueConverter.decode(NumberBytes.toBytes(((String)(column.getValue())).toCharArray()));
                settings.quoteByte = new Byte((byte)(s.charAt(0)));
            }else{
                settings.quoteByte =null;
            }
            flag=true;
        }
        columns.remove(i);
      }else if("_CSV_Header".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if( column.getValue() instanceof Boolean){
          settings.hasHeader=((Boolean)column.getValue()).booleanValue();
        }
        columns.remove(i);
      }else if("_CSV_Comment".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if(column.getValue() instanceof String || column.getValue() instanceof Integer){
          // The comment is measured against settings.delimiters as they stand at this point. A
          // _CSV_EOL column listed before _CSV_Comment is applied later in this reverse loop, so
          // the comment was measured with the earlier delimiters.
          parseCsvComment(settings,column.getValue().toString(),getEncoding());
        }
        columns.remove(i);
      }else if("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(column.getName())){
        if(settings==null)settings=new CsvFormat(csvSettings);
        if(column.getValue() instanceof Integer){
          int size=((Integer)column.getValue()).intValue();
          // Only Integer values from 1 to 4096 are accepted. Other values are dropped along with
          // the column.
          if(size>0 && size <=4096)settings.bufferSize=size;
        }
        columns.remove(i);
      }
    }
    // Any CSV settings select the CSV extension.
    int n = TextTable.createTable(ifNotExists, resolveFile(table,settings!=null),
             settings,
      columns, getOpenFlags(), getOpenContext(), this);
    // Indexes are built only after a table was created (n > 0). definePrimaryKey[0] lists
    // primary-key column positions and [1] lists unique column positions. Both are looked up in
    // the column list after the _CSV_* entries were removed.
    if (n > 0 && definePrimaryKey != null) {
      ResultRows primaryKey = null;
      if( definePrimaryKey[0]!=null){
        primaryKey =new ResultRows(definePrimaryKey[0].length);
        for(int i=0;i<definePrimaryKey[0].length;i++){
          primaryKey.add(((BaseColumn)columns.get(definePrimaryKey[0][i])).getName());
        }
      }
      ResultRows unique = null;
      if( definePrimaryKey[1]!=null){
        unique=new ResultRows(definePrimaryKey[1].length);
        for(int i=0;i<definePrimaryKey[1].length;i++){
          unique.add(((BaseColumn)columns.get(definePrimaryKey[1][i])).getName());
        }
      }
        if (primaryKey != null || unique!= null) {
          ResultRows name_clause = new ResultRows();
          ResultRows def_clause = new ResultRows();
          // Table defined primary key
            if (primaryKey != null) {
              // Primary-key columns A and B give the index name "A_B" and the definition "A"+"B"
              // PRIMARY KEY.
              String pkName = "";
              String pkDef = "";
              for (int i = 0; i < primaryKey.size(); i++) {
                if (i > 0) {
                  pkName += "_";
                  pkDef += "+";
                }
                pkName += (String) primaryKey.get(i);
                pkDef += "\"" + ( (String) primaryKey.get(i)) + "\"";
              }
              pkName = "\"" + pkName + "\"";
              pkDef += " PRIMARY KEY";
              name_clause.add(pkName);
              def_clause.add(pkDef);
            }
          if(unique!=null){
            // Each unique column gets its own index, named after the column.
            for(int i=0;i<unique.size();i++){
              name_clause.add("\"" + ( (String) unique.get(i)) + "\"");
              def_clause.add("\"" + ( (String) unique.get(i)) + "\"" + " UNIQUE");
            }
          }
          if (def_clause.size() > 0) { // primary key or unique
            // The result reads like CREATE INDEX "A_B","C" of "T" ON "T" ("A"+"B" PRIMARY KEY,"C"
            // UNIQUE );. The update count of that statement is added to n.
            String sql =
              "CREATE INDEX ";
            StringBuffer sb = new StringBuffer();
            sb.append(sql);
            for (int i = 0; i < name_clause.size(); i++) {
              if (i > 0)
                sb.append(',');
              sb.append( (String) name_clause.get(i));
            }

            sb.append(" of " + "\"" + table.getName() + "\"");

            sb.append(" ON ");
            String tableName = "\"" + table.getName() + "\"";
            String schema = table.getSchema();
            // A folder is put in front of the schema as folder/schema, or it stands alone when
            // there is no schema.
            if (table.getFolder() != null) {
              if (schema == null) {
                schema = table.getFolder();
              }
              else {
                schema = table.getFolder() + '/' + schema;
              }
            }

            if (schema != null) {
              tableName = "\"" + schema + "\"" + "." + tableName;
            }
            sb.append(tableName);
            sb.append(" (");
            for (int i = 0; i < def_clause.size(); i++) {
              if (i > 0)
                sb.append(',');
              sb.append( (String) def_clause.get(i));
            }
            sb.append(" );");
            Statement stmt = createStatement();
            try {
              n += stmt.executeUpdate(sb.toString());
            }
            finally {
              stmt.close();
            }
          }
        }
      }
    return n;
  }

  /**
   * Create a table from the data of a stream.<br>
   * <br>
   *
   * @param ifNotExists If the table is only created when it doesn't exist.
   * @param table TableSpec class instance.
   * @param stream Source data.
   * @throws SQLException Throws a exception if create file for write failed.
   * @return Return the result of the table creation.
   */
  protected int importData( final boolean ifNotExists,
                            final TableSpec table,final java.io.InputStream stream)
      throws SQLException {
    // A schema that is no folder becomes part of the table name
    if ( (table.getSchema() != null) && (!getOpenContext().rootFile.getChild(table.getSchema()).isDirectory())) {
      table.setName(table.getSchema() + "." + table.getName());
      table.setSchema(null);
    }
    // The settings only decide which extension the new file gets, because they are not passed to
    // createTableFromStream.
    CsvFormat settings=getOpenContext().mode==4?null:new CsvFormat(csvSettings);
    return TextTable.createTableFromStream(ifNotExists,resolveFile(table,settings!=null),
                                     stream, getOpenFlags(),getOpenContext(), this);
  }



  /**
   * Drop a valid table from database.
   * @param table TableSpec object for a valid table.
   * @throws SQLException Database access error occurs.
   */
  protected int dropTable(final boolean checkDrop, final TableSpec table)
      throws SQLException {
    FileNode fd = resolveTableFile(table);
    // System table names are handled by the helper and never reach a file.
    if(TableHelper.isSystemTable(fd.getName()))return helper.dropSystemTable(checkDrop,fd.getName());
    // CSV settings are chosen by extension alone here. Unlike openCursor, mode 6 does not select
    // them.
    return TextTable.dropTable(checkDrop,fd,getCsvFileExtension().equalsIgnoreCase(fd.getExtension())?getCsvSettings():null,this,getOpenFlags(),getOpenContext());
  }


  /**
   * Truncate all records in a supported table.
   * @param table TableSpec object for a valid table.
   * @throws SQLException Database access error occurs.
   */
  protected int truncateTable(final boolean checkDrop, final TableSpec table)
      throws SQLException {
    FileNode fd = resolveTableFile(table);
    // Uses the same extension-based choice of CSV settings as dropTable.
    return TextTableStore.truncateTable(checkDrop,fd, getCsvFileExtension().equalsIgnoreCase(fd.getExtension())?getCsvSettings():null, this, getOpenFlags(), getOpenContext(),getEncoding());
  }

    /**
     * Update data rows for a valid table.
     * @param quiet If ignore invisible case warning.
     * @param table A TableSpec object for a valid table
     * @param where The WHERE expression from SQL.
     * @param columns A set of columns with index and value for updating.
     * @throws SQLException Update error occurs if the where expression is not a valid expression.
     */

  protected int updateRows(final boolean quiet,final TableSpec table,
      final String where, final boolean all,
      ColumnUpdate[] columns)throws SQLException{
      RecordBase ds=null;
	    try {
	 	  // The table is opened and cast to TextTable. It is released in the finally block whether
	 	  // the update returns or throws.
	 	  ds=openTableMode(3,table,3,0,false);
			return RowUpdater.updateRows(quiet,(TextTable)ds,where,all,columns,getOpenFlags(),getOpenContext());
	    }finally{
	    	CursorMerger.release(ds, -1);
	    }
  }

    /**
     * Insert data rows for a valid table.
     * @param quiet if ignore invisible case warning.
     * @param table TableSpec object.
     * @param columnNames Column names for insert data rows. It can be null.
     * @param dataRows Data value collection for those name.
     * @return Inserted rows count.
     * @throws SQLException Throw the exception of SQL expression.
     */

  protected int insertRows(final boolean quiet,final TableSpec table,
      final String columnNames, ResultRows dataRows)throws SQLException{
      FileNode fd=resolveTableFile(table);
      // Uses the same extension-based choice of CSV settings as dropTable.
      return TextTableStore.insertRows(
            fd, getCsvFileExtension().equalsIgnoreCase(fd.getExtension())?getCsvSettings():null, this, quiet, columnNames,dataRows,getOpenFlags(),getOpenContext(),getEncoding());
  }

    /**
     * Reindex a valid table.
     * @param table A TableSpec object for a valid table
     * @throws SQLException Reindexing failed.
     */

  protected int reindexTable(final TableSpec table,final ResultRows reIndex)
      throws SQLException {
      RowSetRef ref=null;
      try{
          ref=openTableMode(142,table,3,0,false);
          // Any SQLException is rethrown as a reindex failure, with the original chained through
          // setNextException. The table is released in every case.
          return RowUpdater.reindex(((TextTable)ref).getDataStore(),ref.getName(),reIndex, 3,getOpenFlags(),getOpenContext());
      }catch (java.sql.SQLException sqle) {
          java.sql.SQLException e = SQLState.SQLException("Failed to reindex file for " + sqle.getMessage(),
                                      393216);
          e.setNextException(sqle);
          throw e;

      }finally {
          CursorMerger.release(ref,-1);
      }

  }

  /**
   * Rebuild and condense a table's file.
   * @param ifNotExists Passed on to the table rebuild.
   * @param table TableSpec object for a valid table.
   * @throws SQLException Throws a exception if the file can't be rebuilt.
   * @return Return the result of the rebuild.
   */

  protected int vacuumTable(boolean ifNotExists, final TableSpec table)throws SQLException{
      FileNode fd=resolveTableFile(table);
      // Uses the same extension-based choice of CSV settings as dropTable.
      return TextTable.packTable(ifNotExists, fd,getCsvFileExtension().equalsIgnoreCase(fd.
                                                   getExtension()) ? getCsvSettings() : null,
      this,getOpenFlags(), getOpenContext(),this.getEncoding());
  }

    protected void setMode(int mode) {
    // Mode 1 is passed to the base class as mode 2, and all other modes pass unchanged.
    if (mode == 1) {
      mode = 2;
    }
    super.setMode(mode);
  }


}
