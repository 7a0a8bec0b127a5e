package com.valsalia.sql.common;

public interface NamedItem {
    /**
     * 获得服务器地址
     *
     * @return String
     */
    public String getProtocol();

    /**
     * 是否是计算字段
     *
     * @return boolean
     */
    public boolean isComputed();

    /**
     * 获得名字
     *
     * @return String
     */
    public String getName();

    /**
     * 是否可见
     *
     * @return boolean
     */
    public boolean isVisible();

    /**
     * 获得计算字段表达式
     *
     * @return String
     */
    public String getExpression();

}
