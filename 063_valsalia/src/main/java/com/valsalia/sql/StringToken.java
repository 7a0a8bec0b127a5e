/*
 * Clause token of type 171 holding a raw string.
 */
package com.valsalia.sql;

class StringToken extends ClauseBase
{
    protected StringToken(String str)
    {
        type = 171;
        this.text = str;
    }

    String text;
}
