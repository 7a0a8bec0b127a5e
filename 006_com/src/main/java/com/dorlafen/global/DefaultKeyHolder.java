package com.dorlafen.global;

/**
 * Shared constants. No default encryption key ships in the tree: defaultKey is empty, and a cipher
 * pads it to its own key length as it pads any short key.
 */
public final class DefaultKeyHolder {
	public static final byte[] defaultKey = new byte[0];
	/** No bytes, as an empty value or text encodes. */
	public static final byte[] EMPTY_BYTES = new byte[0];
	/** No ints, as an empty set of row numbers. */
	public static final int[] EMPTY_INT_ARRAY = new int[0];
	/** No characters, as an empty text reads. */
	public static final char[] EMPTY_CHARS = new char[0];
	/**
	 * The key a table's lock on its header (the whole table) is kept under, beside the locks kept
	 * under each record's bytes; callers compare it by identity.
	 */
	public static final byte[] HEADER_KEY = new byte[0];
	/** What a statement that changes no rows (a transaction or session command) returns. */
	public static final Integer SUCCESS = Integer.valueOf(0);
	/** What a lookup returns when nothing matched, as against a null value that did. */
	public static final Object NOT_FOUND = new Object();
	/**
	 * The length a row buffer's slot is marked with when its row was read into the slot's own
	 * cursor rather than copied as bytes (TableDefPage.resolveRecordRef).
	 */
	public static final int PRESENT = -1;

	private DefaultKeyHolder() {
	}

	/**
	 * The java.sql.Types code of a type: the driver's own codes (1112 currency, 1114 OLE object,
	 * 1115 character, 1116 short value, 1117 GUID, 1118 reserved, 1132 and 1133 JSON) map to the
	 * nearest standard type, and standard codes stay as they are.
	 */
	public static int toJdbcType(int type) {
		switch (type) {
		case 1112:
			return java.sql.Types.DECIMAL;
		case 1114:
			return java.sql.Types.LONGVARBINARY;
		case 1115:
			return java.sql.Types.CHAR;
		case 1116:
			return java.sql.Types.SMALLINT;
		case 1117:
			return java.sql.Types.BINARY;
		case 1118:
			return java.sql.Types.OTHER;
		case 1132:
		case 1133:
			return java.sql.Types.LONGVARCHAR;
		default:
			return type;
		}
	}
}
