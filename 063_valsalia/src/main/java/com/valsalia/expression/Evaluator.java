package com.valsalia.expression;

public class Evaluator {
}
