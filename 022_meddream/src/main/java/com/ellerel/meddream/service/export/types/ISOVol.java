/*
 * One ISO volume of an export, with an id, a display name, a file path and a download status that
 * starts as NONE. The getters for id, file path and status carry @JsonIgnore, so serialisation
 * shows only the name. getId and getName replace a null value with "" on first read, which lets
 * ExportResult.setStatus call equals on the id without a null check.
 */
package com.ellerel.meddream.service.export.types;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ISOVol {
    private String id;
    private String name;
    private Path filePath;
    private VolDownloadProgress downloadStatus = VolDownloadProgress.NONE;

    public ISOVol(){}

    public ISOVol(String id, Path filePath) {
        this.id = id;
        this.filePath = filePath;
        // The name is derived from the id; for example, id "2" gives "VOL2".
        this.name = "VOL" + id;
    }

    public String getName() {
        if (name == null) name = "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    public String getId() {
        // This getter changes the field from null to "" as a side effect, so toString, which reads
        // the field directly, still prints null before the first call.
        if (id == null) id = "";
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public Path getFilePath() {
        return filePath;
    }

    public void setFilePath(Path filePath) {
        this.filePath = filePath;
    }

    @JsonIgnore
    public VolDownloadProgress getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(VolDownloadProgress downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", name=" + name +
                ", filePath=" + filePath +
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
