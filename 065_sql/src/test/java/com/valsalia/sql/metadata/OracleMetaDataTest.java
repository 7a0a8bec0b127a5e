package com.valsalia.sql.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Creating a schema on Oracle creates a user; the connection here only records the statements
 * it is given.
 */
class OracleMetaDataTest {

    private static Object recorder(Class<?> type, List<String> updates) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (method.getName().equals("executeUpdate")) {
                updates.add((String) args[0]);
                return 0;
            }
            if (result.isInterface()) return recorder(result, updates);
            return result == boolean.class ? false : result == int.class ? 0 : null;
        });
    }

    private static String password(String createUser) {
        Matcher m = Pattern.compile("IDENTIFIED BY \"([^\"]*)\"").matcher(createUser);
        assertTrue(m.find(), createUser);
        return m.group(1);
    }

    @Test
    void createdUserGetsAPasswordOtherThanItsName() {
        List<String> updates = new ArrayList<>();
        Connection conn = (Connection) recorder(Connection.class, updates);
        OracleMetaData oracle = new OracleMetaData("ORACLE", conn);
        SchemaInfo scott = oracle.createSchema(conn, "scott", "users");
        oracle.createSchema(conn, "adams", "users");

        assertEquals("SCOTT", scott.schemaName);
        assertTrue(updates.get(0).startsWith("CREATE USER \"SCOTT\""), updates.get(0));
        String first = password(updates.get(0));
        assertNotEquals("SCOTT", first.toUpperCase());
        assertNotEquals(first, password(updates.get(2)));
    }
}
