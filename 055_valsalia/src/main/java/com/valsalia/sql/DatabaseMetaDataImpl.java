package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.DatabaseMetaDataBase;

import java.sql.SQLException;

/**
 * Database metadata of a connection of this engine: the catalog rows come from the connection.
 */
class DatabaseMetaDataImpl extends DatabaseMetaDataBase {
    private final AbstractConnection source;

    DatabaseMetaDataImpl(AbstractConnection connection, String charSet) {
        super(connection, charSet);
        this.source = connection;
    }

    protected String productName() {
        return source.getDriverDescription();
    }

    protected ObjectArrayList rows(int code, Object[] p) throws SQLException {
        switch (code) {
            case 8208:
                return source.getTables((String) p[0], (String) p[1], (String) p[2], (String[]) p[3], (String) p[4]);
            case 8209:
                return source.getColumns((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
            case 8210:
                return source.getColumnPrivileges((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
            case 8211:
                return source.getCatalogs();
            case 8212:
                return source.getSchemas();
            case 8213:
                return source.getTableTypes();
            case 8214:
                return source.getTypeInfo();
            case 8215:
                return source.getIndexInfo((String) p[0], (String) p[1], (String) p[2], ((boolean[]) p[3])[0],
                        ((boolean[]) p[3])[1]);
            case 8216:
                return source.getTablePrivileges((String) p[0], (String) p[1], (String) p[2]);
            case 8217:
                return source.getBestRowIdentifier((String) p[0], (String) p[1], (String) p[2], ((int[]) p[3])[0],
                        ((boolean[]) p[4])[0]);
            case 8224:
                return source.getVersionColumns((String) p[0], (String) p[1], (String) p[2], null);
            case 8225:
                return source.getPrimaryKeys((String) p[0], (String) p[1], (String) p[2], null);
            case 8226:
                return source.getImportedKeys((String) p[0], (String) p[1], (String) p[2]);
            case 8227:
                return source.getExportedKeys((String) p[0], (String) p[1], (String) p[2]);
            case 8228:
                return source.getCrossReference((String) p[0], (String) p[1], (String) p[2]);
            case 8229:
                return source.getUDTs((String) p[0], (String) p[1], (String) p[2], (int[]) p[3]);
            case 8230:
                return source.getSuperTypes((String) p[0], (String) p[1], (String) p[2]);
            case 8231:
                return source.getAttributes((String) p[0], (String) p[1], (String) p[2], (String) p[3], null, null);
            default:
                throw SQLState.SQLException("Inner Error for catalog request " + code, 393216);
        }
    }
}
