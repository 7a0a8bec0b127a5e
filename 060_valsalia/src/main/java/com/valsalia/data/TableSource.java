package com.valsalia.data;

/**
 * The tables a statement may name beyond the connection's own.
 */
public interface TableSource {
}
