package com.valsalia.xml.parse;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.LocalFile;

import java.io.File;
import java.sql.SQLException;

/** An external entity or DTD that a document names, read from its file. */
public class ExternalSource extends LobSource {
	public final ArchiveNode location;

	private ExternalSource(ArchiveNode location, ConnectionSettings session, String encoding) throws SQLException {
		super(null, location, null, session, encoding);
		this.location = location;
	}

	/**
	 * Opens the file of an entity: its path (or, without one, its name) resolved beside the document of the context,
	 * or as a local file.
	 */
	public static ExternalSource create(SourceContext context, String name, String path, String encoding,
			ConnectionSettings session) throws SQLException {
		String file = path != null && path.length() > 0 ? path : name;
		ArchiveNode location = context != null && context.base != null ? context.base.resolveSibling(file, null)
				: new LocalFile(new File(file), session);
		return new ExternalSource(location, session, encoding);
	}
}
