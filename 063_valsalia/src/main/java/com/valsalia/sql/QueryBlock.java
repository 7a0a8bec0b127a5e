package com.valsalia.sql;

public class QueryBlock {
}
