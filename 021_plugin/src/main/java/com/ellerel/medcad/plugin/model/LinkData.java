/*
 * One link entry as read from a JSON settings array; Jackson fills these public fields by name.
 */
package com.ellerel.medcad.plugin.model;

import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.links.OpenType;

import java.util.Map;

public class LinkData {

    public String name;

    public Position position;

    public String url;

    public Map<String,String> searchParams;

    public OpenType openType;

}
