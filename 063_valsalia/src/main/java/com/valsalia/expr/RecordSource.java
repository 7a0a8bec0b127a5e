package com.valsalia.expr;

public class RecordSource {
}
