package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the query/retrieve APIs share: the toolkit's log level, patient restrictions and the
 * image-level C-FIND of the peer.
 */
public abstract class CBasic {

    private static final Logger LOG = LoggerFactory.getLogger(CBasic.class);

    private Config cfgData;

    /**
     * Maps the most detailed enabled slf4j level to the toolkit's logger level.
     */
    protected void setLogger() {
        if (LOG.isErrorEnabled()) DefaultJdtLogger.setLevel(5);
        if (LOG.isWarnEnabled()) DefaultJdtLogger.setLevel(4);
        if (LOG.isInfoEnabled()) DefaultJdtLogger.setLevel(3);
        if (LOG.isDebugEnabled()) DefaultJdtLogger.setLevel(2);
        if (LOG.isTraceEnabled()) DefaultJdtLogger.setLevel(1);
    }

    protected Config getCfgData() {
        return cfgData;
    }

    /**
     * The patient IDs the user may see; an empty list means no restriction.
     */
    @SuppressWarnings("unchecked")
    protected static List<String> getRestrictedPatientIds(ExtraParameters extraParameters) {
        Object patientIds = extraParameters == null ? null
                : extraParameters.getParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS);
        return patientIds == null ? new ArrayList<>() : (List<String>) patientIds;
    }

    protected static boolean allowStudy(List<String> patientIds, String patientId) {
        return patientIds.isEmpty() || patientIds.contains(patientId);
    }

    /**
     * An image-level query of the configured peer returning the given attributes; matching keys
     * are added by the caller.
     */
    protected static DcmQR getImageQR(Config cfg, List<Integer> returnKeys) {
        DcmQR qr = new DcmQR(cfg.getLocalAET());
        qr.setCalling(cfg.getLocalAET());
        qr.setCalledAET(cfg.getRemoteAET());
        qr.setRemoteHost(cfg.getRemoteHost());
        qr.setRemotePort(cfg.getRemotePort());
        qr.setQueryLevel(DcmQR.QueryRetrieveLevel.IMAGE);
        for (Integer tag : returnKeys) {
            qr.addReturnKey(toPath(tag));
        }
        return qr;
    }

    protected static int[] toPath(int tag) {
        return new int[] {tag};
    }

    /**
     * A close error is logged and swallowed so it cannot replace the result or the exception
     * already in flight.
     */
    protected static void closeQr(DcmQR qr) {
        try {
            qr.close();
        } catch (Exception e) {
            LOG.error("DcmQR close failed with error", e);
        }
    }
}
