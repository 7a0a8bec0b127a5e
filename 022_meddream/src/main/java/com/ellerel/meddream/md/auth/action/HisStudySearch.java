/*
 * Deprecated study lookup that turns lists of comma-separated "id;storageId" entries for patients
 * and accession numbers into PACS gateway queries and puts the studies found into a
 * caller-supplied map keyed by study UID. Callers set the inputs with addPatients and
 * addAccessionNumbers, can test hasData, and then call addStudies. addStudies searches by
 * accession number alone, by patient alone, or by both, in which case accession results are kept
 * only for the listed patients. Every stored result carries a null token.
 */
package com.ellerel.meddream.md.auth.action;

import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@Deprecated
public class HisStudySearch {
    private final static Logger log = LoggerFactory.getLogger(HisStudySearch.class);
    
    private PacsGatewayWrapper pacsGatewayWrapper;
    /**
     * Raw input strings; each may hold several comma-separated "id;storageId" entries, which are
     * parsed only in addStudies.
     */
    private List<String> patients = new ArrayList<>();
    private List<String> accessionNumbers = new ArrayList<>();
    
    public HisStudySearch(PacsGatewayWrapper pacsGatewayWrapper) {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
    }
    
    /**
     * Replaces any earlier list rather than appending to it; null leaves it empty.
     */
    public void addPatients(List<String> items) {
        patients.clear();
        
        if (items != null) {
            patients.addAll(items);
        }
    }

    public void addAccessionNumbers(List<String> items) {
        accessionNumbers.clear();
        
        if (items != null) {
            accessionNumbers.addAll(items);
        }
    }
    
    public boolean hasData() {
        return !patients.isEmpty() || !accessionNumbers.isEmpty();
    }
    
    /**
     * Accession entries always need a storage id. Patient entries need one only when no valid
     * accession entry exists, because in the combined search the storage comes from the accession
     * entry. Example: accessions ["A1;S1"] and patients ["P1"] give {A1=S1} and {P1=""} and run
     * the combined search; accessions ["A1"] alone yield nothing, so the patients then require
     * their own storage ids.
     */
    public void addStudies(Map<String, StudyWithHistory> resultMap) {        
        Map<String, String> accessionNumberMap = filterData(accessionNumbers, true, "accession number");            
        boolean hasAccessionNumber = !accessionNumberMap.isEmpty();
        
        Map<String, String> patientMap = filterData(patients, !hasAccessionNumber, "patient");
        boolean hasPatient = !patientMap.isEmpty();
        
        if (hasAccessionNumber) {
            if (hasPatient) {
                // Accession number and patient (combination)
                addStudiesByAccessionNumberAndPatient(accessionNumberMap, patientMap, resultMap);
            }
            else {
                // Only accession number
                addStudiesByAccessionNumber(accessionNumberMap, resultMap);
            }
        }
        else if (hasPatient) {
            // Only patient
            addStudiesByPatient(patientMap, resultMap);
        }                
    }
    
    /**
     * Splits each item on "," and then on ";", taking part 0 as the id and part 1 as the storage
     * id. Example with validation: "A1;S1,A2;S2,A3" gives {A1=S1, A2=S2}, and A3 is logged and
     * skipped. A repeated id takes the later storage but keeps its first position in the
     * LinkedHashMap. Without validation every value is "".
     */
    private Map<String, String> filterData(List<String> items, boolean validateStorageId, String name) {
        Map<String, String> result = new LinkedHashMap<>();
        
        if (items.isEmpty()) {
            return result;
        }
        
        for (String item : items) {
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            
            String[] itemComponents = item.split(",");
            
            for (String itemComponent : itemComponents) {
                if (StringUtils.isEmpty(itemComponent)) {
                    continue;
                }
                
                String[] itemParts = itemComponent.split(";");
                
                // A component made only of semicolons splits to an empty array, and ";S1" gives an
                // empty first part; both are logged and skipped.
                if (itemParts.length == 0 || StringUtils.isEmpty(itemParts[0])) {
                    log.error("Skip missing {} for {}", name, itemComponent);
                    
                    continue;
                }
                
                if (validateStorageId) {
                    if (itemParts.length >= 2 && !StringUtils.isEmpty(itemParts[1])) {
                        result.put(itemParts[0], itemParts[1]);
                    }
                    else {
                        log.error("Skip missing {} storage id for {}", name, itemComponent);
                    }
                }
                else {
                    result.put(itemParts[0], "");
                }
            }
        }
        
        return result;
    }
    
