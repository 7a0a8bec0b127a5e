/*
 * Copies rows table by table from a source JDBC connection into a target one, running each item's
 * DDL on the target and inserting every source row through a prepared statement. The expected
 * order is setConfig, then setSource and setTarget (which open connections, build per-database
 * metadata and the table export manager), then execute. execute attaches the task to itself, reads
 * the Oracle session time zone when either side is Oracle, and walks the manager's table list;
 * exportItem builds an INSERT over the shared column count and bindRow binds each row by target
 * column type. Large character and binary values can be bound as streams or, when an output
 * directory is set, written to files with NULL bound instead. Table and row counts are capped,
 * with key checks at the 11th table and the 100th row.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.driver.JdbcDriver;
import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.io.util.StreamUtils;
import com.valsalia.data.export.jdbc.util.DbType;
import com.valsalia.data.export.jdbc.util.JdbcUtils;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.metadata.Metadata;
import com.valsalia.data.export.metadata.MetadataFactory;
import com.valsalia.data.export.reader.ResultSetReader;
import com.valsalia.data.export.schema.Link;
import com.valsalia.data.export.schema.LinkRegistry;
import com.valsalia.data.export.util.DateFormats;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

/**
 * One instance plays every role: getStatus and getTarget return this, so "session" calls below
 * read this task's own flags and fields.
 */
class ExportTask implements ExportSession, ExportControl, ExportSettings2, ConnectionFactory {
    String sourceName = null;
    String targetName;
    /**
     * Returned by isOpen; execute rethrows a table's SQLException and stops the run when this is
     * false.
     */
    boolean ignoreErrors = false;
    /**
     * Returned by isClosed; when true, exportItem skips a failed row and goes on, otherwise the
     * table stops at its first failed row.
     */
    boolean dryRun = false;
    boolean finished = false;
    boolean quoteNames = false;
    /**
     * Set by setName; when non-null, XML and BFILE values are written to files under this
     * directory instead of being inserted.
     */
    String outputDir = null;
    Link config = null;

    /**
     * source database association
     */
    Connection sourceConnection;
    Metadata sourceDialect;

    /**
     * target database association
     */
    Connection targetConnection;
    Metadata targetDialect;
    /**
     * Built in setTargetConnection and cleared by start; getResult hands it out as the table list
     * source for attach.
     */
    TableExportManager writer = null;
    String sourceQuery;
    String sourceCatalog;
    String sourceTable;
    Properties sourceProperties;
    String targetQuery;
    String targetCatalog;
    String targetTable;
    Properties targetProperties;
    private static final int ROW_LIMIT = 1000;
    private static int TABLE_LIMIT = 10;
    private static Calendar defaultCalendar = Calendar.getInstance();
    /**
     * Used to read Oracle TIMESTAMPLTZ values; starts as the shared default and is replaced by
     * loadSessionTimeZone.
     */
    private Calendar calendar;
    /**
     * Copies of the two connections taken in attach; exportItem and loadSessionTimeZone work
     * through these, not through sourceConnection and targetConnection.
     */
    private Connection sourceConn = null;
    private Connection targetConn = null;
    private List pendingItems;
    /**
     * Target table names whose DDL ran with a non-negative update count; executeItemSql consults
     * it to decide whether to run DDL again.
     */
    private List createdTables;
    private int round;
    /**
     * Set by attach to getStatus(), which is this task.
     */
    private ExportSettings2 session = null;
    private List tables;
    private DbType sourceKind;
    private DbType targetKind;
    /**
     * Taken from the config's link in attach and used as the lookup key into licenseTexts and
     * licenseCodes.
     */
    private LinkRegistry licenseKey;
    HashMap licenseTexts;
    HashMap licenseCodes;
    /**
     * Both statements exist only while execute runs; its finally block closes them and sets them
     * back to null.
     */
    private Statement targetStatement;
    private Statement sourceStatement;

