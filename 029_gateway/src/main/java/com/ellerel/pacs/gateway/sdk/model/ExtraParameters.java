package com.ellerel.pacs.gateway.sdk.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Per-user values the back end hands to a plugin with each call.
 */
public class ExtraParameters
{
    public enum Parameter
    {
        RESTRICTIONS_PATIENTS,
        PACSONE_VIEW_PRIVATE,
        PACSONE_USER_FIRST_NAME,
        PACSONE_USER_LAST_NAME,
        SWISSCOM_TOKEN,
        SESSION_ID,
        EDGE_IMAGE_VOLUMES
    }

    private final Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);

    public void addParameter(Parameter parameter, Object value)
    {
        this.parameters.put(parameter, value);
    }

    public Object getParameter(Parameter parameter)
    {
        return this.parameters.get(parameter);
    }

    public boolean isEmpty()
    {
        return this.parameters.isEmpty();
    }
}
