package com.valsalia.data.export.model2;

import com.valsalia.data.export.meta.ColumnMeta;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * One data type of a database, as its DatabaseMetaData.getTypeInfo row describes it.
 */
public final class DataType {

    /**
     * Stands for a source type the target has no type for; it can't be a column's type.
     */
    public static final DataType UNKNOWN = new DataType("UNKNOWN", Types.OTHER, 0, null,
            DatabaseMetaData.typeNullable, false, 0, 0);

    private final String typeName;
    private final int sqlType;
    private final int nullable;
    private final boolean autoIncrement;
    private final PrecisionInfo precisionInfo;

    DataType(String typeName, int sqlType, int maxPrecision, String createParams, int nullable,
             boolean autoIncrement, int minScale, int maxScale) {
        this.typeName = typeName;
        this.sqlType = sqlType;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
        // CREATE_PARAMS names the parameters the type is declared with, e.g. "length" or
        // "precision,scale".
        String params = createParams == null ? "" : createParams.trim();
        boolean hasPrecision = params.length() > 0;
        boolean hasScale = params.indexOf(',') >= 0 || params.toLowerCase().indexOf("scale") >= 0;
        this.precisionInfo = new PrecisionInfo(hasPrecision, hasScale, maxPrecision, minScale,
                maxScale < minScale ? minScale : maxScale);
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public PrecisionInfo getPrecisionInfo() {
        return precisionInfo;
    }

    /**
     * Whether a column of this type may hold null.
     */
    public boolean isSigned() {
        return nullable != DatabaseMetaData.typeNoNulls;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isLongType() {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.LONGVARBINARY:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
            case Types.BLOB:
                return true;
            default:
                return false;
        }
    }

    /**
     * The type as a column declares it: the name, then the precision and scale the type takes
     * where they are set, e.g. "DECIMAL(10,2)".
     */
    public String getCreateParams(int precision, int scale) throws DataException {
        if (this == UNKNOWN) {
            throw new DataException("This data type is not a real data type");
        }
        StringBuffer sb = new StringBuffer(typeName);
        if (precisionInfo.hasPrecision() && precision != ColumnMeta.UNSET_PRECISION) {
            sb.append('(').append(precision);
            if (precisionInfo.hasScale() && scale != ColumnMeta.UNSET_SCALE) {
                sb.append(',').append(scale);
            }
            sb.append(')');
        }
        return sb.toString();
    }

    public String toString() {
        return typeName;
    }
}
