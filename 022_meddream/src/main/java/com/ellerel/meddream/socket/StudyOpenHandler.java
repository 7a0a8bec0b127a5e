package com.ellerel.meddream.socket;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.DicomServiceConfiguration;
import com.ellerel.meddream.configuration.PacsGatewayProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.md.auth.token.CustomUsernamePasswordAuthenticationToken;
import com.ellerel.pacs.gateway.PacsGateway;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayException;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Component
/**
 * The handler used for study prefetch notification to the client over a web-socket. This allows the client to
 * subscribe to notifications for the study being fetched and avoid waiting for all the images to arrive before
 * the client can proceed with entering the viewer.
 */
public class StudyOpenHandler extends TextWebSocketHandler {
    /**
     * Correlated DICOM Hierarchy: from study down to individual image.
     */
    private static final class ImageStructure {
        private final String studyUid;
        private final String seriesUid;
        private final String imageUid;

        private ImageStructure(String studyUid, String seriesUid, String imageUid) {
            if (invalidUid(studyUid) || invalidUid(seriesUid) || invalidUid(imageUid)) {
                throw new IllegalStateException("Some UID(s) are missing in the PacsGW response: study=" +
                        safeDump(studyUid) + ", series=" + safeDump(seriesUid) + ", image=" + safeDump(imageUid));
            }
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = imageUid;
        }

        /**
         * Checks the argument for non-null, non-empty state.
         *
         * @param uid the UID to check
         * @return {@code true} if check fails, {@code false} otherwise
         */
        private static boolean invalidUid(String uid){
            return uid == null || uid.isEmpty();
        }

        private static String safeDump(String s){
            return (s == null) ? "null" : "'" + s + "'";
        }

        public String getStudyUid() {
            return studyUid;
        }

        public String getSeriesUid() {
            return seriesUid;
        }

        public String getImageUid() {
            return imageUid;
        }

        /**
         * Resolves the full path to the image in the specified directory.
         *
         * @param base the base directory to lookup file inside
         * @return the full resolved path to the image file (which may not actually exist)
         */
        private File resolveToFile(Path base) {
            return base.resolve(studyUid).resolve(seriesUid).resolve(imageUid + ".dcm").toFile();
        }
    } // ImageStructure
    private static final Logger LOGGER = LoggerFactory.getLogger(StudyOpenHandler.class);

    // SOP Instance UID (0008,0018) and Series Instance UID (0020,000E)
    private static Collection<Integer> requestedFields = Arrays.asList(
            0x00080018,
            0x0020000E
    );

    private final PacsGateway pacsGateway;
    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final DicomServiceConfiguration receiverProperties;
    private final PacsGatewayProperties gatewayProperties;

    @Autowired
    public StudyOpenHandler(PacsGateway pacsGateway,
                            PacsGatewayWrapper pacsGatewayWrapper,
                            DicomServiceConfiguration rcvProperties,
                            PacsGatewayProperties gwProperties) {
        this.pacsGateway = pacsGateway;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.receiverProperties = rcvProperties;
        this.gatewayProperties = gwProperties;
    }

    public void afterConnectionEstablished(WebSocketSession session) {
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        final String studyUID = message.getPayload();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Opening study {}", studyUID);
        }

        // initialize the thread to query PACS as the system superuser
        Authentication authentication = new CustomUsernamePasswordAuthenticationToken("SYSTEM", null);
        SecurityContextHolder.getContext().setAuthentication(authentication);

        // look up the study in the first available PACS
        Optional<StudyResponse> response =
                pacsGateway.getAvailablePacsIds().stream()
                        .map(pacsId -> pacsGatewayWrapper.findStudy(pacsId, studyUID, requestedFields))
                        .findFirst()
                        .orElseThrow(() -> new PacsGatewayException("No PACS plugins are configured"));
        if (!response.isPresent()) {
            throw new PacsGatewayException("Study not found: '" + studyUID + "'");
        }
        final String storage = response.get().getPacsId();
        final String aet = gatewayProperties.getConfigurations().stream()
                .filter(config -> storage.equals(config.getId()))
                .findFirst()
                .orElseThrow(() -> new PacsGatewayException("Can not find configuration of a plugin with .id '" + storage + "'"))
                .getStoreScpAet();
        if (aet == null || aet.isEmpty()) {
            throw new PacsGatewayException(".storeScpAet for plugin with .id '" + storage + "' is not configured");
        }

        final Path receiverDestinationDir = Paths.get(receiverProperties.getSaveURI()).resolve(aet);

        Study study = response.get().getStudy();
        Collection<ImageStructure> images =
                study.getSeries().stream()
                        .map(series -> series.getImages().stream()
                                .map(img -> new ImageStructure(study.getUid(), series.getUid(), img.getUid()))
                                .collect(Collectors.toList()))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());

        // report images already received, then poll the receiver directory until all arrive or the client leaves
        notify(receiverDestinationDir, images, session);
        if (!images.isEmpty()) {
            prefetch(storage, images, authentication);
            while ((!images.isEmpty()) && session.isOpen()) {
                notify(receiverDestinationDir, images, session);
                Thread.sleep(100);
            }
        }
    }

    /**
     * A helper function to retrieve the value of a cookie from the header.
     *
     * @param cookies the headers to look for the cookie
     * @param name    name of the cookie to search for
     * @return the cookie value if found, {@code null} if not found
     */
    @SuppressWarnings("unused")
    private static String getCookie(String[] cookies, String name) {
        final String start = name + '=';
        return Stream.of(cookies)
                .filter(cookie -> cookie.startsWith(start))
                .map(cookie -> cookie.substring(start.length()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Notifies the client about presence of images that've been fetched.
     *
     * @param receiverSubdir the local directory belonging to the designated receiver
     * @param images         a list of images not yet reported to the client
     * @param session        a WS session
     * @throws IOException may throw if error occurs when sending the message
     */
    private void notify(Path receiverSubdir, Collection<ImageStructure> images, WebSocketSession session) throws IOException {
        for (Iterator<ImageStructure> iterator = images.iterator(); iterator.hasNext(); ) {
            ImageStructure image = iterator.next();
            File imagePath = image.resolveToFile(receiverSubdir);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Checking if {} exists as {}", image.getImageUid(), imagePath);
            }
            if (imagePath.exists()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Notifying about presence of image {}", image.getImageUid());
                }
                session.sendMessage(new TextMessage(image.getImageUid()));
                iterator.remove();
            }
        }
    }

    /**
     * Prefetches the images from the PACS.
     *
     * @param id             the PACS id
     * @param images         a collection of image UIDs wrapped by ImageStructure
     * @param authentication the authorization token
     */
    private void prefetch(String id, Collection<ImageStructure> images, Authentication authentication) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Fetching {} study from PACS {}", images.stream().findFirst().orElse(null), id);
        }
        // iterate over a copy, since notify() removes entries from the original collection meanwhile
        List<ImageStructure> toFetch = new ArrayList<>(images);
        new Thread(() ->
            toFetch.forEach(image -> {
                try {
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                    try (InputStream ignored =
                            pacsGatewayWrapper.getImageInputStream(id, image.getStudyUid(), image.getSeriesUid(), image.getImageUid())) {
                        // the stream is requested only to have the image delivered to the receiver
                    }
                } catch (IOException e) {
                    LOGGER.warn("Failed to fetch image {} from PACS {}", image.getImageUid(), id, e);
                }
            })
        ).start();
    }
}
