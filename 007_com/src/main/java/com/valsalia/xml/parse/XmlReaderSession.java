/*
 * Holds the input stream, file handle and encoding for reading one XML document, opens and closes
 * an XmlDocumentReader over them, and keeps a lazily created warnings object and a stack of nested
 * StaticContext scopes. open must run before the reader is used; close releases the reader only
 * while the session is open.
 */
package com.valsalia.xml.parse;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.EncodedReader;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseStack;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.DocType;
import com.valsalia.xml.StaticContext;
import com.valsalia.xml.SubDeclaration;
import com.valsalia.xml.XQueryException;

import java.sql.SQLException;

public class XmlReaderSession {
	protected boolean open = false;

	public boolean isOpen() {
		return open;
	}

	public boolean isRetryable() {
		return true;
	}

	private StaticContext top;

	public StaticContext getTop() {
		return top;
	}

	private ParseStack saved;

	protected EncodedReader reader = null;

	public DataHandle getReader() {
		return reader;
	}

	protected FileObject stream;
	private String encoding;
	private FileHandle factory;
	protected ConnectOptions options;
	DocType decl;
	ExprList batch;
	ExprList fallback;
	ExprList cache;
	
	public XmlReaderSession(FileObject baseInput, FileHandle factory, ConnectOptions context, String charset) throws XQueryException {
		stream = baseInput;
		options = context;
		encoding = charset;
		if (factory == null) {
			try {
				// Without a supplied handle, one is opened on the input; a failure is reported as
				// an XQueryException carrying the SQL message.
				this.factory = FileAccess.open(baseInput, 6, 4096, context);
			} catch (SQLException exc) {
				throw new XQueryException(787202, "8", exc.getMessage());
			}
		} else
			this.factory = factory;
	}

	public void close() throws SQLException {
		if (open) {
			reader.close();
			reader = null;
			open = false;
		}
	}

	public void open(ParserPool cn) throws SQLException {
		reader = new XmlDocumentReader(factory, false, encoding);
		// Take over the encoding the reader detected
		if (reader.getEncoding() != null && !reader.getEncoding().equalsIgnoreCase(encoding))
			encoding = reader.getEncoding();
		open = true;
	}

	private SubDeclaration warnings;

	public SubDeclaration getWarnings() {
		if (warnings == null)
			warnings = new SubDeclaration();
		return warnings;
	}

	/**
	 * Hands over the current warnings and clears the field, so the next getWarnings starts a new
	 * object; returns null when none were created.
	 */
	public SubDeclaration takeWarnings() {
		try {
			return warnings;
		} finally {
			warnings = null;
		}
	}
	
	/**
	 * Each new context is chained to the current one. A current context is saved only when one
	 * exists, and pop leaves top unchanged while no saved stack exists.
	 */
	protected StaticContext push() {
		StaticContext top = new StaticContext(this.top);
		if (this.top != null) {
			if (saved == null)
				saved = new ParseStack();
			saved.push(this.top);
		}
		return (this.top = top);
	}

	private void pop() {
		if (top == null || saved == null)
			return;
		top = (StaticContext) saved.pop();
	}
	
}
