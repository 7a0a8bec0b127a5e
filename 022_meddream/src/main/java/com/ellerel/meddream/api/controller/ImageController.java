/*
 * Serves per-instance content of a stored study as REST endpoints: JSON metadata, raw pixels or
 * pixel lines, a DICOM attribute map with binary values summarised, JPEG renders, thumbnails, PDF
 * and SR documents, ECG data and MP4 video. Each handler builds an InstanceId, ImageId or
 * ImageLineId from the path variables and the storageId parameter and hands it to an injected
 * provider, the PACS gateway wrapper or the preparation service. Most handlers carry
 * StudyUidAccessControl, whose indexes point at the studyUid and storageId parameters. Video runs
 * in two steps: prepareMpeg4 reports or starts MPEG-4 conversion, and the video endpoint streams
 * the converted file if it exists, otherwise the raw video stream, through addVideoDataByRange,
 * parseRangeHeader and ByteConsumer. Apart from the injected beans, the only shared state is the
 * static logger and date formatter.
 */
package com.ellerel.meddream.api.controller;

import com.garberex.dicom.DicomException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.exception.storage.NoContentException;
import com.ellerel.meddream.api.resource.AttributeResource;
import com.ellerel.meddream.api.resource.EcgStructureResource;
import com.ellerel.meddream.configuration.VideoProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.model.ImageId;
import com.ellerel.meddream.content.model.ImageLineId;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.DocumentProvider;
import com.ellerel.meddream.content.provider.impl.ImageLinesProvider;
import com.ellerel.meddream.content.provider.impl.ImagePixelsProvider;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.content.provider.impl.Mp4Provider;
import com.ellerel.meddream.content.provider.impl.SrProvider;
import com.ellerel.meddream.content.provider.impl.TagProvider;
import com.ellerel.meddream.content.provider.impl.ThumbnailProvider;
import com.ellerel.meddream.content.provider.impl.VideoStreamProvider;
import com.ellerel.meddream.dcm.AttributeTreeBuilder;
import com.ellerel.meddream.md.auth.aspect.Anonymize;
import com.ellerel.meddream.md.auth.aspect.StudyUidAccessControl;
import com.ellerel.meddream.result.InstanceMetaDataResult;
import com.ellerel.meddream.service.VideoConverter;
import com.ellerel.meddream.service.preparation.PreparationService;
import com.ellerel.meddream.util.DicomUtil;
import com.ellerel.meddream.util.FileUtils;
import com.ellerel.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Clock;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRange;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler below extends this base path, and the {name:.*} patterns let each UID segment
 * match any text, dots included.
 */
@RestController
@RequestMapping("/studies/{studyUid:.*}/series/{seriesUid:.*}/images")
public class ImageController {

    private static final Logger log = LoggerFactory.getLogger(ImageController.class);

    /**
     * 2,592,000 seconds is 30 days (2,592,000 / 86,400); it is added to the clock's current
     * instant to build the Expires header of video responses.
     */
    private static final int CACHE_MAX_AGE = 2_592_000;

    @Autowired
    InstanceMetadataProvider instanceMetadataProvider;

    @Autowired
    ThumbnailProvider thumbnailProvider;

    @Autowired
    ImagePixelsProvider pixelsProvider;

    @Autowired
    ImageLinesProvider imageLinesProvider;

    @Autowired
    SrProvider srProvider;

    @Autowired
    DocumentProvider documentProvider;

    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;

    @Autowired
    VideoConverter videoConverter;

    /**
     * The video Expires time is read from this injected clock rather than from the system time
     * directly.
     */
    @Autowired
    Clock systemClock;

    @Autowired
    VideoStreamProvider videoStreamProvider;

    @Autowired
    Mp4Provider mp4Provider;

    @Autowired
    VideoProperties videoProperties;

    @Autowired
    PreparationService preparationService;

    @Autowired
    TagProvider tagProvider;

    /**
     * Produces HTTP-style dates such as "Mon, 3 Jun 2024 10:00:00 GMT"; the English locale keeps
     * day and month names independent of the server locale, and the fixed GMT zone matches the
     * header convention.
     */
    private static final DateTimeFormatter HEADER_GMT = DateTimeFormatter
            .ofPattern("EEE, d MMM yyyy HH:mm:ss zzz")
            .withZone(ZoneId.of("GMT"))
            .withLocale(Locale.ENGLISH);

