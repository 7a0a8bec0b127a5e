/*
 * Maps the generic Database layer onto a folder of flat files, where each table is one file with
 * either the binary extension or the CSV extension, and subfolders serve as schemas. The
 * constructor first reads connection properties into the two extensions and a CsvFormat held by
 * the driver. It then resolves the root folder and can run SQL from a schema file. Metadata calls
 * unquote their patterns, walk the folder tree with File.list, build Object[] rows into a FileList
 * and sort them by the connection's collation. Table operations resolve a name to a DbFile through
 * findTableFile, then delegate to TextTable or TextIndexes, passing the CsvFormat only when the
 * file carries the CSV extension.
 */
package com.valsalia.sql.text;

import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.TextBuilder;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.FileList;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.ByteConverter;
import com.valsalia.sql.Database;
import com.valsalia.sql.DatabaseMetaHelper;
import com.valsalia.sql.StatementHandler;
import com.valsalia.sql.ColumnDeclaration;
import com.valsalia.sql.TableWriter;
import com.valsalia.sql.TableHandler;
import com.valsalia.sql.ChangeEvent;
import com.valsalia.sql.RecordWriter;
import com.valsalia.sql.TableId;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexInfo;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Database subclass for flat-file tables; the extension fields and csvFormat set up in the
 * constructor steer every later lookup and table operation.
 */
public final class CsvDriver extends Database {

  /**
   * Extension of non-CSV table files; a file with it gets no CsvFormat in createTableHandler and
   * the other table operations. addFileRows and openTables compare it against an upper-cased
   * pattern.
   */
  private String fileExtension= "BIN";
  /**
   * Extension that marks a table file as CSV; findTableFile, resolveTable and the table operations
   * test file extensions against it case-insensitively.
   */
  private String csvExtension= "CSV"; 
  /**
   * Driver-wide CSV layout with comma as separator; the constructor adjusts it from properties,
   * and createIndexes copies it before applying per-table options.
   */
  private CsvFormat csvFormat =
    new CsvFormat((byte)',', CsvFormat.DEFAULT_STYLE, false,
    true);

  protected String getFileExtension() {
    return fileExtension;
  }

  protected String getCsvExtension() {
    return csvExtension;
  }

    protected CsvFormat getCsvFormat() {
    return csvFormat;
  }

  /**
   * Property order matters: the CSV settings are applied first, then the root folder is resolved,
   * and only then are schema files located relative to it.
   */
  public CsvDriver(OpenOptions openOptions0,
      Properties properties1, com.valsalia.sql.common.ConnectionInfo common2) throws
      SQLException {
    super(openOptions0, properties1, common2);
    // Forces text mode on the caller's OpenOptions, so later code that reads these options sees
    // text mode.
    openOptions0.textMode=true;
    if(properties1!=null) {
      String ext=properties1.getProperty("fileExtension");
      // A value of "." counts as "not set" and keeps the default, just as an absent property does.
      if(ext!=null && !ext.equalsIgnoreCase(".")) {
        fileExtension= ext;
      }
      ext=properties1.
          getProperty("csvfileExtension");
      if(ext!=null && !ext.equalsIgnoreCase(".")) {
        csvExtension= ext;
      }
      // Only the first character of the decoded separator is used, and the (byte) cast keeps its
      // low 8 bits.
      String separator= properties1.getProperty("_CSV_Separator");
      if(separator!=null && separator.length()>0) {
        // The raw property text goes through ByteConverter.decode before use, so the separator may
        // be given in whatever encoded form decode accepts.
        separator= com.valsalia.global.ObjectUtil.
            asString(ByteConverter.decode(
            separator.toCharArray()));
        csvFormat.separator=(byte) separator.charAt(0);
      }
      // Three quoter cases: a non-empty value sets the quote byte, an empty value turns quoting
      // off, and an absent value keeps the default quoter only while the separator is still a
      // comma.
      String quoter= properties1.getProperty("_CSV_Quoter");
      if(quoter!=null) {
        if(quoter.length()>0) {
          quoter= com.valsalia.global.ObjectUtil.
              asString(ByteConverter.decode(quoter.
              toCharArray()));
          csvFormat.quoter= new Byte((byte) quoter.charAt(0));
        } else {
          csvFormat.quoter= null;
        }
      } else if(csvFormat.separator!= ',') {
        // Example: _CSV_Separator set to ";" with no _CSV_Quoter property gives separator ';' and
        // no quoter.
        csvFormat.quoter= null;
      }
      // Header defaults to false and soloMode to true whenever properties are given. With null
      // properties the values from the CsvFormat constructor remain.
      csvFormat.header= OpenOptions.getBoolean(properties1,
          "_CSV_Header", false);
      csvFormat.soloMode= OpenOptions.getBoolean(properties1, "soloMode", true);
    }
    // The resolved folder is stored in the options; every metadata walk and table lookup below
    // starts from getOptions().directory.
    getOptions().directory=resolveDirectory(openOptions0.path,
        getAccessMode(), getFlags());
    // The metadata helper is created after the directory is set.
    metaHelper= new DatabaseMetaHelper(this);
    if(properties1!=null) {
      // A schemaFile is read as plain SQL lines by loadSchemaFile. A missing file makes the
      // constructor throw.
      String schema= properties1.getProperty("schemaFile");
      if(schema!=null && schema.length()>0) {
        loadSchemaFile(schema);
      }
      // An odbcSchemaFile is parsed by OpenAPI.loadSchemaIniFile into SQL and run through the same
      // statement path as schemaFile.
      schema= properties1.getProperty("odbcSchemaFile");
      if(schema!=null && schema.length()>0) {
        com.valsalia.concurrent.DbFile file = new com.valsalia.concurrent.DbFile(getOptions().directory,
            schema, null, true); 
        if(com.valsalia.concurrent.DbFile.
           exists(file,getAccessMode())) {
          executeSchemaSql(OpenAPI.
              loadSchemaIniFile(file.
              getFile().getPath()));
        } else {
          // A missing ODBC schema file fails the connection with the same error code as a missing
          // schemaFile.
          throw SQLState.
              SQLException("odbc schema file "+file+" doesn't exist.",
                           258048);
        }
      }
    }
  }

