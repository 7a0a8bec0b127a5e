package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorlafen.global.ObjectList;
import com.valsalia.value.Aggregate;
import org.junit.jupiter.api.Test;

public class ExpressionResolverTest {
    @Test
    void anEqualAggregateInASelectListIsReplacedByTheSharedOne() throws Exception {
        RowState state = new RowState((BaseStatement) null);
        state.entries = new AbstractMetaDataSet[0];
        Aggregate first = Aggregate.create("COUNT", false, new Object[] {1});
        ObjectList items = new ObjectList(new Object[] {first, Aggregate.create("COUNT", false, new Object[] {1})});
        ExpressionResolver.collectRefIndexes(items, 0, state, 1);
        ExpressionResolver.collectRefIndexes(items, 1, state, 1);
        assertEquals(2, items.size());
        assertSame(first, items.get(1));
    }
}
