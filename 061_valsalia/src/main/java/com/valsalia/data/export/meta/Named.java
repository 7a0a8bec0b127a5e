package com.valsalia.data.export.meta;

/**
 * Interface describes the object property
 */
public interface Named
{

    /**
     * 返回对象名。
     *
     * @return 对象名。
     */
    public String getName();
}
