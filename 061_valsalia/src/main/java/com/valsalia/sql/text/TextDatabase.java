/*
 * Implements a JDBC connection over a directory tree in which each table is one file, named with
 * either a binary suffix or a CSV suffix, and each subdirectory can act as a schema. The
 * constructor reads connection properties into a shared default CsvSettings, opens the connection,
 * and then runs any schema files as SQL. The metadata methods list directories, match file names
 * against table patterns built with both suffixes, and return rows as Object arrays in JDBC
 * metadata column order. The table lifecycle methods choose which of the two files a table name
 * means, then hand the work to TextTable, SharedTextTable or TextIndexSet, passing the CSV format
 * only for files with the CSV suffix. createDatabaseIfNeeded also turns _CSV_ pseudo-columns into
 * per-table settings and issues CREATE INDEX statements for declared keys.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.AbstractHashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueUtils;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.StorageFactory;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.AbstractTableHandle;
import com.valsalia.sql.AbstractTableRow;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.PropertySettings;
import com.valsalia.sql.ResultFactory;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.UpdateCursor;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** 
 * Text (CSV) database connection.
 */
public final class TextDatabase extends AbstractConnection {

  /**
   * Default suffix tags: fileExtension starts as binaryTag and csvExtension as csvTag, and
   * connection properties can replace both.
   */
  protected static final String binaryTag="BIN";
  protected static final String lobTag="LOB";
  protected static final String csvTag="CSV";
  protected static final String cslTag="CSL";
  protected static final String vllTag="VLL";

  /**
   * Suffix of non-CSV table files, used when building name patterns and when resolving table
   * files; a "fileExtension" property replaces it unless the value is ".".
   */
  private String fileExtension=binaryTag;
  /**
   * Suffix of CSV table files; a "csvfileExtension" property can replace it, and so can a value
   * that openConnection returns, but only while no property did.
   */
  private String csvExtension=csvTag;

  /**
   * Filled from the connection properties by settings.load in the constructor.
   */
  private PropertySettings settings=new PropertySettings();

  private String getFileExtension(){ return fileExtension;}

  private String getCsvExtension(){ return csvExtension;}

  protected PropertySettings getSettings(){ return settings;}

