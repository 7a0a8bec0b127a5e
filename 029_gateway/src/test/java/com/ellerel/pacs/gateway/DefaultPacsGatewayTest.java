package com.ellerel.pacs.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayException;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Routing by PACS id: registration rules, the errors for unknown ids and missing capabilities,
 * and the search over every PACS.
 */
class DefaultPacsGatewayTest {

    /**
     * Finds one study whose UID is the study UID filter.
     */
    private static SearchAPI searchApi() {
        return new SearchAPI() {
            public Collection<Study> findStudies(Query query) {
                return List.of(new Study((String) query.getFilters().get(Tags.STUDY_INSTANCE_UID)));
            }

            public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
                return findStudies(query);
            }

            public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
                return Optional.of(new Study(uid));
            }

            public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
                return findStudy(uid, fields);
            }
        };
    }

    @Test
    void routesByPacsIdAndRejectsWhatIsNotThere() {
        DefaultPacsGateway gateway = new DefaultPacsGateway();
        gateway.registerNewSearchAPI("a", searchApi());
        gateway.registerNewSearchAPI("b", searchApi());

        Query query = new Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, "1.2").build();
        List<String> found = gateway.findStudies(query).stream()
                .map(response -> response.getPacsId() + ":" + response.getStudy().getUid())
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("a:1.2", "b:1.2"), found);
        // A lookup by study UID goes to the search API of that id alone.
        assertEquals("1.3", gateway.findStudy("a", "1.3").get().getUid());

        assertEquals("Search API already provided for PACS with ID: a",
                assertThrows(PacsGatewayException.class, () -> gateway.registerNewSearchAPI("a", searchApi())).getMessage());
        assertEquals("PACS with ID [c] is not registered",
                assertThrows(PacsGatewayException.class, () -> gateway.findStudies("c", query)).getMessage());
        assertEquals("PACS with ID [a] does not have retrieval capabilities",
                assertThrows(PacsGatewayException.class, () -> gateway.getImageInputStream("a", "1", "2", "3")).getMessage());
        assertThrows(NullPointerException.class, () -> gateway.registerNewSearchAPI("d", null));
        assertEquals(List.of("a", "b"), gateway.getAvailablePacsIds().stream().sorted().collect(Collectors.toList()));
    }
}
