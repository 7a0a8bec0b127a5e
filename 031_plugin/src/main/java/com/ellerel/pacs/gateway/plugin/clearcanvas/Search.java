/*
 * Answers study searches and single-study lookups against a database through Hibernate, then fills
 * in series and instance details from a per-study XML file on disk. findStudies runs a
 * QueryBuilder query, scrolls at most 1001 rows and merges rows that share a study UID into one
 * Study, joining their modalities. findStudy runs a one-row study query, then a series query keyed
 * by a GUID column, then builds a file path from four storage columns and parses that study's XML
 * to attach images sorted by instance number. The Config is built once on first use and cached,
 * unless setConfig supplied one. Database failures are wrapped in ClearCanvasPluginException.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;
import com.ellerel.pacs.gateway.plugin.clearcanvas.util.HibernateUtils;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Search implements SearchAPI {

	private static final Logger log = LoggerFactory.getLogger(Search.class);
	private static final String STUDY_NOT_FOUND = "Study not found";

	/**
	 * Connection and storage settings, read only by getConfig when no Config has been set; the
	 * no-arg constructor leaves them null.
	 */
	private String id;
	private String url;
	private String username;
	private String password;
	private String mappedStorageLocation;
	private Boolean strictSearchIsEnabled;
	/**
	 * Cached configuration; once it is non-null, later changes to the fields above have no effect.
	 */
	private Config configData;

	public Search() {
	}

	public Search(String storageId, String url, String userName, String password) {

		this.id = storageId;
		this.url = url;
		this.username = userName;
		this.password = password;
	}

	public void setConfig(Config configData) {
		this.configData = configData;
	}

	/**
	 * Builds and validates the Config on first call only; a Config given through setConfig is
	 * returned as is, without validate being called on it.
	 */
	private Config getConfig() {
		if (configData == null) {
			configData = new Config(id, url, username, password, mappedStorageLocation, strictSearchIsEnabled);
			log.debug("Loaded config {}", configData);
			configData.validate();
		}
		return configData;
	}

	private SessionFactory getSessionFactory() {
		return HibernateUtils.getSessionFactory(getConfig());
	}

	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
		return findStudies(query);
	}

	@Override
	public Collection<Study> findStudies(Query query) {
		return findAllStudies(query.getFilters(), query.getFields());
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
		return findStudy(query);
	}

	@Override
	public Optional<Study> findStudy(Query query) {

		// Stays empty when no STUDY_INSTANCE_UID filter is present, and that empty UID is then
		// rejected by getStudy's empty check.
		String studyUID = "";
		Map<Integer, Object> filters = query.getFilters();
		for (Map.Entry<Integer, Object> item : filters.entrySet()) {

			if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
				studyUID = item.getValue().toString();
				break;
			}
		}

		return findStudy(studyUID, query.getFields());
	}

	@Override
	public Optional<Study> findStudy(String studyUID, Collection<Integer> fields, ExtraParameters extraParameters) {
		return findStudy(studyUID, fields);
	}

	@Override
	public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
		// Never returns an empty Optional: a study that is not found surfaces as an exception from
		// getStudy. The fields are copied into a list so the helpers can run contains on them.
		return Optional.of(getStudy(studyUID, new ArrayList<>(fields)));
	}

	private Collection<Study> findAllStudies(Map<Integer, Object> filters, List<Integer> fields) {
		if (log.isDebugEnabled()) {
			log.debug("Find studies in storageID:{} by filters:{}, fields:{}", id, CommonUtil.filtersToHex(filters),
					CommonUtil.fieldsToHex(fields));
		}
		List<Study> results = new ArrayList<>();
		QueryBuilder search = new QueryBuilder(getConfig());
		String sql = search.searchQuery(filters, fields);
		// An empty query string means the builder produced nothing to run, so an empty list is
		// returned without opening a session.
		if (sql.isEmpty()) {
			return results;
		}

		try (Session session = getSessionFactory().openSession()) {

			session.getTransaction().begin();
			org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
			search.setParameters(requestQuery);
			// The cap counts rows, not studies, because several rows of one study merge into one
			// result; for example 1001 rows spread over 400 studies yield 400 Study objects.
			try (ScrollableResults queryResults = requestQuery.setReadOnly(true).setMaxResults(1001)
					.scroll(ScrollMode.FORWARD_ONLY)) {
				// The field index maps each tag to its column position in a result row; it is
				// filled by searchQuery, so it must be read after that call.
				collectSearchResult(search.getFieldIndex(), queryResults, results);
			}
			session.getTransaction().commit();
			log.debug("Founded records:{}", results.size());
			return results;

		} catch (Exception e) {

			// Any failure in the query or in row collection ends up here; the cause is kept in the
			// thrown exception but not passed to the log.
			log.error("Failed to find studies in storageID:{} with filters:{} fields:{}", id, CommonUtil.filtersToHex(filters),
					CommonUtil.fieldsToHex(fields));
			throw new ClearCanvasPluginException("Failed to find studies", e);
		}
	}

	/**
	 * The first row of each study UID creates the Study; later rows with the same UID only add
	 * their modality, and their other columns are dropped. Rows (S1, CT), (S1, MR), (S2, CT) give
	 * S1 modality "CT, MR" and S2 "CT".
	 */
	private static void collectSearchResult(Map<Integer, Integer> indexs, ScrollableResults queryResults, List<Study> results) {

		List<String> studyUIDList = new ArrayList<>();

		while (queryResults.next()) {

			// Requires the index to hold the study UID column, because its position is unboxed
			// directly.
			String studyUID = CommonUtil.getData(queryResults, indexs.get(Tags.STUDY_INSTANCE_UID));
			if (!studyUIDList.contains(studyUID)) {

				studyUIDList.add(studyUID);
				results.add(scrollableResultToStudy(studyUID, indexs, queryResults));
			} else {
				if (indexs.containsKey(Tags.MODALITY)) {
					updatedModality(results, studyUID, queryResults, indexs);
				}
			}
		}
	}

	/**
	 * Linear scan for the first result with this UID; collectSearchResult only calls it for UIDs
	 * already added, so a match exists.
	 */
	private static void updatedModality(List<Study> results, String studyUID, ScrollableResults entity,
			Map<Integer, Integer> index) {

		for (Study item : results) {
			if (item.getUid().equals(studyUID)) {

				appendTag(item, Tags.MODALITY, CommonUtil.getData(entity, index.get(Tags.MODALITY)));
				return;
			}
		}
	}

	/**
	 * Joins distinct values with ", ". Null or empty values are ignored, and the contains check is
	 * a substring test, so any value already appearing inside the joined text is not added again.
	 */
	private static void appendTag(Study study, int tag, String value) {

		if (value == null || value.isEmpty()) {
			return;
		}
		Object item = study.getAttribute(tag);
		if (item == null) {

			study.setAttribute(tag, value);
		} else {

			String valueItem = item.toString();
			if (valueItem.contains(value)) {
				return;
			} else if (!valueItem.isEmpty()) {
				valueItem += ", ";
			}
			study.setAttribute(tag, valueItem + value);
		}
	}

	/**
	 * Copies every indexed column into the study, unlike formStudy's fixed tag list; the date,
	 * time and received-date columns are normalised by CommonUtil before they are stored.
	 */
	private static Study scrollableResultToStudy(String studyUID, Map<Integer, Integer> indexs,
			ScrollableResults entity) {

		Study study = new Study(studyUID);
		for (Map.Entry<Integer, Integer> index : indexs.entrySet()) {

			int key = index.getKey();
			String value = CommonUtil.getData(entity, index.getValue().intValue());

			if (key == Tags.STUDY_DATE) {
				value = CommonUtil.formatToDate(value);
			} else if (key == Tags.STUDY_TIME) {
				value = CommonUtil.formatToTime(value);
			} else if (key == Tags.STUDY_RECEIVED_DATE) {
				value = CommonUtil.removeMilliseconds(value);
			}
			study.setAttribute(index.getKey(), value);
		}

		return study;
	}

	private Study getStudy(String studyUID, List<Integer> fields) {

		if (CommonUtil.isEmpty(studyUID)) {

			log.error("Get storageID:{} study:{} with fields:{}", id, studyUID, CommonUtil.fieldsToHex(fields));
			throw new ClearCanvasPluginException("Get study - missing study UID");
		}
		if (log.isDebugEnabled()) {
			log.debug("Get storageID:{} study:{} with fields:{}", id, studyUID, CommonUtil.fieldsToHex(fields));
		}

		QueryBuilder search = new QueryBuilder(getConfig());
		String sql = search.studyQuery(studyUID, fields);
		Study study = null;

		try (Session session = getSessionFactory().openSession()) {

			session.getTransaction().begin();
			org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
			search.setParameters(requestQuery);

			study = collectSeries(studyUID, fields, session, requestQuery, search);

			session.getTransaction().commit();

		} catch (ClearCanvasPluginException e) {
			throw e;
		} catch (Exception e) {

			log.error("Failed to find storageID:{}, study:{} with fields:{}", id, studyUID, CommonUtil.fieldsToHex(fields));
			throw new ClearCanvasPluginException("Failed to find study", e);
		}
		// A null study means the study query returned no row.
		if (study == null) {

			log.error("StorageID:{} study:{} not found with fields:{}", id, studyUID, CommonUtil.fieldsToHex(fields));
			throw new ClearCanvasPluginException(STUDY_NOT_FOUND);
		}

		return study;
	}

	/**
	 * Runs the study query and then the series query in the caller's session and transaction. The
	 * study row also carries four storage columns, stored under the negative index keys -1 to -4,
	 * and these values drive both the series query and the XML lookup.
	 */
	private Study collectSeries(String studyUID, List<Integer> fields, Session session,
			org.hibernate.query.Query<?> requestQuery, QueryBuilder search) {

		Study study = null;
		Map<Integer, Integer> index = search.getFieldIndex();

		String studyGUID = "";
		String filesystemPath = "";
		String partitionFolder = "";
		String studyFolder = "";

		try (ScrollableResults queryResults = requestQuery.setReadOnly(true).setMaxResults(1)
				.scroll(ScrollMode.FORWARD_ONLY)) {
			if (queryResults.next()) {

				study = formStudy(index, queryResults);
				studyGUID = getGUID(queryResults, index);
				filesystemPath = getFilePath(queryResults, index);
				partitionFolder = getPartition(queryResults, index);
				studyFolder = getStudyFolder(queryResults, index);
			}
		}

		// Without a GUID the series query cannot be keyed, so the study is returned with only its
		// study-level attributes.
		if (study != null && !studyGUID.isEmpty()) {

			String sql = search.seriesQuery(studyGUID, fields);
			requestQuery = session.createQuery(sql);
			search.setParameters(requestQuery);
			// No row cap here; a series can appear on several rows, which formSeries drops by UID.
			try (ScrollableResults queryResults = requestQuery.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {

				while (queryResults.next()) {

					formSeries(study, index, queryResults);
				}
			}
			// Runs after all series are added, because XML instances attach only to series that
			// already exist on the study.
			addInstance(studyUID, fields, study, filesystemPath, partitionFolder, studyFolder);
		}
		return study;
	}

	/**
	 * Key -1 of the field index holds the GUID column; the key is absent when the query did not
	 * select it, and then an empty string is returned.
	 */
	private static String getGUID(ScrollableResults queryResults, Map<Integer, Integer> index) {

		if (index.containsKey(-1)) {
			return CommonUtil.getData(queryResults, index.get(-1));
		}
		return "";
	}

	/**
	 * Key -2 of the field index holds the filesystem path column, read the same way as the GUID.
	 */
	private static String getFilePath(ScrollableResults queryResults, Map<Integer, Integer> index) {

		if (index.containsKey(-2)) {
			return CommonUtil.getData(queryResults, index.get(-2));
		}
		return "";
	}

	/**
	 * Key -3 of the field index holds the partition folder column.
	 */
	private static String getPartition(ScrollableResults queryResults, Map<Integer, Integer> index) {

		if (index.containsKey(-3)) {
			return CommonUtil.getData(queryResults, index.get(-3));
		}
		return "";
	}

	/**
	 * Key -4 of the field index holds the study folder column.
	 */
	private static String getStudyFolder(ScrollableResults queryResults, Map<Integer, Integer> index) {

		if (index.containsKey(-4)) {
			return CommonUtil.getData(queryResults, index.get(-4));
		}
		return "";
	}

	private void addInstance(String studyUID, List<Integer> fields, Study study, String filesystemPath,
			String partitionFolder, String studyFolder) {

		// Returns quietly, leaving series without images, when any path part is missing.
		if (CommonUtil.isEmpty(filesystemPath) || CommonUtil.isEmpty(partitionFolder) || CommonUtil.isEmpty(studyFolder)) {
			return;
		}

		filesystemPath = filesystemPath.replace("\\", File.separator);

		// With filesystem "D:\fs", partition "P", folder "20200101" and UID "1.2", this gives
		// D:/fs/P/20200101/1.2/1.2.xml on a system whose separator is "/", before resolveImagePath
		// maps it.
		Path xmlPath = Paths.get(filesystemPath, partitionFolder, studyFolder, studyUID, studyUID + ".xml");
		// Reads the field directly; it is already non-null because getStudy called getConfig
		// before reaching this point.
		xmlPath = configData.resolveImagePath(xmlPath);

		// A study that exists in the database but has no XML file is still reported as not found.
		if (!xmlPath.toFile().exists()) {

			log.error("StorageID:{} study:{} xml file:{} not found with fields:{}", id, studyUID, xmlPath,
					CommonUtil.fieldsToHex(fields));
			throw new ClearCanvasPluginException(STUDY_NOT_FOUND);
		}

		formInstances(study, xmlPath, fields);
	}

	/**
	 * Copies only this fixed set of study-level tags, and each one only when the query selected
	 * its column; date, time and received date are normalised the same way as in search results.
	 */
	private static Study formStudy(Map<Integer, Integer> index, ScrollableResults entity) {

		String studyUID = CommonUtil.getData(entity, index.get(Tags.STUDY_INSTANCE_UID));
		Study study = new Study(studyUID);

		if (index.containsKey(Tags.STUDY_ID)) {
			study.setAttribute(Tags.STUDY_ID, CommonUtil.getData(entity, index.get(Tags.STUDY_ID)));
		}

		if (index.containsKey(Tags.ACCESSION_NUMBER)) {
			study.setAttribute(Tags.ACCESSION_NUMBER, CommonUtil.getData(entity, index.get(Tags.ACCESSION_NUMBER)));
		}

		if (index.containsKey(Tags.STUDY_DATE)) {
			study.setAttribute(Tags.STUDY_DATE, CommonUtil.formatToDate(CommonUtil.getData(entity, index.get(Tags.STUDY_DATE))));
		}

		if (index.containsKey(Tags.STUDY_TIME)) {
			study.setAttribute(Tags.STUDY_TIME, CommonUtil.formatToTime(CommonUtil.getData(entity, index.get(Tags.STUDY_TIME))));
		}

		if (index.containsKey(Tags.STUDY_RECEIVED_DATE)) {
			study.setAttribute(Tags.STUDY_RECEIVED_DATE,
					CommonUtil.removeMilliseconds(CommonUtil.getData(entity, index.get(Tags.STUDY_RECEIVED_DATE))));
		}

		if (index.containsKey(Tags.STUDY_DESCRIPTION)) {
			study.setAttribute(Tags.STUDY_DESCRIPTION, CommonUtil.getData(entity, index.get(Tags.STUDY_DESCRIPTION)));
		}

		if (index.containsKey(Tags.PATIENT_ID)) {
			study.setAttribute(Tags.PATIENT_ID, CommonUtil.getData(entity, index.get(Tags.PATIENT_ID)));
		}

		if (index.containsKey(Tags.PATIENT_NAME)) {
			study.setAttribute(Tags.PATIENT_NAME, CommonUtil.getData(entity, index.get(Tags.PATIENT_NAME)));
		}

		return study;
	}

	/**
	 * Rows without a series UID column add nothing. Repeated series rows are skipped before any
	 * modality or AE title reaches the study, and appendTag also drops values the study already
	 * holds.
	 */
	private static void formSeries(Study study, Map<Integer, Integer> index, ScrollableResults entity) {

		if (index.containsKey(Tags.SERIES_INSTANCE_UID)) {
			String seriesUID = CommonUtil.getData(entity, index.get(Tags.SERIES_INSTANCE_UID));

			if (study.hasSeries(seriesUID)) {
				return;
			}

			Series series = new Series(seriesUID);

			if (index.containsKey(Tags.MODALITY)) {
				String modality = CommonUtil.getData(entity, index.get(Tags.MODALITY));
				series.setAttribute(Tags.MODALITY, modality);
				appendTag(study, Tags.MODALITY, modality);
			}

			if (index.containsKey(Tags.SOURCE_AE_TITLE)) {
				String sourceAET = CommonUtil.getData(entity, index.get(Tags.SOURCE_AE_TITLE));
				series.setAttribute(Tags.SOURCE_AE_TITLE, sourceAET);
				appendTag(study, Tags.SOURCE_AE_TITLE, sourceAET);
			}

			if (index.containsKey(Tags.SERIES_DESCRIPTION)) {
				series.setAttribute(Tags.SERIES_DESCRIPTION, CommonUtil.getData(entity, index.get(Tags.SERIES_DESCRIPTION)));
			}
			study.addSeries(series);
		}
	}

	/**
	 * Parse failures are only logged, so the study is still returned with its series but without
	 * images.
	 */
	private void formInstances(Study study, Path xmlPath, List<Integer> fields) {

		log.debug("Loaded study xml:{}", xmlPath);
		Element rootElement = null;

		try {
			// The parser does not fetch external DTDs or schemas, and secure processing is turned
			// on.
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			df.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			df.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			df.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder documentBuilder = df.newDocumentBuilder();

			Document document = documentBuilder.parse(xmlPath.toFile());

			rootElement = document.getDocumentElement();
			rootElement.normalize();
		} catch (Exception e) {

			log.error("Failed read xml", e);
		}
		if (rootElement != null) {

			Node studyNode = getStudyNode(study, rootElement, xmlPath, fields);
			// The child nodes of the matched Study element are treated as series nodes.
			setSeriesInstanceAttributes(studyNode.getChildNodes(), study, fields);
		}
	}

	/**
	 * Searches every Study element at any depth and returns the first one whose UID attribute
	 * matches the study; if none matches, it logs and throws "Study not found".
	 */
	private Node getStudyNode(Study study, Element rootElement, Path xmlPath, List<Integer> fields) {

		String studyUID = "";
		Node studyNode = null;

		NodeList studyNodeList = rootElement.getElementsByTagName("Study");
		for (int i = 0; i < studyNodeList.getLength(); i++) {

			studyNode = studyNodeList.item(i);

			if (studyNode != null && studyNode.hasAttributes()) {

				// Any Study element that has attributes must carry a UID attribute, because the
				// attribute lookup is dereferenced directly.
				studyUID = CommonUtil.getStringVal(studyNode.getAttributes().getNamedItem("UID").getNodeValue());
				if (!studyUID.isEmpty() && study.getUid().equals(studyUID)) {
					return studyNode;
				}
			}
		}
		if (studyNode != null && !studyUID.isEmpty() && study.getUid().equals(studyUID)) {
			return studyNode;
		}

		log.error("StorageID:{} study:{} xml file:{} failed to parse study attribute with fields:{}", id, studyUID, xmlPath,
				CommonUtil.fieldsToHex(fields));
		throw new ClearCanvasPluginException(STUDY_NOT_FOUND);
	}

	/**
	 * Lists the integer-valued attributes to read from each instance. INSTANCE_NUMBER is always
	 * added because the sorting step needs it, so the list is never empty.
	 */
	private static List<Integer> getFindAttributes(List<Integer> fields) {

		List<Integer> findInstanceAttributes = new ArrayList<>();
		if (fields.contains(Tags.BITS_STORED)) {
			findInstanceAttributes.add(Tags.BITS_STORED);
		}
		if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
			findInstanceAttributes.add(Tags.NUMBER_OF_FRAMES);
		}
		findInstanceAttributes.add(Tags.INSTANCE_NUMBER);
		return findInstanceAttributes;
	}

	/**
	 * Series in the XML that the database did not return are ignored. Text nodes between elements
	 * have no attributes and are skipped, but any element with attributes must carry a UID.
	 */
	private static void setSeriesInstanceAttributes(NodeList seriesList, Study study, List<Integer> fields) {

		if (seriesList == null) {
			return;
		}

		List<Integer> findInstanceAttributes = getFindAttributes(fields);
		Node seriesNode;
		int count = seriesList.getLength();
		for (int i = 0; i < count; i++) {

			seriesNode = seriesList.item(i);

			if (seriesNode != null && seriesNode.hasAttributes()) {

				String seriesUID = seriesNode.getAttributes().getNamedItem("UID").getNodeValue();
				Series series = study.getSeries(seriesUID);

				if (series != null) {
					setInstanceAttributes(seriesNode, fields, series, findInstanceAttributes);
				}
			}
		}
	}

	/**
	 * Builds the images of one series, then adds them in ascending instance number; the sort is
	 * stable, so equal numbers keep document order. For A#3, B#1, C#3 the order is B, A, C, and
	 * instances with no number are stored as 0 and come first.
	 */
	private static void setInstanceAttributes(Node seriesNode, List<Integer> fields, Series series,
			List<Integer> findInstanceAttributes) {

		if (seriesNode == null) {
			return;
		}
		NodeList instanceList = seriesNode.getChildNodes();
		if (instanceList == null) {
			return;
		}
		Map<String, Integer> instanceUids = new LinkedHashMap<>();
		Map<String, com.ellerel.pacs.gateway.sdk.model.Image> instanceValues = new HashMap<>();
		Node instanceNode;
		int countI = instanceList.getLength();
		for (int j = 0; j < countI; j++) {

			instanceNode = instanceList.item(j);

			if (CommonUtil.validNode(instanceNode, "Instance")) {

				NamedNodeMap attributes = instanceNode.getAttributes();
				String instanceUID = CommonUtil.getStringVal(attributes.getNamedItem("UID").getNodeValue());

				// A UID repeated within the XML replaces the earlier image but keeps the earlier
				// position in the linked map.
				if (!instanceUID.isEmpty() && !series.hasImage(instanceUID)) {

					com.ellerel.pacs.gateway.sdk.model.Image image = getImageWithAttributes(instanceNode, fields, series,
							findInstanceAttributes);
					if (image != null) {
						instanceValues.put(instanceUID, image);
						instanceUids.put(instanceUID, getInstanceNumber(image));
					}
				}
			}
		}

		// Zero or one entry needs no sorting; the merge function is never used, because the keys
		// are already unique.
		if (instanceUids.size() > 1) {
			instanceUids = instanceUids.entrySet().stream().sorted(Map.Entry.comparingByValue()).collect(
					Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
		}
		for (Map.Entry<String, Integer> item : instanceUids.entrySet()) {
			series.addImage(instanceValues.get(item.getKey()));
		}
	}

	/**
	 * The value is always an Integer, because setAttribute stores either a parsed Integer or the
	 * default 0.
	 */
	private static int getInstanceNumber(com.ellerel.pacs.gateway.sdk.model.Image image) {

		if (image.hasAttribute(Tags.INSTANCE_NUMBER)) {
			return (Integer) image.getAttribute(Tags.INSTANCE_NUMBER);
		}
		return 0;
	}

	/**
	 * Repeats the caller's node and UID checks so it can be used on its own. SopClassUID and
	 * TransferSyntaxUID must be present on the node whenever those fields are requested.
	 */
	private static com.ellerel.pacs.gateway.sdk.model.Image getImageWithAttributes(Node instanceNode, List<Integer> fields,
			Series series, List<Integer> findInstanceAttributes) {

		if (!CommonUtil.validNode(instanceNode, "Instance")) {
			return null;
		}
		NamedNodeMap attributes = instanceNode.getAttributes();
		String instanceUID = CommonUtil.getStringVal(attributes.getNamedItem("UID").getNodeValue());
		if (instanceUID.isEmpty() || series.hasImage(instanceUID)) {
			return null;
		}
		com.ellerel.pacs.gateway.sdk.model.Image image = new com.ellerel.pacs.gateway.sdk.model.Image(instanceUID);
		if (fields.contains(Tags.SOP_CLASS_UID)) {
			image.setAttribute(Tags.SOP_CLASS_UID, CommonUtil.getStringVal(attributes.getNamedItem("SopClassUID").getNodeValue()));
		}
		if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
			image.setAttribute(Tags.TRANSFER_SYNTAX_UID,
					CommonUtil.getStringVal(attributes.getNamedItem("TransferSyntaxUID").getNodeValue()));
		}
		if (!findInstanceAttributes.isEmpty()) {
			setAttribute(image, findInstanceAttributes, instanceNode);
		}
		return image;
	}

	/**
	 * Any wanted tag with no matching Attribute child is set to 0, so later casts always find a
	 * value.
	 */
	private static void setAttribute(com.ellerel.pacs.gateway.sdk.model.Image image, List<Integer> intFields, Node instanceNode) {

		NodeList nodeList = instanceNode.getChildNodes();
		if (!intFields.isEmpty() && nodeList != null) {
			setInstanceAttributes(image, nodeList, intFields);
		}
		for (int tag : intFields) {

			if (!image.hasAttribute(tag)) {
				image.setAttribute(tag, 0);
			}
		}
	}

	/**
	 * Stops once as many matches have been found as there are wanted tags. Each value is parsed as
	 * a decimal integer, and a non-numeric value throws outside formInstances' try, so getStudy
	 * wraps it as "Failed to find study".
	 */
	private static void setInstanceAttributes(com.ellerel.pacs.gateway.sdk.model.Image image, NodeList nodeList,
			List<Integer> intFields) {

		int foundedElements = 0;
		int findElements = intFields.size();

		Node node;
		int tag;
		String value;

		int count = nodeList.getLength();
		for (int i = 0; i < count; i++) {

			node = nodeList.item(i);

			tag = getTag(node, intFields);

			if (tag != 0) {

				value = CommonUtil.getStringVal(node.getTextContent()).trim();
				image.setAttribute(tag, Integer.valueOf(value));

				foundedElements++;
				if (foundedElements >= findElements) {
					return;
				}
			}
		}
	}

	/**
	 * Returns the tag only for an Attribute node whose Tag attribute is in the wanted list; 0
	 * means no match. The Tag text is hexadecimal, so "00200013" parses to 0x00200013, which is
	 * 2097171.
	 */
	private static int getTag(Node node, List<Integer> intFields) {

		int tag = 0;
		if (CommonUtil.validNode(node, "Attribute")) {

			Node tagItem = node.getAttributes().getNamedItem("Tag");
			if (tagItem != null) {

				String tagAttribute = CommonUtil.getStringVal(tagItem.getNodeValue());

				if (tagAttribute.isEmpty()) {
					return 0;
				}
				tag = Integer.parseInt(tagAttribute, 16);
				if (!intFields.contains(tag)) {
					tag = 0;
				}
			}
		}
		return tag;
	}
}
