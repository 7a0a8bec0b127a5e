/*
 * Opens COBOL-backed tables by pairing a CobolSharedTable kept in stateHolder with a per-handle
 * cursor and value array. It also turns parsed COBOL data descriptions into CobolTableMeta record
 * layouts. create opens the shared state first, then builds the handle, stores the state and runs
 * initTable, releasing what was acquired if a later step fails. buildRecordLayout drives the
 * recursive buildFields walk, then resolves redefining and RENAMES items against the resulting
 * field tree; newLayout builds a flat layout from SQL column definitions instead. createTable,
 * createTableFromStream, dropTable and packTable work on the files directly, guarding creation
 * with the shared cache's per-name lock.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Session;
import com.valsalia.sql.FileTable;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.TableDefinition;
import com.valsalia.sql.FileSheet;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.ResourceUtil;
import com.valsalia.sql.VirtualPaths;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A COBOL table handle whose shared state is a CobolSharedTable held in stateHolder. Static helpers
 * build record layouts and create, drop or pack table files.
 */
class CobolTableHandle extends FileTable {

  /**
   * Answers from the layout's hasOccurs flag; in layouts built by buildFields that flag is raised
   * only for an OCCURS item with a DEPENDING ON name.
   */
  @Override
protected boolean isRelative() throws SQLException {
		return getCobolState().layout.hasOccurs;
	}

  /**
   * Order matters for cleanup: if the constructor fails only the shared state exists and is
   * released directly. Once setState has run, the handle holds the state, so an initTable failure
   * releases the handle instead.
   */
  protected static TableCursor create(//
      Session parent, StorageFile file,
      CobolConnection connection, com.valsalia.sql.common.TableName directory,
      int type, int tableType, ConnectionInfo queryContext,int columnDisplayC,
      boolean parseIndex) throws SQLException {
    CobolSharedTable tmp =
    	    CobolSharedTable.openTable(tableType, file,
                connection, type, queryContext);
    CobolTableHandle table = null;
    try {
    	table = new CobolTableHandle(parent, file, directory, type, tableType,
    			queryContext, columnDisplayC, parseIndex);
     }catch (SQLException e) {
   	 tmp.release(type,-1);
      throw e;
    }
    try {
	      table.stateHolder.setState(tmp);
	      initTable(table, tmp,columnDisplayC, type, tableType, queryContext, parseIndex);
	  } catch(SQLException ex) {
		  ResourceUtil.release(table,-1);
	      throw ex;
	     }
    return table;
  }

  /**
   * Builds a fresh table context for the file; the shared state is attached afterwards by create.
   */
  private CobolTableHandle(Session parent, StorageFile file,
      com.valsalia.sql.common.TableName directory, int type, int tableType,
      ConnectionInfo queryContext,int columnDisplayC, boolean parseIndex) throws SQLException {
    super(CobolConnection.createTableContext(parent, file.getName(), directory,
        type, queryContext), directory.getName());
  }

  /**
   * Uses the parent's context (ownsContext false) and state already present in stateHolder, so
   * initTable can run at once; on failure this handle is released before rethrowing.
   */
  protected CobolTableHandle(FileSheet parent, String tableName,//
      int type, int tableType,
      ConnectionInfo queryContext,int columnDisplayC, boolean parseIndex) throws SQLException {
    super(parent, tableName);
    ownsContext = false;
    try {
	    initTable(this, this.getCobolState(), columnDisplayC, type, tableType,
	        queryContext, parseIndex);
    } catch(SQLException ex) {
    	ResourceUtil.release(this,-1);
    	throw ex;
    }
  }

  /**
   * Loads the shared table, prepares it for the access type and builds indexes before anything
   * reads its columns. A default descriptor is set only when the holder has none. values is sized
   * to the column count, and the cursor is opened last, after the descriptor is settled.
   */
  private static final void initTable(CobolTableHandle table,
	      CobolSharedTable tmp, int columnDisplayC, int type, int tableType,
	      ConnectionInfo queryContext, boolean parseIndex)
	      throws SQLException {
	    tmp.ensureLoaded(queryContext);
	    tmp.prepareAccess(type);
	    tmp.ensureIndexes(parseIndex,queryContext);
	    if (table.stateHolder.getDescriptor() == null
	        && tmp.getDefaultDescriptor() != null)
	      table.stateHolder.setDescriptor(tmp.getDefaultDescriptor());
	    table.values = new CobolValue[tmp.getColumnCount()];
	    table.cursor = tmp.openCursor(table.stateHolder, columnDisplayC);
	  }

