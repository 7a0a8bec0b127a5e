package com.valsalia.sql.excel;

/**
 * A cell's text rotation as a setting gives it in degrees, turned into the value a BIFF8 cell
 * format keeps (FormatConverter reads it back): 0 to 90 rotate up, -1 to -90 rotate down and are
 * kept as 91 to 180, and 255 is stacked vertical text.
 */
final class Rotations {
    private Rotations() {
    }

    /** The rotation value, or -1 for text that is no angle a cell format can hold. */
    static int parse(String degrees) {
        int d;
        try {
            d = Integer.parseInt(degrees.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
        if (d >= 0 && d <= 90 || d == 255)
            return d;
        return d < 0 && d >= -90 ? 90 - d : -1;
    }
}
