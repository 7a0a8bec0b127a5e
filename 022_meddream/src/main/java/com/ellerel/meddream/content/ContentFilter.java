/*
 * Keeps only the studies that the current user's tag-value authorities allow. Authorities that
 * start with TAG_VALUE_ are parsed into a map from a DICOM tag number to lists of allowed values.
 * Each study is then checked against every entry in that map. The one-argument filter reads
 * authorities from the Spring security context. With no authentication the map is empty and every
 * study passes.
 */
package com.ellerel.meddream.content;

import com.ellerel.pacs.gateway.model.StudyResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ContentFilter {

    private static final Logger log = LoggerFactory.getLogger(ContentFilter.class);

    public Collection<StudyResponse> filterFindStudiesResultByRoles(Collection<StudyResponse> responses) {
        return filterFindStudiesResultByRoles(responses, this.getGrantedAuthorities());
    }

    /**
     * Callers can pass authorities here instead of reading them from the thread. The conditions
     * combine this way: different tags must all match, while several authorities for the same tag
     * are alternatives.
     */
    public Collection<StudyResponse> filterFindStudiesResultByRoles(Collection<StudyResponse> responses, Collection<? extends GrantedAuthority> authorities) {
        Map<Integer, List<String>> filter = this.getFilterByTagValues(authorities);
        // A study is kept only if every filtered tag it has matches one of the allowed comma-separated values
        Collection<StudyResponse> ret = responses.stream().filter((response) -> {
            boolean valid = true;
            for (Map.Entry<Integer, List<String>> entry : filter.entrySet()) {
                Integer tag = entry.getKey();
                // A study that lacks a filtered tag is not restricted by that tag.
                if (!response.getStudy().hasAttribute(tag)) {
                    continue;
                }

                String tagValue = (String) response.getStudy().getAttribute(tag.intValue());
                // Each stored entry is a raw comma-separated list. If a tag has entries "CT,MR"
                // and "US", a study with value "MR" matches the first one and is kept. A study
                // with value "XA" matches neither, so it is dropped.
                if (entry.getValue().stream().filter((s) -> {
                    return Arrays.asList(s.split(",")).contains(tagValue);
                }).collect(Collectors.toList()).isEmpty()) {
                    valid = false;
                    break;
                }
            }
            return valid;
        }).collect(Collectors.toList());
        // A size difference means at least one study was removed by the tag rules.
        if (responses.size() != ret.size()) {
            log.warn("Different number of studies: {} returned from plugin; {} delivered to user.", responses.size(), ret.size());
        }

        return ret;
    }

    // Authorities of the form TAG_VALUE_<group><element>=<values> restrict studies by DICOM tag value
    Map<Integer, List<String>> getFilterByTagValues(Collection<? extends GrantedAuthority> authorities) {
        Map<Integer, List<String>> ret = new HashMap<>();

        for (GrantedAuthority authority : authorities) {
            if (authority.getAuthority().startsWith("TAG_VALUE_")) {
                // For "TAG_VALUE_00080060=CT,MR", the tag code is "00080060" and the value is
                // "CT,MR". An authority without "=" has no strings[1], so that line throws.
                String[] strings = authority.getAuthority().split("=");
                String tagCode = strings[0].replace("TAG_VALUE_", "");
                String tagValue = strings[1];
                // The first four hex digits are the group and the rest is the element. For 0008
                // and 0060 this gives tagId 0x00080060, which is 524384.
                int group = Integer.parseInt(tagCode.substring(0, 4), 16);
                int element = Integer.parseInt(tagCode.substring(4), 16);
                Integer tagId = (group << 16) + element;
                if (!ret.containsKey(tagId)) {
                    ret.put(tagId, new ArrayList<>());
                }

                ret.get(tagId).add(tagValue);
            }
        }

        return ret;
    }

    Collection<? extends GrantedAuthority> getGrantedAuthorities() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // A missing authentication yields no authorities, which means no filtering.
        return auth == null ? Collections.emptyList() : auth.getAuthorities();
    }
}
