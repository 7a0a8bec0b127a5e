/*
 * Decides whether a SOP class UID may be accepted by rejecting any UID found in either of two
 * maps: a blacklist taken from the system file settings, or the unsupported list read from the
 * classpath resource unsupported_sop_classes.csv. Spring builds both maps once in
 * afterPropertiesSet, after construction. isAcceptable and assertAcceptable only read them, so
 * they rely on that step having run. Lookups are exact string matches on the UID.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.exception.NotAcceptableSopClassException;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.settings.SystemSettingsService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class SoapAcceptanceValidator implements InitializingBean {

    /**
     * Keyed by the second semicolon-separated field of each non-blank CSV line, so the name column
     * is dropped and only the UID is kept.
     */
    protected Map<String, UnsupportedSopClass> unsupportedSoapClasses;
    /**
     * Keyed by each UID listed in the file settings; a UID listed twice ends up as one entry.
     */
    protected Map<String, UnsupportedSopClass> blackListedSoapClasses;

    private static final Pattern PATTERN = Pattern.compile(";");

    private final SystemSettingsService systemSettingsService;

    public SoapAcceptanceValidator(SystemSettingsService systemSettingsService) {
        this.systemSettingsService = systemSettingsService;
    }

    @Override
    public void afterPropertiesSet() throws IOException {

        blackListedSoapClasses = new HashMap<>();
        SystemFileSettingsResource systemFileSettingsResource =  systemSettingsService.loadFileSettings();
        if(!systemFileSettingsResource.getBlackListedSopClasses().isEmpty()){
            for(String blackListedSoapClass : systemFileSettingsResource.getBlackListedSopClasses()){
                blackListedSoapClasses.put(blackListedSoapClass, new UnsupportedSopClass(blackListedSoapClass));
            }
        }

        unsupportedSoapClasses = new HashMap<>();
        // we use fixed format: `UID_NAME;SOP_CLASS_UID`  (i.e. `Study Content Notification;1.2.840.10008.1.9`)
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Thread.currentThread()
                .getContextClassLoader().getResourceAsStream("unsupported_sop_classes.csv"), Constants.DEFAULT_CHARSET))) {

            // A line such as "Study Content Notification;1.2.840.10008.1.9" gives the key
            // "1.2.840.10008.1.9". A non-blank line with no ';' makes strings[1] throw
            // ArrayIndexOutOfBoundsException. A UID that appears twice makes toMap throw
            // IllegalStateException. Either error fails bean initialisation.
            unsupportedSoapClasses = in.lines().filter(line -> !StringUtils.isEmpty(line.trim())).map(line -> {
                String[] strings = PATTERN.split(line);
                return new UnsupportedSopClass(strings[1]);
            }).collect(Collectors.toMap(UnsupportedSopClass::getUid, v -> v));
        }
    }

    /**
     * The UID must be absent from both maps; the comparison is case-sensitive and the input is not
     * trimmed.
     */
    public boolean isAcceptable(String soapClassUID) {
        return !unsupportedSoapClasses.containsKey(soapClassUID) && !blackListedSoapClasses.containsKey(soapClassUID);
    }

    /**
     * Use this where a rejected UID should stop processing; the exception carries the UID that was
     * refused.
     */
    public void assertAcceptable(String soapClassUID) {
        if (!isAcceptable(soapClassUID)) {
            throw new NotAcceptableSopClassException(soapClassUID);
        }
    }

    /**
     * Equality and hash depend only on uid, so two instances that wrap the same UID are
     * interchangeable.
     */
    public static class UnsupportedSopClass {
        String uid;

        public UnsupportedSopClass(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            UnsupportedSopClass that = (UnsupportedSopClass) o;
            return Objects.equals(uid, that.uid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid);
        }
    }
}
