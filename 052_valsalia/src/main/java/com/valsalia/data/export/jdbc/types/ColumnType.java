package com.valsalia.data.export.jdbc.types;

public interface ColumnType
{
    /**
     * Marks a precision or scale that was not given. TypeSpec.validate and TypeSpec's own range
     * checks compare against this value.
     */
    public final static int		         UNSET_VALUE	 = -1234567;
    
    /**
     * 1111 is java.sql.Types.OTHER.
     */
    public final static DataType	         UNKNOWN_TYPE	 = new DataType("Unknown", 1111);
    
    public boolean isFixedLength();
    
    /**
     * Does this type allow a precision component to be specified?
     */
    public boolean isPrecisionAdjustable();
    
    public String getTypeName();
    
    public TypeRules getTypeSpec();
    
    public String validate(int precision, int scale) throws InvalidTypeException;
    
    public boolean isVariable();
    
    /**
     * Does this type allow a scale component to be specified
     */
    public boolean isScaleAdjustable();
    
    /**
     * 是否可用来检索
     */
    public boolean isSearchable();
    
}
