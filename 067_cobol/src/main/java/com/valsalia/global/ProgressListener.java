package com.valsalia.global;

/**
 * Told of each index key as index files are opened.
 */
public interface ProgressListener {
	void progress(String description, int position);
}
