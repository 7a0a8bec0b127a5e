/*
 * Shared base for the plugin's API classes: it builds a Context once through the subclass hook
 * createContext, exposes that context's Config and PacsDao, and logs when an instance's stored
 * file copies disagree on MD5.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAPI {
    private static final Logger LOG = LoggerFactory.getLogger(BaseAPI.class);

    protected Context context;


    /**
     * Builds the context on first use through createContext and reuses it afterwards; a subclass
     * that assigns context in its constructor skips the hook entirely.
     */
    protected Context getContext() {
        if (this.context == null) {
            this.context = createContext();
        }

        return context;
    }

    protected Config getConfig() {
        return getContext().getConfig();
    }

    protected PacsDao getPacsDao() {
        return getContext().getPacsDao();
    }


    protected abstract Context createContext();

    /**
     * Only logs, never throws: a list of zero or one file returns early, and for copies with MD5
     * values a, a, b the distinct count is 2, so one info line is written.
     */
    protected void checkMultipleFilesMd5(List<FileEntity> files, String studyUid, String seriesUid, String imageUid) {
        if (files.size() < 2) {
            return;
        }

        long distinctMd5values = files.stream().map(FileEntity::getFileMd5).distinct().count();
        if (distinctMd5values > 1) {
            LOG.info("Duplicate files have different MD5: storage: {}, studyUID: {}, seriesUID: {}, instanceUID: {}",
                    getConfig().getStorageId(), studyUid, seriesUid, imageUid);
        }
    }
}
