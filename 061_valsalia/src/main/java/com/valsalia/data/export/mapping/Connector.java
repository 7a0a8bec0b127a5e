package com.valsalia.data.export.mapping;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Configures from, and creates objects by, Properties; both report failure as SQLException.
 */
public interface Connector {

    /**
     * 配置对象
     * @param properties Properties
     * @throws SQLException
     */
    public void configure(Properties properties) throws SQLException;
    /**
     * 创建对象
     * @param properties Properties
     * @return Object
     * @throws SQLException
     */
    public Object create(Properties properties) throws SQLException;
}
