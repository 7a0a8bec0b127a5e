package com.valsalia.data.export.exporter;

import com.valsalia.data.export.io.util.StreamUtils;
import com.valsalia.data.export.jdbc.util.DbType;
import com.valsalia.data.export.jdbc.util.JdbcUtils;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.reader.ResultSetReader;
import com.valsalia.data.export.schema.LinkRegistry;
import com.valsalia.data.export.util.DateFormats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Copies rows between two JDBC connections, one table descriptor at a time. exportAll opens two
 * shared statements, walks the task's descriptor list and calls exportTableData for each one.
 * exportTableData runs the target DDL at most once per target name through executeDdl, opens the
 * source rows, and builds a parameterised INSERT from the insert table's column names. It binds
 * each row through bindRow, which picks a setter by the Java class of each value and can write
 * BFILE and one driver's CLOB values to files. Evaluation checks cap each table's rows and the
 * run's tables, with lookups in two shared maps gating the hundredth row and the eleventh table.
 */
class TableExporter
{
    private static final int MAX_ROWS = 1000;
    private static int maxTables = 10;
    /**
     * JVM default-zone calendar shared by all instances; it is used when no Oracle session zone is
     * read or when the lookup fails.
     */
    private static Calendar defaultCalendar;
    /**
     * Passed to getTimestamp for TIMESTAMPLTZ values, so those timestamps are read in the Oracle
     * session zone.
     */
    private Calendar sessionCalendar;
    private Connection targetConnection;
    private Connection sourceConnection;
    private List sourceTables;
    /**
     * Target table names whose DDL has already run on this exporter, so the DDL for each name runs
     * at most once.
     */
    private List executedTables;
    private int batchCount;
    private ExportSettings2 options;
    private List tableList;
    private DbType sourceType;
    private DbType targetType;
    /**
     * Key for both evaluation maps below; it is read from the config at the end of the
     * constructor.
     */
    private LinkRegistry evalKey;
    /**
     * Both maps start empty in the constructor and are package-visible, so other code in the
     * package can fill them before the evaluation checks read them.
     */
    HashMap evalStrings;
    HashMap evalHashCodes;
    /**
     * Statement on sourceConnection that exists only during exportAll; it runs DDL and the
     * zero-row metadata probe for the insert table.
     */
    private Statement scratchStatement;
    /**
     * Statement on targetConnection that exists only during exportAll; it runs the source SQL when
     * the descriptor's query is not a ResultSetReader.
     */
    private Statement exportStatement;
    
    static {
        TableExporter.defaultCalendar = Calendar.getInstance();
    }
    
    /**
     * The order of steps matters: both database types must be set before initSessionTimeZone,
     * which tests them. The table list comes unfiltered, with both qualifiers passed as null.
     */
    public TableExporter(final ExportTask task) {
        this.sessionCalendar = TableExporter.defaultCalendar;
        this.targetConnection = null;
        this.sourceConnection = null;
        this.sourceTables = new ArrayList();
        this.executedTables = new ArrayList();
        this.batchCount = 1;
        this.options = null;
        this.evalKey = null;
        this.evalStrings = new HashMap();
        this.evalHashCodes = new HashMap();
        this.scratchStatement = null;
        this.exportStatement = null;
        this.options = task.getStatus();
        this.tableList = task.getResult().listTables((Qualifier)null, (Qualifier)null);
        // targetConnection receives the task's source connection and sourceConnection receives the
        // task's target connection. The rest of the class reads rows through targetConnection and
        // writes DDL and inserts through sourceConnection.
        this.targetConnection = task.getSourceConnection();
        this.sourceConnection = task.getTargetConnection();
        this.targetType = this.options.getConfig().getTarget().getType();
        this.sourceType = this.options.getConfig().getSource().getType();
        this.initSessionTimeZone();
        this.initialize();
        this.evalKey = this.options.getConfig().getLink();
    }
    
