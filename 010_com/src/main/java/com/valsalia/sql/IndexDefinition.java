/*
 * Describes one key or index definition: a type code, an optional name, and either column names or
 * a `ColumnInfo` payload. It also turns groups of these into one CREATE INDEX statement string.
 * `splitDefinitions` collects primary-key and unique flags from column definitions, plus
 * table-level key definitions, into an array of slots by kind. `buildIndexSqlFromArrays` reads
 * slots 0 to 2 of such an array and writes the statement text. `buildIndexSql` and
 * `buildIndexSqlFromDefs` are entry points that feed it, the latter after building slot 2 from
 * `ColumnInfo` objects.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

public class IndexDefinition {

  /**
   * This is the type code that `splitDefinitions` treats as a normal index, placed in slot
   * `KEY_INDEX`.
   */
  public static final int TYPE_INDEX = 1972082910;
  public int type;
  /**
   * These are slot positions in the array returned by `splitDefinitions`; slot 5 is never filled
   * there.
   */
  public static final int KEY_SLOT_3 = 3;
  public static final int KEY_SLOT_4 = 4;
  public static final int KEY_SLOT_5 = 5;
  public String name;
  public ObjectArrayList columns;
  public Object payload;
  public static final int KEY_PRIMARY = 0;
  public static final int KEY_UNIQUE = 1;
  public static final int KEY_INDEX = 2;
  public int options = 0;
  public static final int MODE_ASC = 1;
  public static final int MODE_DESC = 2;
  public ObjectArrayList expressions = null;
  public String tableName;

  public IndexDefinition(int type, String name, ObjectArrayList columns) {
    this.type = type;
    this.name = name;
    this.columns = columns;
  }

  /**
   * Returns null when nothing was found. Otherwise it returns five slots: 0 holds the single
   * primary key, 1 the uniques, 2 the normal indexes, and 3 and 4 the type 161 and 110
   * definitions; empty slots stay null. A second primary key throws code 270337, whether both come
   * from columns, both from table-level definitions, or one from each.
   */
  public static ObjectArrayList[] splitDefinitions(ObjectArrayList columns,
                                                   ObjectArrayList keyCols) throws SQLException {
    ObjectArrayList[] result;
    IndexDefinition primaryKey = null;
    ObjectArrayList uniques = new ObjectArrayList(),
        normalKeys = new ObjectArrayList(),
        keys3 = new ObjectArrayList(),
        keys4 = new ObjectArrayList();
    if (columns != null) {
      for (int i = 0; i < columns.size(); i++) {
        Column info = (Column) columns.getElement(i);
        if (info.isPrimaryKey()) {
          if (primaryKey != null) {
            throw ErrorFactory.create("More than one primary key definition" + ": " + info.getText(),
                270337);
          }
          // A column flagged as primary key becomes a one-column definition with type 113 and no
          // name.
          primaryKey = new IndexDefinition(113, null, new ObjectArrayList());
          primaryKey.columns.add(info.getText());
        }

        if (info.isUnique()) {
          // Each unique column gets its own one-column definition, so column-level uniques come
          // before table-level ones in slot 1.
          IndexDefinition item = new IndexDefinition(90, null, new ObjectArrayList());
          item.columns.add(info.getText());
          uniques.add(item);
        }

      }
    }

    if (keyCols != null) {
      for (int i = 0; i < keyCols.size(); i++) {
        IndexDefinition defInfo = (IndexDefinition) keyCols.getElement(i);
        if (defInfo.columns != null) {
          for (int j = 0; j < defInfo.columns.size(); j++) {
            String colName = (String) defInfo.columns.getElement(j);
            // Column names are checked case-insensitively, and only when a column list was given.
            // An unknown name throws code 213249.
            if (columns != null && indexOfColumn(columns, colName) < 0) {
              throw ErrorFactory.create("Invalid column name: " + colName, 213249);
            }
          }
        }

        switch (defInfo.type) {
          case 90: // unique
            uniques.add(defInfo);
            break;
          case 113: // primary key
            if (primaryKey == null) {
              primaryKey = defInfo;
            }
            else {
              throw ErrorFactory.create("More than one primary key definition"
                                        , 270337);
            }
            break;
          case TYPE_INDEX: // normal index
            normalKeys.add(defInfo);
            break;
          case 161:
            keys3.add(defInfo);
            break;
          case 110:
            keys4.add(defInfo);
            break;
          // Definitions with any other type code are dropped without error.
          default:
        }
      }
    }

    if (primaryKey != null || uniques.size() != 0 || normalKeys.size() != 0 || keys3.size() != 0 ||
        keys4.size() != 0) {
      result = new ObjectArrayList[5];
      if (primaryKey != null) {
        result[0] = new ObjectArrayList();
        result[0].add(primaryKey);
      }

      if (uniques.size() != 0) {
        result[1] = uniques;
      }
      if (normalKeys.size() != 0) {
        result[2] = normalKeys;
      }
      if (keys3.size() != 0) {
        result[KEY_SLOT_3] = keys3;
      }
      if (keys4.size() != 0) {
        result[KEY_SLOT_4] = keys4;
      }
    }
    else {
      result = null;
    }
    return result;
  }

  /**
   * Elements that are neither `SqlType` nor `Column` are skipped. The first case-insensitive match
   * wins, and -1 means no match, including for an empty list.
   */
  public static int indexOfColumn(ObjectArrayList columns, String name) {
    for (int i = 0; i < columns.size(); i++) {
      Object osCol = columns.getElement(i);
      String columnName;
      if (osCol instanceof SqlType) {
        columnName = ( (SqlType) osCol).getColumnName();
      }
      else if (osCol instanceof Column) {
        columnName = ( (Column) osCol).getText();
      }
      else {
        continue;
      }
      if (name.equalsIgnoreCase(columnName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Uses the table's own name, no file entry and a null identifier quote.
   */
  public static final String buildIndexSql(StatementInfo tableinfo,
                                           ObjectArrayList[] keys) {
    return buildIndexSqlFromArrays(tableinfo, tableinfo.getTableName()
                                   , null, keys, null
                                   );
  }

  /**
   * Every element goes into slot 2 and is changed in place: `description` comes from the user
   * data, and `name` from the extra data when that is present. An empty list leaves slot 2 null,
   * so the result is null.
   */
  public static final String buildIndexSqlFromDefs(StatementInfo oldTableInfo,
                                                   String srcTableName,
                                                   VfsEntry newEntry,
                                                   ObjectArrayList indexColumns,
                                                   StorageConfig props) {

    ObjectArrayList[] otherColumns = new ObjectArrayList[3];

    for (int i = 0; i < indexColumns.size(); i++) {
      ColumnInfo col2 = (ColumnInfo) indexColumns.getElement(i);

      if (otherColumns[KEY_INDEX] == null) {
        otherColumns[KEY_INDEX] = new ObjectArrayList();
      }
      col2.description = col2.getUserData().toString();
      if (col2.getExtraData() != null) {
        col2.name = col2.getExtraData().toString();
      }
      otherColumns[KEY_INDEX].add(col2);
    }
    return buildIndexSqlFromArrays(oldTableInfo,
                                   srcTableName,
                                   newEntry, otherColumns,
                                   props.identifierQuote);
  }

  /**
   * Returns null when slots 0 to 2 are all null or hold no entries. Slots 3 and 4 are ignored,
   * since the loop stops at `KEY_INDEX`.
   */
  public static final String buildIndexSqlFromArrays(StatementInfo tableinfo,
                                                     String addedTableName,
                                                     VfsEntry oldEntry,
                                                     ObjectArrayList[] tableCols,
                                                     String identifierQuote) {
    if (tableCols == null ||
        tableCols[0] == null && tableCols[1] == null && tableCols[KEY_INDEX] == null) {
      return null;
    }

    ObjectArrayList pks = new ObjectArrayList(),
        keys = new ObjectArrayList();

    for (int k = 0; k <= KEY_INDEX; k++) {
      if (tableCols[k] != null) {
        for (int i = 0; i < tableCols[k].size(); i++) {
          Object o = tableCols[k].getElement(i);
          // `pki` becomes the quoted index name, and `pkd` becomes the entry inside the
          // parentheses.
          String pki = "";
          String pkd = "";
          ColumnInfo colInfo2 = null;
          if (o instanceof IndexDefinition) {
            IndexDefinition columnInfo = (IndexDefinition) o;

            // Multi-column names are joined. Example: columns A and B give the name `A_B` and the
            // entry `"A"+"B"`.
            if (columnInfo.columns != null) {
              for (int j = 0; j < columnInfo.columns.size(); j++) {
                if (j > 0) {
                  pki += "_";
                  pkd += "+";
                }
                pki += columnInfo.columns.getElement(j);
                pkd += "\"" + columnInfo.columns.getElement(j) + "\"";
              }
            }
            else {
              // A definition without columns carries a `ColumnInfo` in `payload`, which supplies
              // the name here and the entry text below.
              colInfo2 = (ColumnInfo) columnInfo.payload;
              pki = colInfo2.getIndexName(identifierQuote);
            }

            // An explicit definition name overrides any derived name.
            if (columnInfo.name != null) {
              pki = columnInfo.name;
            }
          }
          else {
            colInfo2 = (ColumnInfo) o;
            pki = colInfo2.getIndexName(identifierQuote);
          }

          // For a `ColumnInfo`, its `description` replaces any text built above.
          if (colInfo2 != null) {
            pkd = colInfo2.description;
          }

          // The suffix depends on the slot. Plain `IndexDefinition` entries in slot 2 get none.
          // Example: a `ColumnInfo` with type 6 has bit 4 set, so it gets PRIMARY KEY and never
          // UNIQUE.
          switch (k) {
            case KEY_PRIMARY:
              pkd += " PRIMARY KEY";
              break;
            case KEY_UNIQUE:
              pkd += " UNIQUE";
              break;
            case KEY_INDEX:
              // In slot 2, a colInfo2's type bit 4 adds PRIMARY KEY, else bit 2 adds UNIQUE;
              // nullable[0] adds DESC.
              if (colInfo2 == null)
                break;
              if ( (colInfo2.getType() & 4) != 0) {
                pkd += " PRIMARY KEY";
              }
              else if ( (colInfo2.getType() & 2) != 0) {
                pkd += " UNIQUE";
              }

              if (colInfo2.nullable[0]) {
                pkd += " DESC";
              }

              break;

          }

          if (colInfo2 != null && colInfo2.name != null) {
            pkd += " for " + colInfo2.name;
          }

          pks.add("\"" + pki + "\"");
          keys.add(pkd);
        }
      }
    }

    if (keys.size() > 0) {
      StringBuffer sql = new StringBuffer();
      // The output shape is CREATE INDEX "n1","n2" of "file" ON qualified-table (e1,e2 ); with
      // names and entries in the same order.
      sql.append("CREATE INDEX ");
      for (int i = 0; i < pks.size(); i++) {
        if (i > 0) {
          sql.append(',');
        }
        sql.append( (String) pks.getElement(i));
      }

      sql.append(" of \"");
      // For the file part: with no entry, the table name is used. If the entry's base name equals
      // the table name, ignoring case, the name plus the entry's extension is used. Otherwise the
      // entry's raw path is used.
      if (oldEntry == null) {
        sql.append(addedTableName == null ? tableinfo.getTableName() : addedTableName);
      }
      else if (oldEntry.getBaseName().equalsIgnoreCase(tableinfo
                                                       .getTableName())) {
        sql.append(addedTableName == null ? tableinfo.getTableName() : addedTableName);
        if (oldEntry.getExtension() != null) {
          sql.append('.');
          sql.append(oldEntry.getExtension());
        }
      }
      else {
        sql.append(oldEntry.getRawPath());
      }
      sql.append("\"");
      sql.append(" ON ");
      sql.append(StatementInfo.qualifyName(tableinfo,
                                           addedTableName == null ? tableinfo.getTableName() : addedTableName));
      sql.append(" (");
      for (int i = 0; i < keys.size(); i++) {
        if (i > 0) {
          sql.append(',');
        }
        sql.append( (String) keys.getElement(i));
      }
      sql.append(" );");
      return sql.toString();
    }
    else {
      return null;
    }
  }

}
