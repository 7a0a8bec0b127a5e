/*
 * Extends the audit check with password files. After the base validation, the two store password
 * settings are treated as file paths, and each is overwritten in the shared properties object with
 * the single line read from its file. Any read or format error is logged and turned into an
 * unchecked exception, which aborts bean creation.
 */
package com.ellerel.meddream.configuration.audit;

import com.google.common.io.Files;
import com.ellerel.meddream.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SwisscomAuditConfiguration extends AuditConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SwisscomAuditConfiguration.class);

    public SwisscomAuditConfiguration(AuditProperties auditProperties) {
        super(auditProperties);
    }

    @Override
    public void afterPropertiesSet() {
        // Must run first: it proves both password settings are non-null before Paths.get receives
        // them as paths.
        super.afterPropertiesSet();

        if (isEnabled() && auditProperties.isUseTls()) {
            try {
                // The setters replace each path with the file's content, so running this again
                // would read that content as a path.
                auditProperties.setKeyStorePassword(getFileContent(auditProperties.getKeyStorePassword()));
                auditProperties.setTrustStorePassword(getFileContent(auditProperties.getTrustStorePassword()));
            } catch (Exception e) {
                throwInvalidArgumentException(e);
            }
        }
    }

    String getFileContent(String path) throws IOException {
        File file = Paths.get(path).toFile();
        List<String> strings = Files.readLines(file, Constants.DEFAULT_CHARSET);
        // A file holding the single line "pw" returns "pw". An empty file, or one with two lines,
        // fails an assertion whose message carries its absolute path.
        Assert.isTrue(!strings.isEmpty(), String.format("Empty file not allowed '%s'", file.getAbsolutePath()));
        Assert.isTrue(strings.size() == 1, String.format("Multi lines in file not allowed '%s'", file.getAbsolutePath()));
        return strings.get(0);
    }

    /**
     * Never returns normally. The log keeps the original cause, while the thrown exception's
     * message is only the properties' text.
     */
    void throwInvalidArgumentException(Exception e) {
        log.error(e.getMessage(), e);
        throw new RuntimeException(auditProperties.toString());
    }
}
