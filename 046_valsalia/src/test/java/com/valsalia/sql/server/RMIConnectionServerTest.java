package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.sql.remote.RemoteCallableStatement;

import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;
import java.sql.CallableStatement;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

class RMIConnectionServerTest {

    @Test
    void callableParametersAreReachedByPositionAndByTheIdOfTheirName() throws Exception {
        CallableStatement call = (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CallableStatement.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getString")) {
                        return (args[0] instanceof String ? "name " : "position ") + args[0];
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("prepareCall")) {
                        return call;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });

        RMIConnectionServer server = new RMIConnectionServer(connection);
        RemoteCallableStatement statement = server.prepareCall("{call total(?, ?)}");
        try {
            int id = statement.findParameter("amount");
            assertEquals(id, statement.findParameter("amount"));
            assertEquals("name amount", statement.getString(id));
            assertEquals("position 2", statement.getString(2));
        } finally {
            UnicastRemoteObject.unexportObject(statement, true);
            UnicastRemoteObject.unexportObject(server, true);
        }
    }
}
