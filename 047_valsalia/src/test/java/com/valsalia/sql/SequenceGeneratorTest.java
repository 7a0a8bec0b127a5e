package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class SequenceGeneratorTest {

    private static Sequence sequence(long step, long current, boolean cycle) {
        Sequence s = new Sequence();
        s.increment = step;
        s.minValue = 1;
        s.maxValue = 10;
        s.cycle = cycle;
        s.cacheSize = 3;
        s.currentValue = current;
        s.sqlType = Types.SMALLINT;
        return s;
    }

    @Test
    void cyclingSequenceWrapsToItsOtherBound() throws SQLException {
        SequenceGenerator g = new SequenceGenerator();
        g.generateValues(sequence(3, 5, true));
        assertEquals((short) 8, g.values.getElement(0));
        assertEquals((short) 1, g.values.getElement(1));
        assertEquals((short) 4, g.values.getElement(2));

        SequenceGenerator down = new SequenceGenerator();
        down.generateValues(sequence(-2, 4, true));
        assertEquals((short) 2, down.values.getElement(0));
        assertEquals((short) 10, down.values.getElement(1));
    }

    @Test
    void sequenceWithoutCycleFailsPastItsBound() {
        assertThrows(SQLException.class, () -> new SequenceGenerator().generateValues(sequence(3, 8, false)));
        assertThrows(SQLException.class, () -> new SequenceGenerator().generateValues(sequence(-2, 2, false)));
    }
}
