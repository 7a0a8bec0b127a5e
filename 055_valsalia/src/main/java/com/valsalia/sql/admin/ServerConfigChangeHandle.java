package com.valsalia.sql.admin;

/**
 * What ServerConfigChangeRegistry adds and removes to be told of a changed server configuration;
 * no file calls a member of it.
 */
public interface ServerConfigChangeHandle {
}
