package com.valsalia.sql;

public class BaseTable {
}
