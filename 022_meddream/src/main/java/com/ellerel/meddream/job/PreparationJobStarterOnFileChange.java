/*
 * Starts preparation of a DICOM instance whenever a file in a watched storage directory is
 * modified. The constructor registers a listener on the directory watcher and only then starts
 * watching, so every event after start reaches the listener. The listener reads the file's study,
 * series and instance UIDs with getInstance and passes them with the storage id to the preparation
 * service. Nothing is registered or started when the watcher has no directories.
 */
package com.ellerel.meddream.job;

import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.service.StorageDirectoryFilesWatcher;
import com.ellerel.meddream.service.preparation.PreparationService;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Starts preparation job upon a storage file edit.
 */
@Service
public class PreparationJobStarterOnFileChange {

	private static final Logger log = LoggerFactory.getLogger(PreparationJobStarterOnFileChange.class);

	public PreparationJobStarterOnFileChange(StorageDirectoryFilesWatcher filesWatcher,
			PreparationService preparationService) {
		if (!filesWatcher.getRegisteredDirs().isEmpty()) {
			filesWatcher.addListener((storageFileEvent) -> {
				// Only modification events are handled. Create and delete events are ignored.
				if (storageFileEvent.getEventKind() == StandardWatchEventKinds.ENTRY_MODIFY) {
					log.debug("Got event: {}", storageFileEvent);
					InstanceId instanceId = getInstance(storageFileEvent);
					try {
						// Preparation needs all three UIDs to be non-empty. The storage id is not
						// checked here.
						if (instanceId != null && StringUtils.isNotEmpty(instanceId.getStudyUid())
								&& StringUtils.isNotEmpty(instanceId.getSeriesUid())
								&& StringUtils.isNotEmpty(instanceId.getInstanceUid())) {
							preparationService.prepare(instanceId, "preparation.log");
						}
					} catch (Exception e) {
						log.error("Failed to run preparation for: " + instanceId, e);
					}
				}
			});
			filesWatcher.startWatching();
		}
	}

	/**
	 * Reads the DICOM object from the file on each event. A file that cannot be opened or parsed
	 * yields null and only a debug log, so the caller skips it.
	 */
	private InstanceId getInstance(StorageDirectoryFilesWatcher.StorageFileEvent storageFileEvent) {
		try (InputStream fileInput = Files.newInputStream(storageFileEvent.getFilePath())) {
			DicomObject dicom = new CustomDicomReader().customRead(fileInput, false).getDicomObject();
			// (0020,000D) Study Instance UID
			final String studyUid = dicom.getString(2097165, 0);
			// (0020,000E) Series Instance UID
			final String seriesUid = dicom.getString(2097166, 0);
			// (0008,0018) SOP Instance UID
			final String instanceUid = dicom.getString(524312, 0);
			return new InstanceId(studyUid, seriesUid, instanceUid, storageFileEvent.getStorageId());
		} catch (Exception e) {
			log.debug("Failed to parse instanceId for: " + storageFileEvent, e);
		}
		return null;
	}
}
