package com.valsalia.sql.admin;

import com.valsalia.swing.util.ImageFunc;

import javax.swing.ImageIcon;

/**
 * The icons of the status panel; an icon the class path doesn't hold is null, and its label shows
 * text only.
 */
final class AdminIcons {
    static final ImageIcon connectionIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_connicon.gif");
    static final ImageIcon sqlIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_sqlicon.gif");
    static final ImageIcon logicalTableIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_logicalicon.gif");
    static final ImageIcon physicalTableIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_physicalicon.gif");
    static final ImageIcon runningIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_run.gif");
    static final ImageIcon stoppedIcon = ImageFunc.GetImageFromFile("/com/valsalia/sql/admin/server_stop.gif");

    private AdminIcons() {
    }
}
