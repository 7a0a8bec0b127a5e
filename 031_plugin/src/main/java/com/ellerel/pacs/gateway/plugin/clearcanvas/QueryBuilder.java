/*
 * Builds HQL query strings for three lookups: a filtered study search, a single study with its
 * storage location, and the series of one study. It also records the position of each requested
 * gateway tag in the SELECT list. Each public query method first calls clear() to reset the shared
 * state. It then passes filter values to a FilterBuilder, which produces the WHERE text and named
 * parameters, and appends select columns whose positions go into fieldIndex. After building a
 * string, callers bind values through setParameters and read result columns through getFieldIndex.
 * Both reflect only the most recent query built, so interleaved builds on one instance overwrite
 * each other.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBuilder
{
    private static final Logger log = LoggerFactory.getLogger(QueryBuilder.class);

    /**
     * Negative pseudo-tags key the fieldIndex entries for the storage columns that only studyQuery
     * appends after the requested tags.
     */
    public static final int STUDY_GUID = -1;
    public static final int FILE_PATH = -2;
    public static final int PARTITION_FOLDER = -3;
    public static final int STUDY_FOLDER = -4;
    /**
     * Shared by the ordered branch of searchQuery and by addStudyDate, so both select the exact
     * column that ORDER BY names.
     */
    private static final String STUDY_DATE_COLUMN = "s.studyDate";

    /**
     * Kept parallel to fieldIndex: each add step appends one column and increments the same
     * counter, so a tag's stored index is its column's position here.
     */
    private List<String> selectFields = new ArrayList<>();
    private boolean needSeries;
    /**
     * These flags decide which left joins getSearchSql emits; needStudyStorage is set only by
     * addReceived.
     */
    private boolean needPatient;
    private boolean needStudyStorage;
    private Config cfg;
    //Key is GATEWAY TAG ID and value is SELECT FIELD INDEX
    private Map<Integer, Integer> fieldIndex = new LinkedHashMap<>();
    private FilterBuilder builder = new FilterBuilder();

    public QueryBuilder(Config cfg)
    {
        this.cfg = cfg;
    }

    /**
     * Filter values must be Strings, since the cast throws otherwise; an empty string is returned
     * as soon as any non-strict filter tag is unsupported.
     */
    public String searchQuery(Map<Integer, Object> filters, List<Integer> fields)
    {
        clear();
        boolean order = false;
        if (!filters.isEmpty())
        {
            addBuilderStrict(filters);
            for (Map.Entry<Integer, Object> entry : filters.entrySet())
            {
                Integer tag = entry.getKey();
                String value = (String) entry.getValue();
                // The strict tags are flags already read by addBuilderStrict, not filters, so they
                // skip addBuilderItem.
                if (tag != Tags.STRICT_PATIENT_ID && tag != Tags.STRICT_ACCESSION_NUMBER
                        && !addBuilderItem(tag, value))
                {
                    return "";
                }
            }
        }

        // Copied after the filter loop and before the add steps, which only ever set these flags
        // to true; a filter that needs a join keeps it even if no column from that table is
        // selected.
        needSeries = builder.isNeeSeries();
        needPatient = builder.isNeedPatient();

        int i = 0;
        // The study UID is always column 0, whatever fields were requested.
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, i++);
        selectFields.add("s.studyUID");
        if (!CommonUtil.isEmpty(fields))
        {
            // Study date and time are always selected when sorting, since a SELECT DISTINCT can
            // only order by columns it selects, and otherwise only when requested; a UID filter or
            // an empty field list means no ORDER BY.
            order = !filters.containsKey(Tags.STUDY_INSTANCE_UID) && !filters.containsKey(Tags.SERIES_INSTANCE_UID);
            // Example: filters {STUDY_DATE} with fields [PATIENT_NAME] gives s.studyUID,
            // s.studyDate, s.studyTime, p.patientName at indices 0 to 3, plus ORDER BY.
            if (order)
            {
                fieldIndex.put(Tags.STUDY_DATE, i++);
                selectFields.add(STUDY_DATE_COLUMN);
                fieldIndex.put(Tags.STUDY_TIME, i++);
                selectFields.add("s.studyTime");
            }
            else
            {
                i = addStudyDate(i, fields);
                i = addStudyTime(i, fields);
            }
            // The call order fixes column positions; callers that look columns up through
            // fieldIndex are unaffected by reordering.
            i = addStudyDescription(i, fields);
            i = addPatientId(i, fields);
            i = addPatientName(i, fields);
            i = addAccessionNumber(i, fields);
            i = addSourceAeT(i, fields);
            i = addReceived(i, fields);
            i = addModality(i, fields);
            i = addReferringPhysician(i, fields);
            // Last column, so the returned counter is not needed.
            addStudyID(i, fields);
        }

        return getSearchSql(filters, order);
    }

    private String getSearchSql(Map<Integer, Object> filters, boolean order)
    {
        String selectedFields = String.join(", ", selectFields);
        // DISTINCT collapses the duplicate study rows that the series left join produces, one per
        // matching series.
        String sql = "SELECT DISTINCT " + selectedFields + " FROM StudyEntity s ";
        if (needStudyStorage)
        {
            sql += "left join StudyStorageEntity ss on ss.guid=s.studyStorageGUID ";
        }
        if (needPatient)
        {
            sql += "left join PatientEntity p on p.guid=s.patientGUID ";
        }
        if (needSeries)
        {
            sql += "left join SeriesEntity sr on sr.studyGUID=s.guid ";
        }
        String where = builder.build();
        // With no filters the builder yields empty text, and the WHERE keyword is omitted.
        if (!where.isEmpty())
        {
            sql += "WHERE " + where;
        }
        if (order)
        {
            sql += " ORDER BY s.studyDate DESC, s.studyTime DESC";
        }

        log.debug("Search sql {} parameters {}", sql, builder.getParameters());

        return sql;
    }

    private void addBuilderStrict(Map<Integer, Object> filters)
    {
        // A null config setting lets each request choose strictness through the presence of the
        // strict tags; a non-null setting overrides both choices.
        Boolean strict = cfg.getStrictSearchIsEnabled();
        if (strict == null)
        {
            // Only a non-null value turns strictness on, so a key mapped to null counts as absent.
            builder.setUseStrictPatientID(filters.get(Tags.STRICT_PATIENT_ID) != null);
            builder.setUseStrictAccessionNumber(filters.get(Tags.STRICT_ACCESSION_NUMBER) != null);
        }
        else
        {
            builder.setUseStrictPatientID(strict);
            builder.setUseStrictAccessionNumber(strict);
        }
    }

    private boolean addBuilderItem(Integer tag, String value)
    {
        if (tag == Tags.STUDY_ID)
        {
            builder.setStudyID(value);
        }
        else if (tag == Tags.STUDY_INSTANCE_UID)
        {
            builder.setStudyInstanceUID(value);
        }
        else if (tag == Tags.SERIES_INSTANCE_UID)
        {
            builder.setSeriesInstanceUID(value);
        }
        else if (tag == Tags.STUDY_DATE)
        {
            builder.setDate(value);
        }
        else if (tag == Tags.MODALITY || tag == Tags.MODALITIES_IN_STUDY)
        {
            builder.setModality(value);
        }
        else if (tag == Tags.PATIENT_NAME)
        {
            builder.setPatientName(value);
        }
        else if (tag == Tags.PATIENT_ID)
        {
            builder.setPatientID(value);
        }
        else if (tag == Tags.STUDY_DESCRIPTION)
        {
            builder.setStudyDescription(value);
        }
        else if (tag == Tags.SERIES_DESCRIPTION)
        {
            builder.setSeriesDescription(value);
        }
        else if (tag == Tags.SOURCE_AE_TITLE)
        {
            builder.setSourceAETitle(value);
        }
        else if (tag == Tags.ACCESSION_NUMBER)
        {
            builder.setAccessionNumber(value);
        }
        else if (tag == Tags.REFERRING_PHYSICIAN_NAME)
        {
            builder.setReferringPhysician(value);
        }
        else
        {
            // Formats the tag as eight uppercase hex digits, e.g. 0x00100010 logs as 00100010.
            String tagHex = String.format("%08X", tag);
            log.warn("Search field tag={} is not implemented.", tagHex);
            return false;
        }

        return true;
    }

    public Map<Integer, Integer> getFieldIndex()
    {
        return fieldIndex;
    }

    /**
     * Must follow a query method, because the parameters come from the builder state of that
     * build; a null query or an empty parameter map does nothing.
     */
    public void setParameters(Query<?> requestQuery)
    {
        Map<String, Object> parameters = builder.getParameters();
        if (!parameters.isEmpty() && requestQuery != null)
        {
            for (Map.Entry<String, Object> item : parameters.entrySet())
            {
                requestQuery.setParameter(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * Called first by every query method, so no column, join flag or filter leaks from the
     * previous build.
     */
    public void clear()
    {
        fieldIndex.clear();
        builder.clear();
        selectFields.clear();
        needSeries = false;
        needPatient = false;
        needStudyStorage = false;
    }

    private int addModality(int i, List<Integer> fields)
    {
        // Either tag selects one column stored under Tags.MODALITY, so a caller that asked for
        // MODALITIES_IN_STUDY must look it up by MODALITY.
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY))
        {
            fieldIndex.put(Tags.MODALITY, i++);
            selectFields.add("sr.modality");
            needSeries = true;
        }
        return i;
    }

    private int addStudyDate(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.STUDY_DATE))
        {
            fieldIndex.put(Tags.STUDY_DATE, i++);
            selectFields.add(STUDY_DATE_COLUMN);
        }
        return i;
    }

    private int addStudyTime(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.STUDY_TIME))
        {
            fieldIndex.put(Tags.STUDY_TIME, i++);
            selectFields.add("s.studyTime");
        }
        return i;
    }

    private int addReceived(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.STUDY_RECEIVED_DATE))
        {
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE, i++);
            // The received time comes from the study storage row, so the storage join is switched
            // on.
            selectFields.add("ss.insertTime");
            needStudyStorage = true;
        }
        return i;
    }

    private int addStudyDescription(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.STUDY_DESCRIPTION))
        {
            fieldIndex.put(Tags.STUDY_DESCRIPTION, i++);
            selectFields.add("s.studyDescription");
        }
        return i;
    }

    private int addPatientName(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.PATIENT_NAME))
        {
            fieldIndex.put(Tags.PATIENT_NAME, i++);
            selectFields.add("p.patientName");
            needPatient = true;
        }
        return i;
    }

    private int addPatientId(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.PATIENT_ID))
        {
            fieldIndex.put(Tags.PATIENT_ID, i++);
            selectFields.add("p.patientID");
            needPatient = true;
        }
        return i;
    }

    private int addAccessionNumber(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.ACCESSION_NUMBER))
        {
            fieldIndex.put(Tags.ACCESSION_NUMBER, i++);
            selectFields.add("s.accessionNumber");
        }
        return i;
    }

    private int addReferringPhysician(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.REFERRING_PHYSICIAN_NAME))
        {
            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, i++);
            selectFields.add("s.referringPhysiciansName");
        }
        return i;
    }

    private int addStudyID(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.STUDY_ID))
        {
            fieldIndex.put(Tags.STUDY_ID, i++);
            selectFields.add("s.studyID");
        }
        return i;
    }

    private int addSourceAeT(int i, List<Integer> fields)
    {
        if (fields.contains(Tags.SOURCE_AE_TITLE))
        {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, i++);
            // The source AE title comes from series rows, which requires the series join.
            selectFields.add("sr.sourceAET");
            needSeries = true;
        }
        return i;
    }

    /**
     * Study columns use the same add steps as the search, but with no sort and no series columns,
     * since no series table is in the FROM list. Storage, partition and filesystem tables are
     * inner-joined through the WHERE conditions.
     */
    public String studyQuery(String studyUID, List<Integer> fields)
    {
        clear();
        builder.setStudyInstanceUID(studyUID);
        int i = 0;
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, i++);
        selectFields.add("s.studyUID");
        if (!CommonUtil.isEmpty(fields))
        {
            i = addStudyDate(i, fields);
            i = addStudyTime(i, fields);
            i = addStudyDescription(i, fields);
            i = addPatientId(i, fields);
            i = addPatientName(i, fields);
            i = addAccessionNumber(i, fields);
            i = addReceived(i, fields);
            i = addReferringPhysician(i, fields);
            i = addStudyID(i, fields);
        }

        // Example: fields [PATIENT_ID] gives studyUID 0, patientID 1, guid 2, filesystemPath 3,
        // partitionFolder 4, studyFolder 5.
        fieldIndex.put(STUDY_GUID, i++);
        selectFields.add("s.guid");
        fieldIndex.put(FILE_PATH, i++);
        selectFields.add("fs.filesystemPath");
        fieldIndex.put(PARTITION_FOLDER, i++);
        selectFields.add("sp.partitionFolder");
        // Final column, so the counter is not incremented.
        fieldIndex.put(STUDY_FOLDER, i);
        selectFields.add("fss.studyFolder");
        String selectedFields = String.join(", ", selectFields);
        // StudyStorageEntity ss is already part of the FROM list and joined in the WHERE clause
        String sql = "SELECT " + selectedFields
                + " FROM StudyEntity s , StudyStorageEntity ss, ServerPartitionEntity sp, FileSystemStudyStorageEntity fss, FilesystemEntity fs ";
        if (needPatient)
        {
            sql += "left join PatientEntity p on p.guid=s.patientGUID ";
        }
        // The builder's study UID condition is combined with the join conditions that link a study
        // to its storage, partition and filesystem rows.
        sql += "WHERE " + builder.build()
                + " AND ss.guid=s.studyStorageGUID AND sp.guid=ss.serverPartitionGUID AND fss.studyStorageGUID=ss.guid AND fs.guid=fss.filesystemGUID";
        log.debug("Study sql {} parameters {}", sql, builder.getParameters());
        return sql;
    }

    /**
     * Lists the series that belong to the given study GUID, with the series UID always at column
     * 0.
     */
    public String seriesQuery(String studyGUID, List<Integer> fields)
    {
        clear();
        builder.setSeriesStudyGUID(studyGUID);
        int i = 0;
        fieldIndex.put(Tags.SERIES_INSTANCE_UID, i++);
        selectFields.add("sr.seriesUID");
        if (!CommonUtil.isEmpty(fields))
        {
            if (fields.contains(Tags.SERIES_DESCRIPTION))
            {
                fieldIndex.put(Tags.SERIES_DESCRIPTION, i++);
                selectFields.add("sr.seriesDescription");
            }
            i = addModality(i, fields);
            // Last optional column, so the returned counter is discarded.
            addSourceAeT(i, fields);
        }

        String selectedFields = String.join(", ", selectFields);
        // The series number is cast to int so the sort is numeric ("10" after "9"). The sNumber
        // column is appended after the indexed columns and has no fieldIndex entry.
        String sql = "SELECT " + selectedFields
                + ", CAST(sr.seriesNumber as int) as sNumber FROM SeriesEntity sr WHERE " + builder.build()
                + " order by sNumber";
        log.debug("Series sql {} parameters {}", sql, builder.getParameters());
        return sql;
    }
}
