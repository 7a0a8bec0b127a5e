/*
 * Connects the driver to local database files and answers its metadata, schema-change and
 * database-file requests. The constructor reads connection properties into the shared datasource
 * settings (behavior flags, lock type, extra file suffixes) and, when a database file is
 * configured, opens and releases a session on it once. Most table, key and procedure lookups, and
 * every table and index change, follow one pattern: openSession on the resolved file, one call on
 * the SharedAccessDatabase, then releaseSession in a finally block, with mode 6 for reads and mode
 * 3 for table creation, table alteration and drops. Procedures, and views backed by queries, are
 * reached by opening the object through SharedAccessDatabase.openTable and testing whether it is a
 * ProcedureMetadata. Creating, dropping, truncating and packing whole databases resolve a bare
 * name against the suffix list under the configured root directory.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.TableAlteration;
import com.valsalia.global.ValueConverter;
import com.valsalia.msg.MessageLog;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.AbstractTableCursor;
import com.valsalia.sql.BaseLob;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.SessionState;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.ProcedureMetadata;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.common.TableName;
import com.valsalia.text.Splitter;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * <p>Implements the functionality of Connection and DatabaseMetaData for local Access tables.</p>
 *
 */
final public class AccessDatabaseMetaData extends AbstractConnection {
  /**
   * Suffix order matters: truncateOrPack and dropDatabase probe suffixes from index 1 onward and
   * fall back to index 0 unprobed, so with these defaults a bare name that matches no existing
   * file resolves to the "mdb" suffix.
   */
  private static final String[] DEFAULT_EXTENSIONS = {
    "mdb", "mde", "accdb", "accde", "accdr" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$
  };
  /**
   * Per-connection suffix list; starts as the shared default array and is replaced in the
   * constructor only when an otherExtension property is given.
   */
  private String[] extensions = DEFAULT_EXTENSIONS;

  /**
   * Every name-resolution path here (locateTable, createDatabase, truncateOrPack, dropDatabase)
   * reads suffixes through this method, so the otherExtension list applies to all of them.
   */
  @Override
  protected String[] getSearchSuffixes() {
    return extensions;
  }

