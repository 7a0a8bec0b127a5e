/*
 * Serves SQL operations on tables kept as files under the configured root directory, each file
 * either a binary data file or a delimited text file, told apart by its extension. The constructor
 * reads connection properties into the two extensions, flag bits on the shared config and a
 * connection-wide CsvOptions. It then runs CREATE statements produced from schema files through
 * executeSql. Each table operation first resolves a TableInfo to a file through resolveTable,
 * resolveTableFile or findTableFile. It then hands that file to BinaryFileTable, TextTable or
 * TextIndexSet, with CSV settings for files judged to be CSV and null otherwise.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.EscapeUtil;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.table.TableInfo;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.sql.IndexExpression;
import com.valsalia.sql.JdbcConnection;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.SchemaRegistry;
import com.valsalia.sql.SqlBuilder;
import com.valsalia.sql.TableOrigin;
import com.valsalia.sql.SqlUtil;
import com.valsalia.sql.QueryContext;

import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Final, so subclasses cannot change how files are classified. Among the methods shown, only the
 * constructor assigns to the extension fields and to fields of csvSettings; updateRows edits a new
 * CsvOptions built from csvSettings instead.
 */
public final class TextDatabase extends JdbcConnection {
    /**
     * Default for dataExtension; FORMAT_CSV is the default for csvExtension and is also compared
     * by identity in the constructor.
     */
    protected static final String FORMAT_BIN = "bin";

    protected static final String FORMAT_LOB = "lob";

    protected static final String FORMAT_CSV = "csv";

    protected static final String FORMAT_CSL = "csl";

    protected static final String FORMAT_VLL = "vll";

    /**
     * Extension of the non-CSV data files; the constructor stores null here when fileExtension is
     * empty or the text null, so getDataExtension may return null.
     */
    private String dataExtension = FORMAT_BIN;

    /**
     * Extension that marks a file as CSV; compared ignoring case with each resolved file's
     * extension to decide whether CSV settings are passed along.
     */
    private String csvExtension = FORMAT_CSV;

    /**
     * Connection-wide CSV defaults, filled from properties in the constructor and handed to table
     * operations for CSV files; updateRows and loadFromStream build new CsvOptions from it rather
     * than assigning to its fields.
     */
    private CsvOptions csvSettings = new CsvOptions(",", "\"", System.lineSeparator(),
            null, 0, false, true, false, -1, 1, false, false);

    /**
     * Holds schemas keyed by TextTable.lookupKey; resolveTableFile consults it to choose between
     * the two formats, and deleteRows drops from it for wildcard names.
     */
    protected SchemaRegistry schemaRegistry = new SchemaRegistry();

    /**
     * Data extension first, CSV extension second; the first entry is null when the fileExtension
     * property turned it off.
     */
    protected String[] getExtensions() {
        return new String[] { dataExtension, csvExtension };
    }

    private String getDataExtension() {
        return dataExtension;
    }

    private String getCsvExtension() {
        return csvExtension;
    }

    /**
     * SqlUtil.parseComment reads the current options.comment together with value and returns the
     * new eolMarker, while the one-element skipLines array carries back a count that becomes
     * columnCount. A null value leaves options untouched, and comment must already hold its final
     * value before this runs.
     */
    private static final void applyCommentSetting(CsvOptions options,
            String value, String charset) throws SQLException {
        if (value != null) {
            int[] skipLines = new int[1];
            options.eolMarker = SqlUtil.parseComment(skipLines, options.comment, value, charset);
            options.columnCount = skipLines[0];
        }
    }

    protected CsvOptions getCsvSettings() {
        return csvSettings;
    }

