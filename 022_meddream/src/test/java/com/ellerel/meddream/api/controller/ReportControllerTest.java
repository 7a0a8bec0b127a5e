package com.ellerel.meddream.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponse;
import com.ellerel.report.exception.ReportException;
import com.ellerel.report.service.ReportService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The back end started with the report feature on (features.reports in system.json, the report
 * store on H2): Flyway builds the report schema and the report service stores and reads back.
 */
@SpringBootTest(properties = {
        "com.ellerel.settings.fileLocation=${user.dir}/run/settings-report",
        "report.datasource.url=jdbc:h2:mem:report;DB_CLOSE_DELAY=-1",
        "report.datasource.username=sa",
        "report.datasource.password="})
class ReportConfigurationTest {
    static final Path SETTINGS = Paths.get("run/settings-report");

    @Autowired
    ReportService reportService;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        FileSystemUtils.deleteRecursively(SETTINGS);
        Files.createDirectories(SETTINGS);
        Files.write(SETTINGS.resolve("system.json"), "{\"features\":{\"reports\":true}}".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void storesAndReadsReportsAndTheirAttachments() {
        Long chest = reportService.saveReport("1.2.5.1", "filesystem", "<p>chest</p>", "user").getId();
        reportService.saveReport("1.2.5.2", "filesystem", "<p>knee</p>", "user");
        Long attachment = reportService.addAttachment(chest, Set.of(scan()), "user").iterator().next().getId();

        assertEquals("<p>chest</p>", reportService.getReport("1.2.5.1", "filesystem").getContent());
        assertEquals("<p>knee</p>", reportService.getReport("1.2.5.2", "filesystem").getContent());
        assertEquals(List.of("scan.txt"), reportService.getAttachmentList(chest).stream()
                .map(AttachmentResponse::getFileName).collect(Collectors.toList()));
        assertArrayEquals(new byte[] {1, 2, 3}, reportService.downloadAttachment(attachment).getData());
    }

    @Test
    void storesAndReadsTemplates() {
        Long chest = reportService.saveTemplate(null, "CT", "chest", "chest text", "user");
        reportService.saveTemplate(null, "MR", "knee", "knee text", "user");

        assertEquals("chest text", reportService.getTemplate(chest, "user"));
        assertEquals(List.of("CT", "MR"), List.copyOf(reportService.getTemplatesList("user").keySet()));
    }

    @Test
    void anUnknownReportTakesNoAttachments() {
        ReportException e = assertThrows(ReportException.class,
                () -> reportService.addAttachment(987654L, Set.of(scan()), "user"));
        assertEquals("Failed to add attachments", e.getMessage());
    }

    private static AttachmentPayload scan() {
        AttachmentPayload scan = new AttachmentPayload();
        scan.setFileName("scan.txt");
        scan.setMimeType("text/plain");
        scan.setSize(3L);
        scan.setData(new byte[] {1, 2, 3});
        return scan;
    }

    /** The batch job repository keeps its own database beside the report store. */
    @Test
    void theBatchJobsKeepTheirOwnDatabase(@Autowired JobExplorer jobs, @Autowired @Qualifier("reportDataSource") DataSource report)
            throws Exception {
        assertEquals(List.of(), jobs.getJobInstances("preparationJob", 0, 1));
        try (Connection connection = report.getConnection()) {
            assertEquals(false, connection.getMetaData().getTables(null, null, "BATCH_JOB_INSTANCE", null).next());
        }
    }
}
