/*
 * Returns null for a precision of 1 to 31 with a scale from 0 up to that precision, and a message
 * otherwise. For example, (10, 2) passes, while (10, 12) fails on scale.
 */
package com.valsalia.data.export.jdbc.types;

class PrecisionScaleValidator implements PrecisionValidator
{
    public String validate(int precision, int scale)
    {
        if (precision <= 0 || precision >= 32)
        {
            return "precision should be between 1~31";
        }
        return (scale > precision || scale < 0) ? "scale should be greater than precision and cannot be positive" : null;
    }
}