    public TextDatabase(ConnectionConfig parsedUrl,
            com.dorlafen.msg.MessageLog eventLogger) throws SQLException {
        super(parsedUrl, eventLogger);
        parsedUrl.textFormat = true;
        // With no properties at all every default above stays and no schema file is loaded; only
        // readDefaultExtension and the instanceId assignment below still run.
        if (parsedUrl.properties != null) {
            String tmp = parsedUrl.getProperty("fileExtension");
            // A lone dot keeps the default bin extension; an empty string or the text null turns
            // the data extension off by storing null.
            if (tmp != null && !tmp.equalsIgnoreCase(".")) {
                if (tmp.length() == 0 || tmp.equals("null")) {
                    tmp = null;
                }
                dataExtension = tmp;
            }
            tmp = parsedUrl.getProperty("csvfileExtension");
            // Same lone-dot rule for the CSV extension, but empty text or the text null is stored
            // as given rather than as null.
            if (tmp != null && !tmp.equalsIgnoreCase(".")) {
                csvExtension = tmp;
            }
            tmp = parsedUrl.getProperty("emptyStringAsNull");
            // Bit 32 is cleared only when the property is false and the bit is present, so the XOR
            // acts as a clear; any other value leaves the bit as it was.
            if (tmp != null && tmp.equalsIgnoreCase("false")
                    && (parsedUrl.flags & 32) != 0) {
                parsedUrl.flags ^= 32;
            }
            // caseInsensitive, or its alias, set to true turns on bit 8; a value of false never
            // clears it.
            tmp = parsedUrl.getPropertyOrAlias("caseInsensitive",
                    "ODBCCaseInsensitiveBehavior");
            if (tmp != null && tmp.equalsIgnoreCase("true")) {
                parsedUrl.flags |= 8;
            }
            // Always reassigned, so a missing lockType property yields 4096 from parseLockType.
            parsedUrl.lockType = parseLockType(parsedUrl.getProperty("lockType"));
            // The unescaped _CSV_Separator text is stored in the quoter field; an empty value is
            // ignored.
            String value = parsedUrl.getProperty("_CSV_Separator");
            if (value != null && value.length() > 0) {
                String seperatorStr = ObjectUtil.toText(EscapeUtil
                        .unescape(value.toCharArray()));
                csvSettings.quoter = seperatorStr;
            }
            // The _CSV_EOL text is encoded with getCharset, unescaped as bytes, decoded with
            // parsedUrl.charset and stored in the comment field. applyCommentSetting reads that
            // field later, which is why this runs before _CSV_Comment.
            value = parsedUrl.getProperty("_CSV_EOL");
            if (value != null && value.length() > 0) {
                csvSettings.comment = ObjectUtil.asString(EscapeUtil
                        .unescapeBytes(ObjectUtil.toBytes(value, getCharset())),
                        parsedUrl.charset);
            }
            // _CSV_Quoter fills the separator field; empty text or the text null sets it to null.
            value = parsedUrl.getProperty("_CSV_Quoter");
            if (value != null) {
                if (value.length() > 0 && !value.equals("null")) {
                    csvSettings.separator = ObjectUtil.toText(EscapeUtil
                            .unescape(value.toCharArray()));
                } else {
                    csvSettings.separator = null;
                }
            } else if (csvSettings.quoter.length() == 1
                    && !",".equals(csvSettings.quoter) && !";".equals(csvSettings.quoter)) {
                // Without a _CSV_Quoter property, a single-character quoter other than a comma or
                // semicolon clears the separator; for example a quoter of | gives null, while , or
                // ; keeps the default.
                csvSettings.separator = null;
            }
            csvSettings.hasHeader = parsedUrl.getBoolean(
                    "_CSV_Header", false);
            // Only counts from 1 to 4096 are accepted, so 0, negatives or 5000 leave defaultWidth
            // unchanged; non-numeric text makes Integer.parseInt throw NumberFormatException out
            // of the constructor.
            value = parsedUrl.getProperty("_CSV_ColumnCount4EmptyFile");
            if (value != null) {
                int columnCount = Integer.parseInt(value);
                if (columnCount > 0 && columnCount <= 4096) {
                    csvSettings.defaultWidth = columnCount;
                }
            }
            // Runs after _CSV_EOL so that parseComment sees the comment field that property
            // produced.
            applyCommentSetting(csvSettings,
                    parsedUrl.getProperty("_CSV_Comment"), getCharset());
            // These boolean properties go into the CsvOptions fields named here; soloMode defaults
            // to true and the others default to false.
            csvSettings.fixedLength = parsedUrl.getBoolean(
                    "soloMode", true);
            csvSettings.quoted = parsedUrl.getBoolean(
                    "readOnlyMode", false);
            // Taken as given, with no range check; non-numeric text throws NumberFormatException.
            value = parsedUrl.getProperty("maxScanRows");
            if (value != null) {
                csvSettings.scanRows = Integer.parseInt(value);
            }
            // Clamped from below only: -2000 becomes -1024, while any larger value, positive or
            // negative, is kept.
            value = parsedUrl.getProperty("maxScanRows4ColumnCount");
            if (value != null) {
                csvSettings.decimals = Integer.parseInt(value);
                if (csvSettings.decimals < -1024) {
                    csvSettings.decimals = -1024;
                }
            }
            csvSettings.stuffed = parsedUrl.getBoolean(
                    "ignoreDirtyData", false);
            csvSettings.headerEnabled = parsedUrl.getBoolean(
                    "ignoreDirtyXML", false);
        }
        // readDefaultExtension reports through the one-element array. Its result is used only when
        // csvExtension still refers to the FORMAT_CSV constant itself, because the test compares
        // identity, not equals.
        Object[] temp = new Object[1];
        readDefaultExtension(parsedUrl, temp);
        if (temp[0] != null && csvExtension == FORMAT_CSV) {
            csvExtension = (String) temp[0];
        }
        // The remainder of the millisecond clock keeps instanceId within 0 to 4095; for example
        // 1000005 ms gives 1000005 - 244 * 4096 = 581.
        parsedUrl.instanceId = (int) (System.currentTimeMillis() % 4096L);
        if (parsedUrl.properties != null) {
            // A plain schemaFile is resolved and executed by loadSchemaFile; odbcSchemaFile below
            // may name several files through a wildcard.
            String schemaFile = parsedUrl.getProperty("schemaFile");
            if (schemaFile != null && schemaFile.length() > 0) {
                loadSchemaFile(schemaFile);
            }
            schemaFile = parsedUrl.getProperty("odbcSchemaFile");
            if (schemaFile != null && schemaFile.length() > 0) {
                com.valsalia.concurrent.VirtualFile odbcSchemaFiles[];

                if (SchemaRegistry.hasWildcard(schemaFile)) {
                    int i = schemaFile.indexOf('/');
                    if (i < 0) {
                        i = schemaFile.indexOf('\\');
                    }
                    com.valsalia.concurrent.VirtualFile odbcSchemaFolder;

                    // Without a separator the root directory itself is listed and the whole string
                    // is the pattern; the root is not checked for being a directory in that case.
                    if (i < 0) {
                        odbcSchemaFolder = getConfig().rootDir;
                    } else {
                        odbcSchemaFolder = getConfig().rootDir.getChild(schemaFile
                                .substring(0, i));
                        // For a local folder that is not a directory under the root, the prefix is
                        // retried as a path of its own through FileFactory; a RemoteFile folder is
                        // never retried.
                        if (!(odbcSchemaFolder instanceof RemoteFile)
                                && !odbcSchemaFolder.isDirectory()) {
                            odbcSchemaFolder = FileFactory.create(
                                    schemaFile.substring(0, i),
                                    parsedUrl);
                        }
                        // Error code 258048 is used by each missing-schema error in this class.
                        if (!odbcSchemaFolder.isDirectory()) {
                            throw SqlErrors.create(
                                    "odbc schema file directory " + schemaFile
                                            + " doesn't exist.",
                                    258048);
                        }
                        // From here schemaFile holds only the name pattern that is matched against
                        // the listing.
                        schemaFile = schemaFile.substring(i + 1);
                    }
                    // A null listing yields zero schema files and no error.
                    String all[] = odbcSchemaFolder.list();
                    ObjectArrayList validList = new ObjectArrayList();
                    if (all != null) {
                        for (i = 0; i < all.length; i++) {
                            if (SchemaRegistry.matches(all[i], schemaFile)) {
                                validList.add(all[i]);
                            }
                        }
                    }
                    // Matching names are turned back into children of the folder in listing order,
                    // which is the order their SQL runs in.
                    odbcSchemaFiles = new com.valsalia.concurrent.VirtualFile[validList.size()];
                    for (i = 0; i < validList.size(); i++) {
                        odbcSchemaFiles[i] = odbcSchemaFolder.getChild((String) validList.get(i));
                    }
                } else {
                    // Without a wildcard the name is taken relative to the root; the FileFactory
                    // fallback happens only when the root is not a RemoteFile and the child does
                    // not exist.
                    com.valsalia.concurrent.VirtualFile odbcSchemaFile = getConfig().rootDir.getChild(schemaFile);
                    if (!(getConfig().rootDir instanceof RemoteFile)
                            && !odbcSchemaFile.exists()) {
                        odbcSchemaFile = FileFactory.create(schemaFile,
                                parsedUrl);
                    }
                    // The check is isFile rather than exists, so a directory with that name also
                    // fails.
                    if (!odbcSchemaFile.isFile()) {
                        throw SqlErrors.create("odbc schema file " + odbcSchemaFile
                                + " doesn't exist.",
                                258048);
                    }
                    odbcSchemaFiles = new com.valsalia.concurrent.VirtualFile[] { odbcSchemaFile };
                }
                // Passed to TextSchemaBuilder as its create-on-use argument, defaulting to true.
                boolean createOnUse = parsedUrl.getBoolean(
                        "createMissingFile4odbcSchemaFile", true);
                // Each file's statements run before the next file is read; an exception from one
                // stops the remaining files and makes the constructor fail.
                for (int k = 0; k < odbcSchemaFiles.length; k++) {
                    String sql = TextSchemaBuilder.buildCreateStatements(
                            odbcSchemaFiles[k], getConfig().rootDir, createOnUse,
                            csvSettings, parsedUrl.charset);
                    // An empty result means there is nothing to execute for that file.
                    if (sql.length() > 0) {
                        executeSql(sql);
                    }
                }
            }
        }
    }

