/*
 * Turns a JSON settings file of link entries into LinkDescriptor objects. It reads the file into
 * LinkData records with Jackson, then maps each record, by its position in the array, to a
 * descriptor that wraps a Link holding its URL, search parameters and open type.
 */
package com.ellerel.medcad.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.plugin.model.LinkData;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkService.class);

    private File file;

    public LinkService(File settingsFile) {
        this.file = settingsFile;
    }

    /**
     * A null or absent file, or a file that fails to parse, gives an empty array rather than an
     * exception.
     */
    public LinkDescriptor[] getLinksDescriptor() {
        if(fileExists()){
            LinkData[] array = getLinks();
            // Each descriptor's id comes from its array index, so the entry at index 2 gets
            // "link-to-2"; reordering the file changes the ids.
            return IntStream.range(0, array.length).mapToObj(i -> loadLinkDescriptors(i, array[i])).toArray(LinkDescriptor[]::new);
        }
        return new LinkDescriptor[0];
    }

    private boolean fileExists() {
        return file != null && file.exists();
    }

    private LinkData[] getLinks() {
        ObjectMapper mapper = new ObjectMapper();
        try{
            return mapper.readValue(file, LinkData[].class);
        }catch (IOException e) {
            LOGGER.error("Failed to load links: {}", file.getAbsolutePath(), e);
            return new LinkData[0];
        }
    }
    private LinkDescriptor loadLinkDescriptors(Integer index, LinkData link) {
        return new LinkDescriptor(
                "link-to-"+index.toString(),
                link.name,
                link.position,
                new Link(link.url, getSearchParams(link.searchParams), link.openType)
        );
    }

    /**
     * A null map gives an empty array; otherwise there is one SearchParam per map entry, in the
     * map's iteration order.
     */
    private SearchParam[] getSearchParams(Map<String,String> params) {
        if (params == null)
            return new SearchParam[0];
        return params.entrySet().stream().map(e -> new SearchParam(e.getKey(), e.getValue())).toArray(SearchParam[]::new);
    }

}
