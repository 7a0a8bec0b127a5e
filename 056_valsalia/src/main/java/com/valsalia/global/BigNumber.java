package com.valsalia.global;

/**
 * A number of more digits than a double holds; JSON text writes it through doubleValue.
 */
public abstract class BigNumber extends Number {

    private static final long serialVersionUID = 0x1;
}
