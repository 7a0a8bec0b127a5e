package com.valsalia.storage;

/**
 * The content of an archived entry read from its archive (in no file), written from
 * CompressedFile.openStream, which reads the entry's bytes through its source.
 */
interface CompressedContent {
	DataSource getSource();
}
