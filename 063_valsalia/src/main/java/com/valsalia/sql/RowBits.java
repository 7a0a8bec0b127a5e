package com.valsalia.sql;

public class RowBits {
}
