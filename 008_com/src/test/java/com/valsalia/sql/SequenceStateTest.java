package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class SequenceStateTest {

	/** A sequence hands out its start and steps on; past its maximum it starts again where it cycles, else it is exhausted. */
	@Test
	void stepsCyclesAndRunsOut() throws SQLException {
		SequenceOptions op = new SequenceOptions();
		op.sqlType = Types.SMALLINT;
		op.increment = 2;
		op.start = 3;
		op.minValue = 1;
		op.maxValue = 5;
		op.cycle = true;
		SequenceState state = new SequenceState();
		state.apply(op);
		assertEquals((short) 3, state.state);
		state.apply(op);
		assertEquals((short) 5, state.state);
		state.apply(op);
		assertEquals((short) 1, state.state);

		op.cycle = false;
		op.start = 5;
		state.apply(op);
		assertThrows(SQLException.class, () -> state.apply(op));
	}
}
