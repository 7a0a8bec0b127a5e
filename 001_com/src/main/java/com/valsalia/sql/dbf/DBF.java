/*
 * Holds a database directory and the format options read from connection properties: version
 * number, block size, compacted index flag and default index suffix. It passes them with the
 * encoding to DBFTable and DBFIndex when tables and indexes are created, dropped or opened. The
 * create and drop methods cast the given Table to DBFTable before delegating.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.HxttSQL;
import com.valsalia.sql.Table;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Handler for DBF tables and their index files.
 */
public class DBF
    extends HxttSQL {
  private File file = null;
  private short versionNumber = 0x30;
  private short blockSize = 0x40;
  private boolean compactedIndex = false;
  private short indexSuffixType = 0x01;
  private String defaultIndexSuffix = "IDX";

  protected byte[] headerBuffer = null;

  /**
   * @param fileDescriptor database directory
   * @param extra connection properties, may be null
   * @param encoding character encoding
   */
  public DBF(File fileDescriptor,
             Properties extra,
             String encoding
      ) throws
      SQLException {
    setEncoding(encoding);
    this.file = fileDescriptor;
    if (extra != null) {
      String value = extra.getProperty("Version Number");
      if (value != null) {
        // Read as hexadecimal, so "30" gives 0x30, the default. Text that isn't valid hex throws
        // NumberFormatException rather than SQLException.
        versionNumber = Short.parseShort(value, 16);
      }
      value = extra.getProperty("BLOCKSIZE");
      if (value != null) {
        // Parsed as decimal. Values up to 32 count 512-byte units, so 2 means 1024; larger
        // values are byte counts kept as given, so 512 stays 512.
        blockSize = Short.parseShort(value, 10);
        // The largest multiplied value, 32, gives 16384, which still fits in a short.
        if (blockSize <= 32) {
          blockSize *= 512;
        }
      }

      value = extra.getProperty("COMPACTEDINDEX");
      // Only "true" or ".t.", in any case, switch compacted indexes on; any other value leaves the
      // default false.
      if (value != null &&
          (value.equalsIgnoreCase("true") ||
           value.equalsIgnoreCase(".t."))) {
        compactedIndex = true;
      }

      // The suffix text is kept as given, while its type code is chosen case-insensitively: empty
      // gives 0, IDX 1, CDX 2, NDX 3, MDX 4 and any other suffix 6. Without the property the
      // defaults are "IDX" and 1.
      value = extra.getProperty("Default Index Suffix");
      if (value != null) {
        defaultIndexSuffix = value;
        if (value.length() == 0) {
          indexSuffixType = 0;
        }
        else if (value.equalsIgnoreCase("IDX")) {
          indexSuffixType = 1;
        }
        else if (value.equalsIgnoreCase("CDX")) {
          indexSuffixType = 2;
        }
        else if (value.equalsIgnoreCase("MDX")) {
          indexSuffixType = 4;
        }
        else if (value.equalsIgnoreCase("NDX")) {
          indexSuffixType = 3;
        }
        else {
          indexSuffixType = 6;
        }
      }
    }

  }

  /**
   * A table that isn't a DBFTable fails here with ClassCastException.
   */
  protected int createIndex(com.valsalia.sql.Table table,
                            final String indexName,
                            final boolean unique,
                            final ArrayList descendingFlags,
                            final ArrayList keyExpressions
      ) throws SQLException {
    return DBFIndex.createIndex( (DBFTable) table,
                                compactedIndex,
                                indexSuffixType,
                                defaultIndexSuffix,

                                indexName,
                                unique,
                                descendingFlags,
                                keyExpressions,
                                getEncoding());

  }

  protected int createTable(com.valsalia.sql.Table table,
                            ArrayList columns) throws SQLException {
    return DBFTable.createTable( (DBFTable) table,
                                columns,
                                versionNumber,
                                blockSize
                                , getEncoding());

  }

  protected int dropIndex(Table table, String indexName, ArrayList
                          arrayList) throws SQLException {
    return DBFIndex.dropIndex( (DBFTable) table, indexName, arrayList);
  }

  protected int dropTable(Table table) throws SQLException {
    return DBFTable.dropTable( (DBFTable) table);
  }

  /**
   * Each call opens a new DBFTable over the directory with this handler's encoding; nothing is
   * cached.
   */
  public Table getTable(String[] allFields,
                        final int passion,
                        final int timeShifting,
                        final boolean writable,
                        final boolean sharedMode
      ) throws SQLException {
    return new DBFTable(file, allFields,
                        passion,
                        getEncoding()
                        , timeShifting, writable, sharedMode
        );
  }

}
