package com.valsalia.sql;

public class ColumnMetaLoader {
}
