package com.valsalia.sql;

public class RowSetFactory {
}
