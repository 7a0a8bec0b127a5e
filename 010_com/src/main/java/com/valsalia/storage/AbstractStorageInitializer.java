package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * 存储初始化操作采用延迟打开策略,在 <code>initialize</code> 调用时才执行真正的初始化操作.
 */
public abstract class AbstractStorageInitializer extends AbstractTable
{
    /**
     * 初始化状态: 1 未初始化, 2 初始化中, 3 已完成.
     */
    protected int initState = 1;

    /**
     * 构造函数.
     *
     * @param name          - 唯一命名.
     * @param mode          存取模式.
     * @param timeoutMillis 存取超时毫秒数
     */
    protected AbstractStorageInitializer(String name, String mode, int timeoutMillis, int maxSize, int minSize) throws SQLException
    {
        super(name, mode, timeoutMillis, maxSize, minSize);
    }

    /**
     * 触发真实初始化动作入口.
     *
     * @param mode   - 存取模式
     * @param config - 存储配置
     * @throws SQLException 由于内部失败
     */
    public final synchronized void initialize(int mode, StorageConfig config) throws SQLException
    {
        checkOpen();

        int totalSleepTime = 0;
        while (initState != 3)
        {
            // State goes from 1 to 2 during doInitialize and to 3 after it. Since this method is
            // synchronized, state 2 is seen here only if this thread reentered. A failed
            // doInitialize puts the state back to 1 so a later call retries.
            if (initState == 1)
            {
                initState = 2;
                try
                {
                    this.doInitialize(mode, config);
                    initState = 3;
                }
                finally
                {
                    if (initState != 3)
                    {
                        initState = 1;
                    }
                }
                break;
            }
            else
            {
                try
                {
                    Thread.sleep(20);
                    totalSleepTime += 20;
                }
                catch (InterruptedException e1)
                {
                    Thread.currentThread().interrupt();
                    throw ErrorFactory.newSQLException("Timeout Interrupted Exception: interrupted while waiting to initialize "
                            + getTableName() + ".", 721152);
                }

                // Only completed sleeps count toward the limit. With timeoutMillis 1000 the call
                // fails after 51 sleeps, at 1020 ms.
                if (totalSleepTime > config.timeoutMillis)
                {
                    throw ErrorFactory.newSQLException("Timeout Interrupted Exception: beyond "
                            + config.timeoutMillis + " msecs to initialize " + getTableName() + ".", 721152);
                }
            }
        }
    }

    /**
     * 执行真实初始化动作
     *
     * @throws SQLException 由于内部失败
     */
    protected abstract void doInitialize(int mode, StorageConfig config) throws SQLException;

    /**
     * 执行真实存取尺寸调整动作.
     *
     * @param newSize - 所需新的尺寸
     * @throws SQLException 由于内部失败
     */
    public abstract void resize(final int newSize) throws SQLException;
}
