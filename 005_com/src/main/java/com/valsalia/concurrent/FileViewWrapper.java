/*
 * A FileObject whose type is answered by a FileProxyClient, except that a cached object always
 * reports type 1.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.CopyableObject;

public class FileViewWrapper extends FileObject implements CopyableObject
{
	FileProxyClient resolver;

	public FileViewWrapper( FileObject f, FileProxyClient resolver )
	{
		super(f.file,f.getOptions());
		this.resolver = resolver;
	}

	public int getType() throws SQLException
	{
		if( isCachedObject() ) return 1;

		return resolver.queryFile(file);
	}

	public Object clone()
	{
		return new FileViewWrapper(this,resolver);
	}
}
