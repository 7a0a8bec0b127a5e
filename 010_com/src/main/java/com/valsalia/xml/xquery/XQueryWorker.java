package com.valsalia.xml.xquery;

import java.sql.SQLException;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.XQueryException;

/**
 * Parses an XQuery file by the XQuery grammar tables; the parser with its result is the result
 * of the evaluation. The tables are empty strings in this release, so a query is read up to its
 * first token and no further.
 */
class XQueryWorker extends LrParser {
	private final StorageConfig config;

	private String query;

	LrParser result;

	XQueryWorker(StorageConfig config) {
		this.config = config;
	}

	/** Reads the query in STORAGE, the content of ENTRY, and parses it. */
	void evaluate(VfsEntry entry, PositionedStorage storage) throws XQueryException {
		try {
			byte[] bytes = new byte[(int) storage.getSize()];
			storage.readAt(0, bytes);
			query = new String(bytes, config == null || config.charset == null ? "UTF-8" : config.charset);
			runParser();
			result = this;
		} catch (XQueryException e) {
			throw e;
		} catch (Exception e) {
			throw new XQueryException(2, "3", (entry == null ? "" : entry + ": ") + e.getMessage());
		}
	}

	@Override
	public short[][] getProductionTable() {
		return XQueryTable.table;
	}

	@Override
	public short[][] getActionTable() {
		return new short[][] {XQueryTable.shortTable};
	}

	@Override
	public short[][] getReduceTable() {
		return new short[][] {XQueryTable.table2};
	}

	@Override
	protected void initActions() {
	}

	@Override
	public ParseSymbol doAction(int action, LrParser parser, ObjectStack stack, int top) throws XQueryException {
		throw new XQueryException(2, "3", "the XQuery grammar tables of this release are empty: there is no production " + action);
	}

	@Override
	public int getStartState() {
		return 0;
	}

	@Override
	public int getStartProduction() {
		return 0;
	}

	@Override
	public int getEofSymbol() {
		return 0;
	}

	@Override
	public int getErrorSymbol() {
		return 1;
	}

	@Override
	public ParseSymbol scan() throws XQueryException {
		throw new XQueryException(2, "3", "the XQuery grammar tables of this release are empty, so the query "
				+ (query.length() > 40 ? query.substring(0, 40) + "..." : query) + " can't be read");
	}
}
