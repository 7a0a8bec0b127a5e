/*
 * Returns a message for an unacceptable precision and scale pair, or null.
 */
package com.valsalia.data.export.jdbc.types;

interface PrecisionValidator 
{
    String validate(int precision, int scale);
}
