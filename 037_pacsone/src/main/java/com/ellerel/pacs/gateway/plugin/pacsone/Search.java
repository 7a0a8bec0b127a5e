/*
 * Answers the SearchAPI study queries against a PACS database through Hibernate. SearchBuilder
 * turns filters and fields into a query string, binds its parameters, and reports which column of
 * each result row holds which tag. Results are read row by row into Study objects through that
 * index map. The list path (findStudies) folds repeated rows for the same study into one Study
 * whose modality values are combined. The single-study path (findStudy) checks access, reads one
 * row, then loads series and instances in a second transaction on the same session. Config is
 * built lazily from the instance fields and shared by every call.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.builder.SearchBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyPostgreSqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.allowStudy;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.allowView;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.combineItems;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.dateToString;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.fieldsToHex;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.filtersToHex;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getData;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getEncoded;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getFullName;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getInt;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getParameters;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getString;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.isEmpty;

public class Search implements SearchAPI {
	/**
	 * The five-argument constructor sets only id, url, username, password and the aggregation
	 * flag; every field here is copied into Config the first time getConfig runs.
	 */
	private String id, url, username, password, encoding, encodingTo;
	private Boolean useModalityAggregation, strictSearchIsEnabled;
	private String defaultStartDate, defaultEndDate;
	/**
	 * Cached after the first getConfig call, so later changes to the fields above no longer reach
	 * it.
	 */
	private Config cfg;
	private static final Logger log = LoggerFactory.getLogger(Search.class);
	public Search() {
	}

	public Search(String id, String url, String username, String password, Boolean useModalityAggregation) {
		this.id = id;
		this.url = url;
		this.username = username;
		this.password = password;
		this.useModalityAggregation = useModalityAggregation;
	}

	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
		return findStudiesItems(query, getParameters(extraParameters));
	}

	@Override
	public Collection<Study> findStudies(Query query) {
		return findStudiesItems(query, null);
	}

	@Override
	public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
		return Optional.ofNullable(findStudyItem(studyUID, fields, getParameters(extraParameters)));
	}

	@Override
	public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
		return Optional.ofNullable(findStudyItem(studyUID, fields, null));
	}

	@Override
	public Optional<Study> findStudy(Query query) {
		return Optional.ofNullable(findStudyItem(query, null));
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
		return Optional.ofNullable(findStudyItem(query, getParameters(extraParameters)));
	}

	/**
	 * Config is built only once, but validate runs on every call, so each query entry point
	 * re-checks the settings.
	 */
	private Config getConfig() {
		if (cfg == null) {
			cfg = new Config(id, url, username, password, encoding, encodingTo, strictSearchIsEnabled);
			cfg.setDefaultStartDate(defaultStartDate);
			cfg.setDefaultEndDate(defaultEndDate);
			cfg.setUseModalityAggregation(useModalityAggregation);
			log.debug("Loaded config {}", cfg);
		}
		cfg.validate();
		return cfg;
	}

	/**
	 * getConfig is called for its side effect of creating and validating cfg, which the next line
	 * then reads directly.
	 */
	private SessionFactory getSessionFactory() {
		getConfig();
		return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUserName(), cfg.getPassword());
	}

	/**
	 * Every failure inside the session, including errors while mapping rows, is logged with
	 * hex-formatted filters and rethrown wrapped in PacsOnePluginException.
	 */
	private Collection<Study> findStudiesItems(Query query, PluginExtraParameters extraParameters) {
		Map<Integer, Object> filters = query.getFilters();
		List<Integer> fields = query.getFields();
		if (log.isDebugEnabled()) {
			log.debug("Find studies in storageID:{} by filters:{}, fields:{}, extra:{}", this.id, filtersToHex(filters), fieldsToHex(query.getFields()), extraParameters);	
		}
		SearchBuilder search = new SearchBuilder();
		String sql = search.studiesSearch(filters, fields, extraParameters, getConfig());
		List<Study> results = new ArrayList<>();
		// An empty query string means SearchBuilder found nothing to run, so an empty list returns
		// without opening a session.
		if (sql.isEmpty()) {
			return results;
		}
		// When the configured study entity is the PostgreSQL one, the study date column is read as
		// a Date and formatted; otherwise it is read as text like the other columns.
		boolean studyDateHasDate = getConfig().getStudyClass().equals(StudyPostgreSqlEntity.class);
		try (Session session = getSessionFactory().openSession()) {
			session.getTransaction().begin();
			org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
			search.setParameters(requestQuery);
			// The cap applies to rows, not studies: one study can take several rows that get
			// merged, so fewer than 1001 studies may be returned.
			try (ScrollableResults queryResults = requestQuery //
					.setReadOnly(true).setMaxResults(1001).setCacheable(false) //
					.scroll(ScrollMode.FORWARD_ONLY)) {
				// Maps a tag to its column position in each row; a tag missing from the map was
				// not selected and its attribute is skipped.
				Map<Integer, Integer> indexs = search.getFieldIndex();
				// UIDs already turned into a Study, in the same order as results, so repeated rows
				// can be recognised.
				List<String> studyUIDList = new ArrayList<>();
				while (queryResults.next()) {
					scrollableResultToStudy(studyUIDList, indexs, queryResults, results, studyDateHasDate);
				}
			}
			session.getTransaction().commit();
		} catch (Exception e) {
			log.error("Failed to find studies in storageID:{} with filters:{}, fields:{}", this.id, filtersToHex(filters), fieldsToHex(fields));
			throw new PacsOnePluginException("Failed to find studies", e);
		}
		return results;
	}

	/**
	 * The first row for a UID creates the Study; a later row with the same UID only adds its
	 * modality. For rows (U1, CT) then (U1, MR), one Study remains and its modality is
	 * combineItems of the stored CT and the new MR.
	 */
	private void scrollableResultToStudy(List<String> studyUIDList, Map<Integer, Integer> indexs, ScrollableResults queryResults, List<Study> results, boolean studyDateHasDate) {
		String studyUID = getData(queryResults, indexs.get(Tags.STUDY_INSTANCE_UID));
		if (studyUIDList.contains(studyUID)) {
			for (Study item : results) {
				if (item.getUid().equals(studyUID)) {
					appendStudyModality(item, queryResults, indexs);
					break;
				}
			}
			return;
		}
		studyUIDList.add(studyUID);
		Study study = new Study(studyUID);
		addAttribute(Tags.STUDY_INSTANCE_UID, study, indexs, queryResults, false, false);
		Integer dateIndex = indexs.get(Tags.STUDY_DATE);
		if (dateIndex != null && studyDateHasDate) {
			// The formatted date is trimmed before storing, like the text read in the else branch.
			study.setAttribute(Tags.STUDY_DATE, dateToString(queryResults.getDate(dateIndex)).trim());
		} else {
			addAttribute(Tags.STUDY_DATE, study, indexs, queryResults, false, true);
		}
		addAttribute(Tags.STUDY_TIME, study, indexs, queryResults, false, true);
		addAttribute(Tags.STUDY_DESCRIPTION, study, indexs, queryResults, true, true);
		// Patient name spans three consecutive columns starting at the mapped index; with index 5,
		// columns 5, 6 and 7 are joined by getFullName and then converted through getUnicode.
		Integer patientNameIndex = indexs.get(Tags.PATIENT_NAME);
		if (patientNameIndex != null) {
			study.setAttribute(Tags.PATIENT_NAME, getUnicode(getFullName( //
				getData(queryResults, patientNameIndex), //
				getData(queryResults, patientNameIndex + 1), //
				getData(queryResults, patientNameIndex + 2) //
			)));
		}
		// The decode flag routes free-text values such as IDs and descriptions through getUnicode;
		// the trim flag strips padding.
		addAttribute(Tags.PATIENT_ID, study, indexs, queryResults, true, false);
		addAttribute(Tags.ACCESSION_NUMBER, study, indexs, queryResults, true, false);
		addAttribute(Tags.STUDY_RECEIVED_DATE, study, indexs, queryResults, false, true);
		addAttribute(Tags.SOURCE_AE_TITLE, study, indexs, queryResults, false, false);
		addAttribute(Tags.STUDY_ID, study, indexs, queryResults, true, false);
		addAttribute(Tags.MODALITY, study, indexs, queryResults, false, true);
		results.add(study);
	}

	/**
	 * Does nothing unless the modality column was selected, so no modality attribute is added to
	 * studies fetched without it.
	 */
	private static void appendStudyModality(Study study, ScrollableResults entity, Map<Integer, Integer> index) {
		if (index.containsKey(Tags.MODALITY)) {
			String modality = getData(entity, index.get(Tags.MODALITY)).trim();
			study.setAttribute(Tags.MODALITY, combineItems(getString(study.getAttribute(Tags.MODALITY)), modality));
		}
	}

	/**
	 * Uses the first STUDY_INSTANCE_UID filter found; other filters are ignored. If none is
	 * present, the initial value is passed on and validateStudyUid decides whether to reject it.
	 */
	private Study findStudyItem(Query query, PluginExtraParameters extraParameters) {
		String studyUID = "";
		Map<Integer, Object> filters = query.getFilters();
		for (Map.Entry<Integer, Object> item : filters.entrySet()) {
			if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
				studyUID = getString(item.getValue());
				break;
			}
		}
		return findStudyItem(studyUID, query.getFields(), extraParameters);
	}

	private static void validateStudyUid(String studyUID) {
		if (isEmpty(studyUID)) {
			log.error("Empty study UID");
			throw new PacsOnePluginException("Empty study UID");
		}
	}

	/**
	 * PacsOnePluginException is rethrown unchanged so "Study not found" reaches the caller as is;
	 * any other error is wrapped. Because every failure throws, the Optional built by findStudy is
	 * never empty.
	 */
	private Study findStudyItem(String studyUID, Collection<Integer> fields, PluginExtraParameters extraParameters) {
		if (log.isDebugEnabled()) {
			log.debug("Find study in storageID:{} by UID:{}, extra:{}", this.id, studyUID, extraParameters);
		}
		validateStudyUid(studyUID);
		try (Session session = getSessionFactory().openSession()) {
			return findStudyItem(session, studyUID, fields, extraParameters);
		} catch (PacsOnePluginException e) {
			throw e;
		} catch (Exception e) {
			log.error("Failed to find study in storageID:{} by UID:{}, extra:{}", this.id, studyUID, extraParameters);
			throw new PacsOnePluginException("Failed to find study", e);
		}
	}

	/**
	 * At most one row is read. Unless allowView grants general access, allowStudy decides from the
	 * extra columns and the referring physician; a refusal raises the same "Study not found"
	 * message as a missing study.
	 */
	private Study findStudyItem(Session session, String studyUID, Collection<Integer> fields, PluginExtraParameters extraParameters) {
		SearchBuilder search = new SearchBuilder();
		String sql = search.studySearch(studyUID, fields, getConfig());
		session.getTransaction().begin();
		org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
		search.setParameters(requestQuery);
		Study study = null;
		boolean allowAccessStudy = true;
		// When true, the per-study check below is skipped entirely.
		boolean allowAccess = allowView(extraParameters);
		try (ScrollableResults results = requestQuery //
				.setMaxResults(1) //
				.scroll(ScrollMode.FORWARD_ONLY)) {
			if (results.next()) {
				Map<Integer, Integer> indexs = search.getFieldIndex();
				// keys -2 and -1 are the extra access-check columns added by the search builder
				if (!allowAccess && !allowStudy(
					results.getBoolean(indexs.get(-2)),
					getData(results, indexs.get(Tags.REFERRING_PHYSICIAN_NAME)),
					getData(results, indexs.get(-1)),
					extraParameters)) {
						allowAccessStudy = false;
				} else {
					study = getStudyData(results, indexs);
				}
			}
		}
		// The first transaction is committed before any exception or the series query, because
		// addSeriesData begins a new transaction on the same session.
		session.getTransaction().commit();
		if (!allowAccessStudy) {
			log.error("Do not have permissions to access study UID:{} in storageID:{} by extra:{}", studyUID, this.id, extraParameters);
			throw new PacsOnePluginException("Study not found");
		}
		if (study == null) {
			log.error("Study not found in storageID:{} by UID:{}, extra:{}", this.id, studyUID, extraParameters);
			throw new PacsOnePluginException("Study not found");
		}
		addSeriesData(session, study, fields);
		return study;
	}

	/**
	 * Unlike the list path, the study date is always read as text here, and the referring
	 * physician name is included.
	 */
	public Study getStudyData(ScrollableResults dataMap, Map<Integer, Integer> indexs) {
		String uid = getData(dataMap, indexs.get(Tags.STUDY_INSTANCE_UID));
		Study study = new Study(uid);
		addAttribute(Tags.STUDY_DATE, study, indexs, dataMap, false, true);
		addAttribute(Tags.STUDY_TIME, study, indexs, dataMap, false, true);
		addAttribute(Tags.ACCESSION_NUMBER, study, indexs, dataMap, true, false);
		addAttribute(Tags.STUDY_DESCRIPTION, study, indexs, dataMap, true, true);
		if (indexs.containsKey(Tags.PATIENT_NAME)) {
			int index = indexs.get(Tags.PATIENT_NAME);
			study.setAttribute(Tags.PATIENT_NAME, getUnicode(getFullName( //
					getData(dataMap, index), //
					getData(dataMap, index + 1), //
					getData(dataMap, index + 2))));
		}
		addAttribute(Tags.STUDY_RECEIVED_DATE, study, indexs, dataMap, false, true);
		addAttribute(Tags.PATIENT_ID, study, indexs, dataMap, true, false);
		addAttribute(Tags.STUDY_ID, study, indexs, dataMap, true, false);
		addAttribute(Tags.REFERRING_PHYSICIAN_NAME, study, indexs, dataMap, false, false);
		addAttribute(Tags.SOURCE_AE_TITLE, study, indexs, dataMap, false, false);
		return study;
	}

	/**
	 * Series are fetched as SeriesEntity objects with a separate query bound to the study UID,
	 * inside its own transaction.
	 */
	private void addSeriesData(Session session, Study study, Collection<Integer> fields) {
		session.getTransaction().begin();
		SearchBuilder search = new SearchBuilder();
		String sql = search.seriesSearch(study.getUid());
		org.hibernate.query.Query<SeriesEntity> requestQuery = session.createQuery(sql, SeriesEntity.class);
		search.setParameters(requestQuery);
		List<SeriesEntity> entity = requestQuery.getResultList();
		collectSeries(entity, study, fields);
		session.getTransaction().commit();
	}

	/**
	 * fields must not be null once any series exists, since contains is called on it for each
	 * attribute choice.
	 */
	private void collectSeries(List<SeriesEntity> seriesItems, Study study, Collection<Integer> fields) {
		if (seriesItems == null || seriesItems.isEmpty()) {
			return;
		}
		// A request for either tag fills both the series modality and the study-level modality
		// list.
		boolean hasModality = fields.contains(Tags.MODALITY)
				|| fields.contains(Tags.MODALITIES_IN_STUDY);
		for (SeriesEntity seriesItem : seriesItems) {
			// A series whose UID is already in the study is skipped, along with its instances.
			if (!study.hasSeries(seriesItem.getSeriesInstanceUID())) {
				Series series = new Series(seriesItem.getSeriesInstanceUID());
				if (hasModality) {
					String modality = getString(seriesItem.getModality()).trim();
					series.setAttribute(Tags.MODALITY, modality);
					// Each new series adds its modality to the study's value through combineItems,
					// so the study ends up with every series modality.
					study.setAttribute(Tags.MODALITY, combineItems(getString(study.getAttribute(Tags.MODALITY)), modality) );
				}
				if (fields.contains(Tags.SERIES_DESCRIPTION)) {
					series.setAttribute(Tags.SERIES_DESCRIPTION, getUnicode(seriesItem.getSeriesDescription()).trim());
				}
				// The study's source AE title is copied down to each series when the study has
				// one.
				if (study.hasAttribute(Tags.SOURCE_AE_TITLE)) {
					series.setAttribute(Tags.SOURCE_AE_TITLE, study.getAttribute(Tags.SOURCE_AE_TITLE));
				}
				study.addSeries(series);
				collectInstances(seriesItem, series, fields);
			}
		}
	}

	/**
	 * Instances come from the series entity itself, not a further query here; only the tags
	 * requested in fields are set on each Image.
	 */
	private void collectInstances(SeriesEntity seriesItem, Series series, Collection<Integer> fields) {
		if (seriesItem.getInstances().isEmpty()) {
			return;
		}
		for (InstanceEntity instanceItem : seriesItem.getInstances()) {
			// An instance whose SOP UID the series already holds is not added again.
			if (!series.hasImage(instanceItem.getSopInstanceUID())) {
				com.ellerel.pacs.gateway.sdk.model.Image image = new com.ellerel.pacs.gateway.sdk.model.Image(instanceItem.getSopInstanceUID());
				if (fields.contains(Tags.SOP_CLASS_UID)) {
					image.setAttribute(Tags.SOP_CLASS_UID, getString(instanceItem.getSopClassUID()));
				}
				if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
					image.setAttribute(Tags.TRANSFER_SYNTAX_UID, getString(instanceItem.getTransferSyntaxUID()));
				}
				if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
					image.setAttribute(Tags.NUMBER_OF_FRAMES, getInt(instanceItem.getNumberOfFrames()));
				}
				series.addImage(image);
			}
		}
	}

	/**
	 * getConfig is called first so cfg is built and validated before its target encoding is read.
	 */
	private String getUnicode(String data) {
		return getEncoded(data, getConfig().getEncoding(), cfg.getEncodingTo());
	}

	private void addAttribute(int tag, Study study, Map<Integer, Integer> indexs, ScrollableResults queryResults, boolean decode, boolean trimValue) {
		Integer index = indexs.get(tag);
		if (index != null) {
			study.setAttribute(tag, getIndexValue(index, queryResults, decode, trimValue));
		}
	}

	/**
	 * Conversion happens before trimming, so padding left after getUnicode is also removed.
	 */
	private String getIndexValue(Integer index, ScrollableResults queryResults, boolean decode, boolean trimValue) {
		String value = getData(queryResults, index);
		if (decode) {
			value = getUnicode(value);
		}
		if (trimValue) {
			value = value.trim();
		}
		return value;
	}


}