    /**
     * When either side is Oracle, asks that connection for its session time zone and builds
     * sessionCalendar in it. sourceType is paired with targetConnection, which holds the task's
     * source connection. When neither side is Oracle, stm stays null and the default calendar is
     * kept.
     */
    private void initSessionTimeZone() {
        Statement stm = null;
        ResultSet rs = null;
        try {
            if (this.sourceType == DbType.ORACLE) {
                stm = this.targetConnection.createStatement();
            }
            else if (this.targetType == DbType.ORACLE) {
                stm = this.sourceConnection.createStatement();
            }
            if (stm != null) {
                String defaultTimeZone = null;
                rs = stm.executeQuery("select sessiontimezone from dual");
                if (rs.next()) {
                    defaultTimeZone = rs.getString(1);
                }
                // TimeZone.getTimeZone returns GMT for a zone name it does not recognise, so an
                // unknown Oracle zone name gives a GMT calendar rather than an error.
                this.sessionCalendar = Calendar.getInstance(TimeZone.getTimeZone(defaultTimeZone));
            }
        }
        catch (Exception ex) {
            this.sessionCalendar = TableExporter.defaultCalendar;
        }
        finally {
            // The true flag has the helper close the statement as well; stm is closed directly
            // only when the query never produced a result set.
            JdbcUtils.closeResultSetAndStatement(rs, true);
            if (rs == null) {
                JdbcUtils.closeStatement(stm);
            }
        }
    }
    
    /**
     * Returns true only for column type -1, which is java.sql.Types.LONGVARCHAR. isEvalExpired
     * always returns false, so the first guard never changes the result.
     */
    private boolean isLimitReached(final int type, final String typeName) {
        if (this.isEvalExpired()) {
            return false;
        }
        if (type == -1) {
            return true;
        }
        return false;
    }
    