    /**
     * Null, strings shorter than three characters and any other value give 4096; only MultiJVM,
     * compared ignoring case, gives 8192, so multijvm gives 8192 and ab gives 4096.
     */
    protected static final int parseLockType(String lockCode) {
        int lockType = 4096;
        if (lockCode != null && lockCode.length() >= 3) {
            if (lockCode.equalsIgnoreCase("MultiJVM")) {
                lockType = 8192;
            } else {
                lockType = 4096;
            }
        }
        return lockType;
    }

    /**
     * Turns a schema file path into CREATE text without an open connection: FileFactory gets a
     * fresh ConnectionConfig, the file's parent folder serves as the base, create-on-use is off,
     * and CSV settings and charset are null.
     */
    protected static String readSchemaText(String schemaFile)
            throws SQLException {
        com.valsalia.concurrent.VirtualFile file = FileFactory.create(schemaFile,
                new ConnectionConfig(0, null, null, null));
        com.valsalia.concurrent.VirtualFile fileLoader = file.getParent();
        return TextSchemaBuilder.buildCreateStatements(file, fileLoader,
                false, null, null);
    }

    /**
     * The path is first taken under the root, and it is reopened as a path of its own only for a
     * local root and a missing child. The SQL from readSchemaFile runs only when it is not empty.
     */
    private void loadSchemaFile(String schemaFile) throws SQLException {
        com.valsalia.concurrent.VirtualFile file = getConfig().rootDir.getChild(schemaFile);
        if (!(getConfig().rootDir instanceof RemoteFile) && !file.exists()) {
            file = FileFactory.create(schemaFile, getConfig());
        }
        if (!file.isFile()) {
            throw SqlErrors.create("Schema file " + file + " doesn't exist.",
                    258048);
        }
        String sql = readSchemaFile(file);
        if (sql.length() > 0) {
            executeSql(sql);
        }
    }

