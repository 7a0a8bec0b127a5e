package com.valsalia.sql;

public class RowPosition {
}
