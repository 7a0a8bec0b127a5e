/*
 * Expression for a sequence function: mode 149 takes the next value and any other mode returns the
 * current one, with errors naming NEXTVAL for 149 and CURRVAL otherwise. The constructor resolves
 * the sequence name and its file once. Each evaluation then locks a SequenceGenerator through
 * SequenceFiles.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class SequenceFunction implements com.valsalia.expr.Expression {
	int cacheSize;
	com.valsalia.concurrent.DbFile cache;
	String cacheKey;
	int mode;

	protected SequenceFunction(BaseConnection connection, int mode, Object name) throws SQLException {
		this.mode = mode;
		com.valsalia.sql.common.QualifiedName sequenceName;
		if (name instanceof com.valsalia.sql.common.QualifiedName) {
			sequenceName = (com.valsalia.sql.common.QualifiedName) name;
		} else if (name instanceof String) {
			sequenceName = new com.valsalia.sql.common.QualifiedName((String) name);
		} else {
			throw SQLState.SQLException(new StringBuffer().append(mode == 149 ? "NEXTVAL" : "CURRVAL").append(" function expects a string parameter but you used ").append(name).append(".").toString(), 270336);
		}
		this.cacheSize = connection.getDatabaseType();
		this.cache = SequenceFiles.sequenceFile(connection, sequenceName);
		this.cacheKey = Table.cacheKey(this.cache, this.cacheSize);
	}

	public Object evaluate(int row, String format) throws SQLException {
		SequenceGenerator generator = SequenceFiles.lockSequence(this);
		Number number;
		// Synchronizes on the generator so taking a cached value and updating currentValue happen
		// together; an empty cache is refilled first.
		synchronized (generator) {
			if (this.mode == 149) {
				if (generator.values.size() == 0) {
					SequenceFiles.advanceSequence(this, generator);
				}
				generator.currentValue = (Number) generator.values.remove(0);
			}
			number = generator.currentValue;
		}
		return number;
	}

	public int getByteSize(int row) throws SQLException {
		// Maps the sequence kind to a byte width: -6 gives 1, 5 gives 2, 4 gives 4, and anything
		// else 8.
		switch (this.size()) {
			case -6: {
				return 1;
			}
			case 5: {
				return 2;
			}
			case 4: {
				return 4;
			}
		}
		return 8;
	}

	public int size() {
		try {
			SequenceGenerator generator = SequenceFiles.lockSequence(this);
			return generator.sequenceKind;
		} catch (SQLException e) {
			// Falls back to -5 when the generator cannot be locked, which getByteSize maps to 8.
			return -5;
		}
	}

	public String getKeyName() {
		return "";
	}

}
