/*
 * Holds the immutable public fields every plugin descriptor shares: name, display label, placement
 * and plugin type. Two descriptors are equal only when all four fields match.
 */
package com.ellerel.medcad.definitions;

import java.util.Objects;

/**
 * Base class for plugin descriptors.
 */
public abstract class BaseDescriptor {
    public final String name;
    public final String actionDisplayName;
    public final Position position;
    public final PluginType type;

    public BaseDescriptor(String name, String actionDisplayName, Position position, PluginType type) {
        this.name = name;
        this.actionDisplayName = actionDisplayName;
        this.position = position;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any BaseDescriptor subclass, so subclasses with extra state, such as
        // LinkDescriptor, override this to also compare their own fields.
        return obj instanceof BaseDescriptor &&
                name.equals(((BaseDescriptor) obj).name) &&
                actionDisplayName.equals(((BaseDescriptor) obj).actionDisplayName) &&
                position.equals(((BaseDescriptor) obj).position) &&
                type.equals(((BaseDescriptor) obj).type);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal descriptors always share a
        // hash.
        return Objects.hash(name, actionDisplayName, position, type);
    }
}
