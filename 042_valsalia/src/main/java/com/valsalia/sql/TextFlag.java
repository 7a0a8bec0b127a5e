package com.valsalia.sql;

/**
 * Fake expression stands for text and boolean flag.
 */
class TextFlag extends ExpressionBase {
    protected String text3;
    protected Boolean flag;

    /**
     * Type is fixed at 7 so the holder is known by its type code.
     */
    protected TextFlag(String text3, Boolean flag) {
        type = 7;
        this.text3 = text3;
        this.flag = flag;
    }
}
