/*
 * Answers study searches and single-study lookups by building a query string with QueryBuilder,
 * running it through a Hibernate session and turning each scrolled row into SDK Study, Series and
 * Image objects. The list search merges rows that share a study UID and joins their modalities.
 * The single-study lookup loads one study, then its series, then each series' images, each step in
 * its own transaction on the same session, with series and images sorted. Connection settings are
 * turned into a Config lazily on first use, and both the session factory and text decoding read
 * that cached Config. Failures surface as ConquestPluginException.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.combineItems;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.fieldsToHex;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.filtersToHex;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.formatToDate;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.formatToTime;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getData;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getInt;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.getString;
import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.conquest.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.ellerel.pacs.gateway.plugin.conquest.utils.HibernateUtil;
import com.ellerel.pacs.gateway.plugin.conquest.utils.SortByImageNumber;
import com.ellerel.pacs.gateway.plugin.conquest.utils.SortBySeriesNumber;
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

public class Search implements SearchAPI {

  private static final Logger log = LoggerFactory.getLogger(Search.class);

  /**
   * Storage id, passed to Config and printed in log messages so failures can be traced to one
   * storage.
   */
  private String id;
  private String url;
  private String username;
  private String password;
  /**
   * Neither constructor sets these two or strictSearchIsEnabled, so after construction alone they
   * reach Config as null.
   */
  private String encoding;
  private String encodingTo;
  private Boolean useModalityAggregation;
  private Boolean strictSearchIsEnabled;
  /**
   * Built once by getConfig from the fields above and reused afterwards, so later changes to those
   * fields do not reach it.
   */
  private Config cfg;

  /**
   * Leaves every setting null, so getConfig builds Config from null settings.
   */
  public Search() {
  }

  public Search(String id, String url, String username, String password, Boolean useModalityAggregation) {
    this.id = id;
    this.url = url;
    this.username = username;
    this.password = password;
    this.useModalityAggregation = useModalityAggregation;
  }

  /**
   * Find multiple studies for the given query.
   */
  public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
    return getStudies(query);
  }

  public Collection<Study> findStudies(Query query) {
    return getStudies(query);
  }

  /**
   * Always returns a present Optional: getStudy either returns a study or throws, so a miss shows
   * up as ConquestPluginException rather than Optional.empty().
   */
  public Optional<Study> findStudy(String studyUID, Collection<Integer> fields,
      ExtraParameters extraParameters) {
    return Optional.of(getStudy(studyUID, new ArrayList<>(fields)));
  }

  public Optional<Study> findStudy(String studyUID, Collection<Integer> fields) {
    return Optional.of(getStudy(studyUID, new ArrayList<>(fields)));
  }

  /**
   * Only the query's STUDY_INSTANCE_UID filter and its field list are used; other filters play no
   * part in this lookup.
   */
  public Optional<Study> findStudy(Query query) {
    return Optional.of(getStudy(getStudyUID(query), query.getFields()));
  }

  public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
    return Optional.of(getStudy(getStudyUID(query), query.getFields()));
  }

  /**
   * Returns the first STUDY_INSTANCE_UID filter value as text; with no such filter it returns an
   * empty string, which getStudy passes to validateStudyUid.
   */
  private static String getStudyUID(Query query) {
    Map<Integer, Object> filters = query.getFilters();
    for (Map.Entry<Integer, Object> item : filters.entrySet()) {
      if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
        return item.getValue().toString();
      }
    }
    return "";
  }

  /**
   * Creates Config only on the first call, copying the fields as they are at that moment, but runs
   * validate on every call, cached or not.
   */
  private Config getConfig() {
    if (this.cfg == null) {
      cfg = new Config(this.id, this.url, this.username, this.password, this.encoding, this.encodingTo, this.strictSearchIsEnabled);
      cfg.setUseModalityAggregation(this.useModalityAggregation);
      log.debug("Loaded config {}", cfg);
    }
    cfg.validate();
    return cfg;
  }

  /**
   * Calls getConfig first because it fills cfg, which the next line reads directly; the factory is
   * looked up by storage id, URL and credentials.
   */
  private SessionFactory getSessionFactory() {
    getConfig();
    return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUserName(), cfg.getPassword());
  }

  /**
   * The same study UID can come back on several rows, so only the first row for a UID supplies
   * attributes and later rows only add to Modality. An empty query string from QueryBuilder yields
   * an empty list without opening a session.
   */
  public Collection<Study> getStudies(Query query) {
    Map<Integer, Object> filters = query.getFilters();
    List<Integer> fields = query.getFields();
    if (log.isDebugEnabled()) {
      log.debug("Find studies in storageID:{} by filters:{}, fields:{}",
          this.id, filtersToHex(filters), fieldsToHex(query.getFields()));
    }

    QueryBuilder search = new QueryBuilder();
    String sql = search.searchQuery(filters, fields, getConfig());

    List<Study> results = new ArrayList<>();
    if (sql.isEmpty()) {
      return results;
    }

    // The session closes on exit. Any failure, including a ConquestPluginException raised inside,
    // is logged and wrapped again, and the transaction is not committed.
    try (Session session = getSessionFactory().openSession()) {
      session.getTransaction().begin();

      org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
      search.setParameters(requestQuery);
      // The row cap counts rows, not studies, so when duplicate rows are merged the list can hold
      // fewer studies than rows read.
      try (ScrollableResults queryResults = requestQuery
          .setReadOnly(true).setMaxResults(1001)
          .setCacheable(false).scroll(ScrollMode.FORWARD_ONLY)) {
        // Maps each requested tag to its column position in a row; it comes from the same builder
        // that produced the query, so positions match the select list.
        Map<Integer, Integer> indexs = search.getFieldIndex();
        List<String> studyUIDList = new ArrayList<>();
        while (queryResults.next()) {
          scrollableResultToStudy(studyUIDList, indexs, queryResults, results);
        }
      }
      session.getTransaction().commit();
      return results;
    } catch (Exception e) {
      log.error("Failed to find studies in storageID:{} with filters:{}, fields:{}",
          this.id, filtersToHex(filters), fieldsToHex(fields));
      throw new ConquestPluginException("Failed to find studies", e);
    }
  }

  /**
   * studyUIDList keeps the seen UIDs in step with results, and a repeated UID is found in results
   * by linear search. For example, rows (1.2.3, CT) and (1.2.3, MR) give one study whose Modality
   * is combineItems("CT", "MR").
   */
  private void scrollableResultToStudy(List<String> studyUIDList, Map<Integer, Integer> indexs,
      ScrollableResults queryResults, List<Study> results) {
    String studyUID = getData(queryResults, indexs.get(Tags.STUDY_INSTANCE_UID));
    if (studyUIDList.contains(studyUID)) {
      for (Study item : results) {
        if (item.getUid().equals(studyUID)) {
          appendStudyModality(item, queryResults, indexs);
          break;
        }
      }
    } else {
      studyUIDList.add(studyUID);
      Study study = setStudyAttributes(studyUID, indexs, queryResults);
      // Modality is trimmed but not decoded; later rows for this study extend it through
      // appendStudyModality.
      addAttribute(Tags.MODALITY, study, indexs, queryResults, false, true);
      results.add(study);
    }
  }

  /**
   * Sets only tags that have a column index, so fields the caller did not request stay unset.
   * Description, names, patient ID, accession number and study ID go through getUnicode; date and
   * time are trimmed before formatting.
   */
  private Study setStudyAttributes(String studyUID, Map<Integer, Integer> indexs,
      ScrollableResults queryResults) {
    Study study = new Study(studyUID);
    Integer dateIndex = indexs.get(Tags.STUDY_DATE);
    if (dateIndex != null) {
      study.setAttribute(Tags.STUDY_DATE, formatToDate(getData(queryResults, dateIndex).trim()));
    }
    Integer timeIndex = indexs.get(Tags.STUDY_TIME);
    if (timeIndex != null) {
      study.setAttribute(Tags.STUDY_TIME, formatToTime(getData(queryResults, timeIndex).trim()));
    }
    addAttribute(Tags.STUDY_DESCRIPTION, study, indexs, queryResults, true, true);
    Integer patientNameIndex = indexs.get(Tags.PATIENT_NAME);
    if (patientNameIndex != null) {
      // The name is decoded first, then each '^' DICOM component separator becomes a space, so
      // DOE^JOHN turns into DOE JOHN.
      study.setAttribute(Tags.PATIENT_NAME,
          getUnicode(getData(queryResults, patientNameIndex)).replace("^", " "));
    }
    addAttribute(Tags.PATIENT_ID, study, indexs, queryResults, true, false);
    addAttribute(Tags.ACCESSION_NUMBER, study, indexs, queryResults, true, false);
    addAttribute(Tags.STUDY_RECEIVED_DATE, study, indexs, queryResults, false, true);
    addAttribute(Tags.STUDY_ID, study, indexs, queryResults, true, false);
    Integer refNameIndex = indexs.get(Tags.REFERRING_PHYSICIAN_NAME);
    if (refNameIndex != null) {
      study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME,
          getUnicode(getData(queryResults, refNameIndex)).replace("^", " "));
    }
    addAttribute(Tags.SOURCE_AE_TITLE, study, indexs, queryResults, false, false);
    return study;
  }

  /**
   * Trims the row's modality and joins it to the stored value with combineItems; without a
   * Modality column the study is left unchanged.
   */
  private static void appendStudyModality(Study study, ScrollableResults entity,
      Map<Integer, Integer> index) {
    if (index.containsKey(Tags.MODALITY)) {
      String modality = getData(entity, index.get(Tags.MODALITY)).trim();
      study.setAttribute(Tags.MODALITY,
          combineItems(getString(study.getAttribute(Tags.MODALITY)), modality));
    }
  }

  /**
   * Rejects an empty UID before any session opens. A ConquestPluginException from the lookup (not
   * found, duplicate) is rethrown as is so its message survives; any other exception is logged and
   * wrapped.
   */
  public Study getStudy(String studyUID, List<Integer> fields) {
    if (log.isDebugEnabled()) {
      log.debug("Find study in storageID:{} by studyUID:{}", this.id, studyUID);
    }
    validateStudyUid(studyUID);
    try (Session session = getSessionFactory().openSession()) {
      return getStudy(session, studyUID, fields);
    } catch (ConquestPluginException e) {
      throw e;
    } catch (Exception e) {
      log.error("Failed to find study in storageID:{} by UID:{}", id, studyUID);
      throw new ConquestPluginException("Failed to find study", e);
    }
  }

  private static void validateStudyUid(String studyUID) {
    if (isEmpty(studyUID)) {
      log.error("Empty study UID");
      throw new ConquestPluginException("Empty study UID");
    }
  }

  /**
   * Runs three stages on one session, each in its own transaction: the study row, then its series,
   * then each series' images.
   */
  private Study getStudy(Session session, String studyUID, List<Integer> fields) {
    QueryBuilder builder = new QueryBuilder();
    String sql = builder.studyQuery(studyUID, fields, getConfig());

    session.getTransaction().begin();
    org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
    builder.setParameters(requestQuery);

    Map<Integer, Integer> indexs = builder.getFieldIndex();
    Study study = null;
    // At most two rows are enough to tell none, one and many apart; a second row means the UID
    // matched more than one study, and the call fails before the commit.
    try (ScrollableResults results = requestQuery.setMaxResults(2).scroll(ScrollMode.FORWARD_ONLY)) {
      if (results.next()) {
        // The UID given to setStudyAttributes is read back from the row, not taken from the
        // argument.
        study = setStudyAttributes(getData(results, indexs.get(Tags.STUDY_INSTANCE_UID)), indexs, results);
      }
      if (results.next()) {
        log.error("More than one matching study {} found using storage {}", studyUID, this.id);
        throw new ConquestPluginException("More than one matching study found");
      }
    }
    session.getTransaction().commit();
    // Checked after the commit, so the study query's transaction is closed before a not-found
    // failure is raised.
    if (study == null) {
      log.error("Study not found in storageID:{} by UID:{}", this.id, studyUID);
      throw new ConquestPluginException("Study not found");
    }

    setSeriesAttributes(session, study, fields);
    return study;
  }

  /**
   * Series are collected, sorted with SortBySeriesNumber and attached first. Only then are their
   * images loaded, with one query per series on the same session.
   */
  private void setSeriesAttributes(Session session, Study study, List<Integer> fields) {
    QueryBuilder builder = new QueryBuilder();
    String sql = builder.seriesQuery(study.getUid(), fields, getConfig());
    Map<Integer, Integer> indexs = builder.getFieldIndex();
    List<Series> items = new ArrayList<>();
    session.getTransaction().begin();
    org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
    builder.setParameters(requestQuery);
    try (ScrollableResults results = requestQuery.scroll(ScrollMode.FORWARD_ONLY)) {
      while (results.next()) {
        items.add(getSeries(results, indexs));
      }
    }

    session.getTransaction().commit();
    items.sort(new SortBySeriesNumber());
    items.forEach(study::addSeries);
    items.forEach(series -> setInstanceAttributes(session, series, fields));
  }

  private Series getSeries(ScrollableResults queryResults, Map<Integer, Integer> indexs) {
    String seriesUID = getData(queryResults, indexs.get(Tags.SERIES_INSTANCE_UID));
    Series series = new Series(seriesUID);
    // Modality and source AE title are trimmed only; the description is also decoded.
    addAttribute(Tags.MODALITY, series, indexs, queryResults, false, true);
    addAttribute(Tags.SERIES_DESCRIPTION, series, indexs, queryResults, true, true);
    addAttribute(Tags.SOURCE_AE_TITLE, series, indexs, queryResults, false, false);
    // DICOM tag (0020,0011) Series Number
    series.setAttribute(2097169,
        getInt(getData(queryResults, indexs.get(2097169))));
    return series;
  }

  /**
   * Unlike the study and series queries, instancesQuery takes no Config. Images are sorted with
   * SortByImageNumber before being attached to the series.
   */
  private void setInstanceAttributes(Session session, Series series, List<Integer> fields) {
    QueryBuilder builder = new QueryBuilder();
    String sql = builder.instancesQuery(series.getUid(), fields);
    Map<Integer, Integer> indexs = builder.getFieldIndex();
    List<com.ellerel.pacs.gateway.sdk.model.Image> items = new ArrayList<>();
    session.getTransaction().begin();
    org.hibernate.query.Query<?> requestQuery = session.createQuery(sql);
    builder.setParameters(requestQuery);
    try (ScrollableResults results = requestQuery.scroll(ScrollMode.FORWARD_ONLY)) {
      while (results.next()) {
        items.add(getInstance(results, indexs));
      }
    }
    session.getTransaction().commit();
    items.sort(new SortByImageNumber());
    items.forEach(series::addImage);
  }

  private com.ellerel.pacs.gateway.sdk.model.Image getInstance(ScrollableResults queryResults,
      Map<Integer, Integer> indexs) {
    // SOP class and transfer syntax UIDs are set as trimmed strings. Frame count and bits stored
    // are set as integers only when their columns exist, while the instance number is read without
    // that check.
    String instanceUID = getData(queryResults, indexs.get(Tags.SOP_INSTANCE_UID));
    com.ellerel.pacs.gateway.sdk.model.Image instance =
        new com.ellerel.pacs.gateway.sdk.model.Image(instanceUID);
    addAttribute(Tags.SOP_CLASS_UID, instance, indexs, queryResults);
    if (indexs.containsKey(Tags.NUMBER_OF_FRAMES)) {
      instance.setAttribute(Tags.NUMBER_OF_FRAMES,
          getInt(getData(queryResults, indexs.get(Tags.NUMBER_OF_FRAMES))));
    }
    // DICOM tag (0020,0013) Instance Number
    instance.setAttribute(2097171,
        getInt(getData(queryResults, indexs.get(2097171))));
    addAttribute(Tags.TRANSFER_SYNTAX_UID, instance, indexs, queryResults);
    if (indexs.containsKey(Tags.BITS_STORED)) {
      instance.setAttribute(Tags.BITS_STORED,
          getInt(getData(queryResults, indexs.get(Tags.BITS_STORED))));
    }
    return instance;
  }

  /**
   * Reads cfg directly, so it depends on getConfig having filled cfg. Every caller here runs after
   * a QueryBuilder call that was passed getConfig().
   */
  private String getUnicode(String data) {
    return CommonUtils.getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
  }

  /**
   * Sets the tag only when QueryBuilder gave it a column; decode sends the value through
   * getUnicode and trimValue strips surrounding whitespace.
   */
  private void addAttribute(int tag, Study study, Map<Integer, Integer> indexs,
      ScrollableResults queryResults, boolean decode, boolean trimValue) {
    Integer index = indexs.get(tag);
    if (index != null) {
      study.setAttribute(tag, getIndexValue(index, queryResults, decode, trimValue));
    }
  }

  private void addAttribute(int tag, Series series, Map<Integer, Integer> indexs,
      ScrollableResults queryResults, boolean decode, boolean trimValue) {
    Integer index = indexs.get(tag);
    if (index != null) {
      series.setAttribute(tag, getIndexValue(index, queryResults, decode, trimValue));
    }
  }

  /**
   * Image values are never decoded and are always trimmed.
   */
  private void addAttribute(int tag, com.ellerel.pacs.gateway.sdk.model.Image instance,
      Map<Integer, Integer> indexs, ScrollableResults queryResults) {
    Integer index = indexs.get(tag);
    if (index != null) {
      instance.setAttribute(tag, getIndexValue(index, queryResults, false, true));
    }
  }

  /**
   * Decoding runs before trimming, so when trimValue is set, whitespace left after the conversion
   * is removed as well.
   */
  private String getIndexValue(Integer index, ScrollableResults queryResults, boolean decode,
      boolean trimValue) {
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
