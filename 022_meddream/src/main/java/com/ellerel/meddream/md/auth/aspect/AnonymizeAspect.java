/*
 * Strips patient-identifying data from the results of methods marked with Anonymize, but only when
 * the current user holds the anonymize role. Each advice runs after the marked method returns
 * normally and applies only when the returned value matches its parameter type, editing that value
 * in place. Studies and instance metadata are blanked through their own anonymize methods.
 * Attribute maps lose the keys built from the TAGS table, and viewport label lines are emptied
 * where the global viewer label settings reference one of those tags.
 */
package com.ellerel.meddream.md.auth.aspect;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DumpUtils;
import com.ellerel.meddream.api.resource.AttributeResource;
import com.ellerel.meddream.api.resource.GlobalSettingsResource;
import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.result.InstanceMetaDataResult;
import com.ellerel.meddream.settings.GlobalSettingsService;
import com.ellerel.meddream.util.RoleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class AnonymizeAspect {

    /**
     * Supplies the global viewer label configuration, which is read on every instance metadata
     * anonymization.
     */
    private final GlobalSettingsService globalSettingsService;

    public AnonymizeAspect(GlobalSettingsService globalSettingsService) {
        this.globalSettingsService = globalSettingsService;
    }

    // DICOM patient group (0010) tags hidden from users with the anonymize role
    private static final int[] TAGS = {
            0x00100010,
            0x00100020,
            0x00100030,
            0x00100032,
            0x00100033,
            0x00100034,
            0x00100035,
            0x00100040,
            0x00100050,
            0x00100101,
            0x00100102,
            0x00101005,
            0x00101010,
            0x00101020,
            0x00101021,
            0x00101022,
            0x00101030,
            0x00101040,
            0x00101060,
            0x00102154,
            0x00102155,
            0x001021F0,
            0x00102201,
            0x00102202,
            0x00102203,
            0x00101000,
            0x00101001
    };

    /**
     * Builds the uppercase hex key for a tag from its dictionary entry's group and element, each
     * formatted to width 4. The same key is matched against label lines and used to remove
     * attribute map entries.
     */
    public static String getTagCode(int tag) {
        DDictEntry dDictEntry = DDictBase.getEntry(tag);
        return (DumpUtils.toHexString(dDictEntry.getGroup(), 4)
                + DumpUtils.toHexString(dDictEntry.getElement(), 4)).toUpperCase();
    }

    @AfterReturning(value = "@annotation(Anonymize)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void anonymize(StudyStructureResource retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_ANONYMIZE)) {
            retValue.anonymize();
        }
    }

    @AfterReturning(value = "@annotation(Anonymize)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void anonymize(InstanceMetaDataResult retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_ANONYMIZE)) {
            anonymizeInstanceMetaDataResult(retValue);
        }
    }

    /**
     * Calls the result's own anonymize first, then empties label lines. The line positions come
     * from the global left and right viewport label settings, not from the result, so each result
     * list must have at least as many lines as its configured counterpart.
     */
    private void anonymizeInstanceMetaDataResult(InstanceMetaDataResult result) {
        result.anonymize();
        GlobalSettingsResource.ViewerSettings.ViewportsLabel viewportsLabel =
                globalSettingsService.getGlobalSettingsResource().viewer.viewportsLabel;
        cleanValues(result.getViewPortLabels().getLeft(), getAnonymizableLineIndexes(viewportsLabel.left));
        cleanValues(result.getViewPortLabels().getRight(), getAnonymizableLineIndexes(viewportsLabel.right));
    }

    /**
     * Commas are stripped before matching, so a configured line such as 0010,0010 becomes 00100010
     * and can match that tag's key. A line containing several listed tags is added once per tag,
     * and cleanValues tolerates the repeats.
     */
    private List<Integer> getAnonymizableLineIndexes(List<String> strings) {
        List<Integer> ret = new ArrayList<>();
        List<String> lineItems = new ArrayList<>();
        strings.forEach(s -> lineItems.add(s.replace(",", "")));
        for (int i = 0; i < lineItems.size(); i++) {
            for (int TAG : TAGS) {
                if (lineItems.get(i).contains(getTagCode(TAG))) {
                    ret.add(i);
                }
            }
        }
        return ret;
    }

    private void cleanValues(List<String> lines, List<Integer> anonymizableLineIndexes) {
        for (Integer index : anonymizableLineIndexes) {
            lines.set(index, "");
        }
    }

    /**
     * The returned map must be mutable; keys that are absent from it are simply skipped by remove.
     */
    @AfterReturning(value = "@annotation(Anonymize)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void anonymize(Map<String, AttributeResource> retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_ANONYMIZE)) {
            for (int TAG : TAGS) {
                retValue.remove(getTagCode(TAG));
            }
        }
    }

    @AfterReturning(value = "@annotation(Anonymize)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void anonymize(SearchResource retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_ANONYMIZE)) {
            retValue.getStudies().forEach(StudyResource::anonymize);
        }
    }

    @AfterReturning(value = "@annotation(Anonymize)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void anonymize(List<InstanceMetaDataResult> retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_ANONYMIZE)) {
            retValue.forEach(this::anonymizeInstanceMetaDataResult);
        }
    }
}
