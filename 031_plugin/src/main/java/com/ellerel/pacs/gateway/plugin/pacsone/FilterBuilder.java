package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC query filters builder.
 */
public class FilterBuilder {
	private static final Logger log = LoggerFactory.getLogger(FilterBuilder.class);

	/**
	 * hasNotImplemented() checks filter tags against this list. A tag outside it makes that method
	 * return true.
	 */
	private static List<Integer> supportedTags = Arrays.asList(
			Tags.TRANSFER_SYNTAX_UID,
			Tags.STUDY_INSTANCE_UID,
			Tags.STUDY_ID,
			Tags.SOP_INSTANCE_UID,
			Tags.SERIES_INSTANCE_UID,
			Tags.STUDY_DATE,
			Tags.MODALITY,
			Tags.MODALITIES_IN_STUDY,
			Tags.STRICT_ACCESSION_NUMBER,
			Tags.STRICT_PATIENT_ID,
			Tags.PATIENT_NAME,
			Tags.PATIENT_ID,
			Tags.STUDY_DESCRIPTION,
			Tags.ACCESSION_NUMBER,
			Tags.SOURCE_AE_TITLE,
			Tags.SERIES_DESCRIPTION
	);

	private boolean needSeries;
	private boolean needPatient;
	private boolean needInstance;

	private boolean useStrictPatientID;
	private boolean useStrictAccessionNumber;

	private String defaultStartDate;
	private String defaultEndDate;

	private String encodeFrom;
	private String encodeTo;

	private List<String> filters = new LinkedList<>();
	/**
	 * Keys are the named placeholders used in the filter strings. Each filter uses its own name,
	 * so values do not overwrite each other.
	 */
	private Map<String, Object> parameters = new LinkedHashMap<>();
	private Map<Integer, Object> filterTags = new LinkedHashMap<>();


	/**
	 * Expected filter data tags.
	 *
	 * @param filterTags request filter values, {@code Map<dicomTag, filterData>}.
	 */
	public void setFilterTags(Map<Integer, Object> filterTags) {
		this.filterTags = filterTags;
	}

	public void setDefaultStartDate(String defaultStartDate) {
		this.defaultStartDate = defaultStartDate;
	}

	public void setDefaultEndDate(String defaultEndDate) {
		this.defaultEndDate = defaultEndDate;
	}

	public void setEncodeFrom(String encodeFrom) {
		this.encodeFrom = encodeFrom;
	}

	public void setEncodeTo(String encodeTo) {
		this.encodeTo = encodeTo;
	}

	/**
	 * Indicator to join Series table into query.
	 *
	 * @return if series is needed in query.
	 */
	public boolean isNeedSeries() {
		return needSeries;
	}

	/**
	 * Indicator to join Patient table into query.
	 *
	 * @return true if patient is needed in query.
	 */
	public boolean isNeedPatient() {
		return needPatient;
	}

	/**
	 * Indicator to join Instance table into query.
	 *
	 * @return true when instance is needed
	 */
	public boolean isNeedInstance() {
		return needInstance;
	}

	/**
	 * Parameters values indexed by unique parameter {@link #filters filters} names.
	 *
	 * @return set of parameters.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Set strict search style for patient ID and accession number.
	 * <ol><li>If {@code strict} is {@code null}, each is strict when the filter tags contain
	 * {@link Tags#STRICT_PATIENT_ID STRICT_PATIENT_ID} or {@link Tags#STRICT_ACCESSION_NUMBER STRICT_ACCESSION_NUMBER}.</li>
	 * <li>Otherwise the given value is used for both: <ul>
	 * <li>{@code strict=true} - {@code column = :value}</li>
	 * <li>{@code strict=false} - {@code lower(column) LIKE :value}</li></ul></li></ol>
	 *
	 * @param strict strict style or {@code null} to take it from the filter tags
	 */
	public void setStrict(Boolean strict) {
		if (strict == null) {
			// A strict tag counts only if its key maps to a non-null value. Call this after
			// setFilterTags and before setPatientId/setAccessionNumber; clear() resets both flags
			// to false.
			this.useStrictPatientID = filterTags.get(Tags.STRICT_PATIENT_ID) != null;
			this.useStrictAccessionNumber = filterTags.get(Tags.STRICT_ACCESSION_NUMBER) != null;
		} else {
			this.useStrictPatientID = strict;
			this.useStrictAccessionNumber = strict;
		}
	}

