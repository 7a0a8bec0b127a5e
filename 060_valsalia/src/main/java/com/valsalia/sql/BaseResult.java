package com.valsalia.sql;

/**
 * A result that a connection state keeps for its transaction: a row's stored bytes or a row's
 * values with their backup.
 */
public abstract class BaseResult {
}
