/*
 * Copies a `DiskFile` onto the same `file`, but `getKind` asks `keyFunction.getFileId` for the
 * kind, and `clone` carries the same `keyFunction` over.
 */
package com.valsalia.concurrent;

public class HashedFileHelper extends DiskFile {

	FileProxyClient keyFunction;

	public HashedFileHelper(DiskFile p, FileProxyClient keyFunction) {
		super(p.file);
		this.keyFunction = keyFunction;
	}

	protected int getKind() {
		return keyFunction.getFileId(file);
	}

	public Object clone() {
		return new HashedFileHelper(this, keyFunction);
	}

}
