package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

/**
 * The database log-in: a user is who can open a connection to the database with the name and
 * password given (PostgreSQL on loopback, account pacs of database pacsone); the roles come from
 * the settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-db-connection",
        "authentication.database.jdbcUrl=jdbc:postgresql://${postgresql.host:127.0.0.1}:${postgresql.port:5432}/pacsone",
        "authorization.users[0].userName=pacs", "authorization.users[0].role=SEARCH"})
class DbConnectionAuthenticationProviderTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void aDatabaseAccountLogsInWithItsOwnPasswordOnly() {
        assertEquals(HttpStatus.FORBIDDEN, logIn(http, "pacs", "wrong").getStatusCode());
        logInSession(http, "pacs", "pacs");
    }
}
