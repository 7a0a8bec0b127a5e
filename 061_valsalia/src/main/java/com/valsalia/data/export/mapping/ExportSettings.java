/*
 * Saves an export session to Properties and rebuilds one from them, using the flat key layout
 * described below. configure writes the export type, driver and connection settings for both
 * sides, the error-handling flags and the optional file directory. It then writes one numbered
 * block per table mapping from the copy plan, with per-column entries only for targets that do not
 * yet exist. create reads the keys back in a fixed order: export type, source and target
 * connections, flags, then tables. Each table becomes a session on the copy plan, and its saved
 * column types are reapplied. The fields it reads and writes, such as config and copyPlan, are
 * inherited.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.jdbc.config.DriverFactory;
import com.valsalia.data.export.jdbc.config.DriverInfo;
import com.valsalia.data.export.jdbc.config.DriverStore;
import com.valsalia.data.export.dbtype.DbMapping;
import com.valsalia.data.export.dbtype.DbMappingRegistry;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.util.PropertyUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

// 导出配置的属性格式:
// 导出类型
// 源驱动配置名称/配置类名、源jdbc地址、源连接属性
// 目标驱动配置名称/配置类名、目标jdbc地址、目标连接属性
// 出错后是否继续的标志、BFile目录、导出表总数
// 每个表(前缀EXP+序号): 源schema、源表名、目标schema、目标表名、列总数
// 每列(后缀序号): 源列名、目标列名、目标类型、长度、小数位
class ExportSettings extends ExportSession implements Connector {

    private static String exportTypeKey = "EXPORTTYPE"; // 导出类型配置名称
    private static String sourceDriverConfigNameKey = "SOURCEDBDRIVERCONFIGNAME"; // 源配置名称
    private static String sourceDriverConfigClassKey = "SOURCEDBDRIVERCONFIGCLASSNAME"; // 源数据库配置类
    private static String sourceConnUrlKey = "SOURCECONNURL"; // 源jdbc数据库地址
    private static String sourceConnPropsKey = "SOURCECONNPROPS"; // 源jdbc数据库连接属性配置
    private static String driverConfigNameKey = "DRIVERCONFIGNAME"; // 目标数据库配置名称
    private static String targetDriverConfigClassKey = "TARGETDBDRIVERCONFIGCLASSNAME"; //目标数据库配置类
    private static String targetConnUrlKey = "TARGETCONNURL"; // 目标jdbc数据库地址
    private static String targetConnPropsKey = "TARGETCONNPROPS"; // 目标jdbc数据库连接属性配置
    private static String continueOtherTablesKey = "CONTINUEEXPORTOTHERTABLES"; // 单表出错是否继续其他表导出
    private static String continueRestRecordsKey = "CONTINUEEXPORTRESTRECORDS";  // 单行出错是否继续其他行导出
    private static String bfilePathKey = "BFILEPATH"; // BFile文件目录
    private static String exportCountKey = "EXPORTCOUNT"; // 导出表总数
    private static String columnCountKey = "COLUMNCOUNT"; // 列总数
    private static String exportPrefix = "EXP"; // 导出的表标识

    private static String sourceSchemaKey = "SOURCESCHEMA"; //  源schema
    private static String sourceTableKey = "SOURCETABLE"; //  源表名
    private static String sourceColumnNameKey = "SOURCECOLUMNNAME"; //  源字段名
    private static String targetSchemaKey = "TARGETSCHEMA"; // 目标schema
    private static String targetTableKey = "TARGETTABLE"; // 目标表
    private static String targetColumnNameKey = "TARGETCOLUMNNAME"; // 目标字段名称
    private static String targetColumnTypeKey = "TARGETCOLUMNTYPE"; // 目标类型
    private static String precisionKey = "PRECISION"; // 长度
    private static String scaleKey = "SCALE"; // 小数位数

    /**
     * Registry of named driver configurations, consulted by openConnection when no driver class
     * key is present.
     */
    private DriverStore driverConfigs = DriverFactory.getStore();

    ExportSettings(boolean replicatFilterTreeMode) {
        super(replicatFilterTreeMode);
    }

    /**
     * Properties rejects null values, so config, sourceCatalog, sourceTableName, targetSchema and
     * targetTableName must be set. Only the two driver class entries and the file directory are
     * optional here.
     */
    public void configure(Properties properties) { // 配置文件同步
        // This toString text is the string loadExportType later passes to
        // DbMappingRegistry.findMapping when reloading.
        properties.put(exportTypeKey, config.toString());
        // Stored fields map to keys by position, not by name: sourceCatalog is written as the
        // source driver config name, sourceSchema as the driver class and sourceTableName as the
        // JDBC URL. The target side follows the same pattern.
        properties.put(sourceDriverConfigNameKey, sourceCatalog);
        if (sourceSchema != null)
            properties.put(sourceDriverConfigClassKey, sourceSchema);
        properties.put(sourceConnUrlKey, sourceTableName);
        copyProperties(properties, sourceProperties, sourceConnPropsKey);
        properties.put(driverConfigNameKey, targetSchema);
        if (targetCatalog != null)
            properties.put(targetDriverConfigClassKey, targetCatalog);
        properties.put(targetConnUrlKey, targetTableName);
        copyProperties(properties, targetProperties, targetConnPropsKey);

        PropertyUtils.putBoolean(properties, continueOtherTablesKey, skipOnTableError);
        PropertyUtils.putBoolean(properties, continueRestRecordsKey, skipOnRowError);
        if (exportDir != null) {
            properties.put(bfilePathKey, exportDir);
        }
        // Tables are numbered from 1 in the list's order; the count written here tells
        // loadExportTables how many blocks to read.
        List mappings = copyPlan.findLinks((QualifiedName) null, (QualifiedName) null);
        properties.put(exportCountKey, String.valueOf(mappings.size()));

        int i = 1;
        DefaultTableMapping mapping = null;
        for (Iterator iter = mappings.iterator(); iter.hasNext(); ) {
            mapping = (DefaultTableMapping) iter.next();
            writeTableEntry(properties, mapping, i++);
        }
    }

    /**
     * Writes the EXPn block, e.g. index 2 gives EXP2SOURCETABLE and EXP2TARGETTABLE. The column
     * count and column entries are written only when the target table does not exist, matching
     * loadTable, which skips column types for existing targets.
     */
    private void writeTableEntry(Properties properties, DefaultTableMapping mapping, int index) {
        String prefix = exportPrefix + String.valueOf(index);
        properties.put(prefix + sourceSchemaKey, mapping.getSourceSchema().getName());
        properties.put(prefix + sourceTableKey, mapping.getSourceTable().getName());
        properties.put(prefix + targetSchemaKey, mapping.getTargetSchema().getName());
        properties.put(prefix + targetTableKey, mapping.getDescription());

        int i = 1; // 序号
        if (!mapping.getColumnState().isActive()) {
            List tables = mapping.getColumns();
            properties.put(prefix + columnCountKey, String.valueOf(tables.size()));
            Relation table = null;
            for (Iterator iterator = tables.iterator(); iterator.hasNext(); ) {
                table = (Relation) iterator.next();
                writeColumnEntry(properties, prefix, table, i++);
            }
        }
    }

    /**
     * Reapplies saved column i. It finds the first pairing whose source column name equals the
     * saved name and resolves the saved native type through the target type's DataType lookup. It
     * then sets type, precision and scale, throwing IllegalArgumentException when the name,
     * pairing or type is missing. Absent precision or scale keys fall back to -1234567, which
     * setColumnFormat receives unchanged.
     */
    private void applyColumnType(Properties prop, DefaultTableMapping tableNode, String prefix, int i) {
        String sourcename = prop.getProperty(prefix + sourceColumnNameKey + String.valueOf(i));
        if (sourcename == null)
            throw new IllegalArgumentException("Cann't find the source name property from this properties");
        List columnNode = tableNode.getColumns();
        Relation predicate = null;
        for (Iterator iterator = columnNode.iterator(); iterator.hasNext(); ) {
            Relation candidate = (Relation) iterator.next();
            if (candidate.getSourceTables().getName().equals(sourcename)) {
                predicate = candidate;
                break;
            }
        }
        if (predicate == null)
            throw new IllegalArgumentException("Cann't find the column from this source table definition accord source column name");
        String targetname = prop.getProperty(prefix + sourceColumnNameKey + String.valueOf(i));
        String nativeTypeString = prop.getProperty(prefix + targetColumnTypeKey + String.valueOf(i));
        DataType type = getMapping().getTargetProperty().getDataType().getType(nativeTypeString);
        if (type == null)
            throw new IllegalArgumentException("Cann't find the data type in target database");
        type.getPrecisionInfo();
        int precision = PropertyUtils.getInt(prop, prefix + precisionKey + String.valueOf(i), -1234567);
        int scale = PropertyUtils.getInt(prop, prefix + scaleKey + String.valueOf(i), -1234567);
        predicate.setColumnFormat(type, precision, scale);
    }

    /**
     * Writes numbered keys such as EXP1TARGETCOLUMNTYPE3. Precision and scale are both written
     * only when the precision string is non-empty, so an empty precision omits both and a reload
     * uses -1234567 for each.
     */
    private void writeColumnEntry(Properties properties, String prefix, Relation data, int i) {
        String sourceName = data.getSourceTables().getName();
        String targetName = data.getTargetTables().getName();
        String targetType = data.getTargetTables().getDataType().toString();
        String precision = data.getTargetTables().getPrecisionString();
        String scale = data.getTargetTables().getScaleString();

        properties.put(prefix + sourceColumnNameKey + String.valueOf(i), sourceName);
        properties.put(prefix + targetColumnNameKey + String.valueOf(i), targetName);
        properties.put(prefix + targetColumnTypeKey + String.valueOf(i), targetType);
        if (precision.length() > 0)
            properties.put(prefix + precisionKey + String.valueOf(i), precision);
        if (precision.length() > 0)
            properties.put(prefix + scaleKey + String.valueOf(i), scale);
    }

    /**
     * Order is required: the export type must be loaded before the connections, because
     * openConnection reads config when a driver class key is present. Tables are loaded last,
     * after both connections are set. Returns this session.
     */
    public Object create(Properties properties) throws UnsupportedOperationException, IllegalArgumentException, SQLException {
        loadExportType(properties);
        connectSource(properties);
        connectTarget(properties);
        loadFlags(properties);
        loadExportTables(properties);
        return this;
    }

    /**
     * Both continue flags default to false; a missing directory key leaves exportDir null.
     */
    private void loadFlags(Properties properties) {
        skipOnTableError = PropertyUtils.getBoolean(properties, continueOtherTablesKey, false);
        skipOnRowError = PropertyUtils.getBoolean(properties, continueRestRecordsKey, false);
        exportDir = properties.getProperty(bfilePathKey);
    }

    /**
     * A missing or unknown export type fails here, before any connection is opened.
     */
    private void loadExportType(Properties properties) throws IllegalArgumentException {
        DbMapping conifg = DbMappingRegistry.findMapping(properties.getProperty(exportTypeKey));
        if (conifg == null)
            throw new IllegalArgumentException("This export type is not supported by this program");
        this.config = conifg;
    }

    private void connectSource(Properties properties) throws IllegalArgumentException, SQLException {
        Connection source = this.openConnection(properties, sourceDriverConfigNameKey, sourceDriverConfigClassKey, sourceConnUrlKey, sourceConnPropsKey);
        setSourceConnection(source);
    }

    private void connectTarget(Properties properties) throws IllegalArgumentException, SQLException {
        Connection target = this.openConnection(properties, driverConfigNameKey, targetDriverConfigClassKey, targetConnUrlKey, targetConnPropsKey);
        setTargetConnection(target);
    }

    /**
     * A driver class key takes precedence over a named config: the class name builds a driver from
     * the configured source type's kind, otherwise the named entry comes from driverConfigs. The
     * JDBC URL is required and is also recorded as sourceName or targetName, depending on which
     * name key was passed. Connection properties are the subset selected by a SearchKey built from
     * the prefix.
     */
    private Connection openConnection(Properties prop, String configNamekey, String configclassKey, String jdbcurlKey, String propskey) throws SQLException {
        String confignamestring = prop.getProperty(configNamekey);
        String configclasskey = prop.getProperty(configclassKey);
        DriverInfo driver = null;
        if (configclasskey != null) {
            driver = DriverFactory.createDriver(config.getSourceType().getKind(), new String[]{configclasskey});
        } else {
            driver = driverConfigs.getEntry(confignamestring);
        }
        if (driver == null)
            throw new IllegalArgumentException("There are no assigned database driver config");
        String jdbcurl = prop.getProperty(jdbcurlKey);
        if (jdbcurl == null)
            throw new IllegalArgumentException("The jdbc url property is not assigned ");
        if (sourceDriverConfigNameKey.equals(configNamekey))
            sourceName = jdbcurl;
        else
            targetName = jdbcurl;
        Properties props = PropertyUtils.filterProperties(prop, new SearchKey(propskey));
        return driver.connect(jdbcurl, props);
    }

    /**
     * A missing or non-positive count (default -1) rejects the whole set; otherwise blocks EXP1
     * through EXPcount are loaded in order.
     */
    private void loadExportTables(Properties prop) throws SQLException {
        int count = PropertyUtils.getInt(prop, exportCountKey, -1);
        if (count <= 0)
            throw new IllegalArgumentException("Doesn't assigned the export table count");
        for (int i = 1; i <= count; i++) {
            loadTable(prop, i);
        }
    }

    /**
     * Resolves both schemas and the source table by name, throwing IllegalArgumentException at the
     * first one not found. Setting the new session's target name resolves the target table. A
     * missing column count defaults to 0, so no column types change.
     */
    private void loadTable(Properties prop, int index) throws SQLException {
        String prefix = exportPrefix + String.valueOf(index);
        QualifiedName sourceSchema = null;
        QualifiedName targetSchema = null;
        Table sourceTable = null;
        String sourceSchemaString = prop.getProperty(prefix + sourceSchemaKey);
        String sourceTableString = prop.getProperty(prefix + sourceTableKey);
        String targetSchemaString = prop.getProperty(prefix + targetSchemaKey);
        String targetTableString = prop.getProperty(prefix + targetTableKey);
        sourceSchema = getMetaSource().getSchema(sourceSchemaString);
        if (sourceSchema == null)
            throw new IllegalArgumentException("Cannot find the schema(" + sourceSchemaString + ")  from the source database");
        targetSchema = getMetaTarget().getSchema(targetSchemaString);
        if (targetSchema == null)
            throw new IllegalArgumentException("Cannot find the schema(" + targetSchemaString + ") from the target database");
        sourceTable = getMetaSource().findTable(sourceSchema, sourceTableString);
        if (sourceTable == null)
            throw new IllegalArgumentException("Cannot find the table(" + sourceTableString + ") from the schema(" + sourceSchemaString
                    + ") table list in source database");
        DefaultTableMapping tableNode = (DefaultTableMapping) copyPlan.createSession(sourceTable, targetSchema);
        tableNode.setTargetTableName(targetTableString);
        if (tableNode.getColumnState().isActive())
            return; // 目标表已存在时不设定列的类型
        int ccount = PropertyUtils.getInt(prop, prefix + columnCountKey, 0);
        for (int i = 1; i <= ccount; i++) {
            applyColumnType(prop, tableNode, prefix, i);
        }
    }

    /**
     * Copies every entry under a prefixed key, e.g. key k under SOURCECONNPROPS becomes
     * SOURCECONNPROPSk; a null set writes nothing.
     */
    private void copyProperties(Properties properties, Properties sourceProperties, String prefix) {
        if (sourceProperties == null)
            return;
        for (Enumeration e = sourceProperties.keys(); e.hasMoreElements(); ) {
            Object object = e.nextElement();
            properties.put(prefix + object.toString(), sourceProperties.get(object));
        }
    }

}
