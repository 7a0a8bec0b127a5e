package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;
import java.sql.CallableStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RMICallableStatementServerTest {
    /** A parameter found by name is registered and read under that name, not under its number. */
    @Test
    void namedParameterReachesStatementByName() throws Exception {
        List<String> calls = new ArrayList<>();
        CallableStatement cs = (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {CallableStatement.class}, (p, m, a) -> {
                calls.add(m.getName() + Arrays.toString(a));
                return m.getReturnType() == int.class ? 0 : null;
            });
        RMICallableStatementServer server = new RMICallableStatementServer(cs);
        try {
            int id = server.findParameter("total");
            assertEquals(id, server.findParameter("total"));
            server.registerOutParameter(id, Types.INTEGER);
            server.getInt(id);
            server.getInt(2);
            assertEquals(List.of("registerOutParameter[total, 4]", "getInt[total]", "getInt[2]"), calls);
        } finally {
            UnicastRemoteObject.unexportObject(server, true);
        }
    }
}
