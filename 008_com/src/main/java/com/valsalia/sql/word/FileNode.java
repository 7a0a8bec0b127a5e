package com.valsalia.sql.word;

import java.sql.SQLException;

import org.apache.poi.common.usermodel.PictureType;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

/**
 * A picture in a word-processing document: the picture data (file name, type and bytes) the document holds.
 */
public class FileNode extends CellValue {
    XWPFPictureData pictureData;

    /**
     * Creates a value for a picture.
     *
     * @param pictureData The picture data to wrap.
     */
    public FileNode(XWPFPictureData pictureData) {
        this.pictureData = pictureData;
    }

    @Override
    protected Object getElement() {
        return pictureData;
    }

    /** The picture's file name. */
    @Override
    public String getText() {
        return pictureData.getFileName();
    }

    /** The picture's file name under the key "fileName", the key of the file name column. */
    @Override
    public com.dorlafen.json.JsonObject toJson() {
        com.dorlafen.json.JsonList ret = new com.dorlafen.json.JsonList();
        ret.put("fileName", pictureData.getFileName());
        return ret;
    }

    @Override
    public int applyTo(SqlContext ctx) throws SQLException {
        return 0;
    }

    /** The document's picture type for a file extension (as "png"), or -1 where the document holds no such type. */
    public static int pictureTypeOf(String extension) {
        for (PictureType type : PictureType.values())
            if (("." + extension).equalsIgnoreCase(type.extension))
                return type.ooxmlId;
        return -1;
    }
}
