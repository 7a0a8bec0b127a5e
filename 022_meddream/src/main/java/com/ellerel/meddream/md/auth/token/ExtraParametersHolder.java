package com.ellerel.meddream.md.auth.token;

import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

/**
 * Holds extra parameters of an authentication token
 */
public interface ExtraParametersHolder {

    /**
     * Both tokens here return null unless built by their authenticated constructor.
     */
    ExtraParameters getExtraParameters();
}
