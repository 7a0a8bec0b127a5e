/*
 * Uploads one DICOM image to DICOM Library as a series of multipart POST requests, one per piece
 * of the image. The constructor builds a single Apache HTTP client with system-property settings,
 * a default SSL context and an optional proxy, and wraps it in a request factory that every later
 * request reuses. uploadImageToDicomLibrary buffers the stream, cuts it into parts, and hands each
 * part with a growing index to uploadPart, which builds the form body from the shared post data.
 * repeatablePost and repeatPostAfterPause call each other to retry a failed or unsuccessful post
 * after a pause, up to the configured number of repeats, and then throw.
 */
package com.ellerel.meddream.service.dicomlibrary;

import com.ellerel.meddream.configuration.SendToDLServiceProperties;
import com.ellerel.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

@Service
class PartialImageToDLUploader implements ImageToDLUploader {

    private static final Logger log = LoggerFactory.getLogger(PartialImageToDLUploader.class);

    private RestTemplateBuilder templateBuilder;
    /**
     * Shared by every RestTemplate built in repeatablePost, so all posts go through the one
     * HttpClient made in the constructor.
     */
    private HttpComponentsClientHttpRequestFactory requestFactory;
    private SendToDLServiceProperties serviceConfig;

    @Autowired
    public PartialImageToDLUploader(RestTemplateBuilder templateBuilder, SendToDLServiceProperties serviceConfig)
            throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {
        this.templateBuilder = templateBuilder;
        this.serviceConfig = serviceConfig;

        // useSystemProperties lets the standard JVM networking properties configure the client;
        // the SSL socket factory set below takes their place for HTTPS connections.
        HttpClientBuilder builder = HttpClients.custom()
                .useSystemProperties();
        // With nothing added, the builder yields a context initialised with the JVM's default key
        // and trust material.
        SSLContext sslContext = SSLContexts.custom()
                .build();
        builder.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext));

        String proxyUrl = System.getProperty("http.proxyHost");
        // When a proxy host is set, http.proxyPort must also hold an integer, or parseInt throws
        // and the bean cannot be created.
        if (proxyUrl != null && !proxyUrl.isEmpty()) {
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
            builder.setProxy(new HttpHost(proxyUrl, proxyPort));
        }

        CloseableHttpClient httpClient = builder.build();
        requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient);
    }

    @Override
    public void uploadImageToDicomLibrary(InputStream imageStream, Map<String, Object> postData) {
        // Held in an AtomicInteger because the lambda below cannot reassign a local;
        // getAndIncrement hands out 0, 1, 2 and so on to the parts in the order they are consumed.
        AtomicInteger partIndex = new AtomicInteger(0);

        Consumer<byte[]> toDicomLibrary = part -> uploadPart(part, postData, partIndex.getAndIncrement());
        try {
            // The whole stream is read first, then consumed from offset 0 up to its full length, in
            // pieces of the configured part size. Each piece is posted before the next one is
            // read.
            byte[] image = StreamUtils.copyToByteArray(imageStream);
            IOUtils.consumeStreamPartially(toDicomLibrary, new ByteArrayInputStream(image), 0L, image.length,
                    serviceConfig.getPartSize());
        } catch (IOException e) {
            // Failures reading or splitting the stream are rethrown unchecked because the
            // interface method declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds one multipart request for a part, holding every shared post field, the part bytes as
     * filedata and the part index, then posts it with retries. A failure that outlasts all retries
     * propagates as a RuntimeException through the consumer to the caller.
     */
    private void uploadPart(byte[] part, Map<String, Object> postData, int partIndex) {
        MultiValueMap<String, Object> postBody = new LinkedMultiValueMap<>();
        // Copied into a new map for each part, so the per-part filedata and filePartIndex entries
        // are never added to the caller's postData, which all parts share.
        postData.forEach(postBody::add);

        HttpHeaders filePartHeaders = new HttpHeaders();
        filePartHeaders.setContentType(MediaType.parseMediaType("application/dicom"));
        filePartHeaders.set("Content-Transfer-Encoding", "binary");

        // Overriding getFilename gives the file part a filename, the file ident, in its
        // Content-Disposition header; a plain ByteArrayResource returns null, and Spring's form
        // writer would then send the part without a filename.
        ByteArrayResource filePartBytes = new ByteArrayResource(part) {
            @Override
            public String getFilename() {
                return (String) postData.get(SendToDLService.FILE_IDENT);
            }
        };
        HttpEntity<ByteArrayResource> filePart = new HttpEntity<>(filePartBytes, filePartHeaders);
        postBody.add("filedata", filePart);
        // Sent with every part, so each request states which piece of the file it carries.
        postBody.add("filePartIndex", partIndex);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(postBody, headers);

        // Starts at attempt 0; repeatablePost returns only a successful response and throws
        // otherwise.
        ResponseEntity<SendToDLService.DicomLibraryResponse> response = repeatablePost(0, requestEntity);
        log.debug("Response status code: {}, Response body: {}", response.getStatusCode().toString(), response.getBody());
    }

    /**
     * Posts once and retries after an exception or an unsuccessful reply while attempt is below
     * repeatTimes, so a repeatTimes of 3 gives at most four posts with three pauses between them.
     * The same request entity is resent each time, and the final failure is thrown as a
     * RuntimeException carrying the last cause, or the last status and body.
     */
    private ResponseEntity<SendToDLService.DicomLibraryResponse> repeatablePost(int attempt,
                                                                                HttpEntity<MultiValueMap<String, Object>> requestEntity) {
        int repeatTimes = serviceConfig.getRepeatTimes();

        ResponseEntity<SendToDLService.DicomLibraryResponse> response;
        try {
            // A fresh RestTemplate per attempt takes the builder's settings and then the shared
            // request factory, so the connection setup from the constructor is used.
            RestTemplate restTemplate = templateBuilder.build();
            restTemplate.setRequestFactory(requestFactory);
            response = restTemplate.postForEntity(serviceConfig.getUrl(), requestEntity, SendToDLService.DicomLibraryResponse.class);
        } catch (Exception e) {
            // Exceptions from the post, including any that the template's error handler raises for
            // error statuses, are retried the same way as an unsuccessful reply.
            if (attempt < repeatTimes) {
                log.warn("Failed (attempt " + (attempt + 1) + " of " + repeatTimes + ") to do a POST to dicom " +
                        "library , trying again...", e);
                return repeatPostAfterPause(attempt, requestEntity);
            } else {
                throw new RuntimeException("Failed to upload image part.", e);
            }
        }

        log.debug("Response status code: {}, Response body: {}", response.getStatusCode().toString(), response.getBody());

        // A 2xx reply still counts as a failure when the body's status is not SUCCESS.
        if (!successfullResponse(response)) {
            if (attempt < repeatTimes) {
                log.warn("Failed (attempt " + (attempt + 1) + " of " + repeatTimes + ") to do a POST to dicom " +
                        "library. " +
                        "Response status code " + response.getStatusCode() + ", Response body:" + response.getBody());
                return repeatPostAfterPause(attempt, requestEntity);
            } else {
                throw new RuntimeException("Failed to upload image part. " +
                        "Response status code " + response.getStatusCode() + ", Response body:" + response.getBody());
            }
        }
        return response;
    }

    /**
     * Each retry adds one level of recursion, bounded by repeatTimes.
     */
    private ResponseEntity<SendToDLService.DicomLibraryResponse> repeatPostAfterPause(int attempt,
                                                                                      HttpEntity<MultiValueMap<String, Object>> requestEntity) {
        pauseForSecondsToRetry(serviceConfig.getRepeatAfterSeconds());
        return repeatablePost(attempt + 1, requestEntity);
    }

    /**
     * Success needs both a 2xx status and a body status equal to SUCCESS (0); a body whose status
     * was never set keeps -1 and counts as a failure.
     */
    private boolean successfullResponse(ResponseEntity<SendToDLService.DicomLibraryResponse> response) {
        return response.getStatusCode().is2xxSuccessful() && response.getBody().status == SendToDLService.DicomLibraryResponse.SUCCESS;
    }

    /**
     * If the thread is interrupted, the pause ends early, the interrupt flag is restored for
     * callers, and the retry goes ahead at once.
     */
    private void pauseForSecondsToRetry(int secondsToPause) {
        try {
            TimeUnit.SECONDS.sleep(secondsToPause);
        } catch (InterruptedException e) {
            log.error("Pause to retry is interrupted", e);
            Thread.currentThread().interrupt();
        }
    }
}
