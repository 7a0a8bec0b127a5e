package com.valsalia.data.export.jdbc.types;

/**
 * Callers treat a null result from validate as success and throw on any returned message.
 */
public interface TypeRules {
    /**
     * 根据精度和刻度验证一个类型是否有效
     *
     * @param precision int
     * @param scale int
     * @return 如果符合规定,返回null,否则返回一个错误提示
     */
    public String validate(int precision, int scale);

    /**
     * 用户如果创建逻辑列时,最小精度和最小刻度是多少
     *
     * @param compo int
     * @return int
     */
    public int getLowerBound(int compo);

    /**
     * Counterpart of getLowerBound, taking the same compo argument.
     */
    public int getUpperBound(int compo);

    public int getMinimum() throws InvalidTypeException;

    public int getMaximum() throws InvalidTypeException;

    public int getDefaultPrecision() throws InvalidTypeException;

    /**
     * 如果创建逻辑列时,默认刻度是多少
     *
     * @return int
     */
    public int getDefaultScale() throws InvalidTypeException;

    /**
     * 是否区分大小写
     *
     * @return boolean
     */
    public boolean isCaseSensitive();

    public boolean isFixedWidth();

    public boolean isSigned();

    /**
     * Columns report scale only when this is true, and DataType appends ",scale" only when this is
     * true. isSigned plays the same role for precision.
     */
    public boolean isBounded();

}
