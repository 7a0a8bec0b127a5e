package com.valsalia.expr;

public class ValueRef {
}