  /**
   * Every type lookupObjects should find when tables are listed; collectTableNames then narrows
   * the result to the caller's requested types.
   */
  private static final String[] TABLE_TYPES = {"TABLE", "SYSTEM TABLE", "VIEW", "LINKED TABLE"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

  /**
   * Settings are written into the shared datasource object before applyConfig runs, so the flags,
   * lock type and suffix list must all be final by then.
   */
  public AccessDatabaseMetaData(com.valsalia.concurrent.ConnectionInfo datasource, Properties info, MessageLog logwriter) throws SQLException {
    super(datasource, info, logwriter);

    // By default all trim flags are set.
    datasource.behaviorFlags = 1 | 2 | 4;
    // With null properties the flags stay at 7, lockType is left as it was, and extensions keeps
    // the defaults; applyConfig and the database check below still run.
    if (info != null) {
      // ODBCTrimBehavior=false clears the trim flags
      String odbcval = info.getProperty("ODBCTrimBehavior"); //$NON-NLS-1$
      // Only the exact word "false", in any case, clears the flags; any other value leaves 7. The
      // XOR steps clear the bits only because all three were set just above: 7 ^ 1 ^ 2 ^ 4 = 0.
      if (odbcval != null && odbcval.equalsIgnoreCase("false")) { //$NON-NLS-1$
        datasource.behaviorFlags ^=1;
        datasource.behaviorFlags ^=2;
        datasource.behaviorFlags ^=4;
      }

      // caseInsensitive=true or ODBCCaseInsensitiveBehavior=true forces case insensitivity
      odbcval = ConnectionInfo.getProperty(info, "caseInsensitive", "ODBCCaseInsensitiveBehavior"); //$NON-NLS-1$ //$NON-NLS-2$
      // Only the word "true", in any case, adds bit 8. For example, flags become 15, or 8 when
      // ODBCTrimBehavior=false was also given.
      if (odbcval != null && odbcval.equalsIgnoreCase("true")) //$NON-NLS-1$
        datasource.behaviorFlags |= 8;
      
      odbcval = ConnectionInfo.getProperty(info, "otherExtension", "OtherExtension"); //$NON-NLS-1$ //$NON-NLS-2$
      if (odbcval != null) {
        // Extra suffixes go first and the defaults follow. For example, "dbf,xyz" gives {"dbf",
        // "xyz", "mdb", "mde", "accdb", "accde", "accdr"}, so "dbf" becomes the index-0 fallback
        // used by truncateOrPack and dropDatabase.
        ObjectArrayList extensionList = Splitter.split(odbcval, ',');
        extensionList.addFrom(extensions, 0);
        extensions = new String[extensionList.size()];
        extensionList.copyInto(extensions);
      }
      // A missing lockType property passes null, and parseLockType maps it to 4096.
      odbcval = info.getProperty("lockType"); //$NON-NLS-1$
      datasource.lockType = parseLockType(odbcval);
    }
    // The suffix array passed here is whichever one the properties produced, the default or the
    // extended one.
    applyConfig(datasource, extensions);
    // The file is opened only when a database name is set and the root path is a plain file. A
    // failure to open it propagates from the constructor, so such a connection is never created.
    if (datasource.databaseName != null && datasource.databaseName.length() > 0 && datasource.rootDir.isFile()) {
      SharedAccessDatabase db = null;
      int mode = 6;
      try {
        db = openSession(this, datasource.rootDir, mode);
      } finally {
        // Runs even when openSession threw; db is then still null and releaseSession does nothing.
        releaseSession(db, mode, getConfig().releaseOption);
      }
    }
  }
  /**
   * Matching ignores case. Any other value, including null or an empty string, gets 4096. For
   * example, "multijvm" gives 8192.
   */
  protected static final int parseLockType(String lock) {
    if ("ACCESS".equalsIgnoreCase(lock)) { //$NON-NLS-1$
      return 1;
    }
    else if ("MultiJVM".equalsIgnoreCase(lock)) { //$NON-NLS-1$
      return 8192;
    }
    else if ("OnlyDatabaseLock".equalsIgnoreCase(lock)) { //$NON-NLS-1$
      return 2;
    }
    return 4096;
  }

  /** The lock type (parseLockType) that databases and tables are opened and cached under. */
  protected int getTimeout() {
    return getConfig().lockType;
  }

  @Override
  protected String getLimitMessage() {
    // Built from the two limit values. For example, low 4 and high 0 give "Version 4.0".
    return "Version " + getLimitLowA() + "." + getLimitHighA(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Each added row is {name, type name, name or view remarks}. One session is opened and released
   * for the object list, and each view is then opened again on its own.
   */
  @Override
  protected void collectTableNames(ObjectArrayList v, AbstractFile path, String tablePattern,
                                   String[] types) throws SQLException {
    TableMetadata[] objects = lookupObjects(this, path, TABLE_TYPES);
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        // keep only the requested table types
        if (types == null || ArrayUtil.indexOf(types, objects[i].getTypeName()) >= 0) {
          // Names are decoded with the connection encoding before pattern matching, so the pattern
          // is matched against that text.
          String tableName = objects[i].getName(getEncoding());

          if (!matchesPattern(tableName, tablePattern)) {
            continue;
          }
          // The third column defaults to the name itself and is overwritten with the procedure's
          // remarks only for a listable query-backed view.
          String[] row = new String[3];
          row[0] = tableName;
          row[1] = objects[i].getTypeName();
          row[2] = tableName;
          // A view backed by a procedure is listed only if it returns a result
          // and takes no parameters; its remarks fill the third column.
          if ("VIEW".equalsIgnoreCase(objects[i].getTypeName())) { //$NON-NLS-1$
            try {
              // Each view is opened with the configured lock type and mode 6 to tell a plain view
              // from one backed by a procedure.
              Object table = SharedAccessDatabase.openTable(getConfig().lockType, path, tableName, 6,
                                                       getConfig());
              if(table instanceof ProcedureMetadata){
                ProcedureMetadata procedure = (ProcedureMetadata) table;

                if (!procedure.returnsResult() || procedure.getParameterCount() != 0) {
                  continue;
                }
                row[2] = procedure.remarks;
              }
            }catch (SQLException ex) {
              // an unreadable view is listed as it is
            }
          }
          v.add(row);
        }
      }
    }
  }

  /**
   * Only paramType 1 is answered, with the identifiers of the database file given as enviro; every
   * other type returns null without opening anything.
   */
  @Override
  protected String[] getTableNameParts(int paramType, Object enviro) throws SQLException {
    switch (paramType) {
      case 1: {
        SharedAccessDatabase db = null;
        int mode = 6;
        try {
          db = openSession(this, (AbstractFile) enviro, mode);
          // The identifiers are fetched before the finally block releases the session, so the
          // returned array does not depend on the session staying open.
          return db.getFileIdentifiers();
        }
        finally {
          releaseSession(db, mode, getConfig().releaseOption);
        }
      }
      default:
        return null;
    }
  }

  /**
   * Each row has the 18 columns of DatabaseMetaData.getTypeInfo in order: TYPE_NAME, DATA_TYPE,
   * PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, NULLABLE, CASE_SENSITIVE,
   * SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT, LOCAL_TYPE_NAME,
   * MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, NUM_PREC_RADIX. The method
   * returns 25 rows in the order they are added.
   */
  @Override
  protected ObjectArrayList getTypeInfo() throws SQLException {
    ObjectArrayList v = new ObjectArrayList(14);
    Object[] data;
    v.add(data = new Object[18]);
    data[0] = "BIT"; //$NON-NLS-1$
    // DATA_TYPE is boxed as a Short, the type the JDBC getTypeInfo contract gives that column;
    // DATA_TYPE, SEARCHABLE and both scale columns follow the same rule in every row.
    data[1] = new Short((short) Types.BIT);
    data[2] = ValueConverter.boxInt(1);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Bit"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "BOOLEAN"; //$NON-NLS-1$
    data[1] = new Short((short) Types.BOOLEAN);
    data[2] = ValueConverter.boxInt(1);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Boolean"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    
    v.add(data = new Object[18]);
    data[0] = "BLOB"; //$NON-NLS-1$
    data[1] = new Short((short) Types.BLOB);
    // Large-object rows report Integer.MAX_VALUE as precision, are marked case-sensitive, and use
    // typePredNone, so they are reported as not usable in WHERE clauses.
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Blob"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "JAVA_OBJECT"; //$NON-NLS-1$
    data[1] = new Short((short) Types.JAVA_OBJECT);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "JAVA_OBJECT"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;
    
    v.add(data = new Object[18]);
    data[0] = "CLOB"; //$NON-NLS-1$
    data[1] = new Short((short) Types.CLOB);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    // Character rows use a single quote as both literal prefix and suffix, unlike DATE and
    // TIMESTAMP, which use braces.
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Clob"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;
    
    v.add(data = new Object[18]);
    data[0] = "LONGVARCHAR"; //$NON-NLS-1$
    data[1] = new Short((short) Types.LONGVARCHAR);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "LONGVARCHAR"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "CHAR"; //$NON-NLS-1$
    data[1] = new Short((short)Types.CHAR);
    // CHAR and VARCHAR share a maximum width of 254 and take one creation parameter, "max length".
    data[2] = ValueConverter.boxInt(254);
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = "max length"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Character column with width n"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "VARCHAR"; //$NON-NLS-1$
    data[1] = new Short((short)Types.VARCHAR);
    data[2] = ValueConverter.boxInt(254);
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = "max length"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Character column with width n"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "FLOAT"; //$NON-NLS-1$
    // The row named FLOAT reports Types.DOUBLE as its JDBC type, with 15 digits of precision.
    data[1] = new Short((short)Types.DOUBLE);
    data[2] = ValueConverter.boxInt(15);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "Double"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "NUMERIC"; //$NON-NLS-1$
    data[1] = new Short((short)Types.NUMERIC);
    // NUMERIC and DECIMAL both allow up to 18 digits, with a scale from 0 to 18.
    data[2] = ValueConverter.boxInt(18);
    data[3] = null;
    data[4] = null;
    data[5] = "precision,scale"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "Numeric column of width n with d decimal places"; //$NON-NLS-1$
    data[13] = new Short((short) 0);  // minscale
    data[14] = new Short((short) 18); // maxscale
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "DECIMAL"; //$NON-NLS-1$
    data[1] = new Short((short)Types.DECIMAL);
    data[2] = ValueConverter.boxInt(18);
    data[3] = null;
    data[4] = null;
    data[5] = "precision,scale"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "Floating numeric column of  width n with d decimal places"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 18);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "OTHER (Currency)"; //$NON-NLS-1$
    // 1112 is a type code of this driver, not a java.sql.Types constant. It is the only
    // fixed-precision row besides the OLE row, with its scale pinned to 4.
    data[1] = new Short((short) 1112);
    data[2] = ValueConverter.boxInt(15);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.TRUE;
    data[11] = Boolean.FALSE;
    data[12] = "Currency"; //$NON-NLS-1$
    data[13] = new Short((short) 4);
    data[14] = new Short((short) 4);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "INTEGER"; //$NON-NLS-1$
    data[1] = new Short((short) Types.INTEGER);
    data[2] = ValueConverter.boxInt(10);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "Integer"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "BIGINT"; //$NON-NLS-1$
    data[1] = new Short((short) Types.BIGINT);
    data[2] = ValueConverter.boxInt(19);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "Long"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "SMALLINT"; //$NON-NLS-1$
    data[1] = new Short((short)Types.SMALLINT);
    data[2] = ValueConverter.boxInt(5);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.FALSE;
    data[11] = Boolean.FALSE;
    data[12] = "SMALLINT"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "DATE"; //$NON-NLS-1$
    data[1] = new Short((short) Types.DATE);
    data[2] = ValueConverter.boxInt(10);
    // Date and timestamp literals are written between braces; TIMESTAMP, unlike DATE, also reports
    // a scale range of 0 to 0.
    data[3] = "{"; //$NON-NLS-1$
    data[4] = "}"; //$NON-NLS-1$
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Date"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "TIMESTAMP"; //$NON-NLS-1$
    data[1] = new Short((short) Types.TIMESTAMP);
    data[2] = ValueConverter.boxInt(19);
    data[3] = "{"; //$NON-NLS-1$
    data[4] = "}"; //$NON-NLS-1$
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Timestamp"; //$NON-NLS-1$
    data[13] = new Short((short) 0);
    data[14] = new Short((short) 0);
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "LONGVARBINARY"; //$NON-NLS-1$
    data[1] = new Short((short) Types.LONGVARBINARY);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Binary Large Object"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "VARBINARY"; //$NON-NLS-1$
    data[1] = new Short((short)Types.VARBINARY);
    data[2] = ValueConverter.boxInt(254);
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = "prefer length"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Binary column of width n"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "BINARY"; //$NON-NLS-1$
    data[1] = new Short((short)Types.BINARY);
    data[2] = ValueConverter.boxInt(254);
    data[3] = "'"; //$NON-NLS-1$
    data[4] = "'"; //$NON-NLS-1$
    data[5] = "prefer length"; //$NON-NLS-1$
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typeSearchable);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Binary column of width n"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "OTHER (OLE,n)"; //$NON-NLS-1$
    // 1114, like the JSON codes 1132 and 1133 below, is a type code of this driver, not a
    // java.sql.Types constant.
    data[1] = new Short((short) 1114);
    data[2] = ValueConverter.boxInt(15);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.FALSE;
    data[8] = new Short((short)DatabaseMetaData.typePredBasic);
    data[9] = Boolean.FALSE;
    data[10] = Boolean.TRUE;
    data[11] = Boolean.FALSE;
    data[12] = "OLE"; //$NON-NLS-1$
    data[13] = new Short((short) 4);
    data[14] = new Short((short) 4);
    data[15] = null;
    data[16] = null;
    data[17] = null;
    
