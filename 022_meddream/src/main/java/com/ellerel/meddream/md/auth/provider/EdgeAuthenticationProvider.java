/*
 * A database-backed provider that, after the base authentication, turns storage names held in the
 * user's non-role authorities into image volume ids. It attaches those ids to the token's extra
 * parameters under EDGE_IMAGE_VOLUMES. Passwords are matched through NoOpPasswordEncoder, which
 * compares them without encoding.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.token.CustomUsernamePasswordAuthenticationToken;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class EdgeAuthenticationProvider extends BaseDbAuthenticationProvider {

    /**
     * NamedParameterJdbcTemplate expands :storages into one placeholder per list element. The
     * field is protected and not final, so a subclass can replace the query.
     */
    protected String volumeQuery = "select vol_id_n from img_volumes where vol_aet_vc in (:storages)";

    public EdgeAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization, LicensingService licensingService, ApplicationEventPublisher publisher) {
        super(authDatabaseProperties, authorization, licensingService, publisher);
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        // The base result must be a CustomUsernamePasswordAuthenticationToken; any other type
        // fails here with ClassCastException.
        CustomUsernamePasswordAuthenticationToken token = (CustomUsernamePasswordAuthenticationToken) super.authenticate(authentication);
        token.getExtraParameters().addParameter(ExtraParameters.Parameter.EDGE_IMAGE_VOLUMES,
                getGrantedVolumes(token));
        return token;
    }

    // Non-role authorities hold backslash-separated storage AE titles
    private List<Integer> getGrantedVolumes(Authentication authentication) {
        // Example: authorities "ROLE_USER" and "STORE1\STORE2" give [STORE1, STORE2], because the
        // regex "\\\\" matches one literal backslash. Duplicates are kept, and the IN clause
        // absorbs them.
        List<String> storages = authentication.getAuthorities().stream()
                .filter(grantedAuthority -> !grantedAuthority.getAuthority().startsWith("ROLE_"))
                .map(a -> a.getAuthority().split("\\\\")).flatMap(ids -> Arrays.stream(ids))
                .collect(Collectors.toList());
        // Returning early avoids running the query with an empty IN list, which would expand to
        // "in ()".
        if (storages.isEmpty()) {
            return Collections.emptyList();
        }

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("storages", storages);
        // The template is made on each call over the base class's dataSource(), and the ids come
        // back in the order the database returns them.
        NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource());
        return template.queryForList(volumeQuery, parameters, Integer.class);
    }


    @Override
    protected PasswordEncoder passwordEncoder() {
        return NoOpPasswordEncoder.getInstance();
    }
}
