package com.valsalia.sql;

import com.valsalia.storage.FileEntry;
import com.valsalia.expr.Operand;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Operand for NEXTVAL (kind 149) and CURRVAL on a sequence. The constructor resolves the named
 * sequence through MetaQuery, fails when it is missing, and builds a key from the sequence and
 * session. evaluate takes the SequenceGenerator from MetaQuery and locks it. For NEXTVAL it
 * refills an empty queue and pops the next value into currentValue, and both kinds return that
 * currentValue.
 */
public class SequenceFunction implements Operand {
	int sessionId;
	FileEntry sequence;
	String sequenceKey;
	int kind;

	protected SequenceFunction(AbstractConnection cnn, int kind, Object value) throws SQLException {
		this.kind = kind;
		if (value instanceof Wrapper)
			value = ((Wrapper) value).getValue();
		
		ConnectionInfo name;
		
		if (value instanceof ConnectionInfo) {
			name = (ConnectionInfo) value;
		} else if (value instanceof String) {
			String strValue = (String) value;
			int i = strValue.indexOf('.');
			// Splits at the first dot: sch.seq gives schema sch and name seq; no dot, or a leading
			// one, keeps the whole string as the name.
			if (i > 0 && i < strValue.length()) {
				String dt = strValue.substring(0, i);
				String tn = strValue.substring(i + 1);
				name = new ConnectionInfo(dt, null, tn, null);
			} else {
				name = new ConnectionInfo(strValue);
			}
		} else {
			// Error 270336 names NEXTVAL for kind 149, otherwise CURRVAL.
			throw SQLState.SQLException(new StringBuffer(
					kind == 149 ? "NEXTVAL" : "CURRVAL")
					.append(" function expects a string parameter but you used ")
					.append(value).append(".").toString(), 
					270336);
		}
		sessionId = cnn.getSessionId();
		sequence = MetaQuery.findSequence(cnn, name);
		if (!sequence.exists())
			throw SQLState.SQLException(new StringBuffer().append("Failed to get sequence ").append(
					sequence).append(" because it doesn't exist.").toString(),
					212992);
		
		sequenceKey = AbstractTable.buildKey(sequence, sessionId);
	}
	
	public Object evaluate(int pow, String enc) throws SQLException {
		SequenceGenerator g = MetaQuery.getGenerator(this);

		// Locking the generator keeps concurrent NEXTVAL calls from taking the same queued value.
		synchronized (g) {
	        if (kind == 149) {
				if (g.generator.size() == 0) {
					MetaQuery.fillGenerator(this, g);
				}
				g.currentValue = (Number) g.generator.removeAt(0);
	        }
	        return g.currentValue;
		}
	}
	
	public int compare(int pow) throws SQLException {
		// Byte widths: TINYINT 1, SMALLINT 2, INTEGER 4, any other type 8.
		switch (getType()) {
		case Types.TINYINT : return 1;
		case Types.SMALLINT : return 2;
		case Types.INTEGER : return 4;
		default : return 8;
		}
	}

	
	public int getType() {
		try {
			return MetaQuery.getGenerator(this).sqlType;
		} catch (SQLException e) {
			// Falls back to BIGINT when the generator lookup fails.
			return Types.BIGINT;
		}
	}
	
	/**
	 * Appends nothing to the buffer.
	 */
	public StringBuffer appendTo(StringBuffer to) {
		return to;
	}
}
