package com.valsalia.sql.common;

/** A currency amount, SQL type 1112 (SqlTypes.inferSqlType); nothing in this release creates one. */
public abstract class Money extends Number {
}
