/*
 * Holds the JPQL strings shared by this package's DAOs; each caller must bind the named parameters
 * (:id, :user, :uid, :storage) that its string uses.
 */
package com.ellerel.report.dao;

class Jpql {
    private Jpql() {
    }

    static final String FIND_REPORT_BY_ID_JPQL = "from ReportEntity r where r.id = :id";

    static final String FIND_REPORT_BY_ID_AND_USER_JPQL = "from ReportEntity r where r.id = :id and r.user = :user";

    /**
     * Newest version first, with attachments fetched in the same query.
     */
    static final String FIND_REPORTS_BY_UID_JPQL = "from ReportEntity r left join fetch r.attachments a where r.studyUid = :uid and r.storageId = :storage order by r.created desc";

    static final String FIND_TEMPLATES_BY_USER_JPQL = "from TemplateEntity t where t.user = :user order by t.node, t.name";

    static final String FIND_TEMPLATE_BY_ID_AND_USER_JPQL = "from TemplateEntity t where t.id = :id and t.user = :user";

}
