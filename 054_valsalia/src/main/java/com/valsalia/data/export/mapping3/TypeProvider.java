/*
 * Lookup interface for a database's types: one by name, lists of them, and refinement from a JDBC
 * connection.
 */
package com.valsalia.data.export.mapping3;

import java.sql.Connection;
import java.util.List;

/**
 * 描述数据库支持的有意义的类型函数
 *
 */
public interface TypeProvider {
    DataType getType(String s);
    List getTypes();
    List getAllTypes();
    void loadTypes(Connection connection);
}
