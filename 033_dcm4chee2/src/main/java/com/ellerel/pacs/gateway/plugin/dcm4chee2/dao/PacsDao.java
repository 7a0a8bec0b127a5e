/*
 * Reads studies, instances and their stored files through JPA. findStudies runs a query built by
 * FindStudiesQueryBuilder from a filter map, findStudy loads one study together with its series,
 * instances and files, and findInstance loads one instance with its series, study, files and
 * filesystem. Each call opens its own EntityManager from the shared factory and closes it in
 * finally, so the entities come back already loaded by their fetch joins. Failures are wrapped in
 * Dcm4chee2PluginException, and a missing study or image is logged with the configured storage id.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.Config;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQuery;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query.FindStudiesQueryBuilder;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacsDao {
    private static final Logger LOG = LoggerFactory.getLogger(PacsDao.class);

    private EntityManagerFactory emf;
    private Config config;

    public PacsDao(EntityManagerFactory emf, Config config) {
        this.emf = emf;
        this.config = config;
    }

    /**
     * The builder turns the filters into JPQL text and a map of named parameters. The query
     * returns at most 1000 rows starting from the first, and each row is an Object[] whose columns
     * follow the builder's select list. Any exception, including one thrown while building, is
     * rethrown as "DAO exception".
     */
    public List<Object[]> findStudies(Map<Integer, Object> filters) {
        EntityManager em = emf.createEntityManager();
        try {
            FindStudiesQuery findStudiesQuery = new FindStudiesQueryBuilder(filters).build();
            Query query = em.createQuery(findStudiesQuery.getJpql())
                    .setFirstResult(0)
                    .setMaxResults(1000);
            // Each map entry becomes one named parameter, so the map keys must match the parameter
            // names in the built JPQL.
            findStudiesQuery.getParameters().forEach(query::setParameter);
            return (List<Object[]>) query.getResultList();
        } catch (Exception e) {
            throw new Dcm4chee2PluginException("DAO exception", e);
        } finally {
            em.close();
        }
    }

    /**
     * Left fetch joins load the series, instances and files in this same query, so a study with no
     * series, or a series with no instances, is still returned.
     */
    public StudyEntity findStudy(String uid) {
        EntityManager em = emf.createEntityManager();
        try {
            StringBuilder jpql = new StringBuilder();
            jpql.append("from StudyEntity s");
            jpql.append(" left join fetch s.series sr");
            jpql.append(" left join fetch sr.instances i");
            jpql.append(" left join fetch i.files f");
            jpql.append(" where s.uid = :uid");
            jpql.append(" order by");
            // Series numbers are sorted as integers. A value that trims to "*" ranks as -1 and a
            // null ranks as -2, so for the numbers "3", null, "*" and "1" the order is null, "*",
            // "1", "3". Any other value must be integer text for the cast to work.
            jpql.append(" cast((case when trim(sr.seriesNumber) = '*' then '-1' when sr.seriesNumber is null then '-2' else sr.seriesNumber end) as int) asc,");
            jpql.append(" cast((case when trim(i.instanceNumber) = '*' then '-1' when i.instanceNumber is null then '-2' else i.instanceNumber end) as int) asc,");
            // Primary keys break ties between equal numbers, so the order stays the same from run
            // to run.
            jpql.append(" sr.id asc, i.id asc");

            return (StudyEntity) em.createQuery(jpql.toString())
                    .setParameter("uid", uid)
                    .getSingleResult();
        } catch (NoResultException e) {
            // The NoResultException catch comes before the general one, so a missing study is
            // logged and reported as "Object not found" rather than as a DAO error.
            LOG.error("Study not found. storageId: {}, studyUid: {}.", config.getStorageId(), uid);
            throw new Dcm4chee2PluginException("Object not found", e);
        } catch (Exception e) {
            throw new Dcm4chee2PluginException("DAO exception", e);
        } finally {
            em.close();
        }
    }

    /**
     * These are inner fetch joins, so an instance with no file row, or a file with no filesystem,
     * is not matched and ends in "Object not found". All three UIDs must match the same row chain.
     */
    public InstanceEntity findInstance(String studyUid, String seriesUid, String imageUid) {
        EntityManager em = emf.createEntityManager();
        try {
            StringBuilder jpql = new StringBuilder();
            jpql.append("from InstanceEntity i")
                    .append(" join fetch i.series sr")
                    .append(" join fetch sr.study s")
                    .append(" join fetch i.files f")
                    .append(" join fetch f.fileSystem fs")
                    .append(" where s.uid = :studyUid and sr.uid = :seriesUid and i.sopInstanceUID = :imageUid");

            return (InstanceEntity) em.createQuery(jpql.toString())
                    .setParameter("studyUid", studyUid)
                    .setParameter("seriesUid", seriesUid)
                    .setParameter("imageUid", imageUid)
                    .getSingleResult();
        } catch (NoResultException e) {
            LOG.error("Image not found. storageId: {}, studyUid: {}, seriesUid: {}, imageUid: {}",
                    config.getStorageId(), studyUid, seriesUid, imageUid);
            throw new Dcm4chee2PluginException("Object not found", e);
        } catch (Exception e) {
            throw new Dcm4chee2PluginException("DAO exception", e);
        } finally {
            em.close();
        }
    }

}