    /**
     * Exports one descriptor: it sets catalogs, runs pending DDL, opens the source rows, reads the
     * insert table's columns, builds the INSERT and binds the rows one at a time. The first row
     * failure is kept and rethrown after cleanup. When options.isClosed() is true later rows still
     * run; otherwise the loop stops at the first failure.
     */
    private void exportTableData(final ExportLogger log, final TableDescriptor flag) throws SQLException {
        ResultSet rs = null;
        ResultSet origin = null;
        PreparedStatement import_data = null;
        SQLException lastException = null;
        try {
            final Qualifier sourceTable = flag.getSourceTable();
            // The source qualifier's catalog is applied to sourceConnection; a qualifier without a
            // catalog leaves that connection's catalog as it is.
            String catalog = sourceTable.isCatalog() ? sourceTable.getCatalogName() : null;
            if (catalog != null) {
                this.sourceConnection.setCatalog(catalog);
            }
            final Qualifier targetTable = flag.getTargetTable();
            final Table sql = flag.getSourceQuery();
            // A null target qualifier leaves targetConnection's catalog unchanged.
            if (targetTable != null) {
                catalog = (targetTable.isCatalog() ? targetTable.getCatalogName() : null);
                if (catalog != null) {
                    this.targetConnection.setCatalog(catalog);
                }
            }
            final String tableName = flag.toString();
            log.log(new StringBuffer("Prepare to export :").append(tableName).append("\n").toString());
            // DDL runs before the source query and before the metadata probe, so a table it
            // creates already exists when its columns are read.
            this.executeDdl(log, this.scratchStatement, flag);
            // A source query that is a ResultSetReader supplies its own open result set; otherwise
            // getSourceSql runs on exportStatement.
            if (sql instanceof ResultSetReader) {
                rs = ((ResultSetReader)sql).getResultSet();
            }
            else {
                final String sql_data = flag.getSourceSql();
                rs = this.exportStatement.executeQuery(sql_data);
            }
            final String source_table = flag.getSourceTableName();
            final String target_table = flag.getTargetTableName();
            final ResultSetMetaData implQuery = rs.getMetaData();
            // Appending " where 1=0" to the source table name gives a query that returns no rows
            // but still has column metadata. targetRS, taken from it, supplies the INSERT column
            // names and the JDBC types that bindRow tests.
            final String sourceRS = new StringBuffer(String.valueOf(source_table)).append(" where 1=0").toString();
            origin = this.scratchStatement.executeQuery(sourceRS);
            final ResultSetMetaData targetRS = origin.getMetaData();
            String insert_head = new StringBuffer(" insert into ").append(target_table).append("  (").toString();
            String value_head = "";
            final int target_count = targetRS.getColumnCount();
            // Columns are matched by position, and only the smaller of the two counts is copied.
            // With 5 source and 3 insert columns, source columns 1 to 3 fill insert columns 1 to
            // 3, and source columns 4 and 5 are dropped.
            int source_count = implQuery.getColumnCount();
            if (target_count < source_count) {
                source_count = target_count;
            }
            for (int i = 1; i <= source_count; ++i) {
                if (target_count >= i) {
                    // Each column name is wrapped in double quotes as a quoted identifier, so the
                    // name keeps the exact spelling the metadata reported.
                    insert_head = new StringBuffer(String.valueOf(insert_head)).append("\"").append(targetRS.getColumnName(i)).append("\",").toString();
                    value_head = new StringBuffer(String.valueOf(value_head)).append("?,").toString();
                }
            }
            // value_head is empty only when the copied count is 0, that is, when one side has no
            // columns. The table is then reported with 0 records and no insert is prepared.
            if (value_head.length() == 0) {
                log.log(new StringBuffer(String.valueOf(target_table)).append("  cannot insert any record,maybe its all fields are auto increment type\n").toString());
                log.log(new StringBuffer("Exported  ").append(tableName).append(" complete,total 0 records\n").toString());
                log.log("---------------------------------\n");
            }
            else {
                // Cuts the trailing commas. With columns A and B of table T, the statement becomes
                // ' insert into T  ("A","B") values (?,?)'.
                insert_head = insert_head.substring(0, insert_head.length() - 1);
                value_head = value_head.substring(0, value_head.length() - 1);
                insert_head = new StringBuffer(String.valueOf(insert_head)).append(") values (").append(value_head).append(")").toString();
                // The insert is prepared on sourceConnection, which holds the task's target
                // connection, and is closed in the finally block.
                import_data = this.sourceConnection.prepareStatement(insert_head);
                int records = 0;
                int index = 0;
                // index counts rows read and records counts rows inserted without error; they
                // differ once a row fails while the loop keeps going.
                while (rs.next()) {
                    ++index;
                    // evaluation limit on exported rows
                    if (index > 1000) {
                        // The 1001st row read pushes index past 1000, so at most 1000 rows are
                        // read per table. This exception skips the summary log but still passes
                        // through the finally block.
                        throw new SQLException("Evalution cannot export exceed 1000 records, please order the commercial version");
                    }
                    // At the hundredth row the loop goes on only if evalHashCodes holds, under
                    // evalKey, an Integer equal to evalKey.hashCode() and evalStrings holds a
                    // String equal to evalKey.toString(). A missing entry, a mismatch, or a cast
                    // or null failure ends in the same SQLException.
                    if (index == 100) {
                        if (this.evalHashCodes.get(this.evalKey) == null) {
                            throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                        }
                        try {
                            // Casting a non-Integer value throws ClassCastException, which the
                            // catch below turns into the limit exception.
                            final int i2 = (int)this.evalHashCodes.get(this.evalKey);
                            if (i2 == this.evalKey.hashCode()) {
                                final String str = (String)this.evalStrings.get(this.evalKey);
                                if (!str.equals(this.evalKey.toString())) {
                                    throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                                }
                            }
                            else {
                                throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                            }
                        }
                        catch (Exception e) {
                            throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                        }
                    }
                    try {
                        this.bindRow(target_table, index, import_data, source_count, rs, targetRS, log);
                        ++records;
                    }
                    catch (SQLException ex) {
                        if (lastException == null) {
                            lastException = ex;
                        }
                        log.log(new StringBuffer("        ").append(ex.getClass().getName()).append(ex.getMessage()).toString());
                        log.log(DateFormats.stackTraceOf(ex));
                        // When options.isClosed() is true, continue moves on to the next row and
                        // skips the progress check below for the failed row; otherwise break ends
                        // this table.
                        if (this.options.isClosed()) {
                            continue;
                        }
                        break;
                    }
                    // Progress is logged after every 1000 inserted rows.
                    if (records % 1000 == 0) {
                        log.log(new StringBuffer("        exported  ").append(records).append("  records\n").toString());
                    }
                }
                // The completion line is written only when the count is not a multiple of 1000.
                // With 2500 records it reads "total 2500"; with exactly 2000, only the progress
                // lines appear.
                if (records % 1000 != 0) {
                    log.log(new StringBuffer("Exported  ").append(tableName).append(" complete,total ").append(records).append(" records\n").toString());
                }
                log.log("---------------------------------\n");
            }
        }
        finally {
            // Closes both result sets and the insert on every path, including the limit
            // exceptions. A result set supplied by a ResultSetReader is closed here too.
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeResultSet(origin);
            JdbcUtils.closeStatement(import_data);
            import_data = null;
        }
        // Reached only when the loop ended without throwing; the stored row failure then marks the
        // whole table as failed for exportAll.
        if (lastException != null) {
            throw lastException;
        }
    }
    
