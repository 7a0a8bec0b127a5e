package com.valsalia.sql;

/**
 * Parsed request 2, CREATE DATABASE: the name, and IF NOT EXISTS when set.
 */
class CreateCatalogRequest extends BaseNode {
    protected Object ifNotExists;
    protected String name;

    protected CreateCatalogRequest() {
        nodeType = 2;
    }
}
