package com.valsalia.sql.access;

import com.valsalia.concurrent.RecordSource;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.SystemTable;
import com.valsalia.sql.TableResultSet;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * What a connection's Access databases hold, read from their catalogs: tables and their columns,
 * indexes and keys from the table definitions, relationships from MSysRelationships. A catalog is
 * a database file, named without its extension; there are no schemas.
 */
class AccessMetaData implements DatabaseMetaData {
    private static final int S = Types.VARCHAR;
    private static final int I = Types.INTEGER;
    private static final int H = Types.SMALLINT;
    private static final int B = Types.BOOLEAN;

    private final AccessConnection connection;
    private final String url;

    AccessMetaData(AccessConnection connection, String url) {
        this.connection = connection;
        this.url = url;
    }

    private static TableResultSet result(String[] names, int[] types, ArrayList<Object[]> rows) {
        SystemTable t = new SystemTable(names);
        for (Object[] r : rows) {
            t.addRow(r);
        }
        return new TableResultSet(t, types, null);
    }

    private static TableResultSet empty(String names, int[] types) {
        return result(names.split(","), types, new ArrayList<>());
    }

    private static int[] types(int... types) {
        return types;
    }

    /**
     * A LIKE pattern of DatabaseMetaData (% any text, _ one character, \ escapes) as a regular
     * expression; null matches everything.
     */
    static Pattern pattern(String like) {
        if (like == null) {
            return null;
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '\\' && i + 1 < like.length()) {
                re.append(Pattern.quote(String.valueOf(like.charAt(++i))));
            } else if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private static boolean matches(Pattern p, String name) {
        return p == null || (name != null && p.matcher(name).matches());
    }

    /**
     * One database of the connection, with its catalog name; opened for the call when it isn't
     * the connection's own.
     */
    private final class Catalog {
        final String name;
        final AccessDatabaseFile db;
        final boolean own;

        Catalog(String name, AccessDatabaseFile db, boolean own) {
            this.name = name;
            this.db = db;
            this.own = own;
        }

        void close() throws SQLException {
            if (!own) {
                db.release();
            }
        }
    }

    /**
     * The databases a catalog argument names: the connection's own for null, else the one of
     * that name (none when there is no such file).
     */
    private ArrayList<Catalog> catalogs(String catalog) throws SQLException {
        ArrayList<Catalog> found = new ArrayList<>();
        AccessDatabaseFile current = connection.currentDatabase();
        String currentName = connection.getCatalog();
        if (catalog == null || catalog.equalsIgnoreCase(currentName)) {
            if (current != null) {
                found.add(new Catalog(currentName, current, true));
            }
            return found;
        }
        File f = connection.catalogFile(catalog);
        if (f != null) {
            found.add(new Catalog(AccessConnection.catalogName(f), connection.open(new RecordSource(f)), false));
        }
        return found;
    }

    private String charset() {
        return connection.url.charset;
    }

    /**
     * The catalog entries of the named database whose names match and whose type is wanted.
     */
    private ArrayList<CatalogEntry> tables(Catalog c, String tableNamePattern, String[] types) throws SQLException {
        Pattern p = pattern(tableNamePattern);
        ArrayList<CatalogEntry> found = new ArrayList<>();
        for (CatalogEntry meta : c.db.findTables(types, charset())) {
            if (matches(p, meta.decodeName(charset()))) {
                found.add(meta);
            }
        }
        return found;
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        if (schemaPattern == null || schemaPattern.isEmpty() || schemaPattern.equals("%")) {
            for (Catalog c : catalogs(catalog)) {
                try {
                    for (CatalogEntry meta : tables(c, tableNamePattern, types)) {
                        rows.add(new Object[] {c.name, null, meta.decodeName(charset()), meta.getTableType(), null, null, null, null, null, null});
                    }
                } finally {
                    c.close();
                }
            }
        }
        rows.sort(Comparator.comparing((Object[] r) -> (String) r[3]).thenComparing(r -> ((String) r[2]).toUpperCase(Locale.ROOT)));
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM",
                                    "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"},
                      types(S, S, S, S, S, S, S, S, S, S), rows);
    }

    /**
     * The java.sql.Types value callers know for a column's type.
     */
    static int jdbcType(int type) {
        switch (type) {
            case 1112:
                return Types.DECIMAL;
            case 1114:
                return Types.LONGVARBINARY;
            case 1116:
                return Types.TINYINT;
            case 1117:
                return Types.CHAR;
            case 1118:
                return Types.INTEGER;
            default:
                return type;
        }
    }

    /**
     * The size DatabaseMetaData gives a column: characters for text, digits for numbers, bytes
     * for binary values.
     */
    static int columnSize(ResultColumn rc, int format) {
        switch (rc.getDataType()) {
            case Types.BIT:
                return 1;
            case 1116:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
            case 1118:
                return 10;
            case 1112:
                return 19;
            case Types.REAL:
                return 7;
            case Types.DOUBLE:
                return 15;
            case Types.TIMESTAMP:
                return 19;
            case Types.NUMERIC:
                return rc.precision;
            case 1117:
                return 38;
            case Types.VARCHAR:
                return AccessBase.isJet3(format) ? rc.getLength() : rc.getLength() / 2;
            case Types.LONGVARCHAR:
            case 1114:
                return 1073741823;
            default:
                return rc.getLength();
        }
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        Pattern columnPattern = pattern(columnNamePattern);
        if (schemaPattern == null || schemaPattern.isEmpty() || schemaPattern.equals("%")) {
            for (Catalog c : catalogs(catalog)) {
                try {
                    for (CatalogEntry meta : tables(c, tableNamePattern, new String[] {"TABLE", "SYSTEM TABLE"})) {
                        AccessTable table = c.db.openTable(meta, connection.url);
                        for (ResultColumn rc : table.columns) {
                            String name = rc.getString(charset());
                            if (!matches(columnPattern, name)) {
                                continue;
                            }
                            int type = rc.getDataType();
                            Integer digits = type == Types.NUMERIC ? Integer.valueOf(rc.scale) : type == 1112 ? Integer.valueOf(4) : null;
                            Integer octets = type == Types.VARCHAR ? Integer.valueOf(rc.getLength()) : null;
                            Object def = rc.defaultValue;
                            rows.add(new Object[] {c.name, null, meta.decodeName(charset()), name, jdbcType(type), rc.getTypeName(),
                                                   columnSize(rc, table.format), null, digits, 10, rc.getNullableFlag(), null,
                                                   def == null ? null : def.toString(), null, null, octets, rc.ordinal + 1,
                                                   rc.getNullableFlag() == 0 ? "NO" : "YES", null, null, null, null,
                                                   rc.isSerial() ? "YES" : "NO", "NO"});
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                                    "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
                                    "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
                                    "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
                                    "IS_GENERATEDCOLUMN"},
                      types(S, S, S, S, I, S, I, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H, S, S), rows);
    }

    /**
     * The table of that name in the catalog, or null.
     */
    private AccessTable table(Catalog c, String name) throws SQLException {
        CatalogEntry meta = c.db.catalog.findTable(name, charset(), true);
        return meta == null || meta.type != 1 ? null : c.db.openTable(meta, connection.url);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String tableName) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Catalog c : catalogs(catalog)) {
            try {
                AccessTable table = table(c, tableName);
                if (table == null || table.indexes == null) {
                    continue;
                }
                for (AccessIndex index : table.indexes.entries) {
                    if (index.type != 3) {
                        continue;
                    }
                    String[] names = table.getColumnNames(index, charset());
                    for (int k = 0; k < names.length; k++) {
                        rows.add(new Object[] {c.name, null, tableName, names[k], (short) (k + 1), index.getName(charset())});
                    }
                }
            } finally {
                c.close();
            }
        }
        rows.sort(Comparator.comparing((Object[] r) -> ((String) r[3]).toUpperCase(Locale.ROOT)));
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"},
                      types(S, S, S, S, H, S), rows);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String tableName, boolean unique, boolean approximate) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Catalog c : catalogs(catalog)) {
            try {
                AccessTable table = table(c, tableName);
                if (table == null || table.indexes == null) {
                    continue;
                }
                for (AccessIndex index : table.indexes.entries) {
                    String name = index.getName(charset());
                    if (name == null || (unique && !index.isUnique())) {
                        continue;
                    }
                    String[] names = table.getColumnNames(index, charset());
                    for (int k = 0; k < names.length; k++) {
                        rows.add(new Object[] {c.name, null, tableName, !index.isUnique(), null, name, tableIndexOther,
                                               (short) (k + 1), names[k], index.nullFlags[k] ? "D" : "A", null, null, null});
                    }
                }
            } finally {
                c.close();
            }
        }
        rows.sort(Comparator.comparing((Object[] r) -> (Boolean) r[3]).thenComparing(r -> ((String) r[5]).toUpperCase(Locale.ROOT))
                            .thenComparing(r -> (Short) r[7]));
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE",
                                    "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"},
                      types(S, S, S, B, S, S, H, H, S, S, Types.BIGINT, Types.BIGINT, S), rows);
    }

    private static final String[] KEY_COLUMNS = {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
        "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"};
    private static final int[] KEY_TYPES = {S, S, S, S, S, S, S, S, H, H, H, S, S, H};

    private TableResultSet keys(String catalog, String table, boolean imported, String other) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Catalog c : catalogs(catalog)) {
            try {
                ObjectList found = imported
                    ? AccessDatabaseFile.readRelationshipsFrom(c.name, null, table, c.db, connection.url)
                    : AccessDatabaseFile.readRelationshipsTo(c.name, null, table, c.db, connection.url);
                for (int i = 0; i < found.size(); i++) {
                    Object[] r = (Object[]) found.get(i);
                    if (other == null || other.equalsIgnoreCase((String) r[2])) {
                        rows.add(r);
                    }
                }
            } finally {
                c.close();
            }
        }
        int by = imported ? 2 : 6;
        rows.sort(Comparator.comparing((Object[] r) -> ((String) r[by]).toUpperCase(Locale.ROOT)).thenComparing(r -> (Short) r[8]));
        return result(KEY_COLUMNS, KEY_TYPES, rows);
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return keys(catalog, table, true, null);
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return keys(catalog, table, false, null);
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
                                       String foreignSchema, String foreignTable) throws SQLException {
        return keys(foreignCatalog, foreignTable, true, parentTable);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        for (String t : new String[] {"LINKED TABLE", "SYSTEM TABLE", "TABLE", "VIEW"}) {
            rows.add(new Object[] {t});
        }
        return result(new String[] {"TABLE_TYPE"}, types(S), rows);
    }

    /**
     * The database files of the connection's directory, or its own database.
     */
    @Override
    public ResultSet getCatalogs() throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        File[] files = connection.getDirectory().listFiles((d, n) -> {
            String l = n.toLowerCase(Locale.ROOT);
            return l.endsWith(".mdb") || l.endsWith(".accdb");
        });
        String own = connection.getCatalog();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                rows.add(new Object[] {AccessConnection.catalogName(f)});
            }
        }
        if (own != null && rows.stream().noneMatch(r -> own.equals(r[0]))) {
            rows.add(new Object[] {own});
        }
        return result(new String[] {"TABLE_CAT"}, types(S), rows);
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        return empty("TABLE_SCHEM,TABLE_CATALOG", types(S, S));
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return getSchemas();
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        Object[][] t = {
            {"BIT", Types.BIT, 1, null, null, null},
            {"BYTE", Types.TINYINT, 3, null, null, null},
            {"SMALLINT", Types.SMALLINT, 5, null, null, null},
            {"INTEGER", Types.INTEGER, 10, null, null, null},
            {"CURRENCY", Types.DECIMAL, 19, null, null, null},
            {"REAL", Types.REAL, 7, null, null, null},
            {"DOUBLE", Types.DOUBLE, 15, null, null, null},
            {"DATETIME", Types.TIMESTAMP, 19, "#", "#", null},
            {"VARBINARY", Types.VARBINARY, 255, null, null, "length"},
            {"VARCHAR", Types.VARCHAR, 255, "'", "'", "length"},
            {"OLE", Types.LONGVARBINARY, 1073741823, null, null, null},
            {"LONGVARCHAR", Types.LONGVARCHAR, 1073741823, "'", "'", null},
            {"GUID", Types.CHAR, 38, "{", "}", null},
            {"NUMERIC", Types.NUMERIC, 28, null, null, "precision,scale"},
        };
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Object[] r : t) {
            int type = (Integer) r[1];
            boolean text = type == Types.VARCHAR || type == Types.LONGVARCHAR;
            rows.add(new Object[] {r[0], type, r[2], r[3], r[4], r[5], (short) typeNullable, text, (short) (type == Types.LONGVARBINARY ? typePredNone : typeSearchable),
                                   !(type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.DECIMAL
                                     || type == Types.REAL || type == Types.DOUBLE || type == Types.NUMERIC),
                                   type == Types.DECIMAL, type == Types.INTEGER, r[0], (short) 0, (short) (type == Types.NUMERIC ? 28 : type == Types.DECIMAL ? 4 : 0),
                                   null, null, 10});
        }
        rows.sort(Comparator.comparing((Object[] r) -> (Integer) r[1]));
        return result(new String[] {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE",
                                    "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT",
                                    "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
                                    "NUM_PREC_RADIX"},
                      types(S, I, I, S, S, S, H, B, H, B, B, B, S, H, H, I, I, I), rows);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,R1,R2,R3,REMARKS,PROCEDURE_TYPE,SPECIFIC_NAME", types(S, S, S, S, S, S, S, H, S));
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,"
                     + "NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
                     types(S, S, S, S, H, I, S, I, I, H, H, H, S, S, I, I, I, I, S, S));
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", types(S, S, S, S, S, S, S, S));
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE", types(S, S, S, S, S, S, S));
    }

    /**
     * The columns of the table's primary key, else of its first unique index.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String tableName, int scope, boolean nullable) throws SQLException {
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Catalog c : catalogs(catalog)) {
            try {
                AccessTable table = table(c, tableName);
                if (table == null || table.indexes == null) {
                    continue;
                }
                AccessIndex best = null;
                for (AccessIndex index : table.indexes.entries) {
                    if (index.type == 3 || (best == null && index.isUnique())) {
                        best = index;
                    }
                }
                if (best != null) {
                    for (int id : best.columnIds) {
                        ResultColumn rc = table.columns[id];
                        rows.add(new Object[] {(short) bestRowSession, rc.getString(charset()), jdbcType(rc.getDataType()), rc.getTypeName(),
                                               columnSize(rc, table.format), null, null, (short) bestRowNotPseudo});
                    }
                }
            } finally {
                c.close();
            }
        }
        return result(new String[] {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
                                    "PSEUDO_COLUMN"}, types(H, S, I, S, I, I, H, H), rows);
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return empty("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN", types(H, S, I, S, I, I, H, H));
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE", types(S, S, S, S, I, S, H));
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME", types(S, S, S, S, S, S));
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", types(S, S, S, S));
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,"
                     + "REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,"
                     + "SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE", types(S, S, S, S, I, S, I, I, I, I, S, S, I, I, I, I, S, S, S, S, H));
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return empty("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION", types(S, I, S, S));
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME", types(S, S, S, S, H, S));
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,"
                     + "NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME",
                     types(S, S, S, S, H, I, S, I, I, H, H, H, S, I, I, S, S));
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,"
                     + "CHAR_OCTET_LENGTH,IS_NULLABLE", types(S, S, S, S, I, I, I, I, S, S, I, S));
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public String getUserName() {
        String user = connection.url.properties.getProperty("user");
        return user != null ? user : "Admin";
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        AccessDatabaseFile db = connection.currentDatabase();
        if (db == null) {
            return "";
        }
        switch (db.catalog.format) {
            case 0:
                return "Jet 3";
            case 1:
                return "Jet 4";
            case 2:
                return "ACE 12";
            default:
                return "ACE 14";
        }
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        AccessDatabaseFile db = connection.currentDatabase();
        return db == null ? 0 : db.catalog.format == 0 ? 3 : db.catalog.format == 1 ? 4 : db.catalog.format == 2 ? 12 : 14;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x22023);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public boolean allProceduresAreCallable() {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() {
        return true;
    }

    @Override
    public boolean nullsAreSortedHigh() {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() {
        return true;
    }

    @Override
    public boolean nullsAreSortedAtStart() {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return "Access";
    }

    @Override
    public String getDriverName() {
        return "Acme Access JDBC Driver";
    }

    @Override
    public String getDriverVersion() {
        return "5.1.044";
    }

    @Override
    public int getDriverMajorVersion() {
        return 5;
    }

    @Override
    public int getDriverMinorVersion() {
        return 1;
    }

    @Override
    public boolean usesLocalFiles() {
        return true;
    }

    @Override
    public boolean usesLocalFilePerTable() {
        return false;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() {
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() {
        return true;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() {
        return true;
    }

    @Override
    public String getIdentifierQuoteString() {
        return "\"";
    }

    @Override
    public String getSQLKeywords() {
        return "";
    }

    @Override
    public String getNumericFunctions() {
        return "";
    }

    @Override
    public String getStringFunctions() {
        return "";
    }

    @Override
    public String getSystemFunctions() {
        return "";
    }

    @Override
    public String getTimeDateFunctions() {
        return "";
    }

    @Override
    public String getSearchStringEscape() {
        return "\\";
    }

    @Override
    public String getExtraNameCharacters() {
        return " ";
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() {
        return false;
    }

    @Override
    public boolean supportsColumnAliasing() {
        return false;
    }

    @Override
    public boolean nullPlusNonNullIsNull() {
        return true;
    }

    @Override
    public boolean supportsConvert() {
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() {
        return false;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() {
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() {
        return false;
    }

    @Override
    public boolean supportsGroupBy() {
        return false;
    }

    @Override
    public boolean supportsGroupByUnrelated() {
        return false;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() {
        return false;
    }

    @Override
    public boolean supportsLikeEscapeClause() {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() {
        return true;
    }

    @Override
    public boolean supportsNonNullableColumns() {
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() {
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() {
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() {
        return false;
    }

    @Override
    public boolean supportsOuterJoins() {
        return false;
    }

    @Override
    public boolean supportsFullOuterJoins() {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() {
        return false;
    }

    @Override
    public String getSchemaTerm() {
        return "schema";
    }

    @Override
    public String getProcedureTerm() {
        return "procedure";
    }

    @Override
    public String getCatalogTerm() {
        return "database";
    }

    @Override
    public boolean isCatalogAtStart() {
        return true;
    }

    @Override
    public String getCatalogSeparator() {
        return ".";
    }

    @Override
    public boolean supportsSchemasInDataManipulation() {
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() {
        return false;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() {
        return false;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() {
        return false;
    }

    @Override
    public boolean supportsPositionedDelete() {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInExists() {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInIns() {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() {
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() {
        return false;
    }

    @Override
    public boolean supportsUnion() {
        return false;
    }

    @Override
    public boolean supportsUnionAll() {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() {
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() {
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() {
        return true;
    }

    @Override
    public int getMaxBinaryLiteralLength() {
        return 255;
    }

    @Override
    public int getMaxCharLiteralLength() {
        return 255;
    }

    @Override
    public int getMaxColumnNameLength() {
        return 64;
    }

    @Override
    public int getMaxColumnsInGroupBy() {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() {
        return 10;
    }

    @Override
    public int getMaxColumnsInOrderBy() {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() {
        return 255;
    }

    @Override
    public int getMaxColumnsInTable() {
        return 255;
    }

    @Override
    public int getMaxConnections() {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() {
        return 0;
    }

    @Override
    public int getMaxIndexLength() {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() {
        return 0;
    }

    @Override
    public int getMaxRowSize() {
        return 4060;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() {
        return false;
    }

    @Override
    public int getMaxStatementLength() {
        return 0;
    }

    @Override
    public int getMaxStatements() {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() {
        return 64;
    }

    @Override
    public int getMaxTablesInSelect() {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() {
        return 0;
    }

    @Override
    public int getDefaultTransactionIsolation() {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    @Override
    public boolean supportsTransactions() {
        return false;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) {
        return level == Connection.TRANSACTION_READ_UNCOMMITTED;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() {
        return false;
    }

    @Override
    public boolean supportsResultSetType(int type) {
        return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) {
        return type == ResultSet.TYPE_SCROLL_INSENSITIVE && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) {
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() {
        return false;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() {
        return false;
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) {
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public int getResultSetHoldability() {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public int getDatabaseMinorVersion() {
        return 0;
    }

    @Override
    public int getJDBCMajorVersion() {
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() {
        return 0;
    }

    @Override
    public int getSQLStateType() {
        return sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() {
        return false;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() {
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() {
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() {
        return false;
    }
}
