package com.dorlafen.global;

/** The running Java: its major version (8 for 1.8) and whether its vendor is Sun or Oracle. */
public final class JavaVersion {
	public static final int major = parseMajor(System.getProperty("java.specification.version", "0"));

	private JavaVersion() {
	}

	private static int parseMajor(String version) {
		if (version.startsWith("1."))
			version = version.substring(2);
		int end = 0;
		while (end < version.length() && Character.isDigit(version.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
	}

	/** Whether the runtime is Sun's or Oracle's, whose legacy SSL classes the code may register. */
	public static boolean isSupported() {
		String vendor = System.getProperty("java.vendor", "");
		return vendor.startsWith("Sun") || vendor.startsWith("Oracle");
	}
}
