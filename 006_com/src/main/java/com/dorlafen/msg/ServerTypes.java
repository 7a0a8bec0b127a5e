package com.dorlafen.msg;

/**
 * The server types a connection names in its serverType property; the name is also the part of a
 * served URL that tells the type. Type 0 is none.
 */
public final class ServerTypes {
	public static final String[] NAMES = { "", "TCPServer", "UDPServer", "RMIServer", "HTTPServer", "FileProxy" };

	private ServerTypes() {
	}

	/**
	 * The type of a name, ignoring case and surrounding blanks; 0 for null or an unknown name.
	 */
	public static int parse(String name) {
		if (name != null) {
			name = name.trim();
			for (int i = 1; i < NAMES.length; i++) {
				if (NAMES[i].equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		return 0;
	}
}
