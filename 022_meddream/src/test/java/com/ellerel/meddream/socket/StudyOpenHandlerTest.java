package com.ellerel.meddream.socket;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerel.meddream.api.controller.TestStudy;
import com.ellerel.meddream.dicom.store.AsynchronousServiceTest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The study-open websocket: a client in a HIS link session asks for the test study; as its images
 * reach the DICOM store receiver under the PACS's store AE title (sent by dcmtk's storescu), the
 * handler reports each image UID.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings",
        "com.ellerel.meddream.pacs.configurations[0].id=filesystem",
        "com.ellerel.meddream.pacs.configurations[0].type=FileSystem",
        "com.ellerel.meddream.pacs.configurations[0].rootDirectory=run/pacs",
        "com.ellerel.meddream.pacs.configurations[0].maxDepth=10",
        "com.ellerel.meddream.pacs.configurations[0].storeScpAet=PACSAE",
        "com.ellerel.dicom-store-service.acceptAETitles=PACSAE"})
class StudyOpenHandlerTest {
    static final Path SAVE = Paths.get("run/prefetch").toAbsolutePath();
    static int dicomPort;

    @Autowired
    TestRestTemplate http;
    @LocalServerPort
    int port;

    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    final BlockingQueue<CloseStatus> closed = new LinkedBlockingQueue<>();

    @DynamicPropertySource
    static void receiver(DynamicPropertyRegistry registry) throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            dicomPort = free.getLocalPort();
        }
        registry.add("com.ellerel.dicom-store-service.port", () -> dicomPort);
        registry.add("com.ellerel.dicom-store-service.saveURIDirectory", () -> SAVE.toUri().toString());
    }

    @BeforeAll
    static void writeStudy() throws Exception {
        FileSystemUtils.deleteRecursively(SAVE);
        TestStudy.write();
    }

    @Test
    void eachImageIsReportedAsItArrivesAndAnUnknownStudyClosesTheSocket() throws Exception {
        String session = openByHisLink(http, "file=" + FOLDER);
        WebSocketSession socket = open(session);
        socket.sendMessage(new TextMessage(STUDY));
        Path study = Paths.get("run/pacs", FOLDER);
        assertEquals(0, AsynchronousServiceTest.dcmtk("storescu", "-aet", "PACSAE", "-aec", "MEDDREAM", "127.0.0.1",
                "" + dicomPort, study.resolve("mr1.dcm").toString(), study.resolve("mr2.dcm").toString()));
        Set<String> reported = new TreeSet<>();
        reported.add(messages.poll(10, TimeUnit.SECONDS));
        reported.add(messages.poll(10, TimeUnit.SECONDS));
        assertEquals(new TreeSet<>(Set.of(MR_SERIES + ".1", MR_2)), reported);
        socket.close();
        assertEquals(CloseStatus.NORMAL, closed.poll(10, TimeUnit.SECONDS));

        socket = open(session);
        socket.sendMessage(new TextMessage("1.2.3.4"));
        assertEquals(CloseStatus.SERVER_ERROR.getCode(), closed.poll(10, TimeUnit.SECONDS).getCode());
    }

    private WebSocketSession open(String session) throws Exception {
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        return new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage message) {
                messages.add(message.getPayload());
            }

            @Override
            public void afterConnectionClosed(WebSocketSession s, CloseStatus status) {
                closed.add(status);
            }
        }, headers, URI.create("ws://127.0.0.1:" + port + "/study/open")).get(10, TimeUnit.SECONDS);
    }
}
