package com.valsalia.sql;

import com.dorlafen.io.ArchiveNode;
import java.sql.SQLException;

/**
 * A sequence as a statement names it: its file, the flags the file is opened with, and the key its state is cached
 * and locked under, the one Sequences creates, alters and drops the file under. Written from Sequences.
 */
class SequenceRef {

	final ArchiveNode file;

	final int flags;

	final String key;

	SequenceRef(ArchiveNode file, int flags) throws SQLException {
		this.file = file;
		this.flags = flags;
		this.key = AbstractTable.buildCacheKey(file, flags);
	}
}
