package com.valsalia.sql;

public class ParseResult {
}
