/*
 * Reads and changes the attachments of stored reports through JPA, opening a fresh EntityManager
 * for each call and closing it in finally. The two reads look up by primary key only. Each of the
 * two writes runs in one transaction. It loads the report by id and owning user, then reloads
 * every version sharing its study uid and storage id, newest first, and refuses to act unless the
 * requested report is the newest. Any exception rolls back an open transaction and is rethrown
 * unchanged.
 */
package com.ellerel.report.dao;

import com.ellerel.report.entity.AttachmentEntity;
import com.ellerel.report.entity.ReportEntity;
import com.ellerel.report.exception.ReportException;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import static com.ellerel.report.dao.Jpql.FIND_REPORTS_BY_UID_JPQL;
import static com.ellerel.report.dao.Jpql.FIND_REPORT_BY_ID_AND_USER_JPQL;
import static java.lang.String.format;

public class AttachmentDao {
    private final EntityManagerFactory emf;

    public AttachmentDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public List<AttachmentEntity> getAttachments(Long reportId) {
        EntityManager em = emf.createEntityManager();
        try {
            ReportEntity reportEntity = em.find(ReportEntity.class, reportId);
            // Returns null, not an empty list, when no report has this id; the service turns that
            // null into an empty list.
            return reportEntity != null ? reportEntity.getAttachments() : null;
        } finally {
            em.close();
        }
    }

    public AttachmentEntity getAttachment(Long id) {
        EntityManager em = emf.createEntityManager();
        try {
            return em.find(AttachmentEntity.class, id);
        } finally {
            em.close();
        }
    }

    public void deleteAttachment(Long reportId, Long attachmentId, String user) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();

            // getSingleResult throws NoResultException when the id does not belong to this user,
            // so another user's report never reaches the delete.
            ReportEntity reportEntity = em.createQuery(FIND_REPORT_BY_ID_AND_USER_JPQL, ReportEntity.class)
                .setParameter("id", reportId)
                .setParameter("user", user)
                .getSingleResult();

            List<ReportEntity> reportHistory = em.createQuery(FIND_REPORTS_BY_UID_JPQL, ReportEntity.class)
                .setParameter("uid", reportEntity.getStudyUid())
                .setParameter("storage", reportEntity.getStorageId())
                .getResultList();

            // The history query sorts by created descending, so element 0 is the latest version;
            // e.g. ids 7 (older) and 9 (newer) come back as [9, 7], and a request for report 7 is
            // rejected.
            if (reportHistory == null || reportHistory.isEmpty() || !reportHistory.get(0).getId().equals(reportId)) {
                throw new ReportException("Not the latest version of a report");
            }

            // Only attachments already linked to this report can match; an attachment id from
            // another report ends in the not-found exception.
            AttachmentEntity attachmentEntity = reportEntity.getAttachments().stream()
                .filter(item -> item.getId().equals(attachmentId))
                .findAny()
                .orElseThrow(() -> new ReportException(format("Attachment with id: %d not found", attachmentId)));

            // Takes the entity out of the report's collection as well as removing it, so the
            // managed report no longer holds it when the transaction commits.
            reportEntity.removeAttachment(attachmentEntity);
            em.remove(attachmentEntity);

            em.getTransaction().commit();
        } catch (Exception e) {
            // A failure can leave no transaction open, so rollback is attempted only while one is
            // active.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }

    public Set<AttachmentEntity> addAttachment(Long reportId, Set<AttachmentEntity> attachments, String user) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();

            ReportEntity reportEntity = em.createQuery(FIND_REPORT_BY_ID_AND_USER_JPQL, ReportEntity.class)
                .setParameter("id", reportId)
                .setParameter("user", user)
                .getSingleResult();

            List<ReportEntity> reportHistory = em.createQuery(FIND_REPORTS_BY_UID_JPQL, ReportEntity.class)
                .setParameter("uid", reportEntity.getStudyUid())
                .setParameter("storage", reportEntity.getStorageId())
                .getResultList();

            if (reportHistory == null || reportHistory.isEmpty() || !reportHistory.get(0).getId().equals(reportId)) {
                throw new ReportException("Not the latest version of a report");
            }

            // The entities are linked only through the report's addAttachment; nothing here calls
            // persist on them directly.
            for (AttachmentEntity attachment : attachments) {
                reportEntity.addAttachment(attachment);
            }

            em.getTransaction().commit();

            // Returns the very set it received, so the caller reads ids from the same entity
            // objects after commit.
            return attachments;
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }
}
