package com.valsalia.sql.common;

public class TableContext {
}
