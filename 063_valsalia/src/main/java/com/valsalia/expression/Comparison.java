package com.valsalia.expression;

public class Comparison {
}
