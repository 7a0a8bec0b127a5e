/*
 * Anything that carries an id and can report its owning ConnectionPool.
 */
package com.dorlafen.msg;

public interface PoolMember {
    public int getId2();

    public ConnectionPool getPool();
}
