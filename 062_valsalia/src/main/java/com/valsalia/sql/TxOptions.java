package com.valsalia.sql;

/**
 * The options of a SET TRANSACTION or START TRANSACTION statement, as BaseConnection applies
 * them: an isolation level (-80298029, the engine's unset marker, leaves it as it is) and whether
 * the connection becomes read-only (null leaves it as it is).
 */
class TxOptions {
    int isolation = -80298029;
    Boolean readOnly;
}
