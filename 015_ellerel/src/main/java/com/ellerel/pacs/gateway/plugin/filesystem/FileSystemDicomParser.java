/*
 * Parses DICOM files under a root directory into Study, Series and Image models and caches the
 * resulting study lists by relative path. On a cache miss the path is resolved and checked to stay
 * under the root. Then either one file or every regular file of a directory tree is parsed.
 * Per-load maps group images into series and series into studies, and a final pass attaches them
 * in sorted order. Each image's file is registered in FilePathByUidCache, and removing a path from
 * the cache clears those entries. A study UID already held for another cached path gets a "!n"
 * suffix, so the two studies stay distinct.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ellerel.pacs.gateway.plugin.filesystem.util.DicomDateAndTime;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileSystemDicomParser {

    private static final Logger log = LoggerFactory.getLogger(FileSystemDicomParser.class);

    /**
     * Matches from the first "!" to the end, so replacing it with nothing strips a version suffix:
     * "1.2.3!2" becomes "1.2.3".
     */
    private static final Pattern VERSION_OF_DUPLICATE_STUDY = Pattern.compile("!.*");

    /**
     * The %s takes a qualifier such as " integer", and %08X prints the tag as eight hex digits, so
     * 2097165 appears as 0020000D.
     */
    private static final String ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING
            = "Failure fetching%s attribute %08X from %s";

    private int maxDepth;
    private Comparator<Image> byInstanceAcquisitionAndSOPInstanceNumbers;
    private Comparator<Series> bySeriesNumber;

    /**
     * Keyed by the path string as passed in, relative to the root directory; each value holds
     * every study found under that path.
     */
    private LoadingCache<String, List<Study>> studiesByPath;

    /**
     * Used for STUDY_RECEIVED_DATE; formatting and parsing both use UTC, so the stored text maps
     * back to the same instant at whole-second precision.
     */
    private static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);

    FileSystemDicomParser(Path rootDirectory, int maxDepth) {
        this.maxDepth = maxDepth;
        byInstanceAcquisitionAndSOPInstanceNumbers = new SeriesImagesComparator();
        // Series without a series number sort after the numbered ones instead of breaking the
        // comparison.
        bySeriesNumber = Comparator.comparing(
                series -> series.getAttribute(Tags.SERIES_NUMBER, Integer.class),
                Comparator.nullsLast(Comparator.naturalOrder()));

        // Holds at most 1000 paths and drops a path after two hours without access. Every removal,
        // explicit invalidation included, passes the study list to the listener, so the image
        // paths of those studies are cleared as well.
        this.studiesByPath = CacheBuilder.newBuilder()
                .maximumSize(1000)
                .expireAfterAccess(2, TimeUnit.HOURS)
                .removalListener(notification -> FilePathByUidCache.getInstance()
                            .removeImagesOf(notification.getValue()))
                .build(new CacheLoader<String, List<Study>>() {

                    @Override
                    public List<Study> load(@ParametersAreNonnullByDefault String path) {
                        // Both sides are normalized before the prefix test, which removes "." and
                        // ".." segments. A request such as "../other" that resolves outside the
                        // root is rejected before any existence check.
                        Path pathToStudy = rootDirectory.resolve(path);
                        Path normalizedRoot = rootDirectory.toAbsolutePath().normalize();
                        if (!pathToStudy.toAbsolutePath().normalize().startsWith(normalizedRoot)) {
                            log.error("Path is outside of the root directory: " + pathToStudy.toAbsolutePath());
                            throw new PluginException("File or directory not found");
                        }
                        if (!pathToStudy.toFile().exists()) {
                            log.error("File or directory not found: " + pathToStudy.toAbsolutePath());
                            throw new PluginException("File or directory not found");
                        }
                        // A directory may yield several studies; a single file always yields
                        // exactly one.
                        if (pathToStudy.toFile().isDirectory()) {
                            return getStudyFromDirectoryFiles(pathToStudy);
                        } else {
                            return Collections.singletonList(getStudyFromSingleFile(pathToStudy));
                        }
                    }
                });
    }

    /**
     * The maps are fresh for this call, so the file is grouped only with itself; the sort pass is
     * what attaches the series to the study.
     */
    private Study getStudyFromSingleFile(Path pathToStudy) {
        Map<String, Series> seriesByUID = new HashMap<>();
        Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        Study study = parseDicomFileToStudy(pathToStudy, seriesByStudy, seriesByUID, imagesBySeries);
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        return study;
    }

    /**
     * Empty or missing series modalities are skipped, so they leave no blank entries in the joined
     * study modality.
     */
    private static void addSeriesAndCollectModalities(Study study, Series series, Set<String> modalities) {
        study.addSeries(series);
        String sModality = series.getAttribute(Tags.MODALITY, String.class);
        if (StringUtils.isNotEmpty(sModality)) {
            modalities.add(sModality);
        }
    }

    /**
     * Series and images are attached only here, so studies built by the parse methods have no
     * series until this runs. Study modalities follow series-number order with duplicates removed:
     * series 2, 1, 3 with modalities CT, MR, CT give "MR,CT".
     */
    private void addImagesAndSeriesToStudiesSorted(Map<Study, Set<Series>> seriesByStudy, Map<Series, Set<Image>> imagesBySeries) {
        imagesBySeries.forEach((series, images) ->
                images.stream()
                        .sorted(byInstanceAcquisitionAndSOPInstanceNumbers)
                        .forEach(series::addImage));

        seriesByStudy.forEach((seriesStudy, seriesList) -> {
            LinkedHashSet<String> seriesModalities = new LinkedHashSet<>();
            seriesList.stream()
                    .sorted(bySeriesNumber)
                    .forEach(series -> addSeriesAndCollectModalities(seriesStudy, series, seriesModalities));

            // A study with no non-empty series modality receives an empty string.
            seriesStudy.setAttribute(Tags.MODALITY, String.join(",", seriesModalities));
        });
    }

    /**
     * Reads the file, fills the study-level attributes and then registers the file as an image
     * through parseImage. A missing optional attribute is stored as null. An unreadable file or
     * one without a study UID ends in PluginException.
     */
    private Study parseDicomFileToStudy(Path pathToFile,
                                        Map<Study, Set<Series>> seriesByStudy,
                                        Map<String, Series> seriesByUID,
                                        Map<Series, Set<Image>> imagesBySeries) {
        try (InputStream dicomInput = Files.newInputStream(pathToFile, StandardOpenOption.READ)) {
            DicomObject dicom = (new CustomDicomReader()).customRead(dicomInput, false).getDicomObject();

            // (0020,000D) Study Instance UID
            String studyId = get(2097165, dicom, pathToFile)
                    .orElseThrow(() -> new DicomException("No StudyInstanceUID found in file " + pathToFile));
            // The versioned UID is chosen before the Study is created, so the image path keys
            // built in parseImage carry the same UID as the study.
            studyId = appendStudyVersionIfAlreadyExists(studyId, pathToFile);
            Study study = new Study(studyId);

            study.setAttribute(Tags.STUDY_DATE, getDateFormatted(dicom, 524320, pathToFile));
            study.setAttribute(Tags.STUDY_TIME, getTimeFormatted(dicom, 524336, pathToFile));
            setAttribute(study, 528432, dicom, pathToFile);
            setAttribute(study, 2097168, dicom, pathToFile);
            // Unlike the other attributes, a missing patient id becomes an empty string rather
            // than null.
            setAttributeValue(study, Tags.PATIENT_ID, get(1048608, dicom, pathToFile).orElse(""));
            study.setAttribute(1048592, getPatientNameFriendly(dicom, pathToFile));
            study.setAttribute(1048624, getDateFormatted(dicom, 1048624, pathToFile));
            setAttribute(study, 1048640, dicom, pathToFile);
            setAttribute(study, 524384, dicom, pathToFile);
            study.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(2097171, dicom, pathToFile));
            study.setAttribute(Tags.ACCESSION_NUMBER, get(524368, dicom, pathToFile).orElse(null));

            if (dicom != null) {
                DicomObject dicomMetaInfo = dicom.getFileMetaInformation();
                // (0002,0017) Sending AE Title, falling back to (0002,0016) Source AE Title
                study.setAttribute(Tags.SOURCE_AE_TITLE,
                        get(131095, dicomMetaInfo, pathToFile)
                                .orElseGet(() -> get(131094, dicomMetaInfo, pathToFile)
                                        .orElse(null)));
            }

            // The file that creates the study also becomes its first image.
            parseImage(study, pathToFile, seriesByStudy, seriesByUID, imagesBySeries, dicom);
            return study;
        } catch (IOException | DicomException e) {
            log.error("Failed to parse DICOM file {}", pathToFile);
            throw new PluginException("Failed to parse DICOM file", e);
        }
    }

    /**
     * Carets become spaces and the ends are trimmed: "A^B^" turns into "A B".
     */
    private static String getPatientNameFriendly(DicomObject dicom, Path pathForLogs) {
        return get(1048592, dicom, pathForLogs)
                            .map(name -> name.replace('^', ' ').trim()).orElse(null);
    }

    private static String getTimeFormatted(DicomObject dicom, int timeAttribute, Path pathForLogs) {
        return get(timeAttribute, dicom, pathForLogs)
                   .map(DicomDateAndTime::formatDicomTime).orElse(null);
    }

    private static String getDateFormatted(DicomObject dicom, int dateAttribute, Path pathForLogs) {
        return get(dateAttribute, dicom, pathForLogs)
                   .map(DicomDateAndTime::formatDicomDate).orElse(null);
    }

    /**
     * Collects the study UIDs of every cached path, then tries suffixes 1, 2, ... until one is
     * free: if "S" and "S!1" are taken, the study becomes "S!2". Only cached lists are searched,
     * so studies built during the current load are not counted.
     */
    private String appendStudyVersionIfAlreadyExists(String studyId, Path pathToStudy) {
        HashSet<String> currentIds = studiesByPath.asMap().values()
                .parallelStream()
                .flatMap(Collection::stream)
                .map(Study::getUid)
                .collect(Collectors.toCollection(HashSet::new));

        if (currentIds.contains(studyId)) {
            int version = 1;
            String versionedId = studyId + "!" + version;
            while (currentIds.contains(versionedId)) {
                version++;
                versionedId = studyId + "!" + version;
            }
            studyId = versionedId;
            log.debug("Study at '{}' is duplicate of another one, marking as {}", pathToStudy.toAbsolutePath(), studyId);
        }
        return studyId;
    }

    private static void setAttribute(Object object, int attribute, DicomObject dicom, Path pathForLogs) {
        // An absent or unreadable value is passed on as null.
        String value = get(attribute, dicom, pathForLogs).orElse(null);
        setAttributeValue(object, attribute, value);
    }

    private static void setAttributeInt(Object object, int attribute, DicomObject dicom, Path pathForLogs) {
        Integer value = getInteger(attribute, dicom, pathForLogs).orElse(null);
        setAttributeValue(object, attribute, value);
    }

    /**
     * Accepts a Study, Image or Series; any other object fails with PluginException.
     */
    private static void setAttributeValue(Object object, int attribute, Object value) {
        if (object instanceof Study) {
            ((Study) object).setAttribute(attribute, value);

        } else if (object instanceof Image) {
            ((Image) object).setAttribute(attribute, value);

        } else if (object instanceof Series) {
            ((Series) object).setAttribute(attribute, value);
        } else {
            throw new PluginException(object + " must be of type Study, Series or Image");
        }
    }

    /**
     * Groups a directory's files by study UID with any "!" suffix removed, so files that share a
     * UID form one study even when that study was given a version suffix.
     */
    private Collection<Study> getStudyFromPaths(List<Path> files) {
        Map<String, Series> seriesByUID = new HashMap<>();
        Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        Map<Series, Set<Image>> imagesBySeries = new HashMap<>();

        // key in the map is the study UID without version suffix, as otherwise there might be duplicates
        Map<String, Study> studiesByNotVersionedUID = new HashMap<>();
        for (Path dicomFile : files) {
            try (InputStream dicomInput = Files.newInputStream(dicomFile, StandardOpenOption.READ)) {
                DicomObject dicom = (new CustomDicomReader()).customRead(dicomInput, false).getDicomObject();
                // The first file of each study is read here and read again by
                // parseDicomFileToStudy.
                String studyUID = get(2097165, dicom, dicomFile).orElse("");
                String imageStudyUID = discardStudyVersion(studyUID);

                // Later files only add an image; study-level attributes come from the first file
                // in name order.
                if (studiesByNotVersionedUID.containsKey(imageStudyUID)) {
                    parseImage(studiesByNotVersionedUID.get(imageStudyUID),
                            dicomFile, seriesByStudy, seriesByUID, imagesBySeries, dicom);
                } else {
                    Study study = parseDicomFileToStudy(dicomFile, seriesByStudy, seriesByUID, imagesBySeries);
                    // Keyed without the suffix because the stored study may carry one, while the
                    // raw UIDs of later files do not.
                    studiesByNotVersionedUID.put(discardStudyVersion(study.getUid()), study);
                }
            } catch (DicomException | IOException e) {
                log.error("Failed to parse DICOM file {}", dicomFile.toAbsolutePath());
                throw new PluginException("Failed to parse DICOM file", e);
            }
        }
        // Sorting once after all files makes image and series order independent of the file order.
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        return studiesByNotVersionedUID.values();
    }

    private List<Study> getStudyFromDirectoryFiles(Path pathToStudiesDir) {
        // Files.walk counts the start directory as depth 0, so maxDepth + 1 reaches files up to
        // maxDepth subdirectories down; with maxDepth 0 only files directly inside are read. Files
        // are ordered by bare file name, not full path. An IOException and an empty result both
        // end in PluginException.
        try (Stream<Path> paths = Files.walk(pathToStudiesDir, maxDepth + 1)) {
            List<Path> dicomFiles = paths.filter(x -> x.toFile().isFile())
                    .sorted(Comparator.comparing(Path::getFileName))
                    .collect(Collectors.toList());
            if (!dicomFiles.isEmpty()) {
                // Copied because the map's values view is a Collection, not a List.
                return new ArrayList<>(getStudyFromPaths(dicomFiles));
            }
        } catch (IOException e) {
            log.error("Failed to parse " + pathToStudiesDir, e);
        }
        log.error("No DICOM files found under {}", pathToStudiesDir);
        throw new PluginException("No DICOM files found");
    }

    private static String discardStudyVersion(String uid) {
        return VERSION_OF_DUPLICATE_STUDY.matcher(uid).replaceAll("");
    }

    /**
     * Requires SOP instance and series UIDs; a DicomException propagates to the caller's catch.
     * Series are shared by UID within one load, so a series UID seen under two studies maps to one
     * Series object in both.
     */
    private void parseImage(Study study,
                            Path imageFilePath,
                            Map<Study, Set<Series>> seriesByStudy,
                            Map<String, Series> seriesByUID,
                            Map<Series, Set<Image>> imagesBySeries,
                            DicomObject dicom) throws DicomException {

        // (0008,0018) SOP Instance UID and (0020,000E) Series Instance UID
        String imageId = get(524312, dicom, imageFilePath)
                .orElseThrow(() -> new DicomException("No SOPInstanceUID found in file " + imageFilePath));
        String seriesId = get(2097166, dicom, imageFilePath)
                .orElseThrow(() -> new DicomException("No SeriesInstanceUID found in file " + imageFilePath));

        setLatestStudyReceivedDate(study, imageFilePath);

        // The series is added to the study's set on every image; the set keeps it only once.
        Series series = seriesByUID.computeIfAbsent(seriesId, Series::new);
        Set<Series> studySeries = seriesByStudy.computeIfAbsent(study, createSeriesSet);
        studySeries.add(series);

        // Series-level attributes are read only while the series lacks Tags.MODALITY, normally
        // from its first image; if that read leaves it null, the next image tries again.
        if (series.getAttribute(Tags.MODALITY) == null) {
            setAttribute(series, 524384, dicom, imageFilePath);
            setAttribute(series, 528446, dicom, imageFilePath);
            setAttributeInt(series, 2097169, dicom, imageFilePath);
        }

        Image image = new Image(imageId);
        if (dicom != null) {
            setAttribute(image, 131088, dicom.getFileMetaInformation(), imageFilePath);
        }
        setAttribute(image, 524310, dicom, imageFilePath);
        setAttribute(image, 524312, dicom, imageFilePath);
        image.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(2097171, dicom, imageFilePath));
        image.setAttribute(2097170, getIntegerString(2097170, dicom, imageFilePath));
        setAttributeInt(image, 2621448, dicom, imageFilePath);
        setAttributeInt(image, 2621697, dicom, imageFilePath);

        Set<Image> images = imagesBySeries.computeIfAbsent(series, createImagesSet);
        images.add(image);
        // Keyed with study.getUid(), which includes any version suffix, so lookups must use the
        // versioned UID.
        FilePathByUidCache.getInstance().put(new ComposedImageUid(study.getUid(), seriesId, imageId), imageFilePath);
    }

    /**
     * Keeps the newest file modification time among the study's images, stored as text. If the
     * time cannot be read, the failure is only logged and the previous value stays.
     */
    private void setLatestStudyReceivedDate(Study study, Path imageFilePath) {
        String currentReceivedDate = study.getAttribute(Tags.STUDY_RECEIVED_DATE, String.class);
        try {
            Instant imageLastModified = Files.getLastModifiedTime(imageFilePath).toInstant();
            if (StringUtils.isNotEmpty(currentReceivedDate)) {
                // The stored text is parsed back so the current and new times can be compared as
                // instants.
                Instant latestStudyReceivedDate = LocalDateTime.parse(currentReceivedDate, dateTimeFormatter)
                        .toInstant(ZoneOffset.UTC);
                if (latestStudyReceivedDate.isBefore(imageLastModified)) {
                    study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
                }
            } else {
                study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
            }
        } catch (IOException e) {
            log.warn("Failed to get last modified time of dicom file: " + imageFilePath + ". STUDY_RECEIVED_DATE might have wrong value.", e);
        }
    }

    /**
     * Returns the tag's first value. A null object or a missing tag gives an empty Optional, and
     * so does a read error, which is also logged.
     */
    private static Optional<String> get(int attributeId, DicomObject dicom, Path pathForLogs) {
        try {
            String value = null;
            if (dicom != null) {
                value = dicom.getString(attributeId, 0);
            }
            if (value != null) {
                return Optional.of(value);
            }
        } catch (IndexOutOfBoundsException | DicomException e) {
            log.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, "", attributeId, pathForLogs), e);
        }
        return Optional.empty();
    }

    private static Optional<Integer> getInteger(int attributeId, DicomObject dicom, Path pathForLogs) {
        try {
            // A non-numeric value raises NumberFormatException, which is logged and yields an
            // empty Optional.
            Integer value = dicom.getInteger(attributeId, 0);
            if (value != null) {
                return Optional.of(value);
            }
        } catch (IndexOutOfBoundsException | DicomException | NumberFormatException e) {
            log.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, " integer", attributeId, pathForLogs), e);
        }
        return Optional.empty();
    }

    /**
     * Returns the value as plain decimal text, or null: "007" gives "7".
     */
    private static String getIntegerString(int attributeId, DicomObject dicom, Path pathForLogs) {
        try {
            String valueStr = null;
            if (dicom != null) {
                valueStr = dicom.getString(attributeId, 0);
            }
            if (valueStr == null) {
                return null;
            }
            return normalizeIntegerString(valueStr);
        } catch (IndexOutOfBoundsException | DicomException e) {
            log.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, " integer string", attributeId, pathForLogs), e);
        }
        return null;
    }

    /**
     * Text that is not an int, such as "12.5" or a number beyond int range, becomes null.
     */
    private static String normalizeIntegerString(String value) {
        try {
            return String.format("%d", Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finds the first cached path whose list holds a study with this UID and drops that whole
     * entry. Other studies loaded from the same path go with it, and the listener clears their
     * image paths too. Nothing happens when no cached path holds the UID.
     */
    void removeStudy(Study studyToRemove) {
        Optional<String> studyKey = studiesByPath.asMap().entrySet().stream()
                .filter(entry -> entry.getValue().stream()
                    .anyMatch(storedStudy -> storedStudy.getUid().equals(studyToRemove.getUid())))
                .map(Map.Entry::getKey).findFirst();
        studyKey.ifPresent(s -> studiesByPath.invalidate(s));
    }

    // always reloads the studies at the given path
    List<Study> getStudiesBy(String studyPath) throws ExecutionException {
        // Invalidating first removes this path's old studies from the cache, so the reload does
        // not see their UIDs and give the same studies a version suffix. The removal listener also
        // fires for the old list. A failure in the loader surfaces from get as an exception
        // wrapped by the cache.
        studiesByPath.invalidate(studyPath);
        return studiesByPath.get(studyPath);
    }

    Optional<Study> getByUid(String studyUid) {
        // Searches cached lists only and never triggers a load, so a UID whose path has not been
        // loaded yields empty.
        return studiesByPath.asMap().values().parallelStream()
                    .flatMap(Collection::stream)
                    .filter(storedStudy -> storedStudy.getUid().equals(studyUid))
                    .findFirst();
    }

    public FileSystemDicomParser() {
    }

    /**
     * Gives computeIfAbsent a fresh set for each new key.
     */
    private final Function<Series, Set<Image>> createImagesSet = series -> new HashSet<>();

    private final Function<Study, Set<Series>> createSeriesSet = study -> new HashSet<>();
}
