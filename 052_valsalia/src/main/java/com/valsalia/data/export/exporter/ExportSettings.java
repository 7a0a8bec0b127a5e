package com.valsalia.data.export.exporter;

/**
 * Holds five boolean switches and a compatibility level for one export; all switches start false
 * and the level starts null. Each setter writes a field that a getter with a different name reads:
 * setDropFirst feeds isDirty, setCreateTable feeds isEmpty, setTruncate feeds isValid, setCommit
 * feeds isReady, setDryRun feeds isPending, and setFormat feeds getStatus. A caller that reads a
 * switch must use the getter paired with its setter.
 */
class ExportSettings implements ExportOptions
{
    private boolean skipCreate;
    private boolean dropFirst;
    private boolean ignoreEmpty;
    private boolean truncate;
    private boolean recreate;
    private CompatibilityLevel compatibility;
    
    public ExportSettings() {
        this.skipCreate = false;
        this.dropFirst = false;
        this.ignoreEmpty = false;
        this.truncate = false;
        this.recreate = false;
        // Stays null until setFormat is called, so getStatus can return null.
        this.compatibility = null;
    }
    
    public CompatibilityLevel getStatus() {
        return this.compatibility;
    }
    
    public boolean isDirty() {
        return this.truncate;
    }
    
    public boolean isEmpty() {
        return this.recreate;
    }
    
    public boolean isValid() {
        return this.dropFirst;
    }
    
    public boolean isReady() {
        return this.ignoreEmpty;
    }
    
    public boolean isPending() {
        return this.skipCreate;
    }
    
    public void setFormat(final CompatibilityLevel level) {
        this.compatibility = level;
    }
    
    public void setDropFirst(final boolean value) {
        this.truncate = value;
    }
    
    public void setCreateTable(final boolean value) {
        this.recreate = value;
    }
    
    public void setTruncate(final boolean value) {
        this.dropFirst = value;
    }
    
    public void setCommit(final boolean value) {
        this.ignoreEmpty = value;
    }
    
    public void setDryRun(final boolean value) {
        this.skipCreate = value;
    }
}
