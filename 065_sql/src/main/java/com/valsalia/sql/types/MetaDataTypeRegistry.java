/*
 * Builds a type registry from a JDBC driver's DatabaseMetaData.getTypeInfo result. Each row
 * becomes a TypeKind, with its precision limit, option bits derived from the fixed-precision flag
 * and create parameters, auto-increment flag and scale range. Columns are read by their standard
 * getTypeInfo positions.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataTypeRegistry extends TypeRegistry {

    /**
     * Any failure is swallowed, leaving whatever rows were registered before it; a driver that
     * throws at once yields an empty registry.
     */
    protected MetaDataTypeRegistry(DatabaseMetaData xy) {
        try { readTypeInfo(xy); } catch(Exception ignored){ }
    }

    private void readTypeInfo(DatabaseMetaData xy) throws SQLException {
        ResultSet rs = xy.getTypeInfo();
        try {
        while (rs.next()) {
            String typeName = rs.getString(1);
            int sqlType = rs.getInt(2);
            TypeKind type = new TypeKind(typeName, sqlType);
            long precision = rs.getLong(3);
            // Precision arrives as a long and is clamped to Integer.MAX_VALUE; the lower bound is
            // always -10000.
            type.setPrecisionRange(-10000, (precision > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)precision);
            String literalPrefix = rs.getString(4);
            String literalSuffix = rs.getString(5);
            String createParams = rs.getString(6);
            short nullable = rs.getShort(7);
            boolean caseSensitive = rs.getBoolean(8);
            short searchable = rs.getShort(9);
            boolean unsigned = rs.getBoolean(10);
            boolean fixedPrecScale = rs.getBoolean(11);

            // option bits: 1 for fixed precision and scale, 2 for create parameters, 8 when they start with a comma
            int options = 0;
            if(fixedPrecScale) options |= 1;
            if(createParams != null){
                // Only a comma at position 0 sets bit 8: "precision,scale" has its comma at index
                // 9, so it gets bit 2.
                if(createParams.indexOf(",") == 0) options |= 8;
                else options |= 2;
            }
            if(options != 0) type.setOptions(options);

            boolean autoInc = rs.getBoolean(12);
            type.setAutoIncrement(autoInc);
            String localTypeName = rs.getString(13);
            short minScale = rs.getShort(14);
            short maxScale = rs.getShort(15);
            type.setScaleRange(minScale, maxScale);
            int radix = rs.getInt(18);

            // If the driver reports the same name twice, the later row replaces the earlier one in
            // the name map, while the type list keeps both.
            this.register(type);
        }
        } finally {
            rs.close();
        }
    }
}
