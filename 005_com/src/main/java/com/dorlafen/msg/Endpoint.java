/*
 * Exposes an endpoint's connection pool and its integer identifier.
 */
package com.dorlafen.msg;

public interface Endpoint
{
    public ConnectionPool getPool();

    public int getId();
}
