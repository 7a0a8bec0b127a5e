package com.valsalia.expr;

public class RowUpdateSink {
}
