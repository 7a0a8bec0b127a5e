/*
 * Abstract statement whose subclasses supply parameter encoding, row-count reading, raw execution
 * and packet sending. The concrete helpers route calls to those hooks and pass currentKey() as the
 * key for sendPacketFlag and executeWithParams.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class PacketStatement extends AbstractTable3 {

	protected PacketStatement(String command) {
		super(command);
	}

	//
	// override this method(s)
	//
	protected abstract byte[] encodeParams(int param_values[], Object row_args[], Object varparams[]) throws SQLException;

	protected void writeParams(int param_values[], Object row_args[], Object varParams[]) throws SQLException {
		this.encodeParams(param_values, row_args, varParams);
	}

	//
	protected abstract int readRowCount(int updates[], ResultSet rs) throws SQLException;

	protected abstract byte[] executeRaw(byte[] key, int[] mainKeyValues, Object settings[], Object varParams[], int op[], boolean hasColumns) throws SQLException;

	protected abstract boolean sendPacket(byte[] remoteObject, boolean needRows) throws SQLException;

	protected boolean sendPacketFlag(boolean needRows) throws SQLException {
		return this.sendPacket(this.currentKey(), needRows);
	}

	protected boolean executeWithParams(int[] mainKeyValues, Object settings[], Object varParams[], int op[], boolean hasColumns) throws SQLException {
		// Success is judged only by executeRaw returning a non-null array; the array's contents
		// are not inspected.
		return this.executeRaw(this.currentKey(), mainKeyValues, settings, varParams, op, hasColumns) != null;
	}
}
