package com.valsalia.storage;

/**
 * The encryption of a connection's files (in no file), the setting StorageFactory reads from
 * DatabaseConfig.encryption: the key a new file is encrypted with and an encrypted one opened by.
 */
public class Encryption {
	public final String key;

	public Encryption(String key) {
		this.key = key;
	}
}
