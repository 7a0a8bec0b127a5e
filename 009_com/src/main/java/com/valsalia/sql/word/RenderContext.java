/*
 * Carries the formatting state used while rendering into a Word document: a session configuration,
 * a generic style map, paragraph, font and cell settings, and a map of loaded properties.
 * applyProperty routes a named option to the settings that fit the target object's kind. clone
 * gives a copy whose style map and three settings objects are cloned as well, while the session
 * and the properties map stay shared.
 */
package com.valsalia.sql.word;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.AbstractJsonObject;
import com.dorlafen.json.option.OptionMap;

import java.sql.SQLException;

public class RenderContext implements Copyable {
    private CacheConfig session;
    public boolean enabled = true;
    public int maxDepth = 10;
    public boolean active;

    public OptionMap styleMap;
    public ParagraphSettings paragraphSettings;
    public FontSettings fontSettings;
    public CellSettings cellSettings;
    public JsonNode properties;

    public CacheConfig getSession() {
        return this.session;
    }
    public RenderContext(CacheConfig session) {
        this.properties = new JsonNode(new ObjectHashMap(16, true));
        this.session = session;
        this.styleMap = new OptionMap();
        this.paragraphSettings = new ParagraphSettings();
        this.fontSettings = new FontSettings();
        this.cellSettings = new CellSettings();
    }
    @Override
    public Object clone() {
        RenderContext copy = null;

        try {
            copy = (RenderContext)super.clone();
            copy.styleMap = (OptionMap)this.styleMap.clone();
            copy.paragraphSettings = (ParagraphSettings)this.paragraphSettings.clone();
            copy.fontSettings = (FontSettings)this.fontSettings.clone();
            copy.cellSettings = (CellSettings)this.cellSettings.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return copy;
        }
    }

    /**
     * Only AbstractJsonObject values are read; anything else is ignored. Each key overwrites an earlier
     * property of the same name.
     */
    public void loadProperties(Object value) {
        if (value instanceof AbstractJsonObject) {
            AbstractJsonObject json = (AbstractJsonObject)value;
            Object[] keys = json.toArray();

            for(int i = 0; i < keys.length; ++i) {
                String key = (String)keys[i];
                this.properties.put(key, json.getRaw(key, true));
            }
        }

    }
    /**
     * Tries each applicable settings object in turn and stops at the first that accepts the
     * option. Paragraphs and tables try paragraph, font, then cell settings. Headers, footers,
     * comments, hyperlinks, charts and CELL_KIND skip paragraph settings. Pictures accept nothing,
     * and every other kind, such as body or properties, goes to the style map. Returns whether any
     * settings object accepted the option.
     */
    public boolean applyProperty(ObjectType type, String name, Object value, String format) throws SQLException {
        switch(type.kind) {
            case 0:
            case 1:
                return this.paragraphSettings.applyOption(name, value, format) || this.fontSettings.applyOption(name, value, format) || this.cellSettings.applyOption(name, value, format);
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 109:
                return this.fontSettings.applyOption(name, value, format) || this.cellSettings.applyOption(name, value, format);
            case 5:
                return false;
            default:
                return this.styleMap.applyOption(name, value, format);
        }
    }
}
