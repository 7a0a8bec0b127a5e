package com.valsalia.sql;

public class TableDesc {
}
