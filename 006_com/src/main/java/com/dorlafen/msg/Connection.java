package com.dorlafen.msg;

/**
 * Request codes of the connection protocol.
 */
public final class Connection {
	private Connection() {
	}

	/**
	 * The codes every remote object answers the same way, whatever it is (1025 warnings, 1026 clear
	 * warnings, 1027 close, 1028 closed state): the block 0x400 to 0x4FF.
	 */
	public static boolean isControlCode(int code) {
		return (code & 0xFFFFFF00) == 0x400;
	}
}
