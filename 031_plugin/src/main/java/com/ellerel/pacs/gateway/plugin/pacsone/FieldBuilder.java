package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL fields builder.
 */
public class FieldBuilder {
	private static final Logger log = LoggerFactory.getLogger(FieldBuilder.class);

	private static List<Integer> supportedTags = Arrays.asList(
			Tags.STUDY_INSTANCE_UID,
			Tags.STUDY_ID,
			Tags.STUDY_DATE,
			Tags.STUDY_TIME,
			Tags.MODALITY,
			Tags.MODALITIES_IN_STUDY,
			Tags.PATIENT_NAME,
			Tags.PATIENT_ID,
			Tags.STUDY_DESCRIPTION,
			Tags.ACCESSION_NUMBER,
			Tags.SOURCE_AE_TITLE,
			Tags.STUDY_RECEIVED_DATE
	);

	private boolean modalityAggregate;

	private List<String> selectFields = new LinkedList<>();
	private Map<Integer, Integer> fieldIndex = new LinkedHashMap<>();

	private List<Integer> fieldTags = new ArrayList<>();
	private List<String> groupFields = new ArrayList<>();

	/**
	 * Index of the next result column. It counts columns, not entries of selectFields, because the
	 * patient name entry spans three columns.
	 */
	private int i;

	/**
	 * Expected fields set in response.
	 *
	 * @param fieldTags request tags to return
	 * @see Tags
	 */
	public void setFieldTags(List<Integer> fieldTags) {
		// Must be set before the optional setters run, because each checks this list. With the
		// initial empty list, every optional field is skipped.
		this.fieldTags = fieldTags;
	}

	/**
	 * Set of DICOM tags and calculated index in plugin specific field list.
	 *
	 * @return dicom tags, {@code Map<dicomTagInt, fieldListIndex>}.
	 */
	public Map<Integer, Integer> getFieldIndex() {
		return fieldIndex;
	}

	/**
	 * The entries are in the order the setters were called, and fieldIndex gives each tag's column
	 * position in that same order.
	 */
	public List<String> getSelectFields() {
		return selectFields;
	}

	/**
	 * Merge different modalities to one field.
	 *
	 * @param modalityAggregate if {@code true} modalities are concatenated into one field and the selected fields are grouped,
	 *                          if {@code false} each series modality is selected separately.
	 * @see #getGroupFields()
	 */
	public void setModalityAggregate(boolean modalityAggregate) {
		this.modalityAggregate = modalityAggregate;
	}

	/**
	 * Fields to group by. The study UID is always present, other fields only with modality aggregation.
	 *
	 * @return group fields
	 */
	public List<String> getGroupFields() {
		return groupFields;
	}

	private void addGroup(String value) {
		// Without aggregation, only the study UID goes into the group list. All other grouping
		// happens only when modalities are concatenated.
		if (this.modalityAggregate) {
			groupFields.add(value);
		}
	}

	/**
	 * Clear previously set values.
	 */
	public void clear() {
		// Clears the lists and index map but leaves fieldTags and the aggregation flag as they
		// are.
		this.selectFields.clear();
		this.fieldIndex.clear();
		this.groupFields.clear();
		this.i = 0;
	}

	public FieldBuilder setStudyUID() {
		// The study UID is always selected and always grouped, regardless of fieldTags or
		// aggregation.
		fieldIndex.put(Tags.STUDY_INSTANCE_UID, i);
		selectFields.add("study.studyUID");
		groupFields.add("study.studyUID");
		i++;
		return this;
	}

	public FieldBuilder setStudyDate() {
		fieldIndex.put(Tags.STUDY_DATE, i);
		selectFields.add("study.studyDate");
		addGroup("study.studyDate");
		i++;
		return this;
	}

	public FieldBuilder setStudyTime() {
		fieldIndex.put(Tags.STUDY_TIME, i);
		selectFields.add("study.studyTime");
		addGroup("study.studyTime");
		i++;
		return this;
	}

	public FieldBuilder setStudyDescription() {
		if (fieldTags.contains(Tags.STUDY_DESCRIPTION)) {
			fieldIndex.put(Tags.STUDY_DESCRIPTION, i);
			selectFields.add("study.studyDescription");
			addGroup("study.studyDescription");
			i++;
		}
		return this;
	}

	public FieldBuilder setPatientName() {
		if (fieldTags.contains(Tags.PATIENT_NAME)) {
			fieldIndex.put(Tags.PATIENT_NAME, i);
			// One select entry holds three columns, and the index points at lastName. Example: if
			// this starts at index 3, then lastName is 3, firstName is 4, middleName is 5, and the
			// next field gets 6.
			selectFields.add("patient.lastName, patient.firstName, patient.middleName");
			addGroup("patient.lastName, patient.firstName, patient.middleName");
			// the name takes three columns
			i++;
			i++;
			i++;
		}
		return this;
	}

	public FieldBuilder setPatientId() {
		if (fieldTags.contains(Tags.PATIENT_ID)) {
			fieldIndex.put(Tags.PATIENT_ID, i);
			selectFields.add("patient.patientId");
			addGroup("patient.patientId");
			i++;
		}
		return this;
	}

	public FieldBuilder setAccessionNumber() {
		if (fieldTags.contains(Tags.ACCESSION_NUMBER)) {
			fieldIndex.put(Tags.ACCESSION_NUMBER, i);
			selectFields.add("study.accessionNumber");
			addGroup("study.accessionNumber");
			i++;
		}
		return this;
	}
	public FieldBuilder setReceived() {
		if (fieldTags.contains(Tags.STUDY_RECEIVED_DATE)) {
			fieldIndex.put(Tags.STUDY_RECEIVED_DATE, i);
			selectFields.add("study.studyReceivedDate");
			addGroup("study.studyReceivedDate");
			i++;
		}
		return this;
	}

	public FieldBuilder setSourceAE() {
		if (fieldTags.contains(Tags.SOURCE_AE_TITLE)) {
			fieldIndex.put(Tags.SOURCE_AE_TITLE, i);
			selectFields.add("study.sourceAE");
			addGroup("study.sourceAE");
			i++;
		}
		return this;
	}

	public FieldBuilder setStudyId() {
		if (fieldTags.contains(Tags.STUDY_ID)) {
			fieldIndex.put(Tags.STUDY_ID, i);
			selectFields.add("study.studyID");
			addGroup("study.studyID");
			i++;
		}
		return this;
	}

	public FieldBuilder setModality() {
		if (fieldTags.contains(Tags.MODALITY) || fieldTags.contains(Tags.MODALITIES_IN_STUDY)) {
			// MODALITY and MODALITIES_IN_STUDY share one column, indexed only under MODALITY.
			fieldIndex.put(Tags.MODALITY, i);
			if (this.modalityAggregate) {
				selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
			} else {
				selectFields.add("series.modality");
				addGroup("series.modality");
			}
			i++;
		}
		return this;
	}

	/**
	 * Logs a warning for each requested field tag that is not supported.
	 */
	public void noticeNotImplemented() {
		for (Integer tag : this.fieldTags) {
			if (log.isWarnEnabled() && !supportedTags.contains(tag)) {
				// The tag is printed as eight uppercase hex digits.
				log.warn("Skip unsupported field {}", String.format("%08X", tag));
			}
		}
	}
}
