package com.ellerel.report.service;

import com.ellerel.report.dao.AttachmentDao;
import com.ellerel.report.dao.ReportDao;
import com.ellerel.report.dao.TemplateDao;
import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponse;
import com.ellerel.report.dto.Report;
import com.ellerel.report.dto.TemplateListItem;
import com.ellerel.report.exception.ReportException;
import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.Location;
import org.flywaydb.core.api.configuration.ClassicConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The report service over the store that 022's ReportConfiguration builds: H2, Flyway from
 * classpath:/report/db/h2, Hibernate validating the entities against it.
 */
@SpringJUnitConfig(ReportServiceTest.ReportStore.class)
class ReportServiceTest {

    @Configuration
    static class ReportStore {
        @Bean
        DataSource reportDataSource() {
            DataSourceProperties properties = new DataSourceProperties();
            properties.setUrl("jdbc:h2:mem:report;DB_CLOSE_DELAY=-1");
            properties.setUsername("sa");
            return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
        }

        @Bean
        LocalContainerEntityManagerFactoryBean reportEntityManagerFactory(DataSource reportDataSource) {
            ClassicConfiguration configuration = new ClassicConfiguration();
            configuration.setDataSource(reportDataSource);
            configuration.setBaselineOnMigrate(true);
            configuration.setValidateOnMigrate(false);
            configuration.setLocations(new Location("classpath:/report/db/h2"));
            new Flyway(configuration).migrate();

            LocalContainerEntityManagerFactoryBean emf = new EntityManagerFactoryBuilder(new HibernateJpaVendorAdapter(), new HashMap<>(), null)
                .dataSource(reportDataSource)
                .packages("com.ellerel.report.entity")
                .persistenceUnit("report")
                .build();
            emf.setJpaPropertyMap(Map.of("hibernate.hbm2ddl.auto", "validate", "hibernate.dialect", "org.hibernate.dialect.H2Dialect"));
            return emf;
        }

        @Bean
        ReportService reportService(LocalContainerEntityManagerFactoryBean factory) {
            return new ReportService(new ReportDao(factory.getNativeEntityManagerFactory()),
                new TemplateDao(factory.getNativeEntityManagerFactory()),
                new AttachmentDao(factory.getNativeEntityManagerFactory()));
        }
    }

    @Autowired
    ReportService reportService;

    private static AttachmentPayload payload(String fileName, byte[] data) {
        AttachmentPayload payload = new AttachmentPayload();
        payload.setFileName(fileName);
        payload.setMimeType("text/plain");
        payload.setSize((long) data.length);
        payload.setData(data);
        return payload;
    }

    private static List<String> fileNames(List<AttachmentResponse> attachments) {
        return attachments.stream().map(AttachmentResponse::getFileName).sorted().collect(toList());
    }

    @Test
    void savesReportsAndReadsTheLatestVersionOfEach() {
        Report first = reportService.saveReport("1.2.1", "pacs", "<p>first</p>", "doctor");
        reportService.saveReport("1.2.2", "pacs", "<p>other study</p>", "doctor");
        Report second = reportService.saveReport("1.2.1", "pacs", "<p>second</p>", "nurse");

        Report read = reportService.getReport("1.2.1", "pacs");
        assertNotEquals(first.getId(), second.getId());
        assertEquals(second.getId(), read.getId());
        assertEquals("<p>second</p>", read.getContent());
        assertEquals("nurse", read.getUser());
        assertEquals(second.getCreated(), read.getCreated());
        assertEquals("<p>other study</p>", reportService.getReport("1.2.2", "pacs").getContent());
        assertEquals(null, reportService.getReport("1.2.1", "other pacs"));
    }

    @Test
    void storesAttachmentsThatANewVersionKeeps() {
        Long reportId = reportService.saveReport("1.3.1", "pacs", "report", "doctor").getId();
        Set<AttachmentResponse> added = reportService.addAttachment(reportId,
            Set.of(payload("a.txt", new byte[] {1, 2}), payload("b.txt", new byte[] {3})), "doctor");
        AttachmentResponse a = added.stream().filter(item -> item.getFileName().equals("a.txt")).findAny().get();

        Long newReportId = reportService.saveReport("1.3.1", "pacs", "report 2", "doctor").getId();

        assertEquals(List.of("a.txt", "b.txt"), fileNames(reportService.getAttachmentList(reportId)));
        assertEquals(List.of("a.txt", "b.txt"), fileNames(reportService.getAttachmentList(newReportId)));
        assertEquals("text/plain", reportService.downloadAttachment(a.getId()).getMimeType());
        assertArrayEquals(new byte[] {1, 2}, reportService.downloadAttachment(a.getId()).getData());
    }

    @Test
    void removesAnAttachmentFromTheLatestVersionOnly() {
        Long oldReportId = reportService.saveReport("1.4.1", "pacs", "report", "doctor").getId();
        Long attachmentId = reportService.addAttachment(oldReportId, Set.of(payload("a.txt", new byte[] {1})), "doctor")
            .iterator().next().getId();
        Long reportId = reportService.saveReport("1.4.1", "pacs", "report 2", "doctor").getId();

        ReportException e = assertThrows(ReportException.class,
            () -> reportService.removeAttachment(oldReportId, attachmentId, "doctor"));
        assertEquals("Not the latest version of a report", e.getMessage());

        reportService.removeAttachment(reportId, attachmentId, "doctor");
        assertEquals(List.of(), reportService.getAttachmentList(reportId));
        assertEquals(List.of("a.txt"), fileNames(reportService.getAttachmentList(oldReportId)));
    }

    @Test
    void addingToAnUnknownReportFails() {
        ReportException e = assertThrows(ReportException.class,
            () -> reportService.addAttachment(987654L, Set.of(payload("a.txt", new byte[] {1})), "doctor"));
        assertEquals("Failed to add attachments", e.getMessage());
        assertInstanceOf(NoResultException.class, e.getCause());
    }

    @Test
    void storesListsReplacesAndRemovesTemplatesOfAUser() {
        Long chest = reportService.saveTemplate(null, "CT", "chest", "chest text", "radiologist");
        Long head = reportService.saveTemplate(null, "CT", "head", "head text", "radiologist");
        Long knee = reportService.saveTemplate(null, "MR", "knee", "knee text", "radiologist");
        reportService.saveTemplate(null, "CT", "foreign", "text", "someone else");

        assertEquals(chest, reportService.saveTemplate(chest, "CT", "chest", "new chest text", "radiologist"));
        assertEquals("new chest text", reportService.getTemplate(chest, "radiologist"));
        assertEquals("", reportService.getTemplate(chest, "someone else"));

        Map<String, List<TemplateListItem>> templates = reportService.getTemplatesList("radiologist");
        assertEquals(List.of("CT", "MR"), List.copyOf(templates.keySet()));
        assertEquals(List.of(chest, head), templates.get("CT").stream().map(TemplateListItem::getId).collect(toList()));
        assertEquals("knee", templates.get("MR").get(0).getName());

        reportService.removeTemplate(head, "radiologist");
        assertEquals(List.of(chest), reportService.getTemplatesList("radiologist").get("CT").stream()
            .map(TemplateListItem::getId).collect(toList()));
    }
}
