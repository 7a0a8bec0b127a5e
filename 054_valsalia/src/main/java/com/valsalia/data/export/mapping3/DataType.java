/*
 * Contract met by each column data type: its name, case and length traits, and a precision check
 * that returns the filled type name or throws.
 */
package com.valsalia.data.export.mapping3;

/**
 * <p>Title: Mapper</p>
 *
 * <p>Description: 数据类型接口</p>
 */
public interface DataType {
    /**
     * Sentinel for an absent precision, scale or range bound.
     */
    public static final int UNSET = -1234567;
    public static final SqlType UNKNOWN = new SqlType("Unknown", java.sql.Types.OTHER);

    boolean isFixed();

    boolean isCaseSensitive();

    String getTypeName();

    TypeValidator getPrecisionSpec();

    String checkPrecision(int  precision, int scale) throws PrecisionException;

    boolean isVariable();

    boolean isTimestamp();

    boolean isSearchable();
}
