package com.valsalia.expr;

public class ResultBuilder {
}
