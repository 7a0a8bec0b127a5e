package com.dorlafen.parser;

import com.dorlafen.global.ParseContext;

/**
 * A table-driven parser: its tables, states and reduction step come from the grammar subclass.
 */
public abstract class BaseParser {
	public abstract short[][] getForTable();

	public abstract short[][] getIntTable();

	public abstract short[][] getStartTable();

	protected abstract void initParser();

	public abstract Token parseStep(int state, BaseParser owner, ParseContext context, int action) throws Exception;

	public abstract int getStartState();

	public abstract int getEndState();

	public abstract int getErrorState();

	public abstract int getAcceptState();

	public abstract void bindParser() throws Exception;

	public abstract Token nextToken() throws Exception;
}