  /**
   * Reads the schema file line by line relative to the root folder and runs the kept lines as one
   * SQL text. Lines are joined with no separator, so any whitespace between tokens on separate
   * lines must be inside the lines themselves.
   */
  protected void loadSchemaFile(String schemaFile) throws
      SQLException {
    com.valsalia.concurrent.DbFile schemaFile_ = new com.valsalia.concurrent.DbFile(getOptions()
        .directory,
        schemaFile, null, true);
    // Checks existence before opening so a missing file gives a clear SQLException naming the
    // file.
    if(!com.valsalia.concurrent.DbFile.
        exists(schemaFile_,getAccessMode())) {
      throw SQLState.
          SQLException("Schema file "+schemaFile_+" doesn't exist.",
                       258048);
    }
    com.valsalia.concurrent.FileAccess file_= com.valsalia.concurrent.DbFile.
        open(schemaFile_, 6,getAccessMode(), getOptions());
    int pos= 0;
    ByteArrayBuilder buf=new ByteArrayBuilder(100);
    // The builder starts at the file size, which is an upper bound for the kept text because
    // skipped lines and line ends are dropped.
    StringBuffer sqlStr = new StringBuffer( (int) file_.size());
    int readed;
    // readLineTo returns the bytes consumed from pos, which is 0 at end of file and ends the loop.
    // pos advances by that count so the next read starts on the next line.
    while((readed= file_.readLineTo(pos, buf)) >
          0) {
      pos+= readed;
      // Each line is decoded with the connection encoding. The buffer is reset at once so the next
      // line does not append to it.
      String line = buf.asString(getOptions().encoding);
      buf.reset();
      // Blank lines and lines starting with # or * are dropped before joining.
      if(line == null || line.length() == 0 || line.startsWith("#") || line.startsWith("*"))
        continue; // skip empty, comment and * lines
      sqlStr.append(line);
    }
    // The file handle is released before the SQL runs.
    file_.release();
    file_= null; // clear reference.
    // The whole file goes to one executeUpdate call, so the statement layer must accept everything
    // the file holds in a single text.
    executeSchemaSql(sqlStr.toString());
  }

  /**
   * Runs one SQL text on a fresh Statement. The finally block closes the statement even when
   * executeUpdate throws.
   */
  private void executeSchemaSql(String sql) throws SQLException {
    Statement sta = createStatement();
    try {
      // Escape processing lets the schema text use JDBC {} escapes.
      sta.setEscapeProcessing(true); // support {} escape syntax
      sta.executeUpdate(sql);
    } finally {
      sta.close();
    }
  }

  protected String getDialect() {
    return TextDriver.getDialectName();
  }

  /**
   * Adds one row per file in file_ whose name matches the table pattern with either extension.
   * directory is the schema name written into each row, and null means the root.
   */
  private static final void addFileRows(
      CsvDriver dri,
      FileList table,
      File file_, String pathName,
      String directory,
      String tableNamePattern,
      String columnNamePattern,
      int flags, OpenOptions options) throws
      SQLException {

    // listNames returns null when file_ is not a directory, so no rows are added.
    String[] fileList= listNames(dri, file_);

    if(fileList == null) {
      return;
    }

    // Builds one pattern per extension. An empty pattern gives "%.BIN" and "%.CSV". "orders.CSV"
    // keeps the CSV pattern and gives "orders.CSV.BIN". "orders" gives "orders.BIN" and
    // "orders.CSV".
    String nameWithExt= tableNamePattern;
    String csvNameWithExt= tableNamePattern;
    if(tableNamePattern==null||tableNamePattern.length()==0) {
      nameWithExt= "%"+"."+dri.getFileExtension();
      csvNameWithExt= "%"+"."+dri.
          getCsvExtension();
    } else if(tableNamePattern.toUpperCase().endsWith("."+dri.getCsvExtension())) {
      // The pattern already names the CSV extension, so only the binary pattern gets a suffix.
      nameWithExt= tableNamePattern+"."+dri.
          getFileExtension();
    } else if(tableNamePattern.toUpperCase().endsWith("."+dri.getFileExtension())) {
      // The pattern already names the binary extension, so only the CSV pattern gets a suffix.
      csvNameWithExt= tableNamePattern+"."+dri.
          getCsvExtension();
    } else {
      nameWithExt= tableNamePattern+"."+dri.getFileExtension();
      csvNameWithExt= tableNamePattern+"."+dri.
          getCsvExtension();
    }

    // Subfolders and other non-files are skipped; only regular files can be tables here.
    for(int i= 0; i < fileList.length; i++) {

        File file = new File(file_, fileList[i]);
      if(!file.isFile()) {
        continue;
      }
      com.valsalia.concurrent.DbFile fileName= null;
      // The binary pattern is tried first, so a name matching both patterns gets the binary
      // extension.
      if(matchesPattern(file.getName(),
                        nameWithExt)) {
        fileName= new com.valsalia.concurrent.DbFile(file, dri.getFileExtension());

      } else if(matchesPattern(file.getName(),
          csvNameWithExt)) {
        fileName= new com.valsalia.concurrent.DbFile(file, dri.getCsvExtension());
      }
      if(fileName!=null) {
        // Row type 1 is passed to addTableRow, and the table name is the file's base name without
        // its extension.
        addTableRow(1,
            table, dri, fileName,
            pathName, directory,
            fileName.getBaseName(), columnNamePattern);
      }
    }

  }

  /**
   * Builds rows for a single table named exactly by tableNamePattern inside the optional schema
   * folder. No folder listing is done.
   */
  private static final FileList
                      openFileTable(
      CsvDriver dri,
      File file_, String pathName,
      String directory,
      String tableNamePattern,
      String columnNamePattern,
      int flags, OpenOptions options, String collation) throws
      SQLException {

    File actualdir= file_;

    // A schema that is not an existing subfolder yields an empty list instead of an error.
    if(directory!=null && directory.length()>0) {
      actualdir= new
          File(actualdir, directory);

      if(!actualdir.isDirectory()) {
        return new FileList(0);
      }

    }

    File file0= new File(actualdir, tableNamePattern);

    // A pattern that names a folder is not a table, so the result is empty.
    if(file0.isDirectory()) {
      return new FileList(0);
    }

    FileList v = new FileList(40);
    // The DbFile is always built with the binary extension; this path never looks for a CSV file.
    com.valsalia.concurrent.DbFile fileName= new
        com.valsalia.concurrent.DbFile(file0, dri.getFileExtension());
    // Row type 2 goes to addTableRow for this single-table lookup.
    addTableRow(2, v, dri, fileName,
                pathName, directory,
                fileName.getBaseName(), columnNamePattern);

    return v;

  }

  /**
   * Gathers column rows for getColumns: root-level files when the schema pattern accepts an empty
   * folder name, plus files in every subfolder whose path matches the schema pattern.
   */
  private static final FileList
                      openDirectoryTable(
      CsvDriver dri,
      File file_, String pathName,
      String directory,
      String tableNamePattern,
      String columnNamePattern, int flags,
      OpenOptions options, String collation) throws SQLException {

    File dir= file_;

    // A root that is not a folder gives an empty list.
    if(!dir.isDirectory()) {
      return new FileList(0);
    }

    FileList v = new FileList(40);

    // The root's own files are listed only when the schema pattern matches "", and their rows
    // carry a null schema.
    if(matchesPattern("",
                      directory)) {
      addFileRows(dri,
                  v, dir, pathName, null,
                  tableNamePattern, columnNamePattern, flags, options);
    }

    if(directory!=null && directory.length()>0) {
      FileList subFiles= new FileList(10);
      FileList subDirNames= new
          FileList(10);

      // collectSubdirectories fills two parallel lists, a File and its path name, so index i in
      // both refers to the same folder.
      collectSubdirectories(subFiles,
          subDirNames, null, dir,
          directory, collation);
      // Each matched subfolder is scanned with its collected path name as the schema value of its
      // rows.
      for(int i= 0; i < subFiles.size(); i++) {
        File d= (File) subFiles.get(i);
        addFileRows(dri, v, d, pathName,
                    (String) subDirNames.get(i),
                    tableNamePattern,
                    columnNamePattern, flags, options);
      }
    }

    return v;

  }

