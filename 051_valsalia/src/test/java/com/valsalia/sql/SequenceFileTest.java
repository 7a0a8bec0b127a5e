package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.OpenOptions;
import com.valsalia.sql.common.ObjectId;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sequence files as the DDL and NEXTVAL paths keep them: created from options, values handed out
 * in cached blocks that the file records, altered, dropped.
 */
class SequenceFileTest {

    @TempDir
    Path dir;

    @Test
    void sequenceFileLifecycle() throws Exception {
        Database db = new Database(new OpenOptions(0, null, dir.toFile(), 100), 0x400) {
        };
        ObjectId id = new ObjectId("orders_seq");
        IntHashMap options = new IntHashMap();
        options.put(150, 10L);
        options.put(147, 5L);
        options.put(151, 2);
        assertEquals(1, SequenceUtil.createSequence(db, false, id, options));
        assertEquals(0, SequenceUtil.createSequence(db, true, id, options));
        assertThrows(SQLException.class, () -> SequenceUtil.createSequence(db, false, id, options));

        DbFile file = SequenceUtil.getSequenceFile(db, id);
        SequenceRef ref = new SequenceRef(file, db.getAccessMode());
        SequenceCache first = new SequenceCache();
        SequenceUtil.loadSequence(ref, first);
        assertEquals(5, first.currentValue); // next value handed out is 10
        SequenceCache second = new SequenceCache();
        SequenceUtil.loadSequence(ref, second);
        assertEquals(15, second.currentValue); // the first block kept 10 and 15

        IntHashMap restart = new IntHashMap();
        restart.put(152, 100L);
        assertEquals(1, SequenceUtil.alterSequence(db, id, restart));
        SequenceCache current = new SequenceCache();
        SequenceUtil.loadCurrentValue(ref, current);
        assertEquals(95, current.currentValue);

        IntHashMap countDown = new IntHashMap();
        countDown.put(147, -5L);
        assertEquals(1, SequenceUtil.alterSequence(db, id, countDown));
        SequenceCache down = new SequenceCache();
        SequenceUtil.loadSequence(ref, down);
        assertEquals(4, down.currentValue); // counting down starts again at -1

        assertEquals(1, SequenceUtil.dropSequence(db, false, id));
        assertEquals(0, SequenceUtil.dropSequence(db, true, id));
        assertThrows(SQLException.class, () -> SequenceUtil.loadCurrentValue(ref, new SequenceCache()));
    }

    @Test
    void sequencePastItsMaximumCyclesOnlyWhenAsked() throws Exception {
        Database db = new Database(new OpenOptions(0, null, dir.toFile(), 100), 0x400) {
        };
        for (boolean cycle : new boolean[] { false, true }) {
            ObjectId id = new ObjectId(cycle ? "cycling" : "bounded");
            IntHashMap options = new IntHashMap();
            options.put(148, 1L);
            options.put(149, 2L);
            options.put(150, 2L);
            if (cycle)
                options.put(153, Boolean.TRUE);
            SequenceUtil.createSequence(db, false, id, options);
            SequenceRef ref = new SequenceRef(SequenceUtil.getSequenceFile(db, id), db.getAccessMode());
            SequenceUtil.loadSequence(ref, new SequenceCache()); // hands out 2, the maximum
            if (cycle) {
                SequenceCache again = new SequenceCache();
                SequenceUtil.loadSequence(ref, again);
                assertEquals(0, again.currentValue); // next value handed out is the minimum, 1
            } else {
                assertThrows(SQLException.class, () -> SequenceUtil.loadSequence(ref, new SequenceCache()));
            }
        }
    }
}
