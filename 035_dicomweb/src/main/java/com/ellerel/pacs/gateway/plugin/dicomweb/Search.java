/*
 * Study searches go to a Qido client that queries the QIDO-RS URL, and single-study lookups go to
 * a Wado client that queries the WADO-RS URL. Each client and the shared Authentication are built
 * on first use and then cached. Configuration fields are therefore read only at that first build,
 * so later changes do not reach objects already created.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AuthenticationFactory;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Search implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Search.class);
    private String id;
    private String qidoRsUrl;
    private String wadoRsUrl;
    private String loginUrl;
    private String loginCookie = "suid";
    /**
     * Zero means the tag is not used, and Qido then neither returns nor filters by source AE
     * title.
     */
    private int sourceAeTitleTag;
    private int studyReceivedDateTag;
    private String username = "";
    private String password = "";
    /**
     * Qido rejects multi-valued modality filters only when this is Boolean.FALSE; true and null
     * both allow them.
     */
    private Boolean multipleModalitySupport = true;
    private Boolean strictSearchIsEnabled;
    private Boolean acceptInvalidSslCertificates = false;
    private Qido qido;
    private Wado wado;
    private Authentication authentication;

    /**
     * Both getQido and getWado call this, so they share one Authentication instance. The SSL flag
     * is checked with Boolean.TRUE.equals, so null counts as false.
     */
    Authentication getAuthentication() {
        if (authentication == null) {
            if (Boolean.TRUE.equals(acceptInvalidSslCertificates)) {
                LOG.error("Configuring to accept invalid hostnames and self-signed certificates. USE FOR TESTING ONLY");
            }
            authentication = AuthenticationFactory.getAuthentication(id, username, password, loginUrl, loginCookie,
                    new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates)));
        }
        return authentication;
    }

    Qido getQido() {
        if (qido == null) {
            // With strictSearchIsEnabled left null, Qido decides exact or non-strict matching for
            // patient ID and accession number by whether the matching strict filter is present.
            qido = new Qido(new RequestBuilder(qidoRsUrl, "application/json", getAuthentication(),
                    new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates))),
                    id, sourceAeTitleTag, studyReceivedDateTag, multipleModalitySupport, strictSearchIsEnabled);
        }
        return qido;
    }

    Wado getWado() {
        if (wado == null) {
            wado = new Wado(new RequestBuilder(wadoRsUrl, "application/json",
                    getAuthentication(), new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates))),
                    id, sourceAeTitleTag);
        }
        return wado;
    }

    @Override
    public Collection<Study> findStudies(Query query) {
        return findStudies(query, null);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return getQido().findStudies(query);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        return findStudy(uid, fields, null);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return getWado().findStudy(uid, fields);
    }
}
