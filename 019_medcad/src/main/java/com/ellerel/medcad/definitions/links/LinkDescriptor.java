/*
 * Descriptor whose type is always LINK, carrying one Link target; LinksAPI plugins return an array
 * of them.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.Position;

/**
 * Link plugin descriptor
 */
public final class LinkDescriptor extends BaseDescriptor {
    public final Link link;

    public LinkDescriptor(String name, String actionDisplayName, Position position, Link link) {
        super(name, actionDisplayName, position, PluginType.LINK);

        this.link = link;
    }

    @Override
    public boolean equals(Object obj) {
        // Adds the link comparison on top of the base fields; the hash is inherited from
        // BaseDescriptor, so descriptors that differ only in link collide.
        return obj instanceof LinkDescriptor && super.equals(obj) && link.equals(((LinkDescriptor) obj).link);
    }
}
