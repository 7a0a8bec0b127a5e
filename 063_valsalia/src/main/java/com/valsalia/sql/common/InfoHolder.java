/*
 * Gives access to a connection info object and an integer kind.
 */
package com.valsalia.sql.common;

public interface InfoHolder {
    public ConnectionInfo getInfo();

    public int getKind();
};