	/**
	 * Study date range filter. The filter value has the form {@code from-to}; missing parts
	 * fall back to the default start and end dates.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setDate() {
		// The value is "from-to". Example: "20200101-20201231" gives a BETWEEN filter. "-20201231"
		// splits to ["", "20201231"], so the start falls back to defaultStartDate.
		String value = getTagString(Tags.STUDY_DATE);

		String dateFrom = CommonUtil.getString(defaultStartDate);
		String dateTo = CommonUtil.getString(defaultEndDate);

		// No date filter is added only when the tag and both defaults are empty.
		if (value.isEmpty() && dateFrom.isEmpty() && dateTo.isEmpty()) {
			return this;
		}
		if (!value.isEmpty()) {
			// String.split drops trailing empty parts. For example, "20200101-" and "20200101"
			// both give one item, so the end falls back to defaultEndDate. If that is empty, the
			// filter becomes an open-ended >=.
			String[] dates = value.split("-");
			dateFrom = getArrayItem(dates, 0, dateFrom);
			dateTo = getArrayItem(dates, 1, dateTo);
		}
		if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
			filters.add("(study.studyDate BETWEEN :dateFrom AND :dateTo)");
			parameters.put("dateFrom", dateFrom);
			parameters.put("dateTo", dateTo);
		} else if (!dateFrom.isEmpty()) {
			filters.add("(study.studyDate>=:dateFrom)");
			parameters.put("dateFrom", dateFrom);
		} else {
			filters.add("(study.studyDate<=:dateTo)");
			parameters.put("dateTo", dateTo);
		}
		return this;
	}

	private static String getArrayItem(String[] items, int index, String defaultItem) {
		// A part that is missing or empty falls back to the default, which may itself be "".
		if (items.length > index && !items[index].isEmpty()) {
			return items[index];
		}
		return defaultItem;
	}

	/**
	 * Modality filter; several modalities are separated by a backslash.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setModality() {
		String value = getTagString(Tags.MODALITY);
		if (value.isEmpty()) {
			return this;
		}
		// Several modalities are separated by one backslash. The regex "\\\\" matches a single
		// backslash, so "CT\MR" binds [CT, MR] to the IN list.
		if (value.contains("\\")) {
			//use split to array and where IN()
			filters.add("(series.modality IN (:modalities))");
			parameters.put("modalities", Arrays.asList(value.split("\\\\")));
			needSeries = true;
		} else {
			filters.add("(series.modality = :modalities)");
			parameters.put("modalities", value);
			needSeries = true;
		}
		return this;
	}

	/**
	 * Patient name filter, partial match on first, last or middle name.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setPatientName() {
		String value = getTagString(Tags.PATIENT_NAME);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(lower(patient.firstName) LIKE :patName OR lower(patient.lastName) LIKE :patName OR lower(patient.middleName) LIKE :patName)");
		// The value is converted from the request charset to the database charset, then lowercased
		// and wrapped in % to give a contains-match on any of the three name parts.
		parameters.put("patName", "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
		needPatient = true;
		return this;
	}

	/**
	 * Series description filter, partial match.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setSeriesDescription() {
		String value = getTagString(Tags.SERIES_DESCRIPTION);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
		parameters.put("seriesDescription", "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
		needSeries = true;
		return this;
	}

	/**
	 * Study description filter, partial match.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setStudyDescription() {
		String value = getTagString(Tags.STUDY_DESCRIPTION);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(lower(study.studyDescription) LIKE :studyDescription)");
		parameters.put("studyDescription", "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
		return this;
	}

	/**
	 * Source AE Title filter, partial match.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setSourceAETitle() {
		String value = getTagString(Tags.SOURCE_AE_TITLE);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(lower(study.sourceAE) LIKE :sourceAE)");
		parameters.put("sourceAE", "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
		return this;
	}

	/**
	 * Accession Number filter, exact or partial match depending on the strict style.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setAccessionNumber() {
		String value = getTagString(Tags.ACCESSION_NUMBER);
		if (value.isEmpty()) {
			return this;
		}
		// In strict mode the value is bound exactly as given, without lowercasing or charset
		// conversion. In partial mode it is lowercased and wrapped in %.
		if (useStrictAccessionNumber) {
			filters.add("(study.accessionNumber = :accessionNumber)");
			parameters.put("accessionNumber", value);
		} else {
			filters.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
			parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
		}
		return this;
	}

	/**
	 * Patient ID filter, exact or partial match depending on the strict style.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setPatientId() {
		String value = getTagString(Tags.PATIENT_ID);
		if (value.isEmpty()) {
			return this;
		}
		if (useStrictPatientID) {
			filters.add("(patient.patientId = :patientId)");
			parameters.put("patientId", value);
		} else {
			filters.add("(lower(patient.patientId) LIKE :patientId)");
			parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
		}
		// The patient join flag is set in both strict and partial modes.
		needPatient = true;
		return this;
	}

	/**
	 * SOP Instance UID filter.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setSOPInstanceUid() {
		String value = getTagString(Tags.SOP_INSTANCE_UID);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(instance.sopInstanceUID = :instanceUID)");
		parameters.put("instanceUID", value);
		// Filtering by instance sets both the instance and series join flags.
		needInstance = true;
		needSeries = true;
		return this;
	}

	/**
	 * Series UID filter.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setSeriesInstanceUid() {
		String value = getTagString(Tags.SERIES_INSTANCE_UID);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(series.seriesInstanceUID = :seriesUID)");
		parameters.put("seriesUID", value);
		needSeries = true;
		return this;
	}

	/**
	 * Study UID filter taken from the filter tags.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setStudyInstanceUid() {
		setStudyInstanceUid(getTagString(Tags.STUDY_INSTANCE_UID));
		return this;
	}

	public FilterBuilder setStudyInstanceUid(String value) {
		// A null or empty UID adds no filter.
		if (CommonUtil.isEmpty(value)) {
			return this;
		}
		filters.add("(study.studyUID = :studyUID)");
		parameters.put("studyUID", value);
		return this;
	}

	private String getTagString(int tag) {
		// Callers call isEmpty() directly on the result, so an absent tag must yield a non-null
		// string here.
		return CommonUtil.getString(filterTags.get(tag));
	}


	/**
	 * Transfer syntax UID filter.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setTransferSyntax() {
		String value = getTagString(Tags.TRANSFER_SYNTAX_UID);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(instance.transferSyntaxUID = :transferSyntaxUID)");
		parameters.put("transferSyntaxUID", value);
		needInstance = true;
		needSeries = true;
		return this;
	}

	/**
	 * Study ID filter, partial match.
	 *
	 * @return this builder.
	 */
	public FilterBuilder setStudyId() {
		String value = getTagString(Tags.STUDY_ID);
		if (value.isEmpty()) {
			return this;
		}
		filters.add("(lower(study.studyID) LIKE :studyID)");
		parameters.put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
		return this;
	}

