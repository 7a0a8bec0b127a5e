package com.valsalia.sql.types;

/**
 * One native SQL type of a product: its name, its JDBC code and the precision, scale and options
 * that its registry gives it.
 */
public class TypeKind {

    /**
     * What a name that no registry knows resolves to.
     */
    public static final TypeKind DEFAULT = new TypeKind("OTHER", JdbcTypes.OTHER);

    public final String name;
    protected final int sqlType;
    private int minPrecision = -10000;
    private int maxPrecision = -10000;
    private int minScale = -10000;
    private int maxScale = -10000;
    /**
     * Option bits: 1 for fixed precision and scale, 2 for create parameters, 8 when they start
     * with a comma.
     */
    private int options = 1;
    private boolean updatable = true;
    private boolean comparable = true;
    private boolean autoIncrement = false;

    public TypeKind(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public void setPrecisionRange(int min, int max) {
        this.minPrecision = min;
        this.maxPrecision = max;
    }

    public void setScaleRange(int min, int max) {
        this.minScale = min;
        this.maxScale = max;
    }

    public void setOptions(int options) { this.options = options; }

    public void setUpdatable(boolean updatable) { this.updatable = updatable; }

    public void setComparable(boolean comparable) { this.comparable = comparable; }

    public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }
}
