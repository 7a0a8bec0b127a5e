/*
 * Wraps a StudyResource with an optional token and a list of related history studies. Instances
 * are built from a StudyResource directly or from a StudyResponse, whose Study tag values and PACS
 * id are copied into a new resource. addHistoryStudy lazily creates the history list and skips
 * entries equal to one already there, where equality means the same study UID and storage id.
 * isGrantedStudy checks the main study and then each history entry against a UID and storage pair.
 */
package com.ellerel.meddream.md.auth.action;

import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.service.SearchService;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StudyWithHistory {

    private final StudyResource studyResource;
    /**
     * Null for instances made from a StudyResource and for every history entry made by
     * addHistoryStudy.
     */
    private final String token;

    /**
     * Null until the first addHistoryStudy or initHistoryIfNeed call, so getHistory may return
     * null.
     */
    private List<StudyWithHistory> history;

    public StudyWithHistory(StudyResource studyResource) {
        this.studyResource = studyResource;
        token = null;
    }

    public StudyWithHistory(StudyResponse studyResponse, String token) {
        // The response's PACS id becomes the storage id of the built resource.
        this(studyResponse.getPacsId(), studyResponse.getStudy(), token);
    }

    private StudyWithHistory(String storageId, Study study, String token) {
        this.token = token;
        // numeric arguments are DICOM tags (group << 16 | element)
        this.studyResource = new StudyResource.Builder(SearchService.getString(study, 2097165))
                .withPatientId(SearchService.getString(study, 1048608))
                .withPatientName(SearchService.getString(study, 1048592))
                .withModality(SearchService.getString(study, 524384))
                .withDate(SearchService.getString(study, 524320))
                .withTime(SearchService.getString(study, 524336))
                .withDescription(SearchService.getString(study, 528432))
                .withAccessionNumber(SearchService.getString(study, 524368))
                .withSourceAET(SearchService.getString(study, Tags.SOURCE_AE_TITLE))
                .withReceivedDate(SearchService.getString(study, Tags.STUDY_RECEIVED_DATE))
                .withStorageId(storageId)
                .build();
    }

    public void initHistoryIfNeed() {
        if (this.history == null) {
            this.history = new ArrayList<>();
        }
    }

    /**
     * contains uses equals, so a second response with the same UID and storage id is dropped; the
     * lookup is a linear scan.
     */
    public void addHistoryStudy(StudyResponse studyResponse) {
        initHistoryIfNeed();
        StudyWithHistory studyWithHistory = new StudyWithHistory(studyResponse, null);
        if (!history.contains(studyWithHistory)) {
            this.history.add(studyWithHistory);
        }
    }

    public void addHistoryStudy(StudyResource studyResource) {
        initHistoryIfNeed();
        StudyWithHistory studyWithHistory = new StudyWithHistory(studyResource);
        if (!history.contains(studyWithHistory)) {
            this.history.add(studyWithHistory);
        }
    }

    /**
     * Checks the main study first, then history in insertion order, stopping at the first match;
     * both arguments must be non-null.
     */
    public boolean isGrantedStudy(String studyUid, String storageId) {
        boolean ret = isSameStudy(studyUid, storageId, this);
        if (!ret && history != null) {
            for (StudyWithHistory study : history) {
                ret = isSameStudy(studyUid, storageId, study);
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The UID is compared ignoring case, the storage id exactly, so storage "PACS1" does not match
     * "pacs1".
     */
    static boolean isSameStudy(String studyUid, String storageId, StudyWithHistory study) {
        return studyUid.equalsIgnoreCase(study.getStudyResource().getUid())
                && storageId.equals(study.getStudyResource().getStorageId());
    }

    public String getToken() {
        return token;
    }

    public StudyResource getStudyResource() {
        return studyResource;
    }

    public String getStudyUid() {
        return studyResource.getUid();
    }

    public String getStorage() {
        return studyResource.getStorageId();
    }

    public String getPatientId() {
        return studyResource.getPatientId();
    }

    public List<StudyWithHistory> getHistory() {
        return history;
    }

    /**
     * Only UID and storage id take part in equality and hashCode; token and history are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StudyWithHistory)) return false;
        StudyWithHistory study = (StudyWithHistory) o;
        return Objects.equals(studyResource.getUid(), study.getStudyResource().getUid()) &&
                Objects.equals(studyResource.getStorageId(), study.getStudyResource().getStorageId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyResource.getUid(), studyResource.getStorageId());
    }

}
