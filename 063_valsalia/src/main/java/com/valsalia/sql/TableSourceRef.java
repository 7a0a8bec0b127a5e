package com.valsalia.sql;

public class TableSourceRef {
}
