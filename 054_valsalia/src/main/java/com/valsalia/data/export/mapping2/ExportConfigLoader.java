/*
 * Round-trips an export setup through a flat Properties map. loadDriver reads the export type,
 * opens the source and then the target JDBC connection, reads the continue flags and BFILE path,
 * then rebuilds each table mapping through the inherited taskManager and applies the saved column
 * types; configure writes the same keys back. Table keys are built as EXP + table number + key
 * name, and column keys add the column number at the end, e.g. EXP2SOURCETABLE or EXP2PRECISION3,
 * with both numberings starting at 1. exportType must be loaded first, since openConnection and
 * applyColumnMapping read it.
 */
package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.dialect.DialectRegistry;
import com.valsalia.data.export.dialect.LinkInfo;
import com.valsalia.data.export.driver.config.DriverConfig;
import com.valsalia.data.export.driver.config.DriverConfigs;
import com.valsalia.data.export.driver.config.DriverRegistry;
import com.valsalia.data.export.util.PropertiesUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads and writes the export configuration as properties.
 */
class ExportConfigLoader extends AbstractExportOptions implements DriverLoader {

    /**
     * Top-level key for the export type, resolved by DialectRegistry.findByName on load and
     * written from exportType.toString() on save.
     */
    private static String exportTypeKey = "EXPORTTYPE";
    private static String sourceDriverConfigNameKey = "SOURCEDBDRIVERCONFIGNAME";
    /**
     * Optional; when present, openConnection builds the driver config from this class name instead
     * of looking a config up by name.
     */
    private static String sourceDriverConfigClassNameKey = "SOURCEDBDRIVERCONFIGCLASSNAME";
    private static String sourceConnUrlKey = "SOURCECONNURL";
    /**
     * Prefix for the source connection properties: copyProperties writes each entry under this
     * prefix plus its key, and openConnection reads back the subset that a PrefixFilter on this
     * prefix selects.
     */
    private static String sourceConnPropsKey = "SOURCECONNPROPS";

    /**
     * Target counterpart of sourceDriverConfigNameKey; openConnection tells the two sides apart
     * only by comparing keyName with sourceDriverConfigNameKey, so this value must differ from it.
     */
    private static String driverConfigNameKey = "DRIVERCONFIGNAME";
    private static String targetDriverConfigClassNameKey = "TARGETDBDRIVERCONFIGCLASSNAME";
    private static String targetConnUrlKey = "TARGETCONNURL";
    private static String targetConnPropsKey = "TARGETCONNPROPS";

    /**
     * Both continue flags read as false when absent and are written back by
     * PropertiesUtil.setBoolean.
     */
    private static String continueExportOtherTablesKey = "CONTINUEEXPORTOTHERTABLES";
    private static String continueExportRestRecordsKey = "CONTINUEEXPORTRESTRECORDS";
    private static String bfilePathKey = "BFILEPATH";

    /**
     * Number of EXP-numbered table blocks; loading requires it to be positive.
     */
    private static String exportCountKey = "EXPORTCOUNT";
    /**
     * Per-table key (EXPn + COLUMNCOUNT) giving how many column entries, numbered from 1, that
     * table has.
     */
    private static String columnCountKey = "COLUMNCOUNT";
    /**
     * Table block prefix; table 1 yields EXP1, so its source schema key becomes EXP1SOURCESCHEMA.
     */
    private static String expPrefixKey = "EXP";
    private static String sourceSchemaKey = "SOURCESCHEMA";
    private static String sourceTableKey = "SOURCETABLE";
    /**
     * Column keys put the column number after the name, e.g. EXP1SOURCECOLUMNNAME2 for table 1,
     * column 2.
     */
    private static String sourceColumnNameKey = "SOURCECOLUMNNAME";
    private static String targetSchemaKey = "TARGETSCHEMA";
    private static String targetTableKey = "TARGETTABLE";
    private static String targetColumnNameKey = "TARGETCOLUMNNAME";
    private static String targetColumnTypeKey = "TARGETCOLUMNTYPE";

    /**
     * Per-column keys; saveColumnDef leaves them out when the target's string is empty, and
     * loading then falls back to a fixed default value.
     */
    private static String precisionKey = "PRECISION";
    private static String scaleKey = "SCALE";