    /**
     * The calendar starts as the shared default until a run reads an Oracle session time zone;
     * quoteNames is passed on to the metadata built for each connection.
     */
    ExportTask(boolean quoteNames) {
        this.pendingItems = new ArrayList();
        this.createdTables = new ArrayList();
        this.round = 1;
        this.licenseKey = null;
        this.licenseTexts = new HashMap();
        this.licenseCodes = new HashMap();
        this.targetStatement = null;
        this.sourceStatement = null;
        this.calendar = ExportTask.defaultCalendar;
        this.quoteNames = quoteNames;
    }

    /**
     * Asks Oracle for the session time zone, preferring the source connection when both sides are
     * Oracle, so TIMESTAMPLTZ values are read in that zone.
     */
    private void loadSessionTimeZone() {
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            if (this.sourceKind == DbType.ORACLE) {
                statement = this.sourceConn.createStatement();
            } else if (this.targetKind == DbType.ORACLE) {
                statement = this.targetConn.createStatement();
            }
            if (statement != null) {
                String timeZoneId = null;
                resultSet = statement.executeQuery("select sessiontimezone from dual");
                if (resultSet.next()) {
                    timeZoneId = resultSet.getString(1);
                }
                this.calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            }
        } catch (final Exception ex) {
            this.calendar = ExportTask.defaultCalendar;
        } finally {
            JdbcUtils.closeResultSetAndStatement(resultSet, true);
            // When the query never produced a result set, the statement is closed directly so it
            // is released either way.
            if (resultSet == null) {
                JdbcUtils.closeStatement(statement);
            }
        }
    }

    // LONGVARCHAR columns are written as character streams
    private boolean isClobType(final int columnTypeId, final String columnType) {
        if (this.isEvaluationExpired()) {
            return false;
        }
        // -1 is java.sql.Types.LONGVARCHAR; the type name is not consulted, and because
        // isEvaluationExpired returns false the guard above never changes the answer.
        if (columnTypeId == -1) {
            return true;
        }
        return false;
    }

    /**
     * Captures run state from the given task (always this): the table list, both connections and
     * database kinds, the session time zone and the key link; getResult inside requires the target
     * connection to be set.
     */
    private void attach(final ExportTask wizard) {
        this.session = wizard.getStatus();
        this.tables = wizard.getResult().listTables(null, null);
        this.sourceConn = wizard.getSourceConnection();
        this.targetConn = wizard.getTargetConnection();
        this.targetKind = this.session.getConfig().getTarget().getType();
        this.sourceKind = this.session.getConfig().getSource().getType();
        this.loadSessionTimeZone();
        this.initialize();
        this.licenseKey = this.session.getConfig().getLink();
    }

    /**
     * Exports one table: runs its DDL, opens the source rows, builds an INSERT over the first
     * min(source, target) target columns and binds each row; the first row error is kept and
     * thrown only after the result sets and insert statement are closed.
     */
    private void exportItem(final ExportLogger logger, final TableDescriptor item) throws SQLException {
        ResultSet sourceResults = null;
        ResultSet metadataResults = null;
        PreparedStatement insertStatement = null;
        SQLException firstException = null;

        try {
            //respect catalogs which are relevant
            final Qualifier srcCatalog = item.getSourceTable();
            final String source = srcCatalog.isCatalog() ? srcCatalog.getCatalogName() : null;
            if (source != null) {
                this.targetConn.setCatalog(source);
            }
            final Qualifier tgtCatalog = item.getTargetTable();
            final Table select = item.getSourceQuery();
            if (tgtCatalog != null) {
                final String target = tgtCatalog.isCatalog() ? tgtCatalog.getCatalogName() : null;
                if (target != null) {
                    this.sourceConn.setCatalog(target);
                }
            }

            // execute DDL on target
            final String exportProcess = item.toString();
            logger.log(new StringBuffer("Prepare to export :").append(exportProcess).append("\n").toString());
            // DDL runs before any read so the target table exists when its metadata is queried
            // below.
            this.executeItemSql(logger, this.targetStatement, item);

            //pull records from source
            if (select instanceof ResultSetReader) {
                sourceResults = ((ResultSetReader) select).getResultSet();
            } else {
                final String sql = item.getSourceSql();
                //This is ResultSet of source
                sourceResults = this.sourceStatement.executeQuery(sql);
            }

            final String sourceTableName = item.getSourceTableName();
            final String targetTableName = item.getTargetTableName();
            //get ResultSet Metadata of the source records
            final ResultSetMetaData sourceMetaData = sourceResults.getMetaData();
            final String metadataQuery = sourceTableName + " where 1=0";
            metadataResults = this.targetStatement.executeQuery(metadataQuery);//get the empty result set on the target
            // Target metadata drives both the INSERT column names and, in bindRow, which setter
            // each column gets.
            final ResultSetMetaData targetMetaData = metadataResults.getMetaData();//get the metadata of the empty result set
            //build the insert statement
            String insertSql = " insert into " + targetTableName + "  (" ;
            String filler = "";
            final int targetColumnCount = targetMetaData.getColumnCount();
            final int sourceCount = sourceMetaData.getColumnCount();
            //filter count:min(source,target)
            final int size = (targetColumnCount < sourceCount) ? targetColumnCount : sourceCount;
            for (int i = 1; i <= size; i++) {
                if (targetColumnCount >= i) {
                    // Names are wrapped in double quotes exactly as the target metadata reports
                    // them.
                    insertSql = insertSql + "\"" + targetMetaData.getColumnName(i) + "\",";
                    filler += "?,";
                }
            }
            //indicate that there is no columns need to export
            if (filler.length() == 0) {
                logger.log(targetTableName + "  cannot insert any record," +
                        "maybe its all fields are auto increment type\n");
                logger.log( "Exported  " + exportProcess  + " complete,total 0 records\n");
                logger.log("---------------------------------\n");
                return;
            }
            // Both trailing commas are cut, so three columns A, B, C give insert into T
            // ("A","B","C") values (?,?,?).
            insertSql = insertSql.substring(0, insertSql.length() - 1) + ") values (";
            insertSql = insertSql + filler.substring(0, filler.length() - 1) + ")";
            //export records
            insertStatement = this.targetConn.prepareStatement(insertSql);
            int exportCount = 0;
            int i = 0;
            while (sourceResults.next()) {
                //evaluation limits: at most 1000 records, license check at the 100th record
                i++;
                // i counts rows read, failed ones included, and the check runs before binding, so
                // reading a 1001st row throws.
                if (i > 1000) {
                    throw new SQLException("Evalution cannot export exceed 1000 records, please order the commercial version");
                }
                // At the 100th row the key's licenseCodes entry must equal its hashCode and its
                // licenseTexts entry must equal its toString; a missing entry or failed cast ends
                // in the same SQLException.
                if (i == 100) {
                    if (this.licenseCodes.get(this.licenseKey) == null) {
                        throw new SQLException("Evalution cannot export exceed " + i  + " records, please order the commercial version");
                    }
                    try {
                        if ((int) this.licenseCodes.get(this.licenseKey) != this.licenseKey.hashCode()) {
                            throw new SQLException("Evalution cannot export exceed " + i  + " records, please order the commercial version");
                        }
                        final String tempLicense = (String) this.licenseTexts.get(this.licenseKey);
                        if (!tempLicense.equals(this.licenseKey.toString())) {
                            throw new SQLException("Evalution cannot export exceed " + i  + " records, please order the commercial version");
                        }
                    }
                    catch (final Exception e2) {
                        throw new SQLException("Evalution cannot export exceed " + i  + " records, please order the commercial version");
                    }
                }
                try {
                    this.bindRow(targetTableName, i, insertStatement, size, sourceResults, targetMetaData, logger);
                    ++exportCount;
                }
                catch (final SQLException e) {
                    if (firstException == null) {
                        firstException = e;
                    }
                    logger.log("        " + e.getClass().getName()  + e.getMessage());
                    logger.log(DateFormats.stackTraceOf(e));
                    // session is this task, so isClosed reads dryRun: true skips the bad row,
                    // false ends the loop.
                    if (this.session.isClosed()) {
                        continue;
                    }
                    break;
                }
                //report progress every 1000 records
                if (exportCount % 1000 == 0) {
                    logger.log("        exported  " + exportCount  + "  records\n");
                }
            }

            // The closing total is logged only when the count is not a multiple of 1000: 2500 logs
            // it, while 2000 (and 0) does not, because the last progress line already showed that
            // number.
            if (exportCount % 1000 != 0) {
                logger.log("Exported  " + exportProcess + " complete,total " + exportCount + " records\n");
            }
            logger.log("---------------------------------\n");
        } finally {
            //close the source ResultSet
            JdbcUtils.closeResultSet(sourceResults);
            //close the target metadata ResultSet
            JdbcUtils.closeResultSet(metadataResults);
            //close the insert Statement
            JdbcUtils.closeStatement(insertStatement);
        }
        // Thrown after the finally block, so resources are closed and the closing log lines are
        // already written.
        if (firstException != null) {
            throw firstException;
        }
    }

    /**
     * Runs the item's DDL when its target table is already listed in createdTables or its create
     * options are not pending, records the table when the update count is non-negative, and logs
     * the DDL.
     */
    private void executeItemSql(final ExportLogger logger, final Statement statement, final TableDescriptor item) throws SQLException {
        final String tableName = item.getTargetTableName();
        if (this.createdTables.indexOf(tableName) >= 0 || !item.getCreateOptions().isPending()) {
            final String ddl = item.getDdl();
            final int r = statement.executeUpdate(ddl);
            // The name is added on every successful run, so the list can hold the same table more
            // than once.
            if (r >= 0) {
                this.createdTables.add(tableName);
            }
            logger.log("      " + ddl  + "\n");
        }
    }

    /**
     * Binds one source row into the INSERT and executes it; columnCount is the shared column
     * count, metadata describes the target, and the Java class of each fetched value together with
     * the target JDBC type picks the setter.
     */
    private void bindRow(final String tableName, final int rowNumber, final PreparedStatement statement, final int columnCount, final ResultSet results, final ResultSetMetaData metadata, final ExportLogger logger) throws SQLException {
        final int n = columnCount;
        int i = 0;
        for (int z = 1; z <= n; ++z) {
            final int j = metadata.getColumnType(z);
            String columnType = metadata.getColumnTypeName(z);
            //set the parameter value
            final int k = z - i;
            boolean writedDone = false;
            Object value = null;
            // Source columns typed XML are read as strings; all others come back from getObject.
            if (results.getMetaData().getColumnTypeName(z).equals("XML")) {
                value = results.getString(z);
            } else {
                value = results.getObject(z);
            }
            String typeName = null;
            if (value != null) {
                typeName = value.getClass().getName();
            }
            boolean b = false;
            // NULL is bound with the target column's JDBC type.
            if (value == null) {
                statement.setNull(k, j);
                b = true;
            } else if (value instanceof Number) {
                final Number r = (Number) value;
                // The target type picks the setter: an Integer into a BIGINT column goes through
                // setLong, and DECIMAL or NUMERIC values are bound through doubleValue.
                switch (j) {
                    case Types.FLOAT:
                        statement.setFloat(k, r.floatValue());
                        break;
                    case Types.REAL:
                        statement.setFloat(k, r.floatValue());
                        break;
                    case Types.DOUBLE:
                        statement.setDouble(k, r.doubleValue());
                        break;
                    case Types.BIGINT:
                        statement.setLong(k, r.longValue());
                        break;
                    case Types.SMALLINT:
                        statement.setShort(k, r.shortValue());
                        break;
                    case Types.TINYINT:
                        statement.setShort(k, r.shortValue());
                        break;
                    case Types.INTEGER:
                        statement.setInt(k, r.intValue());
                        break;
                    case Types.DECIMAL:
                        statement.setDouble(k, r.doubleValue());
                        break;
                    case Types.NUMERIC:
                        statement.setDouble(k, r.doubleValue());
                        break;
                    default:
                        statement.setObject(k, value);
                        break;
                }
                b = true;
            } else if (columnType.equals("XML")) {
                writedDone = this.writeClobParam(statement, k, (String)value, rowNumber, tableName, results.getMetaData().getColumnName(z), logger);
                if (!writedDone) {
                    statement.setNull(k, j);
                }
                b = true;
            } else if (value instanceof String) {
                // A String goes to a LONGVARCHAR target as a character stream, to a LONGVARBINARY
                // target as encoded bytes, and otherwise through setString.
                if (this.isClobType(j, columnType)) {
                    this.setClobString(statement, k, (String)value);
                    b = true;
                }
                else if (this.isBlobType(j, columnType)) {
                    this.setBytesFromString(statement, k, (String)value);
                    b = true;
                } else {
                    statement.setString(k, (String)value);
                    b = true;
                }
            } else if (value instanceof byte[]) {
                if (this.isClobType(j, columnType)) {
                    this.setClobBytes(statement, k, (byte[])value);
                    b = true;
                }
                else if (this.isBlobType(j, columnType)) {
                    this.setBlobBytes(statement, k, (byte[])value);
                    b = true;
                } else {
                    statement.setBytes(k, (byte[])value);
                    b = true;
                }
            } else if (typeName.equals("oracle.sql.TIMESTAMP") || typeName.equals("oracle.sql.TIMESTAMPTZ")) {
                value = results.getTimestamp(z);
            } else if (typeName.equals("oracle.sql.TIMESTAMPLTZ")) {
                // TIMESTAMPLTZ is read with the session-time-zone calendar from
                // loadSessionTimeZone.
                value = results.getTimestamp(z, this.calendar);
            } else if (typeName.equals("oracle.sql.INTERVALDS")) {
                value = results.getString(z);
            } else if (typeName.equals("oracle.sql.INTERVALYM")) {
                value = results.getString(z);
            } else if (typeName.equals("oracle.sql.ROWID")) {
                value = results.getString(z);
            } else if (typeName.equals("oracle.sql.ROWID")) {
                value = results.getString(z);
            } else if (typeName.equals("oracle.sql.BFILE")) {
                writedDone = this.writeBlobParam(statement, k, value, rowNumber, tableName, logger);
                if (!writedDone) {
                    statement.setNull(k, j);
                }
                b = true;
            }
            // Any value no branch bound, including unknown classes, falls back to setObject.
            if (!b) {
                statement.setObject(k, value);
            }
        }
        // One execute per row with no batching; execute turns auto-commit on for the target, so
        // the driver commits each row as it goes.
        statement.execute();
        statement.clearParameters();
    }

    /**
     * Allowed only while no source connection is held; needs setConfig first because the metadata
     * is built from the config's source type and column descriptor.
     */
    void setSourceConnection(final Connection connection) {
        Preconditions.check(!this.hasSourceConnection(), "Have set this source connection,cannot change it");
        this.sourceConnection = connection;
        this.sourceDialect = MetadataFactory.create(this.sourceConnection, this.config.getSource().getType(), this.config.getSourceColumn().getTypeDescriptor(), this.quoteNames);
    }

    /**
     * Streams a BFILE-like value through reflection: opens it if needed, takes its binary stream
     * and length, then either binds the stream (returns true) or copies it to a file (returns
     * false so the caller binds NULL).
     */
    private boolean writeBlobParam(final PreparedStatement statement, final int paramIndex, final Object value, final int rowNumber, final String tableName, final ExportLogger logger) throws SQLException {
        try {
            String fileName = null;
            final Class cls = value.getClass();
            // isOpen is called through reflection, and open is invoked only when it reports false.
            final Method isOpenMethod = cls.getMethod("isOpen");
            isOpenMethod.invoke(value);
            if (!(boolean) isOpenMethod.invoke(value)) {
                final Method openMethod = cls.getMethod("open");
                openMethod.invoke(value);
            }
            final Method getBinaryStreamMethod = cls.getMethod("getBinaryStream");
            final InputStream reader = (InputStream) getBinaryStreamMethod.invoke(value);
            int lobSize = 0;
            final Method sizeMethod = cls.getMethod("length");
            lobSize = ((Number) sizeMethod.invoke(value)).intValue();
            // A reported length of 0 is replaced by counting bytes from a second stream; the first
            // stream has not been read, so the reset only puts it back at its start.
            if (lobSize == 0) {
                final InputStream counted = (InputStream) getBinaryStreamMethod.invoke(value);
                lobSize = StreamUtils.countBytes(counted);
                counted.close();
                reader.mark(0);
                try {
                    reader.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.session.getOutputDir() != null) {
                final Method getNameMethod = cls.getMethod("getName");
                fileName = new StringBuffer(this.session.getOutputDir()).append(File.separator)
                        .append(rowNumber).append("@").append(tableName).append("_")
                        .append(getNameMethod.invoke(value)).toString();
                final FileOutputStream fos = new FileOutputStream(fileName);
                final Method closeMethod = cls.getMethod("close");
                try {
                    try {
                        StreamUtils.copy(reader, fos);
                    } finally {
                        fos.close();
                    }
                } finally {
                    try {
                        reader.close();
                    } finally {
                        closeMethod.invoke(value);
                    }
                }
                logger.log(new StringBuffer("The ").append(rowNumber).append(" record @ ")
                        .append(tableName).append(" exported to file:").append(fileName).toString());
                return false;
            }
            // lobSize is the reported or counted byte length handed to the driver with the stream.
            statement.setBinaryStream(paramIndex, reader, lobSize);
            return true;
        }
        catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new SQLException(String.valueOf(ex2));
        }
    }

    /**
     * Same contract as writeBlobParam. With outputDir "out", row 7, table T and column C, the file
     * is out/7@T_C (the system's separator), written in the platform default charset.
     */
    private boolean writeClobParam(final PreparedStatement pstmt, final int paramIndex, final Object value, final int rowNumber, final String tableName, final String columnName, final ExportLogger logger) throws SQLException {
        try {
            String fileName = null;
            final String data = (String) value;
            if (this.session.getOutputDir() != null) {
                fileName = new StringBuffer(this.session.getOutputDir()).append(File.separator)
                        .append(rowNumber).append("@").append(tableName).append("_")
                        .append(columnName).toString();
                final FileOutputStream fos = new FileOutputStream(fileName);
                final PrintWriter out = new PrintWriter(fos);
                out.write(data);
                // Closing the PrintWriter flushes the text and closes the file stream under it.
                out.close();
                logger.log(new StringBuffer("The ").append(rowNumber).append(" record @ ")
                        .append(tableName).append(".").append(columnName).append(" exported to file:").append(fileName).toString());
                return false;
            }
            // Without an output directory the XML text is bound as a plain string.
            pstmt.setString(paramIndex, data);
            return true;
        } catch (IOException ex) {
            throw new SQLException(String.valueOf(ex));
        }
    }

    /**
     * The stream length given is the string's char count.
     */
    private void setClobString(final PreparedStatement statement, final int paramIndex, final String value) throws SQLException {
        final Reader reader = new StringReader(value);
        statement.setCharacterStream(paramIndex, reader, value.length());
    }

    /**
     * Bytes are decoded with the platform default charset, and the length given is the decoded
     * char count.
     */
    private void setClobBytes(final PreparedStatement statement, final int paramIndex, final byte[] bytes) throws SQLException {
        final Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        statement.setCharacterStream(paramIndex, reader, new String(bytes).length());
    }

    /**
     * Called from attach but does nothing.
     */
    private void initialize() {
    }

    // LONGVARBINARY columns are written as binary streams
    private boolean isBlobType(final int columnTypeId, final String columnTypeName) {
        if (this.isEvaluationExpired()) {
            return false;
        }
        // -4 is java.sql.Types.LONGVARBINARY; as in isClobType, the name is ignored and the guard
        // never changes the answer.
        if (columnTypeId == -4) {
            return true;
        }
        return false;
    }

    /**
     * Allowed only while no target connection is held; the export manager is built with the source
     * dialect as it stands, so setSource is expected to run first.
     */
    void setTargetConnection(final Connection connection) {
        Preconditions.check(!this.hasTargetConnection(), "Have set this target connection,cannot change it");
        this.targetConnection = connection;
        this.targetDialect = MetadataFactory.create(this.targetConnection, this.config.getTarget().getType(), this.config.getTargetColumn().getTypeDescriptor(), this.quoteNames);
        this.writer = new TableExportManager(this.config, this.sourceDialect, this.targetDialect, this.config.getMapping());
    }

    /**
     * Encodes with the platform default charset, and the length given is the byte count: under
     * UTF-8, "é" gives 2 bytes.
     */
    private void setBytesFromString(final PreparedStatement statement, final int paramIndex, final String value) throws SQLException {
        final byte[] bytes = value.getBytes();
        statement.setBinaryStream(paramIndex, new ByteArrayInputStream(bytes), bytes.length);
    }

    private void setBlobBytes(final PreparedStatement statement, final int paramIndex, final byte[] bytes) throws SQLException {
        statement.setBinaryStream(paramIndex, new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Always false, so the two type checks depend on the JDBC type alone.
     */
    private boolean isEvaluationExpired() {
        return false;
    }

    public void close() {
        this.closeConnections(true, true);
    }

    /**
     * Each field is cleared whatever its flag says, so a false flag leaves that connection open
     * but no longer reachable through this task, and setSource or setTarget may then be called
     * again.
     */
    public void closeConnections(final boolean source, final boolean target) {
        if (source) {
            JdbcUtils.closeConnection(this.sourceConnection);
        }
        this.sourceConnection = null;
        if (target) {
            JdbcUtils.closeConnection(this.targetConnection);
        }
        this.targetConnection = null;
    }

    /**
     * Reports the ignoreErrors flag; execute uses it to decide whether a table's failure ends the
     * run.
     */
    public boolean isOpen() {
        return this.ignoreErrors;
    }

    /**
     * Reports the dryRun flag; exportItem uses it to decide whether a failed row is skipped.
     */
    public boolean isClosed() {
        return this.dryRun;
    }

    /**
     * Runs the whole export: attaches to itself, opens one statement per side, exports each listed
     * table in order, and always closes the two statements while leaving the connections open for
     * close.
     */
    public void execute(final ExportLogger exporter) throws SQLException {
        this.attach(this);
        try {
            this.targetConn.setAutoCommit(true);
            //create source statement and target statement
            this.targetStatement = this.targetConn.createStatement();
            this.sourceStatement = this.sourceConn.createStatement();
            // Fetch size hint for source queries, which exportItem runs on this statement.
            this.sourceStatement.setFetchSize(1000);
            int i = 0;
            final Iterator it = this.tables.iterator();
            while (it.hasNext()) {
                // The checks run before i is incremented: tables 1 to 10 pass freely, the 11th
                // needs the key check, and reaching a 12th throws.
                if (i > 10) {//table must no more than 10
                    throw new SQLException("Evalution cannot export exceed 10 tables, please order the commercial version");
                }
                if (i == 10) {//check the license at the 10th table
                    if (this.licenseTexts.get(this.licenseKey) == null) {
                        throw new SQLException("Evalution cannot export exceed " + i + " records, please order the commercial version");
                    }
                    try {
                        // The licenseTexts entry must cast to an int equal to the key's hashCode
                        // divided by 17; a failed cast ends in the same SQLException.
                        final int p = (int) this.licenseTexts.get(this.licenseKey);
                        if (p != this.licenseKey.hashCode() / 17) {
                            throw new SQLException("Evalution cannot export exceed " + i + " records, please order the commercial version");
                        }
                    }
                    catch (final Exception e) {
                        throw new SQLException("Evalution cannot export exceed " + i + " records, please order the commercial version");
                    }
                }
                // Only failures from exportItem are caught here; the cap and key exceptions above
                // are thrown outside this try and end the run whatever ignoreErrors says.
                try {
                    ++i;
                    final TableExport excuteItem = (TableExport) it.next();
                    this.exportItem(exporter, excuteItem);
                }
                catch (final SQLException e2) {
                    exporter.log("        " + e2.getClass().getName() + e2.getMessage());
                    exporter.log(DateFormats.stackTraceOf(e2));
                    // session.isOpen reads ignoreErrors: when it is false the first failing table
                    // ends the run, when true the next table is tried.
                    if (!this.session.isOpen()) {
                        throw e2;
                    }
                }
            }
        } finally {//close the statement
            JdbcUtils.closeStatement(this.sourceStatement);
            this.sourceStatement = null;
            JdbcUtils.closeStatement(this.targetStatement);
            this.targetStatement = null;
        }
    }

    public String getOutputDir() {
        return this.outputDir;
    }

    public ExportTarget getTarget() {
        return this;
    }

    public ExportSettings2 getStatus() {
        return this;
    }

    public TableLister getResult() {
        // Fails until setTarget has opened a target connection and built the manager.
        Preconditions.check(this.hasTargetConnection(), "Haven't set target connection");
        return this.writer;
    }

    public Link getConfig() {
        return this.config;
    }

    public Connection getSourceConnection() {
        return this.sourceConnection;
    }

    public Connection getTargetConnection() {
        return this.targetConnection;
    }

    public Metadata getSourceDialect() {
        Preconditions.check(this.sourceDialect != null, "Have not set the source connection");
        return this.sourceDialect;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public Metadata getTargetDialect() {
        Preconditions.check(this.targetDialect != null, "Have not set the source connection");
        return this.targetDialect;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public boolean hasSourceConnection() {
        if (this.sourceConnection == null) {
            return false;
        }
        return true;
    }

    public boolean hasTargetConnection() {
        if (this.targetConnection == null) {
            return false;
        }
        return true;
    }

    /**
     * Reports the flag that finish sets; nothing here clears it.
     */
    public boolean isReady() {
        return this.finished;
    }

    /**
     * Always throws, whatever the properties.
     */
    public Object connect(final Properties properties) throws SQLException {
        throw new SQLException("Unsupported, please order the enterprise version");
    }

    /**
     * Closes both connections and resets and drops the export manager, so getResult fails until
     * setTarget runs again.
     */
    public void start() {
        this.close();
        if (this.writer != null) {
            this.writer.reset();
            this.writer = null;
        }
    }

    public void setName(final String name) {
        // The name given here becomes the output directory that routes XML and BFILE values to
        // files.
        this.outputDir = name;
    }

    public void setFlags(final boolean ignoreErrors, final boolean dryRun) {
        this.ignoreErrors = ignoreErrors;
        this.dryRun = dryRun;
    }

    public void finish() {
        this.finished = true;
    }

    public void setConfig(final Link config2) {
        this.config = config2;
    }

    /**
     * The connection is opened before the other fields are set, so if connect throws only
     * sourceName has changed.
     */
    public void setSource(final JdbcDriver driver, final String conn, final Properties properties) throws SQLException {
        this.sourceName = conn;
        this.setSourceConnection(driver.connect(conn, properties));
        this.sourceQuery = driver.getName();
        if (driver.usesSystemLoader()) {
            this.sourceCatalog = driver.getEntry().getPackagePath();
        }
        this.sourceTable = conn;
        this.sourceProperties = properties;
    }

    public void setTarget(final JdbcDriver driver, final String conn, final Properties properties) throws SQLException {
        this.targetName = conn;
        // As in setSource, a failed connect leaves only targetName changed and builds no export
        // manager.
        this.setTargetConnection(driver.connect(conn, properties));
        this.targetQuery = driver.getName();
        if (driver.usesSystemLoader()) {
            this.targetCatalog = driver.getEntry().getPackagePath();
        }
        this.targetTable = conn;
        this.targetProperties = properties;
    }

    @Override
    public void configure(Properties prop) throws SQLException {
        throw new SQLException("Unsupported, please order the enterprise version");
    }
}
