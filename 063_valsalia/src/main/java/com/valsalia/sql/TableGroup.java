package com.valsalia.sql;

public class TableGroup {
}
