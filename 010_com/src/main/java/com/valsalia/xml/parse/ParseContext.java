/*
 * Holds the storage configuration and the document entry for a parse, set once by the constructor
 * for subclasses to read.
 */
package com.valsalia.xml.parse;

/**
 * XQuery语句解析时涉及的上下文对象
  */

abstract class ParseContext
    extends InputSource
{

    /**
     * 配置
     */
    protected com.valsalia.storage.StorageConfig config;

    /**
     * 文档接入点
     */
    protected com.valsalia.storage.VfsEntry entry;

    protected ParseContext(com.valsalia.storage.VfsEntry entry,com.valsalia.storage.StorageConfig config) {
        this.entry = entry;
	this.config=config;
    }

}
