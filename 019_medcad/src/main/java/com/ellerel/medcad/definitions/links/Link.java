/*
 * Immutable link target: URL, query parameters and how the link opens. Omitting the open type
 * gives NEW_WINDOW.
 */
package com.ellerel.medcad.definitions.links;

import java.util.Arrays;
import java.util.Objects;

public final class Link {
    public final String url;
    public final SearchParam[] searchParams;
    public final OpenType openType;

    public Link(String url, SearchParam[] searchParams) {
        this(url, searchParams, OpenType.NEW_WINDOW);
    }

    public Link(String url, SearchParam[] searchParams, OpenType openType) {
        this.url = url;
        this.searchParams = searchParams;
        this.openType = openType;
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares searchParams element by element using SearchParam.equals, so
        // separate arrays with equal entries match.
        return obj instanceof Link &&
                url.equals(((Link) obj).url) &&
                openType.equals(((Link) obj).openType) &&
                Arrays.equals(searchParams, ((Link) obj).searchParams);
    }

    @Override
    public int hashCode() {
        // Leaves searchParams out of the hash, so links that are equal still hash alike.
        return Objects.hash(url, openType);
    }
}