    /**
     * Runs getDdl() when the target name is not yet recorded and getCreateOptions().isPending() is
     * false. executeUpdate returns 0 for DDL, so any DDL that does not throw records the name.
     */
    private void executeDdl(final ExportLogger settings, final Statement ddl, final TableDescriptor source) throws SQLException {
        final String target_table = source.getTargetTableName();
        if (this.executedTables.indexOf(target_table) < 0 && !source.getCreateOptions().isPending()) {
            final String sql = source.getDdl();
            final int n = ddl.executeUpdate(sql);
            if (n >= 0) {
                this.executedTables.add(target_table);
            }
            // The SQL is logged only after it has run without throwing.
            settings.log(new StringBuffer("      ").append(sql).append("\n").toString());
        }
    }
    
    /**
     * Binds one source row to the insert's parameters and executes it. md is the insert table's
     * metadata, so setNull and the -1 and -4 type checks use the insert column's type, while the
     * values come from the source ResultSet. Values that no branch accepts, including Oracle
     * timestamps, intervals and ROWIDs once converted to a Timestamp or String, fall through to
     * setObject.
     */
    private void bindRow(final String tableName, final int recordNo, final PreparedStatement target, final int columnCount, final ResultSet source, final ResultSetMetaData md, final ExportLogger logger) throws SQLException {
        final int source_count = columnCount;
        // jump stays 0, so target_pos always equals i.
        int jump = 0;
        for (int i = 1; i <= source_count; ++i) {
            boolean acceptted = false;
            final int type = md.getColumnType(i);
            final String type_name = md.getColumnTypeName(i);
            final int target_pos = i - jump;
            Object value = source.getObject(i);
            String className = null;
            if (value != null) {
                className = value.getClass().getName();
            }
            if (value == null) {
                // A null value is bound as NULL with the insert column's JDBC type.
                target.setNull(target_pos, type);
                acceptted = true;
            }
            else if (value instanceof Number) {
                target.setObject(target_pos, value);
                acceptted = true;
            }
            else if (value instanceof String) {
                if (this.isLimitReached(type, type_name)) {
                    this.setCharacterStreamFromString(target, target_pos, (String)value);
                    acceptted = true;
                }
                else if (this.isLongVarbinary(type, type_name)) {
                    this.setBinaryStreamFromString(target, target_pos, (String)value);
                    acceptted = true;
                }
                else {
                    target.setString(target_pos, (String)value);
                    acceptted = true;
                }
            }
            else if (value instanceof byte[]) {
                if (this.isLimitReached(type, type_name)) {
                    this.setCharacterStreamFromBytes(target, target_pos, (byte[])value);
                    acceptted = true;
                }
                else if (this.isLongVarbinary(type, type_name)) {
                    this.setBinaryStreamFromBytes(target, target_pos, (byte[])value);
                    acceptted = true;
                }
                else {
                    target.setBytes(target_pos, (byte[])value);
                    acceptted = true;
                }
            }
            else if (className.equals("oracle.sql.TIMESTAMP") || className.equals("oracle.sql.TIMESTAMPTZ")) {
                value = source.getTimestamp(i);
            }
            else if (className.equals("oracle.sql.TIMESTAMPLTZ")) {
                // TIMESTAMPLTZ is read in the session zone found by initSessionTimeZone.
                value = source.getTimestamp(i, this.sessionCalendar);
            }
            else if (className.equals("oracle.sql.INTERVALDS")) {
                value = source.getString(i);
            }
            else if (className.equals("oracle.sql.INTERVALYM")) {
                value = source.getString(i);
            }
            else if (className.equals("oracle.sql.ROWID")) {
                value = source.getString(i);
            }
            else if (className.equals("oracle.sql.ROWID")) {
                value = source.getString(i);
            }
            else if (className.equals("oracle.sql.BFILE")) {
                // When writeBlob returns false because the content went to a file in the output
                // directory, the column is bound as NULL.
                final boolean success = this.writeBlob(target, target_pos, value, recordNo, tableName, logger);
                if (!success) {
                    target.setNull(target_pos, type);
                }
                acceptted = true;
            }
            else if (className.equals("com.ibm.db2.jcc.c.fc")) {
                // Values of this driver class are read as text and passed to writeClob with the
                // source column name, which becomes part of the output file name.
                final String cellStr = source.getString(i);
                final String columnName = source.getMetaData().getColumnName(i);
                final boolean success2 = this.writeClob(target, target_pos, cellStr, recordNo, tableName, columnName, logger);
                if (!success2) {
                    target.setNull(target_pos, type);
                }
                acceptted = true;
            }
            if (!acceptted) {
                target.setObject(target_pos, value);
            }
        }
        // Each row is executed on its own, without batching. exportAll turned on autocommit for
        // this connection, so each insert commits separately.
        target.execute();
    }
    
