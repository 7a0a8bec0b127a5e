package com.valsalia.sql;

public class RowChange {
}
