package com.valsalia.concurrent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * One logged-in FTP control connection (RFC 959): commands and their replies, and the data
 * connection of a transfer, passive (PASV) or active (PORT) as the file's options say.
 */
class FtpSession {
	/** The milliseconds a connect or a reply may take, as long as an SFTP session's connect. */
	private static final int TIMEOUT = 60000;

	private final Socket control;
	private final BufferedReader in;
	private final Writer out;
	private final int options;
	private String lastReply;

	FtpSession(Location location, int options, ConnectionConfig config) throws IOException {
		this.options = options;
		String charset = config == null || config.charSet == null ? "ISO-8859-1" : config.charSet;
		control = new Socket();
		try {
			control.connect(new InetSocketAddress(location.host, location.port), TIMEOUT);
			control.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(control.getInputStream(), charset));
			out = new OutputStreamWriter(control.getOutputStream(), charset);
			int code = code(readReply());
			if (code >= 200 && code < 300)
				code = sendCommandCode("USER " + (location.user == null ? "anonymous" : location.user));
			if (code == 331 || code == 332)
				code = sendCommandCode("PASS " + (location.password == null ? "anonymous@" : location.password));
			if (code < 200 || code >= 300 || sendCommandCode("TYPE I") >= 300)
				throw new IOException("Failed to log in to " + location.host + ": " + lastReply);
		} catch (IOException e) {
			abort();
			throw e;
		}
	}

	/** The last line of the next reply, a multi-line reply read to its end. */
	private String readReply() throws IOException {
		String line = in.readLine();
		if (line != null && line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + ' ';
			while (line != null && !line.startsWith(end))
				line = in.readLine();
		}
		if (line == null || line.length() < 3)
			throw new IOException("The FTP server closed the connection" + (lastReply == null ? "" : " after " + lastReply));
		lastReply = line;
		return line;
	}

	private int code(String reply) throws IOException {
		try {
			return Integer.parseInt(reply.substring(0, 3));
		} catch (NumberFormatException e) {
			throw new IOException("Not an FTP reply: " + reply);
		}
	}

	String sendCommand(String command) throws IOException {
		out.write(command + "\r\n");
		out.flush();
		return readReply();
	}

	int sendCommandCode(String command) throws IOException {
		return code(sendCommand(command));
	}

	/**
	 * The data connection of a download (16, RETR), upload (32, STOR) or listing (64, NLST) of a
	 * path; out[0] takes the size the server announces ("150 ... (1024 bytes)"), else stays.
	 */
	Socket openDataSocket(FtpFile file, String path, int transfer, long[] out) throws IOException {
		String command = (transfer == 16 ? "RETR " : transfer == 32 ? "STOR " : "NLST ")
				+ (path.length() == 0 ? "." : Location.decode(path));
		Socket data;
		String reply;
		if ((options & 1) != 0) {
			ServerSocket server = new ServerSocket(0, 1, control.getLocalAddress());
			try {
				byte[] a = control.getLocalAddress().getAddress();
				int port = server.getLocalPort();
				if (sendCommandCode("PORT " + (a[0] & 255) + ',' + (a[1] & 255) + ',' + (a[2] & 255) + ','
						+ (a[3] & 255) + ',' + (port >> 8) + ',' + (port & 255)) >= 300)
					throw new IOException("Failed to open a data connection: " + lastReply);
				reply = sendCommand(command);
				if (code(reply) >= 400)
					throw new IOException(lastReply);
				server.setSoTimeout(TIMEOUT);
				data = server.accept();
			} finally {
				server.close();
			}
		} else {
			reply = sendCommand("PASV");
			int open = reply.indexOf('(');
			int close = reply.indexOf(')', open + 1);
			if (code(reply) != 227 || open < 0 || close < 0)
				throw new IOException("Failed to open a data connection: " + reply);
			String[] numbers = reply.substring(open + 1, close).split(",");
			int port = Integer.parseInt(numbers[4].trim()) * 256 + Integer.parseInt(numbers[5].trim());
			data = new Socket();
			try {
				data.connect(new InetSocketAddress(control.getInetAddress(), port), TIMEOUT);
				reply = sendCommand(command);
			} catch (IOException e) {
				try {
					data.close();
				} catch (IOException ignored) {
				}
				throw e;
			}
			if (code(reply) >= 400) {
				data.close();
				throw new IOException(reply);
			}
		}
		data.setSoTimeout(TIMEOUT);
		int bytes = reply.lastIndexOf(" bytes)");
		if (bytes > 0) {
			int start = reply.lastIndexOf('(', bytes);
			try {
				out[0] = Long.parseLong(reply.substring(start + 1, bytes).trim());
			} catch (NumberFormatException e) {
			}
		}
		return data;
	}

	/** The code of a transfer's closing reply, read after its data connection closed. */
	int lastReplyCode() throws IOException {
		return code(readReply());
	}

	/** Drops the connection, as after a failed command whose state is unknown. */
	void abort() {
		try {
			control.close();
		} catch (IOException e) {
		}
	}

	void close() {
		try {
			sendCommand("QUIT");
		} catch (IOException e) {
		}
		abort();
	}
}
