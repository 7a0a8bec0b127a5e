/*
 * Gives a local file a type taken from a `FileProxyClient`: a referenced copy reports 1, and any
 * other asks the handler for the file's status. `clone` builds a new wrapper that shares the same
 * handler.
 */
package com.dorlafen.io;

import com.dorlafen.global.DataSource;
import java.sql.SQLException;

public class FileCloneWrapper extends LocalFile implements DataSource {

	FileProxyClient handler;

	public FileCloneWrapper(LocalFile parent, FileProxyClient handler) {

		super(parent.file, parent.getConfig());
		this.handler = handler;
	}

	@Override
	public int getType() throws SQLException {
		if (isReferenced())
			return 1;
		return handler.getFileStatus(file);
	}

	@Override
	public Object clone() {
		return new FileCloneWrapper(this, handler);
	}

}