    /**
     * Runs one update with escape processing on and discards the update count; the finally block
     * closes the statement even when executeUpdate throws.
     */
    private void executeSql(String sql) throws SQLException {
        Statement statement = createStatement();
        try {
            statement.setEscapeProcessing(true);
            statement.executeUpdate(sql);
        } finally {
            statement.close();
        }
    }

    protected String getVersionString() {
        return "Version " + getMajorVersionNumber() + "." + getMinorVersionNumber() + " For Evaluation Purpose";
    }

    /**
     * Rows follow the 18-column layout of DatabaseMetaData.getTypeInfo: name, SQL type, precision,
     * literal prefix and suffix, create parameters, nullability, case sensitivity, searchability,
     * unsigned, fixed scale, auto-increment, local name, minimum and maximum scale, then three
     * columns left null. Each row reports nullable as 1.
     */
    protected ObjectArrayList getTypeInfo() throws SQLException {
        // Capacity 14 is only the starting size; the list grows to hold the 22 rows added below.
        ObjectArrayList infoSet = new ObjectArrayList(14);
        Object row[];

        row = new Object[18];
        infoSet.add(row);
        row[0] = "BIT";
        row[1] = new Short((short) Types.BIT);
        row[2] = ObjectUtil.toInteger(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Bit";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "BOOLEAN";
        row[1] = new Short((short) Types.BOOLEAN);
        row[2] = ObjectUtil.toInteger(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Boolean";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "BLOB";
        row[1] = new Short((short) Types.BLOB);
        // Large object types report Integer.MAX_VALUE as their precision.
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Large Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "JAVA_OBJECT";
        row[1] = new Short((short) Types.JAVA_OBJECT);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Java Serializable Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "CLOB";
        row[1] = new Short((short) Types.CLOB);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        // Quote characters serve as the literal prefix and suffix for the text and binary types
        // that take quoted literals.
        row[3] = "'";
        row[4] = "'";
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character Large Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "CHAR";
        row[1] = new Short((short) Types.CHAR);
        row[2] = ObjectUtil.toInteger(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "max length";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column with fixed width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "VARCHAR";
        row[1] = new Short((short) Types.VARCHAR);
        row[2] = ObjectUtil.toInteger(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "REAL";
        // REAL and FLOAT both report Types.DOUBLE with precision 15, so a client sees two names
        // for one SQL type code.
        row[1] = new Short((short) Types.DOUBLE);
        row[2] = ObjectUtil.toInteger(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Real";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "FLOAT";
        row[1] = new Short((short) Types.DOUBLE);
        row[2] = ObjectUtil.toInteger(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Float";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        // NUMERIC and DECIMAL take precision and scale in their create parameters, with scale
        // ranging from 0 to 18.
        row[0] = "NUMERIC";
        row[1] = new Short((short) Types.NUMERIC);
        row[2] = ObjectUtil.toInteger(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Numeric column of width n with d decimal places";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 18);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "DECIMAL";
        row[1] = new Short((short) Types.DECIMAL);
        row[2] = ObjectUtil.toInteger(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Floating numeric column of  width n with d decimal places";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 18);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "INTEGER";
        row[1] = new Short((short) Types.INTEGER);
        row[2] = ObjectUtil.toInteger(10);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Integer";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "DATE";
        row[1] = new Short((short) Types.DATE);
        row[2] = ObjectUtil.toInteger(10);
        // Date, time and timestamp types use braces as their literal prefix and suffix.
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Date";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "TIME";
        row[1] = new Short((short) Types.TIME);
        row[2] = ObjectUtil.toInteger(10);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Time";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "TIMESTAMP";
        row[1] = new Short((short) Types.TIMESTAMP);
        row[2] = ObjectUtil.toInteger(19);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) DatabaseMetaData.typePredBasic);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Timestamp";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "LONGVARBINARY";
        row[1] = new Short((short) Types.LONGVARBINARY);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Large Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        row = new Object[18];
        infoSet.add(row);
        row[0] = "VARBINARY";
        row[1] = new Short((short) Types.VARBINARY);
        row[2] = ObjectUtil.toInteger(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "BINARY";
        row[1] = new Short((short) Types.BINARY);
        row[2] = ObjectUtil.toInteger(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typeSearchable);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "JSON";
        // JSON and JSONB use the type codes 1132 and 1133, which are not java.sql.Types constants.
        row[1] = new Short((short) 1132);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "JSONB";
        row[1] = new Short((short) 1133);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "ARRAY";
        row[1] = new Short((short) Types.ARRAY);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "ARRAY";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        infoSet.add(row);
        row[0] = "XML";
        row[1] = new Short((short) Types.SQLXML);
        row[2] = ObjectUtil.toInteger(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ObjectUtil.toInteger(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) DatabaseMetaData.typePredNone);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "XML";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;

        return infoSet;
    }

    /**
     * CSV settings go to BinaryFileTable.alterTable when the file's extension equals the CSV
     * extension ignoring case, or when dbType is 6; otherwise null goes. Afterwards the list
     * stored under key 158 of columnValues, when present, is grouped into an UPDATE that runs on
     * its own statement, and its row count is added to the count from the file.
     */
    protected int insertRows(boolean returnGeneratedKeys,
            TableInfo tableName, AlterSpec columnValues)
            throws SQLException {
        // resolveTable throws when the table file does not exist, so nothing is written for a
        // missing table.
        com.valsalia.concurrent.VirtualFile file = resolveTable(tableName);
        int resultCount = BinaryFileTable.alterTable(returnGeneratedKeys,
                file, !getCsvExtension().equalsIgnoreCase(
                        file.getExtension()) && getConfig().dbType != 6 ? null
                        : getCsvSettings(), this, columnValues, getContext(),
                getConfig());
        ObjectArrayList reference = (ObjectArrayList) columnValues
                .get(158);
        if (reference != null) {
            String sql = SqlBuilder.buildUpdate(tableName, SqlBuilder.toGroups(null, reference));
            // buildUpdate may return null, in which case only the count from the file is returned.
            if (sql != null) {
                Statement statement = createStatement();
                try {
                    resultCount += statement.executeUpdate(sql);
                } finally {
                    statement.close();
                }
            }
        }
        return resultCount;
    }

    /**
     * When a schema is given, mergeExtension may fold it into the name together with the
     * extensions. If it clears the schema, the saved former name is compared with the CSV
     * extension to choose the preferred format; otherwise resolveTableFile makes the choice.
     */
    protected com.valsalia.concurrent.VirtualFile resolveTable(TableInfo tableName)
            throws SQLException {
        String file = null;
        if (tableName.getSchema() != null) {
            file = tableName.getName();
            tableName.mergeExtension(getExtensions());
            if (tableName.getSchema() != null) {
                file = null;
            }
        }
        com.valsalia.concurrent.VirtualFile tableFile = file == null ? resolveTableFile(tableName)
                : findTableFile(tableName, file
                        .equalsIgnoreCase(csvExtension));
        // Error 212992 is raised for a missing or non-regular file, so unlike resolveTableFile
        // this method never returns a file that does not exist.
        if (!tableFile.isFile()) {
            throw SqlErrors.create("Table " + tableFile + " doesn't exist.",
                    212992);
        }
        return tableFile;
    }

    protected TableCursor openTableScan(QueryContext primeQuery,
            com.valsalia.concurrent.VirtualFile file, TableInfo fileName, int viewType,
            int viewSubType, boolean metadataScanMode)
            throws SQLException {
        // Same rule as insertRows: CSV settings for a CSV extension or for dbType 6, null
        // otherwise.
        return BinaryFileTable.openTable(primeQuery, file, !getCsvExtension()
                .equalsIgnoreCase(file.getExtension())
                && getConfig().dbType != 6 ? null : getCsvSettings(), this,
                fileName, viewType, getContext(), getConfig(), viewSubType,
                metadataScanMode);
    }

    /**
     * Wraps an already opened TableOrigin in a BinaryFileTable; no file lookup happens here.
     */
    protected TableCursor createTableResultSet(TableOrigin table,
            String tableName, int viewType, int viewSubType, boolean metadata)
            throws SQLException {
        return new BinaryFileTable(table, tableName, viewType,
                getContext(), getConfig(), viewSubType, metadata);
    }

    /**
     * Picks a single extension and asks locateFile for that one format. A suffix after the first
     * dot in the name wins when it equals either extension; otherwise primaryFirst chooses CSV
     * when true and data when false.
     */
    private com.valsalia.concurrent.VirtualFile findTableFile(TableInfo tableName,
            boolean primaryFirst) throws SQLException {
        String preferFormat = null;
        // With csvExtension csv, orders.csv prefers csv, while a.b.csv yields b.csv, which matches
        // neither and falls back; a name starting with a dot has dotPos 0 and counts as having no
        // suffix.
        int dotPos = tableName.getName().indexOf('.');
        if (dotPos > 0) {
            preferFormat = tableName.getName().substring(dotPos + 1);
            if (!preferFormat.equalsIgnoreCase(getCsvExtension())
                    && !preferFormat.equalsIgnoreCase(getDataExtension())) {
                preferFormat = null;
            }
        }
        if (preferFormat == null) {
            // When dataExtension is null, the array passed below holds a single null.
            preferFormat = primaryFirst ? getCsvExtension() : getDataExtension();
        }
        return JdbcConnection.locateFile(this, getConfig().rootDir, tableName, new String[] { preferFormat }, true);
    }

    /**
     * Tries the format preferred for dbType 6 (CSV) or for any other dbType (data) first, then
     * looks at the other format. The file returned may not exist; callers such as resolveTable
     * check for that.
     */
    protected com.valsalia.concurrent.VirtualFile resolveTableFile(TableInfo qualifiedName)
            throws SQLException {
        com.valsalia.concurrent.VirtualFile result = findTableFile(qualifiedName,
                getConfig().dbType == 6);
        // A schema registered for the first file ends the search at once, even when that file is
        // missing.
        String cacheKey = TextTable.lookupKey(result, getContext());
        // Switch to the other format when it has a registered schema or only it exists
        if (schemaRegistry.lookup(cacheKey) == null) {
            com.valsalia.concurrent.VirtualFile fallback = findTableFile(qualifiedName,
                    getConfig().dbType != 6);
            cacheKey = TextTable.lookupKey(fallback, getContext());
            if (schemaRegistry.lookup(cacheKey) != null
                    || (fallback.exists() && !result.exists())) {
                result = fallback;
            }
        }
        return result;
    }

    /**
     * Strips the _CSV_ options out of assignments into a CsvOptions and passes the rest to
     * BinaryFileTable.defineView. It then runs an UPDATE built from modifiedRows when the view
     * changed rows. The caller's assignments list is changed in place.
     */
    protected int updateRows(boolean costSaving, TableInfo tableName,
            ObjectArrayList assignments, ObjectArrayList[] modifiedRows)
            throws SQLException {
        // A schema that is not a folder under the root is folded into the name: schema data with
        // name csv becomes name data.csv with no schema, whose suffix findTableFile then reads.
        if (tableName.getSchema() != null
                && !getConfig().rootDir.getChild(tableName.getSchema()).isDirectory()) {
            tableName.setName(tableName.getSchema() + "." + tableName.getName());
            tableName.setSchema(null);
        }
        // Settings start as null only when dbType is 4 and the lower-cased name lacks the .csv
        // suffix; otherwise they start as a CsvOptions built from csvSettings. For example, dbType
        // 4 with orders gives null, and with orders.CSV gives settings.
        CsvOptions config = getConfig().dbType == 4
                && !tableName
                        .getName()
                        .toLowerCase()
                        .endsWith(
                                "." + getCsvExtension().toLowerCase())
                ? null : new CsvOptions(csvSettings);
        // Set only by a String _CSV_Quoter value, and it keeps that explicit separator from being
        // cleared after the loop.
        boolean hasSeperator = false;
        // CSV format options are taken out of the assignment list and applied to a copy of the defaults
        for (int i = assignments.size() - 1; i >= 0; i--) {
            // Iterating from the end keeps remove(i) from shifting entries not yet visited. It
            // also means later assignments are handled first, so an _CSV_Comment placed after
            // _CSV_EOL is parsed against the comment value from before that EOL assignment.
            ColumnValue assignment = (ColumnValue) assignments.get(i);
            if ("_CSV_Separator".equalsIgnoreCase(assignment.getName())) {
                // Any CSV option turns a null config into settings; those settings can still be
                // dropped after the loop when quoter ends up null or empty.
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                // A String is unescaped into quoter and an explicit null clears quoter; a value of
                // any other type is ignored but still removed.
                if (assignment.getValue() instanceof String) {
                    String seperatorStr = ObjectUtil.toText(EscapeUtil
                            .unescape(((String) assignment.getValue())
                                    .toCharArray()));
                    config.quoter = seperatorStr;
                } else if (assignment.getValue() == null) {
                    config.quoter = null;
                }
                assignments.remove(i);
            } else if ("_CSV_EOL".equalsIgnoreCase(assignment.getName())) {
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                // Only a non-empty String is applied, but the assignment is removed either way.
                if ((assignment.getValue() instanceof String)
                        && ((String) assignment.getValue()).length() > 0) {
                    config.comment = ObjectUtil
                            .asString(EscapeUtil
                                    .unescapeBytes(ObjectUtil.toBytes(
                                            (String) assignment.getValue(),
                                            getCharset())), getCharset());
                }
                assignments.remove(i);
            } else if ("_CSV_Quoter".equalsIgnoreCase(assignment.getName())) {
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                if (assignment.getValue() instanceof String) {
                    String seperatorStr = (String) assignment.getValue();
                    // Empty text skips unescaping and clears separator; non-empty text is
                    // unescaped first, and if that leaves nothing the separator is cleared as
                    // well.
                    if (seperatorStr.length() > 0) {
                        seperatorStr = ObjectUtil.toText(EscapeUtil
                                .unescape(seperatorStr
                                        .toCharArray()));
                    }
                    if (seperatorStr.length() > 0) {
                        config.separator = seperatorStr;
                    } else {
                        config.separator = null;
                    }
                    hasSeperator = true;
                }
                assignments.remove(i);
            } else if ("_CSV_Header".equalsIgnoreCase(assignment.getName())) {
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                // Non-Boolean values are removed without effect.
                if (assignment.getValue() instanceof Boolean) {
                    config.hasHeader = (Boolean) assignment.getValue();
                }
                assignments.remove(i);
            } else if ("_CSV_Comment".equalsIgnoreCase(assignment.getName())) {
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                // An Integer is turned into its decimal text, so the value 2 is applied as the
                // string 2.
                if ((assignment.getValue() instanceof String)
                        || (assignment.getValue() instanceof Integer)) {
                    applyCommentSetting(config, assignment.getValue()
                            .toString(), getCharset());
                }
                assignments.remove(i);
            } else if ("_CSV_ColumnCount4EmptyFile"
                    .equalsIgnoreCase(assignment.getName())) {
                if (config == null) {
                    config = new CsvOptions(csvSettings);
                }
                if (assignment.getValue() instanceof Integer) {
                    int columnCount = ((Integer) assignment.getValue())
                            .intValue();
                    // Same 1 to 4096 range as the connection property; values outside it are
                    // removed without effect.
                    if (columnCount > 0 && columnCount <= 4096) {
                        config.defaultWidth = columnCount;
                    }
                }
                assignments.remove(i);
            }
        }
        // Unless _CSV_Quoter was given here, a separator is dropped when quoter is null or not
        // exactly one character, or when the connection's csvSettings.quoter is neither a comma
        // nor a semicolon; that last test reads csvSettings, not config.
        if (config != null
                && config.separator != null
                && (config.quoter == null
                        || config.quoter.length() != 1
                        || (!(",".equals(csvSettings.quoter)) && !(";"
                                .equals(csvSettings.quoter))))
                && !hasSeperator) {
            config.separator = null;
        }
        // A missing or empty quoter turns the settings off entirely, so defineView gets null and
        // findTableFile prefers the data extension.
        if (config != null
                && (config.quoter == null || config.quoter.length() == 0)) {
            config = null;
        }
        // config != null also serves as the preference flag for findTableFile, unless the name's
        // own suffix picks a format.
        int resultCount = BinaryFileTable.defineView(costSaving, false,
                findTableFile(tableName, config != null), config,
                this, assignments, getContext(), getConfig());
        // The follow-up UPDATE runs only when defineView reports rows, and its count is added to
        // that result.
        if (resultCount > 0) {
            String sql = SqlBuilder.buildUpdate(tableName, modifiedRows);
            if (sql != null) {
                Statement statement = createStatement();
                try {
                    resultCount += statement.executeUpdate(sql);
                } finally {
                    statement.close();
                }
            }
        }
        return resultCount;
    }

    /**
     * Applies the same schema folding as updateRows, and the same initial CSV test, but ignores
     * _CSV_ options; the CsvOptions built here is only compared with null. iWillDoYourPension is
     * passed through unchanged.
     */
    protected int loadFromStream(boolean iWillDoYourPension,
            TableInfo tableName, InputStream dataSrc) throws SQLException {
        if (tableName.getSchema() != null
                && !getConfig().rootDir.getChild(tableName.getSchema()).isDirectory()) {
            tableName.setName(tableName.getSchema() + "." + tableName.getName());
            tableName.setSchema(null);
        }
        // With dbType 4, orders prefers the data-format file and orders.csv the CSV file; with any
        // other dbType the CSV extension is preferred unless the name's suffix is the data
        // extension.
        return BinaryFileTable.createTableFromStream(iWillDoYourPension, findTableFile(
                tableName, (getConfig().dbType == 4
                        && !tableName
                                .getName()
                                .toLowerCase()
                                .endsWith(
                                        "."
                                                + getCsvExtension()
                                                        .toLowerCase()) ? null
                        : new CsvOptions(csvSettings)) != null), this,
                dataSrc, getContext(), getConfig());
    }

    /**
     * Uses resolveTableFile, so the file need not exist. A file name with a wildcard is dropped
     * from schemaRegistry without touching files; otherwise dropTable gets CSV settings only for a
     * CSV extension, whatever the dbType.
     */
    protected int deleteRows(boolean costSaving,
            TableInfo tableName) throws SQLException {
        com.valsalia.concurrent.VirtualFile file = this
                .resolveTableFile(tableName);
        if (SchemaRegistry.hasWildcard(file.getName())) {
            return schemaRegistry.drop(costSaving, file.getName());
        }
        return BinaryFileTable.dropTable(costSaving, file,
                getCsvExtension().equalsIgnoreCase(file.getExtension()) ? getCsvSettings()
                        : null, this, getContext(), getConfig());
    }

    protected int truncateTable(boolean costSaving,
            TableInfo tableName) throws SQLException {
        // resolveTable makes a missing table fail with 212992 before TextTable is called.
        com.valsalia.concurrent.VirtualFile file = this.resolveTable(tableName);
        return TextTable.truncateTable(costSaving, file,
                getCsvExtension().equalsIgnoreCase(file.getExtension()) ? getCsvSettings()
                        : null, this, getContext(), getConfig(), getCharset());
    }

    /**
     * Opens the table with the arguments 5 and file type 3 and hands the open BinaryFileTable to
     * TextIndexSet.createIndex. The finally block releases it whether index creation succeeds or
     * throws, and the cast requires openDataTable to return a BinaryFileTable.
     */
    protected int rebuildIndex(boolean costSaving,
            TableInfo tableName, String indexName, boolean unique,
            IndexExpression[] columns) throws SQLException {
        TableCursor dataFile = null;
        try {
            int fileType = 3;
            dataFile = openDataTable(5, tableName, fileType, 0, false);
            return TextIndexSet.createIndex(costSaving, (BinaryFileTable) dataFile, indexName, unique,
                    columns, fileType, getContext(), getConfig());
        } finally {
            SqlUtil.release(dataFile, -1);
        }
    }

    /**
     * For a file with the CSV extension nothing is done and 0 is returned. Otherwise
     * TextTable.dropIndex runs, and because that branch is reached only when the extension
     * differs, its nested test always passes null settings.
     */
    protected int updateColumn(boolean costSaving,
            TableInfo tableName, String columnName,
            ObjectArrayList indexes) throws SQLException {
        com.valsalia.concurrent.VirtualFile file = resolveTable(tableName);
        return getCsvExtension().equalsIgnoreCase(file.getExtension()) ? 0
                : TextTable.dropIndex(file, getCsvExtension()
                        .equalsIgnoreCase(file.getExtension()) ? getCsvSettings()
                        : null, this, costSaving, columnName, indexes,
                        getContext(), getConfig(), getCharset());
    }

    /**
     * Opens the table with the arguments 115 and 3, reindexes through its data handle and table
     * name, and releases the cursor in finally. Any SQLException from opening or reindexing is
     * rethrown with the prefix Failed to reindex file for and the original as its cause.
     */
    protected int reindexFile(TableInfo tableName,
            ObjectArrayList indexes) throws SQLException {
        TableCursor table = null;
        try {
            int iapxFile = 3;
            table = openDataTable(
                    115, tableName, iapxFile, 0, false);
            return TextIndexSet.reindex(((BinaryFileTable) table)
                    .getDataHandle(), table.getTableName(), indexes, iapxFile,
                    getContext(), getConfig());
        } catch (SQLException cause) {
            throw SqlErrors.create("Failed to reindex file for "
                    + cause.getMessage(), cause);
        } finally {
            SqlUtil.release(table, -1);
        }
    }

    /**
     * Requires the file to exist through resolveTable, then packs it with CSV settings only for
     * the CSV extension, together with the connection charset.
     */
    protected int removeRows(boolean costSaving,
            TableInfo tableName) throws SQLException {
        com.valsalia.concurrent.VirtualFile file = resolveTable(tableName);
        return BinaryFileTable.packTable(costSaving, file,
                getCsvExtension().equalsIgnoreCase(file.getExtension()) ? getCsvSettings()
                        : null, this, getContext(), getConfig(), getCharset());
    }
}
