/*
 * Font setting stored in a ColumnMapper with one VARCHAR field, "name"; the constructor sets it to
 * Courier, and getName passes Courier as the fallback to getStringOr.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.page.ColumnMapper;
import com.dorlafen.json.page.FieldDescriptor;

import java.sql.Types;

/**
 * 字体配置
 */
public class FontSetting extends ColumnMapper {
    private static FieldDescriptor[] columnDefs = new FieldDescriptor[]{
            new FieldDescriptor("name", Types.VARCHAR),
    };
    public FontSetting() {
        super(columnDefs);
        //使用默认字体Courier
        setName("Courier");
    }

    public String getName() {
        return getStringOr("name","Courier");
    }

    public void setName(String name) {
        put("name", name);
    }
}
