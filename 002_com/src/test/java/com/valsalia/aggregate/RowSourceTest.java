package com.valsalia.aggregate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;
import org.junit.jupiter.api.Test;

class RowSourceTest {
    @Test
    void groupFoldsEachRecordsCountIntoTheKeptRecord() throws Exception {
        AggregateFunction count = new AggregateFunction(AggregateFunction.TYPE_COUNT, false, null);
        ObjectList functions = new ObjectList(1);
        functions.add(count);
        RowSource source = new RowSource(functions, null, null, 0);
        OpenOptions options = new OpenOptions(4, System.getProperty("java.io.tmpdir"), null, "text");
        byte[][] records = new byte[3][source.dataLength];
        source.reset();
        for (byte[] record : records) {
            source.writeTo(record, 0, options);
            source.accumulate(record, 0, 0, options.encoding);
        }
        source.finish(records[0], 0, 0, options.encoding, options);
        source.reset();
        source.evaluate(records[0], 0, 0, options.encoding);
        assertEquals(3, ((Number) count.evaluate(0, options.encoding)).intValue());
    }

    @Test
    void distinctCountOverNoRowsIsZero() throws Exception {
        AggregateFunction count = AggregateFunction.create("COUNT", true, new Object[] {new NamedExpression("cost")});
        assertEquals(Integer.valueOf(0), count.evaluate(0, null));
    }
}
