package com.valsalia.sql;

public class OpenedTable {
}