    /**
     * The storageId index 3 is the zero-based position of storageId among the four parameters;
     * reordering the parameters means changing the index too.
     */
    @Anonymize
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{imageUid:.*}/metadata", produces = "application/json")
    public InstanceMetaDataResult getMeta(
            @PathVariable("studyUid") final String studyUid,
            @PathVariable("seriesUid") final String seriesUid,
            @PathVariable("imageUid") final String imageUid,
            @RequestParam("storageId") String storageId
    ) throws Exception {
        // A fresh ObjectMapper parses the provider's JSON content into InstanceMetaDataResult on
        // every request, and any read or parse failure propagates out of the handler.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper
                .readValue(
                        instanceMetadataProvider
                                .getContent(new InstanceId(
                                        studyUid,
                                        seriesUid,
                                        imageUid,
                                        storageId
                                )),
                        InstanceMetaDataResult.class);
    }

    /**
     * Counting from zero, storageId is parameter 6 after studyUid, seriesUid, imageUid, frame,
     * stepCount and step. Without query parameters, frame is 0 and stepCount is 1, so the whole
     * frame file is returned.
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 6)
    @GetMapping(value = "/{imageUid:.*}/pixels", produces =
            MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public ResponseEntity getImagePixels(
            @PathVariable("studyUid") final String studyUid,
            @PathVariable("seriesUid") final String seriesUid,
            @PathVariable("imageUid") final String imageUid,
            @RequestParam(value = "frame", required = false, defaultValue = "0") final int frame,
            @RequestParam(value = "stepCount", required = false, defaultValue = "1") final int stepCount,
            @RequestParam(value = "step", required = false, defaultValue = "0") final int step,
            @RequestParam("storageId") String storageId
    ) throws Exception {
        // With a single step the pixel file for the requested frame is served as a
        // FileSystemResource; the step parameter is not used on this path.
        if (stepCount == 1) {
            File file = pixelsProvider
                    .getContent(new ImageId(studyUid, seriesUid, imageUid, frame, storageId));
            return new ResponseEntity(new FileSystemResource(file), HttpStatus.OK);
        } else {
            // The ImageLineId receives stepCount - 1 together with step: for stepCount=4 and
            // step=2 it is built with 3 and 2, and the provider's bytes become the response body.
            try (InputStream inputStream = tagProvider.getContent(new InstanceId(studyUid, seriesUid, imageUid, storageId))) {
                byte[] bytes = imageLinesProvider.getContent(new ImageLineId(studyUid, seriesUid, imageUid, stepCount - 1, step, storageId));
                return new ResponseEntity(bytes, HttpStatus.OK);
            }
        }
    }

    /**
     * includeNames defaults to false when absent. The result maps each key from
     * AttributeTreeBuilder to its resource, with OB values replaced by a text summary.
     */
    @Anonymize
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 4)
    @GetMapping("/{imageUid:.*}/attributes")
    public Map<String, AttributeResource> getAttributes(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam(value = "includeNames", required = false) boolean includeNames,
            final @RequestParam("storageId") String storageId
    ) throws IOException, DicomException {
        // The try-with-resources closes the gateway stream once the tree is built, on success or
        // on exception.
        try (InputStream in = pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid)) {
            Map<String, AttributeResource> ret = new HashMap<>();
            Map<String, AttributeResource> resourceMap = new AttributeTreeBuilder(includeNames)
                    .withInputStream(in)
                    .build();

            // Each entry goes through both helpers, and their VR tests are exact opposites, so
            // every entry is put into the result exactly once.
            resourceMap.entrySet()
                    .iterator()
                    .forEachRemaining(entry -> {
                        putIfBinaryData(ret, entry);
                        putIfNotBinaryData(ret, entry);
                    });

            return ret;
        }
    }

    /**
     * Puts an OB attribute with its binary value replaced by a short text.
     */
    void putIfBinaryData(Map<String, AttributeResource> ret, Map.Entry<String, AttributeResource> entry) {
        // An OB attribute's value must be a byte[] or null, otherwise the cast throws
        // ClassCastException. A 1024-byte value becomes the text "binary data size 1024".
        if ("OB".equals(entry.getValue().getVr())) {
            byte[] bytes = (byte[]) entry.getValue().getValue();
            if (bytes == null) {
                // A null OB value still appears in the result, with the plain text "binary data".
                ret.put(entry.getKey(), new AttributeResource(entry.getValue(), "binary data"));
            } else {
                ret.put(entry.getKey(), new AttributeResource(entry.getValue(), "binary data size " + bytes.length));
            }
        }
    }

    /**
     * Puts any attribute that is not OB unchanged.
     */
    void putIfNotBinaryData(Map<String, AttributeResource> ret, Map.Entry<String, AttributeResource> entry) {
        // Attributes with a null VR also land here, because "OB".equals(null) is false.
        if (!("OB".equals(entry.getValue().getVr()))) {
            ret.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * storageId sits at index 9, after the nine path and query parameters. width, height, quality,
     * w and l stay null when absent and go to DicomUtil.extractImage as they are, while frame
     * defaults to 0.
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 9)
    @GetMapping(value = "/{imageUid:.*}/jpeg", produces = MediaType.IMAGE_JPEG_VALUE)
    public HttpEntity<byte[]> getImageJpeg(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam(value = "width", required = false) Integer width,
            final @RequestParam(value = "height", required = false) Integer height,
            final @RequestParam(value = "quality", required = false) Float quality,
            final @RequestParam(value = "w", required = false) Float windowWidth,
            final @RequestParam(value = "l", required = false) Float windowCenter,
            final @RequestParam(value = "frame", defaultValue = "0") int frame,
            final @RequestParam("storageId") String storageId
    ) throws IOException {
        // The rendered JPEG bytes are fully produced inside the try block, so the gateway stream
        // can be closed before the response is written.
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid)) {
            return ResponseEntity.ok()
                    .contentType(MediaType.IMAGE_JPEG)
                    .body(DicomUtil.extractImage(inputStream, width, height, quality, windowWidth, windowCenter, frame, "JPG"));
        }
    }

    /**
     * Serves the provider's thumbnail file as JPEG; the provider call may block and may signal a
     * timeout.
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{imageUid:.*}/thumbnail", produces = MediaType.IMAGE_JPEG_VALUE)
    public FileSystemResource thumbnail(final @PathVariable("studyUid") String studyUid,
                                        final @PathVariable("seriesUid") String seriesUid,
                                        final @PathVariable("imageUid") String imageUid,
                                        final @RequestParam("storageId") String storageId
    ) throws Exception {
        try {
            return new FileSystemResource(
                    thumbnailProvider.getContent(new InstanceId(
                            studyUid,
                            seriesUid,
                            imageUid,
                            storageId
                    ))
            );

        } catch (TimeoutException e) {
            // A provider timeout is rethrown as NoContentException with the same message and the
            // timeout as its cause; other exceptions propagate unchanged.
            throw new NoContentException(e.getMessage(), e);
        }
    }

    /**
     * Besides the study access check, the caller must hold ROLE_DOCUMENT_VIEW. The path variable
     * is named instanceUid here, but the mapping has the same shape as the image endpoints.
     */
    @Secured("ROLE_DOCUMENT_VIEW")
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{instanceUid:.*}/pdf", produces = "application/pdf")
    public FileSystemResource getPdf(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("instanceUid") String instanceUid,
            final @RequestParam("storageId") String storageId
    ) throws Exception {
        try {
            return new FileSystemResource(
                    documentProvider.getContent(new InstanceId(
                            studyUid,
                            seriesUid,
                            instanceUid,
                            storageId
                    ))
            );

        } catch (TimeoutException e) {
            throw new NoContentException(e.getMessage(), e);
        }
    }

    /**
     * Same role and timeout handling as getPdf, but the file from SrProvider is served as
     * text/html.
     */
    @Secured("ROLE_DOCUMENT_VIEW")
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{imageUid:.*}/sr", produces = "text/html")
    public FileSystemResource sr(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam("storageId") String storageId
    ) throws Exception {
        try {
            return new FileSystemResource(
                    srProvider.getContent(new InstanceId(
                            studyUid,
                            seriesUid,
                            imageUid,
                            storageId
                    ))
            );

        } catch (TimeoutException e) {
            throw new NoContentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the MPEG-4 conversion status of the video instance and starts the conversion
     * if it has not been started yet.
     * Returns status:
     * 1. "ok": conversion has already been completed
     * 2. "busy": conversion is in progress or has just been started
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{imageUid:.*}/prepareMpeg4", produces = "application/json")
    public HttpEntity getVideoConvertToMpegStatus(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam("storageId") String storageId
    )
            throws Exception {

        // Reads the instance metadata the same way getMeta does, because the converter takes the
        // parsed InstanceMetaDataResult.
        ObjectMapper objectMapper = new ObjectMapper();
        InstanceMetaDataResult instanceMetadata = objectMapper
                .readValue(
                        instanceMetadataProvider.getContent(new InstanceId(
                                studyUid,
                                seriesUid,
                                imageUid,
                                storageId
                        )),
                        InstanceMetaDataResult.class);

        // The status is read before any start request, so repeated polling calls
        // convertVideoToMpeg4 only while the converter still reports NOT_STARTED.
        VideoConverter.VideoConvertStatus status = videoConverter.getMpeg4ConversionStatus(instanceMetadata, storageId);
        switch (status) {
            case DONE: {
                return new ResponseEntity(
                        new VideoConvertStatusResponse(VideoConvertStatusResponse.Status.OK),
                        HttpStatus.OK);
            }
            case IN_PROGRESS: {
                return new ResponseEntity(
                        new VideoConvertStatusResponse(VideoConvertStatusResponse.Status.BUSY),
                        HttpStatus.OK);
            }
            // Asks the converter to start and answers BUSY at once without waiting, so the client
            // keeps polling until it gets OK.
            case NOT_STARTED: {
                /*
                 * Request to start video conversion:
                 */
                videoConverter.convertVideoToMpeg4(instanceMetadata, storageId);

                return new ResponseEntity(
                        new VideoConvertStatusResponse(VideoConvertStatusResponse.Status.BUSY),
                        HttpStatus.OK);
            }
            // Any status other than the three handled values fails the request with
            // MedDreamException.
            default:
                throw new MedDreamException("Video converter failed to start, see logs");
        }
    }

    /**
     * Accepts GET and POST and answers 204 with no body; all the work, and any exception, comes
     * from preparationService.prepare.
     */
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{imageUid:.*}/prepare", produces = "application/json", method = {RequestMethod.GET, RequestMethod.POST})
    public void prepareImageFiles(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam("storageId") String storageId
    ) throws Exception {
        preparationService.prepare(new InstanceId(studyUid, seriesUid, imageUid, storageId));
    }

    /**
     * Streams video as MP4 with byte-range support; storageId index 3 is its position among the
     * annotated parameters, counting from zero.
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    @GetMapping(value = "/{imageUid:.*}/video", produces = {"video/mp4", MediaType.APPLICATION_JSON_VALUE})
    public void getVideoFromDicomFile(@PathVariable("studyUid") String studyUid,
                                                @PathVariable("seriesUid") String seriesUid,
                                                @PathVariable("imageUid") String imageUid,
                                                @RequestParam("storageId") String storageId,
                                                HttpServletResponse response,
                                                HttpServletRequest request

    ) throws Exception {
        response.setContentType("video/mp4");
        // Expires is the clock's instant plus 30 days, formatted in GMT.
        response.setHeader(HttpHeaders.EXPIRES, HEADER_GMT.format(systemClock.instant().plusSeconds(CACHE_MAX_AGE)));
        // Announces byte-range support so players can request parts of the video with a Range
        // header.
        response.setHeader(HttpHeaders.ACCEPT_RANGES, "bytes");

        InstanceId videoDicomInstance = new InstanceId(
                studyUid,
                seriesUid,
                imageUid,
                storageId);

        // A converted MP4 file is preferred when FileUtils.exists reports it present; otherwise
        // the raw stream from VideoStreamProvider is served.
        File mp4File = mp4Provider.getContent(videoDicomInstance);

        if (FileUtils.exists(mp4File)) {
            try (InputStream fileInputStream = new FileInputStream(mp4File)) {
                // For the local file, available() on a fresh FileInputStream gives the total
                // length that range handling works from.
                addVideoDataByRange(fileInputStream, fileInputStream.available(), response, request);
            }
        } else {
            VideoStreamProvider.VideoStreamData videoStreamData =
                    videoStreamProvider.getContent(videoDicomInstance);

            try (InputStream videoInputStream = videoStreamData.getInputStream()) {

                // When the stream data carries no length, the stream's available() count is used
                // as the total length instead.
                addVideoDataByRange(videoInputStream, videoStreamData.getLength() == null ? videoInputStream.available() : videoStreamData.getLength(), response, request);
            }
        }
    }

    /**
     * Writes the byte range requested in the Range header (or the whole stream) to the response.
     */
    private void addVideoDataByRange(
            InputStream videoInputStream,
            long length,
            HttpServletResponse response,
            HttpServletRequest request) throws Exception {
        // By default the whole stream is sent: a 5000-byte video gives start 0, end 4999 and
        // length 5000.
        long start = 0;
        long end = length - 1;
        long responseLength = length;

        // Range handling only runs when the Range header is present and non-empty.
        if (StringUtils.isNotEmpty(request.getHeader(HttpHeaders.RANGE))) {
            List<HttpRange> ranges;
            try {
                ranges = parseRangeHeader(request);
            } catch (IllegalArgumentException e) {
                log.error("Failed to parse video range header: " + request.getHeader(HttpHeaders.RANGE), e);

                response.sendError(HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE.value(), "Requested Range Not Satisfiable");
                return;
            }

            // parseRangeHeader allows at most one range, so the first element is the only one
            // used.
            HttpRange httpRange = ranges.iterator().next();

            // getRangeStart resolves suffix ranges against the total length: "bytes=-500" on 5000
            // bytes starts at 4500.
            start = httpRange.getRangeStart(responseLength);

            // An open-ended range such as "bytes=1000-" is capped at one buffer: with a buffer of
            // 1024 and 5000 bytes, end = min(2024, 4999) = 2024. Other forms use the end the
            // header gives, limited to length - 1.
            if (request.getHeader(HttpHeaders.RANGE).endsWith("-")) {
                end = HttpRange.createByteRange(start, start + videoProperties.getOutputStreamBufferLength()).getRangeEnd(responseLength);
            } else {
                end = httpRange.getRangeEnd(responseLength);
            }
        }

        // For start 1000 and end 2024 the body is 1025 bytes, since both ends are included.
        responseLength = (end - start) + 1;

        // The status is 206 even without a Range header, with the Content-Range covering the whole
        // stream.
        response.setStatus(HttpStatus.PARTIAL_CONTENT.value());
        // For example "bytes 1000-2024/5000", where the last figure is always the total length,
        // not the length of the slice.
        response.setHeader(HttpHeaders.CONTENT_RANGE, String.format("bytes %s-%s/%s", start, end, length));
        response.setContentLengthLong(responseLength);

        ServletOutputStream outputStream = response.getOutputStream();

        // Hands the servlet output stream, wrapped in ByteConsumer, to IOUtils together with the
        // start offset, the byte count and the configured buffer length.
        IOUtils.consumeStreamPartially(
                new ByteConsumer(outputStream),
                videoInputStream,
                start,
                responseLength,
                videoProperties.getOutputStreamBufferLength()
        );
    }

    /**
     * HttpRange.parseRanges throws IllegalArgumentException for a malformed header, and this
     * method throws the same type for more than one range, so the caller handles both cases in one
     * catch.
     */
    private List<HttpRange> parseRangeHeader(HttpServletRequest request) {
        List<HttpRange> ranges = HttpRange.parseRanges(request.getHeader(HttpHeaders.RANGE));

        if (ranges.size() > 1) {
            throw new IllegalArgumentException("Only single range type is supported");
        }

        return ranges;
    }

    /**
     * JSON body of prepareMpeg4, serialised through getStatus as for example {"status":"BUSY"}; a
     * null status would be left out.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    static class VideoConvertStatusResponse {

        Status status;

        VideoConvertStatusResponse(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * OK means conversion is done; BUSY means it is running or was just started.
         */
        enum Status {
            OK, BUSY
        }
    }

    /**
     * filtered defaults to true when the parameter is absent; storageId is parameter 4.
     */
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 4)
    @GetMapping(value = "/{imageUid:.*}/ecg", produces = "application/json")
    public EcgStructureResource loadEcg(
            final @PathVariable("studyUid") String studyUid,
            final @PathVariable("seriesUid") String seriesUid,
            final @PathVariable("imageUid") String imageUid,
            final @RequestParam(value = "filtered", defaultValue = "true") Boolean filtered,
            final @RequestParam("storageId") String storageId
    ) throws Exception {

        // The gateway's image stream goes straight to the ECG builder, and the built resource is
        // returned as the JSON response.
        return new EcgStructureResource.Builder(
            pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid)
        )
            .withFiltered(filtered)
            .build();
    }

    /**
     * Adapts the servlet output stream to the Consumer<byte[]> that IOUtils.consumeStreamPartially
     * feeds with chunks of video data.
     */
    static class ByteConsumer implements Consumer<byte[]> {

        final OutputStream outputStream;

        public ByteConsumer(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public void accept(byte[] bytes) {
            try {
                outputStream.write(bytes);
                // Flushing after each chunk sends it to the client at once instead of holding it
                // in a buffer.
                outputStream.flush();
            } catch (IOException e) {
                // Consumer.accept cannot throw checked exceptions, so a write failure such as a
                // closed client connection surfaces as UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        }
    }
}
