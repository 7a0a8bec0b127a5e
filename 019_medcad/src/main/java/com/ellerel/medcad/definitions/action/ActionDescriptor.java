/*
 * Final descriptor whose plugin type is always ACTION. The caller supplies only the name, display
 * label, position and submit endpoint, and ActionAPI.getDescriptor returns it.
 */
package com.ellerel.medcad.definitions.action;

import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.SubmitDescriptor;

/**
 * Action plugin descriptor
 */
public final class ActionDescriptor extends SubmitDescriptor {
    public ActionDescriptor(String name, String actionDisplayName, Position position, String submitEndpoint) {
        super(name, actionDisplayName, position, PluginType.ACTION, submitEndpoint);
    }
}
