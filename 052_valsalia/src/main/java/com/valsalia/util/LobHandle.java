package com.valsalia.util;

/**
 * A row set that hands out its rows' large values, written from its one user: AbstractRowSet
 * implements it, and no file calls a member through it, so it declares none.
 */
public interface LobHandle {
}
