package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RMIPreparedStatementServerTest {
    /** The server sets the parameters the client marks as set, by their type codes, and sends the rows back in one block. */
    @Test
    void queryWithParametersReturnsRows() throws Exception {
        List<String> calls = new ArrayList<>();
        int[] cursor = {0};
        ResultSetMetaData meta = proxy(ResultSetMetaData.class, (m, a) -> 2);
        ResultSet rs = proxy(ResultSet.class, (m, a) -> switch (m) {
            case "next" -> ++cursor[0] <= 3;
            case "getMetaData" -> meta;
            case "getObject" -> cursor[0] * 10 + (Integer) a[0];
            default -> null;
        });
        PreparedStatement ps = proxy(PreparedStatement.class, (m, a) -> {
            if (m.startsWith("set"))
                calls.add(m + a[0] + "=" + a[1]);
            return m.equals("executeQuery") ? rs : null;
        });
        RMIPreparedStatementServer server = new RMIPreparedStatementServer(ps);
        Object[][] rows = server.executeQuery(new byte[] {2, 0, 2}, new byte[] {4, 9, 9}, new Object[] {7, "no", "x"})
                .getRows(1, 5);
        assertEquals(List.of("setInt1=7", "setString3=x"), calls);
        assertArrayEquals(new Object[][] {{21, 22}, {31, 32}}, rows);
    }

    interface Handler {
        Object call(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (p, m, a) -> m.getName().equals("hashCode") ? 1 : m.getName().equals("equals") ? p == a[0] : h.call(m.getName(), a));
    }
}
