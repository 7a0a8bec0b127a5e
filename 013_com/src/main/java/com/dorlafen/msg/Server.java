package com.dorlafen.msg;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * A configured database as the service runs it: active or not, and, when active with logging,
 * writing a line to its log for each event of its connections.
 */
public class Server extends ServerConfig {
    private boolean active;

    public Server(String name, String url, boolean start, boolean logging, String logName) {
        super(name, url, start, logging, logName);
        this.active = start;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void activate() {
        active = true;
        log("started");
    }

    public synchronized void deactivate() {
        log("stopped");
        active = false;
    }

    /** Appends a line to the log file when active with logging; a log that can't be written is skipped. */
    public synchronized void log(String event) {
        if (!active || !isLogging() || getLogName() == null) {
            return;
        }
        try (Writer out = new FileWriter(getLogName(), true)) {
            out.write(new Date() + " " + getName() + " " + event + System.lineSeparator());
        } catch (IOException e) {
            // the event goes unlogged
        }
    }
}
