package com.valsalia.sql;

public class RowNumberResult {
}
