package com.valsalia.sql;

public class SqlNames {
}