  protected CobolSharedTable getCobolState()
      throws SQLException {
    return (CobolSharedTable)stateHolder.getState();
  }

  /**
   * Relies on initTable having set cursor; the row mode comes from the cursor itself.
   */
  @Override
  public boolean hasNext() throws SQLException {
    return this.getCobolState().hasNextRow(cursor, cursor.rowMode);
  }

  /**
   * Recursively turns DataItems into CobolFields and sorts them into the destination lists; offset
   * is the nesting depth, 0 at the top and one more per recursion. The returned array excludes
   * items with rawText. Each returned field gets precision equal to its index and scale equal to
   * its byte offset among the returned siblings. At depth 0 the method also sets the table's
   * columnCount and keyLength.
   */
  private static final CobolField[] buildFields(
      CobolTableMeta table, int offset,
      ObjectList sourceFields, ObjectList destColumns, ObjectList destGroups,
      ObjectList destLevels, ObjectList destConditions, ObjectList destDependingGroups,
      ConnectionInfo queryContext,
      boolean unwrapInline, boolean hasDependingInside)
      throws SQLException {
    ObjectList fields = new ObjectList(sourceFields.size());
    CobolField field;
    int fieldOffsetType;
    int totalLength = 0;
    boolean hasOccursBefore = false;
    for (int i = 0; i < sourceFields.size(); i++) {
      DataItem srcField = (DataItem) sourceFields.get(i);
      field = new CobolField(table.recordLength, srcField, table,
          queryContext.charSet);
      // The code stored in field.offset starts at 0, or 4 once hasOccursBefore is set. It becomes
      // 2/6 for a fixed OCCURS, 3/7 for OCCURS DEPENDING ON, is raised from 0 to 1 or from 4 to 5
      // for some groups, and is 16 for rawText items.
      fieldOffsetType = hasOccursBefore ? 4 //
          : 0;

      if (srcField.occursClause != null) {
        Object[] occursClauses = (Object[]) srcField.occursClause.payload;

        // The payload holds [lower bound or null, times, depending name, index list]; with no
        // lower bound occursFrom equals occursTimes, so OCCURS 5 gives 5 and 5.
        field.occursTimes = ((Number) occursClauses[1])
            .intValue();
        field.occursFrom =
            occursClauses[0] == null //
                ? field.occursTimes
                : ((Number) occursClauses[0]).intValue();
        QualifiedName dependingQn =
            (QualifiedName) occursClauses[2];
        ObjectList indexes =
            (ObjectList) occursClauses[3];
        if (indexes != null)
          throw SQLState.SQLException( //
              "OCCURS clause contains index expression. Please email support@vendor.example .",
              40960);

        if (dependingQn != null) {
          fieldOffsetType =
              hasOccursBefore ? 7 : 3;
          field.dependingOn =
              dependingQn.getQualifiedName();
          // The extent is the position of the lower-cased name in destDependingGroups, appending
          // new names. "CNT", then "cnt", then "N2" get extents 0, 0 and 1, so items depending on
          // one name share an extent.
          field.extent =
              destDependingGroups.indexOf(field.dependingOn.toLowerCase());
          if (field.extent < 0) {
            field.extent = destDependingGroups.size();
            destDependingGroups.add(field.dependingOn.toLowerCase());
          }
          // From here on later siblings in this call take codes 4 to 7.
          hasOccursBefore = true;
          table.hasOccurs = true;
        } else {
          fieldOffsetType =
              hasOccursBefore ? 6 : 2;
        }
      }

      if (srcField.children != null) { // group
        // A group is inline only while the caller is unwrapping and both occursFrom and
        // occursTimes are 1.
        boolean isInline =
            unwrapInline && field.occursFrom == 1
                && field.occursTimes == 1;
        // Children inside a rawText group are walked with hasDependingInside set, so none of them
        // reach the column or group lists.
        field.children =
            buildFields(table, offset + 1, srcField.children,
                destColumns, destGroups, destLevels,
                destConditions, destDependingGroups,
                queryContext,
                isInline, hasDependingInside
                    || srcField.rawText != null);
        // hasOccurs is table-wide, so after any nested group, a depending item seen anywhere so
        // far switches the remaining siblings to codes 4 to 7.
        if (!hasOccursBefore && table.hasOccurs)
          hasOccursBefore = true;

        // Children of an ordinary top-level group keep a null parent; the RENAMES handling in
        // buildRecordLayout tests that parent to choose how a type is derived.
        if (offset > 0 || srcField.rawText != null)
          for (int j = 0; j < field.children.length; j++)
            field.children[j].parent = field;

        // Branch order: rawText goes to destConditions with code 16. A group that is not inline
        // while the caller unwraps becomes a column. A childless group goes to destLevels. Any
        // other group goes to destGroups.
        if (srcField.rawText != null) {
          destConditions.add(field);
          fieldOffsetType = 16;
        } else if (unwrapInline != isInline) {
          // Inside a DEPENDING scope nothing is listed as a column or group.
          if (!hasDependingInside)
            destColumns.add(field);
          switch (fieldOffsetType) {
            case 0:
              fieldOffsetType = 1;
              break;
            case 4:
              fieldOffsetType = 5;
              break;
          }
        } else if (!hasDependingInside
            && srcField.children.size() < 1) { // no children item
          if (destLevels == null)
            destLevels = new ObjectList();
          destLevels.add(field);
        } else {
          if (!hasDependingInside)
            destGroups.add(field);
          switch (fieldOffsetType) {
            case 0:
              fieldOffsetType = 1;
              break;
            case 4:
              fieldOffsetType = 5;
              break;
          }
        }

      } else if (srcField.rawText != null) {
        destConditions.add(field);
        fieldOffsetType = 16;
      } else { // atomic item
        // An atomic item needs either a data type or a nonzero byte length.
        if (srcField.dataType == null
            && field.getByteLength() == 0)
          throw SQLState.SQLException(field.getName()
              + " has an unknow format. Please email support@vendor.example for support.",
              34 << 12);

        // Atomic items become columns only along a chain of inline groups from the top, where
        // unwrapInline is still true.
        if (unwrapInline && !hasDependingInside)
          destColumns.add(field);
      }

      // computeUsage reads field.offset, so the code must be stored before the call.
      field.offset = fieldOffsetType;
      computeUsage(field);

      // For example, byte lengths 4, 10 and 2 give scales 0, 4 and 14 and a totalLength of 16.
      if (srcField.rawText == null) {
        field.precision = fields.size();
        field.scale = totalLength;
        fields.add(field);
        totalLength += field.getByteLength();
      }
    }

    CobolField[] array =
        new CobolField[fields.size()];
    fields.toArray(array);
    // Only the outermost call sets the table totals. With a depending OCCURS, keyLength sums each
    // top-level field's computeOccursLength instead of copying columnCount.
    if (offset == 0) {
      table.columnCount = totalLength;
      if (table.hasOccurs) {
        table.keyLength = 0;
        for (int j = 0; j < array.length; j++)
          table.keyLength +=
              array[j].computeOccursLength();
      } else {
        table.keyLength = table.columnCount;
      }
    }
    return array;
  }

