package com.valsalia.expr;

public class Parameters {
}
