package com.valsalia.sql;

public class InsertSpec {
}
