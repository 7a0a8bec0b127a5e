package com.valsalia.collect;

import java.sql.Types;

/** The drivers' own type codes as the java.sql.Types a JDBC caller knows. */
public final class JdbcTypes {
    private JdbcTypes() {
    }

    /**
     * CURRENCY (1112) is read as a double, CHARACTER (1115) as a char, 1116 as a short; GRAPHICS
     * (1113) and OLE (1114) are long binaries, GUID (1117) a binary, 1118 a Java object. Any other
     * code is a java.sql.Types value already.
     */
    public static int toJdbcType(int sqlType) {
        switch (sqlType) {
        case 1112:
            return Types.DOUBLE;
        case 1113:
        case 1114:
            return Types.LONGVARBINARY;
        case 1115:
            return Types.CHAR;
        case 1116:
            return Types.SMALLINT;
        case 1117:
            return Types.BINARY;
        case 1118:
            return Types.JAVA_OBJECT;
        default:
            return sqlType;
        }
    }
}
