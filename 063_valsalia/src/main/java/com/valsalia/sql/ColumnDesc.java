package com.valsalia.sql;

public class ColumnDesc {
}
