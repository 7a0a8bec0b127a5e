package com.valsalia.global;

/** The database types of the family by the subprotocol of their URL prefix ("jdbc:NAME:"). */
public final class Protocols {
	private Protocols() {
	}

	/** The type whose URL prefix is jdbc:NAME:, or -1 for none or a null name. */
	public static int subprotocolOf(String name) {
		if (name == null) {
			return -1;
		}
		String prefix = "jdbc:" + name + ":";
		for (int i = 0; i < DriverInfo.driverNames.length; i++) {
			if (DriverInfo.driverNames[i] != null && prefix.equalsIgnoreCase(DriverInfo.driverNames[i][1])) {
				return i + 1;
			}
		}
		return -1;
	}
}
