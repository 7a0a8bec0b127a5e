package com.valsalia.sql.admin;

public interface ServerConfigChangeRegistry {

    /**
     * These are constants only; no method of this interface takes them.
     */
    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_ADVANCED = 2;

    /**
     * 添加“服务器配置改变“检测接口 Add Detecting Interface For Server Configuration
     * Changed
     */
    public void addServerConfigChangeHandle(ServerConfigChangeHandle handle);

    /**
     * 删除“服务器配置改变“检测接口 Remove Detecting Interface For Server Configuration
     * Changed
     */
    public void removeServerConfigChangeHandle(ServerConfigChangeHandle handle);
}
