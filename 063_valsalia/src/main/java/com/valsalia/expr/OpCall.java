package com.valsalia.expr;

public class OpCall {
}
