package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A parsed command that reads from a list of sources: the tables of a SELECT or of an UPDATE.
 */
abstract class BufferedBase extends SqlCommand {
	/** The command's sources, in the order written. */
	protected ObjectList buffer;

	/** The sources are the command's target, one described row each. */
	protected Object getTarget() {
		return buffer;
	}
}