    /**
     * Used to find a driver config by name when no driver class name key is present.
     */
    private DriverRegistry driverRegistry = DriverConfigs.getRegistry();

    /**
     * Creates a new instance.
     */
    ExportConfigLoader(boolean debugJini) {
        // The flag is handed straight to the AbstractExportOptions constructor.
        super(debugJini);
    }

    /**
     * Reads the export options from the given properties.
     *
     * @param properties the configuration
     */
    private void loadSourceSettings(Properties properties) {
        // Missing keys read as false.
        continueExportOtherTables = PropertiesUtil.getBoolean(properties, continueExportOtherTablesKey, false);
        continueExportRestRecords = PropertiesUtil.getBoolean(properties, continueExportRestRecordsKey, false);

        // Stays null when the key is absent; configure writes it back only when it is non-null.
        bfilePath = properties.getProperty(bfilePathKey);
    }

    /**
     * Reads one exported table from the configuration.
     *
     * @param properties the configuration
     */
    private void loadExportTable(Properties properties, int tableNo) throws SQLException {

        // Builds EXP<n>, e.g. EXP3, the prefix for every key of table n.
        String prefix = new StringBuffer(String.valueOf(expPrefixKey)).append(String.valueOf(tableNo)).toString();
        String sourceSchemaName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(sourceSchemaKey).toString());
        String sourceTableName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(sourceTableKey).toString());
        String targetSchemaName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(targetSchemaKey).toString());
        String targetTableName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(targetTableKey).toString());

        QualifiedName sourceSchema;
        // Both schemas are resolved before the table so the source table lookup can be scoped to
        // its schema; an unknown schema name on either side stops the whole load with
        // IllegalArgumentException. The target table itself is not looked up here, its name is
        // only stored.
        if ((sourceSchema = getSourceMetadata().getSchema(sourceSchemaName)) == null) {
            throw new IllegalArgumentException(new StringBuffer("Cannot find the schema(")
                    .append(sourceSchemaName)
                    .append(")  from the source database").toString());
        }

        QualifiedName targetSchema;
        if ((targetSchema = getTargetMetadata().getSchema(targetSchemaName)) == null) {
            throw new IllegalArgumentException(new StringBuffer("Cannot find the schema(")
                    .append(targetSchemaName)
                    .append(") from the target database").toString());
        }

        Table sourceTable;
        if ((sourceTable = getSourceMetadata().getTable(sourceSchema, sourceTableName)) == null) {
            throw new IllegalArgumentException(new StringBuffer("Cannot find the table(")
                    .append(sourceTableName)
                    .append(") from the schema(")
                    .append(sourceSchemaName)
                    .append(") table list in source database").toString());
        }

        // The cast relies on the task manager returning a TableMappingImpl. setTargetTableName
        // refreshes the mapping only when the name differs from its current one.
        TableMappingImpl m = (TableMappingImpl) taskManager.addTask(sourceTable, targetSchema);
        m.setTargetTableName(targetTableName);

        // isView reports what refresh set from the target metadata's hasTable, i.e. that the
        // target table already exists; such tables carry no column entries, matching
        // saveTableDefinition, which writes none for them.
        if (m.getTableStatus().isView()) {
            return;
        }

        // Defaults to 0, so a table block without COLUMNCOUNT gets no column settings applied.
        int columnCount = PropertiesUtil.getInt(properties,
                new StringBuffer(String.valueOf(prefix)).append(columnCountKey).toString(), 0);

        // Column numbers start at 1, matching the numbering saveTableDefinition uses.
        for (int i = 1; i <= columnCount; i++) {
            applyColumnMapping(properties, m, prefix, i);
        }
    }

    /**
     * Writes one table mapping and its columns to the properties.
     */
    private void saveTableDefinition(Properties properties, TableMappingImpl tableMapping, int tableNo) {

        // Same EXP<n> prefix that loadExportTable rebuilds for this table number.
        String prefix = new StringBuffer(String.valueOf(expPrefixKey)).append(String.valueOf(tableNo)).toString();
        //source info
        properties.put(new StringBuffer(String.valueOf(prefix)).append(sourceSchemaKey).toString(), tableMapping.getSourceSchema().getName());
        properties.put(new StringBuffer(String.valueOf(prefix)).append(sourceTableKey).toString(), tableMapping.getSourceTable().getName());
        //target info
        properties.put(new StringBuffer(String.valueOf(prefix)).append(targetSchemaKey).toString(), tableMapping.getTargetSchema().getName());
        properties.put(new StringBuffer(String.valueOf(prefix)).append(targetTableKey).toString(), tableMapping.getTargetTableName());

        // When the target table exists only the four name keys are written, with no COLUMNCOUNT,
        // mirroring the early return in loadExportTable.
        if (tableMapping.getTableStatus().isView()) {
            return;
        }

        int columnNo = 1;
        List columns;
        MappingTask column;
        Iterator iterator;
        columns = tableMapping.getColumns();
        // COLUMNCOUNT is the list size, and columns get numbers 1 to that size in list order.
        properties.put(new StringBuffer(String.valueOf(prefix)).append(columnCountKey).toString(), String.valueOf(columns.size()));

        // The update clause saves each column after the body has fetched it, and columnNo is
        // post-incremented, so the first column saved gets number 1.
        for (iterator = columns.iterator(); iterator.hasNext(); saveColumnDef(properties, prefix, column, columnNo++)) {
            column = (MappingTask) iterator.next();
        }

    }

    /**
     * Applies the saved target type, precision and scale to one column mapping.
     */
    private void applyColumnMapping(Properties properties, TableMappingImpl m, String prefix, int i) {

        String sourceColumnName;
        // Columns are matched by source column name, not by position, so the saved numbering need
        // not follow the current column order; a missing name key raises IllegalArgumentException.
        if ((sourceColumnName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(sourceColumnNameKey).append(String.valueOf(i)).toString())) == null) {
            throw new IllegalArgumentException("Cann't find the source name property from this properties");
        }

        MappingTask foundColumnMapping = null;
        List columns;
        MappingTask conlumn;
        // Linear scan over the mapped columns; with duplicate source names the first match wins.
        Iterator iterator = (columns = m.getColumns()).iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            if ((conlumn = (MappingTask) iterator.next()).source().getName().equals(sourceColumnName)) {
                foundColumnMapping = conlumn;
                break;
            }
        } while (true);

        // No mapped column has that source name, so the saved entry cannot be applied.
        if (foundColumnMapping == null) {
            throw new IllegalArgumentException("Cann't find the column from this source table definition accord source column name");
        }

        String targetColumnName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(sourceColumnNameKey).append(String.valueOf(i)).toString());
        String targetColumnTypeName = properties.getProperty(new StringBuffer(String.valueOf(prefix)).append(targetColumnTypeKey).append(String.valueOf(i)).toString());

        DataType foundColumnType;
        // The type name is looked up among the target table types of exportType; a name not known
        // there stops the load.
        if ((foundColumnType = exportType.getTargetTable().getType().getType(targetColumnTypeName)) == null) {
            throw new IllegalArgumentException("Cann't find the data type in target database");
        }

        foundColumnType.getPrecisionSpec();
        // Precision and scale each fall back to the same fixed default when their keys are
        // missing, which is the case saveColumnDef produces for empty strings.
        foundColumnMapping.setColumnMapping(foundColumnType,
                PropertiesUtil.getInt(properties, new StringBuffer(String.valueOf(prefix)).append(precisionKey).append(String.valueOf(i)).toString(), -1234567),
                PropertiesUtil.getInt(properties, new StringBuffer(String.valueOf(prefix)).append(scaleKey).append(String.valueOf(i)).toString(), -1234567));

    }

    private void saveColumnDef(Properties properties, String prefix, MappingTask c, int columnNo) {
        // Both c.source() and c.target() are dereferenced, so every saved column must have both
        // sides.
        String sourceName = c.source().getName();
        String targetName = c.target().getName();
        String foundColumnType = c.target().getType().toString();
        String foundPrecision = c.target().getPrecisionString();
        String foundScale = c.target().getScaleString();

        properties.put(new StringBuffer(String.valueOf(prefix)).append(sourceColumnNameKey).append(String.valueOf(columnNo)).toString(), sourceName);
        properties.put(new StringBuffer(String.valueOf(prefix)).append(targetColumnNameKey).append(String.valueOf(columnNo)).toString(), targetName);
        properties.put(new StringBuffer(String.valueOf(prefix)).append(targetColumnTypeKey).append(String.valueOf(columnNo)).toString(), foundColumnType);

        // An empty precision or scale string leaves its key out instead of writing an empty value.
        if (foundPrecision.length() > 0) {
            properties.put(new StringBuffer(String.valueOf(prefix)).append(precisionKey).append(String.valueOf(columnNo)).toString(), foundPrecision);
        }

        if (foundScale.length() > 0) {
            properties.put(new StringBuffer(String.valueOf(prefix)).append(scaleKey).append(String.valueOf(columnNo)).toString(), foundScale);
        }

    }

    /**
     * Get the jdbc connection with config file
     *
     * @param properties   the config file
     * @param keyName      the key represent the database driver
     * @param driverKey    the key represent the driver name
     * @param jdbcUrlKey   the key is represent the jdbc connection url
     * @param connPropsKey the key is represent the connection property
     * @return the connection with the database
     */
    private Connection openConnection(Properties properties, String keyName, String driverKey, String jdbcUrlKey, String connPropsKey) throws SQLException {

        // The class name key takes precedence over the config name key: with a class name, a
        // config is created for the source kind of exportType; otherwise the registry is searched
        // by name.
        String driverNameStr = properties.getProperty(keyName);
        //drivername
        String driverClassNameStr = properties.getProperty(driverKey);
        //driver class name
        DriverConfig config = null;
        if (driverClassNameStr != null) {
            config = DriverConfigs.create(exportType.getSourceInfo().getKind(), new String[]{driverClassNameStr});
        } else {
            config = driverRegistry.findConfig(driverNameStr);
        }

        // Neither path produced a config, e.g. an unknown config name with no class name key.
        if (config == null) {
            throw new IllegalArgumentException("There are no assigned database driver config");
        }

        String url;
        // The JDBC URL key is required on both sides.
        if ((url = properties.getProperty(jdbcUrlKey)) == null) {
            throw new IllegalArgumentException("The jdbc url property is not assigned ");
        }

        // The URL is kept as the source URL only for the source config name key; every other call
        // keeps it as the target URL.
        // The driver gets the subset selected by a prefix filter on connPropsKey, the prefix
        // copyProperties stores them under.
        Properties connectionProperties = PropertiesUtil.subset(properties, new PrefixFilter(connPropsKey));
        // Kept as configure writes them back.
        if (sourceDriverConfigNameKey.equals(keyName)) {
            sourceConnectionUrl = url;
            sourceDriverConfigName = config.getName();
            sourceDriverClassName = driverClassNameStr;
            sourceConnectionProperties = connectionProperties;
        } else {
            targetConnectionUrl = url;
            targetDriverConfigName = config.getName();
            targetDriverClassName = driverClassNameStr;
            targetConnectionProperties = connectionProperties;
        }

        // The connection is returned to initSourceConnection or initTargetConnection, which hand
        // it to the matching setter; the fields above are already assigned, so they keep these
        // values even if connect throws SQLException.
        return config.connect(url, connectionProperties);
    }

    /**
     * Copies the connection properties into properties, prefixing each key.
     *
     * @param properties    where to store the jdbc connection properties.
     * @param connectionPro the jdbc connection properties
     * @param prefixStr     is a prefix for storing property in propertyTable
     */
    private void copyProperties(Properties properties, Properties connectionPro, String prefixStr) {
        // A null property set writes nothing.
        if (connectionPro == null) {
            return;
        }

        Enumeration en = connectionPro.keys();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            // Each entry is stored under prefixStr plus its key, e.g. prefix SOURCECONNPROPS and
            // key user give SOURCECONNPROPSuser; values are copied as found.
            properties.put(new StringBuffer(String.valueOf(prefixStr)).append(key.toString()).toString(), connectionPro.get(key));
        }

    }

    private void loadExportType(Properties properties) throws IllegalArgumentException {
        LinkInfo linkInfo;
        // The name comes from the EXPORTTYPE key; a name the registry does not resolve stops
        // loading.
        if ((linkInfo = DialectRegistry.findByName(properties.getProperty(exportTypeKey))) == null) {
            throw new IllegalArgumentException("This export type is not supported by this program");
        }

        // Must be set before the connections open, since openConnection reads exportType when a
        // class name key is present.
        exportType = linkInfo;
        return;
    }

    private void initSourceConnection(Properties properties)
            throws IllegalArgumentException, SQLException {

        // Passing sourceDriverConfigNameKey as keyName is what makes openConnection store its
        // results in the source fields.
        Connection connection = openConnection(properties,
                sourceDriverConfigNameKey,
                sourceDriverConfigClassNameKey,
                sourceConnUrlKey,
                sourceConnPropsKey);
        setSourceConnection(connection);

    }

    private void initTargetConnection(Properties properties) throws IllegalArgumentException, SQLException {

        // driverConfigNameKey is the target's config name key despite lacking a TARGET prefix.
        Connection connection = openConnection(properties,
                driverConfigNameKey,
                targetDriverConfigClassNameKey,
                targetConnUrlKey,
                targetConnPropsKey);
        setTargetConnection(connection);

    }

    private void loadExportTables(Properties properties) throws SQLException {
        // Defaults to -1, so a missing EXPORTCOUNT and an explicit 0 both fail the check below.
        int exportCount = PropertiesUtil.getInt(properties, exportCountKey, -1);
        if (exportCount <= 0) {
            throw new IllegalArgumentException("Doesn't assigned the export table count");
        }

        // Tables are numbered from 1 to exportCount, matching configure.
        for (int i = 1; i <= exportCount; i++) {
            loadExportTable(properties, i);
        }

    }

    /**
     * Stores this configuration in the given properties.
     *
     * @param properties
     */
    public void configure(Properties properties) {
        // exportType, sourceDriverConfigName, both URLs and targetDriverConfigName must be
        // non-null here, because Properties, a Hashtable, throws NullPointerException on a null
        // value; the optional class names and BFILE path are guarded instead.
        properties.put(exportTypeKey, exportType.toString());
        //the current export type
        properties.put(sourceDriverConfigNameKey, sourceDriverConfigName);
        //the source db driver config
        if (sourceDriverClassName != null) {
            properties.put(sourceDriverConfigClassNameKey, sourceDriverClassName);
        }
        //the source db driver name
        properties.put(sourceConnUrlKey, sourceConnectionUrl);
        //the source db jdbc connection url
        copyProperties(properties, sourceConnectionProperties, sourceConnPropsKey);
        //the source jdbc connection properties
        properties.put(driverConfigNameKey, targetDriverConfigName);
        //the destcation db driver config
        if (targetDriverClassName != null) {
            properties.put(targetDriverConfigClassNameKey, targetDriverClassName);
        }
        //the destcation db driver name
        properties.put(targetConnUrlKey, targetConnectionUrl);
        //the destcation db jdbc connection url
        copyProperties(properties, targetConnectionProperties, targetConnPropsKey);
        //the destcation jdbc connection properties
        PropertiesUtil.setBoolean(properties, continueExportOtherTablesKey, continueExportOtherTables);
        //whether to go on with the other tables
        PropertiesUtil.setBoolean(properties, continueExportRestRecordsKey, continueExportRestRecords);
        //whether to go on with the rest records
        if (bfilePath != null) {
            properties.put(bfilePathKey, bfilePath);
        }
        // Null is passed for both names; the size of the returned list becomes EXPORTCOUNT, and
        // the tasks are numbered from 1 in list order, matching loadExportTables.
        List tasks = taskManager.findTasks((QualifiedName) null, (QualifiedName) null);
        properties.put(exportCountKey, String.valueOf(tasks.size()));

        int tableCount = 1;
        for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
            TableMappingImpl tableMapping = (TableMappingImpl) iterator.next();
            saveTableDefinition(properties, tableMapping, tableCount++);
        }

    }

    /**
     * Fixed order: export type first, then the source and the target connection, the scalar
     * settings, and the tables last. Returns this loader itself.
     */
    public Object loadDriver(Properties properties)
            throws UnsupportedOperationException, IllegalArgumentException, SQLException {
        loadExportType(properties);
        initSourceConnection(properties);
        initTargetConnection(properties);
        loadSourceSettings(properties);
        loadExportTables(properties);

        return this;
    }

}
