package com.dorlafen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An ftpes file's length asked through the FTP connection pool, against a server on loopback that
 * accepts AUTH TLS: what the client sends next must be a TLS handshake record, not the user name.
 */
class FtpClientTest {
	@Test
	void explicitTlsLoginStartsTlsBeforeTheUserName() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> seen = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					s.setSoTimeout(10000);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					OutputStream out = s.getOutputStream();
					out.write("220 ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
					String first = in.readLine();
					out.write("234 AUTH accepted\r\n".getBytes(StandardCharsets.ISO_8859_1));
					return first + " then " + in.read();
				} catch (Exception e) {
					return e.toString();
				}
			});
			String url = "ftpes://bob:secret@127.0.0.1:" + server.getLocalPort() + "/db/old.dat";
			UrlFileObject.openFile(7, url, null, null, new ConnectionSettings(0, null, null, null)).getLength();
			// 22 opens a TLS handshake record
			assertEquals("AUTH TLS then 22", seen.get(20, TimeUnit.SECONDS));
		}
	}
}
