package com.valsalia.expr;

public class Wrapper {
}
