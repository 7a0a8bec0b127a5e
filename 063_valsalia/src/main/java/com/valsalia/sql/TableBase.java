package com.valsalia.sql;

public class TableBase {
}
