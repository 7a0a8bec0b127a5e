package com.valsalia.sql;

public class ListRowSet {
}
