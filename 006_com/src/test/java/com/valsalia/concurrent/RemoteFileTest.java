package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Properties;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote database file opened through StorageFile.resolve (RemoteFile.open, FtpFile.open): an
 * sftp path on an SFTP server on loopback, its host key known from the user's known_hosts, is a
 * file of the server's size and bytes, listed in its directory.
 */
class RemoteFileTest {

	@Test
	void sftpFileReadThroughStorageFile(@TempDir Path dir) throws Exception {
		byte[] bytes = "remote table bytes".getBytes("UTF-8");
		Files.createDirectories(dir.resolve("root/db"));
		Files.write(dir.resolve("root/db/t.dbf"), bytes);
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey")));
		server.setPasswordAuthenticator((user, password, session) -> "u".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(dir.resolve("root")));
		server.start();
		String home = System.getProperty("user.home");
		try {
			KeyPair key = server.getKeyPairProvider().loadKeys(null).iterator().next();
			Files.createDirectories(dir.resolve(".ssh"));
			Files.write(dir.resolve(".ssh/known_hosts"), ("[127.0.0.1]:" + server.getPort() + " "
					+ PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes("UTF-8"));
			System.setProperty("user.home", dir.toString());
			Properties props = new Properties();
			props.put("tmpdir", "_memory_");
			DatabaseFile root = StorageFile.forPath(true, null, null, new ConnectionConfig(0, null, props, null));
			DatabaseFile file = root.resolve("sftp://u:secret@127.0.0.1:" + server.getPort() + "/db/t", "dbf");
			assertTrue(file.isFile());
			assertEquals(bytes.length, file.getSize());
			try (InputStream in = file.openInputStream()) {
				assertArrayEquals(bytes, in.readAllBytes());
			}
			assertArrayEquals(new String[] { "t.dbf" }, file.getParent().list());
		} finally {
			System.setProperty("user.home", home);
			SftpFile.clearCache();
			server.stop(true);
		}
	}
}
