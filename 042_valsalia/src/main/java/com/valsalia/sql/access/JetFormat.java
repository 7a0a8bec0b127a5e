package com.valsalia.sql.access;

/**
 * The format of an Access database file, as its mode gives it: the version byte of the file's
 * header, 0 for Jet3, 1 for Jet4 and 2 and above for the later formats, which keep Jet4's
 * layout and widen it. Written from its callers (AccessColumn reads and checks column headers by
 * format).
 */
final class JetFormat {
	private JetFormat() {
	}

	/** Jet4 or later: text in two bytes a character, wider column headers. */
	static boolean isJet4(int mode) {
		return mode >= 1;
	}

	/** The formats after Jet4. */
	static boolean isJet5(int mode) {
		return mode >= 2;
	}
}
