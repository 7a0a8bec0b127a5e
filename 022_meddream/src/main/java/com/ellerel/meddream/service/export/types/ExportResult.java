/*
 * Shared, JSON-serialisable progress record for a running export job, tracking processed versus
 * total work, a message, the produced ISO volumes and the exit and user-close flags. Jackson reads
 * fields directly because field visibility is ANY, and the getters marked @JsonIgnore stay out of
 * the output. The volume list is a synchronized list, and every stream over it runs inside a
 * synchronized block on that list. The exit and userClose flags are read and written under the
 * object's own monitor. processed, total, message and endTime are accessed with no locking.
 */
package com.ellerel.meddream.service.export.types;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.util.StringUtils;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ExportResult {
    private int processed = 0;
    private int total = 0;
    private String tempDir;
    /**
     * Wrapped with Collections.synchronizedList so that single add and get calls are atomic;
     * streams over it still need a manual lock on the list.
     */
    private List<ISOVol> volumes = Collections.synchronizedList(new ArrayList<>());
    private String message = "";
    private boolean exit = false;
    private boolean userClose = false;
    private long endTime;

    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    /**
     * The count is clamped to total; with total 5 and processed 5, another call leaves it at 5
     * instead of 6.
     */
    public void incrementProcessed() {
        processed++;
        if(total < processed){
            processed = total;
        }
    }

    public void completeProcessed(){
        processed = total;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public void setVolumes(List<ISOVol> volumes) {
        // A non-null list is wrapped in a new synchronized view over the same backing list, and
        // null is stored unwrapped.
        this.volumes = volumes == null ? null : Collections.synchronizedList(volumes);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        if (message == null) message = "";
        this.message = message;
    }

    /**
     * Appends with a comma separator unless the current text is empty; "a" followed by
     * addMessage("b") gives "a, b".
     */
    public void addMessage(String message) {
        if (!this.getMessage().isEmpty())
            this.message += ", ";
        this.message += message;
    }

    /**
     * Returns a percentage from 0 to 100, where total 0 gives 0 and processed equal to total gives
     * exactly 100; for example, processed 3 of total 8 gives 300 / 8 = 37.5.
     */
    private float getProgress() {
        if (total == 0)
            return 0;
        if (total == processed)
            return 100;
        return ((float) (processed * 100)) / total;
    }

    @JsonIgnore
    public String getDetails() {
        // Produces text such as "37.5 % copying", where the float is printed with its decimal
        // part, so 100 appears as "100.0 % ".
        return getProgress() + " % " + getMessage();
    }

    @JsonIgnore
    public List<ISOVol> getSynchonizedVolumes(){
        return volumes;
    }

    public boolean needExit() {
        synchronized(this){
            return exit;
        }
    }

    public void setExit(boolean exit) {
        synchronized(this){
            this.exit = exit;
        }
    }

    public boolean isUserClose() {
        synchronized(this){
            return userClose;
        }
    }

    public void setUserClose(boolean userClose) {
        synchronized(this){
            this.userClose = userClose;
        }
    }

    /**
     * Finds the first volume whose id equals volumeId while holding the list lock, then sets its
     * status after the lock is released. An unknown id leaves everything unchanged.
     */
    public void setStatus(String volumeId, VolDownloadProgress status) {
        List<ISOVol> list = this.getSynchonizedVolumes();
        Optional<ISOVol> vol;
        synchronized (list) {
            vol = list.stream().filter(v -> v.getId().equals(volumeId)).findFirst();
        }
        if (vol.isPresent()) {
            vol.get().setDownloadStatus(status);
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns true while any volume is marked PROGRESS. The lock on the list stops concurrent
     * changes during the stream.
     */
    public boolean downloadInProgress() {
        List<ISOVol> list = getSynchonizedVolumes();
        synchronized (list) {
            return list.stream().anyMatch(v -> v.getDownloadStatus() == VolDownloadProgress.PROGRESS);
        }
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Counts as empty only when there are no volumes, the message is "" and tempDir is null or
        // "".
        return this.getSynchonizedVolumes().isEmpty() && this.message.isEmpty() && StringUtils.isEmpty(this.tempDir);
    }

    @Override
    public String toString() {
        // userClose and endTime are left out of this text.
        return "{" +
                "processed=" + processed +
                ", total=" + total +
                ", tempDir=" + tempDir +
                ", volumes=" + volumes +
                ", message=" + message +
                ", exit=" + exit +
                '}';
    }
}
