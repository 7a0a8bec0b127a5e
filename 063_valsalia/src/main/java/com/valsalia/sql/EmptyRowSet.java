package com.valsalia.sql;

public class EmptyRowSet {
}
