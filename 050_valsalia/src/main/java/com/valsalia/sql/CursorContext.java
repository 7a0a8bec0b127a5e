/*
 * Cursor state that keeps its parent context and a maxRows value alongside what BaseCursorState
 * holds.
 */
package com.valsalia.sql;

class CursorContext extends BaseCursorState {
	protected CursorStateBase context;
	protected int maxRows;

	/// \brief コンストラクタ
	///
	protected CursorContext(CursorStateBase context, int maxRows) {
		super(context);

		this.context = context;
		this.maxRows = maxRows;
	}
}
