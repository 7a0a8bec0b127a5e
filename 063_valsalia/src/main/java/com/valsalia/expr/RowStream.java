package com.valsalia.expr;

public class RowStream {
}
