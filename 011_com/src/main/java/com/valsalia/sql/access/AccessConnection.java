/*
 * Serves as the Access database back end of the SQL layer. It extends AbstractDatabase and answers
 * its metadata, DDL and maintenance callbacks by opening the database file through
 * AccessDatabaseFile, doing one operation and releasing the file again. Most methods follow the
 * same open, work, release pattern: the same mode integer goes to openDatabaseFile and releaseFile
 * inside try/finally, so the file is handed back even when the work throws. Catalog objects are
 * listed with listTables and then opened one at a time with AccessDatabaseFile.openTable, whose
 * result is sorted by type: AccessTable for tables and StoredQuery for views and procedures, with
 * StorageView wrappers unwrapped first. The versionNumber property picks the default extension,
 * the version name and the header bytes of new files.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.CachedFile;
import com.dorlafen.concurrent.CustomDataSource;
import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.FileHeader;
import com.dorlafen.concurrent.StorageView;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.Calendars;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.MessageHeader;
import com.dorlafen.msg.MessageHandler;
import com.valsalia.sql.AbstractDatabase;
import com.valsalia.sql.ConnectionFactory;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.ObjectAccessor;
import com.valsalia.sql.StoredQuery;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TableSource;
import com.valsalia.sql.UpdatableCursor;
import com.valsalia.sql.ViewFactory;

import java.io.InputStream;
import java.sql.SQLException;

public final class AccessConnection extends AbstractDatabase {

  /**
   * Built-in file extensions. The constructor never writes into this shared array; it only points
   * the instance field at a new, longer array.
   */
  private static final String[] defaultExtensions = { "mdb", "mde", "accdb", "accde", "accdr" };
  /**
   * Per-connection extension list. It starts as the shared default array and is replaced only when
   * the otherExtension option is set.
   */
  private String[] extensions = defaultExtensions;

  protected String[] getExtensions() {
    return extensions;
  }

  /**
   * Object types asked of every database file by collectTables, whatever filter the caller passed.
   * The caller's filter is applied afterwards.
   */
  private static final String[] tableTypes = { "TABLE", "SYSTEM TABLE", "VIEW", "LINKED TABLE" };

  /**
   * Single type name used to list stored queries for the procedure, procedure-column and
   * stored-procedure lookups.
   */
  protected static final String[] procedureTypes = { "PROCEDURE" };

  /**
   * Merges extra extensions, sets the page size from lockType, registers the extensions and stamps
   * a state value on the config. When a non-empty path names a file, it opens and releases that
   * database once, so a file that cannot be opened makes the constructor throw.
   */
  public AccessConnection(StoreConfig aConfig, MessageHandler stat) throws SQLException {
    super(aConfig, stat);
    if (aConfig.properties != null) {
      // The option is looked up under two spellings. The value is a comma list such as "dbx,xyz".
      String str = aConfig.getOption("otherExtension", "OtherExtension");
      if (str != null) {
        ObjectArrayList arraylist = StringUtil.splitList(str, ',');
        // User extensions come first, then the current list. For example, "dbx,xyz" gives {dbx,
        // xyz, mdb, mde, accdb, accde, accdr}.
        arraylist.addArray(extensions);
        extensions = new String[arraylist.size()];
        arraylist.copyInto(extensions);
      }
      // A null or unrecognised lockType maps to 4096. The result is stored in pageSize, which is
      // later passed as the first argument of AccessDatabaseFile.openTable. This runs only when
      // properties are present; otherwise pageSize keeps whatever the config already held.
      aConfig.pageSize = parseLockType(aConfig.getOption("lockType"));
    }
    // Runs after the merge, so any user extensions are registered together with the built-in ones.
    registerExtensions(getFileFilter(), aConfig, extensions);
    // Keeps only the remainder of the current time modulo 4096, so for a non-negative clock value
    // the state lies in 0 to 4095.
    aConfig.state = (int) (Calendars.now() % 4096L);
    // The probe runs only for a non-empty path whose page manager reports a file. A directory or
    // an empty path skips it.
    if ((aConfig.databasePath != null && aConfig.databasePath.length() > 0) && (aConfig.pageManager.isFile())) {
      CachedFile enumeratefile = null;
      int i = 6;
      try {
        // If the open throws, enumeratefile stays null and the finally block still calls
        // releaseFile with it and the same mode.
        enumeratefile = openDatabaseFile(aConfig.pageManager, i);
      } finally {
        releaseFile(enumeratefile, i, getConfig().delayedCloseMillis);
      }
    }
  }

  /**
   * Matching is case-insensitive and checked in order. For example, "access" gives 1, "MULTIJVM"
   * gives 8192, "OnlyDatabaseLock" gives 2, and null or "foo" gives 4096.
   */
  protected static final int parseLockType(String locktype) {
    if ("ACCESS".equalsIgnoreCase(locktype)) {
      return 1;
    }
    if ("MultiJVM".equalsIgnoreCase(locktype)) {
      return 8192;
    }
    if ("OnlyDatabaseLock".equalsIgnoreCase(locktype)) {
      return 2;
    } else {
      return 4096;
    }
  }

  /**
   * Builds the evaluation banner from the version parts. For example, major 3 and minor 1 give
   * "Version 3.1 For Evaluation Purpose".
   */
  protected String getEvaluationVersion() {
    return (new StringBuffer()).append("Version ").append(getVersionMajor()).append(".").append(getVersionMinor()).append(
        " For Evaluation Purpose").toString();
  }

  /**
   * Fills arraylist with rows of name, type and remarks for every object that passes the type
   * filter and name pattern. Views that are stored queries get their SQL as remarks.
   */
  protected void collectTables(ObjectArrayList arraylist, DataSource idatasource, String namePattern, String types[])
      throws SQLException {
    // A null result means the file holds nothing to list, and nothing is added.
    TableInfo tables[] = listTables(this, idatasource, tableTypes);
    if (tables == null) {
      return;
    }
    for (int i = 0; i < tables.length; i++) {

      // A null types array keeps every type. Otherwise the object's type name has to be found in
      // the caller's array.
      if (types == null || ArrayCopier.indexOf(types, tables[i].getTypeName()) >= 0) {

        // Names are stored encoded and are decoded with the connection charset before pattern
        // matching.
        String name = tables[i].decodeName(getCharset());
        if (matchesPattern(name, namePattern)) {
          // The third slot starts as the name and is overwritten with the query SQL only for a
          // view that opens as a usable stored query.
          String row[] = new String[] { name, tables[i].getTypeName(), name };
          if ("VIEW".equalsIgnoreCase(tables[i].getTypeName())) {
            try {
              Object obj = AccessDatabaseFile.openTable(getConfig().pageSize, idatasource, name, 6, getConfig());
              if (obj instanceof StoredQuery) {
                StoredQuery query = (StoredQuery) obj;
                // A view that returns no result set or needs parameters is dropped from the
                // listing entirely, not just left without SQL.
                if (!query.returnsResult() || query.getParameterCount() != 0) {
                  continue;
                }
                row[2] = query.sql;
              }
            } catch (SQLException sqlexception) {
              // a view that cannot be opened is still listed, with its name as remarks
            }
          }
          arraylist.add(row);
        }
      }
    }
  }

  /**
   * Only request kind 1 is answered: it returns the user names of the database given as obj. Any
   * other kind returns null.
   */
  protected String[] getResultInfo(int i, Object obj) throws SQLException {
    switch (i) {
    case 1:
      AccessDatabaseFile accessdatabase3 = null;
      int k = 6;
      try {
        // The cast of obj happens inside the try. A non-DataSource argument therefore ends up in
        // the general Exception branch below and comes back as a two-element array.
        accessdatabase3 = (AccessDatabaseFile) openDatabaseFile((DataSource) obj, k);
        return accessdatabase3.getUserNames();
      } catch (SQLException sqlexception) {
        // Failures are returned as data, not thrown: element 0 is the SQL state and element 1 is
        // the message.
        return (new String[] { sqlexception.getSQLState(), sqlexception.getMessage() });
      } catch (Exception exception) {
        // Non-SQL exceptions get the SQL state that ErrorUtil maps from this fixed code.
        return (new String[] { ErrorUtil.getSqlState(270336), exception.getMessage() });
      } finally {
        releaseFile(accessdatabase3, k, getConfig().delayedCloseMillis);
      }
    }
    return null;
  }

  /**
   * Builds the type-info result as 25 rows of 18 slots each. The list starts at capacity 14 and
   * grows as rows are added. Slot 0 is the type name, slot 1 a type code, slot 2 the maximum
   * width, slots 3 and 4 the literal prefix and suffix, slot 5 the create parameters and slot 12
   * the local name.
   */
  protected ObjectArrayList getTypeInfo() throws SQLException {
    ObjectArrayList arraylist = new ObjectArrayList(14);

    // Every row is added to the list before its slots are filled. This works because the list
    // holds a reference to the same array.
    Object bitRow[] = new Object[18];
    arraylist.add(bitRow);
    bitRow[0] = "BIT";
    bitRow[1] = new Short((short) -7);
    bitRow[2] = ValueConverter.toInteger(1);
    bitRow[3] = null;
    bitRow[4] = null;
    bitRow[5] = null;
    bitRow[6] = ValueConverter.toInteger(1);
    bitRow[7] = Boolean.FALSE;
    bitRow[8] = new Short((short) 2);
    bitRow[9] = null;
    bitRow[10] = Boolean.FALSE;
    bitRow[11] = null;
    bitRow[12] = "Bit";
    bitRow[13] = new Short((short) 0);
    bitRow[14] = new Short((short) 0);
    bitRow[15] = null;
    bitRow[16] = null;
    bitRow[17] = null;

    Object booleanRow[] = new Object[18];
    arraylist.add(booleanRow);
    booleanRow[0] = "BOOLEAN";
    booleanRow[1] = new Short((short) 16);
    booleanRow[2] = ValueConverter.toInteger(1);
    booleanRow[3] = null;
    booleanRow[4] = null;
    booleanRow[5] = null;
    booleanRow[6] = ValueConverter.toInteger(1);
    booleanRow[7] = Boolean.FALSE;
    booleanRow[8] = new Short((short) 2);
    booleanRow[9] = null;
    booleanRow[10] = Boolean.FALSE;
    booleanRow[11] = null;
    booleanRow[12] = "Boolean";
    booleanRow[13] = new Short((short) 0);
    booleanRow[14] = new Short((short) 0);
    booleanRow[15] = null;
    booleanRow[16] = null;
    booleanRow[17] = null;

    Object blobRow[] = new Object[18];
    arraylist.add(blobRow);
    blobRow[0] = "BLOB";
    blobRow[1] = new Short((short) 2004);
    blobRow[2] = ValueConverter.toInteger(0x7fffffff);
    blobRow[3] = null;
    blobRow[4] = null;
    blobRow[5] = null;
    blobRow[6] = ValueConverter.toInteger(1);
    blobRow[7] = Boolean.TRUE;
    blobRow[8] = new Short((short) 0);
    blobRow[9] = null;
    blobRow[10] = Boolean.FALSE;
    blobRow[11] = null;
    blobRow[12] = "Blob";
    blobRow[13] = null;
    blobRow[14] = null;
    blobRow[15] = null;
    blobRow[16] = null;
    blobRow[17] = null;

    Object javaObjectRow[] = new Object[18];
    arraylist.add(javaObjectRow);
    javaObjectRow[0] = "JAVA_OBJECT";
    javaObjectRow[1] = new Short((short) 2000);
    javaObjectRow[2] = ValueConverter.toInteger(0x7fffffff);
    javaObjectRow[3] = null;
    javaObjectRow[4] = null;
    javaObjectRow[5] = null;
    javaObjectRow[6] = ValueConverter.toInteger(1);
    javaObjectRow[7] = Boolean.TRUE;
    javaObjectRow[8] = new Short((short) 0);
    javaObjectRow[9] = null;
    javaObjectRow[10] = Boolean.FALSE;
    javaObjectRow[11] = null;
    javaObjectRow[12] = "JAVA_OBJECT";
    javaObjectRow[13] = null;
    javaObjectRow[14] = null;
    javaObjectRow[15] = null;
    javaObjectRow[16] = null;
    javaObjectRow[17] = null;

    // Character types, like CHAR and VARCHAR below, use a single quote as both literal prefix and
    // suffix.
    Object clobRow[] = new Object[18];
    arraylist.add(clobRow);
    clobRow[0] = "CLOB";
    clobRow[1] = new Short((short) 2005);
    clobRow[2] = ValueConverter.toInteger(0x7fffffff);
    clobRow[3] = "'";
    clobRow[4] = "'";
    clobRow[5] = null;
    clobRow[6] = ValueConverter.toInteger(1);
    clobRow[7] = Boolean.TRUE;
    clobRow[8] = new Short((short) 3);
    clobRow[9] = null;
    clobRow[10] = Boolean.FALSE;
    clobRow[11] = null;
    clobRow[12] = "Clob";
    clobRow[13] = null;
    clobRow[14] = null;
    clobRow[15] = null;
    clobRow[16] = null;
    clobRow[17] = null;

    Object longVarcharRow[] = new Object[18];
    arraylist.add(longVarcharRow);
    longVarcharRow[0] = "LONGVARCHAR";
    longVarcharRow[1] = new Short((short) -1);
    longVarcharRow[2] = ValueConverter.toInteger(0x7fffffff);
    longVarcharRow[3] = "'";
    longVarcharRow[4] = "'";
    longVarcharRow[5] = null;
    longVarcharRow[6] = ValueConverter.toInteger(1);
    longVarcharRow[7] = Boolean.TRUE;
    longVarcharRow[8] = new Short((short) 3);
    longVarcharRow[9] = null;
    longVarcharRow[10] = Boolean.FALSE;
    longVarcharRow[11] = null;
    longVarcharRow[12] = "LONGVARCHAR";
    longVarcharRow[13] = null;
    longVarcharRow[14] = null;
    longVarcharRow[15] = null;
    longVarcharRow[16] = null;
    longVarcharRow[17] = null;

    // CHAR and VARCHAR share a width of 254 and the "max length" create parameter. Only their name
    // and type code differ.
    Object charRow[] = new Object[18];
    arraylist.add(charRow);
    charRow[0] = "CHAR";
    charRow[1] = new Short((short) 1);
    charRow[2] = ValueConverter.toInteger(254);
    charRow[3] = "'";
    charRow[4] = "'";
    charRow[5] = "max length";
    charRow[6] = ValueConverter.toInteger(1);
    charRow[7] = Boolean.TRUE;
    charRow[8] = new Short((short) 3);
    charRow[9] = null;
    charRow[10] = Boolean.FALSE;
    charRow[11] = null;
    charRow[12] = "Character column with width n";
    charRow[13] = null;
    charRow[14] = null;
    charRow[15] = null;
    charRow[16] = null;
    charRow[17] = null;

    Object varcharRow[] = new Object[18];
    arraylist.add(varcharRow);
    varcharRow[0] = "VARCHAR";
    varcharRow[1] = new Short((short) 12);
    varcharRow[2] = ValueConverter.toInteger(254);
    varcharRow[3] = "'";
    varcharRow[4] = "'";
    varcharRow[5] = "max length";
    varcharRow[6] = ValueConverter.toInteger(1);
    varcharRow[7] = Boolean.TRUE;
    varcharRow[8] = new Short((short) 3);
    varcharRow[9] = null;
    varcharRow[10] = Boolean.FALSE;
    varcharRow[11] = null;
    varcharRow[12] = "Character column with width n";
    varcharRow[13] = null;
    varcharRow[14] = null;
    varcharRow[15] = null;
    varcharRow[16] = null;
    varcharRow[17] = null;

    // Named FLOAT but carries the local name "Double", with a maximum width of 15.
    Object floatRow[] = new Object[18];
    arraylist.add(floatRow);
    floatRow[0] = "FLOAT";
    floatRow[1] = new Short((short) 8);
    floatRow[2] = ValueConverter.toInteger(15);
    floatRow[3] = null;
    floatRow[4] = null;
    floatRow[5] = null;
    floatRow[6] = ValueConverter.toInteger(1);
    floatRow[7] = Boolean.FALSE;
    floatRow[8] = new Short((short) 2);
    floatRow[9] = Boolean.FALSE;
    floatRow[10] = Boolean.FALSE;
    floatRow[11] = Boolean.FALSE;
    floatRow[12] = "Double";
    floatRow[13] = null;
    floatRow[14] = null;
    floatRow[15] = null;
    floatRow[16] = null;
    floatRow[17] = null;

    // NUMERIC and DECIMAL both report width 18 with scale 0 to 18 in slots 13 and 14, and take
    // "precision,scale" as create parameters.
    Object numericRow[] = new Object[18];
    arraylist.add(numericRow);
    numericRow[0] = "NUMERIC";
    numericRow[1] = new Short((short) 2);
    numericRow[2] = ValueConverter.toInteger(18);
    numericRow[3] = null;
    numericRow[4] = null;
    numericRow[5] = "precision,scale";
    numericRow[6] = ValueConverter.toInteger(1);
    numericRow[7] = Boolean.FALSE;
    numericRow[8] = new Short((short) 2);
    numericRow[9] = Boolean.FALSE;
    numericRow[10] = Boolean.FALSE;
    numericRow[11] = Boolean.FALSE;
    numericRow[12] = "Numeric column of width n with d decimal places";
    numericRow[13] = new Short((short) 0);
    numericRow[14] = new Short((short) 18);
    numericRow[15] = null;
    numericRow[16] = null;
    numericRow[17] = null;

    Object decimalRow[] = new Object[18];
    arraylist.add(decimalRow);
    decimalRow[0] = "DECIMAL";
    decimalRow[1] = new Short((short) 3);
    decimalRow[2] = ValueConverter.toInteger(18);
    decimalRow[3] = null;
    decimalRow[4] = null;
    decimalRow[5] = "precision,scale";
    decimalRow[6] = ValueConverter.toInteger(1);
    decimalRow[7] = Boolean.FALSE;
    decimalRow[8] = new Short((short) 2);
    decimalRow[9] = Boolean.FALSE;
    decimalRow[10] = Boolean.FALSE;
    decimalRow[11] = Boolean.FALSE;
    decimalRow[12] = "Floating numeric column of  width n with d decimal places";
    decimalRow[13] = new Short((short) 0);
    decimalRow[14] = new Short((short) 18);
    decimalRow[15] = null;
    decimalRow[16] = null;
    decimalRow[17] = null;

    // Currency and the OLE row below are the only rows with TRUE in slot 10. Both fix slots 13 and
    // 14 at 4.
    Object currencyRow[] = new Object[18];
    arraylist.add(currencyRow);
    currencyRow[0] = "OTHER (Currency)";
    currencyRow[1] = new Short((short) 1112);
    currencyRow[2] = ValueConverter.toInteger(15);
    currencyRow[3] = null;
    currencyRow[4] = null;
    currencyRow[5] = null;
    currencyRow[6] = ValueConverter.toInteger(1);
    currencyRow[7] = Boolean.FALSE;
    currencyRow[8] = new Short((short) 2);
    currencyRow[9] = Boolean.FALSE;
    currencyRow[10] = Boolean.TRUE;
    currencyRow[11] = Boolean.FALSE;
    currencyRow[12] = "Currency";
    currencyRow[13] = new Short((short) 4);
    currencyRow[14] = new Short((short) 4);
    currencyRow[15] = null;
    currencyRow[16] = null;
    currencyRow[17] = null;

    Object integerRow[] = new Object[18];
    arraylist.add(integerRow);
    integerRow[0] = "INTEGER";
    integerRow[1] = new Short((short) 4);
    integerRow[2] = ValueConverter.toInteger(10);
    integerRow[3] = null;
    integerRow[4] = null;
    integerRow[5] = null;
    integerRow[6] = ValueConverter.toInteger(1);
    integerRow[7] = Boolean.FALSE;
    integerRow[8] = new Short((short) 2);
    integerRow[9] = Boolean.FALSE;
    integerRow[10] = Boolean.FALSE;
    integerRow[11] = Boolean.FALSE;
    integerRow[12] = "Integer";
    integerRow[13] = new Short((short) 0);
    integerRow[14] = new Short((short) 0);
    integerRow[15] = null;
    integerRow[16] = null;
    integerRow[17] = null;

    Object bigintRow[] = new Object[18];
    arraylist.add(bigintRow);
    bigintRow[0] = "BIGINT";
    bigintRow[1] = new Short((short) -5);
    bigintRow[2] = ValueConverter.toInteger(19);
    bigintRow[3] = null;
    bigintRow[4] = null;
    bigintRow[5] = null;
    bigintRow[6] = ValueConverter.toInteger(1);
    bigintRow[7] = Boolean.FALSE;
    bigintRow[8] = new Short((short) 2);
    bigintRow[9] = Boolean.FALSE;
    bigintRow[10] = Boolean.FALSE;
    bigintRow[11] = Boolean.FALSE;
    bigintRow[12] = "Long";
    bigintRow[13] = new Short((short) 0);
    bigintRow[14] = new Short((short) 0);
    bigintRow[15] = null;
    bigintRow[16] = null;
    bigintRow[17] = null;

    Object smallintRow[] = new Object[18];
    arraylist.add(smallintRow);
    smallintRow[0] = "SMALLINT";
    smallintRow[1] = new Short((short) 5);
    smallintRow[2] = ValueConverter.toInteger(5);
    smallintRow[3] = null;
    smallintRow[4] = null;
    smallintRow[5] = null;
    smallintRow[6] = ValueConverter.toInteger(1);
    smallintRow[7] = Boolean.FALSE;
    smallintRow[8] = new Short((short) 2);
    smallintRow[9] = Boolean.FALSE;
    smallintRow[10] = Boolean.FALSE;
    smallintRow[11] = Boolean.FALSE;
    smallintRow[12] = "SMALLINT";
    smallintRow[13] = new Short((short) 0);
    smallintRow[14] = new Short((short) 0);
    smallintRow[15] = null;
    smallintRow[16] = null;
    smallintRow[17] = null;

    // DATE and TIMESTAMP use braces as literal prefix and suffix, unlike the quoted character and
    // binary types.
    Object dateRow[] = new Object[18];
    arraylist.add(dateRow);
    dateRow[0] = "DATE";
    dateRow[1] = new Short((short) 91);
    dateRow[2] = ValueConverter.toInteger(10);
    dateRow[3] = "{";
    dateRow[4] = "}";
    dateRow[5] = null;
    dateRow[6] = ValueConverter.toInteger(1);
    dateRow[7] = Boolean.FALSE;
    dateRow[8] = new Short((short) 2);
    dateRow[9] = null;
    dateRow[10] = Boolean.FALSE;
    dateRow[11] = null;
    dateRow[12] = "Date";
    dateRow[13] = null;
    dateRow[14] = null;
    dateRow[15] = null;
    dateRow[16] = null;
    dateRow[17] = null;

    Object timestampRow[] = new Object[18];
    arraylist.add(timestampRow);
    timestampRow[0] = "TIMESTAMP";
    timestampRow[1] = new Short((short) 93);
    timestampRow[2] = ValueConverter.toInteger(19);
    timestampRow[3] = "{";
    timestampRow[4] = "}";
    timestampRow[5] = null;
    timestampRow[6] = ValueConverter.toInteger(1);
    timestampRow[7] = Boolean.FALSE;
    timestampRow[8] = new Short((short) 2);
    timestampRow[9] = null;
    timestampRow[10] = Boolean.FALSE;
    timestampRow[11] = null;
    timestampRow[12] = "Timestamp";
    timestampRow[13] = new Short((short) 0);
    timestampRow[14] = new Short((short) 0);
    timestampRow[15] = null;
    timestampRow[16] = null;
    timestampRow[17] = null;

    Object longVarbinaryRow[] = new Object[18];
    arraylist.add(longVarbinaryRow);
    longVarbinaryRow[0] = "LONGVARBINARY";
    longVarbinaryRow[1] = new Short((short) -4);
    longVarbinaryRow[2] = ValueConverter.toInteger(0x7fffffff);
    longVarbinaryRow[3] = null;
    longVarbinaryRow[4] = null;
    longVarbinaryRow[5] = null;
    longVarbinaryRow[6] = ValueConverter.toInteger(1);
    longVarbinaryRow[7] = Boolean.TRUE;
    longVarbinaryRow[8] = new Short((short) 0);
    longVarbinaryRow[9] = null;
    longVarbinaryRow[10] = Boolean.FALSE;
    longVarbinaryRow[11] = null;
    longVarbinaryRow[12] = "Binary Large Object";
    longVarbinaryRow[13] = null;
    longVarbinaryRow[14] = null;
    longVarbinaryRow[15] = null;
    longVarbinaryRow[16] = null;
    longVarbinaryRow[17] = null;

    // VARBINARY and BINARY take "prefer length" as create parameters, where the character types
    // use "max length".
    Object varbinaryRow[] = new Object[18];
    arraylist.add(varbinaryRow);
    varbinaryRow[0] = "VARBINARY";
    varbinaryRow[1] = new Short((short) -3);
    varbinaryRow[2] = ValueConverter.toInteger(254);
    varbinaryRow[3] = "'";
    varbinaryRow[4] = "'";
    varbinaryRow[5] = "prefer length";
    varbinaryRow[6] = ValueConverter.toInteger(1);
    varbinaryRow[7] = Boolean.TRUE;
    varbinaryRow[8] = new Short((short) 3);
    varbinaryRow[9] = null;
    varbinaryRow[10] = Boolean.FALSE;
    varbinaryRow[11] = null;
    varbinaryRow[12] = "Binary column of width n";
    varbinaryRow[13] = null;
    varbinaryRow[14] = null;
    varbinaryRow[15] = null;
    varbinaryRow[16] = null;
    varbinaryRow[17] = null;

    Object binaryRow[] = new Object[18];
    arraylist.add(binaryRow);
    binaryRow[0] = "BINARY";
    binaryRow[1] = new Short((short) -2);
    binaryRow[2] = ValueConverter.toInteger(254);
    binaryRow[3] = "'";
    binaryRow[4] = "'";
    binaryRow[5] = "prefer length";
    binaryRow[6] = ValueConverter.toInteger(1);
    binaryRow[7] = Boolean.TRUE;
    binaryRow[8] = new Short((short) 3);
    binaryRow[9] = null;
    binaryRow[10] = Boolean.FALSE;
    binaryRow[11] = null;
    binaryRow[12] = "Binary column of width n";
    binaryRow[13] = null;
    binaryRow[14] = null;
    binaryRow[15] = null;
    binaryRow[16] = null;
    binaryRow[17] = null;

    Object oleRow[] = new Object[18];
    arraylist.add(oleRow);
    oleRow[0] = "OTHER (OLE,n)";
    oleRow[1] = new Short((short) 1114);
    oleRow[2] = ValueConverter.toInteger(15);
    oleRow[3] = null;
    oleRow[4] = null;
    oleRow[5] = null;
    oleRow[6] = ValueConverter.toInteger(1);
    oleRow[7] = Boolean.FALSE;
    oleRow[8] = new Short((short) 2);
    oleRow[9] = Boolean.FALSE;
    oleRow[10] = Boolean.TRUE;
    oleRow[11] = Boolean.FALSE;
    oleRow[12] = "OLE";
    oleRow[13] = new Short((short) 4);
    oleRow[14] = new Short((short) 4);
    oleRow[15] = null;
    oleRow[16] = null;
    oleRow[17] = null;

    // JSON, JSONB, ARRAY and XML, like the LOB rows, report the largest int as width and 0 in slot
    // 8.
    Object jsonRow[] = new Object[18];
    arraylist.add(jsonRow);
    jsonRow[0] = "JSON";
    jsonRow[1] = new Short((short) 1132);
    jsonRow[2] = ValueConverter.toInteger(0x7fffffff);
    jsonRow[3] = null;
    jsonRow[4] = null;
    jsonRow[5] = null;
    jsonRow[6] = ValueConverter.toInteger(1);
    jsonRow[7] = Boolean.TRUE;
    jsonRow[8] = new Short((short) 0);
    jsonRow[9] = null;
    jsonRow[10] = Boolean.FALSE;
    jsonRow[11] = null;
    jsonRow[12] = "Java Script Object Notation";
    jsonRow[13] = null;
    jsonRow[14] = null;
    jsonRow[15] = null;
    jsonRow[16] = null;
    jsonRow[17] = null;

    Object jsonbRow[] = new Object[18];
    arraylist.add(jsonbRow);
    jsonbRow[0] = "JSONB";
    jsonbRow[1] = new Short((short) 1133);
    jsonbRow[2] = ValueConverter.toInteger(0x7fffffff);
    jsonbRow[3] = null;
    jsonbRow[4] = null;
    jsonbRow[5] = null;
    jsonbRow[6] = ValueConverter.toInteger(1);
    jsonbRow[7] = Boolean.TRUE;
    jsonbRow[8] = new Short((short) 0);
    jsonbRow[9] = null;
    jsonbRow[10] = Boolean.FALSE;
    jsonbRow[11] = null;
    jsonbRow[12] = "Binary Java Script Object Notation";
    jsonbRow[13] = null;
    jsonbRow[14] = null;
    jsonbRow[15] = null;
    jsonbRow[16] = null;
    jsonbRow[17] = null;

    Object arrayRow[] = new Object[18];
    arraylist.add(arrayRow);
    arrayRow[0] = "ARRAY";
    arrayRow[1] = new Short((short) 2003);
    arrayRow[2] = ValueConverter.toInteger(0x7fffffff);
    arrayRow[3] = null;
    arrayRow[4] = null;
    arrayRow[5] = null;
    arrayRow[6] = ValueConverter.toInteger(1);
    arrayRow[7] = Boolean.TRUE;
    arrayRow[8] = new Short((short) 0);
    arrayRow[9] = null;
    arrayRow[10] = Boolean.FALSE;
    arrayRow[11] = null;
    arrayRow[12] = "ARRAY";
    arrayRow[13] = null;
    arrayRow[14] = null;
    arrayRow[15] = null;
    arrayRow[16] = null;
    arrayRow[17] = null;

    Object xmlRow[] = new Object[18];
    arraylist.add(xmlRow);
    xmlRow[0] = "XML";
    xmlRow[1] = new Short((short) 2009);
    xmlRow[2] = ValueConverter.toInteger(0x7fffffff);
    xmlRow[3] = null;
    xmlRow[4] = null;
    xmlRow[5] = null;
    xmlRow[6] = ValueConverter.toInteger(1);
    xmlRow[7] = Boolean.TRUE;
    xmlRow[8] = new Short((short) 0);
    xmlRow[9] = null;
    xmlRow[10] = Boolean.FALSE;
    xmlRow[11] = null;
    xmlRow[12] = "XML";
    xmlRow[13] = null;
    xmlRow[14] = null;
    xmlRow[15] = null;
    xmlRow[16] = null;
    xmlRow[17] = null;

    return arraylist;
  }

  /**
   * Returns one single-column row per object type name, produced by AccessPage from four fixed
   * type codes in this order.
   */
  protected ObjectArrayList getTableTypes() throws SQLException {
    ObjectArrayList arraylist = new ObjectArrayList(4);
    arraylist.add(new Object[] { AccessPage.objectTypeName(1) });
    arraylist.add(new Object[] { AccessPage.objectTypeName(3) });
    arraylist.add(new Object[] { AccessPage.objectTypeName(6) });
    arraylist.add(new Object[] { AccessPage.objectTypeName(5) });
    return arraylist;
  }

  /**
   * Normalizes the names, opens the matching database and gathers relationship rows with
   * collectRelationshipsFrom. Slots 0, 1, 2 and 8 of those rows are then processed with the
   * connection charset.
   */
  protected ObjectArrayList getTableKeys(String catalog, String schema, String tbName) throws SQLException {
    String fixedCat = normalizeCatalog(catalog);
    String fixedSchem = normalizeSchema(schema);
    String tbname = normalizeTable(tbName);
    AccessDatabaseFile accessdatabase3 = null;
    int mod = 6;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(getDataSource(fixedCat, fixedSchem), mod);
      ObjectArrayList arraylist = AccessDatabaseFile
          .collectRelationshipsFrom(fixedCat, fixedSchem, tbname, accessdatabase3, getConfig());
      // Post-processes the collected rows in place before they are returned.
      arraylist.processIndexes(new int[] { 0, 1, 2, 8 }, getCharset());
      return arraylist;
    } finally {
      releaseFile(accessdatabase3, mod, getConfig().delayedCloseMillis);
    }
  }

  /**
   * Works like getTableKeys but gathers rows with collectRelationshipsTo and processes slots 4, 5,
   * 6 and 8.
   */
  protected ObjectArrayList getIndexes(String catalog, String schema, String tbName) throws SQLException {
    String cata = normalizeCatalog(catalog);
    String schem = normalizeSchema(schema);
    String tbname = normalizeTable(tbName);
    AccessDatabaseFile accessdatabase3 = null;
    int mod = 6;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(getDataSource(cata, schem), mod);
      ObjectArrayList arraylist = AccessDatabaseFile
          .collectRelationshipsTo(cata, schem, tbname, accessdatabase3, getConfig());
      arraylist.processIndexes(new int[] { 4, 5, 6, 8 }, getCharset());
      return arraylist;
    } finally {
      releaseFile(accessdatabase3, mod, getConfig().delayedCloseMillis);
    }
  }

  /**
   * collectDataSources fills two parallel lists, so the data source at index j belongs to the
   * catalog at index j. Each pair is scanned for matching stored queries.
   */
  protected void collectProcedures(ObjectArrayList arraylist, String catalog, String schemaPattern,
      String procedurePattern) throws SQLException {
    ObjectArrayList dataSources = new ObjectArrayList();
    ObjectArrayList catalogs = new ObjectArrayList();
    collectDataSources(dataSources, catalogs, catalog, schemaPattern);
    for (int j = 0; j < dataSources.size(); j++) {
      AccessConnection.collectProcedureColumns(arraylist, this, (DataSource) dataSources.get(j),
          (String) catalogs.get(j), schemaPattern, procedurePattern, getCharset());
    }
  }

  /**
   * Adds one eight-slot row per stored query whose decoded name matches the pattern. For example,
   * a query that returns a result and takes 2 parameters yields {catalog, schema, name, 2, 0, 1,
   * sql, 2}, while one returning nothing yields 0 in slot 5 and 1 in slot 7.
   */
  private static final void collectProcedureColumns(ObjectArrayList arraylist,
      AccessConnection owner,
      DataSource datasource, String catalog, String schema, String procedurePattern, String charset)
      throws SQLException {
    TableInfo tables[] = listTables(owner, datasource, procedureTypes);
    if (tables == null) {
      return;
    }
    for (int i = 0; i < tables.length; i++) {

      String name = tables[i].decodeName(charset);
      if (matchesPattern(name, procedurePattern)) {
        try {
          // Names come from the passed data source, but each query is opened from
          // owner.getDataSource with the catalog and the schema argument.
          DataSource idatasource = owner.getDataSource(catalog, schema);
          Object obj = AccessDatabaseFile
              .openTable(owner.getConfig().pageSize, idatasource, name, 6,
                  owner.getConfig());
          if (obj instanceof StoredQuery) {
            StoredQuery query = (StoredQuery) obj;
            Object row[] = new Object[8];
            row[0] = catalog;
            row[1] = schema;
            row[2] = name;
            // The parameter count is narrowed to short for the row.
            row[3] = new Short((short) query.getParameterCount());
            row[4] = new Short((short) 0);
            row[5] = new Short((short) (query.returnsResult() ? 1 : 0));
            row[6] = query.sql;
            row[7] = new Short((short) (query.returnsResult() ? 2 : 1));
            arraylist.add(row);
          }
        } catch (SQLException sqlexception) {
          // procedures that cannot be opened are left out
        }
      }
    }

  }

  /**
   * Looks up a stored query by case-insensitive name in the resolved data source and returns the
   * first match. A missing source, an empty listing, no match, an open failure or a non-query
   * object all fall back to the superclass lookup.
   */
  protected StoredQuery getStoredProcedure(String catalog, String schema, String name) throws SQLException {

    DataSource idatasource = getDataSource(catalog, schema);
    if (!idatasource.exists()) {
      return super.getStoredProcedure(catalog, schema, name);
    }
    TableInfo tables[] = listTables(this, idatasource, procedureTypes);
    if (tables == null) {
      return super.getStoredProcedure(catalog, schema, name);
    }
    for (int i = 0; i < tables.length; i++) {
      String procedureName = tables[i].decodeName(getCharset());
      if (!procedureName.equalsIgnoreCase(name)) {
        continue;
      }
      StoredQuery query;
      try {
        DataSource procedureSource = getDataSource(catalog, schema);
        Object obj = AccessDatabaseFile.openTable(getConfig().pageSize, procedureSource, procedureName, 6, getConfig());
        if (!(obj instanceof StoredQuery)) {
          // Both break statements leave the loop after the first name match, so later entries with
          // the same name are never tried before the fallback.
          break;
        }
        query = (StoredQuery) obj;
      } catch (SQLException sqlexception) {
        break;
      }
      return query;
    }

    return super.getStoredProcedure(catalog, schema, name);
  }

  /**
   * Same pairing of data sources and catalogs as collectProcedures, but each pair contributes
   * column rows of matching stored queries.
   */
  protected void collectKeys(ObjectArrayList arraylist, String catalog, String schemaPattern,
      String procedurePattern, String columnPattern) throws SQLException {
    ObjectArrayList dataSources = new ObjectArrayList();
    ObjectArrayList catalogs = new ObjectArrayList();
    collectDataSources(dataSources, catalogs, catalog, schemaPattern);
    for (int j = 0; j < dataSources.size(); j++) {
      AccessConnection.collectKeyRows(arraylist, this, (DataSource) dataSources.get(j),
          (String) catalogs.get(j), schemaPattern, procedurePattern, columnPattern);
    }
  }

  /**
   * For each stored query matching procedurePattern, asks the query to add its columns that match
   * columnPattern. The owner's current catalog is switched to the query's catalog for the duration
   * of that call.
   */
  private static final void collectKeyRows(ObjectArrayList arraylist,
      AccessConnection owner,
      DataSource datasource, String catalog, String schema, String procedurePattern, String columnPattern)
      throws SQLException {
    TableInfo tables[] = listTables(owner, datasource, procedureTypes);
    if (tables == null) {
      return;
    }
    for (int i = 0; i < tables.length; i++) {

      String name = tables[i].decodeName(owner.getCharset());
      if (matchesPattern(name, procedurePattern)) {
        try {
          DataSource idatasource = owner.getDataSource(catalog, schema);
          Object obj = AccessDatabaseFile
              .openTable(owner.getConfig().pageSize, idatasource, name, 6,
                  owner.getConfig());
          if (obj instanceof StoredQuery) {
            StoredQuery query = (StoredQuery) obj;
            boolean flag = false;
            // The current catalog is saved before any switch so it can be restored.
            String currentCatalog = owner.getCatalog();
            try {
              // switch to the procedure's catalog while its columns are collected
              if (!ValueConverter.valuesEqual(catalog, currentCatalog, true)) {
                // flag records whether a switch happened, so the finally block restores the
                // catalog only after an actual change, even if collectColumns throws.
                flag = true;
                owner.setCatalog(catalog);
              }
              query.collectColumns(owner, arraylist, catalog, schema, name, columnPattern);
            } finally {
              if (flag) {
                owner.setCatalog(currentCatalog);
              }
            }
          }
        } catch (SQLException sqlexception) {
          // procedures that cannot be opened are left out
        }
      }
    }

  }

  /**
   * Opens the data source, asks it for its objects of the given types decoded with the owner's
   * charset, and always releases the file in finally. The result may be null, which callers treat
   * as an empty listing.
   */
  private static final TableInfo[] listTables(AccessConnection owner,
      DataSource datasource,
      String types[]) throws SQLException {
    AccessDatabaseFile accessdatabase3 = null;
    int i = 6;
    try {
      accessdatabase3 = (AccessDatabaseFile) owner.openDatabaseFile(datasource, i);
      return accessdatabase3.findTablesByName(types, owner.getCharset());
    } finally {
      owner.releaseFile(accessdatabase3, i, owner.getConfig().delayedCloseMillis);
    }
  }

  /**
   * Every file open in this class goes through here. It opens with the connection's lock type, the
   * given mode and the current config.
   */
  protected CachedFile openDatabaseFile(DataSource datasource, int i) throws SQLException {
    Object enumeratefile = null;
    return AccessDatabaseFile.openDatabase(getLockType(), datasource, i, getConfig());
  }

  /**
   * Unwraps a StorageView to its target and accepts only an AccessTable. A stored query, or
   * anything else, is rejected with an error naming the table.
   */
  protected DatabaseConnection getUpdatableTable(DataSource datasource, TableRef tableref, int i)
      throws SQLException {
    Object obj = AccessDatabaseFile.openTable(getLockType(), datasource, tableref.getName(), i, getConfig());
    if (obj instanceof StorageView) {
      obj = ((StorageView) obj).getTarget();
    }
    if (obj instanceof AccessTable) {
      return (DatabaseConnection) obj;
    } else {
      throw ErrorUtil.create((new StringBuffer()).append(tableref.getName())
          .append(" is a stored procedure, not an updatable table").toString(),
          147456);
    }
  }

  /**
   * Opens a table reference for reading. A real table gets a cursor whose constraints are loaded
   * as the table's foreign keys. A stored query is wrapped as a view only when it returns a result
   * and takes no parameters.
   */
  protected TableSource openView(ObjectAccessor accessobjectaccessor, DataSource datasource, TableRef tableref,
      int i, int j,
      boolean flag) throws SQLException {
    Object obj = AccessDatabaseFile.openTable(getLockType(), datasource, tableref.getName(), i, getConfig());
    if (obj instanceof StorageView) {
      obj = ((StorageView) obj).getTarget();
    }

    if (obj instanceof AccessTable) {
      AccessTable table = (AccessTable) obj;

      UpdatableCursor tableCursor = openTableCursor(accessobjectaccessor, table, tableref, i, j, flag);
      // Runs after the cursor is created, because the constraint list it fills comes from that
      // cursor.
      table.loadForeignKeys(tableCursor.getConstraints());
      return tableCursor;
    }
    // Anything that is not an AccessTable at this point is cast to StoredQuery.
    StoredQuery query = (StoredQuery) obj;
    if (!query.returnsResult() || query.getParameterCount() != 0) {
      throw ErrorUtil.create((new StringBuffer()).append(tableref.getName())
          .append(" is a stored procedure, not a view").toString(),
          147456);
    } else {
      return ViewFactory.createView(this, tableref, query);
    }
  }

  /**
   * Opens the target database with mode 3, the mode also used by the other schema-changing calls
   * here, and lets the file object create the table from the column and index lists.
   */
  protected int createTable(boolean flag, TableRef tableref, ObjectArrayList arraylist,
      ObjectArrayList aobjectarraylist[])
      throws SQLException {
    AccessDatabaseFile accessdatabase3 = null;
    int i = 3;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(dataSourceOf(tableref), i);
      return accessdatabase3.createTable(flag, tableref, arraylist, aobjectarraylist, getConfig());
    } finally {
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  protected int createTableFromStream(boolean flag, TableRef tableref, InputStream inputstream)
      throws SQLException {

    throw ErrorUtil.create("Now Example Driver doesn't support creat table from inputstream.", 40960);
  }

  /**
   * Delegates to dropTable on the opened file, passing the lock type. The count it returns is
   * passed back unchanged.
   */
  protected int deleteAllRows(boolean flag, TableRef tableref) throws SQLException {
    AccessDatabaseFile accessdatabase3 = null;
    int i = 3;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(dataSourceOf(tableref), i);
      return accessdatabase3.dropTable(flag, tableref, getLockType(), getConfig());
    } finally {
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  /**
   * Delegates to alterTable on the opened file with the alter specification and lock type.
   */
  protected int renameTable(boolean flag, TableRef tableref, AlterSpec alterSpec) throws SQLException {
    AccessDatabaseFile accessdatabase3 = null;
    int i = 3;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(dataSourceOf(tableref), i);
      return accessdatabase3.alterTable(flag, tableref, alterSpec, getLockType(), getConfig());
    } finally {
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  // JET3 -> 0, JET4 (default) -> 1, JET5 -> 2, JET2010 -> 3, JET2016 -> 5
  private static int getVersionNumber(MessageHeader config) {
    // Expects config.properties to be non-null. Matching is case-insensitive, and any other text,
    // including "JET4", gives the default 1.
    String property = config.properties.getProperty("versionNumber");
    int i = 1;
    if (property != null) {
      if (property.equalsIgnoreCase("JET3")) {
        i = 0;
      } else if (property.equalsIgnoreCase("JET5")) {
        i = 2;
      } else if (property.equalsIgnoreCase("JET2010")) {
        i = 3;
      } else if (property.equalsIgnoreCase("JET2016")) {
        i = 5;
      }
    }
    return i;
  }

  /**
   * Writes the inverse of getVersionNumber into the properties. Values 0, 2, 3 and 5 round-trip;
   * every other value, such as 1 or 4, is stored as "JET4" and reads back as 1.
   */
  private static void setVersionNumber(MessageHeader config, int version) {
    String s;
    switch (version) {
    case 0:
      s = "JET3";
      break;
    case 2:
      s = "JET5";
      break;
    case 3:
      s = "JET2010";
      break;
    case 5:
      s = "JET2016";
      break;
    default:
      s = "JET4";
      break;
    }
    config.properties.put("versionNumber", s);
  }

  /**
   * The extension follows AccessPage.isAccdbVersion for the configured version number.
   */
  protected String getDefaultExtension() {
    return AccessPage.isAccdbVersion(getVersionNumber(getConfig())) ? "accdb" : "mdb";
  }

  /**
   * Version 0 gives "JET3", any version that AccessPage counts as accdb gives "JET5", and
   * everything else gives "JET4".
   */
  protected String getJetVersion(MessageHeader config) throws SQLException {
    String s = "JET4";
    int version = getVersionNumber(config);
    if (version == 0) {
      s = "JET3";
    } else if (AccessPage.isAccdbVersion(version)) {
      s = "JET5";
    }
    return s;
  }

  /**
   * Only versions 3 and 5 write anything: the version value is stored at byte offset 20 of the
   * header. Other versions leave the header as created.
   */
  protected void writeVersionHeader(FileHeader header, MessageHeader config) throws SQLException {
    int version = getVersionNumber(config);
    if (version == 3) {
      header.writeAt(20L, 3);
    } else if (version == 5) {
      header.writeAt(20L, 5);
    }
  }

  /**
   * Same rebuild as packDatabase; the only difference is truncate=true passed to the catalog copy.
   */
  protected int truncateDatabase(boolean flag, TableRef tableref) throws SQLException {
    return compactDatabase(flag, tableref, true);
  }

  /**
   * The source argument is not used. The raw file behind the opened database is processed into the
   * target.
   */
  protected void processDatabase(int i, CachedFile file, DataSource source, DataSource target)
      throws SQLException {
    processDatabaseFile(i, ((AccessDatabaseFile) file).getFile(), target);
  }

  protected int packDatabase(boolean flag, TableRef tableref) throws SQLException {
    return compactDatabase(flag, tableref, false);
  }

  // rebuilds the database into a temporary file, keeps the old file as .bak and swaps the new one in
  private int compactDatabase(boolean flag, TableRef tableref, boolean truncate) throws SQLException {
    // Rebuilds a database file into a fresh temporary database and swaps it in. The reference must
    // name a known or custom data source, and that source must exist and be a file. With flag set,
    // a missing database returns 0 instead of throwing.
    checkTableRef(tableref);
    DataSource dataSource = resolveDataSource(true, tableref, false);
    if (!getConfig().pageManager.contains(dataSource) && !(dataSource instanceof CustomDataSource)) {
      throw ErrorUtil.create((new StringBuffer()).append("Failed to ").append(truncate ? "truncate" : "pack")
          .append(" database ").append(tableref).append(" since it is an invalid database name.").toString(),
          249856);
    }
    if (!dataSource.exists()) {
      if (flag) {
        return 0;
      }
      throw ErrorUtil.create((new StringBuffer()).append("Failed to ").append(truncate ? "truncate" : "pack")
          .append(" database ").append(dataSource).append(" because it doesn't exist.").toString(), 249856);
    }
    if (!dataSource.isFile()) {
      throw ErrorUtil.create((new StringBuffer()).append("Failed to ").append(truncate ? "truncate" : "pack")
          .append(" database ").append(dataSource).append(" because it is a directory, not a file.").toString(),
          249856);
    }
    AccessDatabaseFile accessdatabase3 = null;
    Object unused = null;
    AccessDatabaseFile tempDatabase = null;
    // Both the original and the temporary database are opened and released with mode 1.
    int i = 1;
    DataSource tempSource;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(dataSource, i);
      tempSource = dataSource.createTempFile("adb", "tmp");
      StoreConfig config = getConfig();
      // When the configured version differs from the file's, a copied config carries the file's
      // version, so the rebuilt file keeps its format and the connection's own config is not
      // changed.
      if (getVersionNumber(config) != accessdatabase3.catalog.databaseVersion) {
        config = new StoreConfig(config);
        setVersionNumber(config, accessdatabase3.catalog.databaseVersion);
      }
      createDatabase(tempSource, null, config);
      tempDatabase = (AccessDatabaseFile) openDatabaseFile(tempSource, i);
      // The copy goes from the original catalog and file into the temporary ones. The truncate
      // flag is passed through unchanged.
      accessdatabase3.catalog.copyTo(accessdatabase3.getFile(), tempDatabase.catalog, tempDatabase.getFile(),
          getConfig(), truncate);
    } catch (Exception exception) {
      throw ErrorUtil.create((new StringBuffer()).append("Failed to ").append(truncate ? "truncate" : "pack")
          .append(" database ").append(tableref).append(".").toString(), 249856);
    } finally {
      // Both files are released with -1 before any rename; the temporary one is released first.
      // The swap below runs only after the try block completes without an exception.
      releaseFile(tempDatabase, i, -1);
      releaseFile(accessdatabase3, i, -1);
    }
    // An existing backup is deleted first, so the original can take over the backup name. The
    // rebuilt file then takes the original's name, and 1 is returned.
    DataSource backup = dataSource.withExtension("bak");
    if (backup.exists()) {
      backup.delete();
    }
    dataSource.renameTo(backup);
    tempSource.renameTo(dataSource);
    return 1;
  }

  /**
   * Creates an index on an existing table. It loads the table page, lets validateIndexes veto the
   * request, and confirms through a cursor that the reference is an updatable table before asking
   * the file to build the index.
   */
  protected int createIndex(boolean flag, TableRef tableref, String indexName, boolean unique,
      IndexDefinition columns[])
      throws SQLException {
    TableCursor cursor = null;
    AccessDatabaseFile accessdatabase3 = null;
    int i = 6;
    try {
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(dataSourceOf(tableref), i);
      TableInfo abTableInfo = accessdatabase3.getTable(tableref.getName(), getConfig().charset, false);
      // A missing table raises an error; the flag does not turn this case into a return value.
      if (abTableInfo == null) {
        throw ErrorUtil.create((new StringBuffer()).append("Failed to create index in ")
            .append(tableref.getName())
            .append(" because it doesn't exists.")
            .toString(), 212992);
      }
      TablePage accesstablepage = accessdatabase3.loadTable(abTableInfo, true, getConfig());
      // A negative validation result stops the method with 0, and no index is created.
      if (accessdatabase3.validateIndexes(flag, tableref, accesstablepage, columns, getConfig()) < 0) {
        return 0;
      }
      // The cursor only serves to reject views and linked tables. It is released in finally before
      // the file.
      cursor = openCursor(5, tableref, 1, 0, false);
      if (!(cursor instanceof UpdatableCursor)) {
        throw ErrorUtil.create("You can't create index for VIEW or LINKED TABLE.", 393216);
      }
      int insertReturn =  accessdatabase3
          .createIndex(flag, tableref, accesstablepage, abTableInfo, unique, columns, getConfig());
      return insertReturn;
    } finally {
      ConnectionFactory.release(cursor, -1);
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  /**
   * Opens the cursor first, both to reject non-updatable objects and to learn which data source
   * the table lives in. The file is then opened from that source with mode 3.
   */
  protected int dropIndex(boolean flag, TableRef tableref, String indexName, ObjectArrayList indexId)
      throws SQLException {
    TableCursor cursor = null;
    AccessDatabaseFile accessdatabase3 = null;
    int i = 3;
    try {
      cursor = openCursor(24, tableref, 1, 0, false);
      if (!(cursor instanceof UpdatableCursor)) {
        throw ErrorUtil.create("You can't drop index for VIEW or LINKED TABLE.", 393216);
      }
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(cursorDataSource(cursor), i);
      return accessdatabase3.dropIndex(flag, tableref, indexId, getConfig());
    } finally {
      ConnectionFactory.release(cursor, -1);
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  /**
   * Reindexes through the table behind an updatable cursor. The same open mode 3 goes to the
   * cursor and to the reindex call, while the file itself is opened with mode 6.
   */
  protected int reindex(TableRef tableref, ObjectArrayList arraylist) throws SQLException {
    TableCursor cursor = null;
    AccessDatabaseFile accessdatabase3 = null;
    int i = 6;
    try {
      int openMode = 3;
      cursor = openCursor(120, tableref, openMode, 0, false);
      if (!(cursor instanceof UpdatableCursor)) {
        throw ErrorUtil.create("You can't reindex index for VIEW or LINKED TABLE.", 393216);
      }
      accessdatabase3 = (AccessDatabaseFile) openDatabaseFile(cursorDataSource(cursor), i);
      // The cast to AccessTable relies on the UpdatableCursor check above, since getUpdatableTable
      // and openView hand out only AccessTable-backed cursors.
      return accessdatabase3
          .reindex((AccessTable) ((UpdatableCursor) cursor).getTable(), cursor.getName(), arraylist, openMode,
              getLockType(), getConfig());
    } finally {
      ConnectionFactory.release(cursor, -1);
      releaseFile(accessdatabase3, i, getConfig().delayedCloseMillis);
    }
  }

  protected long truncateTable(boolean flag, TableRef tableref) throws SQLException {
    // Table truncation is not offered by this back end and always throws with this message.
    throw ErrorUtil.create("Now Example Driver doesn't support truncate table.", 40960);
  }

  /**
   * Returns 0 for every table, whatever the flag or reference.
   */
  protected long getTableSize(boolean flag, TableRef tableref) throws SQLException {
    return 0L;
  }

}
