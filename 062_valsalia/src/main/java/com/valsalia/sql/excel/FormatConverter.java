package com.valsalia.sql.excel;

/**
 * The text rotation of a BIFF8 cell format as the two orientation bits of older versions.
 */
class FormatConverter {
	/**
	 * 255 (stacked) gives 1, 90 (counterclockwise) 2, 180 (clockwise) 3, any other angle 0.
	 */
	static byte convert(byte rotation) {
		switch (rotation & 0xFF) {
		case 255:
			return 1;
		case 90:
			return 2;
		case 180:
			return 3;
		default:
			return 0;
		}
	}
}
