/*
 * Base class for wizard panels that receive an ExportSession when constructed and pass it to
 * StepBase. It loads a fixed set of GIF icons as instance fields for subclasses to use. It also
 * offers reset as an empty hook.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;
import com.valsalia.data.export.value.ResultSource;

import javax.swing.ImageIcon;

/**
 * 调用前,必须设ExportSession.
 */
abstract class AbstractMappingPanel extends StepBase implements ResultSource {
	private static EmptyHolder helper = new EmptyHolder();

	/**
	 * Each panel instance loads its own copies of these icons. The leading slash makes every path
	 * resolve from the classpath root, even though getClass() returns the concrete subclass.
	 */
	final ImageIcon noTargetIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tonotexiststarget.gif"));
	final ImageIcon targetExistsIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/totargetexists.gif"));
	final ImageIcon oneToOneIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntoonecolumn.gif"));
	final ImageIcon multiToOneIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/multicolumntoonecolumn.gif"));
	final ImageIcon oneToMultiIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntomulticolumn.gif"));

	final ImageIcon oneToOneAltIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/aonetoone.gif"));
	final ImageIcon cOneToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/conetomulti.gif"));
	final ImageIcon cMultiToOneIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitoone.gif"));
	final ImageIcon cMultiToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitomulti.gif"));

	final ImageIcon fcIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/fc.gif"));
	final ImageIcon tcIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tc.gif"));
	final ImageIcon tncIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tnc.gif"));

	AbstractMappingPanel(ExportSession exportSession) {
		super(exportSession);
	}
	
	/**
	 * Does nothing at this level, so subclasses that keep no resettable state can leave it alone.
	 */
	void reset() {
	}
}
