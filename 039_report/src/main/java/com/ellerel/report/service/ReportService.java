/*
 * Sits between callers and the three DAOs. It validates input, turns request values into entities,
 * hands them to the DAOs and maps the entities that come back into DTOs. Every public method wraps
 * failures in ReportException, and most log their inputs first. Saving a report first looks up the
 * newest existing version so the DAO can move its attachments onto the new one. Attachment bytes
 * are converted between primitive and boxed arrays in both directions, because the entity holds
 * Byte[].
 */
package com.ellerel.report.service;

import com.ellerel.report.dao.AttachmentDao;
import com.ellerel.report.dao.ReportDao;
import com.ellerel.report.dao.TemplateDao;
import com.ellerel.report.dto.AttachmentContent;
import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponse;
import com.ellerel.report.dto.Report;
import com.ellerel.report.dto.TemplateListItem;
import com.ellerel.report.entity.AttachmentEntity;
import com.ellerel.report.entity.ReportEntity;
import com.ellerel.report.entity.TemplateEntity;
import com.ellerel.report.exception.ReportException;

import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import static java.time.format.DateTimeFormatter.ofPattern;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.emptySet;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.slf4j.LoggerFactory.getLogger;

public class ReportService {
    private static final Logger LOG = getLogger(ReportService.class);

    /**
     * Formats report creation times as year-month-day with 24-hour time to the second, for the
     * Report DTO.
     */
    public static final DateTimeFormatter DATE_TIME_FORMAT = ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ReportDao reportDao;

    private final TemplateDao templateDao;

    private final AttachmentDao attachmentDao;


    public ReportService(ReportDao reportDao, TemplateDao templateDao, AttachmentDao attachmentDao) {
        this.reportDao = reportDao;
        this.templateDao = templateDao;
        this.attachmentDao = attachmentDao;
    }

    public Report saveReport(String studyUid, String storageId, String content, String user) {
        try {
            // Rejects a null or empty user before any database work; the IllegalArgumentException
            // is caught below and rewrapped.
            validateUserValue(user);

            ReportEntity oldReportEntity = reportDao.find(studyUid, storageId);
            // With no earlier version the id passed on is 0, so ReportDao.save finds no old report
            // (barring a stored row with id 0) and copies no attachments.
            Long oldReportId = oldReportEntity != null ? oldReportEntity.getId() : 0L;

            ReportEntity reportEntity = new ReportEntity();
            reportEntity.setStudyUid(studyUid);
            reportEntity.setStorageId(storageId);
            reportEntity.setContent(content);
            reportEntity.setUser(user);
            // The returned Report comes from a fresh reload, so its id and created time are the
            // stored ones.
            return asReport(reportDao.save(reportEntity, oldReportId));
        } catch (Exception e) {
            LOG.error("Failed to save a report. uid: {}, storageId: {}, content size: {}, user: {}",
                studyUid,
                storageId,
                content != null ? content.length() : 0,
                user);
            // Validation failures and DAO errors alike reach the caller as ReportException, with
            // the original as cause.
            throw new ReportException("Failed to save a report", e);
        }
    }

    public Report getReport(String studyUid, String storageId) {
        try {
            // A missing report yields null rather than an exception, since asReport passes null
            // through.
            return asReport(reportDao.find(studyUid, storageId));
        } catch (Exception e) {
            throw new ReportException("Failed to get a report", e);
        }
    }

    /**
     * Null in, null out; otherwise getCreated must be non-null or format throws.
     */
    private Report asReport(ReportEntity reportEntity) {
        if (reportEntity != null) {
            return new Report(
                reportEntity.getId(),
                reportEntity.getContent(),
                reportEntity.getCreated().format(DATE_TIME_FORMAT),
                reportEntity.getUser());
        }

        return null;
    }

    public Map<String, List<TemplateListItem>> getTemplatesList(String user) {
        try {
            return asTemplateList(templateDao.list(user));
        } catch (Exception e) {
            throw new ReportException("Failed to get a list of templates", e);
        }
    }

    private Map<String, List<TemplateListItem>> asTemplateList(List<TemplateEntity> templateEntityList) {
        if (templateEntityList == null) {
            return emptyMap();
        }

        // Groups by node in first-seen order; e.g. templates with nodes A, A, B give {A=[2 items],
        // B=[1 item]}, and each list keeps the input order.
        return templateEntityList.stream()
            .collect(groupingBy(
                TemplateEntity::getNode,
                LinkedHashMap::new,
                mapping(
                    entity -> new TemplateListItem(entity.getId(), entity.getNode(), entity.getName()),
                    toList())));
    }

    public Long saveTemplate(Long id, String group, String name, String content, String user) {
        try {
            // Same check as validateUserValue, done inline.
            if (user == null || user.isEmpty()) {
                throw new IllegalArgumentException("Invalid 'user' value");
            }

            TemplateEntity templateEntity = new TemplateEntity();
            // A null, zero or negative id is left unset, so the entity reaches the DAO without an
            // id; only a positive id is copied over.
            if (id != null && id > 0L) {
                templateEntity.setId(id);
            }

            templateEntity.setName(name);
            templateEntity.setNode(group);
            templateEntity.setContent(content);
            templateEntity.setUser(user);

            return templateDao.save(templateEntity);
        } catch (Exception e) {
            LOG.error("Failed to save a template. id: {}, group: {}, name: {}, content size: {}, user: {}",
                id,
                group,
                name,
                content != null ? content.length() : 0,
                user);
            throw new ReportException("Failed to save a template", e);
        }
    }

