/*
 * Buffer factory with one process-wide instance; getInstance ignores its argument, and each buffer
 * uses default settings.
 */
package com.valsalia.storage;

class SharedBufferFactory extends BufferFactory {

	protected static SharedBufferFactory getInstance(StorageContext factory) {
		return instance;
	}

	protected SharedBuffer createBuffer() {
		return new SharedBuffer(BufferSettings.DEFAULT.get(), 0x800000);
	}

	private static SharedBufferFactory instance = new SharedBufferFactory();

}
