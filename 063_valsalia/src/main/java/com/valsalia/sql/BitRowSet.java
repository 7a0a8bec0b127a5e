package com.valsalia.sql;

public class BitRowSet {
}
