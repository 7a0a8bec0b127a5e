/*
 * Subclasses consume a ByteSource in process, report completion from isDone and release their
 * state in onClose.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 分步骤处理数据源的处理器
 */
abstract class StepHandler {

	protected abstract void process(ByteSource source) throws SQLException;

	protected abstract void onClose();

	protected abstract boolean isDone();
}
