package com.valsalia.concurrent;

/** Ends an FtpFile's piece of work: its connector's connections closed, no error raised. */
class FtpUtil {
	private FtpUtil() {
	}

	static void closeQuietly(FtpConnector connector) {
		if (connector != null)
			connector.close();
	}

	static void closeQuietly(FtpConnector connector, ConnectionConfig config) {
		closeQuietly(connector);
	}
}
