package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.http.MediaType.APPLICATION_OCTET_STREAM_VALUE;

import com.ellerel.meddream.md.auth.condition.ReportControllerCondition;
import com.ellerel.report.dto.AttachmentContent;
import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponse;
import com.ellerel.report.dto.Report;
import com.ellerel.report.dto.TemplateListItem;
import com.ellerel.report.service.ReportService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Conditional;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A study's report, the user's templates and a report's attachments, kept by the report service
 * (features.reports in system.json). The routes leave the print templates under /report/ (static
 * resources) free. A refusal of the service (ReportException) answers with its message.
 */
@RestController
@RequestMapping("/report")
@Conditional(ReportControllerCondition.class)
public class ReportController {

    private final ReportService reportService;

    public ReportController(ReportService reportService) {
        this.reportService = reportService;
    }

    private static String getUser() {
        return SecurityContextHolder.getContext().getAuthentication().getName();
    }

    @Secured("ROLE_REPORT_VIEW")
    @GetMapping(produces = APPLICATION_JSON_VALUE)
    public Report getReport(@RequestParam("studyUid") String studyUid, @RequestParam("storageId") String storageId) {
        return reportService.getReport(studyUid, storageId);
    }

    /**
     * The body is the report's content; a new version replaces the study's latest.
     */
    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(produces = APPLICATION_JSON_VALUE)
    public Report saveReport(@RequestParam("studyUid") String studyUid, @RequestParam("storageId") String storageId,
                             @RequestBody String content) {
        return reportService.saveReport(studyUid, storageId, content, getUser());
    }

    @Secured("ROLE_REPORT_VIEW")
    @GetMapping(value = "/templates", produces = APPLICATION_JSON_VALUE)
    public Map<String, List<TemplateListItem>> getTemplatesList() {
        return reportService.getTemplatesList(getUser());
    }

    /**
     * The body is the template's content; without an id a new template is made. Answers its id.
     */
    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/templates", produces = APPLICATION_JSON_VALUE)
    public Long saveTemplate(@RequestParam(value = "id", required = false) Long id, @RequestParam("group") String group,
                             @RequestParam("name") String name, @RequestBody String content) {
        return reportService.saveTemplate(id, group, name, content, getUser());
    }

    @Secured("ROLE_REPORT_VIEW")
    @GetMapping(value = "/templates/{id}")
    public String getTemplate(@PathVariable("id") Long id) {
        return reportService.getTemplate(id, getUser());
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @DeleteMapping("/templates/{id}")
    public void removeTemplate(@PathVariable("id") Long id) {
        reportService.removeTemplate(id, getUser());
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/{reportId}/attachments", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public Set<AttachmentResponse> addAttachment(@PathVariable("reportId") Long reportId,
                                                 @RequestBody Set<AttachmentPayload> attachments) {
        return reportService.addAttachment(reportId, attachments, getUser());
    }

    @Secured("ROLE_REPORT_VIEW")
    @GetMapping(value = "/{reportId}/attachments", produces = APPLICATION_JSON_VALUE)
    public List<AttachmentResponse> getAttachmentList(@PathVariable("reportId") Long reportId) {
        return reportService.getAttachmentList(reportId);
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @DeleteMapping("/{reportId}/attachments/{attachmentId}")
    public void removeAttachment(@PathVariable("reportId") Long reportId, @PathVariable("attachmentId") Long attachmentId) {
        reportService.removeAttachment(reportId, attachmentId, getUser());
    }

    /**
     * The attachment's bytes as its MIME type; an unknown attachment is empty.
     */
    @Secured("ROLE_REPORT_VIEW")
    @GetMapping("/attachments/{id}")
    public ResponseEntity<byte[]> downloadAttachment(@PathVariable("id") Long id) {
        AttachmentContent content = reportService.downloadAttachment(id);
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(content.getMimeType().isEmpty() ? APPLICATION_OCTET_STREAM_VALUE : content.getMimeType()))
                .body(content.getData());
    }
}