    v.add(data = new Object[18]);
    data[0] = "JSON"; //$NON-NLS-1$
    data[1] = new Short((short) 1132);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Java Script Object Notation"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "JSONB"; //$NON-NLS-1$
    data[1] = new Short((short) 1133);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "Binary Java Script Object Notation"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;

    v.add(data = new Object[18]);
    data[0] = "ARRAY"; //$NON-NLS-1$
    data[1] = new Short((short) Types.ARRAY);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "ARRAY"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;
    
    v.add(data = new Object[18]);
    data[0] = "XML"; //$NON-NLS-1$
    // The row is named XML but carries the standard Types.SQLXML code.
    data[1] = new Short((short) Types.SQLXML);
    data[2] = ValueConverter.boxInt(Integer.MAX_VALUE);
    data[3] = null;
    data[4] = null;
    data[5] = null;
    data[6] = ValueConverter.boxInt(DatabaseMetaData.attributeNullable);
    data[7] = Boolean.TRUE;
    data[8] = new Short((short)DatabaseMetaData.typePredNone);
    data[9] = null;
    data[10] = Boolean.FALSE;
    data[11] = null;
    data[12] = "XML"; //$NON-NLS-1$
    data[13] = null;
    data[14] = null;
    data[15] = null;
    data[16] = null;
    data[17] = null;
    return v;
  }

  @Override
  protected ObjectArrayList getTableTypes() throws SQLException {
    // These table-types are recognized as being compatible with this driver.
    ObjectArrayList v = new ObjectArrayList(4);
    // The four rows come from AccessPage's names for object codes 1, 3, 6 and 5, in that order; no
    // other table type is reported.
    v.add(new Object[] {AccessPage.objectTypeName(1)});
    v.add(new Object[] {AccessPage.objectTypeName(3)});
    v.add(new Object[] {AccessPage.objectTypeName(6)});
    v.add(new Object[] {AccessPage.objectTypeName(5)});
    return v;
  }

  // The imported keys of the named table: the relationships it references other tables by.
  @Override
  protected ObjectArrayList getImportedKeys(String catalog, String schema,
                                          String procedureNamePattern) throws SQLException {

    // All three arguments are normalized or quote-stripped before they reach
    // readRelationsByObject, which receives them as given here.
    catalog = normalizeCatalog(catalog);
    schema = normalizeSchema(schema);
    procedureNamePattern = stripQuotes(procedureNamePattern);
    SharedAccessDatabase db = null;
    int mode = 6;
    try {
      // The session is opened on the database file that getTableByName resolves from the catalog
      // and schema, not on any single table.
      db = openSession(this, getTableByName(catalog, schema), mode);
      ObjectArrayList results = SharedAccessDatabase.readRelationsByObject(catalog, schema,
          procedureNamePattern, db, getConfig());

      // Imported-key rows are sorted by columns 0, 1, 2 and 8 (the key table and KEY_SEQ), using
      // the connection encoding.
      results.sortBy(new int[] {0, 1, 2, 8}, getEncoding());
      // The sorted list is returned before the finally block releases the session.
      return results;
    }
    finally {
      releaseSession(db, mode, getConfig().releaseOption);
    }
  }

  /**
   * Same open, read, sort and release steps as getImportedKeys, but matched on the referenced side
   * of each relation.
   */
  @Override
  protected ObjectArrayList getExportedKeys(String catalog, String schema, String name) throws SQLException {
    catalog = normalizeCatalog(catalog);
    schema = normalizeSchema(schema);
    name = stripQuotes(name);
    SharedAccessDatabase db = null;
    int mode = 6;
    try {
      db = openSession(this, getTableByName(catalog, schema), mode);
      ObjectArrayList results = SharedAccessDatabase.readRelationsByReferenced(catalog, schema, name, db, getConfig());
      // Exported-key rows are sorted by columns 4, 5, 6 and 8 (the referencing table and
      // KEY_SEQ), using the connection encoding.
      results.sortBy(new int[] {4, 5, 6, 8}, getEncoding());
      return results;
    }
    finally {
      releaseSession(db, mode, getConfig().releaseOption);
    }
  }

  
  @Override
  protected void listProcedures(ObjectArrayList results, String catalog, String schema, String name)
      throws SQLException {

    // The two lists are filled in parallel: element i of vCatalog is used as the database file and
    // element i of vEnvironment as its catalog string, so they must stay the same length and in
    // the same order.
    ObjectArrayList vCatalog = new ObjectArrayList();
    ObjectArrayList vEnvironment = new ObjectArrayList();
    collectTableNames(vCatalog, vEnvironment, catalog, schema);

    for (int i = 0; i < vCatalog.size(); i++) {
      addProcedureRows(results, this, (AbstractFile) vCatalog.getElement(i), (String) vEnvironment.getElement(i),
                       schema, name, getEncoding());
    }

  }


  // Fetches all procedures in the given path and adds them in the
  // procedure result's row format.
  private static final void addProcedureRows(ObjectArrayList results, AccessDatabaseMetaData driver,
                                             AbstractFile environment, String catalog, String schema,
                                             String procedureNamePattern, String encoding) throws
      SQLException {
    // A null result means no objects, and the file adds no rows.
    TableMetadata[] objects = lookupObjects(driver, environment, PROCEDURE_TYPES);
    if (objects == null) {
      return;
    }
    for (int i = 0; i < objects.length; i++) {
      String name = objects[i].getName(encoding);
      // Objects are filtered by name before any of them is opened, so only matching names cost a
      // separate openTable call.
      if (matchesPattern(name, procedureNamePattern)) {

        try {
          // The file is resolved again from the catalog and schema strings for each matching
          // object, not taken from the environment argument.
          AbstractFile path = driver.getTableByName(catalog, schema);
          Object table = SharedAccessDatabase.openTable(driver.getConfig().lockType, path, name,
              6, driver.getConfig());

          if(table instanceof ProcedureMetadata){
            ProcedureMetadata procedure = (ProcedureMetadata)table;
            // The layout follows getProcedures, with the three reserved columns holding the
            // parameter count, 0 and a result flag. For example, a query with 2 parameters that
            // returns rows gives {catalog, schema, name, 2, 0, 1, remarks, 2}, where 2 is
            // procedureReturnsResult and 1 procedureNoResult.
            Object[] row = new Object[8];
            int col = 0;
            row[col++] = catalog;
            row[col++] = schema;
            row[col++] = name;
            row[col++] = new Short((short)procedure.getParameterCount());
            row[col++] = new Short((short) 0);
            row[col++] = new Short((short) (procedure.returnsResult() ? 1 : 0));
            row[col++] = procedure.remarks;
            row[col++] = new Short((short) (procedure.returnsResult() ? 2 : 1));
            results.add(row);
          }
        }catch (SQLException ex) {

        }
      }
    }
  }

  /**
   * Looks for a procedure object whose name equals procName ignoring case and returns it as
   * opened. The superclass lookup runs when the file is missing, no name matches, the match fails
   * to open or it is not a ProcedureMetadata.
   */
  @Override
  protected ProcedureMetadata getProcedure(String catalog, String schema,
                                           String procName) throws SQLException {
  
      
    AbstractFile path = getTableByName(catalog, schema);
    if (path.exists()) {
      TableMetadata[] objects = lookupObjects(this, path, PROCEDURE_TYPES);
      if (objects != null) {
        for (int i = 0; i < objects.length; i++) {
          String name = objects[i].getName(getEncoding());
          if (name.equalsIgnoreCase(procName)) {
            try {
              path = getTableByName(catalog, schema);
              Object table = SharedAccessDatabase.openTable(getConfig().lockType, path, name,
                  6, getConfig());
              if (table instanceof ProcedureMetadata) {
                return (ProcedureMetadata) table;
              }
            }catch (SQLException ex) {
            }
            // Only the first name that matches is tried; if it cannot be returned, the loop stops
            // and falls through to the superclass lookup instead of trying later matches.
            break;
          }
        }
      }
    }
    return super.getProcedure(catalog, schema, procName);
  }

  @Override
  protected void listProcedureRows(ObjectArrayList results, String catalog, String schema, String procName,
                                   String columnName) throws
      SQLException {
    // Same parallel file and catalog lists as in listProcedures; each pair is searched for
    // matching procedures and their parameter rows.
    ObjectArrayList vCatalog = new ObjectArrayList();
    ObjectArrayList vEnvironment = new ObjectArrayList();
    collectTableNames(vCatalog, vEnvironment, catalog, schema);

    for (int i = 0; i < vCatalog.size(); i++) {
      addProcedureColumnsInCatalog(results, this, (AbstractFile) vCatalog.getElement(i),
                             (String) vEnvironment.getElement(i),
                             schema, procName, columnName);
    }
  }

  private static final void addProcedureColumnsInCatalog(ObjectArrayList results,
      AccessDatabaseMetaData driver, AbstractFile environment, String catalog, String schema,
      String procedureNamePattern, String columnNamePattern) throws
      SQLException {
    // Lookup the objects we want to report
    TableMetadata[] objects = lookupObjects(driver, environment, PROCEDURE_TYPES);
    // A null object list means this file adds no rows.
    if (objects == null) {
      return;
    }
    for (int i = 0; i < objects.length; i++) {
      String name = objects[i].getName(driver.getEncoding());
      // If it's a procedure we want, collect its column data
      if (matchesPattern(name, procedureNamePattern)) {
        try {
          AbstractFile path = driver.getTableByName(catalog, schema);
          Object table = SharedAccessDatabase.openTable(driver.getConfig().lockType, path, name,
              6, driver.getConfig());

          if (table instanceof ProcedureMetadata) {
            ProcedureMetadata procedure = (ProcedureMetadata) table;
            // For the column lookup, the driver's catalog is switched to the procedure's catalog,
            // but only when the two differ. It is restored in finally, even when
            // addParameterRows throws.
            String oldCatalog = driver.getCatalog();
            boolean needsReset = false;
            try {
              if (!ValueConverter.valuesEqual(catalog, oldCatalog, true)) {
                needsReset = true;
                driver.setCatalog(catalog);
              }
              // The parameter rows are produced while the driver's catalog is the procedure's
              // catalog, and they are appended straight to results.
              procedure.addParameterRows(driver, results, catalog, schema, name,
                  columnNamePattern);
            }
            finally {
              if (needsReset) {
                driver.setCatalog(oldCatalog);
              }
            }
          }
        }
        catch (SQLException ex) {

        }
      }
    }
  }

  /**
   * The only type name that lookupObjects is asked for when procedures are listed or looked up.
   */
  protected static final String[] PROCEDURE_TYPES = {"PROCEDURE"}; //$NON-NLS-1$

  /**
   * Opens a mode-6 session on the file, asks it for every object of the given type names, decoded
   * with the connection encoding, and releases the session before returning. Callers treat a null
   * result as no objects.
   */
  private static final TableMetadata[] lookupObjects(AccessDatabaseMetaData meta,
                                             AbstractFile path,
                                              String[] paramTypes) throws SQLException {
    SharedAccessDatabase db = null;
    int mode = 6;
    try {
      db = openSession(meta, path, mode);
      return db.findTablesByName(paramTypes, meta.getEncoding());

    }
    finally {
      releaseSession(db, mode, meta.getConfig().releaseOption);
    }

  }

  /**
   * Passes getTimeout(), which is the configured lock type, and the connection's shared config to
   * the database opener. Every session opened here must be matched by releaseSession with the same
   * mode.
   */
  private static final SharedAccessDatabase openSession(AccessDatabaseMetaData driver, AbstractFile environment,
                                                   int mode) throws SQLException {
    FileFactory file = null;
    return SharedAccessDatabase.openDatabase(driver.getTimeout(), environment, mode, driver.getConfig());
  }

  /**
   * Does nothing for null, so a finally block can call it even when openSession threw before db
   * was assigned.
   */
  private static final void releaseSession(SharedAccessDatabase db, int mode, int releaseOption) throws SQLException {
    if (db != null) {
      db.release(mode, releaseOption);
    }
  }

  @Override
  protected AbstractFile locateTable(TableName spec) throws
      SQLException {

    // Suffixes are applied only when a schema name is present; a spec without a schema goes
    // straight to path building.
    if (spec.getSchemaName() != null) {
      spec.applySuffixes(getSearchSuffixes());
    }
    AbstractFile path = buildDatabasePath(spec);
    // A missing database file is reported here, so openCursor and the other callers can assume the
    // file exists.
    if (! path.exists() ) {
      throw ConversionErrors.newException("Database " + path + " doesn't exist.", 212992); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return path;
  }

  // Opens a table as a result set, or a parameterless query as a cached view.
  @Override
  protected AbstractTableCursor openCursor(SessionState connection, AbstractFile parent,
                                           TableName spec, int openType,
                                           int cacheRecordCount, boolean useStaticTableCache) throws
      SQLException {

    // The object is opened under the lock type. A plain table becomes an updatable
    // AccessResultSet; any other object is handled as a procedure below.
    Object table = SharedAccessDatabase.openTable(getTimeout(), parent, spec.getTableName(), openType, getConfig());
    if (table instanceof AccessTable) {
      return new AccessResultSet(connection, (AccessTable) table, spec, openType, getTimeout(),
                                 getConfig(), cacheRecordCount, useStaticTableCache);
    }
    ProcedureMetadata procedure = (ProcedureMetadata) table;
    // Only a query that returns rows and takes no parameters can be opened as a view, the same
    // rule collectTableNames uses to list views.
    if(!procedure.returnsResult() || procedure.getParameterCount() != 0){
      throw ConversionErrors.newException(spec.getTableName() + " is a stored procedure, not a view", 147456); //$NON-NLS-1$
    }
    // The view's rows are served through CachedTable rather than an AccessResultSet.
    return CachedTable.openTable(this, spec, (ProcedureMetadata)table);
  }

  /**
   * The handle a table is read through for a session (AccessResultSet's cursor): a statement of
   * the session's connection, which the session keeps for the table's path and name. The
   * connection's own reads (the columns its metadata lists) run in no session, through a handle
   * no session keeps.
   */
  static TableCursor createCursor(SessionState session, String path, TableName spec, int openType,
                                  com.valsalia.concurrent.ConnectionInfo info) throws SQLException {
    if (session == null)
      return new com.valsalia.sql.BufferedTable(null, spec.getTableName(), spec, openType, info);
    TableCursor statement = (BaseStatement) session.connection.createStatement();
    session.addCursor(statement, spec);
    return statement;
  }

  /**
   * The given cursor must be a BaseStatement, and it is wrapped with the connection's lock type
   * and config.
   */
  @Override
  protected BaseLob openSubTable(TableCursor connection, String cursobuf, int openType,
                                 int cacheRecordCount,  boolean useStaticTableCache) throws
      SQLException {
    return new AccessResultSet((BaseStatement) connection, cursobuf, openType,
                               getTimeout(),  getConfig(), cacheRecordCount,
                               useStaticTableCache);
  }

  /**
   * Joins catalog and schema with slashes and then drops the trailing slash. For example, catalog
   * "dir" and schema "x.mdb" give "dir/x.mdb/", which becomes "root/dir/x.mdb" when the current
   * catalog "root" is prefixed. A buffer of one character or less, such as a lone "/", leaves path
   * null.
   */
  private AbstractFile buildDatabasePath(TableName spec) throws SQLException {
    StringBuffer pathBuffer = new StringBuffer(64);
    if (spec.getCatalogName() != null) {
      pathBuffer.append(spec.getCatalogName());
      pathBuffer.append('/');
    }
    if (spec.getSchemaName() != null) {
      pathBuffer.append(spec.getSchemaName());
      pathBuffer.append('/');
    }
    // Prefix the current catalog when the path has no root of its own
    if (getCatalog() != null && AbstractFile.indexOfCatalog(pathBuffer.toString()) == -1) {
      pathBuffer.insert(0, '/');
      pathBuffer.insert(0, getCatalog());
    }

    String path = null;
    if (pathBuffer.length() > 1) {
      pathBuffer.setLength(pathBuffer.length() - 1);
      path = pathBuffer.toString();
    }
    return getTableByName(path, null);
  }

  /**
   * Table creation opens a mode-3 session on the database file, since it changes the catalog
   * rather than just reading it.
   */
  @Override
  protected int alterObject(boolean ignore, TableName spec, ObjectArrayList records,
                           ObjectArrayList[] paramObjects) throws
      SQLException {
    SharedAccessDatabase db = null;

    int mode = 3;
    try {
      db = openSession(this, buildDatabasePath(spec), mode);
      return db.createTable(ignore, spec, records, paramObjects, getConfig());

    }
    finally {
      releaseSession(db, mode, getConfig().releaseOption);
    }
  }

  @Override
  protected int createObject(boolean ignore, TableName spec, InputStream in) throws
      SQLException {
    // Creating a table from a stream is not implemented; this overload always throws.
    throw ConversionErrors.newException("Now Acme JDBC doesn't support creat table from inputstream.",
                        40960); //$NON-NLS-1$
  }

  @Override
  protected int dropObject(boolean ignore, TableName spec) throws SQLException {
    SharedAccessDatabase db = null;
    int mode = 3;
    try {
      db = openSession(this, buildDatabasePath(spec), mode);
      // Dropping passes the lock type through as well, so the database code can apply it to the
      // table being removed.
      return db.dropTable(ignore, spec, getTimeout(), getConfig());

    }
    finally {
      releaseSession(db, mode, getConfig().releaseOption);
    }

  }

  @Override
  protected int createObject(boolean ignore, TableName spec, TableAlteration buffer) throws
      SQLException {
    SharedAccessDatabase db = null;

    int mode = 3;
    try {
      db = openSession(this, buildDatabasePath(spec), mode);
      // This TableAlteration overload changes an existing table through alterTable, under the same
      // mode-3 session as the other table changes.
      return db.alterTable(ignore, spec, buffer, getTimeout(), getConfig());

    }
    finally {
      releaseSession(db, mode, getConfig().releaseOption);
    }

  }

  /**
   * Only the four listed names, in any case, map to a number; "JET4", any other text and a missing
   * property all return the default.
   */
  private static int readVersionNumber(com.valsalia.concurrent.ConnectionInfo info, int defaultVersionNumber) {
    String versionNumber = info.properties.getProperty("versionNumber"); //$NON-NLS-1$

    if (versionNumber != null) {
      if (versionNumber.equalsIgnoreCase("JET3")) { //$NON-NLS-1$
        return 0;
      }
      else if (versionNumber.equalsIgnoreCase("JET5")) { //$NON-NLS-1$
        return 2;
      }
      else if (versionNumber.equalsIgnoreCase("JET2010")) { //$NON-NLS-1$
        return 3;
      }
      else if (versionNumber.equalsIgnoreCase("JET2016")) { //$NON-NLS-1$
        return 5;
      }
    }
    return defaultVersionNumber;
  }

  @Override
  protected int createDatabase(boolean ignore, String databaseName, InputStream parameterValue) throws
      SQLException {
    // Remote paths are handed to the superclass; only local names get the suffix and template
    // handling below.
    if (AbstractFile.isRemotePath(databaseName)) {
      return super.createDatabase(ignore, databaseName, parameterValue);
    }
    // With no versionNumber property, 1 is used.
    int versionNumber = readVersionNumber(getConfig(), 1);
    String extension = stripQuotes(databaseName);
    if (!AbstractFile.hasExtension(getSearchSuffixes(), extension)) {
      // A name without a known suffix gets one. For example, "sales" becomes "sales.accdb" when
      // atLeast2(versionNumber) holds and "sales.mdb" otherwise.
      extension += "." + (AccessPage.atLeast2(versionNumber) ? "accdb" : "mdb"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    AbstractFile file;
    if (extension != null && extension.length() > 0) {
      file = getConfig().rootDir.getChild(extension);
      // The new file must lie inside the root directory or be a remote file; any other name ends
      // in the invalid-name error below.
      if (getConfig().rootDir.contains(file) || file instanceof RemoteFile) {
        // Only an existing non-empty file blocks creation; an existing empty file is overwritten
        // with the template.
        if (file.exists() && file.length() > 0) {
          if (ignore) {
            return 0;
          }
          throw ConversionErrors.newException("Failed to create database " + extension + " since it exists.",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        writeDatabaseFile(versionNumber, file, parameterValue);
        return 1;

      }
    }
    throw ConversionErrors.newException("Failed to create database " + extension + " since it is an invalid database name.",
                        249856); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Copies the given stream, or a bundled empty template when it is null, into the file from
   * offset 0, then stamps the version byte for versions 3 and 5.
   */
  private void writeDatabaseFile(int versionNumber, AbstractFile file, InputStream is) throws
      SQLException {
    try {
      AbstractFile parentDirectory = file.getParentFile();
      // Missing parent directories are created first; a failed mkdirs throws, and the catch below
      // turns that into the general failure message.
      if (!parentDirectory.exists()) {
        if (!parentDirectory.mkdirs()) {
          throw ConversionErrors.newException("Failed to create directory " + parentDirectory,
                              393216); //$NON-NLS-1$
        }
      }
      if (is == null) {
        // empty database templates are bundled as class resources
        String version = "JET4"; //$NON-NLS-1$
        // Version 0 selects "JET3", versions for which atLeast2 holds select "JET5", and anything
        // else keeps "JET4".
        if (versionNumber == 0) {
          version = "JET3"; //$NON-NLS-1$
        }
        else if (AccessPage.atLeast2(versionNumber)) {
          version = "JET5"; //$NON-NLS-1$
        }
        is = getClass().getResourceAsStream(version);
      }
      // The file is prepared under the lock type before it is opened for writing.
      FileFactory.prepare(file, null, getTimeout(), getConfig());
      ConcurrentFile randomAccessFile = FileFactory.open(file, 0,
                                                                getTimeout(), getConfig());
      try {
        randomAccessFile.writeFrom(0L, is);
        // Versions 3 and 5 write their own number into the byte at offset 20 after the template
        // copy; the other versions keep the template's byte there.
        if (versionNumber == 3) {
          randomAccessFile.writeByte(20L, 3);
        }
        else if (versionNumber == 5) {
          randomAccessFile.writeByte(20L, 5);
        }
      }
      finally {
        // The file is closed even if the copy or the version stamp fails.
        randomAccessFile.close();
        randomAccessFile = null;
      }
      is.close();
    }
    catch (Exception ex) {
      // Every failure in this method ends up with this one message, including the directory error
      // thrown above. The input stream is closed whether or not the copy succeeds.
      if (is != null) {
        try {
          is.close();
        }
        catch (Exception closeEx) {
        }
      }
      throw ConversionErrors.newException("Failed to create database " + file.getPath() + ".",
                          249856); //$NON-NLS-1$
    }
  }
  @Override
  protected int executeSchemaCommand(boolean ignore, String databaseName) throws SQLException {
    // A schema command (type 16) truncates the named database file through truncateOrPack.
    return truncateOrPack(ignore, databaseName, true);
  }
  @Override
  protected int executeCatalogCommand(boolean ignore, String databaseName) throws SQLException {
    // A catalog command (type 14) packs the named database file, using the same copy with the truncate flag false.
    return truncateOrPack(ignore, databaseName, false);
  }
  /**
   * Rebuilds a database by copying its tables into a freshly written temporary database, then
   * swaps the files. The truncate flag only changes the copy's last argument and the wording of
   * the error messages.
   */
  private int truncateOrPack(boolean ignore, String databaseName, boolean truncate) throws SQLException {
    String extension = stripQuotes(databaseName);
    int index = 0;
    // For a bare name such as "sales", the default suffixes are probed as sales.mde, sales.accdb,
    // sales.accde and sales.accdr, in that order, and the first one that exists wins. If none
    // exists, "sales.mdb" at index 0 is used without being probed.
    if (!AbstractFile.hasExtension(getSearchSuffixes(), extension)) {
      String fileName = extension;
      for (int i0 = 1; i0 < getSearchSuffixes().length; i0++) {
        extension = fileName + "." + getSearchSuffixes()[i0]; //$NON-NLS-1$
        AbstractFile file = getConfig().rootDir.getChild(extension);
        // A probe counts only when the candidate lies inside the root directory or is a remote
        // file.
        if (getConfig().rootDir.contains(file) || file instanceof RemoteFile) {
          if (file.exists()) {
            index = i0;
            break;
          }
        }
      }
      extension = fileName + "." + getSearchSuffixes()[index]; //$NON-NLS-1$
    }
    AbstractFile file;
    if (extension != null && extension.length() > 0) {
      file = getConfig().rootDir.getChild(extension);
      if (getConfig().rootDir.contains(file) || file instanceof RemoteFile) {
        // A missing file returns 0 when ignore is set and throws otherwise; a directory of that
        // name always throws.
        if (!file.exists()) {
          if (ignore) {
            return 0;
          }
          throw ConversionErrors.newException("Failed to " + (truncate ? "truncate" : "pack") + " database " + file + " because it doesn't exist.",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!file.isFile()) {
          throw ConversionErrors.newException("Failed to " + (truncate ? "truncate" : "pack") + " database " + file +
                              " because it is a directory, not a file.",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SharedAccessDatabase access = null;
        SharedAccessDatabase tempDb = null;
        AbstractFile tempFile = null;
        int mode = 1;
        try {

          access = openSession(this, file, mode);
          // The source's catalog options give the version number, so the temporary database is
          // written from the matching template and stamped the same way.
          int versionNumber = access.catalog.options;

          // copy the content into a fresh temporary database
          tempFile = file.createTempFile("adb", "tmp"); //$NON-NLS-1$ //$NON-NLS-2$
          writeDatabaseFile(versionNumber, tempFile, null);
          tempDb = openSession(this, tempFile, mode);
          if (truncate) {
            // The truncate and pack paths differ only in the last argument to copyTablesTo: true when
            // truncating, false when packing.
            access.catalog.copyTablesTo(access.getDataFile(), tempDb.catalog,
                                          tempDb.getDataFile(), getConfig(), true);
          }
          else {
            access.catalog.copyTablesTo(access.getDataFile(), tempDb.catalog,
                                          tempDb.getDataFile(), getConfig(), false);
          }
        }
        catch (Exception ex) {
          // Any failure during the open, template write or copy is reported under this one
          // message, naming the resolved file name.
          throw ConversionErrors.newException("Failed to " + (truncate ? "truncate" : "pack") + " database " + extension + ".",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally {
          // Both sessions are released with option -1 instead of the configured release option,
          // the temporary one first, before the files are renamed.
          releaseSession(tempDb, mode, -1);
          releaseSession(access, mode, -1);
        }

        // keep the old file as a backup and move the new one in its place
        AbstractFile backup = file.changeExtension("bak"); //$NON-NLS-1$
        if (backup.exists()) {
          backup.delete();
        }
        file.renameTo(backup);
        tempFile.renameTo(file);
        return 1;
      }
    }
    throw ConversionErrors.newException("Failed to " + (truncate ? "truncate" : "pack") + " database " + extension +
                        " since it is an invalid database name.",
                        249856); //$NON-NLS-1$ //$NON-NLS-2$
  }  

  /**
   * Resolves the name exactly as truncateOrPack does, then opens and releases a mode-1 session
   * before deleting, so a file that cannot be opened is reported as a failure and not deleted.
   */
  @Override
  protected int dropDatabase(boolean ignore, String databaseName) throws SQLException {
    if (AbstractFile.isRemotePath(databaseName)) {
      return super.dropDatabase(ignore, databaseName);
    }
    databaseName = stripQuotes(databaseName);
    String extension = databaseName;
    int index = 0;
    if (!AbstractFile.hasExtension(getSearchSuffixes(), extension)) {
      String fileName = extension;
      for (int i0 = 1; i0 < getSearchSuffixes().length; i0++) {
        extension = fileName + "." + getSearchSuffixes()[i0]; //$NON-NLS-1$
        AbstractFile file = getConfig().rootDir.getChild(extension);
        if (getConfig().rootDir.contains(file) || file instanceof RemoteFile) {
          if (file.exists()) {
            index = i0;
            break;
          }
        }
      }
      extension = fileName + "." + getSearchSuffixes()[index]; //$NON-NLS-1$
    }
    AbstractFile file;
    if (extension != null && extension.length() > 0) {
      file = getConfig().rootDir.getChild(extension);
      if (getConfig().rootDir.contains(file) || file instanceof RemoteFile) {
        if (!file.exists()) {
          if (ignore) {
            return 0;
          }
          throw ConversionErrors.newException("Failed to drop database " + file + " because it doesn't exist.",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!file.isFile()) {
          throw ConversionErrors.newException("Failed to drop database " + file + " because it is a directory, not a file.",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SharedAccessDatabase access = null;
        int mode = 1;
        try {
          access = openSession(this, file, mode);
        }
        catch (Exception ex) {
          throw ConversionErrors.newException("Failed to drop database " + extension + ".",
                              249856); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally {
          releaseSession(access, mode, -1);
        }
        // The delete runs only after the session is released.
        file.delete();
        return 1;
      }
    }
    throw ConversionErrors.newException("Failed to drop database " + extension + " since it is an invalid database name.",
                        249856); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Returns 0 when checkNewIndexes finds nothing new. Otherwise it requires the table to open as
   * an AccessResultSet and builds the indexes through the session.
   */
  @Override
  protected int createIndex(boolean ignore, TableName spec, String columnName,
                            boolean clustered, IndexDef[] parameterValues) throws SQLException {

    BaseLob resultSet = null;
    SharedAccessDatabase access = null;
    int mode = 6;
    try {
      access = openSession(this, buildDatabasePath(spec), mode);
      // The table is looked up with the connection's encoding; a missing table throws before any
      // table data is loaded.
      TableMetadata table = access.getTable(spec.getTableName(), connInfo.encoding, false);
      if (table == null) {
        throw ConversionErrors.newException("Failed to create index in " + spec.getTableName() + " because it doesn't exists.",
                            212992); //$NON-NLS-1$
      }
      TableDefinition tableDef = access.loadTableData(table, true, getConfig());
      int newIndex = access.checkNewIndexes(ignore, spec, tableDef, parameterValues, getConfig());
      if (newIndex < 0) {
        return 0;
      }

      // The updatable table stays open until the finally block. Anything other than an
      // AccessResultSet, such as a view or linked table, ends the call with an error.
      resultSet = getUpdatableTable(5, spec, 1, 0, false);
      if (! (resultSet instanceof AccessResultSet)) {
        throw ConversionErrors.newException("You can't create index for VIEW or LINKED TABLE.", 393216); //$NON-NLS-1$
      }
      return access.createIndexes(ignore, spec, tableDef, table, clustered, parameterValues, getConfig());

    }
    finally {
      // The result set is released before the session, and both releases run even when index
      // creation throws.
      AbstractTableCursor.release(resultSet, -1);
      releaseSession(access, mode, getConfig().releaseOption);
    }

  }

  /**
   * Drops indexes: the table is opened as updatable before the mode-3 session, and dropIndexes
   * runs only when it opened as an AccessResultSet.
   */
  @Override
  protected int alterObject(boolean ignore, TableName spec, String name, ObjectArrayList parameterValues) throws
      SQLException {

    BaseLob resultSet = null;
    SharedAccessDatabase access = null;
    int mode = 3;
    try {
      // A view or linked table is rejected here, before any database session is opened.
      resultSet = getUpdatableTable(20, spec, 1, 0, false);
      if (! (resultSet instanceof AccessResultSet)) {
        throw ConversionErrors.newException("You can't drop index for VIEW or LINKED TABLE.", 393216); //$NON-NLS-1$
      }
      access = openSession(this, buildDatabasePath(spec),
                           mode);
      return access.dropIndexes(ignore, spec, parameterValues, getConfig());
    }
    finally {
      AbstractTableCursor.release(resultSet, -1);
      releaseSession(access, mode, getConfig().releaseOption);

    }

  }

  @Override
  protected int updateTable(TableName spec, ObjectArrayList parameterValues) throws SQLException {
    BaseLob resultset = null;
    SharedAccessDatabase access = null;
    int mode = 6;
    try {
      // The table itself is opened in mode 3 while the database session uses mode 6, and the same
      // mode 3 is passed on to reindex.
      int exclusiveMode = 3;

      resultset = getUpdatableTable(114, spec, exclusiveMode, 0, false);
      if (! (resultset instanceof AccessResultSet)) {
        throw ConversionErrors.newException("You can't reindex index for VIEW or LINKED TABLE.", 393216); //$NON-NLS-1$
      }
      access = openSession(this, buildDatabasePath(spec),
                           mode);
      // reindex works from the header of the opened result set and the table name it reports, not
      // from the spec directly.
      return access.reindex( ( (AccessResultSet) resultset).getHeader(), resultset.getTableName(),
                            parameterValues, exclusiveMode, getTimeout(), getConfig());
    }
    finally {
      AbstractTableCursor.release(resultset, -1);
      releaseSession(access, mode, getConfig().releaseOption);

    }
  }

  @Override
  protected int executeTableAction(boolean ignore, TableName spec) throws SQLException {
    // Truncating a single table is not implemented; this always throws.
    throw ConversionErrors.newException("Now Acme JDBC doesn't support truncate table.",
                        40960); //$NON-NLS-1$
  }
  @Override
  protected int executeTableOperation(boolean ignore, TableName spec) throws SQLException{
    // Reports 0 affected objects and does nothing else.
    return 0;
  }
}
