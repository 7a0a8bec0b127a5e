package com.valsalia.concurrent;

import com.valsalia.global.Resource;

import java.sql.SQLException;

/**
 * 可锁定的对象。
 */
public interface Lockable extends Resource
{

    /**
     * 获取锁。
     * @param lockMode
     * @throws SQLException
     */
    void acquire (int lockMode) throws SQLException;

    /**
     * 释放锁。
     * @param lockMode
     * @param waitMillis
     */
    void release (int lockMode, int waitMillis) throws SQLException;

    /**
     * 测试锁是否已关闭。
     * @return 如果锁已被关闭返回真。
     */
    boolean isClosed ();

    /**
     * 关闭对象。
     * @throws SQLException
     */
    void close () throws SQLException;

    /**
     * LockableObject does not define this, so its subclasses must.
     */
    void flush () throws SQLException;

    /**
     * 关闭锁。
     * 
     */
    void unlock ();

    /**
     * 判断当前锁是否未被获取。
     * @return 未被获取时返回真，否则返回假。
     */
    boolean isFree ();

    /**
     * 获取附加的对象。
     * @return
     */
    Object getAttachment ();

    /**
     * The name the object is cached under.
     */
    String getKey ();
}
