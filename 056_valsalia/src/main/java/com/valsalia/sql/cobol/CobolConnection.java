/*
 * Opens COBOL data files as SQL tables, taking each table's record layout from COBOL source,
 * copybook, FD, XFD or SEL files. The constructor turns connection properties into environment
 * flags, the data and description extension lists, a dialect code and the column window used to
 * read source. resolveTable maps a table reference to a data file; when no file answers the name
 * directly, findDataFile, loadRecords and buildTableInfo locate and parse a description file.
 * Parsed layouts are stored in tableInfoCache under a key made from the table handle and a size,
 * so later lookups for tables with no description file can be served from it. Table-level requests
 * resolve the file through resolveHandle and then hand off to CobolTable, CobolTable2 or
 * TableInfo, while parsers are reused through a small pool guarded by a lock.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.Environment;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashUtil;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.ResultSetBase;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.IndexKey;
import com.valsalia.sql.TableDefinitionCache;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.SqlBuilder;
import com.valsalia.sql.StatementNode;
import com.valsalia.sql.TableResources;
import com.valsalia.sql.TableHandler;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

public final class CobolConnection extends DbConnection {

    /**
     * Also compared by identity in the constructor to tell the untouched default list from one set
     * by a property.
     */
    protected static final String DEFAULT_EXTENSION = "dat";
    /**
     * Data-file extensions tried in order when a bare table name is resolved; either the
     * fileExtension property or the string initDefaults reports can replace this list.
     */
    private String[] extensions = new String[]{DEFAULT_EXTENSION};
    protected String[] getExtensions() {
        return extensions;
    }
    /**
     * Description-file extensions that findDataFile tries in array order, first beside the table
     * and then in fileDescriptionDir.
     */
    private static final String[] DEFAULT_FILE_EXTENSIONS = {"cpy", "fd", "xfd", "cbl", "cob", "sel"};
    protected String[] fileDescriptionExtensions = DEFAULT_FILE_EXTENSIONS;

    /**
     * Stays 0 unless the dialect property names one of the known dialects; the value is passed to
     * every CobolRecordLayout built by buildTableInfo.
     */
    protected int dialect;
    /**
     * Together with sourceBoundary, this is the first column window loadRecords tries; 6 and 72
     * are also one of its fixed fallback pairs.
     */
    private int sequenceNumberWidth = 6;
    private int sourceBoundary = 72;
    /**
     * When set, findDataFile searches this directory as well, and the constructor preloads the
     * FILE, WORKING-STORAGE and FILE-CONTROL descriptions.
     */
    private String fileDescriptionDir = null;

    /**
     * Layouts keyed by CobolTable.cacheKey(handle, size); this is the only source of a layout for
     * a table that has no description file of its own.
     */
    protected TableDefinitionCache tableInfoCache = new TableDefinitionCache();
    /**
     * Holds idle CobolParser instances; every access is synchronized on the list itself.
     */
    private com.valsalia.global.ObjectList parserPool = new com.valsalia.global.ObjectList();

    /**
     * Property parsing is finished before initDefaults and the preload run, because both depend on
     * the extension lists and fileDescriptionDir.
     */
    public CobolConnection(Environment te, Properties info, com.valsalia.msg.MessageBundle messages) throws SQLException {
        super(te, info, messages);

        te.cobolMode = true;

        // Any casing of EBCDIC becomes "EBCDIC", and ISO8859_1 or ASCII become "ISO8859_1"; any
        // other encoding name passes through unchanged.
        if (te.encoding != null) {
            if (te.encoding.equalsIgnoreCase("EBCDIC")) {
                te.encoding = "EBCDIC";
            } else if (te.encoding.equalsIgnoreCase("ISO8859_1") || te.encoding.equalsIgnoreCase("ASCII")) {
                te.encoding = "ISO8859_1";
            }
        }

        // With no properties, every default is kept and fileDescriptionDir stays null, so no
        // preload takes place.
        if (info != null) {
            // Each boolean property sets its bit only for the text "true" in any case; any other
            // value leaves te.flags unchanged.
            String value = info.getProperty("ODBCTrimBehavior");
            if (value != null) {
                if (value.equalsIgnoreCase("true")) {
                    te.flags |= 0x02;
                }
            }
            value = info.getProperty("caseInsensitive");
            if (value != null) {
                if (value.equalsIgnoreCase("true")) {
                    te.flags |= 0x08;
                }
            }
            value = info.getProperty("emptyDecimalAsZero");
            if (value != null) {
                if (value.equalsIgnoreCase("true")) {
                    te.flags |= 0x10;
                }
            }
            // Only "false" clears bit 0x20; the test before the XOR makes the toggle act as a
            // clear, so a bit that is already clear stays clear.
            value = info.getProperty("emptyStringAsNull");
            if (value != null) {
                if (value.equalsIgnoreCase("false")) {
                    if ((te.flags & 0x20) != 0) {
                        te.flags ^= 0x20;
                    }
                }
            }
            // Same clear-only handling as above, for bit 0x40.
            value = info.getProperty("emptyDateAsNull");
            if (value != null) {
                if (value.equalsIgnoreCase("false")) {
                    if ((te.flags & 0x40) != 0) {
                        te.flags ^= 0x40;
                    }
                }
            }
            value = info.getProperty("fileExtension");
            if (value != null) {
                // "." keeps the default list, an empty value or "null" leaves a list holding a
                // single null entry, and any other value becomes the only extension, e.g. "txt"
                // gives {"txt"}.
                if (!value.equalsIgnoreCase(".")) {
                    if (value.length() == 0 || value.equals("null")) {
                        value = null;
                    }
                    extensions = new String[]{value};
                }
            }
            value = info.getProperty("fileDescriptionExtension");
            if (value != null) {
                // The comma-separated entries are merged with the current description extensions
                // into a new array, so the built-in extensions are still searched.
                ParseList v = new ParseList();
                v.addAll(com.valsalia.text.StringUtil.split(value, ','), 0);
                v.addAll(fileDescriptionExtensions, 0);
                fileDescriptionExtensions = new String[v.size()];
                v.copyInto(fileDescriptionExtensions);
            }
            // The name is matched case-insensitively to a fixed numeric code; ".", an empty value,
            // "null" or an unknown name all leave dialect at its current value.
            value = info.getProperty("dialect");
            if (value != null) {
                if (!value.equalsIgnoreCase(".")) {
                    if (value.length() == 0 || value.equals("null")) {
                        value = null;
                    } else {
                        if (value.equalsIgnoreCase("Fujitsu")) {
                            dialect = 8;
                        } else if (value.equalsIgnoreCase("IBM")) {
                            dialect = 4;
                        } else if (value.equalsIgnoreCase("MF")) {
                            dialect = 288;
                        } else if (value.equalsIgnoreCase("RM")) {
                            dialect = 130;
                        } else if (value.equalsIgnoreCase("MVS")) {
                            dialect = 16;
                        } else if (value.equalsIgnoreCase("CA")) {
                            dialect = 64;
                        } else if (value.equalsIgnoreCase("ACU")) {
                            dialect = 512;
                        }
                    }
                }
            }
            // A value that is not a number makes parseInt throw NumberFormatException out of the
            // constructor; numbers outside 0..80 are ignored.
            value = info.getProperty("width4SequenceNumberArea");
            if (value != null) {
                int v = Integer.parseInt(value);
                if (v >= 0 && v <= 80) {
                    sequenceNumberWidth = v;
                }
            }
            // Values below 20 are ignored and there is no upper limit; parse failures escape just
            // as above.
            value = info.getProperty("boundary4source");
            if (value != null) {
                int v = Integer.parseInt(value);
                if (v >= 20) {
                    sourceBoundary = v;
                }
            }
            // Read through Settings using both names given, and only when properties were
            // supplied.
            fileDescriptionDir = com.valsalia.global.Settings.getValue(info, "dir4fileDescription", "FDDIR");
        }
        // initDefaults can leave a string in this one-slot holder; when it does, that string
        // becomes the data extension, but only if no property replaced the list.
        Object[] versionHolder = new Object[1];
        initDefaults(te, versionHolder);
        if (versionHolder[0] != null) {
            // only replace the extension list when it is still the untouched default
            if (extensions.length == 1 && extensions[0] == DEFAULT_EXTENSION) {
                this.extensions = new String[]{(String) versionHolder[0]};
            }
        }
        // A clock-derived value in the range 0..4095, e.g. a millisecond count ending ...5000
        // gives 904.
        te.instanceTag = (int) (System.currentTimeMillis() % 4096L);
        // resolveTable fills tableInfoCache as a side effect, so these three lookups preload
        // shared layouts; each failure is swallowed so that missing files cannot stop the
        // connection from opening.
        if (this.fileDescriptionDir != null) {
            String[] pre_fd_names = {"WORKING-STORAGE", "FILE", "FILE-CONTROL"};
            for (int f = 0, fl = pre_fd_names.length; f < fl; f++) {
                try {
                    resolveTable(new com.valsalia.msg.TableReference(pre_fd_names[f]));
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Built from getMajorVersion and getMinorVersion, e.g. 7 and 1 give "Version 7.1 For
     * Evaluation Purpose".
     */
    protected String getVersionString() {
        return new StringBuffer().append("Version ").append(getMajorVersion()).append(".").append(getMinorVersion()).append(" For Evaluation Purpose").toString();
    }

    /**
     * checkOpen runs before a new metadata object is built; a new object is returned on every
     * call.
     */
    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new CobolDatabaseMetaData(this);
    }

    /**
     * Builds 22 rows, each an 18-slot array in the column order of DatabaseMetaData.getTypeInfo:
     * name, SQL type, precision, literal prefix and suffix, create params, nullability, case
     * sensitivity, searchability, unsigned, fixed scale, auto-increment, local name, minimum and
     * maximum scale, and three unused slots.
     */
    protected ParseList getTypeInfo() throws SQLException {
        ParseList list = new ParseList(14);
        Object[] record;
        //bit
        list.add(record = new Object[18]);
        record[0] = "BIT";
        record[1] = new Short((short) Types.BIT);
        record[2] = ValueUtil.boxInt(1);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Bit";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //boolean
        list.add(record = new Object[18]);
        record[0] = "BOOLEAN";
        record[1] = new Short((short) Types.BOOLEAN);
        record[2] = ValueUtil.boxInt(1);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Boolean";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //blob
        list.add(record = new Object[18]);
        record[0] = "BLOB";
        record[1] = new Short((short) Types.BLOB);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //object
        list.add(record = new Object[18]);
        record[0] = "JAVA_OBJECT";
        record[1] = new Short((short) Types.JAVA_OBJECT);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Java Serializable Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //clob
        list.add(record = new Object[18]);
        record[0] = "CLOB";
        record[1] = new Short((short) Types.CLOB);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = "'";
        record[4] = "'";
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //char
        list.add(record = new Object[18]);
        record[0] = "CHAR";
        record[1] = new Short((short) Types.CHAR);
        record[2] = ValueUtil.boxInt(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "max length";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character column with fixed width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //varchar
        list.add(record = new Object[18]);
        record[0] = "VARCHAR";
        record[1] = new Short((short) Types.VARCHAR);
        record[2] = ValueUtil.boxInt(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Character column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //real
        list.add(record = new Object[18]);
        record[0] = "REAL";
        // REAL and FLOAT both report Types.DOUBLE with precision 15, so a lookup by SQL type finds
        // two rows.
        record[1] = new Short((short) Types.DOUBLE);
        record[2] = ValueUtil.boxInt(15);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Real";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //float
        list.add(record = new Object[18]);
        record[0] = "FLOAT";
        record[1] = new Short((short) Types.DOUBLE);
        record[2] = ValueUtil.boxInt(15);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Float";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //numeric
        list.add(record = new Object[18]);
        record[0] = "NUMERIC";
        record[1] = new Short((short) Types.NUMERIC);
        // NUMERIC and DECIMAL both allow precision up to 18 and a scale from 0 to 18, and take
        // "precision,scale" as create parameters.
        record[2] = ValueUtil.boxInt(18);
        record[3] = null;
        record[4] = null;
        record[5] = "precision,scale";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Numeric column of width n with d decimal places";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 18);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //decimal
        list.add(record = new Object[18]);
        record[0] = "DECIMAL";
        record[1] = new Short((short) Types.DECIMAL);
        record[2] = ValueUtil.boxInt(18);
        record[3] = null;
        record[4] = null;
        record[5] = "precision,scale";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Floating numeric column of  width n with d decimal places";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 18);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //integer
        list.add(record = new Object[18]);
        record[0] = "INTEGER";
        record[1] = new Short((short) Types.INTEGER);
        record[2] = ValueUtil.boxInt(10);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = Boolean.FALSE;
        record[10] = Boolean.FALSE;
        record[11] = Boolean.FALSE;
        record[12] = "Integer";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //date
        list.add(record = new Object[18]);
        record[0] = "DATE";
        record[1] = new Short((short) Types.DATE);
        record[2] = ValueUtil.boxInt(10);
        // Date and time literals are wrapped in braces, unlike the quoted character and binary
        // types.
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Date";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //time
        list.add(record = new Object[18]);
        record[0] = "TIME";
        record[1] = new Short((short) Types.TIME);
        record[2] = ValueUtil.boxInt(10);
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Time";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //stamp
        list.add(record = new Object[18]);
        record[0] = "TIMESTAMP";
        record[1] = new Short((short) Types.TIMESTAMP);
        record[2] = ValueUtil.boxInt(19);
        record[3] = "{";
        record[4] = "}";
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.FALSE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredBasic);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Timestamp";
        record[13] = new Short((short) 0);
        record[14] = new Short((short) 0);
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //longvarbinary
        list.add(record = new Object[18]);
        record[0] = "LONGVARBINARY";
        record[1] = new Short((short) Types.LONGVARBINARY);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary Large Object";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //varbinary
        list.add(record = new Object[18]);
        record[0] = "VARBINARY";
        record[1] = new Short((short) Types.VARBINARY);
        record[2] = ValueUtil.boxInt(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //binary
        list.add(record = new Object[18]);
        record[0] = "BINARY";
        record[1] = new Short((short) Types.BINARY);
        record[2] = ValueUtil.boxInt(254);
        record[3] = "'";
        record[4] = "'";
        record[5] = "prefer length";
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typeSearchable);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary column of width n";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //json
        list.add(record = new Object[18]);
        record[0] = "JSON";
        // JSON and JSONB carry numeric type codes that are not taken from java.sql.Types.
        record[1] = new Short((short) 1132);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Java Script Object Notation";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //jsonb
        list.add(record = new Object[18]);
        record[0] = "JSONB";
        record[1] = new Short((short) 1133);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "Binary Java Script Object Notation";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //array
        list.add(record = new Object[18]);
        record[0] = "ARRAY";
        record[1] = new Short((short) Types.ARRAY);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "ARRAY";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        //xml
        list.add(record = new Object[18]);
        record[0] = "XML";
        record[1] = new Short((short) Types.SQLXML);
        record[2] = ValueUtil.boxInt(Integer.MAX_VALUE);
        record[3] = null;
        record[4] = null;
        record[5] = null;
        record[6] = ValueUtil.boxInt(java.sql.DatabaseMetaData.typeNullable);
        record[7] = Boolean.TRUE;
        record[8] = new Short((short) java.sql.DatabaseMetaData.typePredNone);
        record[9] = null;
        record[10] = Boolean.FALSE;
        record[11] = null;
        record[12] = "XML";
        record[13] = null;
        record[14] = null;
        record[15] = null;
        record[16] = null;
        record[17] = null;

        return list;
    }

    /**
     * Every call fails with an SQLException carrying vendor code 40960; no table is changed.
     */
    protected int alterTable(boolean transaction, com.valsalia.msg.TableReference tq, IntObjectMap columns) throws SQLException {
        throw ErrorFactory.create("HXTT Cobol doesn't support ALTER TABLE statement now. If you need that function, please let us know.", 40960);
    }

    /**
     * Returns the data file for a reference: the file itself when it exists, otherwise a file
     * named by a description file's SELECT entry or table name; any other case throws.
     */
    protected com.valsalia.concurrent.FileHandle resolveTable(com.valsalia.msg.TableReference tq) throws SQLException {
        // Only catalog-qualified references get the data extensions set on them before resolution.
        if (tq.getCatalog() != null) {
            tq.setExtensions(getExtensions());
        }
        com.valsalia.concurrent.FileHandle base = resolveHandle(tq);
        if (base.exists()) {
            return base;
        }
        // Looks for a description file for the missing table; a null result skips straight to the
        // error below.
        com.valsalia.concurrent.FileHandle dataFile = findDataFile(this, base);
        if (dataFile != null) {
            // Uses the fixed arguments 6 and 4096; 4096 must match the cache key size used below
            // so that later lookups find the cached entry.
            CobolRecordLayout ti = buildTableInfo(this, base, dataFile, 6, 4096, getEnvironment());
            if (ti != null) {
                // A layout with neither attributes nor a table name can still be tied to a data
                // file through a sibling .sel file that holds exactly one entry; on success the
                // layout is cached under that data file's key.
                if (ti.attributes == null && ti.tableName == null && base.withExtension("sel").exists()) {
                    ParseList pl = loadRecords(base.withExtension("sel"));
                    if (pl != null && pl.size() == 1) {
                        CopybookSource fst = (CopybookSource) pl.get(0);
                        if (fst.context != null) {
                            String name = fst.context.assignFile;
                            // A name with a dot after its first character is resolved as written;
                            // otherwise findFile tries it with each data extension, e.g. "CUST"
                            // with {"dat"} looks for CUST.dat first.
                            com.valsalia.concurrent.FileHandle tableHandle = name.indexOf('.') > 0 ? base.resolve(name) : findFile(base, name, getExtensions());
                            if (tableHandle.exists()) {
                                ti.attributes = fst.context;
                                tableInfoCache.put(true, CobolTable.cacheKey(tableHandle, 4096), ti);
                                return tableHandle;
                            }
                        }
                    }
                }
                // The SELECT assignment is tried before the layout's table name, and only a file
                // that exists is returned.
                if (ti.attributes != null) {
                    String name = ti.attributes.assignFile;
                    com.valsalia.concurrent.FileHandle tableHandle = name.indexOf('.') > 0 ? base.resolve(name) : findFile(base, name, getExtensions());
                    if (tableHandle.exists()) {
                        return tableHandle;
                    }
                }
                if (ti.tableName != null) {
                    String name = ti.tableName;
                    com.valsalia.concurrent.FileHandle tableHandle = name.indexOf('.') > 0 ? base.resolve(name) : findFile(base, name, getExtensions());
                    if (tableHandle.exists()) {
                        return tableHandle;
                    }
                }
            }
        }
        // Reached when nothing exists; vendor code 212992 is the same one buildTableInfo uses when
        // no description can be found.
        throw ErrorFactory.create(new StringBuffer().append("Table ").append(base).append(" doesn't exist.").toString(), 212992);
    }

    /**
     * Table cursors and statement cursors are both CobolTable2, built from different constructors.
     */
    protected TableBase newTableCursor(TableHandler tableInfo, com.valsalia.concurrent.FileHandle table, com.valsalia.msg.TableReference tq, int fetchesize, int locktype, boolean m) throws SQLException {
        return new CobolTable2(tableInfo, table, this, tq, fetchesize, getSessionInfo(), getEnvironment(), locktype, m);
    }

    protected ResultSetBase newStatementCursor(StatementNode sel, String cursorName, int fetchesize, int locktype, boolean m) throws SQLException {
        return new CobolTable2((com.valsalia.sql.TableSource) sel, cursorName, fetchesize, getSessionInfo(), getEnvironment(), locktype, m);
    }

    /** The source a table cursor reads its table through; the cursor puts the open table in it. */
    static com.valsalia.sql.TableSource openSource(TableHandler table, String path, com.valsalia.msg.TableReference tq, int accessMode, Environment env) {
        return new com.valsalia.sql.TableSource();
    }

    /**
     * Every table-level operation resolves its file here, against the environment's root
     * directory, using the current data extensions.
     */
    private com.valsalia.concurrent.FileHandle resolveHandle(com.valsalia.msg.TableReference tq) throws SQLException {
        return DbConnection.resolveTableFile(this, getEnvironment().rootDirectory, tq, getExtensions(), true);
    }

    /**
     * A catalog that is not a directory is folded into the table name, e.g. catalog "A" and name
     * "B" become name "A.B" with no catalog.
     */
    protected int updateTable(boolean transaction, com.valsalia.msg.TableReference tq, ParseList column_list, ParseList[] condition_list) throws SQLException {
        if (tq.getCatalog() != null) {
            com.valsalia.concurrent.FileHandle pj = getEnvironment().rootDirectory.resolve(tq.getCatalog());
            if (!pj.isDirectory()) {
                tq.setName(new StringBuffer().append(tq.getCatalog()).append(".").append(tq.getName()).toString());
                tq.setCatalog(null);
            }
        }

        com.valsalia.concurrent.FileHandle t = resolveHandle(tq);
        // The SQL built from condition_list runs only after defineTable reports a positive count;
        // its update count is added to that result.
        int res = CobolTable2.defineTable(transaction, t, column_list, getSessionInfo(), getEnvironment(), this);
        if (res > 0) {
            String sql = SqlBuilder.build(tq, condition_list);
            if (sql != null) {
                Statement statement = createStatement();
                try {
                    res += statement.executeUpdate(sql);
                } finally {
                    // The statement is closed even when executeUpdate throws.
                    statement.close();
                }
            }
        }
        return res;
    }

    /**
     * Uses the same catalog folding as updateTable, then builds the table from the stream's
     * contents.
     */
    protected int loadFromStream(boolean transaction, com.valsalia.msg.TableReference tq, InputStream in) throws SQLException {
        if (tq.getCatalog() != null) {
            com.valsalia.concurrent.FileHandle pj = getEnvironment().rootDirectory.resolve(tq.getCatalog());
            if (!pj.isDirectory()) {
                tq.setName(new StringBuffer().append(tq.getCatalog()).append(".").append(tq.getName()).toString());
                tq.setCatalog(null);
            }
        }
        com.valsalia.concurrent.FileHandle t = resolveHandle(tq);
        return CobolTable2.createTableFromStream(transaction, t, in, getSessionInfo(), getEnvironment(), this);
    }

    /**
     * Names registered in TableDefinitionCache are removed from the layout cache only; any other
     * name has its table dropped through CobolTable2.
     */
    protected int purgeTable(boolean transaction, com.valsalia.msg.TableReference tq) throws SQLException {
        com.valsalia.concurrent.FileHandle t = resolveHandle(tq);
        if (TableDefinitionCache.isRegistered(t.getName())) {
            return tableInfoCache.purge(transaction, t.getName());
        }
        return CobolTable2.dropTable(transaction, t, this, getSessionInfo(), getEnvironment());
    }

    protected int deleteTable(boolean transaction, com.valsalia.msg.TableReference tq) throws SQLException {
        return CobolTable.delete(transaction, resolveHandle(tq), this, getSessionInfo(), getEnvironment(), getTransactionInfo());
    }

    /**
     * Opens a temporary cursor and passes the query, flag and index keys to TableInfo.createIndex
     * together with the first index suffix; the cursor is released in finally whether or not the
     * call succeeds.
     */
    protected int insertRows(boolean transaction, com.valsalia.msg.TableReference tq, String query, boolean m, IndexKey[] indices) throws SQLException {
        TableBase tmpCursor = null;
        try {
            tmpCursor = openCursor(5, tq, 3, 0, false);
            int res = TableInfo.createIndex(transaction, ((CobolTable2) tmpCursor).getTableSession(), tmpCursor.getTableId(), 0, TableInfo.INDEX_SUFFIXES[0], query, m, indices, getSessionInfo(), getEnvironment());
            return res;
        } finally {
            TableBase helper = tmpCursor;
            tmpCursor = null;
            TableResources.release(helper, -1);
        }
    }

    protected int updateRows(boolean transaction, com.valsalia.msg.TableReference tq, String query, ParseList v) throws SQLException {
        return CobolTable.update(resolveHandle(tq), this, transaction, query, v, getSessionInfo(), getEnvironment(), getTransactionInfo());
    }

    /**
     * Any SQLException from opening the cursor or reindexing is rethrown with a "Failed to reindex
     * file for" prefix, and the temporary cursor is released either way.
     */
    protected int reindexFile(com.valsalia.msg.TableReference tq, ParseList indices_key_info) throws SQLException {
        TableBase tmpCursor = null;
        try {
            int ftp = 3;
            tmpCursor = openCursor(114, tq, ftp, 0, false);
            return TableInfo.reindexTable(((CobolTable2) tmpCursor).getTableSession(), tmpCursor.getTableId(), indices_key_info, ftp, getSessionInfo(), getEnvironment());
        } catch (SQLException e) {
            throw ErrorFactory.wrap(new StringBuffer().append("Failed to reindex file for ").append(e.getMessage()).toString(), e);
        } finally {
            TableBase helper = tmpCursor;
            tmpCursor = null;
            TableResources.release(helper, -1);
        }
    }

    protected int compactFile(boolean transaction, com.valsalia.msg.TableReference tq) throws SQLException {
        return CobolTable2.packTable(transaction, resolveHandle(tq), this, getSessionInfo(), getEnvironment(), getTransactionInfo());
    }

    /**
     * At most 30 parsers are kept; a parser returned to a full pool is dropped.
     */
    private void releaseParser(CobolParser parser) {
        synchronized (parserPool) {
            if (parserPool.size() < 30) {
                parserPool.add(parser);
            }
        }
    }

    /**
     * Takes the most recently returned parser; a new one is built outside the lock only when the
     * pool is empty.
     */
    private CobolParser acquireParser() {
        synchronized (parserPool) {
            if (parserPool.size() > 0) {
                return (CobolParser) parserPool.removeLast();
            }
        }
        return new CobolParser(getEnvironment());
    }

    // tries the configured source layout first, then the common fixed and free layouts
    protected ParseList loadRecords(com.valsalia.concurrent.FileHandle handle) throws SQLException {
        SQLException ex = null;
        for (int i = 0; i < 2; i++) {
            try {
                ParseList fields = fetchRecords(handle, sequenceNumberWidth, sourceBoundary, i == 1);
                if (fields != null) {
                    return fields;
                }
            } catch (SQLException e) {
                // Only failures of the configured window are remembered; errors from fallback
                // pairs are dropped.
                ex = e;
            }
            if (sequenceNumberWidth != 6 || sourceBoundary != 72) {
                try {
                    ParseList fields = fetchRecords(handle, 6, 72, i == 1);
                    if (fields != null) {
                        return fields;
                    }
                } catch (SQLException e) {
                }
            }
            if (sequenceNumberWidth != 0 || sourceBoundary != 999) {
                try {
                    ParseList fields = fetchRecords(handle, 0, 999, i == 1);
                    if (fields != null) {
                        return fields;
                    }
                } catch (SQLException e) {
                }
            }
            if (sequenceNumberWidth != 0 || sourceBoundary != 80) {
                try {
                    ParseList fields = fetchRecords(handle, 0, 80, i == 1);
                    if (fields != null) {
                        return fields;
                    }
                } catch (SQLException e) {
                }
            }
            if (sequenceNumberWidth != 6 || sourceBoundary != 72) {
                try {
                    ParseList fields = fetchRecords(handle, 6, 72, i == 1);
                    if (fields != null) {
                        return fields;
                    }
                } catch (SQLException e) {
                }
            }
            if (sequenceNumberWidth != 6 || sourceBoundary != 999) {
                try {
                    ParseList fields = fetchRecords(handle, 6, 999, i == 1);
                    if (fields != null) {
                        return fields;
                    }
                } catch (SQLException e) {
                }
            }
        }
        // Rethrows the last configured-window failure only when every attempt came back null or
        // failed; otherwise the result is null.
        if (ex != null) {
            throw ex;
        }
        return null;
    }

    /**
     * The parser's list mixes file declarations and record sources; declarations are taken out of
     * the list and indexed by field name, and each record that follows is given the declaration
     * with its source name.
     */
    private ParseList fetchRecords(com.valsalia.concurrent.FileHandle handle, int sequenceNumberWidth, int sourceBoundary, boolean forceFallback) throws SQLException {
        CobolParser parser = null;
        try {
            parser = acquireParser();
            ParseList records = parser.parseFile(handle, sequenceNumberWidth, sourceBoundary, forceFallback);
            if (records != null) {
                HashUtil declarations = new HashUtil(16, true);
                HashUtil undefinedRecords = new HashUtil(16, true);
                for (int f = 0; f < records.size(); f++) {
                    Object r = records.get(f);
                    if (r instanceof CobolFileAttributes) {
                        CobolFileAttributes fs = (CobolFileAttributes) r;

                        // The f-- keeps the loop index on the element that moved into the removed
                        // slot.
                        records.remove(f--);

                        int sidx;
                        String newName = fs.assignFile;

                        // a declared path that does not exist may still be found by its bare file name
                        if (!(newName.indexOf('.') > 0 ? handle.resolve(newName) : findFile(handle, newName, getExtensions())).exists()) {
                            if ((sidx = newName.lastIndexOf('/')) < 0) {
                                sidx = newName.lastIndexOf('\\');
                            }
                            // The upper bound rejects a path that ends in a separator, which would
                            // leave an empty name.
                            if (sidx >= 0 && sidx < fs.assignFile.length() - 1) {
                                newName = newName.substring(sidx + 1);

                                com.valsalia.concurrent.FileHandle idf = newName.indexOf('.') > 0 ? handle.resolve(newName) : findFile(handle, newName, getExtensions());
                                if (idf.exists()) {
                                    fs.assignFile = newName;
                                }
                            }
                        }
                        declarations.put(fs.fieldName, fs);
                        undefinedRecords.put(fs.fieldName, fs);

                    } else {
                        CopybookSource record = (CopybookSource) r;
                        // Only declarations that appear earlier in the list can be matched, and a
                        // record with no match gets a null context.
                        record.context = (CobolFileAttributes) declarations.get(record.sourceName);
                        undefinedRecords.remove(record.sourceName);
                    }
                }
                // Each declaration that no record claimed is appended as a CopybookSource with a
                // null source name, which buildTableInfo treats as a pointer to another file.
                if (undefinedRecords.count() > 0) {
                    Object[] u = undefinedRecords.values();
                    for (int f = 0; f < u.length; f++) {
                        CopybookSource rm = new CopybookSource();
                        rm.context = (CobolFileAttributes) u[f];
                        records.add(rm);
                    }
                }
            }
            return records;
        } finally {
            if (parser != null) {
                // The parser goes back to the pool even when parsing throws.
                releaseParser(parser);
            }
        }
    }

    /**
     * The table file of that name beside base: the first of name.ext that exists, for each of the
     * data extensions in order; else the file of that bare name.
     */
    protected static com.valsalia.concurrent.FileHandle findFile(com.valsalia.concurrent.FileHandle base, String name, String[] extensions) {
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                com.valsalia.concurrent.FileHandle f = base.withName(name, extensions[i]);
                if (f.exists()) {
                    return f;
                }
            }
        }
        // The fallback handle may not exist; callers test exists() themselves.
        return base.resolve(name);
    }

    /**
     * Search order is base with each description extension, then the description directory under
     * base's base name, then both again with trailing digits removed from the name.
     */
    protected static com.valsalia.concurrent.FileHandle findDataFile(CobolConnection conn, com.valsalia.concurrent.FileHandle base)
            throws SQLException {
        for (int i = 0, l = conn.fileDescriptionExtensions.length; i < l; i++) {
            com.valsalia.concurrent.FileHandle cpy = base.withExtension(conn.fileDescriptionExtensions[i]);
            if (cpy.exists()) {
                return cpy;
            }
        }
        if (conn.fileDescriptionDir != null) {
            // The directory handle is opened again on every call and is skipped when it is not a
            // directory.
            com.valsalia.concurrent.FileHandle fddir = com.valsalia.concurrent.FileSystem.open(conn.fileDescriptionDir, conn.getEnvironment());
            if (fddir.isDirectory()) {
                for (int i = 0, l = conn.fileDescriptionExtensions.length; i < l; i++) {
                    com.valsalia.concurrent.FileHandle cpy = fddir.child(base.getBaseName(), conn.fileDescriptionExtensions[i]);
                    if (cpy.exists()) {
                        return cpy;
                    }
                }
            }
        }

        // retry without trailing digits in the base name
        int s;
        // Strips trailing digits and recurses once, e.g. "CUST01" is retried as "CUST"; the
        // stripped name has no trailing digits, so the recursion stops there.
        String bt = base.getBaseName();
        for (s = bt.length() - 1; s >= 0 && bt.charAt(s) >= '0' && bt.charAt(s) <= '9'; s--)
            ;
        // s > 0 leaves at least two characters, so names such as "A1" or all-digit names are not
        // retried.
        if (s != bt.length() - 1 && s > 0) {
            bt = bt.substring(0, s + 1);
            base = base.withName(bt, base.getExtension());
            return findDataFile(conn, base);
        }
        return null;
    }

    /** The index file beside a table's data file: the first index suffix whose file exists, or null. */
    static com.valsalia.concurrent.FileHandle findIndexFile(CobolConnection conn, com.valsalia.concurrent.FileHandle file) {
        // Suffix order sets the preference when more than one index file exists.
        for (int i = 0; i < TableInfo.INDEX_SUFFIXES.length; i++) {
            com.valsalia.concurrent.FileHandle index = file.sibling(TableInfo.INDEX_SUFFIXES[i]);
            if (index.isFile()) {
                return index;
            }
        }
        return null;
    }

    /** The table's layout opened again with its index file, or null where it has none. */
    static CobolRecordLayout openTableWithIndex(CobolConnection conn, com.valsalia.concurrent.FileHandle file, com.valsalia.concurrent.FileHandle indexFile, int ro, int lock_receive_maxsize, Environment c)
            throws SQLException {
        CobolRecordLayout layout = openTable(conn, file, ro, lock_receive_maxsize, c);
        if (layout != null) {
            layout.indexFile = indexFile;
        }
        return layout;
    }

    protected static final CobolRecordLayout openTable(CobolConnection conn, com.valsalia.concurrent.FileHandle tableHandle, int ro, int lock_receive_maxsize, Environment c)
            throws SQLException {
        // A null description file makes buildTableInfo answer from tableInfoCache or throw.
        return buildTableInfo(conn, tableHandle, findDataFile(conn, tableHandle), ro, lock_receive_maxsize, c);
    }

    /**
     * Parses the description file into one layout per record source, caches the layouts and
     * returns the one chosen for base, or null when none was chosen.
     */
    protected static final CobolRecordLayout buildTableInfo(CobolConnection conn, com.valsalia.concurrent.FileHandle base, com.valsalia.concurrent.FileHandle dataFile, int ro, int lock_receive_maxsize, Environment c)
            throws SQLException {
        boolean deleteDataFile = false;
        if (dataFile == null) {
            // Without a description file the layout must already be cached under the same handle
            // and size; otherwise the error lists the accepted sources.
            CobolRecordLayout target = (CobolRecordLayout) conn.tableInfoCache.get(CobolTable.cacheKey(base, lock_receive_maxsize));
            if (target != null) {
                return target;
            } else {
                throw ErrorFactory.create(new StringBuffer().append("Need Cobol source code file, Copybook file, FD file, XFD file, SEL file, or CREATE TABLE sql to define the table structure of ").append(base).toString(), 212992);
            }
        }
        // An XFD file is converted to bytes, written to a temporary memory handle and parsed from
        // there; the temporary handle is deleted in finally even when parsing fails.
        if ("xfd".equalsIgnoreCase(dataFile.getExtension())) {
            byte[] data = new XfdDefinition(dataFile, conn.getEnvironment()).toXfdBytes();
            dataFile = com.valsalia.concurrent.HandleFactory.create(false, "MEM", "TMP", c);
            deleteDataFile = true;
            com.valsalia.concurrent.FileSystem.write(dataFile, data, lock_receive_maxsize, c);
        }

        ParseList fields;
        try {
            fields = conn.loadRecords(dataFile);
        } finally {
            if (deleteDataFile) {
                dataFile.delete();
            }
        }
        CobolRecordLayout defaultTarget = null;
        if (fields != null) {
            for (int f = 0; f < fields.size(); f++) {
                CopybookSource fs = (CopybookSource) fields.get(f);
                CobolRecordLayout ti = new CobolRecordLayout(conn.getConverter(), conn.dialect);
                // An unclaimed declaration names another file; if that file has its own
                // description it is opened, given these attributes when it has none, and returned
                // at once, which ends the loop.
                if (fs.sourceName == null && fs.context != null) {
                    com.valsalia.concurrent.FileHandle fd = base.resolve(fs.context.assignFile);
                    com.valsalia.concurrent.FileHandle fddatafile = findDataFile(conn, fd);
                    if (fddatafile != null) {
                        ti = openTable(conn, fd, ro, lock_receive_maxsize, c);
                        if (ti != null && ti.attributes == null) {
                            ti.attributes = fs.context;
                        }
                        return ti;
                    } else {
                        // Otherwise a layout cached under the declaration's field name is stored
                        // again under the assigned file's key; when there is none, the assigned
                        // file is opened instead.
                        com.valsalia.concurrent.FileHandle fdh2 = base.resolve(fs.context.fieldName);
                        ti = (CobolRecordLayout) conn.tableInfoCache.get(CobolTable.cacheKey(fdh2, lock_receive_maxsize));
                        if (ti == null) {
                            ti = openTable(conn, fd, ro, lock_receive_maxsize, c);
                        } else {
                            conn.tableInfoCache.put(true, CobolTable.cacheKey(fd, lock_receive_maxsize), ti);
                        }
                    }
                } else {
                    // Named and unnamed record sources are bound into the fresh layout before the
                    // cache decisions below.
                    CobolRecordLayout.bindLayout(ti, fs, c);
                    // Every unnamed record overwrites the cache entry for base, but only the first
                    // becomes the returned default.
                    if (fs.sourceName == null) {
                        defaultTarget = defaultTarget == null ? ti : defaultTarget;
                        conn.tableInfoCache.put(true, CobolTable.cacheKey(base, lock_receive_maxsize), ti);
                    } else {
                        if (!"FILE".equalsIgnoreCase(dataFile.getBaseName()) && !"WORKING-STORAGE".equalsIgnoreCase(dataFile.getBaseName())
                                || fs.sourceName == null) {
                            // A record whose name or assigned file matches base becomes the
                            // default and is cached under base.
                            if (base.getName().equalsIgnoreCase(fs.sourceName)
                                    || fs.context != null && base.getName().equalsIgnoreCase(fs.context.assignFile)) {
                                defaultTarget = ti;
                                conn.tableInfoCache.put(true, CobolTable.cacheKey(base, lock_receive_maxsize), ti);
                            } else if (fields.size() == 1) {
                                com.valsalia.concurrent.FileHandle cended = conn.getExtensions() == null || fs.sourceName.indexOf('.') > 0 ? base.resolve(fs.sourceName) : findFile(base, fs.sourceName, conn.getExtensions());
                                com.valsalia.concurrent.FileHandle dataFile2 = cended;
                                if (findDataFile(conn, dataFile2) == null) {
                                    conn.tableInfoCache.put(true, CobolTable.cacheKey(dataFile2, lock_receive_maxsize), ti);
                                }
                                defaultTarget = ti;
                            }
                        } else {
                            // Records in the shared FILE and WORKING-STORAGE descriptions are each
                            // cached under their own table file and never become the default,
                            // which is how the constructor's preload serves other tables.
                            com.valsalia.concurrent.FileHandle cendedHandle = fs.sourceName.indexOf('.') > 0 ? base.resolve(fs.sourceName) : findFile(base, fs.sourceName, conn.getExtensions());
                            conn.tableInfoCache.put(true, CobolTable.cacheKey(cendedHandle, lock_receive_maxsize), ti);
                        }
                    }
                }

            }
        }
        // Null when the file held no records or none matched base.
        return defaultTarget;
    }
}
