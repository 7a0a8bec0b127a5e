/*
 * Stores and loads reports through JPA, with one EntityManager per call. A save persists a new
 * report version and carries an older version's attachments onto it in one transaction, then
 * reloads the result. Lookups return either the newest version for a study uid and storage id, or
 * the report with a given id.
 */
package com.ellerel.report.dao;

import com.ellerel.report.entity.ReportEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import static com.ellerel.report.dao.Jpql.FIND_REPORTS_BY_UID_JPQL;
import static com.ellerel.report.dao.Jpql.FIND_REPORT_BY_ID_JPQL;

public class ReportDao {
    private final EntityManagerFactory emf;

    public ReportDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public ReportEntity save(ReportEntity report, Long oldReportId) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();

            em.persist(report);
            // For oldReportId 0, when no row has that id, find returns null and nothing is copied.
            ReportEntity oldReport = em.find(ReportEntity.class, oldReportId);
            if (oldReport != null && oldReport.getAttachments() != null && !oldReport.getAttachments().isEmpty()) {
                oldReport.getAttachments().stream()
                    .forEach(report::addAttachment);
            }

            em.getTransaction().commit();

            // Reloads through find(Long), which opens its own EntityManager after this commit.
            return find(report.getId());
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }

    public ReportEntity find(String studyUid, String storageId) {
        EntityManager em = emf.createEntityManager();
        try {
            String jpql = FIND_REPORTS_BY_UID_JPQL;

            List<ReportEntity> result = em.createQuery(jpql, ReportEntity.class)
                .setParameter("uid", studyUid)
                .setParameter("storage", storageId)
                .getResultList();

            // Null when no version exists; otherwise the newest, per the query's ordering.
            return result != null && !result.isEmpty() ? result.get(0) : null;
        } finally {
            em.close();
        }
    }

    public ReportEntity find(Long id) {
        EntityManager em = emf.createEntityManager();
        try {
            // Throws NoResultException instead of returning null when no report has this id.
            return em.createQuery(FIND_REPORT_BY_ID_JPQL, ReportEntity.class)
                .setParameter("id", id)
                .getSingleResult();
        } finally {
            em.close();
        }
    }
}
