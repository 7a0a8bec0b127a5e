package com.valsalia.monitor;

/**
 * What the monitor keeps of a session: when and by whom it was opened, the URL it was opened
 * with and the file it logs to.
 */
public class StatementInfo {
    protected final String createTime;
    protected String createUser;
    protected String url;
    protected String logFile;

    public StatementInfo(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }
}
