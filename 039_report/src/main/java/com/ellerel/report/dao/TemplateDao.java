package com.ellerel.report.dao;

import com.ellerel.report.entity.TemplateEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import static com.ellerel.report.dao.Jpql.FIND_TEMPLATES_BY_USER_JPQL;
import static com.ellerel.report.dao.Jpql.FIND_TEMPLATE_BY_ID_AND_USER_JPQL;

public class TemplateDao {
    private final EntityManagerFactory emf;

    public TemplateDao(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public List<TemplateEntity> list(String user) {
        EntityManager em = emf.createEntityManager();
        try {
            return em.createQuery(FIND_TEMPLATES_BY_USER_JPQL, TemplateEntity.class)
                .setParameter("user", user)
                .getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Stores a new template, or replaces the one with the entity's id; returns the id.
     */
    public Long save(TemplateEntity template) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            TemplateEntity saved = template;
            if (template.getId() == null) {
                em.persist(template);
            } else {
                saved = em.merge(template);
            }
            em.getTransaction().commit();
            return saved.getId();
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }

    public TemplateEntity find(Long id, String user) {
        EntityManager em = emf.createEntityManager();
        try {
            List<TemplateEntity> result = em.createQuery(FIND_TEMPLATE_BY_ID_AND_USER_JPQL, TemplateEntity.class)
                .setParameter("id", id)
                .setParameter("user", user)
                .getResultList();
            return result.isEmpty() ? null : result.get(0);
        } finally {
            em.close();
        }
    }

    public void delete(Long id, String user) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            em.createQuery(FIND_TEMPLATE_BY_ID_AND_USER_JPQL, TemplateEntity.class)
                .setParameter("id", id)
                .setParameter("user", user)
                .getResultList()
                .forEach(em::remove);
            em.getTransaction().commit();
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
