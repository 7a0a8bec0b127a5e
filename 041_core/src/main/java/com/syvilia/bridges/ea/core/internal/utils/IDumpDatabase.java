package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.internal.jdbc.DatabaseHelper;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the tables of a model database as text.
 */
public interface IDumpDatabase {

	/** The tables dumped unless all tables are asked for. */
	String[] RELEVANT_TABLES = DatabaseHelper.TABLES_DATA;

	String dumpDatabase();

	void dumpDatabase(OutputStream stream, String encoding, boolean allTables, IProgressMonitor monitor) throws UnsupportedEncodingException;
}
