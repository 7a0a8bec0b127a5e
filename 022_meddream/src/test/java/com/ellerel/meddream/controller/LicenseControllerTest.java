package com.ellerel.meddream.controller;

import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * The licence routes as the back end answers them without a licence key: DEMO, and a
 * registration refused.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LicenseControllerTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void theLicenceIsDemoAndARegistrationIsRefused() {
        String session = logInSession(http, "user", "user");
        assertEquals("{\"updatesToDate\":\"\",\"serialNumber\":\"\",\"organization\":\"\",\"isDemo\":true}",
                get(http, session, "/license", String.class).getBody());
        assertEquals("[\"Report\"]", get(http, session, "/license/modules", String.class).getBody());

        ResponseEntity<String> register = post(http, session, "/license/register?organization=Clinic&serial=NOT-A-SERIAL", "", String.class);
        assertTrue(register.getStatusCode().is5xxServerError(), register.toString());
        assertTrue(register.getBody().contains("Invalid registration serial: NOT-A-SERIAL"), register.getBody());
        assertTrue(get(http, session, "/license", String.class).getBody().contains("\"isDemo\":true"));
    }
}
