package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Writes and reads the values of its own kinds for a Buffer: Buffer.writeObject offers it each
 * value first, and Buffer.readObject each type code first.
 */
public interface Context {
	/**
	 * Writes the value, type code first, if it is of this context's kinds.
	 *
	 * @param parents the values the value is written inside, outermost first
	 * @return whether the value was written
	 */
	boolean write(Buffer out, Object[] parents, Object value) throws SQLException;

	/**
	 * Reads the value whose type code is at pos[0], or leaves pos[0] where it was and gives
	 * Buffer.UNMATCHED for a code of no kind of this context.
	 */
	Object read(byte[] buffer, int[] pos) throws SQLException;
}
