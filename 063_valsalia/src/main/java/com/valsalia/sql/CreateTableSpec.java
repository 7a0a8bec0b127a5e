package com.valsalia.sql;

public class CreateTableSpec {
}
