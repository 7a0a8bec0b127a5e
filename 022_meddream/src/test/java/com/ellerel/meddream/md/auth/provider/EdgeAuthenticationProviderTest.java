package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The Edge log-in: users, roles and image volumes of database/edge.sql (PostgreSQL on loopback,
 * database edge, account pacs); a log-in also looks up the volumes of the user's storages.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-edge",
        "authentication.database.jdbcUrl=" + EdgeAuthenticationProviderTest.URL,
        "authentication.database.username=pacs", "authentication.database.password=pacs",
        "authentication.database.usersByUsernameQuery=SELECT username, password, enabled FROM edge_users WHERE username = ?",
        "authentication.database.authoritiesByUsernameQuery=SELECT username, authority FROM edge_roles WHERE username = ?"})
class EdgeAuthenticationProviderTest {
    static final String URL = "jdbc:postgresql://${postgresql.host:127.0.0.1}:${postgresql.port:5432}/edge";

    @Autowired
    TestRestTemplate http;

    @BeforeAll
    static void users() throws Exception {
        TestDatabase.run(URL, "pacs", "pacs", "database/edge.sql");
    }

    @Test
    void aUserOfTheDatabaseLogsInWithTheRightPasswordOnly() {
        assertRefused("Wrong user name or password.", logIn(http, "alice", "wrong"));
        logInSession(http, "alice", "alicepw");
    }
}
