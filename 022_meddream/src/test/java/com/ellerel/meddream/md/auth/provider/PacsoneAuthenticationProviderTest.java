package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

/**
 * The PacsOne log-in: the user's own MariaDB account (pacs of database pacsone, on loopback), its
 * authorities read with that connection from the table in database/pacsone.sql.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-pacsone",
        "authentication.database.jdbcUrl=" + PacsoneAuthenticationProviderTest.URL,
        "authentication.database.databaseName=pacsone",
        "authentication.database.authoritiesByUsernameQuery=SELECT username, role FROM user_roles WHERE username = ?"})
class PacsoneAuthenticationProviderTest {
    static final String URL = "jdbc:mysql://${mariadb.host:127.0.0.1}:${mariadb.port:3306}/pacsone";

    @Autowired
    TestRestTemplate http;

    @BeforeAll
    static void roles() throws Exception {
        TestDatabase.run(URL, "pacs", "pacs", "database/pacsone.sql");
    }

    @Test
    void aDatabaseAccountLogsInWithItsRolesAndItsOwnPasswordOnly() {
        assertEquals(HttpStatus.FORBIDDEN, logIn(http, "pacs", "wrong").getStatusCode());
        logInSession(http, "pacs", "pacs");
    }
}