	/**
	 * Unless the user may view private studies, restricts results to non-private studies
	 * or those where the user is the referring or reading physician.
	 *
	 * @return this builder.
	 */
	public FilterBuilder addExtraParameters(PluginExtraParameters extraParameters) {
		// Without extra parameters, no privacy filter is added.
		if (extraParameters == null || extraParameters.isEmpty()) {
			return this;
		}
		if (!extraParameters.isViewPrivate()) {
			String userName = extraParameters.getUserFirstName();
			String userLastName = extraParameters.getUserLastName();

			boolean noName = userName.isEmpty();
			boolean noLastName = userLastName.isEmpty();


			// With no user name at all, only non-private studies match. If exactly one name part
			// is set, that part alone is matched as a contains pattern.
			if (noName && noLastName) {
				filters.add("study.isPrivate=0");
			} else if (!noName && noLastName || noName) {
				filters.add("(study.isPrivate=0 OR study.referringPhysician LIKE :physician OR study.readingPhysician LIKE :physician)");
				parameters.put("physician", "%" + CommonUtil.getEncoded(userName + userLastName, encodeFrom, encodeTo) + "%");
			} else {
				// With both names set, two patterns cover either order. Example: "John" and
				// "Smith" give "%John%Smith%" and "%Smith%John%".
				filters.add("(study.isPrivate=0 OR study.referringPhysician LIKE :physician OR study.referringPhysician LIKE :physician1 OR study.readingPhysician LIKE :physician OR study.readingPhysician LIKE :physician1)");
				parameters.put("physician", "%" + CommonUtil.getEncoded(userName, encodeFrom, encodeTo) + "%"
						+ CommonUtil.getEncoded(userLastName, encodeFrom, encodeTo) + "%");
				parameters.put("physician1", "%" + CommonUtil.getEncoded(userLastName, encodeFrom, encodeTo) + "%"
						+ CommonUtil.getEncoded(userName, encodeFrom, encodeTo) + "%");
			}
		}
		return this;
	}


	/**
	 * Join filters to pure SQL filter string.
	 *
	 * @return AND combined join filters.
	 */
	public String build() {
		// Returns "" rather than an empty clause when no filter was added.
		if (filters.isEmpty()) {
			return "";
		}
		return String.join(" AND ", filters);
	}

	/**
	 * Clear previously accumulated data.
	 */
	public void clear() {
		// filterTags are kept, but strict flags, default dates and encodings are reset. Set them
		// again before building the next query.
		needSeries = false;
		needPatient = false;
		needInstance = false;

		useStrictPatientID = false;
		useStrictAccessionNumber = false;

		defaultStartDate = "";
		defaultEndDate = "";

		encodeFrom = "";
		encodeTo = "";

		this.filters.clear();
		this.parameters.clear();
	}

	/**
	 * Checks the filter tags for unsupported ones and logs the first found.
	 *
	 * @return {@code true} if a filter tag is not supported.
	 */
	public boolean hasNotImplemented() {
		// Stops at the first unsupported tag, so only that one is logged even if several are
		// unsupported.
		for (Integer tag : this.filterTags.keySet()) {
			if (!supportedTags.contains(tag)) {
				if (log.isWarnEnabled()) {
					log.warn("Filter tag={} is not implemented.", String.format("%08X", tag));
				}
				return true;
			}
		}
		return false;
	}
}
