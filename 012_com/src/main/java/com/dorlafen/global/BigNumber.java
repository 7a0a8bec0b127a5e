package com.dorlafen.global;

/**
 * The SQL engine's number of arbitrary size; JSON writes it through doubleValue.
 */
public abstract class BigNumber extends Number {
}
