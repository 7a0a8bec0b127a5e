package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 远程查询结果元数据实现（客户端代理）
 * <p>
 * <b>文件说明：</b><br>
 * 本类是 {@link java.sql.ResultSetMetaData} 在远程模式下的客户端代理实现。<br>
 * 所有方法均通过 RMI 调用服务器端的 {@link RemoteMetaData} 远程对象，获取列的元数据信息（列类型、列名、列属性等）。<br>
 * </p>
 *
 * <p>
 * <b>远程调用代理模式：</b><br>
 * 本类不包含任何元数据的本地存储逻辑。所有方法（如 {@link #getColumnCount()}、
 * {@link #getColumnName(int)}、{@link #isNullable(int)} 等）
 * 均通过 {@link RemoteMetaData} 的对应方法获取结果。<br>
 * {@link java.rmi.RemoteException} 被转换为 {@link SQLException}，统一错误码 655616。<br>
 * </p>
 *
 * <p>
 * <b>列索引约定：</b><br>
 * 列索引从 {@code 1} 开始，与 {@link java.sql.ResultSetMetaData} 接口规范一致。
 * </p>
 *
 * @see com.valsalia.sql.remote.RemoteMetaData
 */
public class RemoteResultSetMetaData implements ResultSetMetaData {

    /** 远程元数据代理对象 */
    private RemoteMetaData delegate = null;

    /**
     * 构造远程查询结果元数据对象
     *
     * @param delegate 远程元数据代理对象
     */
    public RemoteResultSetMetaData(RemoteMetaData delegate) {
        // The delegate is stored without a null check. A null delegate only shows up on the first
        // method call, as a NullPointerException rather than an SQLException.
        this.delegate = delegate;
    }

    /**
     * 获取列的总数
     *
     * @return 列数量
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int getColumnCount() throws SQLException {
        try {
            // Nothing is cached on this side. Every call, including repeated calls for the same
            // column, makes a separate RMI round trip to the server.
            return delegate.getColumnCount();
        } catch (RemoteException e) {
            // Only RemoteException is translated here. The same code is used in every method of
            // this class and of StatementProxy, so the code alone does not tell which call failed.
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否自动递增
     *
     * @param column 列索引（从 1 开始）
     * @return 自动递增返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            // The column index is forwarded unchanged with no local range check. An index below 1
            // or above getColumnCount() is judged by the remote side.
            return delegate.isAutoIncrement(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否区分大小写
     *
     * @param column 列索引（从 1 开始）
     * @return 区分大小写返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return delegate.isCaseSensitive(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否可用于 WHERE 子句搜索
     *
     * @param column 列索引（从 1 开始）
     * @return 可搜索返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isSearchable(int column) throws SQLException {
        try {
            return delegate.isSearchable(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否为货币值
     *
     * @param column 列索引（从 1 开始）
     * @return 货币值返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isCurrency(int column) throws SQLException {
        try {
            return delegate.isCurrency(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的可空性
     *
     * @param column 列索引（从 1 开始）
     * @return columnNoNulls（不可为空）、columnNullable（可为空）或 columnNullableUnknown（未知）
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int isNullable(int column) throws SQLException {
        try {
            // The int from the server is returned as is. It is not checked locally against the
            // columnNoNulls, columnNullable and columnNullableUnknown constants.
            return delegate.isNullable(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否为带符号数值
     *
     * @param column 列索引（从 1 开始）
     * @return 带符号返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isSigned(int column) throws SQLException {
        try {
            return delegate.isSigned(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的最大显示宽度
     *
     * @param column 列索引（从 1 开始）
     * @return 显示宽度（字符数）
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return delegate.getColumnDisplaySize(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的建议打印标题
     *
     * @param column 列索引（从 1 开始）
     * @return 列标签
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getColumnLabel(int column) throws SQLException {
        try {
            return delegate.getColumnLabel(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的名称
     *
     * @param column 列索引（从 1 开始）
     * @return 列名称
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getColumnName(int column) throws SQLException {
        try {
            return delegate.getColumnName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的模式名称
     *
     * @param column 列索引（从 1 开始）
     * @return 模式名称
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getSchemaName(int column) throws SQLException {
        try {
            return delegate.getSchemaName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的精度
     *
     * @param column 列索引（从 1 开始）
     * @return 精度
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int getPrecision(int column) throws SQLException {
        try {
            return delegate.getPrecision(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的小数位数
     *
     * @param column 列索引（从 1 开始）
     * @return 小数位数（数字类型）
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int getScale(int column) throws SQLException {
        try {
            return delegate.getScale(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列所属表的名称
     *
     * @param column 列索引（从 1 开始）
     * @return 表名
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getTableName(int column) throws SQLException {
        try {
            return delegate.getTableName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列所属表的目录名称
     *
     * @param column 列索引（从 1 开始）
     * @return 目录名称
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getCatalogName(int column) throws SQLException {
        try {
            return delegate.getCatalogName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的 SQL 类型
     *
     * @param column 列索引（从 1 开始）
     * @return SQL 类型常量（对应 {@link java.sql.Types}）
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public int getColumnType(int column) throws SQLException {
        try {
            return delegate.getColumnType(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的数据库特定类型名称
     *
     * @param column 列索引（从 1 开始）
     * @return 类型名称
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getColumnTypeName(int column) throws SQLException {
        try {
            return delegate.getColumnTypeName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否为只读
     *
     * @param column 列索引（从 1 开始）
     * @return 只读返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isReadOnly(int column) throws SQLException {
        try {
            // Read-only, writable and definitely-writable are three separate remote calls. The
            // answers are not reconciled with each other here.
            return delegate.isReadOnly(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断指定列是否可写
     *
     * @param column 列索引（从 1 开始）
     * @return 可写返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isWritable(int column) throws SQLException {
        try {
            return delegate.isWritable(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断对指定列的写入是否一定成功
     *
     * @param column 列索引（从 1 开始）
     * @return 写入一定成功返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            return delegate.isDefinitelyWritable(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 获取指定列的 Java 类名
     *
     * @param column 列索引（从 1 开始）
     * @return Java 类名
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public String getColumnClassName(int column) throws SQLException {
        try {
            return delegate.getColumnClassName(column);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 返回一个实现给定接口的对象（由远程元数据对象处理）
     *
     * @param iface 请求的接口 Class 对象
     * @return 实现接口的对象
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public Object unwrap(Class iface) throws SQLException {
        try {
            // Unlike StatementProxy.unwrap, this asks the remote object, so the answer reflects
            // the server's metadata object and not this client proxy. A check against this class
            // is therefore not answered locally.
            return delegate.unwrap(iface);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    /**
     * 判断是否实现了给定接口（由远程元数据对象处理）
     *
     * @param iface 请求的接口 Class 对象
     * @return 实现接口返回 true，否则返回 false
     * @throws SQLException 通信异常或服务器错误
     */
    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        try {
            // This is also decided remotely, so a communication failure turns it into an
            // SQLException instead of a plain false.
            return delegate.isWrapperFor(iface);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }
}