    public String getTemplate(Long id, String user) {
        try {
            TemplateEntity templateEntity = templateDao.find(id, user);
            if (templateEntity == null || templateEntity.getContent() == null) {
                // A missing template and a template without content both come back as an empty
                // string.
                return "";
            }

            return templateEntity.getContent();
        } catch (Exception e) {
            LOG.error("Failed to get a content of the template. id: {},  user: {}", id, user);
            throw new ReportException("Failed to get a content of the template", e);
        }
    }

    public void removeTemplate(Long id, String user) {
        try {
            templateDao.delete(id, user);
        } catch (Exception e) {
            LOG.error("Failed to delete a template. id: {},  user: {}", id, user);
            throw new ReportException("Failed to delete a template", e);
        }
    }

    public Set<AttachmentResponse> addAttachment(Long reportId, Set<AttachmentPayload> attachments, String user) {
        try {
            // Null or empty input returns early, without touching the DAO or checking the report.
            if (attachments == null || attachments.isEmpty()) {
                return emptySet();
            }

            Set<AttachmentEntity> attachmentEntities = attachments.stream()
                .map(item -> {
                    AttachmentEntity entity = new AttachmentEntity();
                    entity.setFileName(item.getFileName());
                    entity.setMimeType(item.getMimeType());
                    entity.setSize(item.getSize());
                    // item.getData() must be non-null, because toByteObjectArray reads its length.
                    entity.setData(toByteObjectArray(item.getData()));

                    return entity;
                })
                .collect(toSet());

            // The LinkedHashSet keeps whatever order the DAO's returned set iterates in.
            return attachmentDao.addAttachment(reportId, attachmentEntities, user)
                .stream()
                .map(item -> new AttachmentResponse(item.getId(), item.getFileName()))
                .collect(toCollection(LinkedHashSet::new));
        } catch (ReportException e) {
            LOG.error("Failed to add attachments. report id: {},  user: {}, attachments: {}", reportId, user, attachments);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            LOG.error("Failed to add attachments. report id: {},  user: {}, attachments: {}", reportId, user, attachments);
            throw new ReportException("Failed to add attachments", e);
        }
    }

    public List<AttachmentResponse> getAttachmentList(Long reportId) {
        try {
            // Null from the DAO, when no report has this id, becomes an empty list.
            return asAttachmentResponseList(attachmentDao.getAttachments(reportId));

        } catch (Exception e) {
            throw new ReportException("Failed to get a list of attachments", e);
        }
    }

    private List<AttachmentResponse> asAttachmentResponseList(List<AttachmentEntity> attachmentEntities) {
        if (attachmentEntities == null) {
            return emptyList();
        }

        return attachmentEntities.stream()
            .map(item -> new AttachmentResponse(item.getId(), item.getFileName()))
            .collect(toCollection(LinkedList::new));
    }

    public void removeAttachment(Long reportId, Long attachmentId, String user) {
        try {
            attachmentDao.deleteAttachment(reportId, attachmentId, user);
        } catch (ReportException e) {
            LOG.error("Failed to remove an attachment. report id: {}, attachmentId: {}, user: {}", reportId, attachmentId, user);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            LOG.error("Failed to remove an attachment. report id: {}, attachmentId: {}, user: {}", reportId, attachmentId, user);
            throw new ReportException("Failed to remove an attachment", e);
        }
    }

    public AttachmentContent downloadAttachment(Long id) {
        try {
            AttachmentEntity attachmentEntity = attachmentDao.getAttachment(id);
            if (attachmentEntity != null) {
                // getData returns boxed bytes that are unboxed one by one; AttachmentContent then
                // copies the array again.
                return new AttachmentContent(attachmentEntity.getMimeType(), toBytePrimitiveArray(attachmentEntity.getData()));
            }

            LOG.warn("Attachment not found, id: {}", id);
            // An unknown id does not throw; it yields an empty MIME type and zero bytes, logged
            // only as a warning.
            return new AttachmentContent("", new byte[0]);
        } catch (Exception e) {
            throw new ReportException("Failed to download an attachment", e);
        }
    }

    /**
     * Unboxes element by element; a null element throws NullPointerException, which the calling
     * method wraps.
     */
    private byte[] toBytePrimitiveArray(Byte[] bytes) {
        long start = System.currentTimeMillis();

        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
        }

        LOG.debug("Convert Byte[] -> byte[]. Length: {}. Duration: {} ms", bytes.length, (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * Boxes each byte; the debug-level timing log shows the cost for large uploads.
     */
    private Byte[] toByteObjectArray(byte[] bytes) {
        long start = System.currentTimeMillis();

        Byte[] result = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
        }

        LOG.debug("Convert byte[] -> Byte[]. Length: {}. Duration: {} ms", bytes.length, (System.currentTimeMillis() - start));
        return result;
    }

    private void validateUserValue(String user) {
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("Invalid 'user' value");
        }
    }

}