  /**
   * Adds one table row per matching file in dir to v, typed with tableType, and handles the case
   * where a binary and a CSV file share a base name.
   */
  private static final void openTables(
      CsvDriver dri,
      FileList v, File dir, String pathName,
      String directory,
      String tableNamePattern,
      String tableType,
      String columnNamePattern) throws
      SQLException {

    // A null listing means dir is not a folder, and nothing is added.
    String[] files= listNames(dri, dir);

    if(files == null) {
      return;
    }
    String actualDir= null;

    // Rows are resolved against the folder path so that the File objects point at real entries.
    if(dir.isDirectory()) {
      actualDir= dir.getPath();
    } else {
      actualDir= com.valsalia.concurrent.DbFile.
          parentOf(dir).getPath();
    }

    // Same pattern derivation as addFileRows: "orders" gives "orders.BIN" and "orders.CSV", and an
    // empty pattern matches every file of each extension.
    String nameWithExt= tableNamePattern;
    String csvNameWithExt= tableNamePattern;
    if(tableNamePattern==null||tableNamePattern.length()==0) {
      nameWithExt= "%"+"."+dri.getFileExtension();
      csvNameWithExt= "%"+"."+dri.
          getCsvExtension();
    } else if(tableNamePattern.toUpperCase().endsWith("."+dri.getCsvExtension())) {
      nameWithExt= tableNamePattern+"."+dri.
          getFileExtension();
    } else if(tableNamePattern.toUpperCase().endsWith("."+dri.getFileExtension())) {
      csvNameWithExt= tableNamePattern+"."+dri.
          getCsvExtension();
    } else {
      nameWithExt= tableNamePattern+"."+dri.getFileExtension();
      csvNameWithExt= tableNamePattern+"."+dri.
          getCsvExtension();
    }

    // Holds the names already emitted in this folder so that duplicates can be told apart.
    FileList exists= new FileList();
    for(int i= 0; i < files.length;
        i++) {
        // Names come from File.list, whose order is unspecified. Of two files with the same base
        // name, the one listed first keeps the plain name.
        File file = new File(actualDir, files[i]);
        if(file.isFile()) {
            com.valsalia.concurrent.DbFile fileName = null;
        // The binary pattern wins when both patterns match, and files matching neither are
        // skipped.
        if(matchesPattern(file.getName(),
                          nameWithExt)) {
            fileName = new com.valsalia.concurrent.DbFile(file, dri.getFileExtension());
        } else if(matchesPattern(file.getName(),
            csvNameWithExt)) {
            fileName = new com.valsalia.concurrent.DbFile(file, dri.getCsvExtension());
        } else {
          continue;
        }

        // The table name is the file name without its extension, e.g. "sales" for "sales.CSV".
        String tableName= fileName.getBaseName();

        // a second file with the same base name is listed with its extension
        if(exists.contains(tableName) && fileName.getExtension() != null) {
                  // Example: with "sales.BIN" listed before "sales.CSV", the rows are named
                  // "sales" and "sales.CSV".
                  tableName += "."+fileName.getExtension();
        }
	// The possibly suffixed name is recorded, so a third file with the same base name is checked
	// against it as well.
	exists.add(tableName);

        // Ten slots in JDBC getTables column order: catalog, schema, name, type, remarks, and five
        // nulls for the type and self-reference columns.
        Object[] toAdd= new Object[10];
        toAdd[0]= pathName;
        toAdd[1]= directory;
        toAdd[2]= tableName;
        toAdd[3]= tableType;
        // The remarks slot carries the table name.
        toAdd[4]= tableName;
        toAdd[5]= null;
        toAdd[6]= null;
        toAdd[7]= null;
        toAdd[8]= null;
        toAdd[9]= null;

        // Subfolders are not added here; openTable reaches them through collectSubdirectories.
        v.add((Object)  toAdd);
      } else if(file.isDirectory()) {
      }
    }

  }

  /**
   * Walks dir depth-first. Each subfolder whose upper-cased path, joined with backslashes, matches
   * the directory pattern goes into v, and its path name goes into dirName at the same index.
   */
  private static final void
      collectSubdirectories(FileList v,
                            FileList dirName,
                            String directory_, File dir,
                            String directory,
                            String columnNamePattern) throws
      SQLException {

    // File.list returns null for a non-folder or an I/O error; that branch is then skipped.
    String[] files= dir.list();
    if(files == null) {
      return;
    }
    for(int i= 0; i < files.length; i++) {
        File file = new File(dir.getPath(), files[i]);
      if(file.isDirectory()) {
        // Names are upper-cased before matching, so a folder "Sales/q1" is tested as "SALES\Q1".
        String dirNameJustName = file.getName().toUpperCase();
        // Example: directory_ "SALES" and child "q1" give "SALES\Q1"; at the top level directory_
        // is null and the name stands alone.
        String dirName_ = directory_ != null ? (directory_ + '\\' + dirNameJustName) : dirNameJustName;
        // v and dirName are always appended together, which keeps them parallel.
        if(matchesPattern(dirName_,
                          directory)) {
          v.add(file);
          dirName.add(dirName_);
        }
        // Recursion happens whether or not this folder matched, so a deeper folder can match under
        // a parent that did not.
        collectSubdirectories(v,
                              dirName, dirName_,
                              file,
                              directory,
                              columnNamePattern);
      }
    }
  }

  /**
   * Builds the getTables result: root tables when the schema pattern matches an empty name, then
   * tables from every matching subfolder. Every row is given the type "TABLE".
   */
  private static final FileList
                      openTable(
      CsvDriver dri,
      File file_, String pathName,
      String directory,
      String tableNamePattern,
      String[] types,
      String columnNamePattern) throws SQLException {

    File dir= file_;

    // A root that is not a folder gives an empty result.
    if(!dir.isDirectory()) {
      return new FileList(0);
    }

    FileList v = new FileList(40);

    // Root tables get a null schema in their rows.
    if(matchesPattern("",
                      directory)) {
      // Every row is typed "TABLE" whatever types were requested.
      openTables(dri,
                 v, dir, pathName, null,
                 tableNamePattern, "TABLE",
                 columnNamePattern);
    }

    // Subfolders are searched only for a non-empty schema pattern.
    if(directory!=null && directory.length()>0) {
      FileList subFiles= new FileList(10);
      FileList subDirNames= new
          FileList(10);

      collectSubdirectories(subFiles,
          subDirNames, null, dir,
          directory, columnNamePattern);
      // subFiles and subDirNames are parallel, so the name at index i is the schema of folder i.
      for(int i= 0; i < subFiles.size(); i++) {
        File d= (File) subFiles.get(i);
        openTables(dri, v, d, pathName,
                   (String) subDirNames.get(i),
                   tableNamePattern, "TABLE",
                   columnNamePattern);
      }
    }

    return v;

  }

