package com.valsalia.sql;

public class RowSetResult {
}
