package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.config.connection.ConnectionInfo;
import com.valsalia.data.export.dialect.LinkInfo;
import com.valsalia.data.export.meta.MetadataFactory;
import com.valsalia.data.export.meta.MetadataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The export engine: holds both sides' connections, their metadata and the table tasks, and
 * copies the rows of each task from the source to the target. ExportConfigLoader fills it from
 * the saved settings; it is at once the job, its reader and its writer.
 */
abstract class AbstractExportOptions implements ExportJob, ConnectionOptions, ExportTarget {
    protected boolean continueExportOtherTables;
    protected boolean continueExportRestRecords;
    protected String bfilePath;
    protected TaskManager taskManager;
    protected LinkInfo exportType;
    protected String sourceDriverClassName;
    protected String targetDriverClassName;
    protected String sourceDriverConfigName;
    protected String targetDriverConfigName;
    protected String sourceConnectionUrl;
    protected String targetConnectionUrl;
    protected Properties sourceConnectionProperties;
    protected Properties targetConnectionProperties;

    private Connection sourceConnection;
    private Connection targetConnection;
    private MetadataSource sourceMetadata;
    private MetadataSource targetMetadata;
    private ExportListener listener;
    private volatile boolean running;

    /** What the udt flag of ExportFactory.create(boolean) selects is not shown by the code. */
    AbstractExportOptions(boolean udt) {
    }

    public MetadataSource getSourceMetadata() {
        if (sourceMetadata == null) {
            sourceMetadata = MetadataFactory.create(sourceConnection, exportType.getSourceInfo().getKind(),
                    exportType.getSourceTable().getType(), false, false);
        }
        return sourceMetadata;
    }

    public MetadataSource getTargetMetadata() {
        if (targetMetadata == null) {
            targetMetadata = MetadataFactory.create(targetConnection, exportType.getTargetInfo().getKind(),
                    exportType.getTargetTable().getType(), false, false);
        }
        return targetMetadata;
    }

    public void setSourceConnection(Connection connection) {
        sourceConnection = connection;
        sourceMetadata = null;
        taskManager = null;
        createTasks();
    }

    public void setTargetConnection(Connection connection) {
        targetConnection = connection;
        targetMetadata = null;
        taskManager = null;
        createTasks();
    }

    /** The tasks need both sides' metadata, so they are made once both connections are open. */
    private void createTasks() {
        if (sourceConnection != null && targetConnection != null) {
            taskManager = new TaskManager(exportType, getSourceMetadata(), getTargetMetadata(), exportType.getData());
        }
    }

    public Connection getSourceConnection() {
        return sourceConnection;
    }

    public Connection getTargetConnection() {
        return targetConnection;
    }

    public void connectSource(ConnectionInfo info, String url, Properties properties) throws SQLException {
        sourceConnectionUrl = url;
        sourceConnectionProperties = properties;
        setSourceConnection(info.connect(url, properties));
    }

    public void connectTarget(ConnectionInfo info, String url, Properties properties) throws SQLException {
        targetConnectionUrl = url;
        targetConnectionProperties = properties;
        setTargetConnection(info.connect(url, properties));
    }

    public MetadataSource getSourceDb() {
        return getSourceMetadata();
    }

    public MetadataSource getTargetDb() {
        return getTargetMetadata();
    }

    public String getSourceName() {
        return exportType.getSourceName();
    }

    public String getTargetName() {
        return exportType.getTargetName();
    }

    // reset, setOptions, isView, isTable, isReady and isCreated have no caller: what they mean is
    // not shown by the code.
    public void reset() {
        throw new UnsupportedOperationException();
    }

    public void setOptions(boolean first, boolean second) {
        throw new UnsupportedOperationException();
    }

    public boolean isView() {
        throw new UnsupportedOperationException();
    }

    public boolean isTable() {
        throw new UnsupportedOperationException();
    }

    public boolean isReady() {
        throw new UnsupportedOperationException();
    }

    public boolean isCreated() {
        throw new UnsupportedOperationException();
    }

    /** The BFILE directory. */
    public String getName() {
        return bfilePath;
    }

    public void setName(String name) {
        bfilePath = name;
    }

    /** Whether to go on with the other tables, and with a table's other rows, after a failure. */
    public void setFlags(boolean first, boolean second) {
        continueExportOtherTables = first;
        continueExportRestRecords = second;
    }

    public LinkInfo getDialect() {
        return exportType;
    }

    public void setDialect(LinkInfo dialect) {
        exportType = dialect;
    }

    public ExportOptions getReader() {
        return this;
    }

    public ExportTarget getWriter() {
        return this;
    }

    public TaskRegistry getMapping() {
        return taskManager;
    }

    public void attachListener(ExportListener listener) throws SQLException {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Copies every task's rows, creating the target tables that don't exist yet. */
    public void start() {
        running = true;
        try {
            for (Iterator it = taskManager.findTasks(null, null).iterator(); it.hasNext() && running; ) {
                TableMapping task = (TableMapping) it.next();
                try {
                    exportTable(task);
                } catch (SQLException e) {
                    output("Export of " + task.getQualifiedTargetName() + " failed: " + e.getMessage());
                    if (!continueExportOtherTables) {
                        return;
                    }
                }
            }
        } finally {
            running = false;
        }
    }

    private void exportTable(TableMapping task) throws SQLException {
        if (!task.getTableStatus().isView()) {
            Statement create = targetConnection.createStatement();
            try {
                create.executeUpdate(task.getCreateTableSql());
            } finally {
                create.close();
            }
        }
        // An existing target pairs its columns by position: a column left without a source or a
        // target (status flags A and B) is not copied.
        List columns = new java.util.ArrayList();
        for (Iterator it = task.getColumns().iterator(); it.hasNext(); ) {
            MappingTask column = (MappingTask) it.next();
            if (column.source() != null && column.target() != null) {
                columns.add(column);
            }
        }
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            names.append(i > 0 ? ", " : "").append(((MappingTask) columns.get(i)).target().getName());
            marks.append(i > 0 ? ", ?" : "?");
        }
        String insert = "insert into " + task.getQualifiedTargetName() + " (" + names + ") values (" + marks + ")";
        Statement select = sourceConnection.createStatement();
        PreparedStatement ps = null;
        int rows = 0;
        try {
            ps = targetConnection.prepareStatement(insert);
            ResultSet rs = select.executeQuery(task.getSelectSql());
            while (rs.next() && running) {
                for (int i = 0; i < columns.size(); i++) {
                    ps.setObject(i + 1, rs.getObject(((MappingTask) columns.get(i)).source().getName()));
                }
                try {
                    rows += ps.executeUpdate();
                } catch (SQLException e) {
                    if (!continueExportRestRecords) {
                        throw e;
                    }
                    output("Row skipped in " + task.getQualifiedTargetName() + ": " + e.getMessage());
                }
            }
            rs.close();
        } finally {
            if (ps != null) {
                ps.close();
            }
            select.close();
        }
        output(rows + " rows exported to " + task.getQualifiedTargetName());
    }

    private void output(String text) {
        if (listener != null) {
            listener.onOutput(text + "\n");
        }
    }
}
