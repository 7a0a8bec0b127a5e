package com.valsalia.global;

/**
 * A stack of objects, whose elements can also be read by position from the bottom.
 */
public class ObjectStack extends java.util.Stack {
}
