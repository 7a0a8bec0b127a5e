/*
 * Clause holding a piece of text, tagged with kind code 171.
 */
package com.valsalia.sql;

class NamedOperand extends Clause
{
    String text;

    protected NamedOperand(String text)
    {
        this.kind = 171;
        this.text = text;
    }
}
