/*
 * Routes PACS calls by id to search, image and storage APIs that are registered at runtime. Each
 * registration method finds or creates the definition for an id, creating its metadata at the same
 * moment, and fills one API slot once. Each query or retrieval method looks up the definition,
 * checks that the slot it needs is filled, and delegates to that API with the remaining arguments.
 * An id can hold any mix of the three APIs, so a call can fail for a known id when the capability
 * it needs is absent. The two maps are the only state, and only registration adds to them.
 */
package com.ellerel.pacs.gateway;

import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.StorageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayException;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPacsGateway implements PacsGateway
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPacsGateway.class);

    /**
     * Keyed by PACS id; entries are added only by getOrCreateDefinition, which puts into this map
     * and the metadata map together.
     */
    private final Map<String, PacsDefinition> definitions;
    /**
     * Holds the same ids as definitions; each metadata object is created empty at first
     * registration and getPacsMetadata hands it out as is.
     */
    private final Map<String, PacsMetadata> metadata;

    public DefaultPacsGateway()
    {
        this.definitions = new HashMap<>();
        this.metadata = new HashMap<>();
    }

    @Override
    public Collection<String> getAvailablePacsIds()
    {
        // Returns the HashMap's live key view rather than a copy, so ids registered later also
        // appear in a collection a caller already holds.
        return this.definitions.keySet();
    }

    @Override
    public PacsMetadata getPacsMetadata(String id)
    {
        // Unlike the lookup methods below, an unknown id yields null here rather than a
        // PacsGatewayException.
        return this.metadata.get(id);
    }

    @Override
    public Collection<Study> findStudies(String id, Query query)
    {
        // Every delegating method takes the same two steps: getDefinition rejects unknown ids,
        // then verifyCapability rejects an id whose matching API was never registered, so the
        // delegate is never called on a null slot.
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.searchAPI, "search");
        return definition.searchAPI.findStudies(query);
    }

    @Override
    public Optional<Study> findStudy(String id, String studyUid, Collection<Integer> fields)
    {
        // Overrides the interface default, which would build a Query with a study UID filter; here
        // the search API receives the UID and field list directly, and findStudy(id, uid) from the
        // interface arrives here with an empty list.
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.searchAPI, "search");
        return definition.searchAPI.findStudy(studyUid, fields);
    }

    @Override
    public Collection<Study> findStudies(String id, Query query, ExtraParameters extraParameters)
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.searchAPI, "search");
        return definition.searchAPI.findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String id, String studyUid, Collection<Integer> fields, ExtraParameters extraParameters)
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.searchAPI, "search");
        return definition.searchAPI.findStudy(studyUid, fields, extraParameters);
    }

    @Override
    public InputStream getImageInputStream(String id, String studyUid, String seriesUid, String imageUid) throws IOException
    {
        PacsDefinition definition = this.getDefinition(id);
        // Image calls check only the image API slot, reported as "retrieval" in the error, whether
        // or not a search API is registered.
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        return definition.imageAPI.getImageInputStream(studyUid, seriesUid, imageUid);
    }

    @Override
    public InputStream getImageInputStream(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        return definition.imageAPI.getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public Path getImagePath(String id, String studyUid, String seriesUid, String imageUid)
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        // Replaces the interface default, which always throws
        // PacsGatewayMethodNotImplementedException; the outcome now depends on the registered
        // image API.
        return definition.imageAPI.getImagePath(studyUid, seriesUid, imageUid);
    }

    @Override
    public Path getImagePath(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters)
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        return definition.imageAPI.getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid) throws IOException
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        return definition.imageAPI.getImageAttributes(studyUid, seriesUid, imageUid);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.imageAPI, "retrieval");
        return definition.imageAPI.getImageAttributes(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public void store(String id, InputStream imageInputStream)
    {
        PacsDefinition definition = this.getDefinition(id);
        // Storage needs its own registered API; an id that has only search and image APIs fails
        // here.
        this.verifyCapability(id, definition.storageAPI, "storage");
        definition.storageAPI.store(imageInputStream);
    }

    @Override
    public void store(String id, InputStream imageInputStream, ExtraParameters extraParameters)
    {
        PacsDefinition definition = this.getDefinition(id);
        this.verifyCapability(id, definition.storageAPI, "storage");
        definition.storageAPI.store(imageInputStream, extraParameters);
    }

    /**
     * Releases what the gateway holds. This one holds nothing beyond its maps.
     */
    public void destroy()
    {
    }

    /**
     * The API class that the plugin with this name provides, or null. This gateway loads no
     * plugins, so it knows none.
     */
    public <T> Class<? extends T> getApiClass(String name, Class<T> baseClass)
    {
        return null;
    }

    public void registerNewSearchAPI(String id, SearchAPI searchAPI)
    {
        // Runs before getOrCreateDefinition, so a null API throws NullPointerException without
        // adding an entry for the id.
        this.verifyNotNull(id, searchAPI, SearchAPI.class);

        PacsDefinition definition = this.getOrCreateDefinition(id);
        // Each slot can be filled once per id; a second registration throws and keeps the first
        // API.
        if (definition.searchAPI != null)
        {
            throw new PacsGatewayException("Search API already provided for PACS with ID: " + id);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Registering new Search API [{}] for PACS with ID [{}]", searchAPI, id);
        }
        // Assigned only after both checks, so a rejected registration leaves the slot as it was.
        definition.searchAPI = searchAPI;
    }

    public void registerNewStorageAPI(String id, StorageAPI storageAPI)
    {
        this.verifyNotNull(id, storageAPI, StorageAPI.class);

        PacsDefinition definition = this.getOrCreateDefinition(id);
        if (definition.storageAPI != null)
        {
            throw new PacsGatewayException("Storage API already provided for PACS with ID: " + id);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Registering new Storage API [{}] for PACS with ID [{}]", storageAPI, id);
        }
        definition.storageAPI = storageAPI;
    }

    public void registerNewImageAPI(String id, ImageAPI imageAPI)
    {
        this.verifyNotNull(id, imageAPI, ImageAPI.class);

        PacsDefinition definition = this.getOrCreateDefinition(id);
        if (definition.imageAPI != null)
        {
            throw new PacsGatewayException("Image API already provided for PACS with ID: " + id);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Registering new Image API [{}] for PACS with ID [{}]", imageAPI, id);
        }
        definition.imageAPI = imageAPI;
    }

    /**
     * The Class argument supplies only the name in the message: a null ImageAPI for id "ct1" gives
     * "Provided ImageAPI for PACS with ID [ct1] is null".
     */
    private <D> void verifyNotNull(String id, D definition, Class<D> definitionClass)
    {
        if (definition == null)
        {
            throw new NullPointerException("Provided " + definitionClass.getSimpleName() + " for PACS with ID [" + id + "] is null");
        }
    }

    /**
     * Takes the slot as Object so one check serves all three API types; id "ct1" without storage
     * gives "PACS with ID [ct1] does not have storage capabilities".
     */
    private void verifyCapability(String id, Object definition, String capability)
    {
        if (definition == null)
        {
            throw new PacsGatewayException("PACS with ID [" + id + "] does not have " + capability + " capabilities");
        }
    }

    private PacsDefinition getOrCreateDefinition(String id)
    {
        // The first registration of an id, for any of the three APIs, adds the empty definition
        // and its metadata; later registrations reuse both.
        if (!this.definitions.containsKey(id))
        {
            this.definitions.put(id, new PacsDefinition());
            this.metadata.put(id, new PacsMetadata());
        }

        return this.definitions.get(id);
    }

    private PacsDefinition getDefinition(String id)
    {
        // containsKey, not a null result, decides whether an id is registered; stored values are
        // never null because getOrCreateDefinition always stores a new object.
        if (!this.definitions.containsKey(id))
        {
            throw new PacsGatewayException("PACS with ID [" + id + "] is not registered");
        }

        return this.definitions.get(id);
    }
}
