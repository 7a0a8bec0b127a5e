package com.valsalia.sql;

public class Row {
}
