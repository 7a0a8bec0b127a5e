package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The FTP control connections an FtpFile uses for one piece of work: a released one is taken again
 * by the next openSession, and all are closed when the work ends (FtpUtil.closeQuietly).
 */
class FtpConnector {
	private final FtpFile file;
	private final ObjectArrayList idle = new ObjectArrayList();
	private final ObjectArrayList sessions = new ObjectArrayList();

	private FtpConnector(FtpFile file) {
		this.file = file;
	}

	static FtpConnector acquire(FtpFile file) {
		return new FtpConnector(file);
	}

	FtpSession openSession() throws SQLException {
		if (idle.size() > 0)
			return (FtpSession) idle.removeAt(idle.size() - 1);
		try {
			FtpSession session = new FtpSession(file.location, file.options, file.getConfig());
			sessions.add(session);
			return session;
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to connect to " + file.getDisplayPath() + ": " + e.getMessage(), e, 393216);
		}
	}

	void release(FtpSession session) {
		idle.add(session);
	}

	void close() {
		for (int i = 0; i < sessions.size(); i++)
			((FtpSession) sessions.get(i)).close();
		sessions.clear();
		idle.clear();
	}
}
