package com.ellerel.meddream.configuration;

import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerel.meddream.api.controller.ImageControllerTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The back end started with a medcad plugin folder holding 021's links bundle with its links.json,
 * and a modal plugin bundle (EchoModalPlugin) for the routes the links plugin doesn't have.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.meddream.medcad.pluginsDir=run/medcadPlugins-test",
        "com.ellerel.meddream.medcad.frontendPluginsDir=run/medcadFrontendPlugins-test"})
class MedcadPluginConfigurationTest {
    static final Path PLUGINS = Paths.get("run/medcadPlugins-test");
    static final String REQUEST = "{\"storageId\":\"filesystem\",\"studyUid\":\"1.2.6\",\"seriesUid\":\"1.2.6.1\","
            + "\"imageUid\":\"1.2.6.1.1\",\"measurementsDicom\":{}";

    @Autowired
    TestRestTemplate http;

    static String session;

    @DynamicPropertySource
    static void plugins(DynamicPropertyRegistry registry) throws Exception {
        FileSystemUtils.deleteRecursively(PLUGINS);
        Files.createDirectories(PLUGINS);
        Files.copy(Paths.get(System.getProperty("linksPluginJar")), PLUGINS.resolve("links.jar"));
        Files.write(PLUGINS.resolve("links.json"), ("["
                + "{\"name\":\"Search\",\"position\":\"SEARCH\",\"url\":\"http://localhost/search\","
                + "\"searchParams\":{\"study\":\"STUDY\"},\"openType\":\"SAME_WINDOW\"},"
                + "{\"name\":\"Viewer\",\"position\":\"VIEWER\",\"url\":\"http://localhost/view\",\"openType\":\"NEW_WINDOW\"}]")
                .getBytes(StandardCharsets.UTF_8));

        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "echo.modal");
        main.putValue("Bundle-Activator", EchoModalPlugin.class.getName());
        main.putValue("Import-Package", "org.osgi.framework,com.ellerel.medcad,com.ellerel.medcad.definitions,"
                + "com.ellerel.medcad.definitions.behavior,com.ellerel.medcad.definitions.modal,"
                + "com.ellerel.medcad.definitions.responses,com.ellerel.medcad.services");
        String entry = EchoModalPlugin.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(PLUGINS.resolve("echo.jar")), manifest);
             InputStream in = EchoModalPlugin.class.getClassLoader().getResourceAsStream(entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
        }
    }

    @BeforeEach
    void logIn() {
        if (session == null) {
            session = logInSession(http, "user", "user");
        }
    }

    @Test
    void listsTheDescriptorsOfTheLoadedPlugins() throws Exception {
        JsonNode plugins = ImageControllerTest.json(get(http, session, "/plugins", String.class));
        assertEquals(3, plugins.size(), plugins.toString());
        assertEquals("echo", plugins.get(0).get("name").asText());
        assertEquals("/echo", plugins.get(0).get("submitEndpoint").asText());
        assertEquals("link-to-0", plugins.get(1).get("name").asText());
        assertEquals("Search", plugins.get(1).get("actionDisplayName").asText());
        assertEquals("{\"url\":\"http://localhost/search\",\"searchParams\":[{\"name\":\"study\",\"value\":\"STUDY\"}],"
                + "\"openType\":\"SAME_WINDOW\"}", plugins.get(1).get("link").toString());
        assertEquals("link-to-1", plugins.get(2).get("name").asText());
        assertEquals("http://localhost/view", plugins.get(2).get("link").get("url").asText());
    }

    @Test
    void aPluginsFormGroupsAnswerForTheRequestedImage() throws Exception {
        JsonNode form = ImageControllerTest.json(post(http, session, "/plugins/echo/formGroups", REQUEST + "}", String.class));
        assertEquals("study", form.get(0).get("labelTextTranslation").asText());
        assertEquals("1.2.6", form.get(0).get("input").get("value").asText());
    }

    @Test
    void aSubmitReachesThePluginWithItsFormGroups() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add("X-CSRF-TOKEN", get(http, session, "/license", String.class).getHeaders().getFirst("X-CSRF-TOKEN"));
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("form", new HttpEntity<>(REQUEST + ",\"modalSubmitContent\":[{\"labelTextTranslation\":\"note\","
                + "\"input\":{\"type\":\"TEXT\",\"placeholderTranslation\":\"\",\"value\":\"hello\"}}]}", json));
        JsonNode answer = ImageControllerTest.json(http.exchange("/plugins/echo", HttpMethod.POST,
                new HttpEntity<>(parts, headers), String.class));
        assertEquals("SHOW_MESSAGE", answer.get(0).get("type").asText());
        assertEquals("hello", answer.get(0).get("message").get("content").asText());
    }

    /** The links plugin registers no form or submit route; neither has a plugin that isn't loaded. */
    @Test
    void aPluginWithoutTheRouteIsNotFound() {
        ResponseEntity<String> links = post(http, session, "/plugins/link-to-0/formGroups", REQUEST + "}", String.class);
        assertEquals(HttpStatus.NOT_FOUND, links.getStatusCode(), links.getBody());
        assertEquals(HttpStatus.NOT_FOUND, post(http, session, "/plugins/absent", REQUEST + "}", String.class).getStatusCode());
    }
}
