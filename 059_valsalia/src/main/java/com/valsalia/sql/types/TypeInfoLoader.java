/*
 * Builds a registry from the driver's own type list: each row of DatabaseMetaData.getTypeInfo
 * becomes one SqlType, read by the standard JDBC column positions, with its size limit, flags,
 * case sensitivity and scale range copied over.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TypeInfoLoader extends TypeRegistry {

    /**
     * Any failure is swallowed, leaving whatever rows were added before it in place, possibly
     * none.
     */
    protected TypeInfoLoader(DatabaseMetaData meta) {
        try {
            this.loadTypes(meta);
        } catch (Exception e) {
            // ignored
        }
    }

    private void loadTypes(DatabaseMetaData meta) throws SQLException {

        ResultSet rs = meta.getTypeInfo();
        try {
        while (rs.next()) {
            String name = rs.getString(1);
            int type = rs.getInt(2);
            SqlType sqlType = new SqlType(name, type);
            long maxPrec = rs.getLong(3);

            // Column 3 is the maximum precision; values past int range are clamped, so 3000000000
            // becomes Integer.MAX_VALUE, and the minimum stays UNSET.
            sqlType.setSizeRange(SqlType.UNSET,
                    maxPrec > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxPrec);
            String literalPrefix = rs.getString(4);
            String literalSuffix = rs.getString(5);
            String createParams = rs.getString(6);
            short nullable = rs.getShort(7);
            boolean caseSensitive = rs.getBoolean(8);
            short searchable = rs.getShort(9);
            // Column 10 is UNSIGNED_ATTRIBUTE, hence the negation.
            boolean signed = !rs.getBoolean(10);
            rs.getBoolean(11);
            int flags = 0;
            if (signed) {
                flags |= SqlType.FLAG_NO_ARGS;
            }
            if (createParams != null) {
                // A comma after the first character means two create parameters, as in
                // precision,scale; one parameter, as in length, gives FLAG_SIZE.
                int paramSep = createParams.indexOf(",");
                if (paramSep > 0) {
                    flags |= SqlType.FLAG_SIZE_AND_SCALE;
                } else {
                    flags |= SqlType.FLAG_SIZE;
                }
            }
            // With no flags found, the SqlType keeps its default FLAG_NO_ARGS.
            if (flags != 0) {
                sqlType.setFlags(flags);
            }

            rs.getBoolean(12);
            sqlType.setCaseSensitive(caseSensitive);
            rs.getString(13);
            short minScale = rs.getShort(14);
            short maxScale = rs.getShort(15);
            sqlType.setScaleRange(minScale, maxScale);
            int radix = rs.getInt(18);

            this.addType(sqlType);
        }
        } finally {
            rs.close();
        }
    }
}
