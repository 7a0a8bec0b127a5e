package com.valsalia.concurrent;

import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * Holder of the source of a virtual file;
 * deletes a file-backed data source when collected.
 */
class SourceHolder {
	/** Real target file/inputStream to handle a virtual file, perhaps an actual file */
	protected Object source;
	/** Backing data of the source, if any */
	protected AbstractFile backing;
	protected SourceHolder(Object source) {
		this.source = source;
	}
	/**
	 * Return source data type
	 * @return -1:none/1:FILE/2:DIR
	 */
	protected int getSourceType() {
		if (null == source) return -1;
		if (source instanceof ZipEntry) return (((ZipEntry) source).isDirectory() ? 2 : 1);
		if ((source instanceof InputStream) || (null != backing)) return 1;
		return 2;
	}
	/** Clean-up */
	protected void finalize() {
		if (null != backing) {
			if (backing instanceof FileDataSource)
				((FileDataSource) backing).getFile().delete();
			backing = null;
		}
	}
}
