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
 * The dcm4chee log-in: users and roles of a dcm4chee 2 database (PostgreSQL on loopback, database
 * dcm4chee2, tables of database/dcm4chee.sql), read through the service account dcm4chee.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-dcm4chee",
        "authentication.database.jdbcUrl=" + Dcm4cheeAuthenticationProviderTest.URL,
        "authentication.database.username=dcm4chee", "authentication.database.password=dcm4chee",
        "authentication.database.usersByUsernameQuery=SELECT user_id, passwd, true FROM users WHERE user_id = ?",
        "authentication.database.authoritiesByUsernameQuery=SELECT user_id, roles FROM roles WHERE user_id = ?"})
class Dcm4cheeAuthenticationProviderTest {
    static final String URL = "jdbc:postgresql://${postgresql.host:127.0.0.1}:${postgresql.port:5432}/dcm4chee2";

    @Autowired
    TestRestTemplate http;

    @BeforeAll
    static void users() throws Exception {
        TestDatabase.run(URL, "dcm4chee", "dcm4chee", "database/dcm4chee.sql");
    }

    @Test
    void aUserOfTheDatabaseLogsInWithTheRightPasswordOnly() {
        assertRefused("Wrong user name or password.", logIn(http, "alice", "wrong"));
        assertRefused("Wrong user name or password.", logIn(http, "nobody", "alicepw"));
        logInSession(http, "alice", "alicepw");
    }
}
