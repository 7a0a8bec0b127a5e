/*
 * Delivers an instance's video as an InputStream, built on the cache file that the inherited
 * prepareContent produces in VideoStorage. A cache file under 100 bytes is read as JSON giving an
 * offset and a length. In that case the instance is streamed from the PACS gateway and advanced to
 * that offset. A larger file is streamed directly. VideoStreamData carries the stream together
 * with the offset and length, and both of these are null in the direct case.
 */
package com.ellerel.meddream.content.provider.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.VideoStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VideoStreamProvider extends PreparableContentProvider<VideoStreamProvider.VideoStreamData, InstanceId> {
    /**
     * A single mapper is shared by all calls; Jackson's ObjectMapper can be used concurrently for
     * reads like this one.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Autowired
    VideoStorage videoStorage;
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;

    public VideoStreamProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        return videoStorage;
    }

    @Override
    public VideoStreamData getContent(InstanceId param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        File file = getStorage().getCacheFile(cacheFile);

        // The 100-byte size is the only thing that separates the JSON offset/length descriptor
        // from a cached video file.
        if (file.length() < 100) {
            TypeReference<HashMap<String, Long>> typeRef = new TypeReference<HashMap<String, Long>>() {
            };

            //small cache file holds only the offset and length of the video inside the instance
            Map<String, Long> map = OBJECT_MAPPER.readValue(file, typeRef);
            InputStream inputStream = pacsGatewayWrapper.getImageInputStream(param.getStorageId(), param.getStudyUid(), param.getSeriesUid(), param.getInstanceUid());
            // The map must contain "offset", because unboxing a missing value into a long throws
            // NullPointerException.
            long remaining = map.get("offset");
            // skip may move fewer bytes than asked, or none, so it is repeated. When skip makes no
            // progress, a single read tells a stall apart from end of stream. Example: offset
            // 1000, skip moves 600 and then 0; the read succeeds, so remaining goes from 400 to
            // 399 and skipping continues. At end of stream the loop stops early with the stream at
            // its end.
            while (remaining > 0) {
                long skipped = inputStream.skip(remaining);
                if (skipped <= 0) {
                    if (inputStream.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
            // The offset and length are passed on as read from the map, so the caller can limit
            // reading to length bytes from the current position.
            return new VideoStreamData(inputStream, map.get("offset"), map.get("length"));
        }

        // Offset and length stay null here, which tells the caller the stream is the whole video
        // file.
        return new VideoStreamData(new FileInputStream(getStorage().getCacheFile(cacheFile)));
    }

    /**
     * Pairs the stream with an optional byte range; the receiver of this object is responsible for
     * closing the stream.
     */
    public static class VideoStreamData {
        private final InputStream inputStream;
        private final Long offset;
        private final Long length;

        public VideoStreamData(InputStream inputStream) {
            this.inputStream = inputStream;
            this.offset = null;
            this.length = null;
        }

        public VideoStreamData(InputStream inputStream, Long offset, Long length) {
            this.inputStream = inputStream;
            this.offset = offset;
            this.length = length;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public Long getOffset() {
            return offset;
        }

        public Long getLength() {
            return length;
        }
    }
}
