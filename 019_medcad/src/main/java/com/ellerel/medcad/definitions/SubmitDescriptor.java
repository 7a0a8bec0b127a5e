package com.ellerel.medcad.definitions;

/**
 * Base class for plugin definitions that need submit endpoint to send inputs provided by form on server side
 */
public abstract class SubmitDescriptor extends BaseDescriptor {
    public final String submitEndpoint;

    /**
     * submitEndpoint is not compared by BaseDescriptor.equals, so descriptors differing only here
     * compare equal.
     */
    public SubmitDescriptor(String name, String actionDisplayName, Position position, PluginType type, String submitEndpoint) {
        super(name, actionDisplayName, position, type);
        this.submitEndpoint = submitEndpoint;
    }
}
