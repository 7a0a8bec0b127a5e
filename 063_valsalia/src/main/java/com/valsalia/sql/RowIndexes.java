package com.valsalia.sql;

public class RowIndexes {
}