  /**
   * Sets commentCount and commentText on format from a comment setting. A number from 1 to 2999
   * asks for that many line ends, and commentText becomes that many copies of format.eol decoded
   * with encoding. Any other text is kept as the comment only if it holds at least one line break,
   * and commentCount is the number of breaks. format.eol must be non-empty, because its first and
   * last bytes are read.
   */
  private static final void parseComment( CsvSettings format, String comment, String encoding )throws SQLException{
    // Both values are reset first, so a null comment clears values that format may have copied
    // from the connection default.
    format.commentCount = 0;
    format.commentText = null;
    if ( comment != null )
    {
      String text = ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( comment.toCharArray() ) );
      try
      {
        // A value that isn't a number throws NumberFormatException, which is ignored, and so is a
        // number outside 1..2999; either one falls through to the line-count pass. For example
        // "5000" has no line-end bytes, so the count stays 0 and commentText stays null.
        int count = Integer.parseInt(text);
        if ( count > 0 && count < 3000 )
        {
          format.commentCount = count;
          format.commentText = "";
          for ( int i = 0; i < count; i++ )
          {
            // Appends the line end as text once per requested line. For example, count
            // 3 gives three copies.
            format.commentText = new StringBuffer().append( format.commentText ).append( StringUtil.decode( format.eol, encoding ) ).toString();
          }
          // The numeric form is complete, so the line-count pass below is skipped.
          return;
        }
      }
      catch ( NumberFormatException ex )
      {}

      // String.getBytes uses the platform default charset; the resulting bytes are compared with
      // the raw eol bytes.
      byte[] bytes = text.getBytes();

      for ( int i = 0; i < bytes.length; i++ )
      {
        // A byte equal to the last eol byte counts as one break. When eol is a single byte its
        // first and last bytes are the same, so this branch handles every match.
        if ( bytes[i] == format.eol[format.eol.length - 1] )
        {
          format.commentCount++;
        }
        else if ( bytes[i] == format.eol[0] )
        {
          // A byte equal to the first eol byte also counts as one break. With eol CR LF, the text
          // "a CR LF b LF" counts 2: the pair counts once and the lone LF counts once.
          format.commentCount++;
          // When the next byte completes the two-byte line end, it is skipped so that the pair is
          // not counted a second time by the first branch.
          if ( i + 1 < bytes.length && bytes[i + 1] == format.eol[format.eol.length - 1] )
          {
            i++;
          }
        }
      }
      // Text without any line break leaves commentText null, so no comment is used.
      if ( format.commentCount > 0 ){
        format.commentText = text;
      }
    }
  }

  /**
   * Connection-wide default CSV format. The constructor changes its fields in place from the
   * properties, and table creation works on copies made with new CsvSettings(getCsvFormat()), so
   * per-table settings never change this default.
   */
  private CsvSettings csvFormat=new CsvSettings(CsvSettings.DEFAULT_FORMAT, new Byte((byte)34), SQLState.getEOL(), null, 0, false, true, false, 10, 1, false, false );
  
  protected CsvSettings getCsvFormat(){ return csvFormat;}
  
  /**
   * Registry of open tables, keyed by AbstractTable.buildKey. resolveTableFileForAccess checks it
   * to prefer a table file that is already open, and dropTable uses it for paths that contain
   * wildcards.
   */
  protected TableRegistry indexRegistry=new TableRegistry();

  /**
   * The order of steps matters: the super constructor runs first, then textMode is set and the
   * properties are parsed into the suffixes and csvFormat, then openConnection runs and state is
   * assigned, and only after that are schema files applied as SQL through createStatement. A null
   * props skips both property blocks, so all defaults stay in place.
   */
  public TextDatabase( DatabaseConfig config, Properties props, ConnectionInfo connectionProperties )throws SQLException
  {
    super(config,props,connectionProperties);
    config.textMode=true;
    if ( props != null )
    {
      String fileExtension=props.getProperty("fileExtension");
      // A value of "." keeps the default suffix.
      if ( fileExtension!=null && !fileExtension.equalsIgnoreCase(".") ){
        this.fileExtension=fileExtension;
      }
      String csvfileExtension=props.getProperty("csvfileExtension");
      if ( csvfileExtension!=null && !csvfileExtension.equalsIgnoreCase(".") ){
        this.csvExtension=csvfileExtension;
      }
      settings.load( props );
      String separator = props.getProperty( "_CSV_Separator" );
      if ( separator != null && separator.length() > 0 )
      {
        String text = ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( separator.toCharArray() ) );
        // The unquoted separator text is stored as bytes in the connection charset, so a separator
        // may be more than one byte long.
        csvFormat.separator = ValueUtils.toBytes( text, getCharset() );
      }
      String eol = props.getProperty( "_CSV_EOL" );
      if ( eol != null && eol.length() > 0 )
      {
        byte[] bs = ValueUtils.toBytes( ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( eol.toCharArray() ) ), getCharset() );
        // An EOL of three or more bytes is ignored and the default stays. parseComment reads only
        // the first and last eol bytes, so it depends on this one-or-two-byte length.
        if ( bs.length < 3 ){
          csvFormat.eol = bs;
        }
      }
      String quoter = props.getProperty( "_CSV_Quoter" );
      if ( quoter != null )
      {
        // An empty value or the literal "null" turns quoting off. Otherwise only the first
        // character is kept, cast to a byte, so any character above 255 is cut to its low byte.
        if ( quoter.length() > 0 && !quoter.equals( "null" ) )
        {
          String text = ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( quoter.toCharArray() ) );
          csvFormat.quoter = new Byte( (byte) text.charAt( 0 ) );
        }
        else
        {
          csvFormat.quoter = null;
        }
      }else if ( csvFormat.separator.length==1 && csvFormat.separator[0]!=',' && csvFormat.separator[0]!=';' ){
        csvFormat.quoter = null;
      }
      csvFormat.header = DatabaseConfig.getBooleanProperty( props, "_CSV_Header", false );
      String emptyCount = props.getProperty( "_CSV_ColumnCount4EmptyFile" );
      if ( emptyCount != null )
      {
        // Integer.parseInt throws on a value that isn't a number. A parsed value outside 1..4096
        // is ignored and the default count stays.
        int parsed = Integer.parseInt( emptyCount );
        if ( parsed > 0 && parsed <= 4096 ){
          csvFormat.emptyColumnCount = parsed;
        }
      }

      // Runs after _CSV_EOL has been applied, so both the numeric comment form and the line
      // counting use the configured line end.
      parseComment( csvFormat, props.getProperty( "_CSV_Comment" ), getCharset() );
      csvFormat.soloMode = DatabaseConfig.getBooleanProperty( props, "soloMode", true );
      csvFormat.readOnlyMode=DatabaseConfig.getBooleanProperty(props,"readOnlyMode",false);
      String maxRows=props.getProperty("maxScanRows");
      if ( maxRows!=null ){
        // maxScanRows is taken as given, with no range check.
        csvFormat.maxScanRows=Integer.parseInt(maxRows);
      }
      String maxRows4Count=props.getProperty("maxScanRows4ColumnCount");
      if ( maxRows4Count!=null ){
        csvFormat.maxScanRows4ColumnCount=Integer.parseInt(maxRows4Count);
        // Values below -1024 are clamped, so -5000 becomes -1024; there is no upper bound.
        if ( csvFormat.maxScanRows4ColumnCount<-1024 ){
          csvFormat.maxScanRows4ColumnCount=-1024;
        }
      }
      csvFormat.ignoreDirtyData=DatabaseConfig.getBooleanProperty(props,"ignoreDirtyData",false);
      csvFormat.ignoreDirtyXml=DatabaseConfig.getBooleanProperty(props,"ignoreDirtyXML",false);
    }
        
    // results works as an out-parameter for openConnection. The == test compares references, so it
    // holds only while csvExtension still refers to the csvTag constant set at field
    // initialisation, that is, when no csvfileExtension property reassigned it.
    Object[] results=new Object[1];
    openConnection(config,results);
    if ( results[0]!=null && csvExtension==csvTag ){
      csvExtension=(String)results[0];
    }
    // state is assigned only after openConnection has returned.
    state = new UpdateCursor( this );

    if(props!=null){
      //Schema File
      String schemaFile = props.getProperty( "schemaFile" );
      if ( schemaFile != null && schemaFile.length() > 0 )
      {
        // The schema file's lines are executed as one SQL batch; see loadSchemaFile.
        loadSchemaFile( schemaFile );
      }

      //odbcSchemaFile
      String odbcSchemaFile = props.getProperty( "odbcSchemaFile" );
      if ( odbcSchemaFile != null && odbcSchemaFile.length() > 0 )
      {
        // The name is first resolved relative to the database root and then as a standalone
        // storage path. If neither resolves to a file, an SQLException is thrown.
        FileEntry odbcEntry = getConfig().root.getChild( odbcSchemaFile );
        if ( !odbcEntry.isFile() )
        {
          odbcEntry = StorageFactory.openStorage( odbcSchemaFile, config );
        }
        if ( !odbcEntry.isFile() )
        {
          throw SQLState.SQLException( new StringBuffer().append( "odbc schema file " ).append( odbcEntry ).append( " doesn't exist." ).toString(), 258048 );
        }
        boolean createMissing = DatabaseConfig.getBooleanProperty( props, "createMissingFile4odbcSchemaFile", false );
        // SchemaLoader.generate produces SQL text from the ODBC schema file. createMissing is
        // passed through, and empty output runs no statement.
        String schemaText=SchemaLoader.generate( odbcEntry, getConfig().root, createMissing, config.encoding );         
        if ( schemaText.length() > 0 ){
          executeSql( schemaText );
        }
      }
    }      

  }

  /**
   * Turns a schema file into SQL text without an open connection. It uses a fresh DatabaseConfig,
   * takes the file's parent directory as root, passes false for creating missing files and null
   * for the encoding.
   */
  protected static String readSchemaFile( String schemaName )throws SQLException{
    FileEntry fe=StorageFactory.openStorage( schemaName, new DatabaseConfig(0,null,null,null) );
    return SchemaLoader.generate( fe, fe.getParent(), false, null );
  }

  /**
   * Reads the schema file line by line, decoding each line with the connection encoding, skips
   * empty lines, and joins the rest with CR LF into one SQL string for executeSql. A name that
   * resolves to no file, either under the root or as a storage path, throws an SQLException.
   */
  private void loadSchemaFile( String schemaName )throws SQLException
  {
    FileEntry fe = getConfig().root.getChild( schemaName );
    if ( !fe.isFile() ){
      fe = StorageFactory.openStorage( schemaName, getConfig() );
    }
    if ( !fe.isFile() ){
      throw SQLState.SQLException( new StringBuffer().append( "Schema file " ).append( fe ).append( " doesn't exist." ).toString(), 258048 );
    }
    FileWriter fs=StorageFactory.open(fe,6,getOpenFlags(),getConfig());
    StringBuffer sql;
    try{
    
    // offset advances by the byte count readLine returns for each line, and the loop ends when
    // readLine returns 0 or less.
    int offset=0;
    ByteBuilder owner=new ByteBuilder(100);
    byte[] cache=new byte[512];
    // The buffer is sized to the file length (cast to int) as a starting capacity, since the
    // joined SQL is never much longer than the file.
    sql=new StringBuffer((int)fs.length());
    int read;
    while((read=fs.readLine(offset,owner,cache))>0){
      offset+=read;
      String thisLine=owner.decode(getConfig().encoding);
      // owner is cleared after each decode so that the next line does not append to the previous
      // one.
      owner.reset();
      if(thisLine!=null && thisLine.length()!=0){
        sql.append(thisLine);
        sql.append('\r');
        sql.append('\n');
      }
    }
    }finally{
      // dispose runs in finally, so the file is released even when reading or decoding throws.
      fs.dispose();
    }
    // An empty file, or one holding only empty lines, executes nothing.
    if(sql.length()>0) executeSql(sql.toString());
  }
    
  /**
   * Runs sql with a single executeUpdate call, with escape processing on. The statement is closed
   * in finally, so it is closed even when the update fails.
   */
  private void executeSql(String sql) throws SQLException
  {
    Statement stmt=createStatement();
    try{
      stmt.setEscapeProcessing(true);
      stmt.executeUpdate(sql);
    }finally{
      stmt.close();
    }
  }

  protected String getDriverName(){
    return TextDriver.getName();
  }

  /** The edition a trial's limit message names after the driver's name. */
  protected String getDriverSuffix(){
    return TextDriver.getTrialVersion();
  }

  /**
   * Appends column metadata rows to result for each file in fileEntry whose name matches the table
   * pattern under either suffix. Both patterns are built as in addTableRow: a null or empty
   * pattern becomes "%.<bin>" and "%.<csv>", and a pattern with neither suffix gets both, so
   * "ORDERS" gives "ORDERS.BIN" and "ORDERS.CSV" with the default tags. A pattern that already
   * ends in a suffix is used as-is for both.
   */
  private static final void addMatchingFiles( TextDatabase owner, ObjectArrayList result,FileEntry fileEntry,String catalog,String schemaPattern,String tablePattern,String tableToken,int mode,DatabaseConfig config) throws SQLException
  {
    // The names returned are resolved with getChild; a null result means there is nothing to list.
    String[] files=getAllowedSuffixesOf(fileEntry);
    if(files==null){
      return;
    }

    String tablePattern1=tablePattern;
    String tablePattern2=tablePattern;
    if(tablePattern!=null && tablePattern.length()!=0){
      if(!tablePattern.toUpperCase().endsWith(new StringBuffer().append( "." ).append(owner.getFileExtension()).toString())){
        if(!tablePattern.toUpperCase().endsWith(new StringBuffer().append( "." ).append(owner.getCsvExtension()).toString())){
          tablePattern1=new StringBuffer().append( tablePattern ).append( "." ).append(owner.getFileExtension()).toString();
          tablePattern2=new StringBuffer().append( tablePattern ).append( "." ).append(owner.getCsvExtension()).toString();
        }else{ //is CSV
          tablePattern2=tablePattern;
        }
      }
    }else{
      tablePattern1=new StringBuffer().append( "%." ).append(owner.getFileExtension()).toString();
      tablePattern2=new StringBuffer().append( "%." ).append(owner.getCsvExtension()).toString();
    }
    for(int i=0;i<files.length;i++){
      FileEntry fe=fileEntry.getChild(files[i]);
      if(fe.isFile()){
        // A file is kept if its name matches either pattern; directories are never treated as
        // tables.
        if ( !matchesPattern( fe.getName(),tablePattern1) && !matchesPattern(fe.getName(),tablePattern2 ) ){
          fe=null;
        }
        if(fe!=null){
          // Mode 1 of collectColumns adds the column rows of one table file. The table name passed
          // is the file name including its suffix, and tableToken carries the column name pattern
          // given by queryColumns.
          AbstractConnection.collectColumns( 1, result, owner, fe, catalog, schemaPattern, fe.getName(), tableToken );
        }
      }
    }  
  }

  /**
   * Resolves the catalog directory and returns an empty list when it isn't a directory. Files
   * directly in it are examined with a null schema when the schema pattern matches the empty
   * string. Subdirectories whose built names match the pattern are then examined with that name as
   * the schema.
   */
  private static final ObjectArrayList findMatchingFiles( TextDatabase owner,FileEntry fileEntry,String catalog,String schemaPattern,String tablePattern,String tableToken,int mode,DatabaseConfig config,String charset ) throws SQLException
  {
    fileEntry=getChildFile(fileEntry,catalog);
    if(!fileEntry.isDirectory()){
      return new ObjectArrayList(0);
    }
    ObjectArrayList result=new ObjectArrayList(40);
    if(matchesPattern("",schemaPattern)){
      addMatchingFiles( owner, result, fileEntry, catalog, null, tablePattern,tableToken,mode, config );
    }
    if(schemaPattern!=null && schemaPattern.length()>0){
      ObjectArrayList dirs=new ObjectArrayList(10);
      ObjectArrayList dirsName=new ObjectArrayList(10);
      collectFilesRecursive( dirs, dirsName, null, fileEntry, schemaPattern, charset );
      for ( int i=0;i<dirs.elements();i++ )
      {
        addMatchingFiles( owner, result, (FileEntry)dirs.get2(i), catalog, (String)dirsName.get2(i), tablePattern, tableToken, mode, config );
      }
    }
    return result;
  }
  /**
   * Adds one getTables-style row for each matching file in fileEntry, or in its parent directory
   * when fileEntry is not a directory. The patterns are the same pair addMatchingFiles builds.
   * Each row holds ten values: catalog, schema, table name, table type, the name again in the
   * fifth value, and nulls for the rest.
   */
  private static final void addTableRow( TextDatabase owner, ObjectArrayList result,FileEntry fileEntry,String catalog,String schemaPattern,String tablePattern,String tableType,String tableToken ) throws SQLException
  {
    String[] files=getAllowedSuffixesOf(fileEntry);
    if ( files == null )
    {
      return;
    }
    if ( !fileEntry.isDirectory() )
    {
      fileEntry = fileEntry.getParent();
    }

    String tablePattern1=tablePattern;
    String tablePattern2=tablePattern;
    if(tablePattern!=null && tablePattern.length()!=0){
      if(!tablePattern.toUpperCase().endsWith(new StringBuffer().append( "." ).append(owner.getFileExtension()).toString())){
        if(!tablePattern.toUpperCase().endsWith(new StringBuffer().append( "." ).append(owner.getCsvExtension()).toString())){
          tablePattern1=new StringBuffer().append( tablePattern ).append( "." ).append(owner.getFileExtension()).toString();
          tablePattern2=new StringBuffer().append( tablePattern ).append( "." ).append(owner.getCsvExtension()).toString();
        }else{ //is CSV
          tablePattern2=tablePattern;
        }
      }
    }else{
      tablePattern1=new StringBuffer().append( "%." ).append(owner.getFileExtension()).toString();
      tablePattern2=new StringBuffer().append( "%." ).append(owner.getCsvExtension()).toString();
    }
    ObjectArrayList nameExists=new ObjectArrayList();
    for(int i=0;i<files.length;i++){
      FileEntry fe=fileEntry.getChild(files[i]);
      if(fe.isFile()){
        if ( !matchesPattern( fe.getName(),tablePattern1) && !matchesPattern(fe.getName(),tablePattern2 ) ){
          fe=null;
        }
        if(fe!=null){
          String nm=fe.getName();
          // When a file name has already been added in this call and the file has an extension,
          // its full path is used instead, so two rows never share a name.
          if(nameExists.contains(nm) && fe.getExtension()!=null){
            nm=fe.getPath();
          }
          nameExists.add(nm);
          Object[] row=new Object[10];
          row[0]=catalog;
          row[1]=schemaPattern;
          row[2]=nm;
          row[3]=tableType;
          row[4]=nm;
          row[5]=null;
          row[6]=null;
          row[7]=null;
          row[8]=null;
          row[9]=null;
          result.add(row);
        }
      }
      else if(fe.isDirectory()){
        //this cannot be a table so, continue
      }
    }  
  }
  
  /**
   * Walks fileEntry depth-first, collecting subdirectories into result and their built names into
   * resultExtra at the same positions. A name is the upper-cased getPath() value, prefixed by the
   * parent's built name and '/' below the top level. Recursion continues into every subdirectory
   * whether or not it matched mask, so a matching directory under a non-matching parent is still
   * found.
   */
  private static final void collectFilesRecursive( ObjectArrayList result,ObjectArrayList resultExtra,String parent,FileEntry fileEntry,String mask,String charset)throws SQLException{
    String[] fileName=getAllowedSuffixesOf( fileEntry );
    if ( fileName != null )
    {
      for ( int i = 0; i < fileName.length; i++ )
      {
        FileEntry subFile = fileEntry.getChild( fileName[i] );
        if ( subFile.isDirectory() )
        {
          String thisName=subFile.getPath().toUpperCase();
          if(parent!=null){
            thisName=new StringBuffer().append( parent ).append( '/' ).append(thisName).toString();
          }
          if(matchesPattern(thisName,mask)){
            result.add(subFile);
            resultExtra.add(thisName);
          }
          collectFilesRecursive(result,resultExtra,thisName,subFile,mask,charset);
        }
        else
        {
          continue;
        }
      }
    }
  }
  
  /**
   * Returns table rows for the catalog directory and its matching schema subdirectories. A types
   * filter that does not contain "TABLE" gives an empty list, because every file is reported with
   * type TABLE. A null types means no filter.
   */
  private static final ObjectArrayList findTables( TextDatabase owner,FileEntry fileEntry,String catalog,String schemaPattern,String tablePattern,String[] types,String remarks) throws SQLException
  {
    if(types!=null && ArrayUtil.indexOf((Object[])types,(Object)"TABLE")<0){//types is set but does not contain table
      return new ObjectArrayList(0);
    }
    fileEntry=getChildFile(fileEntry,catalog);
    if(!fileEntry.isDirectory()){
      return new ObjectArrayList(0);
    }
    ObjectArrayList result=new ObjectArrayList(40);
    if(matchesPattern("",schemaPattern)){
      addTableRow( owner, result, fileEntry, catalog, null, tablePattern, "TABLE", remarks);
    }
    if(schemaPattern!=null && schemaPattern.length()>0){
      ObjectArrayList dirs=new ObjectArrayList(10);
      ObjectArrayList dirsName=new ObjectArrayList(10);
      collectFilesRecursive( dirs, dirsName, null, fileEntry, schemaPattern,remarks );
      for ( int i=0;i<dirs.elements();i++ )
      {
        String dirPath=(String)dirsName.get2(i);
        addTableRow( owner, result, (FileEntry)dirs.get2(i), catalog, dirPath, tablePattern, "TABLE", remarks);
      }
    }
    return result;
  }

  /**
   * The names are passed through normalizeName and the tables are found from the database root.
   * The rows then go to lookupAll with positions 3, 1 and 2, which in the addTableRow layout are
   * type, schema and name.
   */
  protected ObjectArrayList queryTables( String catalog,String schemaPattern,String tablePattern,String[] types,String tableToken ) throws SQLException
  {
    String _catalog=normalizeName(catalog);
    String _schemaPattern=normalizeName(schemaPattern);
    String _tablePattern=normalizeName(tablePattern);
    ObjectArrayList rs = findTables( this, getConfig().root, _catalog, _schemaPattern, _tablePattern, types,tableToken);
    rs.lookupAll( new int[]{3,1,2}, getCharset() );
    return rs;
  }
  /**
   * Same directory walk as queryTables, but it yields column rows. The column name pattern travels
   * as tableToken down to collectColumns.
   */
  protected ObjectArrayList queryColumns( String catalog,String schemaPattern,String tablePattern,String columnNamePattern) throws SQLException
  {
    String _catalog=normalizeName(catalog);
    String _schemaPattern=normalizeName(schemaPattern);
    String _tablePattern=normalizeName(tablePattern);
    ObjectArrayList rs = findMatchingFiles( this, getConfig().root,_catalog,_schemaPattern,_tablePattern,columnNamePattern,getOpenFlags(),getConfig(),getCharset());
    rs.lookupAll(new int[]{1,2,16},getCharset());
    return rs;
  }
  /**
   * Looks up one table by exact name, not by pattern: first <table>.<bin>, then <table>.<csv>, in
   * the catalog and schema directories. An empty list is returned when neither file exists or the
   * directory is missing. Mode 2 of collectColumns fills the rows.
   */
  protected ObjectArrayList queryPrimaryKeys( String catalog,String schemaPattern,String tablePattern,String tableToken) throws SQLException
  {
    String _catalog=normalizeName(catalog);
    String _schemaPattern=normalizeName(schemaPattern);
    String _tablePattern=normalizeName(tablePattern);
    FileEntry entry = getChildFile( getConfig().root, _catalog );
    entry = getChildFile( entry, _schemaPattern );
    if ( !entry.isDirectory() )
    {
      return new ObjectArrayList( 0 );
    }
    FileEntry fe1=entry.getChild(new StringBuffer().append( _tablePattern ).append( "." ).append(getFileExtension()).toString());
    if(!fe1.isFile()){
      fe1=entry.getChild(new StringBuffer().append( _tablePattern ).append( "." ).append(getCsvExtension()).toString());
      if ( !fe1.isFile() )
      {
        return new ObjectArrayList( 0 );
      }
    }
    ObjectArrayList queryResult = new ObjectArrayList( 40 );
    AbstractConnection.collectColumns(2,queryResult, this, fe1,_catalog,_schemaPattern, fe1.getName(), tableToken);
    queryResult.lookupAll( new int[]{2, 6}, getCharset());
    return queryResult;
  }
  /**
   * Builds eighteen fixed rows, one for each supported SQL type. The list grows past its starting
   * capacity of 14. The values follow getTypeInfo: PRECISION third, NULLABLE 1 meaning
   * typeNullable, and SEARCHABLE 0, 2 or 3 meaning typePredNone, typePredBasic or typeSearchable.
   * NUM_PREC_RADIX, the last value, is null in every row.
   */
  protected ObjectArrayList buildTypeInfo() throws SQLException
  {
    // each row follows the column order of DatabaseMetaData.getTypeInfo
    ObjectArrayList rs=new ObjectArrayList(14);
    
    Object[] bitRow=new Object[18];
    rs.add(bitRow);
    bitRow[0]="BIT";
    // The second value is the java.sql.Types code: -7 is BIT and 16 is BOOLEAN.
    bitRow[1]=new Short((short)-7);
    bitRow[2]=ObjectArrayUtil.boxInt(1);
    bitRow[3]=null;
    bitRow[4]=null;
    bitRow[5]=null;
    bitRow[6]=ObjectArrayUtil.boxInt(1);
    bitRow[7]=Boolean.FALSE;
    bitRow[8]=new Short((short)2);
    bitRow[9]=null;
    bitRow[10]=Boolean.FALSE;
    bitRow[11]=null;
    bitRow[12]="Bit";
    bitRow[13]=new Short((short)0);
    bitRow[14]=new Short((short)0);     
    bitRow[15]=null; //unused
    bitRow[16]=null;
    bitRow[17]=null;
    
    Object[] booleanRow=new Object[18];
    rs.add(booleanRow);
    booleanRow[0]="BOOLEAN";
    booleanRow[1]=new Short((short)16);
    booleanRow[2]=ObjectArrayUtil.boxInt(1);
    booleanRow[3]=null;
    booleanRow[4]=null;
    booleanRow[5]=null;
    booleanRow[6]=ObjectArrayUtil.boxInt(1);
    booleanRow[7]=Boolean.FALSE;
    booleanRow[8]=new Short((short)2);
    booleanRow[9]=null;
    booleanRow[10]=Boolean.FALSE;
    booleanRow[11]=null;
    booleanRow[12]="Boolean";
    booleanRow[13]=new Short((short)0);
    booleanRow[14]=new Short((short)0);     
    booleanRow[15]=null; //unused
    booleanRow[16]=null;
    booleanRow[17]=null;

    Object[] blobRow=new Object[18];
    rs.add(blobRow);
    blobRow[0]="BLOB";
    // Large binary and object types have precision Integer.MAX_VALUE, are case sensitive, and
    // report SEARCHABLE 0, so they can't be used in WHERE clauses.
    blobRow[1]=new Short((short)2004);
    blobRow[2]=ObjectArrayUtil.boxInt(Integer.MAX_VALUE);
    blobRow[3]=null;
    blobRow[4]=null;
    blobRow[5]=null;
    blobRow[6]=ObjectArrayUtil.boxInt(1);
    blobRow[7]=Boolean.TRUE;
    blobRow[8]=new Short((short)0);
    blobRow[9]=null;
    blobRow[10]=Boolean.FALSE;
    blobRow[11]=null;
    blobRow[12]="Binary Large Object";
    blobRow[13]=null;
    blobRow[14]=null;     
    blobRow[15]=null; //unused
    blobRow[16]=null;
    blobRow[17]=null;

    Object[] javaObject=new Object[18];
    rs.add(javaObject);
    javaObject[0]="JAVA_OBJECT";
    javaObject[1]=new Short((short)2000);
    javaObject[2]=ObjectArrayUtil.boxInt(Integer.MAX_VALUE);
    javaObject[3]=null;
    javaObject[4]=null;
    javaObject[5]=null;
    javaObject[6]=ObjectArrayUtil.boxInt(1);
    javaObject[7]=Boolean.TRUE;
    javaObject[8]=new Short((short)0);
    javaObject[9]=null;
    javaObject[10]=Boolean.FALSE;
    javaObject[11]=null;
    javaObject[12]="Java Serializable Object";
    javaObject[13]=null;
    javaObject[14]=null;     
    javaObject[15]=null; //unused
    javaObject[16]=null;
    javaObject[17]=null;

    Object[] clobRow=new Object[18];
    rs.add(clobRow);
    clobRow[0]="CLOB";
    clobRow[1]=new Short((short)2005); 
    clobRow[2]=ObjectArrayUtil.boxInt(Integer.MAX_VALUE);
    // Character types use a single quote as literal prefix and suffix and report SEARCHABLE 3, so
    // they support LIKE as well as basic comparisons.
    clobRow[3]="'";
    clobRow[4]="'";
    clobRow[5]=null;
    clobRow[6]=ObjectArrayUtil.boxInt(1);
    clobRow[7]=Boolean.TRUE;
    clobRow[8]=new Short((short)3);
    clobRow[9]=null;
    clobRow[10]=Boolean.FALSE;
    clobRow[11]=null;
    clobRow[12]="Character Large Object";
    clobRow[13]=null;
    clobRow[14]=null;     
    clobRow[15]=null; //unused
    clobRow[16]=null;
    clobRow[17]=null;

    Object[] charRow=new Object[18];
    rs.add(charRow);
    charRow[0]="CHAR";
    charRow[1]=new Short((short)1);
    charRow[2]=ObjectArrayUtil.boxInt(254);
    charRow[3]="'";
    charRow[4]="'";
    // CREATE_PARAMS names the parameter a column definition takes; here it is the maximum length,
    // up to the precision of 254.
    charRow[5]="max length";
    charRow[6]=ObjectArrayUtil.boxInt(1);
    charRow[7]=Boolean.TRUE;
    charRow[8]=new Short((short)3);
    charRow[9]=null;
    charRow[10]=Boolean.FALSE;
    charRow[11]=null;
    charRow[12]="Character column with fixed width n";
    charRow[13]=null;
    charRow[14]=null;     
    charRow[15]=null; //unused
    charRow[16]=null;
    charRow[17]=null;

    Object[] varcharRow=new Object[18];
    rs.add(varcharRow);
    varcharRow[0]="VARCHAR";
    varcharRow[1]=new Short((short)12); 
    varcharRow[2]=ObjectArrayUtil.boxInt(254);
    varcharRow[3]="\'";
    varcharRow[4]="\'";
    varcharRow[5]="prefer length";
    varcharRow[6]=ObjectArrayUtil.boxInt(1);
    varcharRow[7]=Boolean.TRUE;
    varcharRow[8]=new Short((short)3);
    varcharRow[9]=null;
    varcharRow[10]=Boolean.FALSE;
    varcharRow[11]=null;
    varcharRow[12]="Character column of width n";
    varcharRow[13]=null;
    varcharRow[14]=null;     
    varcharRow[15]=null; //unused
    varcharRow[16]=null;
    varcharRow[17]=null;


    Object[] realRow=new Object[18];
    rs.add(realRow);
    realRow[0]="REAL";
    // REAL reports Types code 8 (DOUBLE), the same code and precision of 15 as FLOAT.
    realRow[1]=new Short((short)8);
    realRow[2]=ObjectArrayUtil.boxInt(15);
    realRow[3]=null;
    realRow[4]=null;
    realRow[5]=null;
    realRow[6]=ObjectArrayUtil.boxInt(1);
    realRow[7]=Boolean.FALSE;
    realRow[8]=new Short((short)2);
    realRow[9]=Boolean.FALSE;
    realRow[10]=Boolean.FALSE;
    realRow[11]=Boolean.FALSE;
    realRow[12]="Real";
    realRow[13]=null;
    realRow[14]=null;     
    realRow[15]=null; //unused
    realRow[16]=null;
    realRow[17]=null;

    Object[] floatRow=new Object[18];
    rs.add(floatRow);
    floatRow[0]="FLOAT";
    floatRow[1]=new Short((short)8); 
    floatRow[2]=ObjectArrayUtil.boxInt(15);
    floatRow[3]=null;
    floatRow[4]=null;
    floatRow[5]=null;
    floatRow[6]=ObjectArrayUtil.boxInt(1);
    floatRow[7]=Boolean.FALSE;
    floatRow[8]=new Short((short)2);
    floatRow[9]=Boolean.FALSE;
    floatRow[10]=Boolean.FALSE;
    floatRow[11]=Boolean.FALSE;
    floatRow[12]="Float";
    floatRow[13]=null;
    floatRow[14]=null;     
    floatRow[15]=null; //unused
    floatRow[16]=null;
    floatRow[17]=null;

    Object[] numericRow=new Object[18];
    rs.add(numericRow);
    numericRow[0]="NUMERIC";
    numericRow[1]=new Short((short)2);
    // NUMERIC and DECIMAL allow precision up to 18 and scale from 0 to 18, as the last two set
    // values show.
    numericRow[2]=ObjectArrayUtil.boxInt(18);
    numericRow[3]=null;
    numericRow[4]=null;
    numericRow[5]="precision,scale";
    numericRow[6]=ObjectArrayUtil.boxInt(1);
    numericRow[7]=Boolean.FALSE;
    numericRow[8]=new Short((short)2);
    numericRow[9]=Boolean.FALSE;
    numericRow[10]=Boolean.FALSE;
    numericRow[11]=Boolean.FALSE;
    numericRow[12]="Numeric column of width n with d decimal places";
    numericRow[13]=new Short((short)0);
    numericRow[14]=new Short((short)18);     
    numericRow[15]=null; //unused
    numericRow[16]=null;
    numericRow[17]=null;

    Object[] decimalRow=new Object[18];
    rs.add(decimalRow);
    decimalRow[0]="DECIMAL";
    decimalRow[1]=new Short((short)3);
    decimalRow[2]=ObjectArrayUtil.boxInt(18);
    decimalRow[3]=null;
    decimalRow[4]=null;
    decimalRow[5]="precision,scale";
    decimalRow[6]=ObjectArrayUtil.boxInt(1);
    decimalRow[7]=Boolean.FALSE;
    decimalRow[8]=new Short((short)2);
    decimalRow[9]=Boolean.FALSE;
    decimalRow[10]=Boolean.FALSE;
    decimalRow[11]=Boolean.FALSE;
    decimalRow[12]="Floating numeric column of  width n with d decimal places";
    decimalRow[13]=new Short((short)0);
    decimalRow[14]=new Short((short)18);     
    decimalRow[15]=null; //unused
    decimalRow[16]=null;
    decimalRow[17]=null;

    Object[] integerRow=new Object[18];
    rs.add(integerRow);
    integerRow[0]="INTEGER";
    integerRow[1]=new Short((short)4);
    integerRow[2]=ObjectArrayUtil.boxInt(10);
    integerRow[3]=null;
    integerRow[4]=null;
    integerRow[5]=null;
    integerRow[6]=ObjectArrayUtil.boxInt(1);
    integerRow[7]=Boolean.FALSE;
    integerRow[8]=new Short((short)2);
    integerRow[9]=Boolean.FALSE;
    integerRow[10]=Boolean.FALSE;
    integerRow[11]=Boolean.FALSE;
    integerRow[12]="Integer";
    integerRow[13]=new Short((short)0);
    integerRow[14]=new Short((short)0);     
    integerRow[15]=null; //unused
    integerRow[16]=null;
    integerRow[17]=null;

    Object[] dateRow=new Object[18];
    rs.add(dateRow);
    dateRow[0]="DATE";
    dateRow[1]=new Short((short)91);
    dateRow[2]=ObjectArrayUtil.boxInt(10);
    // Date and time types use the JDBC escape braces as literal prefix and suffix.
    dateRow[3]="{";
    dateRow[4]="}";
    dateRow[5]=null;
    dateRow[6]=ObjectArrayUtil.boxInt(1);
    dateRow[7]=Boolean.FALSE;
    dateRow[8]=new Short((short)2);
    dateRow[9]=null;
    dateRow[10]=Boolean.FALSE;
    dateRow[11]=null;
    dateRow[12]="Date";
    dateRow[13]=null;
    dateRow[14]=null;     
    dateRow[15]=null; //unused
    dateRow[16]=null;
    dateRow[17]=null;

    Object[] timeRow=new Object[18];
    rs.add(timeRow);
    timeRow[0]="TIME";
    timeRow[1]=new Short((short)92);
    timeRow[2]=ObjectArrayUtil.boxInt(10);
    timeRow[3]="{";
    timeRow[4]="}";
    timeRow[5]=null;
    timeRow[6]=ObjectArrayUtil.boxInt(1);
    timeRow[7]=Boolean.FALSE;
    timeRow[8]=new Short((short)2);
    timeRow[9]=null;
    timeRow[10]=Boolean.FALSE;
    timeRow[11]=null;
    timeRow[12]="Time";
    timeRow[13]=null;
    timeRow[14]=null;     
    timeRow[15]=null; //unused
    timeRow[16]=null;
    timeRow[17]=null;

    Object[] timestampRow=new Object[18];
    rs.add(timestampRow);
    timestampRow[0]="TIMESTAMP";
    timestampRow[1]=new Short((short)93);
    // TIMESTAMP has precision 19 and a scale of 0 both ways, where DATE and TIME leave the scale
    // null.
    timestampRow[2]=ObjectArrayUtil.boxInt(19);
    timestampRow[3]="{";
    timestampRow[4]="}";
    timestampRow[5]=null;
    timestampRow[6]=ObjectArrayUtil.boxInt(1);
    timestampRow[7]=Boolean.FALSE;
    timestampRow[8]=new Short((short)2);
    timestampRow[9]=null;
    timestampRow[10]=Boolean.FALSE;
    timestampRow[11]=null;
    timestampRow[12]="Timestamp";
    timestampRow[13]=new Short((short)0);
    timestampRow[14]=new Short((short)0);     
    timestampRow[15]=null; //unused
    timestampRow[16]=null;
    timestampRow[17]=null;
    
    Object[] longvarbinaryRow=new Object[18];
    rs.add(longvarbinaryRow);
    longvarbinaryRow[0]="LONGVARBINARY";
    longvarbinaryRow[1]=new Short((short)-4);
    longvarbinaryRow[2]=ObjectArrayUtil.boxInt(Integer.MAX_VALUE);    
    longvarbinaryRow[3]=null;
    longvarbinaryRow[4]=null;
    longvarbinaryRow[5]=null;
    longvarbinaryRow[6]=ObjectArrayUtil.boxInt(1);
    longvarbinaryRow[7]=Boolean.TRUE;
    longvarbinaryRow[8]=new Short((short)0);
    longvarbinaryRow[9]=null;
    longvarbinaryRow[10]=Boolean.FALSE;
    longvarbinaryRow[11]=null;
    longvarbinaryRow[12]="Binary Large Object";
    longvarbinaryRow[13]=null;
    longvarbinaryRow[14]=null;     
    longvarbinaryRow[15]=null; //unused
    longvarbinaryRow[16]=null;
    longvarbinaryRow[17]=null;

    Object[] varbinaryRow=new Object[18];
    rs.add(varbinaryRow);
    varbinaryRow[0]="VARBINARY";
    varbinaryRow[1]=new Short((short)-3);
    varbinaryRow[2]=ObjectArrayUtil.boxInt(254);
    varbinaryRow[3]="'";
    varbinaryRow[4]="'";
    varbinaryRow[5]="prefer length";
    varbinaryRow[6]=ObjectArrayUtil.boxInt(1);
    varbinaryRow[7]=Boolean.TRUE;
    varbinaryRow[8]=new Short((short)3);
    varbinaryRow[9]=null;
    varbinaryRow[10]=Boolean.FALSE;
    varbinaryRow[11]=null;
    varbinaryRow[12]="Binary column of width n";
    varbinaryRow[13]=null;
    varbinaryRow[14]=null;     
    varbinaryRow[15]=null; //unused
    varbinaryRow[16]=null;
    varbinaryRow[17]=null;

    Object[] binaryRow=new Object[18];
    rs.add(binaryRow);
    binaryRow[0]="BINARY";
    binaryRow[1]=new Short((short)-2);
    binaryRow[2]=ObjectArrayUtil.boxInt(254);
    binaryRow[3]="'";
    binaryRow[4]="'";
    binaryRow[5]="prefer length";
    binaryRow[6]=ObjectArrayUtil.boxInt(1);
    binaryRow[7]=Boolean.TRUE;
    binaryRow[8]=new Short((short)3);
    binaryRow[9]=null;
    binaryRow[10]=Boolean.FALSE;
    binaryRow[11]=null;
    binaryRow[12]="Binary column of width n";
    binaryRow[13]=null;
    binaryRow[14]=null;     
    binaryRow[15]=null; //unused
    binaryRow[16]=null;
    binaryRow[17]=null;
    
    return rs;
  }
  
  /**
   * Resolves the table file by exact name in the catalog and schema directories. It takes the
   * <bin> file, or the <csv> file when only that one exists; if neither exists, the <bin> entry is
   * still passed on. Mode 3 of listIndexesOf builds the rows, and their first three values are
   * then overwritten with the normalised catalog, schema and table names.
   */
  protected ObjectArrayList queryIndexInfo( String catalog,String schemaPattern,String tablePattern,boolean unique,boolean approximate ) throws SQLException
  {
    String _catalog=normalizeName(catalog);
    String _schemaPattern=normalizeName(schemaPattern);
    String _tablePattern=normalizeName(tablePattern);

    FileEntry dir = getChildFile(getConfig().root, _catalog );
    dir = getChildFile( dir, _schemaPattern );
    if ( !dir.isDirectory() )
    {
      return new ObjectArrayList( 0 );
    }
    FileEntry file=dir.getChild(_tablePattern, getFileExtension());
    if ( !file.isFile() )
    {
      FileEntry csvFile=dir.getChild(_tablePattern, getCsvExtension());
      if ( csvFile.isFile() )
      {
        file=csvFile;
      }
    }
    ObjectArrayList metadata = AbstractConnection.listIndexesOf( 3, false, this, file, _catalog, _schemaPattern, _tablePattern );
    for(int i=0;i<metadata.elements();i++){
      Object[] row=(Object[])metadata.get2(i);
      row[0]=_catalog;
      row[1]=_schemaPattern;
      row[2]=_tablePattern;
    }
    metadata.lookupAll(new int[]{3,6,5,7},getCharset());
    return metadata;
  }

  protected ObjectArrayList queryProcedures( String catalog,String schemaPattern,String procedureNamePattern ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  /**
   * Builds getBestRowIdentifier rows from the rows queryForeignKeys returns. With none,
   * getRowIdColumn supplies at most one row. With one or two rows, every row is kept; with three
   * or more, only rows whose fourth value is "_rowid_" are kept. For example, three rows with one
   * "_rowid_" give one result.
   */
  protected ObjectArrayList queryBestRowIdentifier( String catalog,String schema,String table,int scope,boolean nullable ) throws SQLException
  {
    //the pseudo-column is called "_rowid_"
    ObjectArrayList values = queryForeignKeys( catalog, schema, table );
    ObjectArrayList result = new ObjectArrayList();

    if ( values.elements() == 0 )
    {
      Object[] row = getRowIdColumn( catalog, schema, table );
      if ( row != null )
      {
        result.add( row );
      }
    }
    else
    {
      for ( int i = 0; i < values.elements(); i++ )
      {
        Object[] row = (Object[]) values.get2( i );
        if ( values.elements() > 2 && !"_rowid_".equals( row[3] ) )
        {
          continue;
        }
        // Row layout: SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH,
        // DECIMAL_DIGITS and PSEUDO_COLUMN. "_rowid_" gets scope 0 (bestRowTemporary) and pseudo 2
        // (bestRowPseudo); other columns get scope 1 (bestRowTransaction) and pseudo 1
        // (bestRowNotPseudo).
        Object[] position = new Object[8];
        position[1] = row[3];
        if ( "_rowid_".equals( position[1] ) )
        {
          position[0] = new Short( (short) 0 );
          position[7] = new Short( (short) 2 );
        }
        else
        {
          position[0] = new Short( (short) 1 );
          position[7] = new Short( (short) 1 );
        }
        // The column name is used as a column pattern. The candidate is dropped unless exactly one
        // column row comes back, and that row's values 4 to 8 fill the type and size values.
        ObjectArrayList values2 = queryColumns( catalog, schema, table, (String) position[1] );
        if ( values2.elements() != 1 )
        {
          continue;
        }
        row = (Object[]) values2.get2( 0 );
        position[2] = row[4];
        position[3] = row[5];
        position[4] = row[6];
        position[5] = row[7];
        position[6] = row[8];
        result.add( position );
      }
    }
    return result;
  }
  protected ObjectArrayList queryUdts( String catalog,String schemaPattern,String typeNamePattern ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  protected ObjectArrayList queryVersionColumns( String catalog,String schema,String table ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  /**
   * Same exact-name file resolution as queryIndexInfo, but listIndexesOf is called in mode 4 with
   * true. The first three values of each row are then overwritten with the normalised names.
   */
  protected ObjectArrayList queryForeignKeys( String catalog,String schema,String table ) throws SQLException
  {
    String _catalog=normalizeName(catalog);
    String _schemaPattern=normalizeName(schema);
    String _tablePattern=normalizeName(table);

    FileEntry dir = getChildFile(getConfig().root, _catalog );
    dir = getChildFile( dir, _schemaPattern );
    if ( !dir.isDirectory() )
    {
      return new ObjectArrayList( 0 );
    }
    FileEntry file=dir.getChild(_tablePattern, getFileExtension());
    if ( !file.isFile() )
    {
      FileEntry csvFile=dir.getChild(_tablePattern, getCsvExtension());
      if ( csvFile.isFile() )
      {
        file=csvFile;
      }
    }
    ObjectArrayList metadata = AbstractConnection.listIndexesOf( 4, true, this, file, _catalog, _schemaPattern, _tablePattern );
    for(int i=0;i<metadata.elements();i++){
      Object[] row=(Object[])metadata.get2(i);
      row[0]=_catalog;
      row[1]=_schemaPattern;
      row[2]=_tablePattern;
    }
    metadata.lookupAll(new int[]{3},getCharset());
    return metadata;
  }
  protected ObjectArrayList queryPseudoColumns( String catalog,String schemaPattern,String tableNamePattern,int[] requiredColumns ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  protected ObjectArrayList querySuperTypes( String catalog,String schemaPattern,String typeNamePattern,String dummy,String dymmy2,String dymmy3 ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  protected ObjectArrayList querySuperTables( String catalog,String schemaPattern,String tableNamePattern ) throws SQLException
  {
    return new ObjectArrayList( 0 );
  }
  /**
   * Always throws, so no ALTER TABLE form reaches the table files.
   */
  protected int alterTable( ConnectionInfo entry, AbstractHashTable options )throws SQLException
  {
    throw SQLState.SQLException( "Tabula (CSV) doesn't support ALTER TABLE statement now. If you need that function, please let us know.", 393216 );
  }

  /**
   * Handles a name written as schema.suffix. If a schema is set and the table name equals either
   * suffix, ignoring case, the two are joined back into one file name: schema "orders" with table
   * "csv" becomes table "orders.csv" with no schema, and the file is resolved with that suffix's
   * kind. Other names go through resolveTableFileForAccess. A file that does not exist throws.
   */
  protected FileEntry createTableFile(ConnectionInfo entry) throws SQLException{
    String separatorExtra=null;
    if(entry.getSchema()!=null && (entry.getTableName().equalsIgnoreCase(fileExtension) || entry.getTableName().equalsIgnoreCase(csvExtension))){
      separatorExtra=entry.getTableName();
      entry.setTableName(new StringBuffer().append( entry.getSchema() ).append( "." ).append(entry.getTableName()).toString());
      entry.setSchema(null);
    }
    FileEntry fileEntry=(separatorExtra==null)?
      resolveTableFileForAccess( entry):
      findTableFile(entry,separatorExtra.equalsIgnoreCase(csvExtension));
    if(!fileEntry.exists()){
      throw SQLState.SQLException( new StringBuffer().append( "Table " ).append( fileEntry ).append( " doesn't exist." ).toString(), 212992 );
    }
    return fileEntry;
  }
  /**
   * The CSV format is passed when the file carries the CSV suffix or driverType is 6; otherwise
   * null is passed, and TextTable receives no CSV settings.
   */
  protected AbstractTable2 openTableFile(ConnectionHandle owner,FileEntry fe,ConnectionInfo entry,int openFlags,int isolationLevel,boolean noRowCount) throws SQLException{
    return TextTable.openTable(owner,fe,(csvExtension.equalsIgnoreCase(fe.getExtension())||getConfig().driverType==6)?getCsvFormat():null,this,entry,openFlags,getOpenFlags(),getConfig(),isolationLevel,noRowCount);
  }

  protected AbstractTableRow openRowTable(AbstractTableHandle owner,String sqlStatement,int start,int openFlags,boolean isLog) throws SQLException{
    return new TextTable((CursorResultSet)owner,sqlStatement,start,getOpenFlags(),getConfig(),openFlags,isLog);
  }

  /**
   * is_csv picks which suffix resolveTableFile appends to the table name.
   */
  private FileEntry findTableFile( ConnectionInfo entry,boolean is_csv )throws SQLException
  {
    return AbstractConnection.resolveTableFile(this,getConfig().root,entry,is_csv?csvExtension:fileExtension,true);
  }

  /**
   * The first candidate uses the CSV suffix when driverType is 6 and the binary suffix otherwise.
   * The other suffix wins only when the first is not registered as open and the other is either
   * registered or exists on disk while the first does not. Example: driverType not 6, orders.bin
   * missing, orders.csv present, nothing open, so orders.csv is used.
   */
  private FileEntry resolveTableFileForAccess( ConnectionInfo entry )throws SQLException
  {
    FileEntry fileEntry2=findTableFile(entry,getConfig().driverType==6);
    String middleKey2 = AbstractTable.buildKey( fileEntry2, getOpenFlags() );
    if ( indexRegistry.getObject( middleKey2 ) == null ){
      FileEntry fileEntry1=findTableFile(entry,getConfig().driverType!=6);
      String middleKey1=AbstractTable.buildKey(fileEntry1,getOpenFlags() );
      if ( indexRegistry.getObject( middleKey1 ) != null || fileEntry1.isFile() && !fileEntry2.isFile() ){
        fileEntry2=fileEntry1;
      }
    }
    return fileEntry2;
  }

  /**
   * Creates a table file, taking settings from _CSV_ pseudo-columns out of values. Once the file
   * is created (result > 0), it creates primary-key and unique indexes through a generated CREATE
   * INDEX statement. The returned count includes the index statement's update count.
   */
  protected int createDatabaseIfNeeded( boolean create_if_exists,ConnectionInfo entry,ObjectArrayList values,int[][] indexes )throws SQLException
  {
    // A schema that is not an existing directory is folded into the table name, so schema "a" with
    // table "b" becomes table "a.b" with no schema.
    if(entry.getSchema()!=null && !getConfig().root.getChild(entry.getSchema()).isDirectory()){
      entry.setTableName(new StringBuffer().append( entry.getSchema() ).append( "." ).append(entry.getTableName()).toString());
      entry.setSchema(null);
    }

    // format starts as null only when driverType is 4 and the name lacks the CSV suffix; otherwise
    // it starts as a copy of the connection default. Any _CSV_ pseudo-column below creates a
    // format, and a non-null format makes findTableFile pick the CSV suffix.
    CsvSettings format=(getConfig().driverType==4
                        && !entry.getTableName().toLowerCase().endsWith(new StringBuffer().append( "." ).append(getCsvExtension()).toString().toLowerCase()))?
      null:new CsvSettings(getCsvFormat());
    boolean hasHeader=false;
    // The loop runs from the end so that values.remove(i) shifts only entries already visited.
    for(int i=values.elements()-1;i>=0;i--){
      ColumnInfo cf=(ColumnInfo)values.get2(i);
      if ( "_CSV_Separator".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        if ( cf.getValue() instanceof String && ( (String) cf.getValue() ).length() > 0 )
        {
          format.separator = ValueUtils.toBytes( ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( ( (String) cf.getValue() ).toCharArray() ) ), getCharset() );
          // Quoting survives a separator setting only if the separator is one comma or semicolon
          // byte and a _CSV_Quoter entry has already been handled. Because the loop runs
          // backwards, that entry must appear later in the column list. Example: ";" with no
          // quoter entry after it turns quoting off.
          if ( format.separator.length != 1 || ( format.separator[0] != ',' && format.separator[0] != ';' ) || ( !hasHeader ) )
          {
            format.quoter = null;
          }
        }
        else if ( cf.getValue() == null )
        {
          // A null value clears the separator, while an empty string leaves it unchanged.
          format.separator = null;
        }
        values.remove( i );
      }
      else if ( "_CSV_EOL".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        if ( cf.getValue() instanceof String && ( (String) cf.getValue() ).length() > 0 )
        {
          byte[] bs = ValueUtils.toBytes( ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( ( (String) cf.getValue() ).toCharArray() ) ), getCharset() );
          // As in the constructor, a line end of three or more bytes is ignored.
          if ( bs.length < 3 )
          {
            format.eol = bs;
          }
        }
        values.remove( i );
      }
      else if ( "_CSV_Quoter".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        if ( cf.getValue() instanceof String )
        {
          if ( ( (String) cf.getValue() ).length() > 0 )
          {
            String text = ObjectArrayUtil.unquote( ObjectArrayUtil.fromChars( ( (String) cf.getValue() ).toCharArray() ) );
            format.quoter = new Byte( (byte) text.charAt( 0 ) );
          }
          else
          {
            format.quoter = null;
          }
          // Any string quoter value, even an empty one, sets hasHeader, and that in turn lets a
          // _CSV_Separator entry earlier in the list keep its quoter.
          hasHeader = true;
        }
        values.remove( i );
      }
      else if ( "_CSV_Header".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        if ( cf.getValue() instanceof Boolean )
        {
          format.header = (Boolean) cf.getValue();
        }
        values.remove( i );
      }
      else if ( "_CSV_Comment".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        // An Integer value is turned into a string, so a number takes the numeric comment path of
        // parseComment.
        if ( cf.getValue() instanceof String || cf.getValue() instanceof Integer )
        {
          parseComment( format, cf.getValue().toString(), getCharset() );
        }
        values.remove( i );

      }
      else if ( "_CSV_ColumnCount4EmptyFile".equalsIgnoreCase( cf.getTableName() ) )
      {
        if ( format == null )
        {
          format = new CsvSettings( getCsvFormat() );
        }
        if ( cf.getValue() instanceof Integer )
        {
          int intValue = ( (Integer) cf.getValue() ).intValue();
          // Values outside 1..4096 are ignored, the same range the constructor allows.
          if ( intValue > 0 && intValue <= 4096 )
          {
            format.emptyColumnCount = intValue;
          }
        }
        values.remove( i );
      }
    }
    // By this point every _CSV_ entry has been removed from values, so only real column
    // definitions reach createTable.
    int result=TextTable.createTable(create_if_exists,findTableFile(entry,format!=null),format,values,getOpenFlags(),getConfig(),this);
    //set primary key
    if(result>0){
      ObjectArrayList primaryKeys=null;
      // indexes[0] holds primary-key column positions and indexes[1] holds unique column
      // positions. Both are read against values after the _CSV_ entries were removed.
      if ( indexes != null && indexes[0] != null )
      {
        primaryKeys = new ObjectArrayList( indexes[0].length );
        for ( int i = 0; i < indexes[0].length; i++ )
        {
          ColumnInfo cf=(ColumnInfo) values.get2(indexes[0][i]);
          primaryKeys.add(cf.getTableName());
        }
      }
      ObjectArrayList uniqueKeys = null;
      if (indexes != null && indexes[1] != null )
      {
        uniqueKeys = new ObjectArrayList( indexes[1].length );
        for ( int i = 0; i < indexes[1].length; i++ )
        {
          ColumnInfo cf=(ColumnInfo) values.get2(indexes[1][i]);
          uniqueKeys.add(cf.getTableName());
        }
      }
      if(primaryKeys!=null||uniqueKeys!=null){
        ObjectArrayList arrayList=new ObjectArrayList();
        ObjectArrayList arrayList2=new ObjectArrayList();
        if(primaryKeys!=null){
          // Primary-key columns make one index: its name joins the column names with "_" and its
          // definition joins the quoted names with "+". Columns a and b give name "a_b" and
          // definition "a"+"b" PRIMARY KEY.
          String indexNames="";
          String indexDef="";
          for(int i=0;i<primaryKeys.elements();i++){
            if(i>0){
              indexNames=new StringBuffer().append( indexNames ).append( "_" ).toString();
              indexDef=new StringBuffer().append( indexDef ).append( "+" ).toString();
            }
            indexNames=new StringBuffer().append( indexNames ).append( primaryKeys.get2(i) ).toString();
            indexDef=new StringBuffer().append( indexDef ).append( "\"" ).append(primaryKeys.get2(i)).append("\"").toString();
          } 
          arrayList.add(new StringBuffer().append( "\"" ).append( indexNames ).append( "\"" ).toString());
          arrayList2.add(new StringBuffer().append( indexDef ).append( " PRIMARY KEY" ).toString());
        }
        if(uniqueKeys!=null){
          for(int i=0;i<uniqueKeys.elements();i++){
            // Each unique column becomes its own index, named after the column.
            arrayList.add(new StringBuffer().append( "\"" ).append( uniqueKeys.get2(i) ).append( "\"" ).toString());
            arrayList2.add(new StringBuffer().append( "\"" ).append( uniqueKeys.get2(i) ).append( "\"" ).append( " UNIQUE" ).toString());
          }
        }
        if(arrayList2.elements()>0){
          StringBuffer sql=new StringBuffer();
          sql.append("CREATE INDEX ");
          for(int i=0;i<arrayList.elements();i++){
            if(i>0){
              sql.append(',');
            }
            sql.append((String)arrayList.get2(i));
          }
          // Example statement: CREATE INDEX "a_b","c" of "t" ON "t" ("a"+"b" PRIMARY KEY,"c"
          // UNIQUE );
          sql.append(new StringBuffer().append( " of \"" ).append( entry.getTableName() ).append( "\"" ).toString());
          sql.append(" ON ");
          String tableName=new StringBuffer().append( "\"" ).append( entry.getTableName() ).append( "\"" ).toString();
          String schemaPart=entry.getSchema();
          // Catalog and schema are joined with '/' into one quoted prefix, so catalog x with
          // schema y gives "x/y"."t".
          if(entry.getCatalog()!=null){
            if(schemaPart==null){
              schemaPart=entry.getCatalog();
            }else{
              schemaPart=new StringBuffer().append( entry.getCatalog() ).append('/').append(schemaPart).toString();
            }
          }
          if(schemaPart!=null){
            tableName=new StringBuffer().append( "\"" ).append( schemaPart ).append("\".").append(tableName).toString();
          }
          sql.append(tableName);
          sql.append(" (");
          for(int i=0;i<arrayList2.elements();i++){
            if(i>0){
              sql.append(',');
            }
            sql.append((String)arrayList2.get2(i));
          }
          sql.append(" );");
          Statement stmt=createStatement();
          try{
            result+=stmt.executeUpdate(sql.toString());
          }finally{
            stmt.close();
          }
        }
      }
    }
    return result;
  }
  /**
   * Folds the schema and chooses the format in the same way as createDatabaseIfNeeded. Here format
   * only decides the suffix findTableFile appends, and the new file is filled from
   * objectInputStream.
   */
  protected int createFromStream( boolean createNew,ConnectionInfo entry,InputStream objectInputStream )throws SQLException{
    if(entry.getSchema()!=null && !getConfig().root.getChild(entry.getSchema()).isDirectory()){
      entry.setTableName(new StringBuffer().append( entry.getSchema() ).append( "." ).append(entry.getTableName()).toString());
      entry.setSchema(null);
    }

    CsvSettings format=(getConfig().driverType==4
                        && !entry.getTableName().toLowerCase().endsWith(new StringBuffer().append( "." ).append(getCsvExtension()).toString().toLowerCase()))?
      null:new CsvSettings(getCsvFormat());

    return TextTable.createTableFromStream(createNew,findTableFile(entry,format!=null),objectInputStream,getOpenFlags(),getConfig(),this);
  }

  /**
   * A resolved path that contains a wildcard is dropped through indexRegistry. Any other path is
   * passed to TextTable.dropTable, with the CSV format when the file carries the CSV suffix.
   */
  protected int dropTable( boolean globalIsolatedMode,ConnectionInfo entry) throws SQLException{
    FileEntry fe=resolveTableFileForAccess(entry);
    if(TableRegistry.hasWildcard(fe.getPath())){
      return indexRegistry.dropTable(globalIsolatedMode,fe.getPath());
    }

    return TextTable.dropTable(globalIsolatedMode,fe,
                               //csvExtension can not be null here
                               getCsvExtension().equalsIgnoreCase(fe.getExtension())?getCsvFormat():null,
                               this,getOpenFlags(),getConfig());
  }
  /**
   * Resolves the table file the same way as dropTable and passes it to
   * SharedTextTable.truncateTable, adding the CSV format and the charset when the suffix is the
   * CSV one.
   */
  protected int updateTableRowsByIndex( boolean globalIsolatedMode,ConnectionInfo entry) throws SQLException{
    //erase
    FileEntry fileEntry=resolveTableFileForAccess(entry);
    return SharedTextTable.truncateTable(globalIsolatedMode,fileEntry,
                                    getCsvExtension().equalsIgnoreCase(fileEntry.getExtension())?getCsvFormat():null,
                                    this,getOpenFlags(),getConfig(),getCharset());
  }
  /**
   * Resolves the table file and passes it, with the session id and cached data, to
   * SharedTextTable.dropIndex. The CSV format is added only for the CSV suffix.
   */
  protected int createWithLink( boolean globalIsolatedMode,ConnectionInfo entry,String sessionId,ObjectArrayList cachedData ) throws SQLException{
    FileEntry fe=resolveTableFileForAccess(entry);
    return SharedTextTable.dropIndex(fe,
                                 //csvExtension can not be null here
                                 getCsvExtension().equalsIgnoreCase(fe.getExtension())?getCsvFormat():null,
                                 this,globalIsolatedMode,sessionId,cachedData,getOpenFlags(),getConfig(),getCharset());
  }

  /**
   * Opens the table for update and builds the index through TextIndexSet.createIndex.
   * releaseCursor runs in finally, so the cursor is released on failure too, even when dest is
   * still null because getUpdatableTable threw.
   */
  protected int createWithColumns( boolean globalIsolatedMode,ConnectionInfo tableInfo,String editer,boolean reindex,IndexDefinition[] extras) throws SQLException{
    AbstractTableRow dest=null;
    try{
      dest=getUpdatableTable( 3,tableInfo,3,0,false);
      return TextIndexSet.createIndex(globalIsolatedMode,(TextTable)dest,editer,reindex,extras,getOpenFlags(),getConfig());
    }finally{
      ResultFactory.releaseCursor(dest,-1);
    }
  }

  /**
   * Rebuilds the indexes of the table file through TextIndexSet.reindex. Any SQLException is
   * wrapped in a new one that carries a "Failed to reindex file" message, with the original
   * chained through setNextException.
   */
  protected int createValues( ConnectionInfo dest,ObjectArrayList defaultValues ) throws SQLException{
    AbstractTableRow txt=null;
    try{
      txt=getUpdatableTable(143,dest,3,0,false);
      return TextIndexSet.reindex(((TextTable)txt).getStorage(),getTablePath(this,dest),defaultValues,3,getOpenFlags(),getConfig());
    }catch(SQLException e){
      SQLException ee=SQLState.SQLException( new StringBuffer().append( "Failed to reindex file for " ).append( e.getMessage() ).toString(), 393216 );
      ee.setNextException(e);
      throw ee;
    }finally{
      ResultFactory.releaseCursor(txt,-1);
    }
  }

  /**
   * Resolves the table file and compacts it with TextTable.packTable, adding the CSV format when
   * the file has the CSV suffix.
   */
  protected int deleteRows( boolean globalIsolatedMode,ConnectionInfo fileEntry) throws SQLException{
    FileEntry fe=resolveTableFileForAccess(fileEntry);
    return TextTable.packTable(globalIsolatedMode,fe,
                                //csvExtension can not be null here
                                getCsvExtension().equalsIgnoreCase(fe.getExtension())?getCsvFormat():null,
                                this,getOpenFlags(),getConfig(),getCharset());
  }

  /**
   * READ_UNCOMMITTED is raised to READ_COMMITTED, and every other level passes through unchanged,
   * so the superclass never stores READ_UNCOMMITTED.
   */
  protected void setIsolationInternal( int isolationLevel )
  {
    if ( isolationLevel == Connection.TRANSACTION_READ_UNCOMMITTED )
    {
      isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
    }
    super.setIsolationInternal( isolationLevel );
  }
}