    /**
     * With a single patient, the patient id is a query filter; with several, the patient id is
     * requested as a field and checked afterwards against the map keys by exact match. Each
     * gateway call uses the storage id of the accession entry. Results overwrite any entry already
     * in the map for the same UID.
     */
    private void addStudiesByAccessionNumberAndPatient(Map<String, String> accessionNumberMap, Map<String, String> patientMap, Map<String, StudyWithHistory> resultMap) {
        // Accession number and patient (combination)

        SearchAPI.Query query = new SearchAPI.Query();
        query.addField(Tags.STUDY_INSTANCE_UID);
        
        boolean onePatient = (patientMap.size() == 1);
        
        if (onePatient) {
            // Single patient
            String patientId = patientMap.entrySet().iterator().next().getKey();
            
            query.addFilter(Tags.PATIENT_ID, patientId);
            query.addFilter(Tags.STRICT_PATIENT_ID, "");
        }        
        else {
            // Several patients
            query.addField(Tags.PATIENT_ID);
        }
        
        // The same query object is reused, and its accession filters are added again on every pass
        // of the loop.
        for (Map.Entry<String, String> item : accessionNumberMap.entrySet()) {
            query.addFilter(Tags.ACCESSION_NUMBER, item.getKey());
            query.addFilter(Tags.STRICT_ACCESSION_NUMBER, "");
            
            Collection<StudyResponse> studyResponses = pacsGatewayWrapper.findStudies(item.getValue(), query);
            
            if (studyResponses.size() == 0) { continue; }
            
            for (StudyResponse studyResponse : studyResponses) {
                Study studyItem = studyResponse.getStudy();
                
                if (!onePatient) {
                    Object patientId = studyItem.getAttribute(Tags.PATIENT_ID);
                    
                    // isEmpty on an Object is true for null or an empty string, so studies without
                    // a patient id are dropped.
                    if (StringUtils.isEmpty(patientId) || !patientMap.containsKey(patientId)) { continue; }
                }
            
                String studyUID = studyItem.getUid();
                StudyWithHistory studyResultItem = new StudyWithHistory(studyResponse, null);
                
                resultMap.put(studyUID, studyResultItem);
            }
        }
    }

    /**
     * Runs one query per accession entry against that entry's storage; the query object is shared
     * across the passes.
     */
    private void addStudiesByAccessionNumber(Map<String, String> itemMap, Map<String, StudyWithHistory> resultMap) {
        // Only accession number

        SearchAPI.Query query = new SearchAPI.Query();
        query.addField(Tags.STUDY_INSTANCE_UID);

        for (Map.Entry<String, String> item : itemMap.entrySet()) {
            query.addFilter(Tags.ACCESSION_NUMBER, item.getKey());
            query.addFilter(Tags.STRICT_ACCESSION_NUMBER, "");
            
            Collection<StudyResponse> studyResponses = pacsGatewayWrapper.findStudies(item.getValue(), query);

            if (studyResponses.size() > 0) {
                addStudy(studyResponses, resultMap);
            }
        }
    }

    /**
     * Runs one query per patient entry against that entry's storage, reusing the same query object
     * for every pass.
     */
    private void addStudiesByPatient(Map<String, String> itemMap, Map<String, StudyWithHistory> resultMap) {
        // Only patient

        SearchAPI.Query query = new SearchAPI.Query();
        query.addField(Tags.STUDY_INSTANCE_UID);

        for (Map.Entry<String, String> item : itemMap.entrySet()) {
            query.addFilter(Tags.PATIENT_ID, item.getKey());
            query.addFilter(Tags.STRICT_PATIENT_ID, "");
            
            Collection<StudyResponse> studyResponses = pacsGatewayWrapper.findStudies(item.getValue(), query);

            if (studyResponses.size() > 0) {
                addStudy(studyResponses, resultMap);
            }
        }
    }
    
    /**
     * A later response with the same UID replaces the earlier one in the map.
     */
    private void addStudy(Collection<StudyResponse> studyResponses, Map<String, StudyWithHistory> resultMap) {
        for (StudyResponse studyResponse : studyResponses)
        {
            Study studyItem = studyResponse.getStudy();
            String studyUID = studyItem.getUid();
            
            StudyWithHistory studyResultItem = new StudyWithHistory(studyResponse, null);
            resultMap.put(studyUID, studyResultItem);
        }        
    }

}
