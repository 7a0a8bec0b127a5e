/*
 * Exposes a folder of text files as SQL tables, where each table is read either with CSV format
 * options or as a plain table file. The constructor turns connection properties into the shared
 * default CSV options and the two file extensions, prepares the root directory, and may then run
 * DDL taken from a schema file or from odbc schema files. Each table operation decides, from the
 * file extension, the link mode and the catalog, whether CSV options apply. It then passes the
 * work to IndexedTextTable, TableIndexer or BaseConnection. The createTable and importTable
 * methods work on copies of the shared options, while the read paths pass the shared instance
 * itself.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.AbstractFile;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileFactory;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.FtpFile;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.msg.MessageHandler;
import com.valsalia.sql.AbstractMetadataResult;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ConstraintDefinition;
import com.valsalia.sql.TableCatalog;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.TableIndexer;
import com.valsalia.sql.TransactionManager;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;

public final class TextConnection extends BaseConnection {
   /**
    * Type tags kept as plain strings; the default table extension starts with the same value as
    * binType.
    */
   protected static final String binType = "bin";
   protected static final String lobType = "lob";
   protected static final String csvType = "csv";
   protected static final String cslType = "csl";
   protected static final String vllType = "vll";
   /**
    * May become null when the fileExtension property is empty or "null"; the other members compare
    * against it with equalsIgnoreCase, which returns false for a null argument.
    */
   private String fileExtension = "bin";// 表文件后缀
   private String csvFileExtension = "csv"; // .csv字符串
   /**
    * Set from _CSV_Header at connect time; createTable uses it as the default for new tables, and
    * formatKey adds it to the cache key.
    */
   boolean csvHeader;// 表头
   /**
    * Connection-wide default CSV settings, built in the constructor; createTable and importTable
    * copy it before changing anything.
    */
   private TextFormatOptions csvOptions; // 格式 标识
   /**
    * Catalog used for cache lookups by row key, for the table count checked on FTP roots, and for
    * wildcard drops.
    */
   protected TableCatalog nameResolver;// 名称解析
   
   // 过滤 表文件后缀名
   protected String[] getSchemaFilter() {
      // Two entries, plain extension first and CSV extension second; the first may be null if the
      // property cleared it.
      return new String[]{fileExtension, csvFileExtension};
   }
   
   private String getFileExtension() {
      return this.fileExtension;
   }
   
   private String getCsvFileExtension() {
      return this.csvFileExtension;
   }

   /**
    * Does nothing when column is null. Otherwise the one-element array receives the code page from
    * CursorUtil as an out-parameter. formatName (the end-of-line text) is an input here, so the
    * EOL option must already be set; the constructor and createTable both handle _CSV_EOL before
    * this call.
    */
   private final static void applyCommentPrefix(TextFormatOptions csvOptions, String column, String encoding) throws SQLException {
      if(column != null) {
         int codePage[] = new int[1];
         csvOptions.sectionName = CursorUtil.expandRepeatedText(codePage, csvOptions.formatName, column, encoding);
         csvOptions.codePage = codePage[0];
      }
   }

   protected TextFormatOptions getCsvOptions() {
      return this.csvOptions;
   }
   public TextConnection(ConnectOptions options, MessageHandler notify)
      throws SQLException     {
         // 连接参数 请求  回调函数
      super(options, notify);
      // Default format: a single "," separator, a double quote as quoter, and the platform line
      // separator as end of line. The property handling below changes these fields in place.
      this.csvOptions = new TextFormatOptions(new String[]{","}, "\"", false, StringUtil.lineSeparator(), null, 0, true, false, -1, 1, false, false);
      this.nameResolver = new TableCatalog();
      this.textMode = true;
      options.textDriver = true;
      // Every property step is skipped when no properties were supplied, so the defaults above
      // stay.
      if(options.properties != null) { 
         String fileExtension = options.getProperty("fileExtension");
         // A value of "." leaves the default in place; an empty string or "null" turns off the
         // plain-table extension.
         if(fileExtension != null && !fileExtension.equalsIgnoreCase(".")) {
            //为空
            if(fileExtension.length() == 0 || fileExtension.equals("null")) {
               fileExtension = null;
            }

            this.fileExtension = fileExtension;// null或者文件后缀
         }

         fileExtension = options.getProperty("csvfileExtension");
         if(fileExtension != null && !fileExtension.equalsIgnoreCase(".")) {
            this.csvFileExtension = fileExtension;
         }

         // 获取 锁类型
         options.lockType = lockTypeFor(options.getProperty("lockType"));
         String sepArray = options.getProperty("_CSV_Separator");
         // Several separators can be given in one value joined by "__or__", for example "a__or__b"
         // becomes {"a", "b"}. They are unescaped before the split. An empty value keeps the ","
         // default.
         if(sepArray != null && sepArray.length() > 0) {
            // 按__or__拆分分隔符
            String seps[] = StringUtil.split(StringUtil.fromChars(StringUtil.unescape(sepArray.toCharArray())), "__or__");
            if(seps.length > 0) {
               this.csvOptions.columnNames = seps;
            }
         }

         fileExtension = options.getProperty("_CSV_EOL");
         if(fileExtension != null && fileExtension.length() > 0) {
            //把fileExtension内容以getEncoding()编码转成bytes
            byte bytes[] = StringUtil.unescapeBytes(StringUtil.getBytes(fileExtension, getEncoding()));
            this.csvOptions.formatName = StringUtil.decode(bytes, options.encoding);
         }

         fileExtension = options.getProperty("_CSV_Quoter");
         // An explicit empty value or "null" turns quoting off. Any other value is unescaped and
         // used as the quote text.
         if(fileExtension != null) {
            if(fileExtension.length() > 0 && !fileExtension.equals("null")) {
               this.csvOptions.formatValue = StringUtil.fromChars(StringUtil.unescape(fileExtension.toCharArray()));
            } else {
               this.csvOptions.formatValue = null;
            }
         } else if(this.csvOptions.columnNames == null || this.csvOptions.columnNames[0] == null || this.csvOptions.columnNames[0].length() == 1 && !",".equals(this.csvOptions.columnNames[0]) && !";".equals(this.csvOptions.columnNames[0])) {
            this.csvOptions.formatValue = null;
         }

         if(this.csvOptions.formatValue != null) {
            this.csvOptions.hasHeader = options.getBooleanProperty("useQuote4BigInteger", false);
         }

         this.csvHeader = options.getBooleanProperty("_CSV_Header", false);
         fileExtension = options.getProperty("_CSV_ColumnCount4EmptyFile");
         if(fileExtension != null) {
            // A value that is not a number throws NumberFormatException here. Counts outside
            // 1..4096 are ignored, so 0 or 5000 leave the default.
            int ncols = Integer.parseInt(fileExtension);
            if(ncols > 0 && ncols <= 4096) {
               this.csvOptions.columnCount = ncols;
            }
         }

         // Runs after _CSV_EOL has been applied, because applyCommentPrefix reads formatName.
         applyCommentPrefix(this.csvOptions, options.getProperty("_CSV_Comment"), getEncoding());
         this.csvOptions.fixedLength = options.getBooleanProperty("soloMode", true);
         this.csvOptions.hasQuotes = options.getBooleanProperty("readOnlyMode", false);
         fileExtension = options.getProperty("maxScanRows");
         if(fileExtension != null) {
            this.csvOptions.lineWidth = Integer.parseInt(fileExtension);
         }

         fileExtension = options.getProperty("maxScanRows4ColumnCount");
         if(fileExtension != null) {
            this.csvOptions.delimiterIndex = Integer.parseInt(fileExtension);
            // The value is clamped from below at -1024 and has no upper limit; for example -5000
            // becomes -1024.
            if(this.csvOptions.delimiterIndex < -1024) {
               this.csvOptions.delimiterIndex = -1024;
            }
         }

         this.csvOptions.autoWidth = options.getBooleanProperty("ignoreDirtyData", false);
         this.csvOptions.ansiCharset = options.getBooleanProperty("ignoreDirtyXML", false);
      }

      // One-element array used as an out-parameter, which initRootChecked may fill with a CSV
      // extension.
      Object[] upgradeSlot = new Object[]{null};
      initRootChecked(null, options, upgradeSlot);
      // 未单独配置csv后缀时采用返回的后缀
      if(upgradeSlot[0] != null && this.csvFileExtension == "csv") {
         this.csvFileExtension = (String)upgradeSlot[0];
      }

      // Keeps the remainder of the current time modulo 4096, which is 0..4095 for non-negative
      // times.
      options.sessionId = (int)(StringUtil.currentTime() % 4096L);
      // Schema scripts run only after initRootChecked, because they resolve files against the root
      // directory and execute statements on this connection.
      if(options.properties != null) {
         fileExtension = options.getProperty("schemaFile");
         if(fileExtension != null && fileExtension.length() > 0) {
            this.loadSchemaFile(fileExtension);
         }

         fileExtension = options.getProperty("odbcSchemaFile");
         if(fileExtension != null && fileExtension.length() > 0) {
            FileObject availableTables[];
            // With a wildcard, the value is read as an optional directory and a name pattern. The
            // split happens at the first '/' or, if there is none, at the first '\'. Each name
            // listed in that directory that matches the pattern becomes a schema file.
            if(TableCatalog.hasWildcard(fileExtension)) {
               int ndx = fileExtension.indexOf(47);
               if(ndx < 0) {
                  ndx = fileExtension.indexOf(92);
               }
               FileObject contextDir;
               if(ndx < 0) {
                  contextDir = this.getLinkState().rootDirectory;
               } else {
                  contextDir = this.getLinkState().rootDirectory.getChild(fileExtension.substring(0, ndx));
                  // A prefix that does not resolve to a directory under the root is built again
                  // through FileFactory, relative to the database path. If it is still not a
                  // directory, the call fails with code 258048.
                  if(!(contextDir instanceof AbstractFile) && !contextDir.isDirectory()) {
                     contextDir = FileFactory.create(fileExtension.substring(0, ndx), this.getDatabasePath(), options);
                  }

                  if(!contextDir.isDirectory()) {
                     throw ExceptionFactory.create("odbc schema file directory " + fileExtension + " doesn't exist.", 258048);
                  }
                  fileExtension = fileExtension.substring(ndx + 1);
               }
               String internalNames[] = contextDir.list();
               ExprList names = new ExprList();
               // A null listing is treated as an empty directory, which gives a zero-length array;
               // in that case no script runs and no error is raised.
               if(internalNames != null) {
                  for(int i = 0; i < internalNames.length; ++i) {
                     if(TableCatalog.matchesLike(internalNames[i], fileExtension)) {
                        //真正表文件名
                        names.add(internalNames[i]);
                     }
                  }
               }

               availableTables = new FileObject[names.size()];

               for(ndx = 0; ndx < names.size(); ++ndx) {
                  //通过真正表名获取表文件对象
                  availableTables[ndx] = contextDir.getChild((String)names.get(ndx));
               }
            } else {
               FileObject con_sch = this.getLinkState().rootDirectory.getChild(fileExtension);
               // The fallback through FileFactory depends on the type of the root directory, not
               // the type of the child. A missing file then ends in the exception below.
               if(!(this.getLinkState().rootDirectory instanceof AbstractFile) && !con_sch.exists()) {
                  con_sch = FileFactory.create(fileExtension, this.getDatabasePath(), options);
               }

               if(!con_sch.isFile()) {
                  throw ExceptionFactory.create("odbc schema file " + con_sch + " doesn't exist.", 258048);
               }

               availableTables = new FileObject[]{con_sch};
            }

            // By default, tables named in the schema that have no file yet are created; setting
            // createMissingFile4odbcSchemaFile to false turns this off.
            boolean createMissingTables = options.getBooleanProperty("createMissingFile4odbcSchemaFile", true);
            for(int ndx = 0; ndx < availableTables.length; ++ndx) {
               // Each schema file gives a DDL script built with the connection's CSV options,
               // header flag and encoding. An empty script is skipped.
               fileExtension = SchemaIni.buildCreateStatements(availableTables[ndx], this.getLinkState().rootDirectory, createMissingTables, this.csvOptions, this.csvHeader, options.encoding);
               if(fileExtension.length() > 0) {
                  this.executeScript(fileExtension);
               }
            }
         }
      }

   }

   /**
    * Example: "multijvm" gives 8192, while "ab", null or "Single" give 4096.
    */
   protected static final int lockTypeFor(String lockTypeProperty) {
      return lockTypeProperty != null && lockTypeProperty.length() >= 3 ? (lockTypeProperty.equalsIgnoreCase("MultiJVM") ? 8192 : 4096) : 4096;
   }

   /**
    * Builds the script without CSV defaults, header or encoding, and uses the schema file's parent
    * as the directory. It never creates missing files, because it passes false.
    */
   protected static String buildSchemaScript(String odbcSchemaIni_ini) throws SQLException {
      FileObject con_sch = FileFactory.create(odbcSchemaIni_ini, null, new ConnectOptions(0, null, null, null));
      return SchemaIni.buildCreateStatements(con_sch, con_sch.getParent(), false, null, false, null);
   }
   /**
    * Resolves the name against the root. It falls back to FileFactory only when the root is not an
    * AbstractFile and the child does not exist. An empty file runs nothing.
    */
   private void loadSchemaFile(String schemaFile) throws SQLException {
     //文件对象
      FileObject con_sch = this.getLinkState().rootDirectory.getChild(schemaFile);
      
      if(!(this.getLinkState().rootDirectory instanceof AbstractFile) && !con_sch.exists()) {
         con_sch = FileFactory.create(schemaFile, this.getDatabasePath(), this.getLinkState());
      }

      if(!con_sch.isFile()) {
         throw ExceptionFactory.create("Schema file " + con_sch + " doesn\'t exist.", 258048);
      } else {
         String ddlScript = this.readText(con_sch);
         if(ddlScript.length() > 0) {
            this.executeScript(ddlScript);
         }

      }
   }

   /**
    * The whole script goes to a single executeUpdate with escape processing on. The finally block
    * closes the statement even when the update throws.
    */
   private void executeScript(String ddlScript) throws SQLException {
      Statement sm = this.createStatement();

      try {
         sm.setEscapeProcessing(true);
         sm.executeUpdate(ddlScript);
      } finally {
         sm.close();
      }

   }

   protected String getProductName() {
      // Example: major 3 and minor 1 give "Version 3.1 For Evaluation Purpose".
      return new StringBuffer().append("Version ").append(this.getMajorVersion()).append(".").append(this.getMinorVersion()).append(" For Evaluation Purpose").toString();
   }

   protected ExprList getTypeInfo() throws SQLException {
      // Each row follows the 18-column layout of JDBC DatabaseMetaData.getTypeInfo: name, type
      // code, precision, literal prefix and suffix, create params, nullable, case sensitive,
      // searchable, unsigned, fixed precision, auto increment, local name, minimum and maximum
      // scale, and three unused columns. Twenty-two rows are added in total.
      ExprList types = new ExprList(14);
      Object[] elem = new Object[18];
      types.add(elem);
      elem[0] = "BIT";
      elem[1] = new Short((short)-7);
      elem[2] = StringUtil.toInteger(1);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Bit";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)0);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "BOOLEAN";
      elem[1] = new Short((short)16);
      elem[2] = StringUtil.toInteger(1);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Boolean";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)0);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "BLOB";
      elem[1] = new Short((short)2004);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Binary Large Object";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "JAVA_OBJECT";
      elem[1] = new Short((short)2000);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Java Serializable Object";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "CLOB";
      elem[1] = new Short((short)2005);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      // Character and binary types take single-quote literals, while the date and time types below
      // use "{" and "}". Rows with null in these columns take literals without delimiters.
      elem[3] = "\'";
      elem[4] = "\'";
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)3);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Character Large Object";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "CHAR";
      elem[1] = new Short((short)1);
      elem[2] = StringUtil.toInteger(254);
      elem[3] = "\'";
      elem[4] = "\'";
      elem[5] = "max length";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)3);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Character column with fixed width n";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "VARCHAR";
      elem[1] = new Short((short)12);
      elem[2] = StringUtil.toInteger(254);
      elem[3] = "\'";
      elem[4] = "\'";
      elem[5] = "prefer length";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)3);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Character column of width n";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "REAL";
      elem[1] = new Short((short)8);
      elem[2] = StringUtil.toInteger(15);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = Boolean.FALSE;
      elem[10] = Boolean.FALSE;
      elem[11] = Boolean.FALSE;
      elem[12] = "Real";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "FLOAT";
      elem[1] = new Short((short)8);
      elem[2] = StringUtil.toInteger(15);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = Boolean.FALSE;
      elem[10] = Boolean.FALSE;
      elem[11] = Boolean.FALSE;
      elem[12] = "Float";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "NUMERIC";
      elem[1] = new Short((short)2);
      elem[2] = StringUtil.toInteger(18);
      elem[3] = null;
      elem[4] = null;
      elem[5] = "precision,scale";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = Boolean.FALSE;
      elem[10] = Boolean.FALSE;
      elem[11] = Boolean.FALSE;
      elem[12] = "Numeric column of width n with d decimal places";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)18);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "DECIMAL";
      elem[1] = new Short((short)3);
      elem[2] = StringUtil.toInteger(18);
      elem[3] = null;
      elem[4] = null;
      elem[5] = "precision,scale";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = Boolean.FALSE;
      elem[10] = Boolean.FALSE;
      elem[11] = Boolean.FALSE;
      elem[12] = "Floating numeric column of  width n with d decimal places";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)18);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "INTEGER";
      elem[1] = new Short((short)4);
      elem[2] = StringUtil.toInteger(10);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = Boolean.FALSE;
      elem[10] = Boolean.FALSE;
      elem[11] = Boolean.FALSE;
      elem[12] = "Integer";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)0);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "DATE";
      elem[1] = new Short((short)91);
      elem[2] = StringUtil.toInteger(10);
      elem[3] = "{";
      elem[4] = "}";
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Date";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "TIME";
      elem[1] = new Short((short)92);
      elem[2] = StringUtil.toInteger(10);
      elem[3] = "{";
      elem[4] = "}";
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Time";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "TIMESTAMP";
      elem[1] = new Short((short)93);
      elem[2] = StringUtil.toInteger(19);
      elem[3] = "{";
      elem[4] = "}";
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.FALSE;
      elem[8] = new Short((short)2);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Timestamp";
      elem[13] = new Short((short)0);
      elem[14] = new Short((short)0);
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "LONGVARBINARY";
      elem[1] = new Short((short)-4);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Binary Large Object";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "VARBINARY";
      elem[1] = new Short((short)-3);
      elem[2] = StringUtil.toInteger(254);
      elem[3] = "\'";
      elem[4] = "\'";
      elem[5] = "prefer length";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)3);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Binary column of width n";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "BINARY";
      elem[1] = new Short((short)-2);
      elem[2] = StringUtil.toInteger(254);
      elem[3] = "\'";
      elem[4] = "\'";
      elem[5] = "prefer length";
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)3);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Binary column of width n";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "JSON";
      elem[1] = new Short((short)1132);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Java Script Object Notation";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "JSONB";
      elem[1] = new Short((short)1133);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "Binary Java Script Object Notation";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "ARRAY";
      elem[1] = new Short((short)2003);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "ARRAY";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      elem = new Object[18];
      types.add(elem);
      elem[0] = "XML";
      elem[1] = new Short((short)2009);
      elem[2] = StringUtil.toInteger(Integer.MAX_VALUE);
      elem[3] = null;
      elem[4] = null;
      elem[5] = null;
      elem[6] = StringUtil.toInteger(1);
      elem[7] = Boolean.TRUE;
      elem[8] = new Short((short)0);
      elem[9] = null;
      elem[10] = Boolean.FALSE;
      elem[11] = null;
      elem[12] = "XML";
      elem[13] = null;
      elem[14] = null;
      elem[15] = null;
      elem[16] = null;
      elem[17] = null;
      return types;
   }

   /**
    * Picks the CSV or the plain extension for the table. If that file is missing and the name did
    * not fix the extension, it tries the other extension before failing.
    */
   protected FileObject locateTableFile(Expression table) throws SQLException {
      // .csv后缀符合规则
      String indexFileExtension = null;
      // The identifier is kept only when the table has a suffix found in the schema filter;
      // otherwise the choice falls back to mode and catalog.
      if(table.getSuffix() != null) {
         indexFileExtension = table.getIdentifier();
         if(!table.hasSuffixIn(this.getSchemaFilter())) {
            indexFileExtension = null;
         }
      }
   //表文件名后缀为空 后缀为.csv 
      boolean result = indexFileExtension == null && (this.getLinkState().mode == 6 || this.getLinkState().rootDirectory instanceof FtpFile && this.nameResolver.getTableCount() == 0) || indexFileExtension != null && indexFileExtension.equalsIgnoreCase(this.csvFileExtension);
      FileObject tableFile = this.resolveTableFile(table, result); //通过 表名 后缀名 以及后缀表查找真正的表文件对象
      if(!tableFile.isFile()) {
         if(indexFileExtension == null) {
            FileObject alternateFile = this.resolveTableFile(table, !result);
            if(alternateFile.isFile()) {
               return alternateFile;
            }
         }
         // The error reports the first candidate, not the alternate, with code 212992.
         throw ExceptionFactory.create("Table " + tableFile + " doesn\'t exist.", 212992);
      } else {
         return tableFile;
      }
   }

   protected AbstractMetadataResult createCursor(TransactionManager tlog, FileObject tableFile, Expression table, int resultSetType, int smallestSize, boolean indexed) throws SQLException {
      // CSV options are passed unless the file is of the plain kind. That means its extension is
      // not the CSV one, the mode is not 6, and its extension is null or equal to the plain
      // extension. Example: "orders.csv" gets options, and "orders.bin" outside mode 6 gets null.
      return this.createCursor(tlog, tableFile, !this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension()) && this.getLinkState().mode != 6 && (tableFile.getExtension() == null || tableFile.getExtension().equalsIgnoreCase(this.getFileExtension()))? null : this.getCsvOptions(), this, table, resultSetType, this.getAccessFlags(), this.getLinkState(), smallestSize, indexed);
   }

   private AbstractMetadataResult createCursor(TransactionManager tlog, FileObject csvFile, TextFormatOptions csvOptions, TextConnection conn, Expression table, int resultSetType, int bufferSize, ConnectOptions options, int smallestSize, boolean indexed) throws SQLException {
      // The access flags of the public overload arrive here as bufferSize. A TextTable result is
      // wrapped directly in a TextCursor, and any other table goes through openSessionTable.
      Object driverTable = IndexedTextTable.openCachedTable(bufferSize, csvFile, csvOptions, conn, resultSetType, options);
      return (AbstractMetadataResult)(driverTable instanceof TextTable?new TextCursor(table, (TextTable)driverTable, resultSetType, options):this.openSessionTable(tlog, (AbstractTable)driverTable, table, resultSetType, smallestSize, indexed));
   }

   protected void fillTableRow(Object[] dbRecord, AbstractMetadataResult r) {
      try {
         // Only for sessions backed by a CsvTable: column 10 of the metadata row gets its field
         // separator, decoded in the link encoding.
         if(r instanceof AbstractResultSet && ((AbstractResultSet)r).getSession() instanceof IndexedTextTable) {
            IndexedTextTable dh2 = (IndexedTextTable)((AbstractResultSet)r).getSession();
            if(dh2.openFileSet() instanceof CsvTable) {
               byte[] seperatorBytes = ((CsvTable)dh2.openFileSet()).fieldSeparator;
               if(seperatorBytes != null) {
                  dbRecord[10] = StringUtil.decode(seperatorBytes, this.getLinkState().encoding);
               }
            }
         }
      } catch (SQLException ignored) {
      }

   }

   private FileObject resolveTableFile(Expression table, boolean result) throws SQLException {
      String IndexFileExtension = null;
      // 返回位置索引 -1表示不存在 （包括'.'的情况）
      int dotIndex = table.getIdentifier().indexOf(46);
      if(dotIndex > 0) { // 存在且不在开头
         String indexFileExtension = table.getIdentifier().substring(dotIndex + 1);
         if(indexFileExtension.equalsIgnoreCase(this.getCsvFileExtension()) || indexFileExtension.equalsIgnoreCase(this.getFileExtension())) {
            IndexFileExtension = indexFileExtension;
         }
      }
      
      if(IndexFileExtension == null) {
         // Without a usable extension in the name, the caller's flag picks CSV (true) or plain
         // (false).
         IndexFileExtension = result?this.getCsvFileExtension():this.getFileExtension();
      }
      // 获取表文件中的表数据，并过滤 IndexFileExtension
      return BaseConnection.resolveTable(this, this.getLinkState().rootDirectory, table, new String[]{IndexFileExtension}, true);
   }

   protected FileObject getTableTargetFile(Expression table) throws SQLException {
      // Starts from the mode-based choice (CSV in mode 6). For a local file that is not cached, it
      // switches to the other extension when that one is cached, or when it exists on disk and the
      // first does not.
      FileObject tableFile = this.resolveTableFile(table, this.getLinkState().mode == 6);
      String tableRowKey = com.valsalia.sql.RowKeyUtil.buildRowKey(tableFile, this.getAccessFlags());
      if(this.nameResolver.getFromCache(tableRowKey) == null && tableFile instanceof LocalFile) {
         FileObject alternateFile = this.resolveTableFile(table, this.getLinkState().mode != 6);
         String alternateKey = com.valsalia.sql.RowKeyUtil.buildRowKey(alternateFile, this.getAccessFlags());
         if(this.nameResolver.getFromCache(alternateKey) != null || alternateFile.exists() && !tableFile.exists()) {
            tableFile = alternateFile;
         }
      }

      return tableFile;
   }

   protected AbstractTable openTableFile(FileObject tableFile, Expression table, int cnt) throws SQLException {
      // Options are used only when the file carries the CSV extension; in every other case the
      // table is opened as a plain file.
      TextFormatOptions csvOptions = this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())?this.getCsvOptions():null;
      return (IndexedTextTable)IndexedTextTable.openCachedTable(this.getAccessFlags(), tableFile, csvOptions, this, cnt, this.getLinkState());
   }

   protected int createTable(boolean overwrite, Expression newTableName, ExprList fields, ExprList[] indexColumns) throws SQLException {
      // The schema name is qualified before the name is checked for the CSV suffix and resolved to
      // a file.
      this.qualifySchemaName(newTableName);
      // In mode 4 a name without a ".csv"-style suffix starts as a plain table (null options).
      // Otherwise the table gets its own copy of the connection defaults, so the per-table
      // settings below never change the shared object.
      TextFormatOptions csvOptions = this.getLinkState().mode == 4 && !newTableName.getIdentifier().toLowerCase().endsWith((new StringBuffer()).append(".").append(this.getCsvFileExtension()).toString().toLowerCase())?null:new TextFormatOptions(this.csvOptions);
      boolean overWriteCSV = false;
      boolean useCSVHeader = this.csvHeader;

      // 从后向前取出并移除_CSV_表选项
      for(int indexSQL = fields.size() - 1; indexSQL >= 0; indexSQL--) {
         ColumnSpec column = (ColumnSpec)fields.get(indexSQL);
         if("_CSV_Separator".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            // A string value becomes the only separator, after unescaping. A null value sets a
            // single null separator, and the check after the loop then turns the table into a
            // plain one.
            if(column.getValue() instanceof String) {
               csvOptions.columnNames = new String[]{StringUtil.fromChars(StringUtil.unescape(((String)column.getValue()).toCharArray()))};
            } else if(column.getValue() == null) {
               csvOptions.columnNames = new String[]{null};
            }

            fields.remove(indexSQL);
         } else if("_CSV_EOL".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            if(column.getValue() instanceof String && ((String)column.getValue()).length() > 0) {
               csvOptions.formatName = StringUtil.decode(StringUtil.unescapeBytes(StringUtil.getBytes((String)column.getValue(), this.getEncoding())), this.getEncoding());
            }

            fields.remove(indexSQL);
         } else if("_CSV_Quoter".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            // Only a string value counts as an explicit quoter. Empty text turns quoting off, and
            // either way the flag protects the choice from the check after the loop.
            if(column.getValue() instanceof String) {
               String quoter = (String)column.getValue();
               if(quoter.length() > 0) {
                  quoter = StringUtil.fromChars(StringUtil.unescape(quoter.toCharArray()));
               }

               if(quoter.length() > 0) {
                  csvOptions.formatValue = quoter;
               } else {
                  csvOptions.formatValue = null;
               }

               overWriteCSV = true;
            }

            fields.remove(indexSQL);
         } else if("_CSV_Header".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            if(column.getValue() instanceof Boolean) {
               useCSVHeader = ((Boolean)column.getValue()).booleanValue();
            }

            fields.remove(indexSQL);
         } else if("_CSV_Comment".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            // An integer value is converted to its decimal text before it is used as the comment
            // setting.
            if(column.getValue() instanceof String || column.getValue() instanceof Integer) {
               applyCommentPrefix(csvOptions, column.getValue().toString(), this.getEncoding());
            }

            fields.remove(indexSQL);
         } else if("_CSV_ColumnCount4EmptyFile".equalsIgnoreCase(column.getColumnName())) {
            if(csvOptions == null) {
               csvOptions = new TextFormatOptions(this.csvOptions);
            }

            // Same 1..4096 range as the connection property; any other value or type is ignored.
            if(column.getValue() instanceof Integer) {
               int columnCount = ((Integer)column.getValue()).intValue();
               if(columnCount > 0 && columnCount <= 4096) {
                  csvOptions.columnCount = columnCount;
               }
            }

            fields.remove(indexSQL);
         }
      }

      // Without an explicit _CSV_Quoter, the quote text is cleared unless the table has exactly
      // one one-character separator and the connection's first separator is "," or ";".
      if(csvOptions != null && csvOptions.formatValue != null && (csvOptions.columnNames == null || csvOptions.columnNames.length != 1 || csvOptions.columnNames[0] == null || csvOptions.columnNames[0].length() != 1 || !",".equals(this.csvOptions.columnNames[0]) && !";".equals(this.csvOptions.columnNames[0])) && !overWriteCSV) {
         csvOptions.formatValue = null;
      }

      // No usable separator (null, empty array, or a single null or empty entry) means no CSV
      // options. The table is then created with the plain extension.
      if(csvOptions != null && (csvOptions.columnNames == null || csvOptions.columnNames.length == 0 || csvOptions.columnNames.length == 1 && (csvOptions.columnNames[0] == null || csvOptions.columnNames[0].length() == 0))) {
         csvOptions = null;
      }

      // The extension follows the final decision: CSV when options remain, plain otherwise.
      FileObject tableFile = this.resolveTableFile(newTableName, csvOptions != null);
      int changes = IndexedTextTable.createTable(2, overwrite, false, tableFile, csvOptions, useCSVHeader, this, fields, this.getAccessFlags(), this.getLinkState());
      // Index statements run only if the table was actually created. Their update counts are added
      // to the result, and the statement is closed even on failure.
      if(changes > 0) {
         String strSQL = ConstraintDefinition.createIndexSql(newTableName, indexColumns);
         if(strSQL != null) {
            Statement statement = this.createStatement();
            try {
               changes += statement.executeUpdate(strSQL);
            } finally {
               statement.close();
            }
         }
      }

      return changes;
   }

   protected int importTable(boolean overwrite, Expression newTableName, InputStream stream) throws SQLException {
      this.qualifySchemaName(newTableName);
      // Same CSV decision as createTable, but with no per-table overrides, so the copy keeps the
      // connection defaults.
      TextFormatOptions csvOptions = this.getLinkState().mode == 4 && !newTableName.getIdentifier().toLowerCase().endsWith((new StringBuffer()).append(".").append(this.getCsvFileExtension()).toString().toLowerCase())?null:new TextFormatOptions(this.csvOptions);
      FileObject tableFile = this.resolveTableFile(newTableName, csvOptions != null);
      return IndexedTextTable.createFromStream(overwrite, tableFile, csvOptions, this, stream, this.getAccessFlags(), this.getLinkState());
   }

   protected int dropTable(boolean ignoreLocked, Expression table) throws SQLException {
      FileObject tableFile = this.getTableTargetFile(table);
      // A wildcard in the resolved file name is passed to the catalog as a pattern drop; otherwise
      // the normal single-table DDL path runs.
      return TableCatalog.hasWildcard(tableFile.getFileName())?this.nameResolver.dropTable(ignoreLocked, tableFile.getFileName()):super.executeTableDdl(ignoreLocked, tableFile, table);
   }

   protected long countTable(boolean ignoreLocked, Expression table) throws SQLException {
      FileObject tableFile = this.getTableFileCached(table);
      // CSV options apply only to files with the CSV extension; the long result comes straight
      // from IndexedTextTable.zapTable.
      TextFormatOptions csvOptions = this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())?this.getCsvOptions():null;
      return IndexedTextTable.zapTable(ignoreLocked, tableFile, csvOptions, this, this.getAccessFlags(), this.getLinkState(), this.getEncoding());
   }

   protected int createIndex(boolean overWrite, Expression mdi, String query, boolean overwriteNew, IndexDefinition[] indeces) throws SQLException {
      AbstractResultSet rs = null;
      int acl = 3;

      int n1;
      try {
         // Opens the table for update with access level 3. It returns 1 when an index file was
         // built and 0 when buildTnxExport skipped it, and releases the result set in the finally
         // block.
         rs = this.openUpdatableTable(5, mdi, acl, 0, false);
         n1 = buildTnxExport(overWrite, rs, query, overwriteNew, indeces, acl, this.getAccessFlags(), this.getLinkState()) == null?0:1;
      } finally {
         CursorUtil.releaseSource(rs, -1);
      }

      return n1;
   }

   private static final FileObject buildTnxExport(boolean overWrite, AbstractResultSet rs, String query, boolean overwriteNew, IndexDefinition[] indeces, int acl, int para, ConnectOptions dbc) throws SQLException {
      IndexedTextTable tf2 = (IndexedTextTable)rs.getSession();
      // Index files are built only for tables without an overflow column whose file is not an
      // AbstractFile; otherwise null is returned.
      if(!tf2.hasOverflowColumn() && !(tf2.getFile() instanceof AbstractFile)) {
         // 索引文件名缺少.tnx后缀时补上
         if(query == null) {
            // With no explicit name, a single index uses its own text, and ".tnx" is added unless
            // a dot sits four characters from the end. Example: "custid" becomes "custid.tnx",
            // while "cust.ndx" is kept. Several indexes share "<table>.tnx".
            if(indeces.length == 1) {
               query = indeces[0].getText(dbc.encoding);
               if(query.length() < 5 || query.charAt(query.length() - 4) != '.') {
                  query = (new StringBuffer()).append(query).append(".tnx").toString();
               }
            } else {
               query = (new StringBuffer()).append(rs.getTableName()).append(".").append("tnx").toString();
            }
         } else if(query.lastIndexOf(46) != query.length() - 4 || query.length() < 5) {
            query = (new StringBuffer()).append(query).append(".").append("tnx").toString();
         }
         return TableIndexer.createIndex(101, overWrite, tf2, rs.getTableName(), query, overwriteNew, indeces, acl, para, dbc);
      }
      return null;
   }

   protected int dropIndex(boolean overwrite, Expression t, String indexName, ExprList indeces) throws SQLException {
      FileObject tableFile = this.getTableFileCached(t);
      // Files with the CSV extension report 0 without touching any index. That also makes
      // csvOptions below always null.
      if(this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())) {
         return 0;
      } else {
         TextFormatOptions csvOptions = this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())?this.getCsvOptions():null;
         return IndexedTextTable.dropIndex(tableFile, csvOptions, this, overwrite, indexName, indeces, this.getAccessFlags(), this.getLinkState(), this.getEncoding());
      }
   }

   protected int alterColumns(Expression currentName, ExprList updateValues) throws SQLException {
      int accessLevel = 3;
      AbstractResultSet rs = null;

      int n1;
      try {
         // Opens the table for update with code 120 and rebuilds it with the new column values.
         // Any SQLException is rethrown chained, with a "Failed to reindex file for" prefix.
         rs = this.openUpdatableTable(120, currentName, accessLevel, 0, false);
         n1 = ((IndexedTextTable)(rs).getSession()).reindex(rs.getTableName(), updateValues, accessLevel, this.getLinkState());
      } catch (SQLException e) {
         throw ExceptionFactory.chain((new StringBuffer()).append("Failed to reindex file for ").append(e.getMessage()).toString(), e);
      } finally {
         CursorUtil.releaseSource(rs, -1);
      }

      return n1;
   }

   protected long measureTable(boolean overWrite, Expression table) throws SQLException {
      FileObject tableFile = this.getTableFileCached(table);
      // The same per-extension option choice as countTable; the result comes from
      // IndexedTextTable.packTableFile.
      TextFormatOptions csvOptions = this.getCsvFileExtension().equalsIgnoreCase(tableFile.getExtension())?this.getCsvOptions():null;
      return IndexedTextTable.packTableFile(overWrite, tableFile, csvOptions, this, this.getAccessFlags(), this.getLinkState(), this.getEncoding());
   }
   // 生成表的缓存键：CSV带表头时附加T及字符集，再附加引号符和首个分隔符
   public final String formatKey(FileObject file, int buffer, TextFormatOptions csvOptions) throws SQLException {
      String result = com.valsalia.sql.RowKeyUtil.buildRowKey(file, buffer);
      if(csvOptions != null) {
         // The header flag and encoding come from the connection, not from the options passed in.
         // Two tables with different per-table header settings therefore share this part of the
         // key.
         if(this.csvHeader) {
            result = (new StringBuffer()).append(result).append('T').toString();
            if(this.getLinkState().encoding != null) {
               result = (new StringBuffer()).append(result).append(this.getLinkState().encoding).toString();
            }
         }

         // StringBuffer writes a null quote as "null". Example: base key K, header on, encoding
         // "UTF-8", quote "\"" and separator "," give K + "TUTF-8\",".
         result = (new StringBuffer()).append(result).append(csvOptions.formatValue).toString();
         if(csvOptions.columnNames != null && csvOptions.columnNames.length >= 1) {
            result = (new StringBuffer()).append(result).append(csvOptions.columnNames[0]).toString();
         }
      }

      return result;
   }
}
