package com.valsalia.sql;

public class PooledConnectionSupport {
}
