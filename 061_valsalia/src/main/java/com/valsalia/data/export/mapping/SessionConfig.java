package com.valsalia.data.export.mapping;

import com.valsalia.data.export.dbtype.DbMapping;

/**
 * <p>Title: 配置数据导入导出Session状态 </p>
 */
public interface SessionConfig {

    /**
     * 配置数据映射实例
     * @param dbMapping DbMapping
     */
    public void setMapping(final DbMapping dbMapping);

    /**
     * 获得数据映射实例
     * @return DbMapping
     */
    public DbMapping getMapping();

    /**
     * 配置Session名称
     * @param name String
     */
    public void setName(String name);

    /**
     * 获得Session名称
     * @return String
     */
    public String getName();



    /**
     * Both flags are set together by setOptions and read separately through isEnabled and
     * isVisiable.
     */
    public void setOptions(boolean isEnable,boolean isVisible);

    public boolean isEnabled();

    public boolean isVisiable();
}