  /**
   * Serves DatabaseMetaData.getTables: the catalog becomes the path name in each row and the
   * schema pattern selects folders.
   */
  protected FileList getTables(String
                               catalog, String
                               schemaPattern,
                               String tableNamePattern,
                               String[] types,
                               String
                               columnNamePattern) throws
      SQLException {


    // Patterns are unquoted before matching so that quoted identifiers compare by their plain
    // text.
    catalog= unquote(catalog);
    schemaPattern= unquote(schemaPattern);
    tableNamePattern= unquote(
        tableNamePattern);

    FileList v = openTable(this, getOptions().directory,
                           catalog, schemaPattern,
                           tableNamePattern, types,
                           columnNamePattern);

    // Sorts by zero-based slots 3, 1, 2 (type, schema, name), the order JDBC specifies for
    // getTables.
    int[] csIndexes= {
        3, 1, 2};
    // Sorting uses the connection collation, so the case rules match those used in SQL
    // comparisons.
    v.sort(csIndexes, getCollation());

    return v;
  }

  /**
   * Serves getColumns by scanning table files through openDirectoryTable after unquoting the
   * patterns.
   */
  protected FileList getColumns(String catalog,
      String schemaPattern,
      String tableNamePattern,
      String columnNamePattern) throws
      SQLException {


    catalog= unquote(catalog);
    schemaPattern= unquote(schemaPattern);
    tableNamePattern= unquote(
        tableNamePattern);

    FileList v = openDirectoryTable(this,
        getOptions().directory,
        catalog, schemaPattern,
        tableNamePattern,
        columnNamePattern,
        getAccessMode(), getOptions(), getCollation()
        );
    // Sorts on zero-based slots 1, 2 and 16, which in the JDBC getColumns layout are schema, table
    // name and ordinal position.
    int[] csIndexes= {
        1, 2, 16};
    v.sort(csIndexes, getCollation());
    return v;
  }

  /**
   * Serves index metadata for one table named by typeNamePattern inside the schema folder given by
   * schemaPattern.
   */
  protected FileList
      getIndexInfo(
      String catalog, String schemaPattern,
      String typeNamePattern,
      String attrNamePattern) throws
      SQLException {


    catalog= unquote(catalog);
    schemaPattern= unquote(schemaPattern);
    typeNamePattern= unquote(
        typeNamePattern);

    // openFileTable takes the name literally and gives an empty list when the schema folder or the
    // name is missing or is a folder.
    FileList v = openFileTable(this,
                               getOptions().directory,
                               catalog, schemaPattern,
                               typeNamePattern,
                               attrNamePattern,
                               getAccessMode(), getOptions(), getCollation()
                               );
    // Rows are ordered by zero-based slots 2 and then 6.
    int[] csIndexes= {
        2, 6};
    v.sort(csIndexes, getCollation());
    return v;
  }

  /**
   * Reports no table types.
   */
  protected FileList getTableTypes() throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Lists every folder under the root as a schema, sorted, with a "." entry placed first for the
   * root itself.
   */
  protected FileList getSchemas() throws
      SQLException {
    FileList v = new FileList(20);
    // Paths are joined with backslashes, e.g. "sales\q1" for a folder q1 inside sales.
    collectDirectories(v, getOptions().directory, null);
    // Sorts on slot 0, the schema name, by collation.
    int[] ci= {
        0
    };
    v.sort(ci, getCollation());
    Object[] root = new Object[2];
    // The root entry is a quoted dot.
    root[0] = "\".\"";
    root[1] = null;
    // It is inserted after sorting so it stays at index 0 whatever the collation would do with it.
    v.insert(0, root);
    return v;
  }

  /**
   * Appends a two-slot row (name, null) for each subfolder of dir, then recurses into it, giving a
   * depth-first list of backslash-joined paths.
   */
  private void collectDirectories(FileList v,
                                  File dir,
                                  String
                                  parent) throws
      SQLException {
    // A null dir ends the recursion at once.
    if(dir == null)
      return;
    // File.list returns null for a non-folder or an unreadable one, and that level is then
    // skipped.
    String[] childs = dir.list();
    if(childs != null) {
      for(int i = 0; i < childs.length; i++) {
            File child = new File(dir.getPath(), childs[i]);
        if(!child.isDirectory()) {
          continue;
        }
        String childName = child.getName();
        // Top-level folders keep their bare name; deeper ones get their parent path as a prefix.
        if(parent != null) {
          childName = parent + "\\" + childName;
        }
        Object[] dte = new Object[2];
        dte[0] = childName;
        dte[1] = null;
        v.add((Object) dte);
        // Recursion runs after the parent row is added, so a parent always comes before its
        // children in v before sorting.
        collectDirectories(v, child, childName);
      }
    }
  }

