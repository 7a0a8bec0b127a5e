package com.valsalia.sql.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.Dialect;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Creating a schema on an Oracle target creates a user; the connection here only records the
 * statements it is given.
 */
class OracleUserContainerTest {

    private static Object recorder(Class<?> type, List<String> updates) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            switch (method.getName()) {
                case "executeUpdate": updates.add((String) args[0]); return 0;
                case "getDriverName": case "getDatabaseProductName": return "Oracle";
                case "getDriverVersion": return "19";
                default:
                    if (result.isInterface()) return recorder(result, updates);
                    return result == boolean.class ? false : result == int.class ? 0 : null;
            }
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
        Dialect oracle = Dialect.create(conn);
        Namespace scott = oracle.createSchema(conn, "scott", "users");
        oracle.createSchema(conn, "adams", "users");

        assertEquals("SCOTT", scott.getName());
        assertTrue(updates.get(0).startsWith("CREATE USER \"SCOTT\""), updates.get(0));
        String first = password(updates.get(0));
        assertNotEquals("SCOTT", first.toUpperCase());
        assertNotEquals(first, password(updates.get(2)));
    }
}
