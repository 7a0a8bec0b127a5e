/*
 * Checks precision and scale for a decimal type: precision must be 1 to 31, and scale must be 0 to
 * precision. It returns null when they are valid and a message otherwise.
 */
package com.valsalia.data.export.jdbc.types;

class Db2DecimalValidator implements PrecisionValidator {
    public String validate(int precision, int scale) {
        // Precision is tested first. (10,2) passes, (10,11) gets the scale message, and (32,0)
        // gets the precision message whatever the scale.
        if (precision > 0 && precision < 32) {

            if (scale <= precision && scale >= 0) {
                return null;
            }
            else {
                return "scale should be greater than precision and cannot be positive";
            }
        }

        return "precision should be between 1~31";
    }
}