  /**
   * Builds a fixed list of 17 type rows. Each row has 18 slots in JDBC getTypeInfo order: name,
   * SQL type, precision, literal prefix and suffix, create params, nullable, case sensitive,
   * searchable, unsigned, fixed scale, auto increment, local name, min and max scale, and three
   * unused slots.
   */
  protected FileList getTypeInfo() throws
      SQLException {
    FileList v = new FileList(14);
    Object[] rowDat;

    rowDat = new Object[18];
    // Each row is added before it is filled. This works because v keeps the array reference, so
    // later writes show up in the stored row.
    v.add((Object)  rowDat);
    rowDat[0] = "BIT";
    // DATA_TYPE is boxed as a Short, and PRECISION through ObjectUtil.boxInt.
    rowDat[1] = new Short( (short) java.sql.Types.
                          BIT);
    rowDat[2] = ObjectUtil.boxInt(1);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Bit";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 0);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "BOOLEAN";
    rowDat[1] = new Short( (short) java.sql.Types.
                          BOOLEAN);
    rowDat[2] = ObjectUtil.boxInt(1);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Boolean";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 0);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "BLOB";
    rowDat[1] = new Short( (short) java.sql.Types.
                          BLOB);
    rowDat[2] = ObjectUtil.boxInt(Integer.
        MAX_VALUE);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    // Large-object types are marked case-sensitive and typePredNone, so they are listed as not
    // usable in WHERE clauses.
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredNone);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Binary Large Object";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "JAVA_OBJECT";
    rowDat[1] = new Short( (short) java.sql.Types.
                          JAVA_OBJECT);
    rowDat[2] = ObjectUtil.boxInt(Integer.
        MAX_VALUE);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredNone);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Java Serializable Object";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "CLOB";
    rowDat[1] = new Short( (short) java.sql.Types.
                          CLOB);
    rowDat[2] = ObjectUtil.boxInt(Integer.
        MAX_VALUE);
    // Character types quote literals with single quotes, given as prefix and suffix.
    rowDat[3] = "'";
    rowDat[4] = "'";
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typeSearchable);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Character Large Object";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "CHAR";
    rowDat[1] = new Short( (short) java.sql.Types.
                          CHAR);
    rowDat[2] = ObjectUtil.boxInt(254);
    rowDat[3] = "'";
    rowDat[4] = "'";
    // The create-params text tells clients that CHAR takes a maximum length.
    rowDat[5] = "max length";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typeSearchable);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Character column with fixed width n";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "VARCHAR";
    rowDat[1] = new Short( (short) java.sql.Types.
                          VARCHAR);
    rowDat[2] = ObjectUtil.boxInt(254);
    rowDat[3] = "'";
    rowDat[4] = "'";
    rowDat[5] = "prefer length";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typeSearchable);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Character column of width n";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    // Reported under the name FLOAT but with the java.sql.Types.DOUBLE code and 15 digits of
    // precision.
    rowDat[0] = "FLOAT";
    rowDat[1] = new Short( (short) java.sql.Types.
                          DOUBLE);
    rowDat[2] = ObjectUtil.boxInt(15);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = Boolean.
        FALSE;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = Boolean.
        FALSE;
    rowDat[12] = "Float";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "NUMERIC";
    rowDat[1] = new Short( (short) java.sql.Types.
                          NUMERIC);
    // NUMERIC and DECIMAL report precision 18 and a scale from 0 to 18.
    rowDat[2] = ObjectUtil.boxInt(18);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = "precision,scale";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = Boolean.
        FALSE;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = Boolean.
        FALSE;
    rowDat[12] =
        "Numeric column of width n with d decimal places";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 18);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "DECIMAL";
    rowDat[1] = new Short( (short) java.sql.Types.
                          DECIMAL);
    rowDat[2] = ObjectUtil.boxInt(18);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = "precision,scale";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = Boolean.
        FALSE;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = Boolean.
        FALSE;
    rowDat[12] =
        "Floating numeric column of  width n with d decimal places";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 18);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "INTEGER";
    rowDat[1] = new Short( (short) java.sql.Types.
                          INTEGER);
    rowDat[2] = ObjectUtil.boxInt(10);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = Boolean.
        FALSE;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = Boolean.
        FALSE;
    rowDat[12] = "Integer";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 0);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "DATE";
    rowDat[1] = new Short( (short) java.sql.Types.
                          DATE);
    rowDat[2] = ObjectUtil.boxInt(10);
    // Date and time literals are wrapped in braces, matching the JDBC escape syntax.
    rowDat[3] = "{";
    rowDat[4] = "}";
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Date";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "TIME";
    rowDat[1] = new Short( (short) java.sql.Types.
                          TIME);
    rowDat[2] = ObjectUtil.boxInt(10);
    rowDat[3] = "{";
    rowDat[4] = "}";
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Time";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "TIMESTAMP";
    rowDat[1] = new Short( (short) java.sql.Types.
                          TIMESTAMP);
    // Timestamp precision is 19.
    rowDat[2] = ObjectUtil.boxInt(19);
    rowDat[3] = "{";
    rowDat[4] = "}";
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.
        FALSE;
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredBasic);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Timestamp";
    rowDat[13] = new Short( (short) 0);
    rowDat[14] = new Short( (short) 0);
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "LONGVARBINARY";
    rowDat[1] = new Short( (short) java.sql.Types.
                          LONGVARBINARY);
    rowDat[2] = ObjectUtil.boxInt(Integer.
        MAX_VALUE);
    rowDat[3] = null;
    rowDat[4] = null;
    rowDat[5] = null;
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typePredNone);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Binary Large Object";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "VARBINARY";
    rowDat[1] = new Short( (short) java.sql.Types.
                          VARBINARY);
    // VARBINARY and BINARY use quote delimiters and a 254 limit, like the character types.
    rowDat[2] = ObjectUtil.boxInt(254);
    rowDat[3] = "'";
    rowDat[4] = "'";
    rowDat[5] = "prefer length";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typeSearchable);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Binary column of width n";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    rowDat = new Object[18];
    v.add((Object)  rowDat);
    rowDat[0] = "BINARY";
    rowDat[1] = new Short( (short) java.sql.Types.
                          BINARY);
    rowDat[2] = ObjectUtil.boxInt(254);
    rowDat[3] = "'";
    rowDat[4] = "'";
    rowDat[5] = "prefer length";
    rowDat[6] = ObjectUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
    rowDat[7] = Boolean.TRUE; //CASE_SENSITIVE
    rowDat[8] = new Short( (short) java.sql.DatabaseMetaData.typeSearchable);
    rowDat[9] = null;
    rowDat[10] = Boolean.
        FALSE;
    rowDat[11] = null;
    rowDat[12] = "Binary column of width n";
    rowDat[13] = null;
    rowDat[14] = null;
    rowDat[15] = null;
    rowDat[16] = null;
    rowDat[17] = null;
    return v;
  }

  /**
   * Returns privilege rows for the table named by the pattern. The first three slots of each row
   * are overwritten with the caller's unquoted catalog, schema and table arguments.
   */
  protected FileList getTablePrivileges(String catalog,
                                        String schemaPattern, String tableNamePattern,
                                        boolean abstractTable2,
                                        boolean cascade) throws
      SQLException {

    catalog= unquote(catalog);
    schemaPattern= unquote(schemaPattern);
    tableNamePattern= unquote(
        tableNamePattern);

    // Row type 3 without indexes is passed to buildTableRows through collectTables.
    FileList v = collectTables(3, false, this,
        getOptions().directory,
        catalog, schemaPattern, tableNamePattern);

    // Each row gets the caller's catalog, schema pattern and table pattern in slots 0 to 2,
    // replacing whatever buildTableRows put there.
    for(int i= 0; i < v.size(); i++) {
      Object[] dat= (Object[]) v.get(i);
      dat[0]= catalog;
      dat[1]= schemaPattern;
      dat[2]= tableNamePattern;
    }

    // Sorts on zero-based slots 3, 6, 5, 7.
    int[] csIndexes= {
        3, 6, 5, 7};
    v.sort(csIndexes, getCollation());
    return v;
  }

  /**
   * Resolves one table file in the optional schema folder, preferring the binary extension and
   * falling back to the CSV one, and turns it into rows of rowType with buildTableRows.
   */
  protected static final FileList
                      collectTables(int
                                    rowType,
                                    boolean show_indexes,
                                    CsvDriver dri,
                                    File file_, String catalog, String
                                    directory,
                                    String tableNamePattern) throws
      SQLException {

    File dir= file_;
    // A schema that is not an existing subfolder gives an empty list.
    if(directory!=null && directory.length()>0) {
      dir= new
          File(dir, directory);

      if(!dir.isDirectory()) {
        return new FileList(0);
      }

    }

    com.valsalia.concurrent.DbFile csFile = new com.valsalia.concurrent.DbFile(dir,
        tableNamePattern, dri.getFileExtension(), true) ;
    // The driver's flags are copied onto the DbFile before the isFile check runs.
    csFile.setFlags(dri.getFlags());
    // The binary file is tried first. The CSV file replaces it only when the binary one is not a
    // file and the CSV one is; otherwise the binary reference is kept.
    if(!com.valsalia.concurrent.DbFile.isFile(csFile, dri.getAccessMode())) {
      com.valsalia.concurrent.DbFile csCsvFile = new com.valsalia.concurrent.DbFile(
          dir,
          tableNamePattern, dri.getCsvExtension(), true) ;
      csCsvFile.setFlags(dri.getFlags());
      if(com.valsalia.concurrent.DbFile.isFile(csCsvFile, dri.getAccessMode())) {
        csFile = csCsvFile;
      }
    }
    // The file chosen, existing or not, goes to buildTableRows.
    return buildTableRows(rowType, show_indexes, dri,
                          csFile, catalog, directory,
                          tableNamePattern);
  }

  /**
   * Reports no super tables.
   */
  protected FileList getSuperTables(String
                                    catalog, String
                                    schemaPattern,
                                    String tableNamePattern) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Reports no super types.
   */
  protected FileList getSuperTypes(String
                                   catalog, String
                                   schemaPattern, String typeNamePattern,
                                   int dataType,
                                   boolean
                                   java_null) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Reports no user-defined types.
   */
  protected FileList getUdts(String catalog,
                             String schemaPattern,
                             String typeNamePattern) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Builds best-row-identifier rows for one table, with index data included, and rewrites slots 0
   * to 2 with the caller's arguments as getTablePrivileges does.
   */
  protected FileList getBestRowIdentifier(String
                                          catalog, String schemaPattern,
                                          String tableNamePattern) throws
      SQLException {

    catalog= unquote(catalog);
    schemaPattern= unquote(schemaPattern);
    tableNamePattern= unquote(
        tableNamePattern);

    // Row type 4 with show_indexes true.
    FileList v = collectTables(4, true,
                               this, getOptions().directory,
                               catalog, schemaPattern, tableNamePattern);

    for(int i= 0; i < v.size(); i++) {
      Object[] dat= (Object[]) v.get(i);
      dat[0]= catalog;
      dat[1]= schemaPattern;
      dat[2]= tableNamePattern;
    }

    // Sorts on slot 3 only.
    int[] csIndexes= {
        3};
    v.sort(csIndexes, getCollation());
    return v;
  }

  /**
   * Reports no attributes.
   */
  protected FileList getAttributes(String
                                   catalog, String
                                   schemaPattern, String typeNamePattern,
                                   String
                                   attributeNamePattern) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Reports no functions.
   */
  protected FileList getFunctions(String
                                  catalog, String
                                  schemaPattern, String
                                  functionNamePattern) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Reports no function columns.
   */
  protected FileList getFunctionColumns(String
                                        catalog, String
                                        schemaPattern,
                                        String functionNamePattern, String
                                        columnNamePattern,
                                        String extraPattern,
                                        String otherPattern) throws
      SQLException {
    return new FileList(0);
  }

  /**
   * Reports no cross references.
   */
  protected FileList getCrossReference(String
                                       parentCatalog, String
                                       parentSchema, String parentTable,
                                       int[]
                                       foreignCatalogs) throws
      SQLException {
    return new FileList(0);
  }

  /*
   * Retrieves name of files present in the
   * directory represented by the specified
   * catalog path. Returns null if invalid
   * directory path.
   */
  private static final String[]
      listNames(CsvDriver dri,
                File file) {
    // File.list also returns null on an I/O error, so callers treat null as "nothing to list".
    String[] files= null;
    if(file != null && file.isDirectory()) {
      files= file.list();
    }

    return files;
  }

  // members used in manipulation
  //=========================
  protected int createStatementHandlerFor(
      TableWriter table) throws SQLException {
    // The writer must be a TextTable, or the cast throws ClassCastException. The change count from
    // applyChanges is returned.
    return ((TextTable) table).
        applyChanges(getOptions());
  }

  /**
   * Every call fails with an SQLException; the table and rules are not read.
   */
  protected int alterTable(
      com.valsalia.sql.common.TableName table,
      IntHashMap rules) throws SQLException {
    throw SQLState.SQLException(
        "Examplesoft Flatfile (CSV) doesn\'t support ALTER TABLE statement now. If you need that function, please let us know.",
        393216);
  }

  /**
   * Finds the file for a table name and throws when none exists. It also accepts the form
   * schema.extension, such as "orders"."CSV", as the table orders with that extension.
   */
  protected com.valsalia.concurrent.DbFile resolveTable(
      com.valsalia.sql.common.TableName tname) throws SQLException {
    // findTableFile has already chosen between the binary and CSV files.
    com.valsalia.concurrent.DbFile ref=
        findTableFile(tname);
    // A missing file gets one retry: the name may be a file name split at its dot.
    if(!com.valsalia.concurrent.DbFile.exists(ref,getAccessMode())) {
      // a schema part may be the table name and the name part its extension
      if(tname.getSchemaName()!=null && (tname.getTableName().equalsIgnoreCase(fileExtension)||tname.getTableName().equalsIgnoreCase(csvExtension))) {
        // Example: schema "orders" and table "csv" give isCsv true and look up orders with the CSV
        // extension.
        boolean isCsv= tname.getTableName().equalsIgnoreCase(csvExtension);
        // This changes the caller's TableName in place, so after return it names the table without
        // the schema.
        tname.setTableName(tname.getSchemaName());
        tname.setSchemaName(null);
        // locateTableFile is called directly, so the shared-cache checks of findTableFile are
        // skipped for this form.
        ref= locateTableFile(tname, isCsv);
        if(!com.valsalia.concurrent.DbFile.exists(ref,getAccessMode())) {
          throw SQLState.SQLException(
              "Table "+ref+" doesn\'t exist.",
              212992);
        }
      } else {
        // The error names the file that was looked up, which shows the expected path.
        throw SQLState.SQLException(
            "Table "+ref+" doesn\'t exist.",
            212992);
      }
    }
    return ref;
  }

  /**
   * Opens a TextTable for the file and passes the driver's own CsvFormat only when the file's
   * extension equals the CSV extension, ignoring case. Binary files get null.
   */
  protected TableHandler createTableHandler(
      TableId id,
      com.valsalia.concurrent.DbFile unmapped,
      com.valsalia.sql.common.TableName tname, int openMode,
      int type, boolean abstractTable2, boolean cascade) throws
      SQLException {
    return new TextTable(id, unmapped, this.getCsvExtension().equalsIgnoreCase(unmapped.getExtension())?this.getCsvFormat():null, tname, openMode, getAccessMode(),
                         getOptions(), type, abstractTable2, cascade);
  }

  protected StatementHandler createStatementHandler(
      ChangeEvent tableStore, String
      cursorName, int rsType,
      int rsConcurrency, boolean
      rsDown, boolean keepTogether) throws SQLException {
    // The change source must be a RecordWriter, or the cast fails.
    return new TextTable( (RecordWriter) tableStore,
                         cursorName, rsType,
                         getAccessMode(), getOptions(),
                         rsConcurrency, rsDown,
                         keepTogether);
  }

  /**
   * Builds the DbFile for a table name with the CSV or binary extension under the root folder.
   */
  private com.valsalia.concurrent.DbFile
      locateTableFile(com.valsalia.sql.common.TableName tname, boolean isCsv) throws SQLException {
    return resolveTableFile(this,
                            getOptions().directory, tname,
                            true, isCsv?this.getCsvExtension():this.getFileExtension(),
                            true);
  }

  /**
   * Picks the file for a table name. A file already in the TextTable2 shared cache wins, binary
   * first. Otherwise the CSV file is used only if it exists and the binary one does not.
   */
  private com.valsalia.concurrent.DbFile
      findTableFile(com.valsalia.sql.common.TableName tname) throws SQLException {
    
    // Starts from the binary file, which is also the result when neither file is cached or on
    // disk.
    com.valsalia.concurrent.DbFile unmapped = locateTableFile(tname,false);

    // Cache keys come from AbstractTable.buildPathKey, so lookups use the same key that the tables
    // use.
    String path = AbstractTable.buildPathKey(unmapped, getAccessMode());
    // A cached binary entry is returned at once without checking the disk.
    if(!TextTable2.
        getSharedCache().containsKey(path)) {
      com.valsalia.concurrent.DbFile nxtf= locateTableFile(tname, true);
      String path2= AbstractTable.buildPathKey(nxtf, getAccessMode());
      // Example: nothing cached and only orders.CSV on disk gives the CSV file; with both files on
      // disk the binary one is returned.
      if(TextTable2.
         getSharedCache().containsKey(path2)) {
        unmapped= nxtf;
      } else {
        if(com.valsalia.concurrent.DbFile.exists(nxtf, getAccessMode())&&!com.valsalia.concurrent.DbFile.exists(unmapped, getAccessMode())) {
          unmapped= nxtf;
        }
      }
    }
    return unmapped;
  }

  /**
   * Creates a table file from column declarations. Pseudo-columns named _CSV_Separator,
   * _CSV_Quoter and _CSV_Header set a per-table CSV layout and make the table a CSV file. It then
   * issues a CREATE INDEX for primary and unique keys.
   */
  protected int createIndexes(boolean
                              onServer, com.valsalia.sql.common.TableName table,
                              FileList cols, int[][]
                              fbit2) throws
      SQLException {
    // a schema part that is no folder is folded into the table name
    if(table.getSchemaName()!=null &&
       !new File(getOptions().directory, table.getSchemaName()).isDirectory()) {
      // Example: schema "sales" with no such folder and table "orders" become table "sales.orders"
      // with no schema.
      table.setTableName(table.getSchemaName()+"."+table.getTableName());
      table.setSchemaName(null);
    }
    // Stays null unless a pseudo-column is seen; null later means a binary-extension file with no
    // CsvFormat.
    CsvFormat csvFormat= null;
    // Records whether a _CSV_Quoter column has been handled yet, so that a later separator setting
    // does not clear the quoter.
    boolean csvHasQuoter= false;
    // The loop runs backwards so that cols.remove(i) only shifts entries already visited.
    for(int i= cols.size() - 1; i >= 0; i--) {
      ColumnDeclaration col= (ColumnDeclaration) cols.get(i);
      if("_CSV_Separator".
         equalsIgnoreCase(col.
                          columnName)) {
        // The driver format is copied, so per-table settings never change the defaults used by
        // other tables.
        if(csvFormat==null) {
          csvFormat = new CsvFormat(this.csvFormat);
        }
        if(col.value instanceof String &&  ((String)col.value).length()>0) {
          // The value is decoded like the connection property, and only the low byte of its first
          // character is kept.
          byte b= (byte)com.valsalia.global.ObjectUtil.asString(ByteConverter.decode(((String)col.value).toCharArray())).
              charAt(0);
          csvFormat.separator= b;
          // 0x2C is a comma. A different separator turns quoting off unless a quoter was set.
          // Example: with columns (_CSV_Quoter '"', _CSV_Separator ';') or with the reverse order,
          // the quoter still ends up as '"'.
          if(b!=0x2C &&!csvHasQuoter) {
            csvFormat.quoter= null;
          }
        }
        // Pseudo-columns are removed so that they never become real table columns.
        cols.remove(i);
      } else if("_CSV_Quoter".
                equalsIgnoreCase(col.
                                 columnName)) {
        if(csvFormat==null) {
          csvFormat = new CsvFormat(this.csvFormat);
        }
        // An empty string turns quoting off. A non-empty one sets the quote byte from its first
        // character.
        if(col.value instanceof String) {
          if(((String)col.value).length()>0) {
            String str=com.valsalia.global.ObjectUtil.asString(ByteConverter.decode(((String)col.value).toCharArray()));
            csvFormat.quoter= new Byte((byte) str.
                                     charAt(0));
          } else {
            csvFormat.quoter= null; //disable quoters
          }
          // Set only when the value is a String, which is what blocks the separator rule above.
          csvHasQuoter= true;
        }
        cols.remove(i);
      } else if("_CSV_Header".
                equalsIgnoreCase(col.
                                 columnName)) {
        if(csvFormat==null) {
          csvFormat = new CsvFormat(this.csvFormat);
        }
        // Only a Boolean value changes the header flag; the column is removed in any case.
        if(col.value instanceof Boolean) {
          csvFormat.header= ((Boolean)col.value).booleanValue();
        }
        cols.remove(i);
      }
    }
    // The file extension follows the format: CSV when any pseudo-column was seen, binary
    // otherwise. The returned count is kept and the index count is added to it later.
    int dat= TextTable.createTable(onServer,
        locateTableFile(table,
                        csvFormat!=null),
        csvFormat,
        cols, getAccessMode(), getOptions());

    // fbit2[0] holds primary key positions and fbit2[1] holds unique key positions. Both index
    // into cols after the pseudo-columns were removed.
    FileList prim= null;
     if(fbit2!=null && fbit2[0]!=null) {
       prim=new FileList(fbit2[0].length);
       for(int i=0;i<fbit2[0].length;i++) {
         // The entries of cols are read as ColumnDefinition for their names.
         prim.add(((com.valsalia.sql.common.ColumnDefinition)cols.get(fbit2[0][i])).getColumnName());
       }
    }
    FileList uni= null;
    if(fbit2!=null && fbit2[1]!=null) {
      uni= new FileList(fbit2[1].length);
      for(int i=0;i<fbit2[1].length;i++) {
        uni.add(((com.valsalia.sql.common.ColumnDefinition)cols.get(fbit2[1][i])).getColumnName());
      }
    }
    if(prim!=null ||uni!=null) {
      FileList indexColumnNames= new FileList();
      FileList indexColumns= new FileList();
      if(prim!=null) {
        // A multi-column primary key becomes one index. Example: columns id and dt give the name
        // "id_dt" and the definition "id"+"dt" PRIMARY KEY.
        String name= "";
        String def= "";

        for(int i= 0; i < prim.size(); i++) {
          if(i > 0) {
            name+= "_";
            def+= "+";
          }
          name+= prim.get(i);
          def += "\""+prim.get(i)+"\"";
        }
        // Names are wrapped in double quotes so they are kept as given.
        indexColumnNames.add("\""+name+"\"");
        indexColumns.add(def+" PRIMARY KEY");
      }
      if(uni!=null) {
        // Each unique column gets its own single-column index.
        for(int i= 0; i < uni.size(); i++) {
          indexColumnNames.add("\""+uni.get(i)+"\"");
          indexColumns.add("\""+uni.get(i)+"\""+" UNIQUE");
        }
      }
      if(indexColumns.size()>0) {
        TextBuilder createIndexSql= new
            TextBuilder();
        // Example result: CREATE INDEX "id_dt","code" of "orders" ON "sales"."orders" ("id"+"dt"
        // PRIMARY KEY,"code" UNIQUE );
        createIndexSql.append("CREATE INDEX ");

        for(int i= 0; i < indexColumnNames.size(); i++) {
          if(i > 0) {
            createIndexSql.append(',');
          }
          createIndexSql.append((String)indexColumnNames.get(i));
        }
        createIndexSql.append(" of \""+table.getTableName()+"\"");
        createIndexSql.append(" ON ");

        String tableName= "\""+table.getTableName()+"\"";

        // The schema may already be null after the folding above. A catalog is placed in front of
        // it, joined with the platform separator.
        String catalog= table.getSchemaName();
        if(table.getCatalogName()!=null) {
          if(catalog==null) {
            catalog=table.getCatalogName();
          } else {
            catalog=table.getCatalogName()+File.separatorChar+catalog;
          }
        }
        // Without a catalog or schema, the table is named alone.
        if(catalog != null) {
          tableName = "\"" + catalog + "\"." + tableName;
        }
        createIndexSql.append(tableName);

        createIndexSql.append(" (");

        for(int i= 0; i < indexColumns.size(); i++) {
          if(i > 0) {
            createIndexSql.append(',');
          }

          createIndexSql.append((String)indexColumns.get(i));
        }
        createIndexSql.append(" );");

        // The index SQL runs on its own statement, which is closed in finally even when execution
        // fails.
        Statement stmt=createStatement();
        try {
          // The index update count is added to the create count and returned as one total.
          dat+=stmt.executeUpdate(createIndexSql.toString());
        } finally {
          stmt.close();
        }
      }
    }

    return dat;
  }

  /**
   * Resolves the table file and passes it to TextTable.dropTable, with the driver's CsvFormat only
   * for a CSV-extension file.
   */
  protected int createTable(boolean onServer,
                            com.valsalia.sql.common.TableName table) throws SQLException {
    com.valsalia.concurrent.DbFile csFile= findTableFile(table);
    return TextTable.dropTable(onServer,
                               csFile, this.getCsvExtension().equalsIgnoreCase(csFile.getExtension())?this.getCsvFormat():null, getAccessMode(), getOptions());
  }

  /**
   * Resolves the table file and calls TextTable.truncateTable with the collation and, for a CSV
   * file, the driver's format.
   */
  protected int dropTable(boolean onServer,
                          com.valsalia.sql.common.TableName table) throws SQLException {
    com.valsalia.concurrent.DbFile csFile= findTableFile(
        table);
    return TextTable.
        truncateTable(onServer,
                      csFile, this.getCsvExtension().equalsIgnoreCase(csFile.getExtension())?this.getCsvFormat():null, getAccessMode(), getOptions(), getCollation());
  }

  /**
   * Delegates to TextIndexes.createIndex. The writer must be a TextTable, or the cast fails.
   */
  protected int updateRows(boolean
                           onServer,
                           TableWriter tableWriter,
                           String
                           newName, boolean
                           force,
                           IndexInfo[] updates) throws
      SQLException {
    return TextIndexes.
        createIndex(onServer,
                    (TextTable)
                    tableWriter,
                    newName, force,
                    updates, getAccessMode(), getOptions());
  }

  /**
   * Resolves the table file and calls TextIndexes.dropIndex. The boolean argument is true exactly
   * when the file carries the CSV extension.
   */
  protected int updateTableRows(boolean
                                onServer,
                                com.valsalia.sql.common.TableName table,
                                String newName,
                                FileList
                                dropAfterRename) throws
      SQLException {
    com.valsalia.concurrent.DbFile csFile= findTableFile(
        table);
    return TextIndexes.dropIndex(onServer,
                                 csFile,
                                 (this.getCsvExtension().equalsIgnoreCase(csFile.getExtension())?
                                  this.getCsvFormat() : null)!=null,
                                 newName, dropAfterRename,
                                 getAccessMode(), getOptions(), getCollation());
  }

  /**
   * Calls TextIndexes.reindex on the TextTable's store with the given columns and event code.
   */
  protected int updateRowCount(TableWriter
                               tableWriter,
                               FileList
                               indexColumns,
                               int event) throws
      SQLException {
    return TextIndexes.
        reindex(
        ( (TextTable) tableWriter).
        getStore(), tableWriter.getName(),
        indexColumns, event, getAccessMode(), getOptions());
  }

  /**
   * Resolves the table file and calls TextTable.packTable, passing the format only for a CSV file.
   */
  protected int deleteTableRows(boolean
                                onServer,
                                com.valsalia.sql.common.TableName table) throws
      SQLException {
    com.valsalia.concurrent.DbFile csFile= findTableFile(
        table);
    return TextTable.
        packTable(onServer,
                  csFile, this.getCsvExtension().equalsIgnoreCase(csFile.getExtension())?this.getCsvFormat():null, getAccessMode(), getOptions(),
                  getCollation());
  }

}
