package com.valsalia.data.export.mapping;

import com.valsalia.data.export.dbtype.DbMapping;
import com.valsalia.data.export.jdbc.config.DriverInfo;
import com.valsalia.data.export.loader.ErrorFormatter;
import com.valsalia.data.export.metadata.MetaReader;
import com.valsalia.data.export.metadata.MetaReaderFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * An export session: the export type, the source and target connections with their metadata
 * readers, the table copy plan and the run settings. ExportSettings reads and writes it as
 * Properties.
 */
abstract class ExportSession implements ExportTask, JdbcConnection, SessionConfig {

    protected DbMapping config;
    /** Source driver config name, its config class and the source URL, as configure stores them. */
    protected String sourceCatalog;
    protected String sourceSchema;
    protected String sourceTableName;
    protected Properties sourceProperties;
    /** Target driver config name, its config class and the target URL. */
    protected String targetSchema;
    protected String targetCatalog;
    protected String targetTableName;
    protected Properties targetProperties;
    /** Go on with the other tables after a table fails; go on with the other rows after a row fails. */
    protected boolean skipOnTableError;
    protected boolean skipOnRowError;
    /** Folder that large values are written to, or null to insert them. */
    protected String exportDir;
    protected TableCopyPlan copyPlan;
    /** The URLs the connections were opened with. */
    protected String sourceName;
    protected String targetName;

    private final boolean useConnPool;
    private Connection sourceConnection;
    private Connection targetConnection;
    private MetaReader sourceReader;
    private MetaReader targetReader;
    private String sourceDriverName;
    private boolean cancelDisable;
    private boolean cancelEnable;
    private LogSink listener;
    private volatile boolean running;

    ExportSession(boolean useConnPool) {
        this.useConnPool = useConnPool;
    }

    protected void setSourceConnection(Connection connection) {
        sourceConnection = connection;
        sourceReader = MetaReaderFactory.createReader(connection, config.getSourceType().getKind(),
                config.getSourceProperty().getDataType(), false, false);
        createPlan();
    }

    protected void setTargetConnection(Connection connection) {
        targetConnection = connection;
        targetReader = MetaReaderFactory.createReader(connection, config.getTargetType().getKind(),
                config.getTargetProperty().getDataType(), false, false);
        createPlan();
    }

    /**
     * A new plan once both sides are connected; the mappings of an earlier plan are dropped.
     */
    private void createPlan() {
        if (sourceReader != null && targetReader != null) {
            copyPlan = new TableCopyPlan(config, targetReader, sourceReader, config.getPlan());
        }
    }

    public SessionManager getSource() {
        return copyPlan;
    }

    /**
     * Copies every mapped table; an error that ends the run is written to the listener.
     */
    public void execute() {
        LogSink log = listener != null ? listener : new ConsoleLogSink();
        running = true;
        try {
            new TableExporter(this).exportAll(log);
        } catch (SQLException e) {
            log.write(e.getMessage() + "\n");
            log.write(ErrorFormatter.format(e));
        } finally {
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(LogSink listener) throws SQLException {
        this.listener = listener;
    }

    public ConnectionOptions getResult() {
        return this;
    }

    public SessionConfig getStatus() {
        return this;
    }

    public void cancel() {
        close();
    }

    public Connection getConnection() {
        return sourceConnection;
    }

    public Connection getMetaConnection() {
        return targetConnection;
    }

    public void close() {
        closeQuietly(sourceConnection);
        closeQuietly(targetConnection);
        sourceConnection = targetConnection = null;
        sourceReader = targetReader = null;
        copyPlan = null;
    }

    private static void closeQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
            }
        }
    }

    public void setFlags(boolean cancelDisable, boolean cancelEnable) {
        this.cancelDisable = cancelDisable;
        this.cancelEnable = cancelEnable;
    }

    public boolean hasFlags() {
        return cancelDisable || cancelEnable;
    }

    /**
     * Whether the source side is connected.
     */
    public boolean isConnected() {
        return sourceConnection != null;
    }

    public MetaReader getMetaSource() {
        return sourceReader;
    }

    public MetaReader getMetaTarget() {
        return targetReader;
    }

    /**
     * Opens the source connection.
     */
    public void open(DriverInfo driver, String url, Properties info) throws SQLException {
        Connection connection = driver.connect(url, info);
        sourceName = url;
        sourceProperties = info;
        sourceDriverName = driver.getName();
        setSourceConnection(connection);
    }

    /**
     * Opens the target connection.
     */
    public void reopen(DriverInfo driver, String url, Properties info) throws SQLException {
        Connection connection = driver.connect(url, info);
        targetName = url;
        targetProperties = info;
        setTargetConnection(connection);
    }

    public String getUrl() {
        return sourceName;
    }

    public String getDriverName() {
        return sourceDriverName;
    }

    public void setMapping(DbMapping dbMapping) {
        config = dbMapping;
    }

    public DbMapping getMapping() {
        return config;
    }

    /**
     * The session's name is the folder large values are written to.
     */
    public void setName(String name) {
        exportDir = name;
    }

    public String getName() {
        return exportDir;
    }

    public void setOptions(boolean isEnable, boolean isVisible) {
        skipOnTableError = isEnable;
        skipOnRowError = isVisible;
    }

    public boolean isEnabled() {
        return skipOnTableError;
    }

    public boolean isVisiable() {
        return skipOnRowError;
    }
}
