package com.valsalia.expr;

public class AggregateCall {
}