  /**
   * Sets a type only on groups, switching on the code stored in field.offset. Codes without the 2
   * bit copy a single child's type; with several children the distinct types are counted, stopping
   * at the second. Only an all-12 set keeps 12: children 12,12 give 12, while 12,4 or 4,4 give
   * 2000. Codes with the 2 bit always give 2000, and any other code, such as 16, leaves the type
   * unchanged.
   */
  private static final void computeUsage(CobolField field) {
    if (field.children != null) {
      switch (field.offset) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 8:
        case 9:
        case 12:
        case 13:
          if (field.children.length == 1) {
            field
                .setSqlType(field.children[0].getSqlType());
          } else {
            IntList usageUniqueSet =
                new IntList();
            for (int i = 0; i < field.children.length; i++) {
              int usage =
                  field.children[i].getSqlType();
              if (!usageUniqueSet.contains(usage)) {
                usageUniqueSet.add(usage);
                if (usageUniqueSet.size() > 1)
                  break;
              }
            }

            if (usageUniqueSet.size() == 1
                && usageUniqueSet.get(0) == 12)
              field.setSqlType(usageUniqueSet
                  .get(0));
            else
              field
                  .setSqlType(2000);
          }
          break;

        case 2:
        case 3:
        case 6:
        case 7:
        case 10:
        case 11:
        case 14:
        case 15:
          field
              .setSqlType(2000);
          break;
      }
    }
  }

  /**
   * Depth-first and case-insensitive; a parent is tested before its children, so the first match
   * in declaration order wins.
   */
  private static final CobolField findField(
      CobolField[] fields, String name) {
    for (int i = 0; i < fields.length; i++) {
      CobolField field = fields[i];
      if ((name).equalsIgnoreCase(field.name)) {
        return field;
      } else if (field.children != null) {
        field = findField(field.children, name);
        if (field != null) {
          return field;
        }
      }
    }
    return null;
  }

  // Collects the fields from firstName up to targetName in declaration order.
  private static final boolean searchFieldPath(
      ObjectList nodes, CobolField[] fields,
      String firstName, String targetName) {
    for (int i = 0; i < fields.length; i++) {
      // nodes is the search state. While it is empty the walk looks for firstName; after that
      // every visited field, including group children, is appended until targetName matches. For
      // A(B,C),D with range B THROUGH D the result is B, C, D. A first name equal to the target
      // stops after one node.
      String nodeName =
          nodes.size() == 0 ? firstName : targetName;
      CobolField field = fields[i];

      if ((nodeName)
          .equalsIgnoreCase(field.name)) {
        nodes.add(field);
        if (nodeName == targetName
            || (targetName)
                .equalsIgnoreCase(firstName))
          return true;
        nodeName = targetName;
      } else if (nodeName == targetName) {
        nodes.add(field);
      }

      if (field.children != null
          && searchFieldPath(nodes, field.children,
              firstName, targetName))
        return true;
    }
    return false;
  }

  protected static final void buildRecordLayout(
      CobolTableMeta table, RecordBuilder builder,
      ConnectionInfo queryContext) throws SQLException {
    table.tableName = builder.recordName;
    table.connection = builder.context;
    ObjectList fields = new ObjectList();
    ObjectList groups = new ObjectList();
    ObjectList renames = new ObjectList();
    ObjectList levels = new ObjectList();
    ObjectList dependingGroups = new ObjectList();
    // The lists receive: fields the columns, groups the groups, renames the childless groups,
    // levels the rawText items, and dependingGroups the depending names.
    table.fields =
        buildFields(table, 0, builder.rootItems, fields,
            groups, renames, levels, dependingGroups,
            queryContext, true, false);
    table.columns =
        new CobolField[fields.size()];
    fields.toArray(table.columns);

    // Each rawText item is resolved by its redefines name, first anywhere under the columns, then
    // among earlier rawText items and their children. The match becomes its parent and the item
    // joins groups.
    for (int i = 0; i < levels.size(); i++) {
      CobolField field = (CobolField) levels.get(i);
      CobolField dependsField =
          findField(table.columns, field.redefines);
      if (dependsField == null) {
        for (int j = 0; j < i; j++) {
          CobolField beforeField =
              (CobolField) levels.get(j);
          if ((field.redefines)
              .equalsIgnoreCase(beforeField.getName())) {
            dependsField = beforeField;
            break;
          } else if (beforeField.children != null) {
            dependsField =
                findField(beforeField.children,
                    field.redefines);
            if (dependsField != null)
              break;
          }
        }
      }

      if (dependsField == null)
        throw SQLState.SQLException(field.getName()
            + " redefines to an unknown "
            + field.redefines
            + " name. Please email support@vendor.example for support.",
            34 << 12);

      field.parent = dependsField;
      groups.add(field);
    }

    // Each RENAMES ... THROUGH item covers the field range searchFieldPath collects over the whole
    // tree; an empty range is an error.
    if (builder.multiItems != null) {
      for (int i = 0; i < builder.multiItems.size(); i++) {
        DataItem tempField =
            (DataItem) builder.multiItems.get(i);
        QualifiedName[] qns =
            (QualifiedName[]) tempField.renamesClause.payload;
        ObjectList nodes =
            new ObjectList();
        searchFieldPath(nodes, table.fields,
            qns[0].getQualifiedName(), qns[1]
                .getQualifiedName());

        if (nodes.size() == 0)
          throw SQLState.SQLException(
              " RENAMES clause has wrong colum name "
                  + qns[0].getQualifiedName()
                  + " THROUGH "
                  + qns[1].getQualifiedName(),
              34 << 12);

        CobolField field =
            new CobolField(table.recordLength,
                tempField, table,
                queryContext.charSet);
        field.children =
            new CobolField[nodes.size()];
        nodes.toArray(field.children);
        // A range starting at a field with no parent gets its type from computeUsage and its scale
        // from the first field; otherwise its type is 2000.
        if (field.children[0].parent == null) {
          computeUsage(field);
          field.scale =
              field.children[0].scale;
        } else {
          field
              .setSqlType(2000);
        }
        groups.add(field);
        field.offset = 1;
      }
    }

    // A single-name RENAMES wraps one existing field and goes to renames rather than groups.
    if (builder.singleItems != null) {
      for (int i = 0; i < builder.singleItems.size(); i++) {
        DataItem tempField =
            (DataItem) builder.singleItems.get(i);
        QualifiedName[] qns =
            (QualifiedName[]) tempField.renamesClause.payload;

        CobolField field =
            new CobolField(table.recordLength,
                tempField, table,
                queryContext.charSet);
        field.children =
            new CobolField[] {
              findField(table.fields, qns[0]
                  .getQualifiedName()) };
        if (field.children[0] == null)
          throw SQLState.SQLException(
              " RENAMES clause has wrong colum name "
                  + qns[0].getQualifiedName(),
              34 << 12);

        if (field.children[0].parent == null) {
          computeUsage(field);
          field.scale =
              field.children[0].scale;
        } else {
          field
              .setSqlType(2000);
        }
        renames.add(field);
      }
    }

    // Arrays are assigned only when non-empty; otherwise groups and renames keep the value the
    // constructor left.
    if (groups.size() > 0) {
      table.groups =
          new CobolField[groups.size()];
      groups.toArray(table.groups);
    }
    if (renames.size() > 0) {
      table.renames =
          new CobolField[renames.size()];
      renames.toArray(table.renames);
    }

    // conditions[i] is indexed the same way as the extents assigned in buildFields, so an extent
    // selects its depending field here.
    if (dependingGroups.size() > 0) {
      table.conditions =
          new CobolField[dependingGroups.size()];
      for (int i = 0; i < dependingGroups.size(); i++) {
        table.conditions[i] =
            findField(table.columns,
                (String) dependingGroups.get(i));
        if (table.conditions[i] == null)
          throw SQLState.SQLException(
              dependingGroups.get(i)
                  + " is not atomic depending name. Please email support@vendor.example for support.",
              34 << 12);
      }
    }
  }

  /**
   * Builds a flat layout from SQL columns. precision is the column index, scale the running byte
   * offset, and fields and columns share one array. For example, lengths 8 and 20 give scales 0
   * and 8 and columnCount 28, and keyLength equals columnCount.
   */
  protected static CobolTableMeta newLayout(TableDefinition parent,
      int type, ObjectList columnList,
      ConnectionInfo queryContext) throws SQLException {
    CobolTableMeta tableMeta =
        new CobolTableMeta(parent, type);
    tableMeta.columns =
        new CobolField[columnList.size()];
    for (int i = 0; i < columnList.size(); i++) {
      ColumnInfo item =
          (ColumnInfo) columnList.get(i);
      tableMeta.columns[i] =
          new CobolField(item, tableMeta,
              queryContext.charSet);
      tableMeta.columns[i].precision = i;
      tableMeta.columns[i].scale =
          tableMeta.columnCount;
      tableMeta.columnCount +=
          tableMeta.columns[i].getByteLength();
    }
    tableMeta.fields = tableMeta.columns;
    tableMeta.keyLength = tableMeta.columnCount;
    return tableMeta;
  }

  protected static final int createTable(
      boolean canCreateIndex, StorageFile file,
      ObjectList columnList, int type,
      ConnectionInfo queryContext, CobolConnection connection)
      throws SQLException {
    boolean createMainFile = true;
    // An existing file, or any embedded file, is reused and the main file is not created; an
    // existing directory is an error.
    if (file.exists()) {
      if (file.isFile()
          || file instanceof com.valsalia.concurrent.EmbeddedFile)
        createMainFile = false;
      else
        throw SQLState.SQLException(
            "Failed to create table "
                + file
                + " because there is a directory with the same name.",
            60 << 12);
    }
    CobolTableMeta tableMeta =
        newLayout(
            connection.getParserOptions(), connection.dialect,
            columnList, queryContext);

    // For a virtual path the layout is handed to defineView and no files are created here.
    if (VirtualPaths.isVirtual(file.getPath())) {
      return connection.dataFiles.defineView(
          canCreateIndex, file.getPath(), tableMeta);
    } else {
      String tableName =
          CobolSharedTable.getCacheKey(file, type);
      // When canCreateIndex is set and the name is already registered or locked, nothing is done
      // and 0 is returned.
      if (canCreateIndex
          && (connection.dataFiles.findByName(tableName) != null || CobolSharedTable
              .getSharedCache()
              .isLocked(tableName))) {
        return 0;
      } else {
        // The lock is waited for up to queryContext.timeout; failing to get it throws.
        if (!CobolSharedTable.getSharedCache().tryLock(tableName,
            queryContext.timeout)) {
          throw SQLState.SQLException(
              "Failed to define a table view "
                  + file
                  + " because its relative table is open.",
              60 << 12);
        }
        try {
          int createdFileCount = 0;
          if (createMainFile) {
            com.valsalia.concurrent.FileFactory.createFile(file,
                null, type, queryContext);
            createdFileCount++;
          }

          // For non-embedded files a description file with the first description extension is
          // created only if absent, holding the layout's buildHeader output.
          if (!(file instanceof com.valsalia.concurrent.EmbeddedFile)) {
            StorageFile metaFile =
                file.withExtension(connection.descriptionExtensions[0]);
            if (!metaFile.exists()) {
              com.valsalia.concurrent.FileFactory
                  .createFile(metaFile, tableMeta
                      .buildHeader(), type,
                      queryContext);
              createdFileCount++;
            }
          }

          // Returns 0 to 2, the number of files actually created.
          return createdFileCount;
        } finally {
          // Runs on every path once the lock is taken, so the definition is registered even when
          // file creation throws.
          CobolSharedTable.getSharedCache().unlock(tableName);
          connection.dataFiles.put(
              canCreateIndex, tableName,
              tableMeta);
        }
      }
    }
  }

  /**
   * Performs the same existence, registration and lock checks as createTable but takes the
   * contents from stream and registers no layout. A file that already exists is left unwritten and
   * 0 is returned.
   */
  protected static final int createTableFromStream(
      boolean canCreateIndex, StorageFile file,
      InputStream stream, int type,
      ConnectionInfo queryContext, CobolConnection connection)
      throws SQLException {

    boolean createMainFile = true;
    if (file.exists()) {
      if (file.isFile()
          || file instanceof com.valsalia.concurrent.EmbeddedFile)
        createMainFile = false;
      else
        throw SQLState.SQLException(
            "Failed to create table "
                + file
                + " because there is a directory with the same name.",
            60 << 12);
    }
    String tableName =
        CobolSharedTable.getCacheKey(file, type);
    if (canCreateIndex
        && (connection.dataFiles.findByName(tableName) != null || CobolSharedTable
            .getSharedCache()
            .isLocked(tableName))) {
      return 0;
    } else {
      if (!CobolSharedTable.getSharedCache().tryLock(tableName,
          queryContext.timeout)) {
        throw SQLState.SQLException(
            "Failed to define a table view "
                + file
                + " because its relative table is open.",
            60 << 12);
      }
      try {
        int createdFileCount = 0;
        if (createMainFile) {
          com.valsalia.concurrent.FileFactory.createFile(file, null,
              type, queryContext);
          com.valsalia.concurrent.RandomFile md =
              com.valsalia.concurrent.FileFactory
                  .open(file, 1, type,
                      queryContext);
          // The file is closed even if copying the stream fails.
          try {
        	  md.writeStream(0L,stream);
          } finally {
        	  md.close();
        	  md = null;
          }
          createdFileCount++;
        }
        return createdFileCount;
      } finally {
        CobolSharedTable.getSharedCache().unlock(tableName);
      }
    }
  }

  protected static final int dropTable(
      boolean ifExist, StorageFile file,
      CobolConnection connection, int type,
      ConnectionInfo queryContext) throws SQLException {
    if (!file.exists()) {
      if (ifExist)
        return 0;
      else
        throw SQLState.SQLException(
            "Failed to drop table "
                + file
                + " because it doesn't exist.",
            52 << 12);
    }

    if (!file.isFile())
      throw SQLState.SQLException(
          "Failed to drop table "
              + file
              + " because it is a directory, not a file.",
          52 << 12);

    // The table is opened with mode 1 and held while its files are collected, then released before
    // anything is deleted.
    CobolSharedTable table = null;
    ObjectList filesToDrop =
        new ObjectList(5);
    try {
      table = CobolSharedTable.openTable(type,
          file, connection, 1, queryContext);

      filesToDrop.add(file);

      StorageFile metaFile =
          file.withExtension(connection.descriptionExtensions[0]);
      if (metaFile.isFile())
        filesToDrop.add(metaFile);
      removeTableFiles(filesToDrop, file, type,
          queryContext, true);

    } finally {
      if (table != null){
        table.release(1, -1);
        table = null;
      }
    }

    for (int i = 0; i < filesToDrop.size(); i++) {
      ((StorageFile)filesToDrop.get(i)).delete();
    }

    // Returns how many files were listed for deletion.
    return filesToDrop.size();
  }

  /**
   * Opens the table with mode 1, loads it and builds its indexes before packing. The row buffer
   * uses a display width of 10 and the table's column count and row format, and the table is
   * released even if packing throws.
   */
  protected static final int packTable(
	      boolean ifExist, StorageFile file,
	      CobolConnection connection, int type,
	      ConnectionInfo queryContext, String buffer) throws SQLException {
	    if (!file.exists()) {
	      if (ifExist)
	        return 0;
	      else
	        throw SQLState.SQLException(
	            "Failed to pack table "
	                + file
	                + " because it doesn't exist.",
	            52 << 12);
	    }

	    if (!file.isFile())
	      throw SQLState.SQLException(
	          "Failed to pack table "
	              + file
	              + " because it is a directory, not a file.",
	          52 << 12);

	    CobolSharedTable table = null;
	    try {
	      CobolSharedTable.getCacheKey(file, type);
	      table = CobolSharedTable.openTable(type,
	          file, connection, 1, queryContext);
	      table.ensureLoaded(queryContext);
	      table.ensureIndexes(true,queryContext);
	      int columnDisplayC = 10;
	      RecordBuffer rowBuffer = new RecordBuffer(columnDisplayC, table.getColumnCount(), table.getRowFormat());
	      return table.packTable(file.getName(), columnDisplayC, rowBuffer, queryContext);
	    } finally {
	      if (table != null){
	        table.release(1, -1);
	        table = null;
	      }
	    }
	  }

  /**
   * Appends to files the entries IndexCatalog.collect finds through the metadata file, then the
   * metadata file itself when includeMetaFile is set and it exists. Only when collect returns 0 is
   * findIndexFile consulted; its result is added if non-null and not already listed.
   */
  protected static final void removeTableFiles(ObjectList files,
      StorageFile mainFile, int type, ConnectionInfo queryContext,
      boolean includeMetaFile) throws SQLException {

    StorageFile metaFile =
        CobolIndexTable.findMetaFile(mainFile);
    int metaFileLen =
        IndexCatalog.collect(files, metaFile, type,
            queryContext.charSet);
    if (includeMetaFile && metaFile.isFile()) {
      files.add(metaFile);
    }

    if (metaFileLen == 0) {
      StorageFile indexFile =
          CobolIndexTable.findIndexFile(
              mainFile, type);
      if (indexFile != null
          && !files.contains(indexFile)) {
        files.add(indexFile);
      }
    }
  }

  /**
   * opcode and needGroups are passed straight to the shared table.
   */
  @Override
  protected ObjectList fetchRows(int opcode, boolean needGroups,
      String propertyArray) throws SQLException {
    return getCobolState()
        .findIndexes(opcode, needGroups);
  }
}
