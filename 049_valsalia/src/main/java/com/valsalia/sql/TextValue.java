/*
 * Expression node carrying a string value under a fixed operation code.
 */
package com.valsalia.sql;

class TextValue extends ExpressionBase {
    String text;

    protected TextValue(String t) {
        opCode = 180; // 0xb4
        text = t;
    }
}
