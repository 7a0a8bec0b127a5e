package com.valsalia.sql;

public class ExpressionParser {
}