    /**
     * Drives the value's BFILE-style API through reflection, so no driver class is needed at
     * compile time. It opens the value when isOpen reports false, then gets its binary stream and
     * length. With an output directory set it copies the stream to a file and returns false;
     * otherwise it binds the stream with that length and returns true.
     */
    private boolean writeBlob(final PreparedStatement target, final int pos, final Object col, final int recordNo, final String tableName, final ExportLogger logger) throws SQLException {
        try {
            int nLen = 0;
            final Class<?> clsBfile = col.getClass();
            final Method methOpen = clsBfile.getMethod("isOpen", (Class<?>[])null);
            methOpen.invoke(col, new Object[0]);
            final Boolean open = (Boolean)methOpen.invoke(col, new Object[0]);
            if (!open) {
                clsBfile.getMethod("open", (Class<?>[])null).invoke(col, new Object[0]);
            }
            final Method methGetBinaryStream = clsBfile.getMethod("getBinaryStream", (Class<?>[])null);
            final InputStream source = (InputStream)methGetBinaryStream.invoke(col, new Object[0]);
            final Method methLength = clsBfile.getMethod("length", (Class<?>[])null);
            nLen = ((Number)methLength.invoke(col, new Object[0])).intValue();
            // When length reports 0, a second stream is opened just to count the bytes, and that
            // count becomes the bound length.
            if (nLen == 0) {
                final InputStream counted = (InputStream)methGetBinaryStream.invoke(col, new Object[0]);
                nLen = StreamUtils.countBytes(counted);
                counted.close();
                source.mark(0);
                try {
                    source.reset();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // with an output directory set, the file content is written to disk instead of the target table
            if (this.options.getOutputDir() != null) {
                final Method file_name = clsBfile.getMethod("getName", (Class<?>[])null);
                final String file = new StringBuffer(String.valueOf(this.options.getOutputDir())).append(File.separator).append(recordNo).append("@").append(tableName).append("_").append(file_name.invoke(col, new Object[0])).toString();
                final FileOutputStream fos = new FileOutputStream(file);
                try {
                    StreamUtils.copy(source, fos);
                }
                finally {
                    fos.close();
                }
                // The BFILE is closed only on the file path; on the bind path its stream is read
                // by the driver when the row executes.
                final Method methClose = clsBfile.getMethod("close", (Class<?>[])null);
                methClose.invoke(col, new Object[0]);
                logger.log(new StringBuffer("The ").append(recordNo).append(" record @ ").append(tableName).append(" exported to file:").append(file).toString());
                return false;
            }
            target.setBinaryStream(pos, source, nLen);
            return true;
        }
        catch (SQLException sqlExp) {
            throw sqlExp;
        }
        catch (Exception e2) {
            throw new SQLException(String.valueOf(e2));
        }
    }
    
    /**
     * Writes CLOB text either to the target column or to a file. With a LOB directory set, record
     * 7 of T column NOTE goes to <dir>/7@T_NOTE and the method returns false, so the caller binds
     * NULL. PrintWriter encodes the text in the platform default charset.
     */
    private boolean writeClob(final PreparedStatement target, final int pos, final Object col, final int recordNo, final String tableName, final String columnName, final ExportLogger logger) throws SQLException {
        try {
            // bindRow passes the result of getString here, so the cast to String holds.
            final String val = (String)col;
            if (this.options.getOutputDir() != null) {
                final String file = new StringBuffer(String.valueOf(this.options.getOutputDir())).append(File.separator).append(recordNo).append("@").append(tableName).append("_").append(columnName).toString();
                final FileOutputStream fos = new FileOutputStream(file);
                final PrintWriter pw = new PrintWriter(fos);
                pw.write(val);
                // Closing the PrintWriter also closes fos. PrintWriter does not throw IOException
                // on write, so the catch covers only opening the file.
                pw.close();
                logger.log(new StringBuffer("The ").append(recordNo).append(" record @ ").append(tableName).append(".").append(columnName).append(" exported to file:").append(file).toString());
                return false;
            }
            target.setString(pos, val);
            return true;
        }
        catch (IOException e) {
            throw new SQLException(String.valueOf(e));
        }
    }
    
    private void setCharacterStreamFromString(final PreparedStatement target, final int pos, final String col) throws SQLException {
        final StringReader reader = new StringReader(col);
        // The length passed is the String's char count, which matches what the StringReader
        // yields.
        target.setCharacterStream(pos, reader, col.length());
    }
    
    private void setCharacterStreamFromBytes(final PreparedStatement target, final int pos, final byte[] col) throws SQLException {
        // The bytes are decoded in the platform default charset, and the length passed is the
        // decoded char count.
        final InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(col));
        target.setCharacterStream(pos, reader, new String(col).length());
    }
    
    private void initialize() {
    }
    
    /**
     * Returns true only for column type -4, which is java.sql.Types.LONGVARBINARY; the
     * isEvalExpired guard returns false in every case.
     */
    private boolean isLongVarbinary(final int type, final String typeName) {
        if (this.isEvalExpired()) {
            return false;
        }
        if (type == -4) {
            return true;
        }
        return false;
    }
    
    private void setBinaryStreamFromString(final PreparedStatement target, final int pos, final String col) throws SQLException {
        // Encodes in the platform default charset and passes the byte count, which can exceed the
        // char count for non-ASCII text.
        final byte[] data = col.getBytes();
        target.setBinaryStream(pos, new ByteArrayInputStream(data), data.length);
    }
    
    private void setBinaryStreamFromBytes(final PreparedStatement target, final int pos, final byte[] col) throws SQLException {
        target.setBinaryStream(pos, new ByteArrayInputStream(col), col.length);
    }
    
    /**
     * Always returns false, so isLimitReached and isLongVarbinary decide by column type alone.
     */
    private boolean isEvalExpired() {
        return false;
    }
    
    /**
     * Exports every descriptor from the task's table list, in order. It turns on autocommit for
     * sourceConnection, opens the two shared statements, and closes and clears both in finally on
     * every path. A table's SQLException is logged; when options.isOpen() is false it ends the
     * run, otherwise the next table follows.
     */
    public void exportAll(final ExportLogger log) throws SQLException {
        try {
            this.sourceConnection.setAutoCommit(true);
            this.scratchStatement = this.sourceConnection.createStatement();
            this.exportStatement = this.targetConnection.createStatement();
            int index = 0;
            final Iterator source = this.tableList.iterator();
            while (source.hasNext()) {
                // evaluation limit on exported tables
                if (index > 10) {
                    // index is incremented just before each export, so it reaches 10 after ten
                    // tables. If the gate below passes, an eleventh table runs and the twelfth is
                    // refused here. Both limit exceptions are thrown outside the inner try, so
                    // they end the run whatever isOpen returns.
                    throw new SQLException("Evalution cannot export exceed 10 tables, please order the commercial version");
                }
                // Before the eleventh table, evalStrings must hold, under evalKey, a value that
                // unboxes to an int equal to evalKey.hashCode() / 17. A missing entry, or a
                // non-Integer value that fails the cast, gives the same exception.
                if (index == 10) {
                    if (this.evalStrings.get(this.evalKey) == null) {
                        throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                    }
                    try {
                        final int i2 = (int)this.evalStrings.get(this.evalKey);
                        if (i2 != this.evalKey.hashCode() / 17) {
                            throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                        }
                    }
                    catch (Exception e) {
                        throw new SQLException(new StringBuffer("Evalution cannot export exceed ").append(index).append(" records, please order the commercial version").toString());
                    }
                }
                try {
                    // The increment sits inside the try, so a table that fails still counts toward
                    // the limit.
                    ++index;
                    this.exportTableData(log, (TableDescriptor)source.next());
                }
                catch (SQLException sqlExp) {
                    log.log(new StringBuffer("        ").append(sqlExp.getClass().getName()).append(sqlExp.getMessage()).toString());
                    log.log(DateFormats.stackTraceOf(sqlExp));
                    if (!this.options.isOpen()) {
                        throw sqlExp;
                    }
                }
            }
        }
        finally {
            JdbcUtils.closeStatement(this.exportStatement);
            this.exportStatement = null;
            JdbcUtils.closeStatement(this.scratchStatement);
            this.scratchStatement = null;
        }
    }
}
