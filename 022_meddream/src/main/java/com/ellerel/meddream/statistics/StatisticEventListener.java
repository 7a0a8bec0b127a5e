/*
 * Appends each enabled statistic event to a monthly file as a tamper-evident hash chain. Each line
 * is the event's JSON, a semicolon, and a SHA-256 hex digest of that JSON joined with the previous
 * line's digest. At startup, afterPropertiesSet restores the last digest from the current month's
 * file, so the chain continues across restarts. Every write goes through one synchronized method,
 * so lines and digests stay in the same order.
 */
package com.ellerel.meddream.statistics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.configuration.StatisticsProperties;
import com.ellerel.meddream.statistics.model.AbstractEvent;
import com.ellerel.meddream.statistics.model.StatisticEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class StatisticEventListener implements ApplicationListener<StatisticEvent>, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(StatisticEventListener.class);
    private final ObjectMapper objectMapper;
    private final StatisticsProperties statisticsProperties;
    /**
     * Digest of the most recently written line, fed into the next line's digest; it keeps its
     * initial value when no earlier line was found.
     */
    String lastHash = "";

    public StatisticEventListener(StatisticsProperties statisticsProperties) throws IOException {
        objectMapper = new ObjectMapper();
        this.statisticsProperties = statisticsProperties;
        Files.createDirectories(statisticsProperties.getFileLocation());
    }

    /**
     * Runs once after construction. It reads only the final line of the current month's file, and
     * read errors are logged rather than stopping startup.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        File file = getFile();
        if (file.exists()) {
            try (ReversedLinesFileReader reader = new ReversedLinesFileReader(file, Constants.DEFAULT_CHARSET)) {
                String line = reader.readLine();
                if (!StringUtils.isEmpty(line) && line.contains(";")) {
                    // Uses the last semicolon because the JSON part may itself contain semicolons,
                    // while the digest never does.
                    lastHash = line.substring(line.lastIndexOf(';') + 1);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void onApplicationEvent(StatisticEvent event) {
        if (statisticsProperties.isEnabled()){
            writeToFile(event.getAbstractEvent());
        }
    }

    /**
     * Synchronized so two events cannot interleave, which would break both the file lines and the
     * digest chain; any failure is logged and swallowed.
     */
    private synchronized void writeToFile(AbstractEvent event) {
        try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile().toString(), true), Constants.DEFAULT_CHARSET))) {
            String content = makeContent(event);
            lastHash = DigestUtils.sha256Hex(content + lastHash);
            bufferedWriter.write(content);
            bufferedWriter.write(";");
            bufferedWriter.write(lastHash);
            bufferedWriter.write("\n");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * The file name follows the current month, for example a four-digit year, a dash and a
     * two-digit month, then .stat. A new month starts a new file, but the in-memory digest carries
     * over.
     */
    File getFile() {
        return statisticsProperties.getFileLocation().resolve(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM")) + ".stat").toFile();
    }

    private String makeContent(AbstractEvent event) throws JsonProcessingException {
        return objectMapper.writeValueAsString(event);
    }
}
