/*
 * Picks a Dialect subclass from the connection's driver and product info, then answers type and
 * catalog questions. Type lookups go to a TypeFinder built from the connection metadata at
 * construction; if building it failed, the stored exception is rethrown inside an
 * IllegalStateException when types are first requested. Schema, table and column listings go to
 * the Container held in delegate, and findTable and hasTable scan the table list by exact name.
 */
package com.valsalia.sql;

import com.valsalia.sql.metadata.Container;
import com.valsalia.sql.metadata.Namespace;
import com.valsalia.sql.metadata.SchemaName;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.TypeFinder;
import com.valsalia.sql.types.TypeRegistry;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * provide metadata info and formatting methods to DatabaseMetaData.<br/>
 * provide Column Types to certain database,in order to make operator flexible.<br/>
 *
 */
public
class Dialect implements TypeFinder, Container {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;

    protected TypeFinder metaAccess = null;
    protected Container delegate = null;

    private String dialectName = null;
    private Exception metaAccessError = null;

    public static
    Dialect create(Connection conn) {
        // The upper-cased join of driver name, driver version and product name is searched for two
        // fixed markers in order, with JdbcDialect as the fallback.
        String name = driverInfo(conn).toUpperCase();
        if (name.indexOf("ORACLE") >= 0) {
            return new ConnectedIndexBlock(conn);
        }
        if (name.indexOf("HXTT") >= 0) {
            return new NativeDialect(conn);
        }
        return new JdbcDialect(conn);
    }

    protected Dialect(Connection conn) {
        // Whitespace is stripped from the same joined info; for example, driver name "a b",
        // version "2 x" and product "c" give "AB2XC". The result serves as both the dialect name
        // and the key for TypeRegistry.forDatabase.
        this.dialectName = driverInfo(conn).toUpperCase().replaceAll("\\s", "");
        try {
            this.metaAccess = TypeRegistry.forDatabase(dialectName, conn.getMetaData());
        } catch (Exception e) {
            // The failure is stored rather than thrown, so the dialect can still be built;
            // findType and getTypes report it later through checkMetaAccess.
            this.metaAccessError = e;
        }
    }


    public
    final
    String getDialectName() {
        return dialectName;
    }

    public
    String quoteName(String schemaName, int type) {
        // Wraps the name in double quotes whatever the type argument is.
        return "\"" + schemaName + "\"";
    }

    private static
    String driverInfo(Connection con) {
        // On a metadata error the stack trace is printed and the parts read so far are returned,
        // which may be the empty string.
        String db = "";
        try {
            DatabaseMetaData dbmd = con.getMetaData();
            db += dbmd.getDriverName();
            db += dbmd.getDriverVersion();
            db += dbmd.getDatabaseProductName();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        return db;
    }

    public
    SqlType findType(String sqlTypeName) {
        checkMetaAccess();
        return metaAccess.findType(sqlTypeName);
    }


    public
    java.util.List getChildren() {
        // getChildren and the listing and createSchema methods forward unchanged to delegate.
        return delegate.getChildren();
    }

    public
    java.util.List getTables(Namespace schema) {
        return  delegate.getTables(schema);
    }

    public
    List getColumns(SchemaName tab) {
        return delegate.getColumns(tab);
    }

    public
    List getTableColumns(SchemaName datasetName) {
        return delegate. getTableColumns(datasetName);
    }


    public
    final
    boolean hasTable(SchemaName datasetName, Namespace schema) {
        return findTable(schema, datasetName.getName()) != null;
    }



    public
    final
    SchemaName findTable(Namespace schema, String name) {
        List kids = getTables(schema);
        // Linear scan using case-sensitive equals: the first match wins, and null means no table
        // in the schema has that name.
        for (int i = 0; i < kids.size() ; i++) {
            SchemaName item = (SchemaName) kids.get(i);
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
    public
    final
    List getTypes() {
        checkMetaAccess();
        return metaAccess.getTypes();
    }

    private
    void checkMetaAccess() {
        // Fails only when the lookup was never built and an error was recorded; otherwise the call
        // goes on to metaAccess.
        if (metaAccess == null && metaAccessError != null) {
            throw new IllegalStateException("type lookup unavailable for " + dialectName, metaAccessError);
        }
    }

    public Namespace createSchema(Connection con, String name, String dir) {
        return delegate. createSchema(con, name, dir);
    }
}
