/*
 * Wraps a picture from a Word document as a leaf node. Its text is the picture's file name, its
 * JSON holds the name and the raw bytes, and writing changes nothing. A helper maps a file
 * extension to an integer picture type code.
 */
package com.valsalia.sql.word;

import com.dorlafen.json.JsonBinary;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;

import org.apache.poi.xwpf.usermodel.XWPFPictureData;

public class PictureNode extends NodeBase {
    XWPFPictureData pictureData;
    @Override
    protected Object getWrapped() {
        return this.pictureData;
    }
    public PictureNode(XWPFPictureData pictureData) {
        this.pictureData = pictureData;
    }
    @Override
    public String getText() {
        return this.pictureData.getFileName();
    }
    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject json = new ListJsonObject();
        json.put("fileName", this.pictureData.getFileName());

        try {
            json.put("data", new JsonBinary(this.pictureData.getData()));
        } catch (SQLException e) {
            // the picture data is left out when it cannot be wrapped
        }
        return json;
    }
    @Override
    public int write(RenderContext context) throws SQLException {

        // Reports zero changes; nothing is written back for pictures.
        return 0;
    }

    /**
     * Extensions compare ignoring case, so "PNG" gives 6. jpg and jpeg share code 5, and an
     * unrecognized or null extension gives -1.
     */
    protected static final int getImageType(String t) {
        int imageType = -1;
        if ("bmp".equalsIgnoreCase(t)) {
            imageType = 11;
        } else if (!"jpg".equalsIgnoreCase(t) && !"jpeg".equalsIgnoreCase(t)) {
            if ("gif".equalsIgnoreCase(t)) {
                imageType = 8;
            } else if ("png".equalsIgnoreCase(t)) {
                imageType = 6;
            } else if ("tiff".equalsIgnoreCase(t)) {
                imageType = 9;
            } else if ("wpg".equalsIgnoreCase(t)) {
                imageType = 12;
            } else if ("eps".equalsIgnoreCase(t)) {
                imageType = 10;
            } else if ("emf".equalsIgnoreCase(t)) {
                imageType = 2;
            } else if ("wmf".equalsIgnoreCase(t)) {
                imageType = 3;
            } else if ("pict".equalsIgnoreCase(t)) {
                imageType = 4;
            } else if ("dib".equalsIgnoreCase(t)) {
                imageType = 7;
            }
        } else {
            imageType = 5;
        }

        return imageType;
    }
}
